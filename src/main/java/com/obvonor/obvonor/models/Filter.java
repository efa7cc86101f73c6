package com.obvonor.obvonor.models;

import com.obvonor.obvonor.commons.FilterType;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Subclasses supply the filter type and how their selection is cleared. Label, query key and query
 * value are plain state.
 */
public abstract class Filter implements Serializable {

    private String _label;
    private String _queryKey;
    private String _queryValue;

    public Filter(String _label) {
        this._label = _label;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String _label) {
        this._label = _label;
    }

    public String getQueryKey() {
        return _queryKey;
    }

    public void setQueryKey(String _queryKey) {
        this._queryKey = _queryKey;
    }

    public String getQueryValue() {
        return _queryValue;
    }

    public void setQueryValue(String queryValue) {
        this._queryValue = queryValue;
    }

    public abstract FilterType getFilterType();
    public abstract void clearSelected();

    public static class Comparators {

        /**
         * The left filter's label and query key and the right filter's label are all dereferenced,
         * so they must be non-null. The right filter's query key is never read.
         */
        public static Comparator<Filter> LINKEDIN = new Comparator<Filter>() {
            @Override
            public int compare(Filter lhs, Filter rhs) {

                // Any comparison involving the "Name" filter yields 1
                if (lhs.getLabel().equals("Name") || rhs.getLabel().equals("Name")) {
                    return 1;
                }

                // A left-hand filter with a "linkedin" query key sorts first
                if (lhs.getQueryKey().contains("linkedin")) {
                    return -1;
                }

                return 0;
            }
        };

    }


}
