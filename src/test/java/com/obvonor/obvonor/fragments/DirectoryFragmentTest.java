package com.obvonor.obvonor.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.NavMenuItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DirectoryFragmentTest extends AppTestBase {

    /** Taps the drawer's Directory row and returns the directory's view once it is shown. */
    private static View openDirectory(MainActivity main) {
        ListView nav = (ListView) main.findViewById(R.id.nav_list);
        int position = NavMenuItem.DIRECTORY.ordinal();
        nav.performItemClick(nav.getChildAt(position), position, position);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof DirectoryFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
    }

    @Test
    public void directoryListsEveryMemberWithTheTotal() {
        MainActivity main = signInAsMember();
        ListView list = (ListView) openDirectory(main).findViewById(R.id.directory_list);

        // 22 contacts and the loading footer
        waitFor(() -> list.getAdapter().getCount() == 23);
        TextView total = (TextView) shadowOf(main).getOptionsMenu().findItem(R.id.text).getActionView();
        assertEquals("22 of 22", total.getText().toString());
        assertEquals("Avery", ((Contact) list.getAdapter().getItem(0)).getLastName());
    }

    @Test
    public void networkFailureSwapsTheListForARetryPanel() {
        MainActivity main = signInAsMember();
        _server.stop();
        View directory = openDirectory(main);

        waitFor(() -> directory.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, directory.findViewById(R.id.directory_list).getVisibility());
    }
}
