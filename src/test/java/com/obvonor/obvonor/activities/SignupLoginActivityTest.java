/*
 * Tests of a community's email login and sign-up screen. Each test reaches the screen through the
 * picker, fills in the form, and then waits for a toast, a started activity or a browser intent.
 * Refusals surface as toasts, so waitForToast compares them with the resolved string resource
 * rather than a literal.
 */
package com.obvonor.obvonor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.ActionBar;
import android.widget.EditText;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SignupLoginActivityTest extends AppTestBase {

    /**
     * Opens the sign-up tab of Northfield's email screen and submits the form.
     */
    static SignupLoginActivity signUp(String name, String email, String password) {
        // Northfield's use_email button leads to the screen that startedActivity picks up next.
        click(pickCommunity(openPicker(), "northfield"), R.id.use_email);
        SignupLoginActivity screen = startedActivity(SignupLoginActivity.class);
        ActionBar bar = screen.getSupportActionBar();
        // Tab 1 is the sign-up form. Its pending fragment transaction is run at once, so its
        // fields exist before findViewById.
        bar.selectTab(bar.getTabAt(1));
        screen.getSupportFragmentManager().executePendingTransactions();
        ((EditText) screen.findViewById(R.id.full_name)).setText(name);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        click(screen, R.id.sign_up);
        return screen;
    }

    /**
     * text is a string resource id; it is resolved once, then compared with the latest toast on
     * every poll.
     */
    private static void waitForToast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wrongPasswordIsRefused() {
        logIn("northfield", "member@mail.example", "not-the-pass");
        waitForToast(R.string.Invalid_Credentials);
    }

    @Test
    public void failedCommunityLoadGivesTheLoginFormBack() {
        // Frames wait, so a progress bar left spinning doesn't keep the looper busy.
        ShadowChoreographer.setPaused(true);
        // The server stops as the session is stored, so the requests after it fail.
        SharedPreferences.OnSharedPreferenceChangeListener stop = (prefs, key) -> {
            // Other preference writes leave the server running, so the login request itself is
            // still answered.
            if ("PREFS_SESSION".equals(key)) _server.stop();
        };
        // The test relies on the session being written to this preferences file, named after the
        // package.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(stop);
        SignupLoginActivity login = logIn("northfield", "member@mail.example", "member-pass");

        // The LinkedIn association fails, then the community's schema; the form comes back.
        waitFor(() -> login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void memberAwaitingApprovalSeesThePendingScreen() {
        logIn("northfield", "pending@mail.example", "pending-pass");
        startedActivity(AffiliationRequestPendingActivity.class);
    }

    @Test
    public void forgotPasswordOpensTheResetPageInTheBrowser() {
        click(pickCommunity(openPicker(), "northfield"), R.id.use_email);
        click(startedActivity(SignupLoginActivity.class), R.id.forgot_password);

        // The reset page goes to an external browser as an ACTION_VIEW intent, read from the
        // application's queue of started activities.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://accounts.obvonor.example/password/forgot", browser.getDataString());
    }

    @Test
    public void takenEmailIsRefused() {
        signUp("Alex Again", "member@mail.example", "another-pass");
        waitForToast(R.string.Email_Already_Taken);
    }

    @Test
    public void passwordShorterThanEightIsRefused() {
        // Seven characters is one short of eight. The toast is checked without waiting, so the
        // refusal has to come synchronously from the click.
        signUp("Sam Short", "sam.short@mail.example", "seven77");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Password_Needs_To_Be_At_Least),
                ShadowToast.getTextOfLatestToast());
    }
}
