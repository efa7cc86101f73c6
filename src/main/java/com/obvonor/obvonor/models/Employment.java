/*
 * Holds one job entry: function, title, company, industry, a privacy flag, an id and a flag
 * marking entries built from LinkedIn data. Jackson fills it from JSON with an "id" and a
 * "properties" list of name/value entries, which setPropertyList maps into fields. The
 * three-argument constructor is the path that sets the LinkedIn flag. The nested Converter copies
 * every field, the LinkedIn flag included, to and from an Android Bundle. It also converts to and
 * from an org.json JSONObject through Jackson.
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
public class Employment {

    /**
     * Strings start empty and flags start false, but fromBundle writes null over a string when its
     * key is absent from the Bundle. The id has no default and stays null until set.
     */
    private String _function = "";
    private String _title = "";
    private String _company = "";
    private String _industry = "";
    private boolean _isFromLinkedIn = false;
    private boolean _private = false;
    private String _id;

    public Employment() {

    }

    /**
     * Sets only title, company and industry, and marks the entry as coming from LinkedIn. The
     * function stays empty, the privacy flag stays false and the id stays null.
     */
    public Employment(String title, String company, String industry) {
        this._title = title;
        this._company = company;
        this._industry = industry;

        this._isFromLinkedIn = true;
    }

    public String getFunction() {
        return _function;
    }

    public void setFunction(String function) {
        this._function = function;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getCompany() {
        return _company;
    }

    public void setCompany(String company) {
        this._company = company;
    }

    public String getIndustry() {
        return _industry;
    }

    public void setIndustry(String industry) {
        this._industry = industry;
    }

    public boolean isPrivate() {
        return _private;
    }

    public void setPrivate(boolean isPrivate) {
        this._private = isPrivate;
    }

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Matches entry names exactly; names other than function, title, company and industry are
     * ignored, and a later duplicate overwrites an earlier one. The privacy flag comes only from
     * the title entry. For example, [company=A, title=B marked private] marks the whole job
     * private. Every Property needs a non-null name, because equals is called on it.
     */
    @JsonProperty("properties")
    public void setPropertyList(List<Property> propertyList) {
        for (Property property : propertyList) {
            if (property.getName().equals("function")) {
                setFunction(property.getValue());

            } else if (property.getName().equals("title")) {
                setTitle(property.getValue());
                setPrivate(property.isPrivate());

            } else if (property.getName().equals("company")) {
                setCompany(property.getValue());

            } else if (property.getName().equals("industry")) {
                setIndustry(property.getValue());
            }
        }
    }

    public boolean isFromLinkedIn() {
        return _isFromLinkedIn;
    }

    public void setFromLinkedIn(boolean isFromLinkedIn) {
        this._isFromLinkedIn = isFromLinkedIn;
    }

    public static class Converter {

        private static final String FUNCTION = "FUNCTION";
        private static final String TITLE = "TITLE";
        private static final String COMPANY = "COMPANY";
        private static final String INDUSTRY = "INDUSTRY";
        private static final String IS_FROM_LINKEDIN = "IS_FROM_LINKEDIN";
        private static final String ID = "ID";
        private static final String PRIVATE = "PRIVATE";

        /**
         * Stores every field, the LinkedIn flag included, so the flag survives a round trip
         * through fromBundle. Returns b itself.
         */
        public static Bundle toBundle(Employment employment, Bundle b) {

            b.putString(FUNCTION, employment.getFunction());
            b.putString(TITLE, employment.getTitle());
            b.putString(COMPANY, employment.getCompany());
            b.putString(INDUSTRY, employment.getIndustry());
            b.putBoolean(IS_FROM_LINKEDIN, employment.isFromLinkedIn());
            b.putString(ID, employment.getId());
            b.putBoolean(PRIVATE, employment.isPrivate());

            return b;
        }

        /**
         * Missing string keys become null, replacing the empty defaults. Missing boolean keys
         * become false.
         */
        public static Employment fromBundle(Bundle b) {

            Employment employment = new Employment();
            employment.setFunction(b.getString(FUNCTION));
            employment.setTitle(b.getString(TITLE));
            employment.setCompany(b.getString(COMPANY));
            employment.setIndustry(b.getString(INDUSTRY));
            employment.setFromLinkedIn(b.getBoolean(IS_FROM_LINKEDIN));
            employment.setId(b.getString(ID));
            employment.setPrivate(b.getBoolean(PRIVATE));

            return employment;
        }

        /**
         * Jackson writes the getter values flat, the LinkedIn flag included, with no "properties"
         * list. On an IOException or JSONException the stack trace is printed and the empty
         * JSONObject is returned.
         */
        public static JSONObject toJson(Employment employment) {
            JSONObject result = new JSONObject();

            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, employment);
                byte[] byteArray = os.toByteArray();
                String jsonStr = new String(byteArray);
                result = new JSONObject(jsonStr);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * A "properties" array in the input goes through setPropertyList. On an IOException a
         * default Employment is returned, with empty strings, false flags and a null id.
         */
        public static Employment fromJson(JSONObject jsonObject) {
            Employment result = new Employment();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                result = mapper.readValue(jsonObject.toString(), Employment.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

    }

}
