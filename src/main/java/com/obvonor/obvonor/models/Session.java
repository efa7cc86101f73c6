/*
 * Holds a token string with its creation and expiry times and converts it to and from an Android
 * Bundle and an org.json JSONObject. Jackson fills it from JSON through the annotated setters,
 * which take epoch milliseconds as long values and wrap them in Date. The Bundle form stores both
 * dates as millisecond longs under the Converter's keys.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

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
public class Session {
    private Date _dateExpireAt;
    private String _token;
    private Date _dateCreatedAt;

    public Session(Date dateExpireAt, String token, Date dateCreatedAt) {
        _dateExpireAt = dateExpireAt;
        _token = token;
        _dateCreatedAt = dateCreatedAt;
    }

    /**
     * Used by fromBundle and fromJson; Jackson's readValue also needs it to create the object.
     */
    public Session() {
    }

    public Date getDateExpireAt() {
        return _dateExpireAt;
    }

    /**
     * Jackson reads expire_at as epoch milliseconds, so a value of 1000 becomes a Date one second
     * after the epoch.
     */
    @JsonProperty("expire_at")
    public void setDateExpireAt(long dateExpireAt) {
        _dateExpireAt = new Date(dateExpireAt);
    }

    public String getToken() {
        return _token;
    }

    public void setToken(String token) {
        _token = token;
    }

    public Date getDateCreatedAt() {
        return _dateCreatedAt;
    }

    @JsonProperty("created_at")
    public void setDateCreatedAt(long dateCreatedAt) {
        _dateCreatedAt = new Date(dateCreatedAt);
    }

    public static class Converter {
        private static String DATE_EXPIRE_AT = "DATE_EXPIRE_AT";
        private static String TOKEN = "TOKEN";
        private static String DATE_CREATED_AT = "DATE_CREATED_AT";

        public static Bundle toBundle(Session session, Bundle bundle) {
            // Both dates must be non-null because getTime is called on each, so a Session made by
            // the no-argument constructor without its setters throws NullPointerException here.
            bundle.putLong(DATE_EXPIRE_AT, session.getDateExpireAt().getTime());
            bundle.putString(TOKEN, session.getToken());
            bundle.putLong(DATE_CREATED_AT, session.getDateCreatedAt().getTime());

            return bundle;
        }

        public static Session fromBundle(Bundle bundle) {
            Session session = new Session();

            // A missing key makes getLong return 0, so an absent date becomes Date(0) rather than
            // null, while a missing token stays null.
            session.setDateExpireAt(bundle.getLong(DATE_EXPIRE_AT));
            session.setToken(bundle.getString(TOKEN));
            session.setDateCreatedAt(bundle.getLong(DATE_CREATED_AT));

            return session;
        }


        /**
         * Jackson serializes the session through its getters into bytes. The bytes are decoded
         * with the platform default charset and parsed again by org.json. On either exception the
         * stack trace is printed and the empty JSONObject created above is returned.
         */
        public static JSONObject toJson(Session session) {
            JSONObject jsonObject = new JSONObject();

            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                mapper.writeValue(byteArrayOutputStream, session);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                String json_container = new String(bytes);
                jsonObject = new JSONObject(json_container);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        public static Session fromJson(JSONObject jsonObject) {
            Session session = new Session();

            try {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                // On IOException the blank Session created above is returned, with every field
                // null.
                session = objectMapper.readValue(jsonObject.toString(), Session.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return session;
        }
    }
}
