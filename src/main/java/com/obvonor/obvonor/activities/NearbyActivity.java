package com.obvonor.obvonor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.fragments.DirectoryFragment;
import com.obvonor.obvonor.models.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Directory of the contacts in the map area given by the extras, opened from the map's list
 * button.
 */
public class NearbyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is rebuilt from the extras by initializeView, not restored.
        super.onCreate(null);
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent data = getIntent();
        List<Contact> contacts = new ArrayList<Contact>();
        ArrayList<Bundle> bundleList = data.getParcelableArrayListExtra("contact_list");
        for (Bundle bundle : bundleList) {
            contacts.add(Contact.Converter.fromBundle(bundle));
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                DirectoryFragment.getInstance(contacts, data.getIntExtra("EXTRA_TOTAL_CONTACTS", 0),
                        data.getDoubleExtra("EXTRA_MIN_LAT", 0), data.getDoubleExtra("EXTRA_MIN_LNG", 0),
                        data.getDoubleExtra("EXTRA_MAX_LAT", 0), data.getDoubleExtra("EXTRA_MAX_LNG", 0)))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_off_screen);
        }
        return super.onOptionsItemSelected(item);
    }
}
