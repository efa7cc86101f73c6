/*
 * Checks list adapters for state left over when a row view is reused. state turns a view tree into
 * one string of visibility, text and text colour. assertRecycledAsFresh compares item 1 drawn into
 * a new row with item 1 drawn into the row first bound to item 0. Items that show more, such as a
 * private entry or a position, are paired with ones that show less. Further tests check that edits
 * in a reused row land in the right model and that a scrolled list keeps each label with its
 * filter.
 */
package com.obvonor.obvonor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.Address;
import com.obvonor.obvonor.models.AffiliationRequestParams;
import com.obvonor.obvonor.models.Education;
import com.obvonor.obvonor.models.Email;
import com.obvonor.obvonor.models.Employment;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.models.LinkedInPositions;
import com.obvonor.obvonor.models.LinkedInProperties;
import com.obvonor.obvonor.models.Phone;
import com.obvonor.obvonor.models.RangeFilter;
import com.obvonor.obvonor.models.TextFilter;
import com.obvonor.obvonor.views.ExpandingListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A row bound for one item and then handed back as convertView for another shows that other item
 * as a freshly inflated row would.
 */
public class RecycledRowsTest extends AppTestBase {

    /**
     * One bare activity serves as context for every adapter; rows are inflated with no parent.
     */
    private final Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Visibility, text and colour of every view in the row. */
    private static String state(View view) {
        // Visibility is the raw int, such as 0 for VISIBLE or 8 for GONE. Children follow in
        // brackets in order, so a view hidden or recoloured anywhere in the tree changes the
        // string.
        String s = view.getVisibility() + (view instanceof TextView
                ? " " + ((TextView) view).getText() + " " + ((TextView) view).getCurrentTextColor() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s += "[" + state(((ViewGroup) view).getChildAt(i)) + "]";
            }
        }
        return s;
    }

    private static void assertRecycledAsFresh(BaseAdapter adapter) {
        // The row is bound to item 0 first, so anything left over comes from that item.
        View row = adapter.getView(0, null, null);
        // Expected is item 1 in a new row; actual is the same item drawn into the reused row.
        assertEquals(state(adapter.getView(1, null, null)), state(adapter.getView(1, row, null)));
    }

    @Test
    public void aPrivateEntrysRowIsRecycledForAPublicOne() {
        Address privateAddress = new Address();
        // The private address has no type and the other has one, so the reused row must drop the
        // private look and also show the type.
        privateAddress.setPrivate(true);
        privateAddress.setCity("Lyon");
        Address typedAddress = new Address();
        typedAddress.setType("Home");
        typedAddress.setCity("Lyon");
        assertRecycledAsFresh(new AddressListAdapter(_activity, Arrays.asList(privateAddress, typedAddress)));

        Email privateEmail = new Email();
        privateEmail.setEmail("a@mail.example");
        privateEmail.setPrivate(true);
        Email email = new Email();
        email.setEmail("b@mail.example");
        assertRecycledAsFresh(new EmailListAdapter(_activity, Arrays.asList(privateEmail, email)));

        Phone privatePhone = new Phone();
        privatePhone.setPhone("555 0100");
        privatePhone.setPrivate(true);
        Phone phone = new Phone();
        phone.setPhone("555 0101");
        assertRecycledAsFresh(new PhoneListAdapter(_activity, Arrays.asList(privatePhone, phone)));

        Education privateSchool = new Education();
        Education school = new Education();
        for (Education education : Arrays.asList(privateSchool, school)) {
            education.setSchoolName("Northfield");
            education.setDegreeKey("BA");
            education.setMajor("History");
            education.setYear("2008");
        }
        privateSchool.setPrivate(true);
        assertRecycledAsFresh(new EducationListAdapter(_activity, Arrays.asList(privateSchool, school)));

        Employment privateJob = new Employment("Clerk", "Harbor Bank", "Banking");
        privateJob.setPrivate(true);
        assertRecycledAsFresh(new EmploymentAdapter(_activity,
                new ArrayList<>(Arrays.asList(privateJob, new Employment("Clerk", "Harbor Bank", "Banking")))));
    }

    @Test
    public void aRowIsRecycledForAnItemWithLessToShow() {
        LinkedInPositions position = new LinkedInPositions();
        position.setTitle("Analyst");
        List<LinkedInObject> connections = new ArrayList<>();
        // The first connection has one position and the second none, so the reused row must clear
        // the title shown for the first.
        for (List<LinkedInPositions> positions : Arrays.asList(Collections.singletonList(position),
                Collections.<LinkedInPositions>emptyList())) {
            LinkedInProperties properties = new LinkedInProperties();
            properties.setLinkedInPositionList(positions);
            LinkedInObject connection = new LinkedInObject();
            connection.setLinkedInProperties(properties);
            connections.add(connection);
        }
        assertRecycledAsFresh(new LinkedInDirectoryListAdapter(_activity, connections));

        List<AffiliationRequestParams> params = Arrays.asList(new AffiliationRequestParams(), new AffiliationRequestParams());
        AffiliationRequestListAdapter adapter = new AffiliationRequestListAdapter(_activity, params);
        // The focus listener is called directly, standing in for focus leaving the field.
        EditText field = (EditText) adapter.getView(0, null, null).findViewById(R.id.params_et);
        field.setText("Aaron");
        field.getOnFocusChangeListener().onFocusChange(field, false);
        // The row is rebound to item 1 and loses focus again. Item 1 then stores "" while item 0
        // keeps its text, so the listener writes to the item the row now shows and the rebind
        // cleared the field.
        adapter.getView(1, (View) field.getParent(), null);
        field.getOnFocusChangeListener().onFocusChange(field, false);
        assertEquals("Aaron", params.get(0).getRequestParamValue());
        assertEquals("", params.get(1).getRequestParamValue());
    }

    @Test
    public void searchFilterRowsKeepToTheFilterTheyShow() {
        List<Filter> filters = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Even indices are text filters and odd ones range filters, so a row could be reused
            // across the two types.
            filters.add(i % 2 == 0 ? new TextFilter("Name " + i, "name") : new RangeFilter("Year " + i, "min", "max", "year", null));
        }
        SearchFiltersListAdapter adapter = new SearchFiltersListAdapter(_activity, filters);

        View row = adapter.getView(0, null, null);
        ((EditText) adapter.getView(2, row, null).findViewById(R.id.text)).setText("Bell");
        assertEquals("", ((TextFilter) filters.get(0)).getQueryValue());
        row = adapter.getView(1, null, null);
        ((EditText) adapter.getView(3, row, null).findViewById(R.id.min)).setText("2008");
        assertEquals(0, ((RangeFilter) filters.get(1)).getMinValue());

        // Scrolled through, each row is recycled only for a filter of its own type.
        ListView list = new ListView(_activity);
        list.setAdapter(adapter);
        // An exact 480 by 400 measure and layout give the list a real viewport, so scrolling lays
        // out and reuses rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        // Forty steps of 60 pixels move 2400 pixels down, reusing rows many times across the 30
        // filters.
        for (int i = 0; i < 40; i++) list.scrollListBy(60);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each visible row's label must belong to the filter at its adapter position.
            assertEquals(filters.get(list.getFirstVisiblePosition() + i).getLabel(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
    }

    @Test
    public void anExpandingListShowsOnlyTheRowsOfItsLastAdapter() {
        ExpandingListView view = new ExpandingListView(_activity);
        Email email = new Email();
        email.setEmail("a@mail.example");
        view.setAdapter(new EmailListAdapter(_activity, Arrays.asList(email, email)));
        // Swapping the two-row adapter for a one-row adapter must leave a single child view.
        view.setAdapter(new EmailListAdapter(_activity, Arrays.asList(email)));
        assertEquals(1, view.getChildCount());
    }
}
