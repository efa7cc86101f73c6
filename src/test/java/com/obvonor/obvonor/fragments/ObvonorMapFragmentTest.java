/*
 * Checks the map screen of MainActivity: its "Showing n of m" counter, searching for a city
 * through the geocoder, handing the visible members to the list screen, and filtering. Each test
 * first waits for the counter to settle after sign-in. It then acts through the options menu or a
 * button and waits for the counter or a started activity to change. NewYorkGeocoder is installed
 * with @Config only on the tests that search, so that a city name resolves to a location without a
 * real geocoder.
 */
package com.obvonor.obvonor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.activities.NearbyActivity;
import com.obvonor.obvonor.activities.SearchActivity;
import com.obvonor.obvonor.models.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ObvonorMapFragmentTest extends AppTestBase {

    /** Robolectric's geocoder serves only the listener form; this one knows New York by name. */
    @Implements(Geocoder.class)
    public static class NewYorkGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(40.7128);
            address.setLongitude(-74.0060);
            // Only the exact string "New York" yields an address at fixed coordinates; any other
            // name gets an empty list, and maxResults is never read.
            return name.equals("New York") ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = NewYorkGeocoder.class)
    public void searchingACityMovesTheMapThereAndShowsItsMembers() {
        MainActivity main = signInAsMember();
        TextView count = (TextView) main.findViewById(R.id.count);
        // The pattern needs at least two members, all of them shown: "Showing 5 of 5" and "Showing
        // 12 of 12" match, but "Showing 1 of 1" and "Showing 5 of 7" do not, so a later "Showing 1
        // of 1" can only come from the search.
        waitFor(() -> count.getText().toString().matches("Showing ([2-9]|\\d{2,}) of \\1"));

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search).getActionView();
        // Passing true submits the query, as pressing search on the keyboard would.
        search.setQuery("New York", true);

        waitFor(() -> count.getText().toString().equals("Showing 1 of 1"));
    }

    @Test
    @Config(shadows = NewYorkGeocoder.class)
    public void membersAnsweredAsTheScreenIsRecreatedAreDropped() throws InterruptedException {
        signInAsMember();
        // The activity built by the controller is the one that is searched and then recreated,
        // since recreate() acts only on it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView count = (TextView) main.get().findViewById(R.id.count);
        View progress = main.get().findViewById(R.id.contacts_progress_bar);
        waitFor(() -> count.getText().toString().matches("Showing ([2-9]|\\d{2,}) of \\1"));
        SearchView search = (SearchView) shadowOf(main.get()).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("New York", true);

        // One task at a time until the members' request has gone out and its answer is in; the
        // marker thread posts meanwhile.
        boolean sent = false;
        long end = System.currentTimeMillis() + 20000;
        // Trace: sent turns true on the first pass that sees the progress bar visible, and the
        // loop ends on the first later pass where the bar is hidden again; the 20-second deadline
        // fails the test if the answer never comes.
        while (!sent || progress.getVisibility() == View.VISIBLE) {
            sent |= progress.getVisibility() == View.VISIBLE;
            assertTrue("the members' answer came in", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The pause gives the marker thread time to post more work before the screen is recreated.
        Thread.sleep(200);
        main.recreate();
        TextView newCount = (TextView) main.get().findViewById(R.id.count);
        // Any count on the new screen is enough; the test fails only if the answer that arrived
        // mid-recreate breaks the new activity.
        waitFor(() -> newCount.getText().toString().startsWith("Showing"));
    }

    @Test
    public void listButtonListsTheMembersShownOnTheMap() {
        MainActivity main = signInAsMember();
        TextView count = (TextView) main.findViewById(R.id.count);
        // Here one member is enough, but the pattern still demands that all of them are shown.
        waitFor(() -> count.getText().toString().matches("Showing ([1-9]\\d*) of \\1"));
        // For "Showing 7 of 7", splitting on spaces puts the number 7 at index 1.
        int shown = Integer.parseInt(count.getText().toString().split(" ")[1]);

        click(main, R.id.list);
        ListView list = (ListView) startedActivity(NearbyActivity.class).findViewById(R.id.directory_list);

        List<String> names = new ArrayList<>();
        // The loop leaves out the last adapter item, the loading footer, so names holds members
        // only.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            Contact contact = (Contact) list.getAdapter().getItem(i);
            names.add(contact.getFirstName() + " " + contact.getLastName());
        }
        assertEquals(shown, names.size());
        assertTrue(names.contains("Alex Morgan"));
    }

    @Test
    public void filteringFromTheMapCountsTheMatchesInView() {
        MainActivity main = signInAsMember();
        TextView count = (TextView) main.findViewById(R.id.count);
        waitFor(() -> count.getText().toString().matches("Showing ([1-9]\\d*) of \\1"));
        shadowOf(main).clickMenuItem(R.id.filter);
        Intent searchIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        SearchActivity search = startedActivity(SearchActivity.class);
        // Row 3 of the search list holds the min and max fields; setting both to 2008 narrows the
        // filter to that single value.
        View years = ((ListView) search.findViewById(R.id.list)).getChildAt(3);
        ((TextView) years.findViewById(R.id.min)).setText("2008");
        ((TextView) years.findViewById(R.id.max)).setText("2008");
        // Apply in SearchActivity stores the filter, and the result is then delivered to main by
        // hand, because Robolectric does not return it on its own.
        shadowOf(search).clickMenuItem(R.id.apply);
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, null);

        // Four members of 2008; two of them live in the part of Boston the map shows.
        waitFor(() -> count.getText().toString().equals("Showing 2 of 4"));
    }
}
