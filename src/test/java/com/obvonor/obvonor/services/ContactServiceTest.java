/*
 * Checks that ContactService's filter lists stay non-null when nothing is loaded and after the
 * advanced filters are set to null and the selections cleared.
 */
package com.obvonor.obvonor.services;

import com.obvonor.obvonor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class ContactServiceTest extends AppTestBase {

    @Test
    public void filtersStayUsableAfterSwitchingCommunity() {
        ContactService contacts = Robolectric.buildService(ContactService.class).create().get();
        // No filters loaded and none saved: both reads give an empty list.
        assertTrue(contacts.getBasicFilters().isEmpty());
        // A second read checks that the first one left the service able to answer again.
        assertTrue(contacts.getBasicFilters().isEmpty());

        // Switching community drops the advanced filters; the map then clears the selections.
        contacts.setAdvancedFilters(null);
        contacts.clearAllSelectedFilters();
        // isEmpty would throw on null, so this also proves getAdvancedFilters gives a list after
        // being set to null.
        assertTrue(contacts.getAdvancedFilters().isEmpty());
    }
}
