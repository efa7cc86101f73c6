/*
 * Links a user and an affiliation to one Role, and converts it to and from an Android Bundle or a
 * JSONObject. Jackson reads the snake_case "affiliation_id" and "user_id" keys through the
 * annotated setters and skips unknown keys. The Converter stores the Role as a nested Bundle
 * through Role.Converter. Affiliation's Converter calls this Converter once for each role when it
 * packs its role list.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AffiliationRole {
    private String _id;
    private String _affiliationId;
    private String _userId;
    private Role _role;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getAffiliationId() {
        return _affiliationId;
    }

    @JsonProperty("affiliation_id")
    public void setAffiliationId(String affiliationId) {
        this._affiliationId = affiliationId;
    }

    public String getUserId() {
        return _userId;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this._userId = userId;
    }

    public Role getRole() {
        return _role;
    }

    public void setRole(Role role) {
        this._role = role;
    }

    public static class Converter {
        private static final String ID = "ID";
        private static final String AFFILIATION_ID = "AFFILIATION_ID";
        private static final String USER_ID = "USER_ID";
        private static final String ROLE = "ROLE";

        /**
         * Writes the three id strings and a child Bundle for the Role built by Role.Converter,
         * then returns the bundle passed in; Affiliation.Converter supplies a fresh Bundle for
         * each role.
         */
        public static Bundle toBundle(AffiliationRole affiliationRole, Bundle bundle) {
            bundle.putString(ID, affiliationRole.getId());
            bundle.putString(AFFILIATION_ID, affiliationRole.getAffiliationId());
            bundle.putString(USER_ID, affiliationRole.getUserId());
            bundle.putParcelable(ROLE, Role.Converter.toBundle(affiliationRole.getRole(), new Bundle()));
            return bundle;
        }

        /**
         * Reverses toBundle, casting the ROLE parcelable back to a Bundle for Role.Converter; ids
         * missing from the bundle come back null.
         */
        public static AffiliationRole fromBundle(Bundle bundle) {
            AffiliationRole affiliationRole = new AffiliationRole();
            affiliationRole.setId(bundle.getString(ID));
            affiliationRole.setAffiliationId(bundle.getString(AFFILIATION_ID));
            affiliationRole.setUserId(bundle.getString(USER_ID));
            affiliationRole.setRole(Role.Converter.fromBundle((Bundle) bundle.getParcelable(ROLE)));
            return affiliationRole;
        }

        /**
         * Serialises with Jackson and reparses the bytes as a JSONObject; an IOException or
         * JSONException prints the trace and yields an empty JSONObject.
         */
        public static JSONObject toJson(AffiliationRole affiliationRole) {
            JSONObject jsonObject = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                mapper.writeValue(outputStream, affiliationRole);
                byte[] data = outputStream.toByteArray();

                String jsonStr = new String(data);
                jsonObject = new JSONObject(jsonStr);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Builds a new AffiliationRole from the object's text; on a parse failure the trace is
         * printed and a blank role with null fields is returned.
         */
        public static AffiliationRole fromJson(JSONObject jsonObject) {
            AffiliationRole affiliationRole = new AffiliationRole();
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                affiliationRole =  mapper.readValue(jsonObject.toString(), AffiliationRole.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return affiliationRole;
        }
    }

}
