package com.obvonor.obvonor.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.fragments.ProfileFragment;
import com.obvonor.obvonor.models.Contact;

/**
 * Profile of the contact passed as the "EXTRA_POI_PERSON" bundle.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is rebuilt from the extra by initializeView, not restored.
        super.onCreate(null);
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Contact contact = Contact.Converter.fromBundle(getIntent().getBundleExtra("EXTRA_POI_PERSON"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ProfileFragment.getInstance(contact)).commit();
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
