/*
 * Holds an organization's app configuration, filled by Jackson from a JSON object whose dotted
 * keys the annotated setters map onto fields. The asset accessors read and write two images on
 * local storage through FileUtils when the string-resource flag makes the instance mutable, and
 * use packaged drawables otherwise. fillPlaceholders, called with an oid once the values are set,
 * puts the oid, org names and landing URL into the copy strings, and getModule searches the module
 * tree. The nested Converter moves an instance to and from an Android Bundle, and to and from
 * org.json objects through Jackson.
 */
package com.obvonor.obvonor.networking.responses;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.DNAFacet;
import com.obvonor.obvonor.models.DNAModule;
import com.obvonor.obvonor.models.OtherInfoHolder;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.utils.FileUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown JSON keys are skipped rather than failing the parse, so the server may send keys that
 * have no setter here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetDNAResponse extends ObvonorResponse {
    /**
     * Runs after the field initializers, so the list it assigns replaces the initializer's list,
     * and _mutable keeps the value read here. Boolean.valueOf yields true only for the text true
     * in any letter case; any other resource text makes the instance use packaged drawables.
     */
    public GetDNAResponse(){
        _rolesAllowed = new ArrayList<String>();
        _mutable = Boolean.valueOf(MyApplication.getContext().getResources().getString(R.string.mutable));
    }
    private int _since = 0;
    private String _headerAssetUrl = "";
    private String _pindropSmallAssetUrl = "";
    private String _pindropBigAssetUrl = "";
    /**
     * Packed ARGB int, filled by setRgbPrimaryColorList from the JSON triple; zero until then.
     */
    private int _primaryColor;
    private String _profileUpdatePlaceholder = "";
    private String _inviteDirectorySubject = "";
    private String _inviteDirectoryBody = "";
    private String _inviteLinkedInSubject = "";
    private String _inviteLinkedInBody = "";
    private String _orgNameFull = "";
    private String _orgNameShort = "";
    /**
     * The default carries an {oid} token that fillPlaceholders replaces. A server value for
     * ET.Community.LandingPageUrl overwrites this default before that, and any {oid} in the server
     * value is then replaced the same way.
     */
    private String _orgCommunityUrl = "https://web.obvonor.com/network/{oid}";
    private String _copyShare = "";
    private String _suggestedUpdateRecipients = "";
    private boolean _isPincode;
    private String _termsofServiceUrl = "";
    private int _pinTimeout;
    private String _rolesMessage = "";
    private String _nonMatchingRecipients = "";
    private List<String> _rolesAllowed = new ArrayList<String>();
    /**
     * Written by both routing setters, so whichever is applied last decides the value; stays false
     * when neither key arrives.
     */
    private Boolean _routingCommunity = false;
    private List<String> _ignoredProperties = new ArrayList<String>();
    private List<String> _requestParameters = new ArrayList<String>();
    private String _affiliationRequestCopy = "";
    private String _affiliationRequestSubcopy = "";

    private List<DNAModule> _moduleList = new ArrayList<DNAModule>();
    private List<DNAFacet> _dnaFacetList = new ArrayList<DNAFacet>();
    private List<DNAFacet> _advanceDnaFacetList = new ArrayList<DNAFacet>();
    private List<OtherInfoHolder> _otherInfoHolderList = new ArrayList<OtherInfoHolder>();

    /**
     * Chooses between files on storage and packaged resources in the asset accessors. Set only by
     * the constructor, never from JSON or a Bundle.
     */
    private boolean _mutable;

    /*Organization getters*/
    public int getSince() {
        return _since;
    }

    public void setSince(int since) {
        this._since = since;
    }

    public String getHeaderAssetUrl() {
        return _headerAssetUrl;
    }

    @JsonProperty("ET.Assets.HeaderRetina")
    public void setHeaderAssetUrl(String headerAssetUrl) {
        this._headerAssetUrl = headerAssetUrl;
    }

    public String getPindropSmallAssetUrl() {
        return _pindropSmallAssetUrl;
    }

    @JsonProperty("ET.Assets.PushPin")
    public void setPindropSmallAssetUrl(String smallSizeAssetUrl) {
        this._pindropSmallAssetUrl = smallSizeAssetUrl;
    }


    public String getPindropBigAssetUrl() {
        return _pindropBigAssetUrl;
    }

    @JsonProperty("ET.Assets.PushPinRetina")
    public void setPindropBigAssetUrl(String bigSizeAssetUrl) {
        this._pindropBigAssetUrl = bigSizeAssetUrl;
    }

    public int getPrimaryColor() {
        return _primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this._primaryColor = primaryColor;
    }

    public String getProfileUpdatePlaceholder() {
        return _profileUpdatePlaceholder;
    }

    @JsonProperty("ET.Copy.ProfileUpdate.Placeholder")
    public void setProfileUpdatePlaceholder(String profileUpdatePlaceholder) {
        this._profileUpdatePlaceholder = profileUpdatePlaceholder;
    }

    public String getInviteDirectorySubject() {
        return _inviteDirectorySubject;
    }

    @JsonProperty("ET.Copy.Invite.Directory.Subject")
    public void setInviteDirectorySubject(String inviteSubject) {
        this._inviteDirectorySubject = inviteSubject;
    }

    public String getInviteDirectoryBody() {
        return _inviteDirectoryBody;
    }

    @JsonProperty("ET.Copy.Invite.Directory.Body")
    public void setInviteDirectoryBody(String inviteBody) {
        this._inviteDirectoryBody = inviteBody;
    }

    public String getInviteLinkedInBody() {
        return _inviteLinkedInBody;
    }

    @JsonProperty("ET.Copy.Invite.LinkedIn.Body")
    public void setInviteLinkedInBody(String inviteBody) {
        this._inviteLinkedInBody = inviteBody;
    }

    public String getInviteLinkedInSubject() {
        return _inviteLinkedInSubject;
    }

    /**
     * This key differs in letter case from the LinkedIn body key. Jackson matches keys
     * case-sensitively, so the spelling must equal the server's key exactly.
     */
    @JsonProperty("ET.Copy.Invite.Linkedin.Subject")
    public void setInviteLinkedInSubject(String inviteSubject) {
        this._inviteLinkedInSubject = inviteSubject;
    }

    public String getCopyShare() {
        return _copyShare;
    }

    @JsonProperty("ET.Copy.Share")
    public void setCopyShare(String copyShare) {
        this._copyShare = copyShare;
    }

    public String getOrgNameShort() {
        return _orgNameShort;
    }

    @JsonProperty("ET.Org.NameShort")
    public void setOrgNameShort(String orgNameShort) {
        this._orgNameShort = orgNameShort;
    }

    public String getOrgNameFull() {
        return _orgNameFull;
    }

    @JsonProperty("ET.Org.NameFull")
    public void setOrgNameFull(String orgNameFull) {
        this._orgNameFull = orgNameFull;
    }

    public String getOrgCommunityUrl() {
        return _orgCommunityUrl;
    }

    @JsonProperty("ET.Email.SuggestedUpdate.Recipients")
    public void setSuggestedUpdateRecipients(String suggestedUpdateRecipients) {
        this._suggestedUpdateRecipients = suggestedUpdateRecipients;
    }

    public String getSuggestedUpdateRecipients() {
        return _suggestedUpdateRecipients;
    }

    @JsonProperty("ET.Community.LandingPageUrl")
    public void setOrgCommunityUrl(String orgCommunityUrl) {
        this._orgCommunityUrl = orgCommunityUrl;
    }


    /**
     * Takes the first three entries as red, green and blue with full alpha; for example [255, 128,
     * 0] gives 0xFFFF8000. A list shorter than three throws IndexOutOfBoundsException, and extra
     * entries are ignored.
     */
    @JsonProperty("ET.Assets.PrimaryColor")
    public void setRgbPrimaryColorList(List<Integer> rgb) {
        setPrimaryColor(Color.rgb(rgb.get(0), rgb.get(1), rgb.get(2)));
    }
    /*
        this is for if the ET.Auth.UsesPin parameter is true
    */
    @JsonProperty("ET.Auth.UsesPin")
    public void setPincode(Boolean isPincode) {
        this._isPincode = isPincode;
    }

    /**
     * Boxes the primitive field, so the result is never null and is false before any value
     * arrives.
     */
    public Boolean getPincode() {
        return _isPincode;
    }

    /*
    getting the terms of service url
    */
    @JsonProperty("ET.Community.Android.TermsOfServiceURL")
    public void setTermsofServiceUrl(String termsofServiceUrl) {
        this._termsofServiceUrl = termsofServiceUrl;
    }

    public String getTermsofServiceUrl() {
        return _termsofServiceUrl;
    }

    @JsonProperty("ET.Auth.PinTimeout")
    public void setpinTimeout(int pinTimeout) {
        this._pinTimeout = pinTimeout;
    }

    public int getpinTimeout() {
        return _pinTimeout;
    }

    /*
    this sets the message that the user sees what the roles are enabled
    */
    @JsonProperty("ET.Auth.Community.RolesMessage")
    public void setRolesMessage(String rolesMessage) {
        this._rolesMessage = rolesMessage;
    }

    public String getRolesMessage() {
        return _rolesMessage;
    }

    @JsonProperty("ET.Email.Auth.NonMatching.Recipients")
    public void setnonMatchingRecipients(String nonMatchingRecipients) {
        this._nonMatchingRecipients = nonMatchingRecipients;
    }

    public String getnonMatchingRecipients() {
        return _nonMatchingRecipients;
    }

    /**
     * Returns a copy typed as ArrayList, so Bundle.putStringArrayList accepts it and callers
     * cannot change the stored list. The stored list must not be null, because copying null
     * throws.
     */
    public ArrayList<String> getRolesAllowed() {
        return new ArrayList<String>(_rolesAllowed);
    }


    /**
     * Keeps the passed list itself rather than a copy, so later changes the caller makes to it
     * show through.
     */
    public void setRolesAllowed(List<String> roles) {
        this._rolesAllowed = roles;
    }

    /**
     * Delegates to setRolesAllowed, so JSON and Bundle input end in the same field; the
     * ignored-properties and request-parameter setters below follow the same pattern.
     */
    @JsonProperty("ET.Auth.Community.RolesAllowed")
    public void setRolesAllowedList(List<String> roles) {
        setRolesAllowed(roles);
    }

    @JsonProperty("ET.Search.UI.IgnoredProperties.GivingTree")
    public void setIgnoredPropertiesList(List<String> properties) {
        setIgnoredProperties(properties);
    }

    public void setIgnoredProperties(List<String> properties) {
        this._ignoredProperties = properties;
    }

    public ArrayList<String> getIgnoredProperties() {
        return new ArrayList<String>(_ignoredProperties);
    }


    @JsonProperty("ET.Community.AffiliationRequestParameters")
    public void setRequestParametersList(List<String> parameters) {
        setRequestParameters(parameters);
    }

    public void setRequestParameters(List<String> parameters) {
        this._requestParameters = parameters;
    }

    public ArrayList<String> getRequestParameters() {
        return new ArrayList<String>(_requestParameters);
    }

    /**
     * Writes the same field as setRoutingCommunity. When the JSON has both keys the later call
     * wins, and fromBundle picks one of the two setters by the debug flag.
     */
    @JsonProperty("ET.Routing.Community.Beta.ETS")
    public void setRoutingCommunityBeta(Boolean routeToETS) {
        this._routingCommunity = routeToETS;
    }

    @JsonProperty("ET.Routing.Community.ETS")
    public void setRoutingCommunity(Boolean routeToETS) {
        this._routingCommunity = routeToETS;
    }

    public Boolean getRoutingCommunity() {
        return _routingCommunity;
    }

    @JsonProperty("ET.Community.AffiliationRequestCopy")
    public void setAffiliationRequestCopy(String affiliationRequestCopy) {
        this._affiliationRequestCopy = affiliationRequestCopy;
    }

    public String getAffiliationRequestCopy() {
        return _affiliationRequestCopy;
    }

    @JsonProperty("ET.Community.AffiliationRequestSubcopy")
    public void setAffiliationRequestSubcopy(String affiliationRequestSubcopy) {
        this._affiliationRequestSubcopy = affiliationRequestSubcopy;
    }

    public String getAffiliationRequestSubcopy() {
        return _affiliationRequestSubcopy;
    }

    /* DFC get data methods */
    @JsonIgnore
    public Drawable getHeaderDrawable(Resources resources) {
        // Mutable instances decode header_asset.png from storage, the file setHeaderBitmap writes;
        // other instances use the packaged header drawable. The file name must match in all three
        // header methods.
        return _mutable ? new BitmapDrawable(resources, FileUtils.getBitmap("header_asset.png")) : resources.getDrawable(R.drawable.header_asset);
    }

    /**
     * Marked ignored so that Jackson serialization in toJson does not treat this as a bean
     * property and try to write a Bitmap.
     */
    @JsonIgnore
    public Bitmap getHeaderBitmap() {
        return FileUtils.getBitmap("header_asset.png");
    }

    @JsonIgnore
    public void setHeaderBitmap(Bitmap bitmap) {
        // A null bitmap deletes the stored file instead of saving one, so a later mutable read
        // finds no file.
        if (bitmap != null) {
            FileUtils.saveBitmap("header_asset.png", bitmap);
        } else {
            FileUtils.deleteFile("header_asset.png");
        }
    }

    @JsonIgnore
    public BitmapDescriptor getPinDropBitmap() {
        // Mutable instances build the map marker from pindrop.png, saved by setPinDropBitmap;
        // other instances use the packaged push-pin drawable.
        return _mutable ? BitmapDescriptorFactory.fromBitmap(FileUtils.getBitmap("pindrop.png")) : BitmapDescriptorFactory.fromResource(R.drawable.generic_pushpin);
    }

    @JsonIgnore
    public void setPinDropBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            FileUtils.saveBitmap("pindrop.png", bitmap);
        } else {
            FileUtils.deleteFile("pindrop.png");
        }
    }

    /*module-list getter*/
    public List<DNAModule> getModuleList() {
        return _moduleList;
    }

    public boolean isMutable() {
        return _mutable;
    }

    @JsonProperty("ET.App.Modules")
    public void setModuleList(List<DNAModule> moduleList) {
        this._moduleList = moduleList;
    }


    /**
     * The two facet lists and the other-info list have no ET.* key annotation; the Converter
     * carries them through Bundles.
     */
    public List<DNAFacet> getDnaFacetList() {
        return _dnaFacetList;
    }

    public void setDnaFacetList(List<DNAFacet> dnaFacetList) {
        this._dnaFacetList = dnaFacetList;
    }

    public List<DNAFacet> getAdvanceDnaFacetList() {
        return _advanceDnaFacetList;
    }

    public void setAdvanceDnaFacetList(List<DNAFacet> dnaFacetList) {
        this._advanceDnaFacetList = dnaFacetList;
    }

    public List<OtherInfoHolder> getOtherInfoHolderList() {
        return _otherInfoHolderList;
    }

    public void setOtherInfoHolderList(List<OtherInfoHolder> otherInfoHolderList) {
        this._otherInfoHolderList = otherInfoHolderList;
    }

    /**
     * Find a module in the module tree by its key; returns an empty module if none matches
     */
    public DNAModule getModule(String key) {
        for (DNAModule module : _moduleList) {
            if (module.getType().equals(key)) {
                return module;
            }
            List<DNAModule> children = module.getSubmodules();
            DNAModule child = getModuleHelper(key, children);
            if (child != null) {
                return child;
            }
        }
        return new DNAModule();
    }

    //    {oid}#{ET.Org.NameFull}#{ET.Community.LandingPageUrl}
    public void fillPlaceholders(String oid) {
        setOrgCommunityUrl(_orgCommunityUrl.replace("{oid}", oid));
        setInviteDirectorySubject(_inviteDirectorySubject.replace("{ET.Org.NameFull}", getOrgNameFull()));
        setInviteDirectoryBody(_inviteDirectoryBody.replace("{ET.Org.NameFull}", getOrgNameFull()));
        setInviteDirectoryBody(_inviteDirectoryBody.replace("{ET.Community.LandingPageUrl}", getOrgCommunityUrl()));
        setCopyShare(_copyShare.replace("{ET.Org.NameFull}", getOrgNameFull()));
        setCopyShare(_copyShare.replace("{ET.Community.LandingPageUrl}", getOrgCommunityUrl()));
        // The {source} token is removed by replacing it with an empty string.
        setCopyShare(_copyShare.replace("{source}", ""));
        setInviteLinkedInBody(_inviteLinkedInBody.replace("{ET.Org.NameFull}", getOrgNameFull()));
        setInviteLinkedInBody(_inviteLinkedInBody.replace("{ET.Community.LandingPageUrl}", getOrgCommunityUrl()));
        // The LinkedIn subject only receives the short name; no other token is replaced in it.
        setInviteLinkedInSubject(_inviteLinkedInSubject.replace("{ET.Org.NameShort}", getOrgNameShort()));
    }

    /**
     * Used to recursively search a module tree for a module by its key
     */
    public DNAModule getModuleHelper(String key, List<DNAModule> list) {
        for (DNAModule module : list) {
            if (module.getType().equals(key)) {
                return module;
            }
            List<DNAModule> children = module.getSubmodules();
            DNAModule child = getModuleHelper(key, children);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /***
     * Converter for the obj of type GetDNAResponse
     */
    public static class Converter {
        private static final String SINCE = "SINCE";
        private static final String IGNORED_PROPERTIES = "IGNORED_PROPERTIES";
        private static final String MODULES = "MODULES";
        private static final String HEADER_ASSET_URL = "HEADER_ASSET_URL";
        private static final String SUGGESTED_PROFILE_RECIPIENTS = "SUGGESTED_PROFILE_RECIPIENTS";
        private static final String DNA_FACETS = "DNA_FACETS";
        private static final String ADVANCE_DNA_FACETS = "ADVANCE_DNA_FACETS";
        private static final String OTHER_INFO = "OTHER_INFO";
        private static final String PRIMARY_COLOR = "PRIMARY_COLOR";
        private static final String ROLES_ALLOWED = "ROLES_ALLOWED";
        private static final String ROUTING_COMMUNITY = "ROUTING_COMMUNITY";
        private static final String PIN_CODE = "PIN_CODE";
        private static final String TERMS_OF_SERVICE_URL = "TERMS_OF_SERVICE_URL";
        private static final String PIN_TIMEOUT = "PIN_TIMEOUT";
        private static final String ROLES_MESSAGE = "ROLES_MESSAGE";
        private static final String NON_MATCHING_RECIPIENTS = "NON_MATCHING_RECIPIENTS";
        private static final String REQUEST_PARAMETERS = "REQUEST_PARAMETERS";
        private static final String AFFILIATION_REQUESTCOPY = "AFFILIATION_REQESTCOPY";
        private static final String AFFILIATION_REQUESTSUBCOPY = "AFFILIATION_REQUESTSUBCOPY";


        /**
         * Writes scalar fields flat, and writes each model list as an ArrayList of child Bundles
         * made by that model's own Converter. The invite, share, org-name, profile-placeholder,
         * landing-URL and push-pin URL strings are not written, so fromBundle leaves them at their
         * field defaults. Unboxing a null routing flag would throw.
         */
        public static Bundle toBundle(GetDNAResponse obj, Bundle bundle) {
            bundle.putInt(SINCE, obj.getSince());
            bundle.putString(SUGGESTED_PROFILE_RECIPIENTS, obj.getSuggestedUpdateRecipients());
            bundle.putString(HEADER_ASSET_URL, obj.getHeaderAssetUrl());
            bundle.putInt(PRIMARY_COLOR, obj.getPrimaryColor());
            bundle.putBoolean(PIN_CODE, obj.getPincode());
            bundle.putString(TERMS_OF_SERVICE_URL, obj.getTermsofServiceUrl());
            bundle.putInt(PIN_TIMEOUT, obj.getpinTimeout());
            bundle.putString(ROLES_MESSAGE, obj.getRolesMessage());
            bundle.putString(NON_MATCHING_RECIPIENTS, obj.getnonMatchingRecipients());
            bundle.putStringArrayList(ROLES_ALLOWED, obj.getRolesAllowed());
            bundle.putBoolean(ROUTING_COMMUNITY, obj.getRoutingCommunity());
            bundle.putStringArrayList(IGNORED_PROPERTIES, obj.getIgnoredProperties());
            bundle.putStringArrayList(REQUEST_PARAMETERS, obj.getRequestParameters());
            bundle.putString(AFFILIATION_REQUESTCOPY, obj.getAffiliationRequestCopy());
            bundle.putString(AFFILIATION_REQUESTSUBCOPY, obj.getAffiliationRequestSubcopy());

            List<DNAModule> moduleList = obj.getModuleList();
            ArrayList<Bundle> moduleBundleList = new ArrayList<Bundle>();
            for (DNAModule module : moduleList) {
                moduleBundleList.add(DNAModule.Converter.toBundle(module, new Bundle()));
            }
            bundle.putParcelableArrayList(MODULES, moduleBundleList);

            List<DNAFacet> dnaFacetList = obj.getDnaFacetList();
            ArrayList<Bundle> dnaFacetBundleList = new ArrayList<Bundle>();
            for (DNAFacet facet : dnaFacetList) {
                dnaFacetBundleList.add(DNAFacet.Converter.toBundle(facet, new Bundle()));
            }
            bundle.putParcelableArrayList(DNA_FACETS, dnaFacetBundleList);

            List<DNAFacet> advanceDnaFacetList = obj.getAdvanceDnaFacetList();
            ArrayList<Bundle> advanceDnaFacetBundleList = new ArrayList<Bundle>();
            for (DNAFacet facet : advanceDnaFacetList) {
                advanceDnaFacetBundleList.add(DNAFacet.Converter.toBundle(facet, new Bundle()));
            }
            bundle.putParcelableArrayList(ADVANCE_DNA_FACETS, advanceDnaFacetBundleList);

            List<OtherInfoHolder> otherInfoHolderList = obj.getOtherInfoHolderList();
            ArrayList<Bundle> otherInfoHolderBundleList = new ArrayList<Bundle>();
            for (OtherInfoHolder holder : otherInfoHolderList) {
                otherInfoHolderBundleList.add(OtherInfoHolder.Converter.toBundle(holder, new Bundle()));
            }
            bundle.putParcelableArrayList(OTHER_INFO, otherInfoHolderBundleList);
            return bundle;
        }

        /**
         * Builds a fresh instance, so _mutable comes from the resource flag and not from the
         * Bundle. Missing string keys give null, missing numbers 0 and missing booleans false. The
         * list keys must be present: a missing one returns null, and the for-each loops below
         * throw, or the copying getters throw later.
         */
        public static GetDNAResponse fromBundle(Bundle obj) {
            GetDNAResponse response = new GetDNAResponse();
            response.setSince(obj.getInt(SINCE));
            response.setSuggestedUpdateRecipients(obj.getString(SUGGESTED_PROFILE_RECIPIENTS));
            response.setHeaderAssetUrl(obj.getString(HEADER_ASSET_URL));
            response.setPrimaryColor(obj.getInt(PRIMARY_COLOR));
            response.setPincode(obj.getBoolean(PIN_CODE));
            response.setTermsofServiceUrl(obj.getString(TERMS_OF_SERVICE_URL));
            response.setpinTimeout(obj.getInt(PIN_TIMEOUT));
            response.setRolesMessage(obj.getString(ROLES_MESSAGE));
            response.setnonMatchingRecipients(obj.getString(NON_MATCHING_RECIPIENTS));
            response.setRolesAllowed(obj.getStringArrayList(ROLES_ALLOWED));
            response.setIgnoredProperties(obj.getStringArrayList(IGNORED_PROPERTIES));
            response.setRequestParameters(obj.getStringArrayList(REQUEST_PARAMETERS));
            response.setAffiliationRequestCopy(obj.getString(AFFILIATION_REQUESTCOPY));
            response.setAffiliationRequestSubcopy(obj.getString(AFFILIATION_REQUESTSUBCOPY));
            // Both branches write the same field, so the stored flag ends up in _routingCommunity
            // either way.
            if (MyApplication.isDebug()) {
                response.setRoutingCommunityBeta(obj.getBoolean(ROUTING_COMMUNITY));
            } else {
                response.setRoutingCommunity(obj.getBoolean(ROUTING_COMMUNITY));
            }

            // Rebuilds each module from its child Bundle, in the order toBundle wrote them.
            List<DNAModule> moduleList = new ArrayList<DNAModule>();
            ArrayList<Bundle> bundles = obj.getParcelableArrayList(MODULES);
            for (Bundle bundle : bundles) {
                moduleList.add(DNAModule.Converter.fromBundle(bundle));
            }
            response.setModuleList(moduleList);

            List<DNAFacet> dnaFacetList = new ArrayList<DNAFacet>();
            ArrayList<Bundle> dnaBundles = obj.getParcelableArrayList(DNA_FACETS);
            for (Bundle bundle : dnaBundles) {
                dnaFacetList.add(DNAFacet.Converter.fromBundle(bundle));
            }
            response.setDnaFacetList(dnaFacetList);

            List<DNAFacet> advanceDnaFacetList = new ArrayList<DNAFacet>();
            ArrayList<Bundle> advanceDnaBundles = obj.getParcelableArrayList(ADVANCE_DNA_FACETS);
            for (Bundle bundle : advanceDnaBundles) {
                advanceDnaFacetList.add(DNAFacet.Converter.fromBundle(bundle));
            }
            response.setAdvanceDnaFacetList(advanceDnaFacetList);

            List<OtherInfoHolder> otherInfoHolderList = new ArrayList<OtherInfoHolder>();
            ArrayList<Bundle> otherInfoBundles = obj.getParcelableArrayList(OTHER_INFO);
            for (Bundle bundle : otherInfoBundles) {
                otherInfoHolderList.add(OtherInfoHolder.Converter.fromBundle(bundle));
            }
            response.setOtherInfoHolderList(otherInfoHolderList);
            return response;
        }

        /**
         * Serializes through Jackson's bean getters, then reparses the text with org.json. On an
         * IOException or JSONException the trace is printed and an empty JSONObject is returned.
         */
        public static JSONObject toJson(GetDNAResponse obj) {
            JSONObject object = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                mapper.writeValue(baos, obj);
                byte b[] = baos.toByteArray();
                // new String(b) decodes with the platform default charset while Jackson writes
                // UTF-8 bytes; on Android the default charset is UTF-8.
                String jsonStr = new String(b);
                object = new JSONObject(jsonStr);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        /**
         * Passes the JSON text to Jackson. A parse failure prints the trace and returns a freshly
         * constructed instance with field defaults, rather than throwing. Placeholders are not
         * filled here; fillPlaceholders has to be called afterwards.
         */
        public static GetDNAResponse fromJson(JSONObject object) {
            GetDNAResponse obj = new GetDNAResponse();
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown keys are skipped at the mapper level as well as by the class annotation.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                obj = mapper.readValue(object.toString(), GetDNAResponse.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }
}
