/*
 * Extends FacetResponse with a selection flag for one choice inside a filter. It also provides
 * ALL, a shared option whose value is the localized "All" string from app resources. Its Converter
 * puts only the selection flag into a Bundle, while JSON conversion runs Jackson over the whole
 * object, value and count included.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterOption extends FacetResponse implements Serializable {

    /**
     * Built when the class is first loaded, so MyApplication.getContext() must already return a
     * context by then. Its count is -1. Because it is one shared instance, calling setSelected on
     * it changes the flag for every holder of ALL.
     */
    public static final FilterOption ALL = new FilterOption(
            MyApplication.getContext().getString(R.string.All),
            -1
    );

    /**
     * Used only for ALL within this class. The int count is boxed into the Integer that
     * FacetResponse stores.
     */
    private FilterOption(String value, int count) {
        super(value, count);
    }

    private boolean _isSelected;

    /**
     * Jackson and the Converter create options through this constructor, which leaves value and
     * count null and selection false.
     */
    public FilterOption() {
    }

    public boolean isSelected() {
        return _isSelected;
    }

    public void setSelected(boolean selected) {
        this._isSelected = selected;
    }

    public static class Converter {

        private static final String IS_SELECTED = "IS_SELECTED";

        /**
         * Writes only IS_SELECTED. Value and count are not stored, so fromBundle returns an option
         * whose value and count are null.
         */
        public static Bundle toBundle(FilterOption filterOption, Bundle b) {

            b.putBoolean(IS_SELECTED, filterOption.isSelected());

            return b;
        }

        public static FilterOption fromBundle(Bundle b) {

            FilterOption filterOption = new FilterOption();

            filterOption.setSelected(b.getBoolean(IS_SELECTED));

            return filterOption;
        }

        /**
         * Jackson writes value, count and the selection flag from their getters. On an IOException
         * or JSONException the stack trace is printed and the empty JSONObject is returned.
         */
        public static JSONObject toJson(FilterOption filterOption) {
            JSONObject result = new JSONObject();

            try {
                ObjectMapper mapper = new ObjectMapper();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mapper.writeValue(os, filterOption);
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
         * Jackson fills value, count and the selection flag through the setters. On an IOException
         * a blank option is returned, with null value and count and selection false.
         */
        public static FilterOption fromJson(JSONObject jsonObject) {
            FilterOption result = new FilterOption();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                result = mapper.readValue(jsonObject.toString(), FilterOption.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

    }
}
