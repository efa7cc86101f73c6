/*
 * Models a profile record whose incoming JSON carries id and object_type at top level and the
 * remaining fields as a list of name/value entries under "properties". setPropertyList flattens
 * that list into separate string fields. The nested Converter moves all eleven fields through an
 * Android Bundle and through JSON. No constructor sets defaults, so every field starts null.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedIn {
    private String _id;

    private String _location;
    private String _headline;
    private String _industryCode;
    private String _industryGroup;
    private String _industryDescription;
    private String _pictureUrl;
    private String _profileRequestUrl;
    private String _profileRequestHeaders;
    private String _profileUrl;
    private String _objectType;

    public String getId() {
        return _id;
    }

    /**
     * Binds the incoming "id" key. Jackson also pairs this setter with getId, so serialization
     * writes the same name.
     */
    @JsonProperty("id")
    public void setId(String id) {
        this._id = id;
    }

    public String getObjectType() {
        return _objectType;
    }

    /**
     * The rename also applies to getObjectType, so toJson writes "object_type" and fromJson reads
     * it back.
     */
    @JsonProperty("object_type")
    public void setObjectType(String value) {
        this._objectType = value;
    }

    /**
     * Each entry is routed by exact, case-sensitive name to one setter. For example, an entry
     * named "headline" with value "Engineer" sets headline to "Engineer". Entries with any other
     * name are ignored. When a name appears twice, the later entry wins. Fields with no entry keep
     * their current value. A null list, or an entry with a null name, throws NullPointerException.
     */
    @JsonProperty("properties")
    public void setPropertyList(List<Property> propertyList) {

        for (Property prop : propertyList) {
            if (prop.getName().equals("location")) {
                this.setLocation(prop.getValue());
            } else if (prop.getName().equals("headline")) {
                this.setHeadline(prop.getValue());
            } else if (prop.getName().equals("industry_code")) {
                this.setIndustryCode(prop.getValue());
            } else if (prop.getName().equals("industry_group")) {
                this.setIndustryGroup(prop.getValue());
            } else if (prop.getName().equals("industry_description")) {
                this.setIndustryDescription(prop.getValue());
            } else if (prop.getName().equals("picture_url")) {
                this.setPictureUrl(prop.getValue());
            } else if (prop.getName().equals("standard_profile_request_url")) {
                this.setProfileRequestUrl(prop.getValue());
            } else if (prop.getName().equals("standard_profile_request_headers")) {
                this.setProfileRequestHeaders(prop.getValue());
            } else if (prop.getName().equals("public_profile_url")) {
                this.setProfileUrl(prop.getValue());
            }
        }
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String value) {
        this._location = value;
    }

    public String getHeadline() {
        return _headline;
    }

    public void setHeadline(String value) {
        this._headline = value;
    }

    public String getIndustryCode() {
        return _industryCode;
    }

    public void setIndustryCode(String value) {
        this._industryCode = value;
    }


    public String getIndustryGroup() {
        return _industryGroup;
    }

    public void setIndustryGroup(String value) {
        this._industryGroup = value;
    }

    public String getIndustryDescription() {
        return _industryDescription;
    }

    public void setIndustryDescription(String value) {
        this._industryDescription = value;
    }

    public String getPictureUrl() {
        return _pictureUrl;
    }

    public void setPictureUrl(String value) {
        this._pictureUrl = value;
    }

    public String getProfileRequestUrl() {
        return _profileRequestUrl;
    }

    public void setProfileRequestUrl(String value) {
        this._profileRequestUrl = value;
    }

    public String getProfileRequestHeaders() {
        return _profileRequestHeaders;
    }

    public void setProfileRequestHeaders(String value) {
        this._profileRequestHeaders = value;
    }

    public String getProfileUrl() {
        return _profileUrl;
    }

    public void setProfileUrl(String value) {
        this._profileUrl = value;
    }

    /**
     * Bundle keys are independent of the JSON names. toBundle and fromBundle share these
     * constants, so a key only has to be changed here.
     */
    public static class Converter {
        private static final String LOCATION = "LOCATION";
        private static final String HEADLINE = "HEADLINE";
        private static final String INDUSTRY_CODE = "INDUSTRYCODE";
        private static final String INDUSTRY_GROUP = "INDUSTRY_GROUP";
        private static final String PICTURE_URL = "PICTURE_URL";
        private static final String INDUSTRY_DESCRIPTION = "INDUSTRY_DESCRIPTION";
        private static final String PROFILE_REQUEST_URL = "PROFILE_REQUEST_URL";
        private static final String PROFILE_REQUEST_HEADERS = "PROFILE_REQUEST_HEADERS";
        private static final String PROFILE_URL = "PROFILE_URL";
        private static final String ID = "ID";
        private static final String OBJECT_TYPE = "OBJECT_TYPE";

        /**
         * Every field is written, including nulls. The order does not matter because each field
         * has its own key.
         */
        public static Bundle toBundle(LinkedIn linkedIn, Bundle bundle) {
            bundle.putString(LOCATION, linkedIn.getLocation());
            bundle.putString(HEADLINE, linkedIn.getHeadline());
            bundle.putString(INDUSTRY_CODE, linkedIn.getIndustryCode());
            bundle.putString(INDUSTRY_GROUP, linkedIn.getIndustryGroup());
            bundle.putString(PICTURE_URL, linkedIn.getPictureUrl());
            bundle.putString(INDUSTRY_DESCRIPTION, linkedIn.getIndustryDescription());
            bundle.putString(PROFILE_REQUEST_URL, linkedIn.getProfileRequestUrl());
            bundle.putString(PROFILE_REQUEST_HEADERS, linkedIn.getProfileRequestHeaders());
            bundle.putString(PROFILE_URL, linkedIn.getProfileUrl());
            bundle.putString(ID, linkedIn.getId());
            bundle.putString(OBJECT_TYPE, linkedIn.getObjectType());
            return bundle;
        }

        /**
         * Missing keys come back as null, which matches a freshly built object.
         */
        public static LinkedIn fromBundle(Bundle bundle) {
            LinkedIn linkedIn = new LinkedIn();
            linkedIn.setLocation(bundle.getString(LOCATION));
            linkedIn.setHeadline(bundle.getString(HEADLINE));
            linkedIn.setIndustryCode(bundle.getString(INDUSTRY_CODE));
            linkedIn.setIndustryGroup(bundle.getString(INDUSTRY_GROUP));
            linkedIn.setPictureUrl(bundle.getString(PICTURE_URL));
            linkedIn.setIndustryDescription(bundle.getString(INDUSTRY_DESCRIPTION));
            linkedIn.setProfileRequestUrl(bundle.getString(PROFILE_REQUEST_URL));
            linkedIn.setProfileRequestHeaders(bundle.getString(PROFILE_REQUEST_HEADERS));
            linkedIn.setProfileUrl(bundle.getString(PROFILE_URL));

            linkedIn.setId(bundle.getString(ID));
            linkedIn.setObjectType(bundle.getString(OBJECT_TYPE));
            return linkedIn;
        }

        /**
         * No getter exists for "properties", so Jackson writes each field as its own flat key (for
         * example "industryCode") beside "id" and "object_type". On failure, an empty JSONObject
         * is returned.
         */
        public static JSONObject toJson(LinkedIn linkedIn) {
            JSONObject result = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, linkedIn);
                byte[] rByteArray = os.toByteArray();
                String jsonStr = new String(rByteArray);
                result = new JSONObject(jsonStr);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The plain setters accept the flat keys that toJson writes, and setPropertyList accepts
         * the "properties" list, so both shapes can be read. A read failure returns an empty
         * object with all fields null.
         */
        public static LinkedIn fromJson(JSONObject jsonObject) {
            LinkedIn linkedIn = new LinkedIn();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                linkedIn = mapper.readValue(jsonObject.toString(), LinkedIn.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return linkedIn;
        }
    }
}
