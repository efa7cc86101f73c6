/*
 * Holds one email entry: the address, its type, a primary flag, a privacy flag and an id. When
 * Jackson reads JSON, the id comes from "id" and the rest from a "properties" list, which
 * setPropertyList maps into fields by name. The nested Converter copies these fields to and from
 * an Android Bundle under fixed keys. It also converts to and from an org.json JSONObject through
 * Jackson.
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
public class Email {

    private String _email;
    private String _type;
    /**
     * Filled from the string value of the "primary" property, so it is true only when that text
     * parses as true.
     */
    private boolean _primary;
    private boolean _private;
    private String _id;

    public Email() {

    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        this._email = email;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public boolean isPrimary() {
        return _primary;
    }

    public void setPrimary(boolean primary) {
        this._primary = primary;
    }

    public void setPrivate(boolean isPrivate) {
        this._private = isPrivate;
    }

    public boolean isPrivate() {
        return this._private;
    }

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Matches entry names exactly; any name other than email, type or primary is ignored, and a
     * later duplicate overwrites an earlier one. The privacy flag comes only from the email entry.
     * Boolean.valueOf gives true for "true" in any letter case, and false for "yes", "1" or null.
     * Every Property needs a non-null name.
     */
    @JsonProperty("properties")
    public void setPropertyList(List<Property> propertyList) {
        for (Property property : propertyList) {
            if (property.getName().equals("email")) {
                setEmail(property.getValue());
                setPrivate(property.isPrivate());
            } else if (property.getName().equals("type")) {
                setType(property.getValue());
            } else if (property.getName().equals("primary")) {
                setPrimary(Boolean.valueOf(property.getValue()));
            }
        }
    }

    public static class Converter {

        private static final String ID = "ID";
        private static final String EMAIL = "EMAIL";
        private static final String TYPE = "TYPE";
        private static final String PRIMARY = "PRIMARY";
        private static final String PRIVATE = "PRIVATE";

        /**
         * Stores each field under its own key; both flags go in as Bundle booleans. Returns b
         * itself.
         */
        public static Bundle toBundle(Email email, Bundle b) {

            b.putString(EMAIL, email.getEmail());
            b.putString(TYPE, email.getType());
            b.putBoolean(PRIMARY, email.isPrimary());
            b.putString(ID, email.getId());
            b.putBoolean(PRIVATE, email.isPrivate());

            return b;
        }

        /**
         * Keys missing from b read back as null strings and false flags.
         */
        public static Email fromBundle(Bundle b) {

            Email email = new Email();
            email.setEmail(b.getString(EMAIL));
            email.setType(b.getString(TYPE));
            email.setPrimary(b.getBoolean(PRIMARY));
            email.setId(b.getString(ID));
            email.setPrivate(b.getBoolean(PRIVATE));
            return email;
        }

        /**
         * Jackson writes the getter values as a flat object with no "properties" list. On an
         * IOException or JSONException the stack trace is printed and the empty JSONObject is
         * returned.
         */
        public static JSONObject toJson(Email email) {
            JSONObject result = new JSONObject();

            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, email);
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
         * blank Email is returned, with null strings and false flags.
         */
        public static Email fromJson(JSONObject jsonObject) {
            Email result = new Email();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                result = mapper.readValue(jsonObject.toString(), Email.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

    }

}
