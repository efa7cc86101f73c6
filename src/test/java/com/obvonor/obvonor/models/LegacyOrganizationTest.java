package com.obvonor.obvonor.models;

import com.obvonor.obvonor.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LegacyOrganizationTest extends AppTestBase {

    @Test
    public void organizationWithoutStatusSurvivesTheJson() {
        LegacyOrganization organization = new LegacyOrganization();
        organization.setSlug("northfield");

        LegacyOrganization back = LegacyOrganization.Converter.fromJson(LegacyOrganization.Converter.toJson(organization));
        assertEquals("northfield", back.getSlug());
        assertNull(back.getStatus());
    }
}
