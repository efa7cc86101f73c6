/*
 * Pairs a facet value string with an Integer count, as read from JSON by Jackson. toString returns
 * the value, so string conversion shows just that text. The nested Converter stores both fields in
 * an Android Bundle and converts to and from an org.json JSONObject through Jackson. FilterOption
 * builds on this class through the protected constructor.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacetResponse implements Serializable {

    private String _value;
    /**
     * Boxed Integer, so it can be null. It is null after the no-argument constructor until
     * setCount or Jackson sets it.
     */
    private Integer _count;

    public FacetResponse() {
    }

    /**
     * Protected, so subclasses can set both fields at once; FilterOption uses it for its ALL
     * option.
     */
    protected FacetResponse(String value, Integer count) {
        this._value = value;
        this._count = count;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    public Integer getCount() {
        return _count;
    }

    public void setCount(Integer count) {
        this._count = count;
    }

    @Override
    public String toString() {
        return _value;
    }

    public static class Converter {

        private static final String VALUE = "VALUE";
        private static final String COUNT = "COUNT";

        /**
         * Reads the private fields directly, which the nested class is allowed to do. putInt
         * unboxes _count, so a null count throws a NullPointerException here. Returns b itself.
         */
        public static Bundle toBundle(FacetResponse response, Bundle b) {

            // Store values at the given key.
            b.putString(VALUE, response._value);
            b.putInt(COUNT, response._count);

            // Return the bundle.
            return b;
        }

        /**
         * A missing COUNT key reads back as 0 rather than null, and a missing VALUE key reads back
         * as null.
         */
        public static FacetResponse fromBundle(Bundle b) {

            FacetResponse response = new FacetResponse();

            response.setValue(b.getString(VALUE));
            response.setCount(b.getInt(COUNT));

            return response;
        }

        /**
         * Jackson writes the value and count from their getters. On an IOException or
         * JSONException the stack trace is printed and the empty JSONObject is returned.
         */
        public static JSONObject toJson(FacetResponse response) {
            JSONObject result = new JSONObject();

            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, response);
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
         * Keys other than the ones matching the setters are skipped. On an IOException a blank
         * response with null value and count is returned.
         */
        public static FacetResponse fromJson(JSONObject jsonObject) {
            FacetResponse result = new FacetResponse();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                result = mapper.readValue(jsonObject.toString(), FacetResponse.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

    }

}
