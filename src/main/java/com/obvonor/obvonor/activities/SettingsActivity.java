package com.obvonor.obvonor.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.fragments.SettingsFragment;

/**
 * Settings outside the main screen, opened from a profile's LinkedIn login.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is rebuilt by initializeView, not restored.
        super.onCreate(null);
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SettingsFragment.getInstance()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
