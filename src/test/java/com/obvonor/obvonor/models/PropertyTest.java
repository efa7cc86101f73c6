/*
 * Checks that a property with no timestamp survives a JSON round trip.
 */
package com.obvonor.obvonor.models;

import com.obvonor.obvonor.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PropertyTest extends AppTestBase {

    @Test
    public void propertyWithoutTimestampSurvivesTheJson() throws Exception {
        Property property = Property.Converter.fromJson(new JSONObject("{\"name\": \"city\", \"value\": \"Boston\"}"));

        Property back = Property.Converter.fromJson(Property.Converter.toJson(property));
        assertEquals("Boston", back.getValue());
        // The missing timestamp stays null after toJson and fromJson.
        assertNull(back.getTimeStamp());
    }
}
