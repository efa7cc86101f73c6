/*
 * Checks that the app's LocationManager service still hands fixes to a map listener after
 * deactivate and a second activate. Robolectric builds the service, and the main looper is idled
 * after each step so that work posted there runs before the next step. A GPS fix is then simulated
 * on Android's location service.
 */
package com.obvonor.obvonor.managers;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.obvonor.obvonor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationManagerTest extends AppTestBase {

    @Test
    public void locationsArriveAgainAfterTheMapDeactivatesAndActivates() {
        LocationManager manager = Robolectric.buildService(LocationManager.class).create().get();
        List<Location> seen = new ArrayList<>();
        manager.activate(seen::add);
        // Idling runs the work that activate posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // The map pauses and resumes.
        manager.deactivate();
        // A new method reference is passed, but it adds to the same list.
        manager.activate(seen::add);
        shadowOf(Looper.getMainLooper()).idle();

        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(42.36);
        here.setLongitude(-71.06);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one: a registration left over from before deactivate would also add the fix,
        // giving 2.
        assertEquals(1, seen.size());
        assertEquals(42.36, seen.get(0).getLatitude(), 1e-9);
    }
}
