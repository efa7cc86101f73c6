/*
 * Checks the settings screen that MainActivity opens from its menu: the account and version text,
 * the support and policy links, the LinkedIn and hide-profile toggles, and logging out, including
 * what happens when the server is stopped. openSettings is the entry point for every test. It
 * returns the settings fragment's view, and the small helpers below read text and toggles out of
 * that view. The toggle tests wait for the toast or enabled state that follows a request's answer
 * before acting again, so each change is finished before the next begins.
 */
package com.obvonor.obvonor.fragments;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.LoginChoiceActivity;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.activities.ProfileActivity;
import com.obvonor.obvonor.activities.SettingsActivity;
import com.obvonor.obvonor.activities.WebActivity;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IContactService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppTestBase {

    @Test
    public void drawerMenuOpensSettingsWithVersionAndLinks() {
        View settings = openSettings(signInAsMember());
        assertEquals("member@mail.example", text(settings, R.id.email));
        assertEquals("Version 1", text(settings, R.id.version));
        assertEquals("Build 1.0", text(settings, R.id.build));
        // getSpans over the first 100 characters collects the URL spans of the terms line;
        // links[0] and links[1] are expected to be the license and privacy links.
        URLSpan[] links = ((Spanned) ((TextView) settings.findViewById(R.id.tos_and_privacy_link)).getText())
                .getSpans(0, 100, URLSpan.class);
        assertEquals("https://assets.example/global/eula_android.pdf", links[0].getURL());
        assertEquals("http://www.company.example/about-us/privacy-policy/", links[1].getURL());
    }

    @Test
    public void supportOpensTheFeedbackSite() {
        openSettings(signInAsMember()).findViewById(R.id.support).performClick();
        // Support starts ACTION_VIEW on the feedback site, and the intent is read from the
        // application's record of started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://support-community.example", intent.getDataString());
    }

    @Test
    public void turningLinkedInOffDisconnectsIt() {
        MainActivity main = signInAsMember();
        // Opening settings again after the disconnect checks the unchecked state in a fresh
        // settings view, not the one just clicked.
        disconnectLinkedIn(openSettings(main));
        assertFalse(toggle(openSettings(main), R.id.toggle_connect_with_linkedin).isChecked());
    }

    @Test
    public void turningLinkedInOnOpensTheAuthorizePage() {
        CompoundButton linkedIn = disconnectLinkedIn(openSettings(signInAsMember()));
        // Turning the toggle back on starts WebActivity with the sign-in page in EXTRA_WEB_URL;
        // the pattern accepts any host and a state made of word characters.
        linkedIn.setChecked(true);
        String url = startedActivity(WebActivity.class).getIntent().getStringExtra("EXTRA_WEB_URL");
        assertTrue(url, url.matches("https://[^/]+/lids/signin\\?state=\\w+"));
    }

    @Test
    public void profileLinkedInLoginOpensSettings() {
        MainActivity main = signInAsMember();
        // With LinkedIn disconnected, the profile shows a LinkedIn login view.
        disconnectLinkedIn(openSettings(main));
        ProfileActivity profile = ProfileFragmentTest.openProfile(main, "Evan");
        waitFor(() -> profile.findViewById(R.id.linkedin_login) != null);
        assertTrue(profile.findViewById(R.id.linkedin_login).isShown());
        profile.findViewById(R.id.linkedin_login).performClick();
        // The login view opens settings in their own activity; a shown log out button proves the
        // settings content loaded there.
        assertTrue(startedActivity(SettingsActivity.class).findViewById(R.id.log_out).isShown());
    }

    @Test
    public void hidingMyProfileMarksMyOwnProfile() {
        MainActivity main = signInAsMember();
        // Each toggle change waits for its toast, so the next step starts only after the server
        // has answered.
        toggle(openSettings(main), R.id.toggle_connect_with_hideprofile).setChecked(true);
        waitForToast(R.string.Privacy_Updated_True);
        // The profile button opens the member's own profile in main's content container;
        // phone_list appearing means it has loaded.
        main.findViewById(R.id.profile).performClick();
        waitFor(() -> content(main).findViewById(R.id.phone_list) != null);
        assertTrue(content(main).findViewById(R.id.profile_hide).isShown());
        // A hidden profile shows its marker and no invite button.
        assertFalse(content(main).findViewById(R.id.invite_to_app).isShown());
    }

    @Test
    public void unhidingMyProfileIsConfirmed() {
        MainActivity main = signInAsMember();
        CompoundButton hide = toggle(openSettings(main), R.id.toggle_connect_with_hideprofile);
        hide.setChecked(true);
        waitForToast(R.string.Privacy_Updated_True);
        // Turning the toggle off right after the confirmed hide checks the opposite toast.
        hide.setChecked(false);
        waitForToast(R.string.Privacy_Update_False);
    }

    @Test
    public void unhidingThatFailsAfterLeavingSettingsIsNoCrash() {
        MainActivity main = signInAsMember();
        CompoundButton hide = toggle(openSettings(main), R.id.toggle_connect_with_hideprofile);
        hide.setChecked(true);
        waitForToast(R.string.Privacy_Updated_True);
        // With the server down the unhide fails, and back leaves settings before the failure
        // arrives, so the failure is handled with the settings view gone.
        _server.stop();
        hide.setChecked(false);
        main.onBackPressed();

        // The NETWORK_ERROR log line shows that the failure reached its handler.
        waitFor(() -> ShadowLog.getLogsForTag("OBVONOR").stream().anyMatch(l -> l.msg.equals("Request failed: NETWORK_ERROR")));
        // Refusals come at once; a second more covers every request in flight.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void logOutEndsTheSession() {
        // Logout must start LoginChoiceActivity, or startedActivity fails.
        openSettings(signInAsMember()).findViewById(R.id.log_out).performClick();
        startedActivity(LoginChoiceActivity.class);
        // A stored session would take the community straight to the main screen.
        pickCommunity(openPicker(), "northfield");
    }

    @Test
    public void failedLogOutKeepsTheUserIn() {
        View settings = openSettings(signInAsMember());
        // Stopping the server before the click makes the logout request fail.
        _server.stop();
        settings.findViewById(R.id.log_out).performClick();
        waitForToast(R.string.Server_Error_Try_Again);
        // No started activity means the user stays on settings.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The user can try again.
        assertTrue(settings.findViewById(R.id.log_out).isEnabled());
    }

    /** Opens settings from the drawer menu once MainActivity has loaded the user's contact; returns its view. */
    static View openSettings(MainActivity main) {
        IContactService contacts = DomainServices.getInstance().getContactService();
        waitFor(() -> !contacts.getUserContact().getId().isEmpty());
        // Keeps the current content view so the wait below can tell the new settings view from it;
        // when settings are opened a second time, the old settings view also has log_out, so
        // checking for that id alone would return too early.
        View before = content(main);
        shadowOf(main).clickMenuItem(R.id.settings);
        waitFor(() -> content(main) != before && content(main).findViewById(R.id.log_out) != null);
        return content(main);
    }

    private static CompoundButton disconnectLinkedIn(View settings) {
        CompoundButton linkedIn = toggle(settings, R.id.toggle_connect_with_linkedin);
        linkedIn.setChecked(false);
        // Returns only once log out is enabled in this view, so callers act after the disconnect
        // has been handled.
        waitFor(() -> settings.findViewById(R.id.log_out).isEnabled());
        return linkedIn;
    }

    private static View content(MainActivity main) {
        // findFragmentById returns whatever fragment is in the container now, so each call sees
        // the latest view.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
    }

    private static CompoundButton toggle(View settings, int id) {
        return (CompoundButton) settings.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitForToast(int id) {
        // showedToast matches any toast shown so far in the test, not only the latest one.
        waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(id)));
    }
}
