/*
 * Tests of the directory filter screens, which run on top of a signed-in member's map activity.
 * openSearch opens the directory from the drawer, waits for its 23 rows, presses the filter menu
 * item and keeps the intent that started the search screen. search applies the filters, hands that
 * intent back to the map as a RESULT_OK result, then reads the filter bar and the names. The three
 * fields carry the map, the directory fragment's view and that intent between the helpers, so
 * openSearch must run before list or search.
 */
package com.obvonor.obvonor.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.FilterOption;
import com.obvonor.obvonor.models.NavMenuItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {

    private MainActivity _main;
    private View _directory;
    private Intent _searchIntent;

    /** Opens the whole directory from the drawer, then its filter screen. */
    private SearchActivity openSearch() {
        _main = signInAsMember();
        ListView nav = (ListView) _main.findViewById(R.id.nav_list);
        // The drawer rows follow NavMenuItem's order, so the enum ordinal is the row position.
        int position = NavMenuItem.DIRECTORY.ordinal();
        nav.performItemClick(nav.getChildAt(position), position, position);
        waitFor(() -> _main.findViewById(R.id.directory_list) != null);
        // Only the fragment's view is kept, so list() looks the list up again each time, after any
        // adapter change.
        _directory = _main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        waitFor(() -> list().getAdapter().getCount() == 23);
        shadowOf(_main).clickMenuItem(R.id.filter);
        // The intent is peeked, not taken, so it stays queued for startedActivity below.
        _searchIntent = shadowOf(_main).peekNextStartedActivityForResult().intent;
        return startedActivity(SearchActivity.class);
    }

    private ListView list() {
        return (ListView) _directory.findViewById(R.id.directory_list);
    }

    /** Searches, hands the result back to the directory and returns its filter bar and names. */
    private List<String> search(SearchActivity search) {
        shadowOf(search).clickMenuItem(R.id.apply);
        // The result is delivered by hand with the stored request intent, as the system would do
        // when the search screen finishes.
        shadowOf(_main).receiveResult(_searchIntent, Activity.RESULT_OK, null);
        // More than one row means at least one contact besides the trailing non-contact row.
        waitFor(() -> list().getAdapter().getCount() > 1);
        List<String> shown = new ArrayList<>();
        shown.add(((TextView) _directory.findViewById(R.id.filter_info)).getText().toString());
        // The adapter's last row is not a contact and is skipped; with 5 rows, names come from
        // positions 0 to 3.
        for (int i = 0; i < list().getAdapter().getCount() - 1; i++) {
            Contact contact = (Contact) list().getAdapter().getItem(i);
            shown.add(contact.getFirstName() + " " + contact.getLastName());
        }
        return shown;
    }

    @Test
    public void pickingAnIndustryFiltersTheDirectoryUntilCleared() {
        SearchActivity search = openSearch();
        ListView rows = (ListView) search.findViewById(R.id.list);
        // Row 1 opens a field picker in its own activity, whose request intent is kept for the
        // result below.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent fieldIntent = shadowOf(search).peekNextStartedActivityForResult().intent;
        FieldSelectionActivity field = startedActivity(FieldSelectionActivity.class);
        ListView options = (ListView) field.findViewById(R.id.list);
        // One option is ticked, so the row then reads "1 of 7".
        options.performItemClick(options.getChildAt(2), 2, 2);
        shadowOf(field).clickMenuItem(R.id.apply);
        shadowOf(search).receiveResult(fieldIntent, Activity.RESULT_OK, null);
        waitFor(() -> ((TextView) rows.getChildAt(1).findViewById(R.id.value)).getText().toString().equals("1 of 7"));

        // The filter bar text comes first, then the matching contacts in adapter order.
        assertEquals("[Filtering by: Industry, Bea Carter, Jonah Price, Tess Romero, Gabe Silva]", search(search).toString());
        _directory.findViewById(R.id.clear_filters).performClick();
        waitFor(() -> list().getAdapter().getCount() == 23);
        // Clearing hides the whole filter bar container, not only its text.
        assertEquals(View.GONE, _directory.findViewById(R.id.filter_info_container).getVisibility());
    }

    /**
     * Northfield's field search answers every industry whatever is typed; two results picked,
     * the query cleared and the pick applied.
     */
    @Test
    public void industriesPickedFromSearchResultsAreAppliedOnce() {
        SearchActivity search = openSearch();
        ListView rows = (ListView) search.findViewById(R.id.list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent fieldIntent = shadowOf(search).peekNextStartedActivityForResult().intent;
        FieldSelectionActivity field = startedActivity(FieldSelectionActivity.class);
        ListView options = (ListView) field.findViewById(R.id.list);
        // The options menu exists only after the activity builds it, and the search view is
        // reached through it.
        waitFor(() -> shadowOf(field).getOptionsMenu() != null);
        SearchView query = (SearchView) MenuItemCompat.getActionView(shadowOf(field).getOptionsMenu().findItem(R.id.search));
        // Each query swaps in a new adapter; waiting for the swap after each keeps the two queries
        // from overlapping.
        for (String typed : new String[] {"T", "Te"}) {
            ListAdapter shown = options.getAdapter();
            query.setQuery(typed, false);
            waitFor(() -> options.getAdapter() != shown);
        }
        // Positions 0 and 1 of the search results are ticked; no row view is needed to reach the
        // item click listener.
        options.performItemClick(null, 0, 0);
        options.performItemClick(null, 1, 1);
        query.setQuery("", false);
        // With the query cleared, the full list returns: ALL first and eight rows in all, that is
        // ALL plus the seven industries counted as "of 7".
        assertEquals(FilterOption.ALL, options.getAdapter().getItem(0));
        assertEquals(8, options.getAdapter().getCount());

        shadowOf(field).clickMenuItem(R.id.apply);
        shadowOf(search).receiveResult(fieldIntent, Activity.RESULT_OK, null);
        // "2 of 7" shows that each pick counts once, despite the adapter swaps in between.
        waitFor(() -> ((TextView) rows.getChildAt(1).findViewById(R.id.value)).getText().toString().equals("2 of 7"));
    }

    @Test
    public void yearsTypedInTheRangeRowFilterTheDirectory() {
        SearchActivity search = openSearch();
        // Row 3 is the year range; setting min and max to the same value selects a single year.
        View years = ((ListView) search.findViewById(R.id.list)).getChildAt(3);
        ((TextView) years.findViewById(R.id.min)).setText("2008");
        ((TextView) years.findViewById(R.id.max)).setText("2008");

        assertEquals("[Filtering by: Year, Sam Jensen, Alex Morgan, Cal Nguyen, Jonah Price]", search(search).toString());
    }
}
