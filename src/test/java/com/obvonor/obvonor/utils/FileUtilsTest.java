/*
 * Checks that FileUtils brings back a bitmap and a mixed list of filters from the files they were
 * saved to, and gives null for a name never saved.
 */
package com.obvonor.obvonor.utils;

import android.graphics.Bitmap;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.FilterOption;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.models.TextFilter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FileUtilsTest extends AppTestBase {

    @Test
    public void bitmapComesBackFromItsFile() {
        // The 30 by 20 size must be the same after reading back.
        FileUtils.saveBitmap("header", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        Bitmap back = FileUtils.getBitmap("header");
        assertEquals(30, back.getWidth());
        assertEquals(20, back.getHeight());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filterListComesBackFromItsFileAndAnAbsentFileGivesNull() {
        TextFilter name = new TextFilter("Name", "name_first,name_last");
        name.setQueryValue("Bea");
        FilterOption boston = new FilterOption();
        boston.setValue("Boston");
        boston.setSelected(true);
        SelectFilter city = new SelectFilter("City", "addresses.city.untouched", "");
        city.setAllOptionsList(Arrays.asList(boston));
        // A single ArrayList holds both a TextFilter and a SelectFilter, so each kind must come
        // back as its own type.
        FileUtils.saveObject("filterlist", new ArrayList<Filter>(Arrays.asList(name, city)));

        // Read back as a raw ArrayList, hence the unchecked cast the method suppresses.
        List<Filter> back = (List<Filter>) FileUtils.getObject("filterlist", ArrayList.class);
        assertEquals("Bea", back.get(0).getQueryValue());
        // The selected Boston option must be found through getSelectedOptions after the round
        // trip.
        assertEquals("Boston", ((SelectFilter) back.get(1)).getSelectedOptions().get(0).getValue());
        // A name that was never saved here gives null rather than an exception.
        assertNull(FileUtils.getObject("advancedfilterlist", ArrayList.class));
    }
}
