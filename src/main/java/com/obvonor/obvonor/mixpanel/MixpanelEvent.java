/*
 * Sends Mixpanel analytics events that carry device, location, app-style and user properties. The
 * constructor registers the device super properties once. Most event methods start a JSONObject
 * from getRegionCityOID and merge getAppStyle into it. When the contact service has a user
 * contact, the method also adds user id and auth type, calls getUserIdentify to set people
 * properties, and usually increments a people counter. getCity and getRegion reverse-geocode the
 * location manager's current fix on every call and keep their results in fields across calls.
 */
package com.obvonor.obvonor.mixpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.models.DNAModule;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelEvent {

    private MixpanelAPI mixpanel;
    /**
     * Each event method checks this flag before it tracks anything.
     */
    private boolean mixpanelOn = true;
    /**
     * Registered as super properties in the constructor, so they go with every later event.
     */
    public HashMap<String, String> props;
    /**
     * Reused across calls. Keys are added but never removed, so a city or region from an earlier
     * lookup stays when a later lookup returns null.
     */
    public HashMap<String, String> props_cityregionOID;
    private ConnectivityManager connectMrg;
    private String connection;
    private NetworkInfo.State wifi;
    /**
     * The last mutability read from the DNA response. It keeps its old value (false at start)
     * while the response is null.
     */
    private boolean _isMutable;
    /**
     * The constructor's context. Event methods use it for location, style, user id and auth type,
     * while their own c parameter serves identify and counter names.
     */
    private Context context;

    private IObvonorService _obvonorServices;
    private IAuthService _authServices;
    private IContactService _contactsServices;
    private DomainServices _domainServices;

    private Geocoder geocoder_city, geocoder_region;
    private double latitude, longitude;
    /**
     * The last geocoded values. They are kept when a lookup throws or finds no address, so getCity
     * and getRegion can return an earlier result.
     */
    private String city, region;

    public MixpanelEvent(Context c) {
        props = new HashMap<String, String>();
        props_cityregionOID = new HashMap<String, String>();
        context = c;
        _domainServices = DomainServices.getInstance();
        _obvonorServices = _domainServices.getObvonorService();
        _authServices = _domainServices.getAuthService();
        _contactsServices = _domainServices.getContactService();

        final String MIXPANEL_API_TOKEN = c.getString(R.string.MIXPANEL_API_TOKEN);
        mixpanel = MixpanelAPI.getInstance(c, MIXPANEL_API_TOKEN);

        connectMrg = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the wifi network's state is recorded, for example CONNECTED or DISCONNECTED. It is
        // read once here and becomes the Connection property.
        wifi = connectMrg.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        connection = wifi.toString();

        props.put(c.getString(R.string.System_name_property), System.getProperty("os.name"));
        props.put(c.getString(R.string.System_version_property), Build.VERSION.RELEASE);
        props.put(c.getString(R.string.Platform_property), "Android");
        props.put(c.getString(R.string.Connection_property), connection);
        props.put(c.getString(R.string.App_type_property), "Community");
        // This oid comes from a string resource, unlike the OID people property in
        // getUserIdentify, which is the organization slug.
        String oid = c.getString(R.string.oid);
        props.put("oid", oid);

        // Registered once per instance, so the wifi state captured at construction goes with every
        // later event, even after the connection changes.
        mixpanel.registerSuperProperties(new JSONObject(props));
    }

    /**
     * Tracks e with no properties beyond the registered super properties.
     */
    public void appstartedEvent(String e) {
        if (mixpanelOn) {
            mixpanel.track(e, null);
        }
    }

    public void contentviewedEvent(String e, Context c) {
        if (mixpanelOn) {
            // One event named e carries city and region and app style. For a logged-in user it
            // also carries user id and auth type, and a people increment is sent. Location and
            // style use the constructor context, identity uses c.
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                // Runs before the increment, so the people counter is updated under this user's
                // id.
                getUserIdentify(c);
                mixpanel.getPeople().increment(c.getString(R.string.Content_viewed_event),1);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }

    /**
     * Same steps as contentviewedEvent, but it counts under the Invite_sent_event name.
     */
    public void invitesentEvent(String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                mixpanel.getPeople().increment(c.getString(R.string.Invite_sent_event),1);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }

    /**
     * Same steps as contentviewedEvent, but it counts under the Tell_your_friends_event name.
     */
    public void tellyourfriendsEvent(String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                mixpanel.getPeople().increment(c.getString(R.string.Tell_your_friends_event),1);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }


    /**
     * Same steps as contentviewedEvent, but it counts under the Data_uplift_event name.
     */
    public void dataupliftEvent( String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                mixpanel.getPeople().increment(c.getString(R.string.Data_uplift_event),1);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }


    /**
     * Same steps as contentviewedEvent, but it counts under the Communication_initiated_event
     * name.
     */
    public void communicationinitiatedEvent( String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                mixpanel.getPeople().increment(c.getString(R.string.Communication_initiated_event),1);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }

    /**
     * Sends only location and app style, with no user fields even when a user is logged in.
     */
    public void authviewshownEvent( String e) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            mixpanel.track(e, properties);
        }
    }

    /**
     * Adds user id and auth type for a logged-in user, but does not identify the user or increment
     * any counter.
     */
    public void authfinishedEvent( String e) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }

    /**
     * Identifies a logged-in user and adds the user fields, but increments no people counter.
     */
    public void profileviewedEvent( String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }


    /**
     * Sends only location and app style.
     */
    public void emailloginstartedEvent( String e) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            mixpanel.track(e, properties);
        }
    }


    public void emailregistrationstartedEvent(String e) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            mixpanel.track(e, properties);
        }
    }

    /**
     * Sends city and region only, without app style or user fields.
     */
    public void linkedInauthstartedEvent(String e) {
        if (mixpanelOn) {
            mixpanel.track(e, new JSONObject(getRegionCityOID(context)));
        }
    }

    public void verifyemailviewshownEvent( String e) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            mixpanel.track(e, properties);
        }
    }

    /**
     * For a logged-in user, identifies them and adds the user id, but not the auth type, and
     * increments no counter.
     */
    public void verifyemailsuccessEvent( String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                putAll(properties, getUserID(context));
            }
            mixpanel.track(e, properties);
        }
    }


    public void affiliationrequestviewshownEvent( String e) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            mixpanel.track(e, properties);
        }
    }


    /**
     * Sends city and region only, like linkedInauthstartedEvent.
     */
    public void affiliationrequestsentEvent( String e) {
        if (mixpanelOn) {
            mixpanel.track(e, new JSONObject(getRegionCityOID(context)));
        }
    }

    /**
     * Same steps as contentviewedEvent, but it counts under the People_searched_event name.
     */
    public void peoplesearchedEvent( String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                mixpanel.getPeople().increment(c.getString(R.string.People_searched_event),1);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }

    /**
     * Same steps as contentviewedEvent, but it counts under the Hide_my_profile_event name.
     */
    public void hidemyprofileEvent( String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                mixpanel.getPeople().increment(c.getString(R.string.Hide_my_profile_event),1);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }

    /**
     * Same steps as contentviewedEvent, but it counts under the Unhide_my_profile_event name.
     */
    public void unhidemyprofileEvent( String e, Context c) {
        if (mixpanelOn) {
            JSONObject properties = new JSONObject(getRegionCityOID(context));
            putAll(properties, getAppStyle(context));
            //If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                mixpanel.getPeople().increment(c.getString(R.string.Unhide_my_profile_event),1);
                putAll(properties, getUserID(context));
                putAll(properties, getETAuthType(context));
            }
            mixpanel.track(e, properties);
        }
    }


    /**
     * item must not be null, because its label is read before the mixpanelOn check. The merged
     * location, style and user keys are added after the content type.
     */
    public void engagedwithcontentEvent( String e, Context c, DNAModule item) {
        JSONObject props = new JSONObject();
        try {
            props.put(c.getString(R.string.Content_type_property), item.getLabel());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (mixpanelOn) {
            putAll(props, new JSONObject(getRegionCityOID(context)));
            putAll(props, getAppStyle(context));
            // If user is logged in
            if (DomainServices.getInstance().getContactService().getUserContact() != null) {
                getUserIdentify(c);
                putAll(props, getUserID(context));
                putAll(props, getETAuthType(context));
            }
            // The content type goes out in the same event as the other properties.
            mixpanel.track(e, props);
        }
    }

    /**
     * Reports "mutable" or "standalone" from the DNA response's isMutable. When there is no
     * response yet, the last known value decides, and at first that value is false, so the result
     * is "standalone".
     */
    public JSONObject getAppStyle(Context context) {
        if (_obvonorServices.getDnaResponse() != null) {
            _isMutable = _obvonorServices.getDnaResponse().isMutable();
        }
        JSONObject props = new JSONObject();
        try {
            if(!_isMutable) {
                props.put(context.getString(R.string.App_Style_property), "standalone");
            }
            else {
                props.put(context.getString(R.string.App_Style_property), "mutable");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return props;
    }

    /**
     * Needs a logged-in user contact, since getUserContact() is dereferenced without a check;
     * every caller here checks it first. It also resets the service fields to the current
     * DomainServices singleton.
     */
    public JSONObject getUserID(Context context) {

        _domainServices = DomainServices.getInstance();
        _contactsServices = _domainServices.getContactService();
        String user_ID = _contactsServices.getUserContact().getUserId();
        JSONObject props = new JSONObject();
        try {
            props.put(context.getString(R.string.User_id_property), user_ID);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return props;
    }

    public JSONObject getETAuthType(Context c) {
        // Reads the auth type saved under _ETAuthType in the private "data" preferences. A missing
        // entry gives null, and JSONObject.put with a null value removes the key, so the property
        // is then left out.
        SharedPreferences sharedPreferences = c.getSharedPreferences("data", Context.MODE_PRIVATE);
        String _ETAuthType = sharedPreferences.getString("_ETAuthType",  null);
        JSONObject props = new JSONObject();
        try {
            props.put(c.getString(R.string.ETAuthType_property), _ETAuthType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return props;
    }

    /**
     * Copies every property of from into to, so that one event carries them all.
     */
    private static void putAll(JSONObject to, JSONObject from) {
        try {
            // Later values win: a key already in to is overwritten by the value from from.
            for (Iterator<String> keys = from.keys(); keys.hasNext();) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * getCity and getRegion each run twice here, so one call can make up to four geocoder lookups.
     * It returns the shared map itself. For example, if an earlier call found a city and this call
     * has no location, that city is still in the result.
     */
    public HashMap getRegionCityOID(Context c) {
        if(getCity(c)!= null) {
            props_cityregionOID.put(c.getString(R.string.City_property), getCity(c));
        }
        if(getRegion(c)!= null) {
            props_cityregionOID.put(c.getString(R.string.Region_property), getRegion(c));
        }
        return props_cityregionOID;
    }


    /**
     * Needs a logged-in user contact, an organization from the auth service and a user from
     * getCurrentUser(). "$name" and "$email" are Mixpanel's reserved people properties.
     */
    public void getUserIdentify(Context c) {

        // The slug is sent as the OID people property.
        String OID = _authServices.getOrganization().getSlug();

        // identify sets the distinct id used for events, and getPeople().identify sets the id used
        // for people updates. Both use the user id.
        mixpanel.identify(_contactsServices.getUserContact().getUserId());
        mixpanel.getPeople().identify(_contactsServices.getUserContact().getUserId());
        mixpanel.getPeople().set("$name", _contactsServices.getUserContact().getFirstName() + " " + _contactsServices.getUserContact().getLastName());
        mixpanel.getPeople().set(c.getString(R.string.User_id_property), _contactsServices.getUserContact().getUserId());
        mixpanel.getPeople().set("$email", _authServices.getCurrentUser().getEmail());
        // Region and city are geocoded again below, so identifying costs two more lookups. A null
        // result is passed to set unchanged.
        mixpanel.getPeople().set(c.getString(R.string.Year_mixpanel), _contactsServices.getUserContact().getYear());
        mixpanel.getPeople().set(c.getString(R.string.Region_property), getRegion(c));
        mixpanel.getPeople().set(c.getString(R.string.City_property), getCity(c));
        mixpanel.getPeople().set(c.getString(R.string.OID_property), OID);
    }

    public String getCity(Context c) {
        // getLocation() is called three times. Each call may return a newer fix, so latitude and
        // longitude can come from different reads.
        if(ApplicationManagers.getInstance().getLocationManager().getLocation() != null) {
            try {
                latitude = ApplicationManagers.getInstance().getLocationManager().getLocation().getLatitude();
                longitude = ApplicationManagers.getInstance().getLocationManager().getLocation().getLongitude();

                geocoder_city = new Geocoder(c, Locale.getDefault());

                // Asks for at most one address, and the call can block. An IOException is printed,
                // and the previous city is returned.
                List<Address> list = geocoder_city.getFromLocation(latitude, longitude, 1);
                // The geocoder may find no address for the location
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    city = address.getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the field, so a failed or empty lookup yields the value from an earlier
            // call, or null if no lookup ever succeeded.
            return city;
        }
        else{
            return null;
        }

    }

    public String getRegion(Context c) {

        if(ApplicationManagers.getInstance().getLocationManager().getLocation() != null) {
        try {
            latitude = ApplicationManagers.getInstance().getLocationManager().getLocation().getLatitude();
            longitude = ApplicationManagers.getInstance().getLocationManager().getLocation().getLongitude();

            geocoder_region = new Geocoder(c, Locale.getDefault());

            List<Address> list = geocoder_region.getFromLocation(latitude, longitude, 1);
            // The geocoder may find no address for the location
            if (list != null && !list.isEmpty()) {
                Address address = list.get(0);
                // getAdminArea gives the top administrative area, such as a state or province.
                region = address.getAdminArea();  //region
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Like getCity, a failed or empty lookup returns the region from an earlier call.
        return region;
        }
        else{
            return null;
        }
    }

}
