/*
 * Base type for search filters: a display label plus the query key and value a filter contributes.
 * Subclasses supply the filter type and a way to clear their selections. Comparators.LINKEDIN
 * orders filters so the one labelled "Name" comes first, followed by those whose query key
 * contains "linkedin".
 */
package com.obvonor.obvonor.models;

import com.obvonor.obvonor.commons.FilterType;

import java.io.Serializable;
import java.util.Comparator;

public abstract class Filter implements Serializable {

    private String _label;
    private String _queryKey;
    private String _queryValue;

    /**
     * Only the label is set here. The query key and value stay null until their setters run, and
     * LINKEDIN needs a non-null key.
     */
    public Filter(String label) {
        this._label = label;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public String getQueryKey() {
        return _queryKey;
    }

    public void setQueryKey(String queryKey) {
        this._queryKey = queryKey;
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
         * Both filters' labels and query keys are dereferenced, so they must be non-null.
         */
        public static Comparator<Filter> LINKEDIN = new Comparator<Filter>() {
            @Override
            public int compare(Filter lhs, Filter rhs) {

                // The "Name" filter sorts first
                if (lhs.getLabel().equals("Name") || rhs.getLabel().equals("Name")) {
                    // The arguments are swapped so that true ranks before false. For example, lhs
                    // "Name" and rhs "Age" gives compare(false, true) = -1, which puts lhs first.
                    // Two "Name" filters give 0.
                    return Boolean.compare(rhs.getLabel().equals("Name"), lhs.getLabel().equals("Name"));
                }

                // Then filters with a "linkedin" query key; the rest keep their order
                return Boolean.compare(rhs.getQueryKey().contains("linkedin"), lhs.getQueryKey().contains("linkedin"));
            }
        };

    }


}
