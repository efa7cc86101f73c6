/*
 * Tests the pending-affiliation screen for a seed account whose request is not yet approved.
 * Approval through the server's staff link must move the screen to MainActivity on a later check,
 * and logging out from the menu must return to the login choice and finish the screen.
 */
package com.obvonor.obvonor.activities;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AffiliationRequestPendingActivityTest extends AppTestBase {

    @Test
    public void approvalByStaffIsFoundByTheNextCheck() throws Exception {
        logIn("northfield", "pending@mail.example", "pending-pass");
        startedActivity(AffiliationRequestPendingActivity.class);
        // The check made on opening finds the request still pending.
        long opened = System.currentTimeMillis();
        // Waits five seconds with the looper running, so the first check completes before the
        // approval.
        waitFor(() -> System.currentTimeMillis() > opened + 5000);

        // The server records the links it issued; the first one containing /approve/ approves the
        // request, and the 200 confirms the server accepted it.
        String approval = _server.links().stream().filter(link -> link.contains("/approve/")).findFirst().get();
        assertEquals(200, ((HttpURLConnection) new URL(approval).openConnection()).getResponseCode());
        // The check 20 s after the first.
        startedActivity(MainActivity.class);
    }

    @Test
    public void logoutFromTheMenuReturnsToTheLoginChoice() {
        logIn("northfield", "pending@mail.example", "pending-pass");
        AffiliationRequestPendingActivity pending = startedActivity(AffiliationRequestPendingActivity.class);
        shadowOf(pending).clickMenuItem(R.id.logout);
        startedActivity(LoginChoiceActivity.class);
        assertTrue(pending.isFinishing());
    }
}
