/*
 * Checks the payload of two Mixpanel events by shadowing MixpanelAPI.track, so that tracked events
 * are stored in static lists rather than sent. The test signs in, clears the lists, fires the
 * content-viewed and engaged-with-content events, then checks the order of the names. It also
 * checks that every property object carries the app style and user ID, and that the second names
 * the module's label.
 */
package com.obvonor.obvonor.mixpanel;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.DNAModule;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MixpanelEventTest extends AppTestBase {

    /** Keeps the events the app tracks in place of sending them. */
    @Implements(MixpanelAPI.class)
    public static class TrackedEvents {
        /**
         * Static, so the test can read what any MixpanelAPI instance tracked. The lists outlive a
         * single test, so they are cleared before use.
         */
        static final List<String> names = new ArrayList<>();
        static final List<JSONObject> properties = new ArrayList<>();

        @Implementation
        protected void track(String eventName, JSONObject eventProperties) {
            names.add(eventName);
            properties.add(eventProperties);
        }
    }

    @Test
    @Config(shadows = TrackedEvents.class)
    public void aMemberViewingContentIsTrackedOnceWithAllItsProperties() throws Exception {
        signInAsMember();
        Context app = RuntimeEnvironment.getApplication();
        DNAModule news = new DNAModule();
        news.setLabel("News");
        // Cleared after signInAsMember, so anything tracked during sign-in is not counted.
        TrackedEvents.names.clear();
        TrackedEvents.properties.clear();

        // The event names come from string resources; the assertion below expects them to read
        // "Content viewed" and "Engaged with content".
        new MixpanelEvent(app).contentviewedEvent(app.getString(R.string.Content_viewed_event), app);
        new MixpanelEvent(app).engagedwithcontentEvent(app.getString(R.string.Engaged_with_content_event), app, news);

        assertEquals(Arrays.asList("Content viewed", "Engaged with content"), TrackedEvents.names);
        for (JSONObject sent : TrackedEvents.properties)
            assertTrue(sent.toString(), sent.has("App style") && sent.has("User ID"));
        // Index 1 is the engaged event, the only one given the module.
        assertEquals("News", TrackedEvents.properties.get(1).getString("Content type"));
    }
}
