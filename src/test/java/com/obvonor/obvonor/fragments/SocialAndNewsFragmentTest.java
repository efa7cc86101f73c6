/*
 * Opens the What's Happening screen of the signed-in main activity through the navigation list and
 * checks its module spinner. It checks the labels, the page the web view loads first and after a
 * selection, and that the selected label is drawn light. It also checks that hiding and reshowing
 * the spinner through the drawer state keeps the choice without loading another page. The labels
 * helper and the recursive find helper read the view tree. waitFor guards every read of state that
 * appears after the click, a selection or a menu rebuild.
 */
package com.obvonor.obvonor.fragments;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.MainActivity;
import com.obvonor.obvonor.commons.Constants;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.models.NavMenuItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialAndNewsFragmentTest extends AppTestBase {

    @Test
    public void modulesSpinnerLoadsTheChosenFeed() {
        MainActivity main = signInAsMember();
        ListView nav = (ListView) main.findViewById(R.id.nav_list);
        // The item's index in NAV_MENU_LIST serves as both position and id, so the click lands on
        // the row in that list's order.
        int whatsHappening = Constants.NAV_MENU_LIST.indexOf(NavMenuItem.WHATS_HAPPENING);
        nav.performItemClick(null, whatsHappening, whatsHappening);
        // The spinner is looked up by type from the decor view, since the test has no id for it.
        waitFor(() -> find(main.getWindow().getDecorView(), Spinner.class) != null);
        Spinner spinner = find(main.getWindow().getDecorView(), Spinner.class);
        WebView web = (WebView) main.findViewById(R.id.webview);
        assertEquals("[News, Events, Give]", labels(spinner));
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The first label, News, is the module loaded on arrival.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/northfield/news"));
        // The chosen module's name sits on the dark action bar, so it must be drawn light.
        TextView label = (TextView) spinner.getSelectedView();
        // Luminance runs from 0 for black to 1 for white, so above 0.5 means a light colour.
        assertTrue(Color.luminance(label.getCurrentTextColor()) > 0.5f);

        // Position 2 is the third label, Give, whose page path ends in /giving.
        spinner.setSelection(2);
        waitFor(() -> shadowOf(web).getLastLoadedUrl().endsWith("/giving"));

        // The drawer opens and closes, as MainActivity's toggle reports it: the menu rebuilt after
        // it keeps the chosen module and does not reload.
        IAndroidManager androidManager = ApplicationManagers.getInstance().getAndroidManager();
        androidManager.setDrawerOpen(true);
        main.supportInvalidateOptionsMenu();
        // Waiting for the spinner to vanish proves the menu was rebuilt for the open drawer before
        // the drawer is closed again.
        waitFor(() -> find(main.getWindow().getDecorView(), Spinner.class) == null);
        androidManager.setDrawerOpen(false);
        main.supportInvalidateOptionsMenu();
        waitFor(() -> find(main.getWindow().getDecorView(), Spinner.class) != null);
        Spinner rebuilt = find(main.getWindow().getDecorView(), Spinner.class);
        // The rebuilt spinner reports its selection only once its selected view exists.
        waitFor(() -> rebuilt.getSelectedView() != null);
        assertEquals(2, rebuilt.getSelectedItemPosition());
        // The last URL still ends in /giving, so no other module's page was loaded after the
        // rebuild.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/giving"));
    }

    /**
     * Builds "[News, Events, Give]" for three items from each item's string form. With no items
     * the loop never runs and only "]" is returned.
     */
    private static String labels(Spinner spinner) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) sb.append(i == 0 ? "[" : ", ").append(spinner.getItemAtPosition(i));
        return sb.append("]").toString();
    }

    /**
     * Depth-first search in pre-order. The view itself wins if it matches; otherwise the first
     * match among the children, left to right. For a view that is not a ViewGroup the loop
     * condition fails at once, and null means no match in the whole tree.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }
}
