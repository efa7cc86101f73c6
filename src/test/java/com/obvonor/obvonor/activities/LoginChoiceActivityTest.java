/*
 * Tests the sign-in routes from Northfield's login choice: LinkedIn for a known member, LinkedIn
 * for a new identity, and a legacy token account that must set a password before reaching
 * MainActivity. The LinkedIn route runs through the server's sign-in page and its redirect, which
 * the test hands to the WebView's client itself.
 */
package com.obvonor.obvonor.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginChoiceActivityTest extends AppTestBase {

    /**
     * Taps LinkedIn and signs in on the page it opens; the browser's redirect to the app's
     * callback is fetched here, as Robolectric's WebView loads nothing.
     */
    private static void signInWithLinkedIn(String query) throws Exception {
        click(pickCommunity(openPicker(), "northfield"), R.id.linkedin);
        WebView web = (WebView) startedActivity(WebActivity.class).findViewById(R.id.web);
        String page = shadowOf(web).getLastLoadedUrl();
        // The WebView must load the stage host's sign-in page with a state parameter, so stage is
        // the default host under test.
        assertTrue(page, page.startsWith("https://api-stage.obvonor.example/lids/signin?state="));

        HttpURLConnection signIn = (HttpURLConnection) new URL(page + query).openConnection();
        // Redirects are not followed, so the Location header, which carries the app's callback
        // URL, can be read.
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        // True means the client took over the URL instead of loading it, which is how the app
        // moves on to LinkedInAuthActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn.getHeaderField("Location")));
        startedActivity(LinkedInAuthActivity.class);
    }

    @Test
    public void linkedInMemberReachesTheMap() throws Exception {
        signInWithLinkedIn("");
        startedActivity(MainActivity.class);
    }

    @Test
    public void newLinkedInIdentityIsRegisteredAndAskedToJoin() throws Exception {
        // The member parameter selects the new-identity case on the server; the app registers it
        // and then asks the user to join.
        signInWithLinkedIn("&member=li-new");
        RequestAffiliationActivity request = startedActivity(RequestAffiliationActivity.class);
        assertEquals("Tell us who you are", ((TextView) request.findViewById(R.id.copy)).getText().toString());
    }

    @Test
    public void legacyAccountSetsAPasswordAndReachesTheMap() {
        // The legacy request sends the device's ANDROID_ID hashed; Robolectric's device has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2a9c41d07be65a");
        SharedPreferences legacy = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A stored token and oid in default preferences make the account look like one from the
        // older sign-in, which picking the community detects.
        legacy.edit().putString("token", "lt-northfield-504").putString("oid", "1001").commit();
        pickCommunity(openPicker(), "northfield");
        // Waits until the latest dialog is shown and contains a password field, not merely any
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.password);

        // A password that is too short is refused with the minimum-length toast, and the same
        // dialog stays open for the second try.
        password.setText("short");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Password_Needs_To_Be_At_Least),
                ShadowToast.getTextOfLatestToast());

        password.setText("robin-pass-1");
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText("robin-pass-1");
        dialog.findViewById(R.id.submit).performClick();
        startedActivity(MainActivity.class);
        // Once the password is set, the legacy token has been removed from default preferences.
        assertFalse(legacy.contains("token"));
    }
}
