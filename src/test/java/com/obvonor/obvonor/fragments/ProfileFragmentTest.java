/*
 * Opens contact profiles from the directory and checks what they show and what their buttons do:
 * hand-offs to phone, mail and map apps, invitations, suggested updates, LinkedIn connections, and
 * restoring or leaving a profile while requests are pending. Nearly every test goes through
 * openProfile. It signs in, taps the directory contact with a given first name and returns the
 * ProfileActivity that the tap started. An optional Consumer edits the contact object before the
 * tap, so a test can make a contact deceased or drop its oid. openProfile(MainActivity, String) is
 * also called from SettingsFragmentTest.
 */
package com.obvonor.obvonor.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.ConnectLinkedInActivity;
import com.obvonor.obvonor.activities.LinkedInDirectoryActivity;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.activities.ProfileActivity;
import com.obvonor.obvonor.activities.SuggestUpdatesActivity;
import com.obvonor.obvonor.commons.Constants;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.Employment;
import com.obvonor.obvonor.models.NavMenuItem;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IContactService;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTestBase {

    @Test
    public void directoryRowOpensTheContactsProfile() {
        ProfileActivity profile = openProfile("Bea");
        // The view exists only once the profile has loaded, so the reads below wait for it.
        waitFor(() -> profile.findViewById(R.id.connection_distance) != null);
        assertEquals("Bea Carter", text(profile, R.id.name));
        assertEquals("Class of 2007", text(profile, R.id.class_year));
        assertEquals("Portfolio Manager", text(profile, R.id.headline));
        assertEquals(getString(R.string.Distance_First), text(profile, R.id.connection_distance));
        // The connect button stays in the layout but is invisible for a first-degree connection.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.connect).getVisibility());
    }

    @Test
    public void phoneEmailAndAddressRowsHandOverToOtherApps() {
        ProfileActivity profile = openProfile("Bea");
        waitFor(() -> profile.findViewById(R.id.address_list) != null);
        // A component with a geo ACTION_VIEW filter stands for an installed maps app, so the
        // address tap resolves to an activity instead of the toast that
        // addressWithoutAMapsAppOnlyToasts expects.
        ComponentName maps = new ComponentName("maps.app", "maps.app.Map");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(maps, geo);

        // Each clickRow taps the first row of its list, and each nextStarted removes one recorded
        // intent, so the three checks read the three starts in order.
        clickRow(profile, R.id.phone_list);
        assertEquals("tel:617-555-0102", nextStarted().getDataString());
        clickRow(profile, R.id.email_list);
        // The mail row starts a chooser, and the ACTION_SEND it wraps carries the address in
        // EXTRA_EMAIL.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("bea.carter@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        clickRow(profile, R.id.address_list);
        assertEquals("geo", nextStarted().getData().getScheme());
    }

    @Test
    public void addressWithoutAMapsAppOnlyToasts() {
        ProfileActivity profile = openProfile("Bea");
        waitFor(() -> profile.findViewById(R.id.address_list) != null);
        // No activity is registered for geo in this test, so the tap must toast and start nothing.
        clickRow(profile, R.id.address_list);
        assertTrue(ShadowToast.showedToast(getString(R.string.No_maps_app_found)));
        assertNull(nextStarted());
    }

    @Test
    public void inviteMailsAContactWithoutAUser() {
        ProfileActivity profile = openProfile("Bea");
        // isShown needs the button and all of its parents to be visible, not just present.
        waitFor(() -> profile.findViewById(R.id.invite_to_app).isShown());
        click(profile, R.id.invite_to_app);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the part before the first & is compared: the mailto address and the subject, both
        // percent-encoded.
        assertEquals("mailto:bea.carter%40mail.example?subject=Join%20the%20Northfield%20University%20community",
                mail.getDataString().split("&")[0]);
    }

    @Test
    public void suggestedUpdateIsSent() {
        // suggestUpdate returns with the send still in flight; success is the activity finishing
        // plus the sent toast.
        SuggestUpdatesActivity suggest = suggestUpdate("Bea", "New job at Harbor Bank");
        waitFor(() -> suggest.isFinishing());
        assertTrue(ShadowToast.showedToast(getString(R.string.screen_suggested_update_sent)));
    }

    @Test
    public void emptySuggestionIsRefused() {
        // The refusal shows the server error toast and keeps the screen open for another try.
        SuggestUpdatesActivity suggest = suggestUpdate("Bea", "");
        waitFor(() -> ShadowToast.showedToast(getString(R.string.Server_Error_Try_Again)));
        assertFalse(suggest.isFinishing());
    }

    @Test
    public void connectSendsALinkedInInvitation() {
        ProfileActivity profile = openProfile("Dana");
        waitFor(() -> profile.findViewById(R.id.connect) != null);
        // Connect opens ConnectLinkedInActivity, whose send item issues the invitation and closes
        // the screen on success.
        click(profile, R.id.connect);
        ConnectLinkedInActivity connect = startedActivity(ConnectLinkedInActivity.class);
        shadowOf(connect).clickMenuItem(R.id.send);
        waitFor(() -> connect.isFinishing());
        assertTrue(ShadowToast.showedToast(getString(R.string.LinkedIn_Connect_Success)));
    }

    @Test
    public void sharedConnectionsAreListed() {
        ProfileActivity profile = openProfile("Dana");
        waitFor(() -> profile.findViewById(R.id.names_of_connections) != null);
        // The names line lists the one connection the two members share; tapping the section opens
        // the full list.
        assertEquals("Bea Carter", text(profile, R.id.names_of_connections));
        click(profile, R.id.linkedin_common_connections);
        ListView list = (ListView) startedActivity(LinkedInDirectoryActivity.class).findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates the row, so its name can be read without laying
        // out the list.
        assertEquals("Bea Carter", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText());
    }

    @Test
    public void anEmptyLinkedInPositionIsDroppedForAUserWithoutLinkedIn() {
        MainActivity main = signInAsMember();
        // Clearing the LinkedIn object makes the signed-in member a user without LinkedIn.
        DomainServices.getInstance().getLidsService().setLinkedInObject(null);
        // An employment with three empty strings is added to the contact before its profile opens;
        // the headline must still show the existing position.
        ProfileActivity profile = openProfile(main, "Bea", bea -> bea.getEmploymentList().add(new Employment("", "", "")));
        assertEquals("Portfolio Manager", text(profile, R.id.headline));
    }

    @Test
    public void myProfileIsRestoredWhenItsScreenIsRecreated() {
        signInAsMember();
        IContactService contacts = DomainServices.getInstance().getContactService();
        waitFor(() -> !contacts.getUserContact().getId().isEmpty());
        // A bare FragmentActivity hosts the fragment, so after recreate only ProfileFragment's own
        // saved state can bring the contact back.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ProfileFragment.getInstance(contacts.getUserContact())).commit();
        // Runs the add at once; without it the recreate could come before the fragment is
        // attached, leaving no state to restore.
        host.get().getSupportFragmentManager().executePendingTransactions();
        host.recreate();
        assertEquals("Alex Morgan", text(host.get(), R.id.name));
    }

    @Test
    public void leavingAProfileBeforeItsRequestsAnswerIsQuiet() {
        // The no-op Consumer taps the contact unchanged; the tap only records the ProfileActivity
        // intent, which nextStarted hands to a controller below.
        tapContact(signInAsMember(), "Evan", evan -> { });
        // None of these steps runs the main looper, so the profile's requests answer after it is gone.
        Robolectric.buildActivity(ProfileActivity.class, nextStarted()).create().start().resume().pause().stop().destroy();
        // The test passes if none of the late answers throws against the destroyed activity.
        settle();
    }

    @Test
    public void aDeceasedContactWithoutLinkedInGetsNoSocialSection() {
        // settle lets every request answer before the checks, because the assertion below is that
        // a view never appears.
        ProfileActivity profile = openProfile(signInAsMember(), "Evan", evan -> evan.setDeceased(true));
        settle();
        assertTrue(profile.findViewById(R.id.deceased).isShown());
        // A null result means the LinkedIn login view was never added, not just hidden.
        assertNull(profile.findViewById(R.id.linkedin_login));
    }

    @Test
    public void inviteMailsAContactWithoutAnOid() {
        // A null oid makes the invitation link to the community home page, whose path ends the
        // data string in URL-encoded form.
        ProfileActivity profile = openProfile(signInAsMember(), "Bea", bea -> bea.setOid(null));
        waitFor(() -> profile.findViewById(R.id.invite_to_app).isShown());
        click(profile, R.id.invite_to_app);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().endsWith("%2Fpages%2Fnorthfield%2Fhome"));
    }

    /** Runs the app for three seconds, long enough for the server to answer its requests. */
    private static void settle() {
        // The deadline is fixed before waitFor starts, so the condition turns true three seconds
        // after this call however long each pass takes.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static SuggestUpdatesActivity suggestUpdate(String firstName, String text) {
        ProfileActivity profile = openProfile(firstName);
        // update_profile opens SuggestUpdatesActivity; the text goes into its field and send is
        // clicked, and the caller decides what success looks like.
        click(profile, R.id.update_profile);
        SuggestUpdatesActivity suggest = startedActivity(SuggestUpdatesActivity.class);
        ((EditText) suggest.findViewById(R.id.suggested_update)).setText(text);
        shadowOf(suggest).clickMenuItem(R.id.send);
        return suggest;
    }

    private static ProfileActivity openProfile(String firstName) {
        // Signs in afresh on every call.
        return openProfile(signInAsMember(), firstName);
    }

    static ProfileActivity openProfile(MainActivity main, String firstName) {
        // A Consumer that does nothing leaves the contact as the directory loaded it.
        return openProfile(main, firstName, contact -> { });
    }

    private static ProfileActivity openProfile(MainActivity main, String firstName, Consumer<Contact> change) {
        tapContact(main, firstName, change);
        // The tap records a ProfileActivity intent, and startedActivity returns that activity for
        // the caller to query.
        return startedActivity(ProfileActivity.class);
    }

    /**
     * Opens the directory from the drawer menu and taps the contact of that first name, after
     * handing the contact to change.
     */
    private static void tapContact(MainActivity main, String firstName, Consumer<Contact> change) {
        ListView nav = (ListView) main.findViewById(R.id.nav_list);
        // Uses the index of DIRECTORY in NAV_MENU_LIST rather than its ordinal, and passes no
        // view, so only the position matters to the click.
        int directory = Constants.NAV_MENU_LIST.indexOf(NavMenuItem.DIRECTORY);
        nav.performItemClick(null, directory, directory);
        // The directory view can be absent right after the click, so the wait covers both the view
        // and a first contact besides the footer.
        waitFor(() -> main.findViewById(R.id.directory_list) != null
                && ((ListView) main.findViewById(R.id.directory_list)).getAdapter().getCount() > 1);
        ListView list = (ListView) main.findViewById(R.id.directory_list);
        // The footer, the adapter's last item, is skipped, and the first contact with a matching
        // first name wins.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            if (((Contact) list.getAdapter().getItem(i)).getFirstName().equals(firstName)) {
                // change runs on the adapter's Contact before the click, so the profile opens with
                // the edited object.
                change.accept((Contact) list.getAdapter().getItem(i));
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reaching here means no loaded contact has that first name, so the test fails and names
        // it.
        throw new AssertionError("no contact " + firstName);
    }

    private static void clickRow(Activity activity, int listId) {
        ((ViewGroup) activity.findViewById(listId)).getChildAt(0).performClick();
    }

    private static Intent nextStarted() {
        // Returns null when no started intent is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
