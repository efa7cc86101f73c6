/*
 * Exercises the drawer and overflow menu of MainActivity: directory filters picked from the
 * drawer, the LinkedIn requirement for one of them, switching community, and sharing the app.
 * tapRow and signInWithContact set up the screen. shown flattens a directory fragment into one
 * string, the filter bar text followed by each listed name, so a whole filtered list is checked
 * with a single assertEquals. The filter tests go through signInWithContact because the classmate
 * and industry lists are drawn from the member's own contact.
 */
package com.obvonor.obvonor.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.LoginChoiceActivity;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.activities.OrganizationPickerActivity;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.NavMenuItem;
import com.obvonor.obvonor.services.DomainServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavMenuFragmentTest extends AppTestBase {

    private static Fragment tapRow(MainActivity main, NavMenuItem item) {
        ListView nav = (ListView) main.findViewById(R.id.nav_list);
        // The position and the child index both come from the enum ordinal, so the drawer must
        // list NavMenuItem in declaration order.
        nav.performItemClick(nav.getChildAt(item.ordinal()), item.ordinal(), item.ordinal());
        waitFor(() -> true);
        // Returns whatever fragment the container holds. That is a DirectoryFragment for a usable
        // filter, or SettingsFragment when LinkedIn is missing.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Signs in and waits for the main screen to load the member's own contact. */
    private static MainActivity signInWithContact() {
        MainActivity main = signInAsMember();
        waitFor(() -> !TextUtils.isEmpty(DomainServices.getInstance().getContactService().getUserContact().getId()));
        return main;
    }

    /** The directory's filter bar text, then the names it lists. */
    private static String shown(Fragment directory) {
        ListView list = (ListView) directory.getView().findViewById(R.id.directory_list);
        // A count above one means at least one contact besides the loading footer has arrived.
        waitFor(() -> list.getAdapter().getCount() > 1);
        StringBuilder shown = new StringBuilder(((TextView) directory.getView().findViewById(R.id.filter_info)).getText());
        // Stops one short of the count to leave out the footer; for three classmates the string
        // grows from the filter text by three ", First Last" parts.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            Contact contact = (Contact) list.getAdapter().getItem(i);
            shown.append(", ").append(contact.getFirstName()).append(' ').append(contact.getLastName());
        }
        return shown.toString();
    }

    @Test
    public void classmatesListsTheMembersOfTheUsersClassYear() {
        Fragment directory = tapRow(signInWithContact(), NavMenuItem.CLASSMATES);

        assertEquals("Filtering by: Classmates, Cal Nguyen, Jonah Price, Sam Jensen", shown(directory));
    }

    @Test
    public void professionalsToKnowListsTheMembersOfTheUsersLinkedInIndustry() {
        Fragment directory = tapRow(signInWithContact(), NavMenuItem.PROFESSIONALS_TO_KNOW);

        assertEquals("Filtering by: Professionals to Know, Cal Nguyen, Kira Patel, Uma Reyes, Priya Shah", shown(directory));
    }

    @Test
    public void professionalsToKnowWithoutLinkedInOpensSettings() {
        MainActivity main = signInWithContact();
        shadowOf(main).clickMenuItem(R.id.settings);
        // Settings are shown as a fragment of the same activity, so its toggle is found through
        // main once the view exists.
        waitFor(() -> main.findViewById(R.id.toggle_connect_with_linkedin) != null);
        TextView linkedIn = (TextView) main.findViewById(R.id.toggle_connect_with_linkedin);
        // Clicking the LinkedIn toggle disconnects the account, leaving the member without
        // LinkedIn for the drawer tap below.
        linkedIn.performClick();
        waitFor(linkedIn::isEnabled);
        // Back leaves settings, so the drawer tap starts from the main screen.
        main.onBackPressed();

        // Without LinkedIn the drawer row lands on SettingsFragment instead of a directory, and a
        // toast gives the reason.
        assertTrue(tapRow(main, NavMenuItem.PROFESSIONALS_TO_KNOW) instanceof SettingsFragment);
        assertEquals(main.getString(R.string.Connect_With_LinkedIn_To_Use), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchCommunityLogsOutAndOpensTheCommunityPicker() {
        MainActivity main = signInAsMember();
        shadowOf(main).clickMenuItem(R.id.switch_organization);

        // Logging out ends with MainActivity finishing, so once it is finishing both later
        // activities have been started.
        waitFor(main::isFinishing);
        // Newest first: the picker opens on top of the login choice.
        assertEquals(OrganizationPickerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginChoiceActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchCommunityAnsweredAfterARotationOpensThePicker() {
        signInAsMember();
        // A second MainActivity is built through a controller so that it can be recreated; the
        // activity that signInAsMember returns is left alone.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.switch_organization);
        // Recreating right after the menu click means the logout is answered after the rotation,
        // and the new instance must still open the picker.
        main.recreate();

        startedActivity(OrganizationPickerActivity.class);
    }

    @Test
    public void tellYourFriendsSharesTheCommunityCopy() {
        MainActivity main = signInAsMember();
        // A fake activity registered for plain-text ACTION_SEND gives the share a target, and the
        // app wraps its send intent in a chooser.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);

        click(main, R.id.tell_your_friends);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text must be the community's invitation line ending in a link to its home
        // page; \\S+ accepts any host.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .matches("Find Northfield University people near you: https://\\S+/pages/northfield/home"));
    }
}
