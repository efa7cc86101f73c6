/*
 * A free-text filter that keeps a query key and the typed value, reports TEXTFIELD as its type,
 * and clears itself by resetting the value to an empty string. Its Converter writes the label, key
 * and value into a Bundle under fixed keys and rebuilds a filter from those entries.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.commons.FilterType;

import java.io.Serializable;

public class TextFilter extends Filter implements Serializable {
    private String _queryKey;
    private String _queryValue;

    public TextFilter(String label, String queryKey) {
        super(label);

        _queryKey = queryKey;
        // The value starts empty rather than null, which is the same state clearSelected restores.
        _queryValue = "";
    }

    @Override
    public String getQueryKey() {
        return _queryKey;
    }

    @Override
    public void setQueryKey(String queryKey) {
        _queryKey = queryKey;
    }

    @Override
    public String getQueryValue() {
        return _queryValue;
    }

    @Override
    public void setQueryValue(String queryValue) {
        _queryValue = queryValue;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.TEXTFIELD;
    }

    @Override
    public void clearSelected() {
        _queryValue = "";
    }

    public static class Converter {

        private static final String LABEL = "LABEL";
        private static final String QUERY_KEY = "QUERY_KEY";
        private static final String QUERY_VALUE = "QUERY_VALUE";

        public static Bundle toBundle(TextFilter filter, Bundle bundle) {
            // fromBundle never reads this type tag; it only marks the bundle as holding a text
            // filter.
            bundle.putString("EXTRA_TYPE", FilterType.TEXTFIELD.getName());
            bundle.putString(LABEL, filter.getLabel());
            bundle.putString(QUERY_KEY, filter.getQueryKey());
            bundle.putString(QUERY_VALUE, filter.getQueryValue());

            return bundle;
        }

        public static TextFilter fromBundle(Bundle bundle) {
            String label = bundle.getString(LABEL);
            String queryKey = bundle.getString(QUERY_KEY);
            TextFilter filter = new TextFilter(label, queryKey);
            // A missing QUERY_VALUE gives null here, which replaces the empty default set by the
            // constructor.
            String value = bundle.getString(QUERY_VALUE);
            filter.setQueryValue(value);

            return filter;
        }
    }
}
