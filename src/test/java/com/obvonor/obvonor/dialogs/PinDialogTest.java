/*
 * Tests of the PIN dialogs shown over the map for Lakeshore. createPinDialog joins Lakeshore
 * without a stored PIN, so the map shows CreatePinDialog, and enters the PIN once. pinnedMap
 * stores the PIN first and keeps the map's ActivityController. away uses that controller to pause,
 * stop and restart the map while the main looper's clock moves on. enterPinDialog uses away to
 * pass the timeout and get EnterPinDialog. The PIN lives in default shared preferences, under a
 * key taken from a string resource.
 */
package com.obvonor.obvonor.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.LoginChoiceActivity;
import com.obvonor.obvonor.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.obvonor.obvonor.activities.RequestAffiliationActivityTest.askToJoinLakeshore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lakeshore uses a PIN, with a timeout of 120 s.
 */
public class PinDialogTest extends AppTestBase {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void enter(Dialog dialog, String pin) {
        // The four digit fields are filled in order, one character each, so pin needs at least
        // four characters.
        int[] slots = {R.id.pincode_et1, R.id.pincode_et2, R.id.pincode_et3, R.id.pincode_et4};
        for (int i = 0; i < slots.length; i++) {
            ((EditText) dialog.findViewById(slots[i])).setText(pin.substring(i, i + 1));
        }
    }

    private static String label(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.pincode_tv)).getText().toString();
    }

    /** A new member of Lakeshore reaches the map, which asks for a PIN; enters it once. */
    private static Dialog createPinDialog() {
        askToJoinLakeshore("Aaron", "Bell", "2011");
        startedActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CreatePinDialog && dialog.isShowing());
        enter(dialog, "2580");
        // After the first entry the label turns to the verify prompt, which waits for the same
        // digits again.
        assertEquals(string(R.string.Verify_pincode), label(dialog));
        return dialog;
    }

    /**
     * With a PIN set, joins Lakeshore and starts the map as startedActivity does, keeping its
     * controller.
     */
    private static ActivityController<MainActivity> pinnedMap() {
        // commit writes synchronously, so the PIN is stored before the map starts.
        prefs().edit().putString(string(R.string.Pincode_sharedpreferences), "2580").commit();
        askToJoinLakeshore("Aaron", "Bell", "2011");
        // The one-element array lets the lambda hand the found intent out. getNextStartedActivity
        // removes each intent it returns, so intents for other activities are dropped while
        // polling.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        // The map is built from that intent, and setup drives it through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** Leaves the map for that many seconds and returns. */
    private static void away(ActivityController<MainActivity> main, int seconds) {
        main.pause().stop();
        // idleFor moves the main looper's clock on by the given seconds and runs whatever falls
        // due, standing in for time away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        main.restart().resume();
    }

    /** Leaves the map for longer than the timeout and returns. */
    private static Dialog enterPinDialog() {
        // 121 s is one second over the 120 s timeout.
        away(pinnedMap(), 121);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EnterPinDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void pinEnteredTwiceIsStored() {
        Dialog dialog = createPinDialog();
        enter(dialog, "2580");
        // The matching second entry closes the dialog and stores the PIN.
        assertFalse(dialog.isShowing());
        assertEquals("2580", prefs().getString(string(R.string.Pincode_sharedpreferences), ""));
    }

    @Test
    public void pinsThatDoNotMatchStartOver() {
        Dialog dialog = createPinDialog();
        enter(dialog, "1111");
        assertEquals(string(R.string.pin_not_match), ShadowToast.getTextOfLatestToast());
        // A mismatch sends the dialog back to the create prompt and stores nothing.
        assertEquals(string(R.string.Create_pincode), label(dialog));
        assertFalse(prefs().contains(string(R.string.Pincode_sharedpreferences)));
    }

    @Test
    public void rightPinUnlocks() {
        Dialog dialog = enterPinDialog();
        enter(dialog, "2580");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void returnsWithinTheTimeoutAskForNoPin() {
        ActivityController<MainActivity> main = pinnedMap();
        // The two absences add up to 121 s, over the timeout, but each alone is under it, so the
        // timeout is measured per absence.
        away(main, 60);
        away(main, 61);
        assertFalse(ShadowDialog.getLatestDialog() instanceof EnterPinDialog);
    }

    @Test
    public void thirdWrongPinLogsOut() {
        Dialog dialog = enterPinDialog();
        // Two wrong PINs leave the dialog open; the third logs out with a toast and opens the
        // login choice screen.
        for (int i = 0; i < 2; i++) enter(dialog, "1111");
        assertTrue(dialog.isShowing());
        enter(dialog, "1111");
        assertEquals(string(R.string.Error_Logout_pincode), ShadowToast.getTextOfLatestToast());
        startedActivity(LoginChoiceActivity.class);
    }
}
