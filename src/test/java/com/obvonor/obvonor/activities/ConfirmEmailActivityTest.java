/*
 * Tests the confirm-email screen using confirmation links the server captured. An existing
 * unconfirmed member confirms and reaches MainActivity. A fresh sign-up asks for a resend,
 * confirms with the newest link and is sent on to request affiliation.
 */
package com.obvonor.obvonor.activities;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class ConfirmEmailActivityTest extends AppTestBase {

    /**
     * Every confirmation link the server has issued so far, in the server's order.
     */
    private List<String> confirmationLinks() {
        return _server.links().stream().filter(l -> l.contains("/auth/confirmations/")).collect(Collectors.toList());
    }

    /**
     * The user leaves the app for the mail, opens the link there and comes back.
     */
    private static void openLinkFromMail(Activity screen, String link) throws Exception {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Pausing around the fetch reproduces leaving the app and coming back, so whatever the
        // screen does on resume runs after the server has recorded the confirmation.
        android.callActivityOnPause(screen);
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
        android.callActivityOnResume(screen);
    }

    @Test
    public void unconfirmedMemberConfirmsByMailAndReachesTheMap() throws Exception {
        logIn("northfield", "unconfirmed@mail.example", "unconfirmed-pass");
        ConfirmEmailActivity screen = startedActivity(ConfirmEmailActivity.class);
        assertEquals("unconfirmed@mail.example", ((TextView) screen.findViewById(R.id.email)).getText().toString());

        openLinkFromMail(screen, confirmationLinks().get(0));

        startedActivity(MainActivity.class);
    }

    @Test
    public void newAccountConfirmsTheResentLinkAndIsAskedToJoin() throws Exception {
        SignupLoginActivityTest.signUp("Noor Vale", "noor.vale@mail.example", "noor-pass-1");
        ConfirmEmailActivity screen = startedActivity(ConfirmEmailActivity.class);
        assertEquals("noor.vale@mail.example", ((TextView) screen.findViewById(R.id.email)).getText().toString());

        click(screen, R.id.resend_confirmation);
        // Waits until the resend has added its link, the third the server holds, and confirms with
        // that newest one.
        waitFor(() -> confirmationLinks().size() == 3);
        openLinkFromMail(screen, confirmationLinks().get(2));

        // The new account belongs to no community yet, so confirming leads to the affiliation
        // request rather than the map.
        startedActivity(RequestAffiliationActivity.class);
    }
}
