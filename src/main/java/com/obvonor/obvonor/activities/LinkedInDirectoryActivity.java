package com.obvonor.obvonor.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.adapters.LinkedInDirectoryListAdapter;
import com.obvonor.obvonor.models.LinkedInObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the LinkedIn connections shared with a profile, passed in as bundles.
 */
public class LinkedInDirectoryActivity extends BaseActivity {

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.layout_listview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<LinkedInObject> connections = new ArrayList<LinkedInObject>();
        ArrayList<Bundle> bundleList = getIntent().getParcelableArrayListExtra("EXTRA_LINKEDIN_CONNECTIONS_LIST");
        for (Bundle bundle : bundleList) {
            connections.add(LinkedInObject.Converter.fromBundle(bundle));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new LinkedInDirectoryListAdapter(this, connections));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
