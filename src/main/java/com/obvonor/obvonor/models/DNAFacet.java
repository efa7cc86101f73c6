/*
 * Describes a search filter facet that Jackson builds from JSON: a filter kind taken from "class",
 * a label, and a "config" that is flattened into either one search key or a pair of min and max
 * keys with integer bounds. The nested Converter copies the flattened fields to and from a Bundle
 * and converts to and from a JSONObject through Jackson. fromBundle rebuilds the kind by passing
 * the stored toString() text back through setFilterType, which matches it against each
 * FilterType's getName() while ignoring case.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.commons.FilterType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DNAFacet {

    /**
     * Null when "class" matches none of the three names that setFilterType recognizes.
     */
    private FilterType _filterType;
    private String _label;
    /**
     * Set only when the config has no min range; range facets use the min and max keys instead.
     */
    private String _facetSearchKey;
    private String _minFacetSearchKey;
    /**
     * Range bounds, which stay 0 for a facet with a single key.
     */
    private int _min;
    private String _maxFacetSearchKey;
    private int _max;

    public FilterType getFilterType() {
        return _filterType;
    }

    @JsonProperty("class")
    public void setFilterType(String filterType) {
        if (filterType.equalsIgnoreCase(FilterType.TEXTFIELD.getName()))
            this._filterType = FilterType.TEXTFIELD;
        else if (filterType.equalsIgnoreCase(FilterType.SELECTFIELD.getName()))
            this._filterType = FilterType.SELECTFIELD;
        else if (filterType.equalsIgnoreCase(FilterType.YEARRANGE.getName()))
            this._filterType = FilterType.YEARRANGE;
    }

    public String getLabel() {
        return _label;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this._label = label;
    }

    public String getFacetSearchKey() {
        return _facetSearchKey;
    }

    public void setFacetSearchKey(String facetSearchKey) {
        this._facetSearchKey = facetSearchKey;
    }

    @JsonProperty("config")
    public void setDNAConfig(DNAConfig config) {
        if (config.getMin() != null) {
            DNAConfig minConfig = config.getMin().getDnaConfig();
            this._min = minConfig.getBoundMin();
            this._minFacetSearchKey = minConfig.getName();
            DNAConfig maxConfig = config.getMax().getDnaConfig();
            this._max = maxConfig.getBoundMax();
            this._maxFacetSearchKey = maxConfig.getName();
        } else {
            this._facetSearchKey = config.getName();
        }
    }

    public String getMaxFacetSearchKey() {
        return _maxFacetSearchKey;
    }

    public void setMaxFacetSearchKey(String maxFacetSearchKey) {
        this._maxFacetSearchKey = maxFacetSearchKey;
    }

    public int getMin() {
        return _min;
    }

    public void setMin(int min) {
        this._min = min;
    }

    public String getMinFacetSearchKey() {
        return _minFacetSearchKey;
    }

    public void setMinFacetSearchKey(String minFacetSearchKey) {
        this._minFacetSearchKey = minFacetSearchKey;
    }

    public int getMax() {
        return _max;
    }

    public void setMax(int max) {
        this._max = max;
    }

    /**
     * Bundle keys are private constants shared by toBundle and fromBundle.
     */
    public static class Converter {

        private static final String DNA_FACET_TYPE = "DNA_FACET_TYPE";
        private static final String LABEL = "LABEL";
        private static final String FACET_SEARCH_KEY = "FACET_SEARCH_KEY";
        private static final String MIN = "MIN";
        private static final String MIN_FACET_SEARCH_KEY = "MIN_FACET_SEARCH_KEY";
        private static final String MAX = "MAX";
        private static final String MAX_FACET_SEARCH_KEY = "MAX_FACET_SEARCH_KEY";

        /**
         * Writes all seven fields whatever the facet kind, so unused keys hold null strings or 0.
         * The filter type must be non-null, because toString() is called on it.
         */
        public static Bundle toBundle(DNAFacet dnaFacet, Bundle bundle) {
            bundle.putString(DNA_FACET_TYPE, dnaFacet.getFilterType().toString());
            bundle.putString(LABEL, dnaFacet.getLabel());
            bundle.putString(FACET_SEARCH_KEY, dnaFacet.getFacetSearchKey());
            bundle.putInt(MIN, dnaFacet.getMin());
            bundle.putString(MIN_FACET_SEARCH_KEY, dnaFacet.getMinFacetSearchKey());
            bundle.putInt(MAX, dnaFacet.getMax());
            bundle.putString(MAX_FACET_SEARCH_KEY, dnaFacet.getMaxFacetSearchKey());
            return bundle;
        }

        /**
         * Missing int keys read as 0 and missing string keys as null.
         */
        public static DNAFacet fromBundle(Bundle bundle) {
            DNAFacet dnaFacet = new DNAFacet();
            // The type comes back as text and goes through the same case-insensitive matching that
            // Jackson uses for "class".
            dnaFacet.setFilterType(bundle.getString(DNA_FACET_TYPE));
            dnaFacet.setLabel(bundle.getString(LABEL));
            dnaFacet.setFacetSearchKey(bundle.getString(FACET_SEARCH_KEY));
            dnaFacet.setMin(bundle.getInt(MIN));
            dnaFacet.setMinFacetSearchKey(bundle.getString(MIN_FACET_SEARCH_KEY));
            dnaFacet.setMax(bundle.getInt(MAX));
            dnaFacet.setMaxFacetSearchKey(bundle.getString(MAX_FACET_SEARCH_KEY));
            return dnaFacet;
        }

        /**
         * This static method will convert a DNAFacet object to a JSONObject
         *
         * @param dnaFacet The DNAFacet on which to perform JSON conversion
         * @return DNAFacet JSONObject
         */
        public static JSONObject toJson(DNAFacet dnaFacet) {
            // Starts as an empty object, so a failure in serializing or reparsing returns {}
            // rather than null; the error is only printed.
            JSONObject jsonObject = new JSONObject();

            try {
                ObjectMapper objectMapper = new ObjectMapper();

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The nested config has only a setter and no getter, so the output holds the
                // flattened keys and bounds rather than the config object.
                objectMapper.writeValue(out, dnaFacet);

                byte[] data = out.toByteArray();
                String jsonString = new String(data);

                jsonObject = new JSONObject(jsonString);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Converts a JSONObject to a DNAFacet object
         *
         * @param jsonObject the target JSONObject for conversion
         * @return a DNAFacet object
         */
        public static DNAFacet fromJson(JSONObject jsonObject) {
            // A fresh empty facet is the fallback when parsing fails, so the result is never null.
            DNAFacet dnaFacet = new DNAFacet();
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                // A "config" key in the JSON goes through setDNAConfig, so a facet read here is
                // flattened in the same way as one from the server.
                dnaFacet = mapper.readValue(jsonObject.toString(), DNAFacet.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return dnaFacet;
        }
    }
}
