/*
 * Holds one organization record and converts it between the object, an Android Bundle and a JSON
 * object. The nested Converter reads back with the same keys it writes, so toBundle output feeds
 * fromBundle and toJson output feeds fromJson. Status is stored as an OrganizationStatus constant,
 * but it always enters as text through setStatus, so every read path resolves a name to a
 * constant.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LegacyOrganization {

    private String _oid;
    private String _name;
    /**
     * Not set by the constructor, so it stays null until setStatus finds a matching name.
     */
    private OrganizationStatus _status;
    private String _key;
    private String _slug;

    /**
     * Strings start empty rather than null, so unset fields read as "".
     */
    public LegacyOrganization() {
        _oid = "";
        _name = "";
        _key = "";
        _slug = "";
    }

    public String getOid() {
        return _oid;
    }

    public void setOid(String oid) {
        this._oid = oid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public OrganizationStatus getStatus() {
        return _status;
    }

    /**
     * Takes the first constant whose getName() equals the text ignoring case. If nothing matches,
     * the previous status is kept rather than cleared. A null argument throws NullPointerException
     * once the loop reaches a constant.
     */
    public void setStatus(String status) {
        for (OrganizationStatus organizationStatus : OrganizationStatus.values()) {
            if (status.equalsIgnoreCase(organizationStatus.getName())) {
                this._status = organizationStatus;
                return;
            }
        }
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public String getSlug() {
        return _slug;
    }

    public void setSlug(String slug) {
        this._slug = slug;
    }

    @Override
    public String toString() {
        // Key is preferred over name when present
        if (this.getKey() != null && !this.getKey().isEmpty()) {
            return this.getKey();
        } else {
            return this.getName();
        }
    }

    public static class Converter {
        private static final String OID = "OID";
        private static final String NAME = "NAME";
        private static final String STATUS = "STATUS";
        private static final String KEY = "KEY";
        private static final String SLUG = "SLUG";

        public static Bundle toBundle(LegacyOrganization organization, Bundle bundle) {
            bundle.putString(OID, organization.getOid());
            bundle.putString(NAME, organization.getName());
            // Requires a non-null status, or this throws NullPointerException. Storing the name
            // text lets fromBundle resolve it again through setStatus.
            bundle.putString(STATUS, organization.getStatus().getName());
            bundle.putString(KEY, organization.getKey());
            bundle.putString(SLUG, organization.getSlug());
            return bundle;
        }

        public static LegacyOrganization fromBundle(Bundle bundle) {
            LegacyOrganization organization = new LegacyOrganization();
            organization.setOid(bundle.getString(OID));
            organization.setName(bundle.getString(NAME));
            // A missing STATUS key gives null here, which setStatus rejects, so the bundle must
            // come from toBundle.
            organization.setStatus(bundle.getString(STATUS));
            organization.setKey(bundle.getString(KEY));
            organization.setSlug(bundle.getString(SLUG));
            return organization;
        }

        /**
         * Jackson writes the getters to bytes and org.json parses the text. Any failure is printed
         * and an empty JSONObject is returned.
         */
        public static JSONObject toJson(LegacyOrganization organization) {
            JSONObject result = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, organization);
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
         * Unknown keys are skipped. On a read failure the fresh default object is returned, with
         * empty strings and a null status.
         */
        public static LegacyOrganization fromJson(JSONObject jsonObject) {
            LegacyOrganization organization = new LegacyOrganization();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                organization = mapper.readValue(jsonObject.toString(), LegacyOrganization.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return organization;
        }
    }
}
