/*
 * Carries a single session id and converts it to and from an Android Bundle and a JSON object
 * through the nested Converter. With no constructor, the id starts null.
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
public class LegacySession {

    private String _id;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public static class Converter {
        private static final String ID = "ID";

        public static Bundle toBundle(LegacySession session, Bundle bundle) {
            bundle.putString(ID, session.getId());
            return bundle;
        }

        public static LegacySession fromBundle(Bundle bundle) {
            LegacySession session = new LegacySession();
            // A bundle without the ID key yields a session whose id is null.
            session.setId(bundle.getString(ID));
            return session;
        }

        /**
         * Jackson serializes through getId, giving an object with an "id" key. If writing or
         * parsing fails, the trace is printed and an empty JSONObject is returned.
         */
        public static JSONObject toJson(LegacySession session) {
            JSONObject result = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, session);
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
         * Unknown keys are skipped. If reading fails, a new session with a null id is returned
         * instead of an exception.
         */
        public static LegacySession fromJson(JSONObject jsonObject) {
            LegacySession session = new LegacySession();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                session = mapper.readValue(jsonObject.toString(), LegacySession.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return session;
        }
    }
}
