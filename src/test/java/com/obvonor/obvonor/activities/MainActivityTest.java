package com.obvonor.obvonor.activities;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.R;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class MainActivityTest extends AppTestBase {

    @Test
    public void memberLogsInToTheMap() {
        MainActivity main = signInAsMember();
        assertNotNull(main.findViewById(R.id.map_container));
    }
}
