/*
 * Drives the directory screen through the drawer of a signed-in MainActivity and checks its list,
 * total, paging and failure handling against the server that the inherited _server runs.
 * openDirectory is the shared entry point. It taps the drawer row, waits until the content
 * container holds a DirectoryFragment and returns that fragment's view, which each test then
 * searches by id. The list adapter counts one more item than there are contacts, the loading
 * footer, so the counts and indices below are one higher than the number of members.
 */
package com.obvonor.obvonor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.activities.NearbyActivity;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.NavMenuItem;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DirectoryFragmentTest extends AppTestBase {

    /** Taps the drawer's Directory row and returns the directory's view once it is shown. */
    private static View openDirectory(MainActivity main) {
        ListView nav = (ListView) main.findViewById(R.id.nav_list);
        // The row's position is the enum ordinal, so this relies on the drawer listing NavMenuItem
        // in declaration order; performItemClick gets the visible child at that position as its
        // view.
        int position = NavMenuItem.DIRECTORY.ordinal();
        nav.performItemClick(nav.getChildAt(position), position, position);
        // The fragment swap does not happen at once, so reading the container before this wait
        // could return the previous fragment.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof DirectoryFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
    }

    @Test
    public void directoryListsEveryMemberWithTheTotal() {
        MainActivity main = signInAsMember();
        ListView list = (ListView) openDirectory(main).findViewById(R.id.directory_list);

        // 22 contacts and the loading footer
        waitFor(() -> list.getAdapter().getCount() == 23);
        // The total is read from the action view of the options menu item R.id.text, not from the
        // list itself.
        TextView total = (TextView) shadowOf(main).getOptionsMenu().findItem(R.id.text).getActionView();
        assertEquals("22 of 22", total.getText().toString());
        // Checking row 0 pins down the order of the first page as well as its size.
        assertEquals("Avery", ((Contact) list.getAdapter().getItem(0)).getLastName());

        // The loading footer after the last member opens no profile.
        list.performItemClick(null, 22, 22);
        // With 22 contacts at indices 0 to 21, index 22 is the footer; a null next activity is
        // what shows the tap was ignored.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchResultAsksOnlyForItsFirstPage() {
        MainActivity main = signInAsMember();
        waitFor(() -> !TextUtils.isEmpty(DomainServices.getInstance().getContactService().getUserContact().getId()));
        ListView list = (ListView) openDirectory(main).findViewById(R.id.directory_list);
        waitFor(() -> list.getAdapter().getCount() == 23);
        // The filter item starts an activity for a result; its intent is only peeked, so that the
        // same intent can be answered below with receiveResult.
        shadowOf(main).clickMenuItem(R.id.filter);
        Intent search = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The classmates filter is applied directly on the contact service instead of through the
        // search screen, so the result carries no data.
        DomainServices.getInstance().getContactService().applyClassmatesFilter();
        // Clearing the log here leaves only the requests made after the filter for the check
        // below.
        ShadowLog.clear();
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, null);

        // Three classmates and the loading footer; the old total of 22 asked for no second page.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // A request at offset=50 would be a page after the first, so its absence shows that paging
        // followed the filtered total and not the old one.
        assertFalse(ShadowLog.getLogsForTag("OBVONOR").stream().anyMatch(l -> l.msg.contains("offset=50")));
    }

    @Test
    public void pageRefusedByTheServerIsAskedForAgainOnScroll() {
        MainActivity main = signInAsMember();
        IAuthService auth = DomainServices.getInstance().getAuthService();
        Session session = auth.getSession();
        // A copy of the session with "expired" as its middle value makes the server refuse the
        // page requests, while its dates stay the same.
        auth.setSession(new Session(session.getDateExpireAt(), "expired", session.getDateCreatedAt()));
        // The extras give NearbyActivity a total of 22, bounds that span every latitude and
        // longitude, and an empty contact list, so every row has to come from a page request.
        Intent intent = new Intent(main, NearbyActivity.class).putExtra("EXTRA_TOTAL_CONTACTS", 22)
                .putExtra("EXTRA_MIN_LAT", -90.0).putExtra("EXTRA_MIN_LNG", -180.0)
                .putExtra("EXTRA_MAX_LAT", 90.0).putExtra("EXTRA_MAX_LNG", 180.0)
                .putParcelableArrayListExtra("contact_list", new ArrayList<Bundle>());
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
        ListView list = (ListView) nearby.findViewById(R.id.directory_list);
        // A failed page hides the progress bar.
        waitFor(() -> nearby.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);

        // Putting the real session back lets the retried request succeed.
        auth.setSession(session);
        list.requestLayout(); // lays the list out as a scroll does, reaching its footer
        // The first page again, not the empty one after it.
        waitFor(() -> list.getAdapter().getCount() > 1);
    }

    @Test
    public void networkFailureSwapsTheListForARetryPanel() {
        MainActivity main = signInAsMember();
        // Stopping the server before the directory opens makes its very first request fail.
        _server.stop();
        View directory = openDirectory(main);

        waitFor(() -> directory.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        // The list is not just empty but gone, and the retry panel takes its place.
        assertEquals(View.GONE, directory.findViewById(R.id.directory_list).getVisibility());
    }
}
