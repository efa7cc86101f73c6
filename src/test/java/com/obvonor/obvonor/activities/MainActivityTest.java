/*
 * Robolectric tests of the map screen reached after a member signs in through AppTestBase's
 * signInAsMember. They may seed the device position through the shadow LocationManager before
 * sign-in. Then they poll with waitFor until the count label settles, and check whether a location
 * alert dialog was raised.
 */
package com.obvonor.obvonor.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void memberLogsInToTheMap() {
        MainActivity main = signInAsMember();
        assertNotNull(main.findViewById(R.id.map_container));
    }

    @Test
    public void mapShowsTheMembersAroundTheDevice() {
        // The device is in lower Manhattan, where Northfield has one member.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.7115);
        location.setLongitude(-74.0066);
        location.setTime(System.currentTimeMillis());
        // The last known fix is set before signInAsMember so that the map, started by that call,
        // can find it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        TextView count = (TextView) signInAsMember().findViewById(R.id.count);

        waitFor(() -> count.getText().toString().equals("Showing 1 of 1"));
        // No alert appears when a location is known, unlike the test below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutALocationTheMapAsksToTurnItOnAndShowsBoston() {
        TextView count = (TextView) signInAsMember().findViewById(R.id.count);

        // The back-reference \1 makes both numbers equal and the first digit nonzero. For example
        // "Showing 5 of 5" matches, while "Showing 4 of 5" and "Showing 0 of 0" do not, so the
        // test doesn't depend on the exact count near the default spot.
        waitFor(() -> count.getText().toString().matches("Showing ([1-9]\\d*) of \\1"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Location_Turned_Off),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
