/*
 * Describes a company (id, name, industry, size, type, ticker) and converts it between the object,
 * an Android Bundle and JSON. The industry is a nested LinkedInIndustry that gets its own Bundle
 * and its own Converter. The constructor and setLinkedInIndustry together keep the industry
 * non-null. The string setters still accept null, which replaces the empty defaults.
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
public class LinkedInCompany {
    private String _id;
    private String _name;
    private LinkedInIndustry _linkedInIndustry;
    private int _size;
    private String _type;
    private String _ticker;

    /**
     * Defaults are set so that fields missing from the JSON or the Bundle read as "" or 0 rather
     * than null.
     */
    public LinkedInCompany() {
        _id = "";
        _name = "";
        _linkedInIndustry = new LinkedInIndustry();
        _size = 0;
        _type = "";
        _ticker = "";
    }

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this._name = name;
    }

    public LinkedInIndustry getLinkedInIndustry() {
        return _linkedInIndustry;
    }

    /**
     * A null argument is ignored, so the current industry (at first the empty one from the
     * constructor) is kept. This covers "industry": null in JSON and a missing nested Bundle.
     */
    @JsonProperty("industry")
    public void setLinkedInIndustry(LinkedInIndustry linkedInIndustry) {
        if (linkedInIndustry != null)
            this._linkedInIndustry = linkedInIndustry;
    }

    public int getSize() {
        return _size;
    }

    /**
     * Takes an int, so JSON must give a value Jackson can turn into an int. A missing key leaves
     * the default of 0.
     */
    @JsonProperty("size")
    public void setSize(int size) {
        this._size = size;
    }

    public String getType() {
        return _type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this._type = type;
    }

    public String getTicker() {
        return _ticker;
    }

    @JsonProperty("ticker")
    public void setTicker(String ticker) {
        this._ticker = ticker;
    }

    public static class Converter {
        private static final String ID = "ID";
        private static final String NAME = "NAME";
        private static final String LINKEDIN_INDUSTRY = "LINKEDIN_INDUSTRY";
        private static final String SIZE = "SIZE";
        private static final String TYPE = "TYPE";
        private static final String TICKER = "TICKER";

        public static Bundle toBundle(LinkedInCompany linkedInCompany, Bundle bundle) {
            bundle.putString(ID, linkedInCompany.getId());
            bundle.putString(NAME, linkedInCompany.getName());
            // The industry is stored as a child Bundle, which is Parcelable, under one key. That
            // keeps its fields apart from the company's own keys.
            if (linkedInCompany.getLinkedInIndustry() != null) {
                bundle.putParcelable(
                        LINKEDIN_INDUSTRY,
                        LinkedInIndustry.Converter.toBundle(linkedInCompany.getLinkedInIndustry(), new Bundle())
                );
            }
            bundle.putInt(SIZE, linkedInCompany.getSize());
            bundle.putString(TYPE, linkedInCompany.getType());
            bundle.putString(TICKER, linkedInCompany.getTicker());
            return bundle;
        }

        public static LinkedInCompany fromBundle(Bundle bundle) {
            LinkedInCompany linkedInCompany = new LinkedInCompany();
            linkedInCompany.setId(bundle.getString(ID));
            linkedInCompany.setName(bundle.getString(NAME));
            // A missing LINKEDIN_INDUSTRY key gives null. The company then keeps the empty
            // industry from its constructor.
            Bundle linkedInIndustryBundle = bundle.getParcelable(LINKEDIN_INDUSTRY);
            if (linkedInIndustryBundle != null)
            linkedInCompany.setLinkedInIndustry(LinkedInIndustry.Converter.fromBundle(linkedInIndustryBundle));
            // getInt returns 0 for a missing SIZE key, which is the same as the constructor
            // default.
            linkedInCompany.setSize(bundle.getInt(SIZE));
            linkedInCompany.setType(bundle.getString(TYPE));
            linkedInCompany.setTicker(bundle.getString(TICKER));
            return linkedInCompany;
        }

        /**
         * Jackson serializes the industry as a nested object under "industry" and every other
         * field under its annotated name. On failure, an empty JSONObject is returned.
         */
        public static JSONObject toJson(LinkedInCompany linkedInCompany) {
            JSONObject result = new JSONObject();
            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, linkedInCompany);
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
         * Unknown keys are skipped. If reading fails, the default company with empty strings, size
         * 0 and an empty industry is returned.
         */
        public static LinkedInCompany fromJson(JSONObject jsonObject) {
            LinkedInCompany linkedInCompany = new LinkedInCompany();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                linkedInCompany = mapper.readValue(jsonObject.toString(), LinkedInCompany.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return linkedInCompany;
        }
    }
}
