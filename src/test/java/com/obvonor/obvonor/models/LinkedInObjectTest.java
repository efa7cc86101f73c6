/*
 * Checks that a LinkedIn object with only a relationship survives a Bundle round trip.
 */
package com.obvonor.obvonor.models;

import android.os.Bundle;

import com.obvonor.obvonor.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LinkedInObjectTest extends AppTestBase {

    @Test
    public void objectWithoutIdentityOrPropertiesSurvivesTheBundle() throws Exception {
        LinkedInObject object = LinkedInObject.Converter.fromJson(new JSONObject(
                "{\"relationship\": {\"distance\": 2, \"shared_connections\": []}}"));

        LinkedInObject back = LinkedInObject.Converter.fromBundle(LinkedInObject.Converter.toBundle(object, new Bundle()));
        assertEquals(2, back.getLinkedInRelationship().getDistance());
        // Identity and properties were absent from the JSON and must stay null, not come back as
        // empty objects.
        assertNull(back.getLinkedInIdentity());
        assertNull(back.getLinkedInProperties());
    }
}
