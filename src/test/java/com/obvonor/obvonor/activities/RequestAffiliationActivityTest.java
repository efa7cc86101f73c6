/*
 * Tests of the affiliation request form. askToJoinLakeshore, which PinDialogTest also calls, logs
 * in, fills the form's list rows in order and sends the form. The tests then check which activity
 * starts next and which links the server recorded.
 */
package com.obvonor.obvonor.activities;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestAffiliationActivityTest extends AppTestBase {

    /**
     * Logs the Northfield member into Lakeshore, where they have no request, and sends the form
     * with these answers; each field stores its text when focus leaves it (Robolectric's
     * getCurrentFocus is told of the focus by hand).
     */
    public static RequestAffiliationActivity askToJoinLakeshore(String... answers) {
        logIn("lakeshore", "member@mail.example", "member-pass");
        RequestAffiliationActivity screen = startedActivity(RequestAffiliationActivity.class);
        assertEquals("Tell us who you are", ((TextView) screen.findViewById(R.id.copy)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.list);
        // answers[i] goes into the i-th child row, so there can be no more answers than rows laid
        // out on screen.
        for (int i = 0; i < answers.length; i++) {
            EditText field = (EditText) list.getChildAt(i).findViewById(R.id.params_et);
            // Each field takes focus before its text is set, so moving on to the next field makes
            // the previous one store its answer.
            field.requestFocus();
            shadowOf(screen).setCurrentFocus(field);
            field.setText(answers[i]);
        }
        shadowOf(screen).clickMenuItem(R.id.send);
        return screen;
    }

    @Test
    public void answersMatchingAFreeContactOpenTheMap() {
        // These answers match a contact no member holds yet, so the request is settled at once and
        // the map opens.
        askToJoinLakeshore("Aaron", "Bell", "2011");
        startedActivity(MainActivity.class);
    }

    @Test
    public void answersMatchingNoContactWaitForStaff() {
        askToJoinLakeshore("Noel", "Stranger", "1990");
        startedActivity(AffiliationRequestPendingActivity.class);
        // The seed's two mails, then the approval link sent to Lakeshore's staff.
        assertEquals(3, _server.links().size());
        // Index 2 is the newest link, the one this request added after the seed's two.
        assertTrue(_server.links().get(2).contains("/auth/affiliation_requests/approve/"));
    }
}
