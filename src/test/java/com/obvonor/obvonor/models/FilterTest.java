/*
 * Checks the LINKEDIN comparator's order over a mixed filter list, and that a LinkedIn select
 * filter keeps its query value through a Bundle.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FilterTest extends AppTestBase {

    @Test
    public void nameSortsFirstThenLinkedInAndTheRestKeepTheirOrder() {
        Filter industry = new SelectFilter("Industry", "employments.industry.untouched", "");
        Filter city = new SelectFilter("City", "addresses.city.untouched", "");
        Filter name = new TextFilter("Name", "name_first,name_last");
        Filter linkedIn = new LinkedinSelectFilter("Connections", "linkedin.distance", "");
        List<Filter> filters = new ArrayList<>(Arrays.asList(industry, city, name, linkedIn));

        Collections.sort(filters, Filter.Comparators.LINKEDIN);
        // From [industry, city, name, linkedIn] the text filter comes first and the LinkedIn
        // filter second. Industry stays ahead of city because Collections.sort is stable for
        // filters the comparator rates equal.
        assertEquals(Arrays.asList(name, linkedIn, industry, city), filters);
    }

    @Test
    public void linkedInSelectFilterKeepsItsQueryValueThroughTheBundle() {
        LinkedinSelectFilter filter = new LinkedinSelectFilter("Connections", "linkedin", "distance");
        Bundle bundle = LinkedinSelectFilter.Converter.toBundle(filter, new Bundle());
        // The third constructor argument, "distance", is what getQueryValue must return after the
        // round trip.
        assertEquals("distance", LinkedinSelectFilter.Converter.fromBundle(bundle).getQueryValue());
    }
}
