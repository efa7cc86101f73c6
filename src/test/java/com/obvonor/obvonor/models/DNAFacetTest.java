/*
 * Checks that a DNA facet's filter type survives two round trips: one through a Bundle, and one
 * through the JSON of the whole DNA response that holds it.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.commons.FilterType;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class DNAFacetTest extends AppTestBase {

    @Test
    public void filterTypeSurvivesTheBundle() {
        DNAFacet facet = new DNAFacet();
        // Set as the string "YearRange" and expected back as FilterType.YEARRANGE.
        facet.setFilterType("YearRange");
        assertEquals(FilterType.YEARRANGE,
                DNAFacet.Converter.fromBundle(DNAFacet.Converter.toBundle(facet, new Bundle())).getFilterType());
    }

    @Test
    public void filterTypeSurvivesThePersistedDnaResponse() throws Exception {
        GetDNAResponse dna = new GetDNAResponse();
        // The class "selectfield" should give SELECTFIELD, and config.name should give the facet
        // search key.
        dna.setDnaFacetList(Arrays.asList(DNAFacet.Converter.fromJson(new JSONObject(
                "{\"class\": \"selectfield\", \"label\": \"City\", \"config\": {\"name\": \"addresses.city.untouched\"}}"))));

        // The facet goes out and back inside the whole response, not on its own.
        DNAFacet back = GetDNAResponse.Converter.fromJson(GetDNAResponse.Converter.toJson(dna)).getDnaFacetList().get(0);
        assertEquals(FilterType.SELECTFIELD, back.getFilterType());
        assertEquals("addresses.city.untouched", back.getFacetSearchKey());
    }
}
