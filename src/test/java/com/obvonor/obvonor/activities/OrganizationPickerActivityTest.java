package com.obvonor.obvonor.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class OrganizationPickerActivityTest extends AppTestBase {

    @Test
    public void launcherListsTheCommunitiesThatAreNotHidden() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obvonor.android");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.organization_list);

        waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(2, list.getAdapter().getCount());
    }
}
