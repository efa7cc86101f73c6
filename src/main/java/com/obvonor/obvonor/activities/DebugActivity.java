package com.obvonor.obvonor.activities;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.networking.Hosts;

import java.util.Arrays;
import java.util.List;

/**
 * Debug builds only: picks the API server. MyApplication stores the choice; the Force_Stage and
 * Force_Production strings still override it at the next start.
 */
public class DebugActivity extends BaseActivity {

    private final List<Hosts> _hosts = Arrays.asList(Hosts.OBVONOR_API_STAGE, Hosts.OBVONOR_API_PROD);

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.layout_listview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<Hosts>(this, android.R.layout.simple_list_item_single_choice, _hosts));
        listView.setItemChecked(_hosts.indexOf(MyApplication.getDefaultHost()), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MyApplication.setDefaultHost(_hosts.get(position));
            }
        });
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
