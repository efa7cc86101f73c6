/*
 * Checks that an affiliation request parsed from JSON keeps its status enum through a Bundle round
 * trip.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.commons.AffiliationRequestStatus;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AffiliationRequestResponseTest extends AppTestBase {

    @Test
    public void statusSurvivesTheBundle() throws Exception {
        AffiliationRequestResponse request = AffiliationRequestResponse.Converter.fromJson(new JSONObject(
                "{\"id\": \"10001\", \"status\": \"PENDING\", \"organization\": {\"id\": \"1002\", \"slug\": \"lakeshore\"}}"));

        Bundle bundle = AffiliationRequestResponse.Converter.toBundle(request, new Bundle());
        // "PENDING" in the JSON must come back from the Bundle as the same constant.
        assertEquals(AffiliationRequestStatus.PENDING, AffiliationRequestResponse.Converter.fromBundle(bundle).getStatus());
    }
}
