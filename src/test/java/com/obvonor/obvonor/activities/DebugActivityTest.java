/*
 * Checks the hidden host picker: a long press on the LinkedIn button opens DebugActivity with the
 * stage host checked, and choosing the second row makes production the default and stores its name
 * in shared preferences.
 */
package com.obvonor.obvonor.activities;

import android.content.Context;
import android.widget.ListView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.networking.Hosts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class DebugActivityTest extends AppTestBase {

    @Test
    public void longPressOnLinkedInLetsTheDeveloperChooseProduction() {
        pickCommunity(openPicker(), "northfield").findViewById(R.id.linkedin).performLongClick();
        ListView hosts = (ListView) startedActivity(DebugActivity.class).findViewById(R.id.list);
        assertEquals(Hosts.OBVONOR_API_STAGE, hosts.getItemAtPosition(hosts.getCheckedItemPosition()));

        // Clicks row 1 by position, with no row view needed; the assertions below show that this
        // row holds production.
        hosts.performItemClick(null, 1, 1);

        assertEquals(Hosts.OBVONOR_API_PROD, MyApplication.getDefaultHost());
        assertEquals("OBVONOR_API_PROD", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.obvonor.android", Context.MODE_PRIVATE).getString("PREFS_SERVER", null));
    }
}
