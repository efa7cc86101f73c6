package com.obvonor.obvonor.utils;

import com.obvonor.obvonor.commons.FilterType;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.RangeFilter;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.models.TextFilter;

import java.util.List;

/**
 * Utility class for filter-related functionality.
 */
public class FilterUtils {

    /**
     * Create filter text of the given basic and advanced filters, delimited by commas, for display
     * to the user.
     * @param basicFilters the basic filters
     * @param advancedFilters the advanced filters
     * @return the filter text to display for the user
     */
    public static String getFilterText(List<Filter> basicFilters, List<Filter> advancedFilters) {
        StringBuilder sb = new StringBuilder();

        // Either list may be null. Basic labels always come before advanced ones.
        if (basicFilters != null) {
            for(Filter filter: basicFilters) {
                addFilter(sb, filter);
            }
        }

        if (advancedFilters != null) {
            for(Filter filter: advancedFilters) {
                addFilter(sb, filter);
            }
        }

        // Every label is followed by ", ", so dropping the last two characters removes only the
        // trailing separator. For example "Year, Major, " becomes "Year, Major". Empty output
        // stays empty.
        if (sb.length() > 0) {
            // get rid of the final comma
            sb = sb.replace(sb.length()-2, sb.length(), "");
        }

        return sb.toString();
    }

    /**
     * Add this filter to the filter labels.
     * @param sb the string builder
     * @param filter the filter
     */
    private static void addFilter(StringBuilder sb, Filter filter) {
        // Each cast relies on the filter type matching its subclass. Any other type adds nothing.
        FilterType filterType =  filter.getFilterType();
        if(filterType == FilterType.TEXTFIELD) {
            TextFilter textFilter = (TextFilter) filter;
            String textValue = textFilter.getQueryValue();
            if ((textValue != null) && (!textValue.isEmpty())) {
                sb.append(textFilter.getLabel());
                sb.append(", ");
            }
        } else if (filterType == FilterType.SELECTFIELD
            || filterType == FilterType.SELECTFIELDLINKEDIN) {
            SelectFilter selectFilter = (SelectFilter) filter;
            if (selectFilter.getSelectedOptions().size() > 0) {
                sb.append(selectFilter.getLabel());
                sb.append(", ");
            }
        } else if (filterType == FilterType.YEARRANGE) {
            RangeFilter rangeFilter = (RangeFilter) filter;
            // A range counts as set when either end differs from its default.
            if (rangeFilter.getMinValue() != rangeFilter.getMinDefaultValue()
                    || rangeFilter.getMaxValue() != rangeFilter.getMaxDefaultValue()) {

                sb.append(rangeFilter.getLabel());
                sb.append(", ");
            }
        }
    }
}
