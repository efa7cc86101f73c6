/*
 * Holds an access token string and its expiry time, read from a response whose fields are
 * "linkedin_access_token" and "expires_at". The expiry arrives as a number of milliseconds and is
 * stored as a Date. The nested Converter moves both values through an Android Bundle and through
 * JSON. Only these two fields travel through the Bundle, so any state kept by the ObvonorResponse
 * superclass does not.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedInAccessToken extends ObvonorResponse {

    private String _linkedinAccessToken;
    private Date _expiresAtDate;


    public String getLinkedinAccessToken() {
        return _linkedinAccessToken;
    }

    /**
     * Renaming the setter also renames the paired getter, so JSON output uses
     * "linkedin_access_token" too.
     */
    @JsonProperty("linkedin_access_token")
    public void setLinkedinAccessToken(String linkedinAccessToken) {
        this._linkedinAccessToken = linkedinAccessToken;
    }

    public Date getExpiresAtDate() {
        return _expiresAtDate;
    }

    /**
     * The number is taken as milliseconds since the epoch. For example, 1000 becomes one second
     * after 1970-01-01 UTC.
     */
    @JsonProperty("expires_at")
    public void setExpiresAtDate(long timeInMiliseconds) {
        this._expiresAtDate = new Date(timeInMiliseconds);
    }

    public static class Converter {
        private static final String LINKEDIN_ACCESS_TOKEN = "LINKEDIN_ACCESS_TOKEN";
        private static final String EXPIRES_AT_DATE = "EXPIRES_AT_DATE";

        public static Bundle toBundle(LinkedInAccessToken linkedInAccessToken, Bundle bundle) {
            bundle.putString(LINKEDIN_ACCESS_TOKEN, linkedInAccessToken.getLinkedinAccessToken());
            // Requires an expiry to have been set. A null Date throws NullPointerException here.
            bundle.putLong(EXPIRES_AT_DATE, linkedInAccessToken.getExpiresAtDate().getTime());
            return bundle;
        }

        public static LinkedInAccessToken fromBundle(Bundle bundle) {
            LinkedInAccessToken linkedInAccessToken = new LinkedInAccessToken();
            linkedInAccessToken.setLinkedinAccessToken(bundle.getString(LINKEDIN_ACCESS_TOKEN));
            // If the key is missing, getLong returns 0, which makes the expiry the epoch rather
            // than null.
            linkedInAccessToken.setExpiresAtDate(bundle.getLong(EXPIRES_AT_DATE));
            return linkedInAccessToken;
        }

        /**
         * Jackson writes the Date as a millisecond number under "expires_at", so fromJson can read
         * it back through the long setter. On failure, an empty JSONObject is returned.
         */
        public static JSONObject toJson(LinkedInAccessToken linkedInAccessToken) {
            JSONObject result = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, linkedInAccessToken);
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
         * If reading fails, the result is a new token with null text and a null expiry.
         */
        public static LinkedInAccessToken fromJson(JSONObject jsonObject) {
            LinkedInAccessToken linkedInAccessToken = new LinkedInAccessToken();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                linkedInAccessToken = mapper.readValue(jsonObject.toString(), LinkedInAccessToken.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return linkedInAccessToken;
        }
    }
}
