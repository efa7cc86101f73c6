/*
 * Holds the single "linkedin_id" value from a response and converts it to and from an Android
 * Bundle and a JSON object through the nested Converter. The Bundle key and the JSON key differ,
 * but each pair of converter methods uses the same key, so both round trips work. The id starts
 * null because there is no constructor.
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
public class LinkedInIdentity {

    private String _linkedInId;

    public String getLinkedInId() {
        return _linkedInId;
    }

    /**
     * The rename also applies to getLinkedInId, so toJson writes "linkedin_id" and fromJson reads
     * the same key.
     */
    @JsonProperty("linkedin_id")
    public void setLinkedInId(String linkedInId) {
        this._linkedInId = linkedInId;
    }

    public static class Converter {
        private static final String LINKEDIN_ID = "LINKEDIN_ID";

        public static Bundle toBundle(LinkedInIdentity linkedInIdentity, Bundle bundle) {
            bundle.putString(LINKEDIN_ID, linkedInIdentity.getLinkedInId());
            return bundle;
        }

        public static LinkedInIdentity fromBundle(Bundle bundle) {
            LinkedInIdentity linkedInIdentity = new LinkedInIdentity();
            // A bundle without LINKEDIN_ID yields an identity whose id is null.
            linkedInIdentity.setLinkedInId(bundle.getString(LINKEDIN_ID));
            return linkedInIdentity;
        }

        /**
         * Writes an object whose single key is "linkedin_id". If writing or parsing fails, the
         * trace is printed and an empty JSONObject is returned.
         */
        public static JSONObject toJson(LinkedInIdentity linkedInIdentity) {
            JSONObject result = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, linkedInIdentity);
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
         * Other keys are skipped. A read failure returns a new identity with a null id instead of
         * throwing.
         */
        public static LinkedInIdentity fromJson(JSONObject jsonObject) {
            LinkedInIdentity linkedInIdentity = new LinkedInIdentity();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                linkedInIdentity = mapper.readValue(jsonObject.toString(), LinkedInIdentity.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return linkedInIdentity;
        }
    }
}
