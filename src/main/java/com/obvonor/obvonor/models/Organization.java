/*
 * Holds an organization's id, name and slug, readable from JSON by Jackson with unknown keys
 * ignored. The Converter moves these three strings through an Android Bundle under fixed keys, and
 * through org.json via Jackson. The JSON helpers print errors and return an empty object or a
 * blank Organization instead of throwing.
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
public class Organization {

    private String _id;

    private String _name;

    private String _slug;

    /**
     * This no-argument constructor is what Jackson and fromBundle use before filling fields
     * through the setters.
     */
    public Organization() {
    }

    public String getId() {

        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getName() {

        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getSlug() {

        return _slug;
    }

    public void setSlug(String slug) {

        _slug = slug;
    }

    /**
     * Falls back to the slug when no name is set: name null and slug "x-org" prints "x-org". If
     * both are null it returns null.
     */
    @Override
    public String toString() {

        return _name != null ? _name : _slug;
    }

    public static class Converter {

        private static final String ID = "ID";

        private static final String NAME = "NAME";

        private static final String SLUG = "SLUG";

        /**
         * Writes into the given bundle and returns that same bundle; null fields are stored as
         * null entries.
         */
        public static Bundle toBundle(Organization organization, Bundle bundle) {

            bundle.putString(ID, organization.getId());

            bundle.putString(NAME, organization.getName());

            bundle.putString(SLUG, organization.getSlug());

            return bundle;
        }

        /**
         * Missing keys read back as null, so a bundle without NAME yields an organization whose
         * toString shows the slug.
         */
        public static Organization fromBundle(Bundle bundle) {

            Organization organization = new Organization();

            organization.setId(bundle.getString(ID));

            organization.setName(bundle.getString(NAME));

            organization.setSlug(bundle.getString(SLUG));

            return organization;
        }

        /**
         * Jackson finds id, name and slug through the public getters. On any failure an empty
         * JSONObject is returned.
         */
        public static JSONObject toJson(Organization organization) {

            JSONObject jsonObject = new JSONObject();

            try {

                ObjectMapper mapper = new ObjectMapper();

                ByteArrayOutputStream out = new ByteArrayOutputStream();

                mapper.writeValue(out, organization);

                byte[] data = out.toByteArray();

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
         * Unknown keys are skipped both by the class annotation and by disabling
         * FAIL_ON_UNKNOWN_PROPERTIES. On failure a blank Organization is returned.
         */
        public static Organization fromJson(JSONObject jsonObject) {

            Organization organization = new Organization();

            try {

                ObjectMapper mapper = new ObjectMapper();

                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                organization = mapper.readValue(jsonObject.toString(), Organization.class);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return organization;
        }
    }
}
