/*
 * Checks that a session's expiry keeps its milliseconds through a Bundle round trip.
 */
package com.obvonor.obvonor.networking.responses;

import android.os.Bundle;

import com.obvonor.obvonor.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SessionResponseTest extends AppTestBase {

    @Test
    public void expiryKeepsItsMillisecondsThroughTheBundle() throws Exception {
        SessionResponse session = SessionResponse.Converter.fromJson(new JSONObject("{\"token\": \"t\", "
                + "\"expire_at\": \"1706745600123\", \"created_at\": 1704067200000, \"user\": {\"confirmed_at\": "
                + "\"1704153600000\", \"affiliations\": [], \"affiliation_requests\": []}}"));

        Bundle bundle = SessionResponse.Converter.toBundle(session, new Bundle());
        // The string "1706745600123" must come back whole. A Bundle that kept only whole seconds
        // would give 1706745600000 and fail here.
        assertEquals(1706745600123L, SessionResponse.Converter.fromBundle(bundle).getExpireAt().getTime());
    }
}
