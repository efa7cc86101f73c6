/*
 * Shared base for the Robolectric tests: before each test it starts an ApiServer that uses the
 * keystore named by the javax.net.ssl system properties, and it stops the server after the test.
 * The static helpers drive the app as a user would. waitFor pumps the main looper until a
 * condition holds, and startedActivity turns an intent the app fired into a running activity. The
 * picker, community and log-in helpers chain together, so signInAsMember goes from launch to the
 * main screen. The helpers must run on the test thread, since they pump the main looper
 * themselves.
 */
package com.obvonor.obvonor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvonor.obvonor.activities.LoginChoiceActivity;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.activities.OrganizationPickerActivity;
import com.obvonor.obvonor.activities.SignupLoginActivity;
import com.obvonor.obvonor.models.LegacyOrganization;

import com.obvonor.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh replacement API server (stubs/server), started from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer _server;

    @Before
    public void startServer() throws Exception {
        // Both properties must be set for the run; a missing password property throws
        // NullPointerException here before any test code runs.
        _server = ApiServer.start(new File(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
    }

    @After
    public void stopServer() {
        _server.stop();
    }

    /**
     * Runs the main looper, where the requests' callbacks arrive, until the condition holds; the
     * looper's clock keeps pace with the time waited.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A 20-second wall-clock budget. Each pass advances the looper 20 ms, runs what is due and
        // then checks; the sleep gives the server and network threads time to reply.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the deadline rather than
                // aborting.
                Thread.currentThread().interrupt();
            }
        }
        // Reached only after 20 seconds without the condition; fail throws AssertionError.
        fail("timed out waiting on the app");
    }

    /**
     * Waits for the app to start an activity of that class, as Android would, and starts it.
     * Activities started before it, of other classes, are passed over.
     */
    public static <T extends Activity> T startedActivity(Class<T> cls) {
        // A holder is used because a lambda can only assign to captured state through an object,
        // since captured locals must be effectively final.
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            Intent intent;
            // Drains the started-activity queue: each intent is consumed once, so one of another
            // class is lost to later calls, while a match stops the drain and leaves later intents
            // queued.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Only explicit intents can match; an intent without a component is passed over.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                    found.set(intent);
                    return true;
                }
            }
            return false;
        });
        // Robolectric does not launch started activities itself; building with the app's own
        // intent gives the new activity its extras.
        return Robolectric.buildActivity(cls, found.get()).setup().get();
    }

    /**
     * The launcher as a user opens it, once it has listed the communities.
     */
    public static OrganizationPickerActivity openPicker() {
        // Built without an intent, as a plain launch; the list is ready once its adapter reports
        // items.
        OrganizationPickerActivity picker = Robolectric.buildActivity(OrganizationPickerActivity.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.organization_list);
        // Checks the adapter rather than the child views, so it does not depend on layout.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return picker;
    }

    /**
     * Taps the community of that slug in the picker and waits for the login choice.
     */
    public static LoginChoiceActivity pickCommunity(OrganizationPickerActivity picker, String slug) {
        ListView list = (ListView) picker.findViewById(R.id.organization_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LegacyOrganization) list.getAdapter().getItem(i)).getSlug().equals(slug)) {
                // Passes the position as both position and id; getChildAt(i) is that row's view
                // only while the list shows rows from the first.
                list.performItemClick(list.getChildAt(i), i, i);
                return startedActivity(LoginChoiceActivity.class);
            }
        }
        // Thrown when no listed organization has that slug.
        throw new AssertionError("no community " + slug);
    }

    /**
     * Opens the email log-in of the community and submits the credentials.
     */
    public static SignupLoginActivity logIn(String slug, String email, String password) {
        // Builds a new picker on every call instead of reusing one, then takes the email route
        // from the login choice.
        pickCommunity(openPicker(), slug).findViewById(R.id.use_email).performClick();
        SignupLoginActivity login = startedActivity(SignupLoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Returns right after the tap; the outcome arrives later, so callers follow with
        // startedActivity for the screen they expect.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Logs the seed's approved member into Northfield and returns the main screen.
     */
    public static MainActivity signInAsMember() {
        // The credentials match an account in the server's seed; the other tests reach the pending
        // and unconfirmed accounts the same way.
        logIn("northfield", "member@mail.example", "member-pass");
        return startedActivity(MainActivity.class);
    }

    public static void click(Activity activity, int id) {
        // findViewById returns null for an id absent from the layout, which makes performClick
        // throw NullPointerException.
        View view = activity.findViewById(id);
        view.performClick();
    }
}
