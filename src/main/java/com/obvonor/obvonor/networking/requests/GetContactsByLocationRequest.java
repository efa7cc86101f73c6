/*
 * Builds the contacts search for a map bounding box plus a paging offset, and turns the result
 * page into a ContactsSearchResponse. The DNA response's routing-community flag picks the mode.
 * When the flag is true the request is a POST to the v2 search endpoint, with the bounds sent as a
 * JSON "must" filter in the body. When it is false the request is a GET to the older endpoint,
 * with the bounds packed into a "must[]" query parameter. getEndPoint reads the flag and stores
 * it, and getRequestMethod, getJsonRequest and fillParams depend on that stored value, so
 * getEndPoint has to run before them. Parsing also uses the DNA response to copy configured extra
 * fields into each contact.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.OtherInfo;
import com.obvonor.obvonor.models.OtherInfoHolder;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.responses.ContactsSearchResponse;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IObvonorService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactsByLocationRequest extends ABSContactsFilteredRequest<ContactsSearchResponse> {

    /**
     * Filled in again from the DomainServices singleton on every getEndPoint call, and used only
     * to reach the DNA response.
     */
    private DomainServices _domainServices;
    private IObvonorService _obvonorService;
    /**
     * Assigned only in getEndPoint, so it is null until that runs. The other overrides unbox it,
     * so calling them first throws NullPointerException.
     */
    private Boolean _routingCommunity;
    /**
     * The lat max and min become north and south, and the lng max and min become east and west,
     * both in the JSON body and in the query-string form.
     */
    private final Double _latMin;
    private final Double _lngMin;
    private final Double _latMax;
    private final Double _lngMax;
    /**
     * Sent as the offset parameter in both modes.
     */
    private final int _offset;

    @Override
    protected RequestMethod getRequestMethod() {
        return (_routingCommunity? RequestMethod.POST : RequestMethod.GET);
    }

    @Override
    protected String getEndPoint() {
        _domainServices = DomainServices.getInstance();
        _obvonorService = _domainServices.getObvonorService();
        // The flag is read fresh on every call, so the endpoint, method and parameter style all
        // follow the current DNA response together.
        _routingCommunity = _obvonorService.getDnaResponse().getRoutingCommunity();
        return _routingCommunity ?
                EndPoints.CONTACTS_SEARCH_V2.getPath() : EndPoints.CONTACTS_SEARCH.getPath();
    }

    public GetContactsByLocationRequest(final Double latMin, final Double lngMin, final Double latMax, final Double lngMax, final int offset){
        _latMin = latMin;
        _lngMin = lngMin;
        _latMax = latMax;
        _lngMax = lngMax;
        _offset = offset;
    }

    @Override
    protected String getJsonRequest() {
        // In GET mode the bounds travel in the query string built by fillParams, so no body is
        // supplied.
        if(!_routingCommunity){
            return null;
        }
        JSONObject bounds = new JSONObject();
        JSONObject locationFilter = new JSONObject();
        JSONObject query = new JSONObject();
        JSONArray mustArray = new JSONArray();
        try {
            bounds.put("north",_latMax);
            bounds.put("south",_latMin);
            bounds.put("east",_lngMax);
            bounds.put("west",_lngMin);
            locationFilter.put("addresses.location", bounds);
            mustArray.put(locationFilter);
            // Example: lat 10..11 and lng 20..21 give an object whose must array holds one filter.
            // That filter maps addresses.location to north 11.0, south 10.0, east 21.0 and west
            // 20.0.
            query.put("must", mustArray);
        } catch (JSONException e) {
            // A JSONException is only printed, and the partly filled query is still returned.
            e.printStackTrace();
        }
        return query.toString();
    }

    @Override
    protected ContactsSearchResponse parseResponse(String jsonObjectStr) {
        try {
            // The holder list from the DNA response decides which extra keys are copied out of
            // each contact's JSON.
            GetDNAResponse dnaResponse = DomainServices.getInstance()
                    .getObvonorService().getDnaResponse();
            ObjectMapper mapper = new ObjectMapper();
            // Unknown contact fields are ignored, so the extra-info keys read below do not make
            // the mapping fail.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            ContactsSearchResponse response = new ContactsSearchResponse();
            JSONObject rootJson = new JSONObject(jsonObjectStr);
            // A missing total or items key throws JSONException, and the whole parse then returns
            // null.
            response.setTotalContacts(rootJson.getInt("total"));
            JSONArray contactsJsonArray = rootJson.getJSONArray("items");
            List<Contact> contactList = new ArrayList<>();
            for (int i = 0; i < contactsJsonArray.length(); i++) {

                JSONObject contactJson = contactsJsonArray.getJSONObject(i);
                // Each item is turned back into text and mapped by Jackson. A single bad item
                // stops the whole page and makes the method return null.
                Contact contact = mapper.readValue(contactJson.toString(), new TypeReference<Contact>(){});

                List<OtherInfo> otherInfoList = new ArrayList<>();
                List<OtherInfoHolder> otherInfoHolderList = dnaResponse.getOtherInfoHolderList();
                // Without a holder list the contact's other-info list is left as mapped. With a
                // holder list but no matching keys it is set to an empty list.
                if(otherInfoHolderList != null) {

                    for (OtherInfoHolder otherInfoHolder : otherInfoHolderList) {
                        // The keys come from subtitle1.source in the DNA parse. A key that is
                        // present but does not hold an array throws and stops the parse.
                        if (contactJson.has(otherInfoHolder.getKey())) {
                            OtherInfo otherInfo = new OtherInfo();
                            otherInfo.setLabel(otherInfoHolder.getTitle());
                            JSONArray otherInfoJsonArray = contactJson.getJSONArray(otherInfoHolder.getKey());
                            ArrayList<String> valueList = new ArrayList<>();
                            // Each item gives its first properties value, as in a contact read by id.
                            for (int j = 0; j < otherInfoJsonArray.length(); j++) {
                                JSONArray propertiesJsonArray = otherInfoJsonArray.getJSONObject(j).getJSONArray("properties");
                                // Elements with an empty properties array add nothing, so the
                                // value list can be shorter than the JSON array.
                                if (propertiesJsonArray.length() > 0) {
                                    valueList.add(propertiesJsonArray.getJSONObject(0).getString("value"));
                                }
                            }
                            otherInfo.setValueList(valueList);
                            otherInfoList.add(otherInfo);
                        }
                    }
                    contact.setOtherInfoList(otherInfoList);
                }
                contactList.add(contact);
            }
            response.setContactSearchItemList(contactList);
            return response;
        } catch (JsonMappingException jme){
            jme.printStackTrace();
        } catch (JsonParseException jpe){
            jpe.printStackTrace();
        } catch (IOException ioe){
            ioe.printStackTrace();
        } catch (JSONException je){
            je.printStackTrace();
        }
        // Reached after any caught failure, so callers get null rather than a partial response.
        return null;
    }
    @Override
    protected List<NameValuePair> fillParams(List<NameValuePair> filledParameters) {
        // In routing-community mode the bounds already go in the JSON body, so only the offset is
        // added here.
        if(_routingCommunity) {
            filledParameters.add(new BasicNameValuePair("offset",
                    Integer.toString(_offset)));
            return super.fillParams(filledParameters);
        }

        StringBuilder param = new StringBuilder();
        param.append("addresses.location:")
                .append("north").append(":")
                .append(_latMax).append(":")
                .append("south").append(":")
                .append(_latMin).append(":")
                .append("east").append(":")
                .append(_lngMax).append(":")
                .append("west").append(":")
                .append(_lngMin);
        // Example: lat 10..11 and lng 20..21 give
        // must[]=addresses.location:north:11.0:south:10.0:east:21.0:west:20.0.
        filledParameters.add(new BasicNameValuePair("must[]", param.toString()));
        filledParameters.add(new BasicNameValuePair("offset",
                Integer.toString(_offset)));

        // The list, now holding the bounds and the offset, is passed on to the parent's
        // fillParams.
        return super.fillParams(filledParameters);
    }
}
