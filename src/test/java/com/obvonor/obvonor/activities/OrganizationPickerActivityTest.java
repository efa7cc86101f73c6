/*
 * Robolectric tests of the community picker, run against the ApiServer held in AppTestBase's
 * _server field. The picker is started either from the package's launch intent or through
 * openPicker. The tests change its search text or tap a row, then poll with waitFor until the list
 * adapter, empty panel, retry button or toast count shows the server's answer. One test stops the
 * shared server and starts a new one, reassigning _server to the new instance.
 */
package com.obvonor.obvonor.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.LegacyOrganization;
import com.obvonor.server.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class OrganizationPickerActivityTest extends AppTestBase {

    @Test
    public void launcherListsTheCommunitiesThatAreNotHidden() throws Exception {
        // The launcher activity is resolved from the launch intent rather than named, so the test
        // also proves that the launched screen holds organization_list.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obvonor.android");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.organization_list);

        // The adapter fills after setup, so the first load is awaited before the exact count is
        // asserted.
        waitFor(() -> list.getAdapter().getCount() > 0);

        // Two visible communities; the hidden one appears only once its key is typed, as the next
        // test shows.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void typingTheKeyRevealsTheHiddenCommunityWhoseTapLeadsToLogIn() {
        OrganizationPickerActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.organization_list);

        ((EditText) picker.findViewById(R.id.search)).setText("harbor2024");
        // Typing the key narrows the list to exactly the hidden community.
        waitFor(() -> list.getAdapter().getCount() == 1);

        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.organization_name);
        assertEquals("Harbor Academy", row.getText().toString());
        pickCommunity(picker, "harbor");
    }

    @Test
    public void aSearchWithoutMatchShowsTheEmptyPanel() {
        OrganizationPickerActivity picker = openPicker();
        View empty = picker.findViewById(R.id.no_organization_container);

        ((EditText) picker.findViewById(R.id.search)).setText("zzz");

        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /**
     * A Northfield member may not read Lakeshore's schema, so a pick of Lakeshore ends in the
     * server error toast; picked again, as the toast asks, it ends in one toast again.
     */
    @Test
    public void aCommunityPickedAgainRunsItsStepsOnce() {
        signInAsMember();
        OrganizationPickerActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.organization_list);
        // The scan stops at the first row whose slug is lakeshore. That index then serves as both
        // child view index and adapter position, which match while the list shows its rows from
        // the top.
        int lakeshore = 0;
        while (!((LegacyOrganization) list.getAdapter().getItem(lakeshore)).getSlug().equals("lakeshore")) lakeshore++;
        for (int pick = 0; pick < 2; pick++) {
            // The toast count is taken afresh for each pick, so each round asserts exactly one new
            // toast.
            int toasts = ShadowToast.shownToastCount();
            list.performItemClick(list.getChildAt(lakeshore), lakeshore, lakeshore);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            // After the first new toast the test keeps polling for 3000 ms of wall time. This
            // gives a duplicate toast, from a second run of the pick's steps, time to show and
            // break the equality below.
            long shown = System.currentTimeMillis();
            waitFor(() -> System.currentTimeMillis() > shown + 3000);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void retryListsTheCommunitiesOnceTheServerAnswers() throws Exception {
        // Stopping the shared server first makes the picker's first load fail, which brings up the
        // retry button.
        _server.stop();
        OrganizationPickerActivity picker = Robolectric.buildActivity(OrganizationPickerActivity.class).setup().get();
        View retry = picker.findViewById(R.id.retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // The new server uses the trust store named in the JVM's SSL properties, so the app's TLS
        // calls reach it.
        _server = ApiServer.start(new File(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        retry.performClick();

        ListView list = (ListView) picker.findViewById(R.id.organization_list);
        // Once the server answers, retry loads the full list of two visible communities.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }
}
