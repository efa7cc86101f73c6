package com.obvonor.obvonor.activities;

import android.content.Intent;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.adapters.FieldListAdapter;
import com.obvonor.obvonor.models.FilterOption;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.responses.GetFieldSearchResponse;
import com.obvonor.obvonor.services.IContactService;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select list of one select filter's options, with the shared ALL option pinned at index 0.
 * Applying writes the list back to the filter and returns RESULT_OK with no extras; selections
 * travel on the option objects themselves.
 */
public class FieldSelectionActivity extends BaseActivity {

    private IContactService _contactsServices;

    private FieldListAdapter _adapter;
    private List<FilterOption> _fieldList;
    private ListView _listView;

    private SearchView _searchView;
    private SelectFilter _filter;

    private List<SelectFilter> _selectFilter = new ArrayList<SelectFilter>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.field_search, menu);
        SupportMenuItem searchMenuItem = (SupportMenuItem) menu.findItem(R.id.search);
        _searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        _searchView.setOnQueryTextListener(new SearchTextListener());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.apply: {
                applyFilter();
                break;
            }
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.activity_slide_in_left,
                        R.anim.activity_slide_out_right);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_slide_in_left,
                R.anim.activity_slide_out_right);
    }

    /////////////////
    // Overrides
    /////////////////

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.layout_listview);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _listView = (ListView) findViewById(R.id.list);

        Intent data = getIntent();
        // Callers must pass a position; the -1 default is not a valid index and makes get throw.
        int filterPosition = data.getIntExtra("EXTRA_FILTER_POSITION", -1);
        boolean isAdvancedFilter = data
                .getBooleanExtra("EXTRA_IS_ADVANCED_FILTER", false);

        // The filter at that position must be a SelectFilter, or the cast throws.
        _filter = isAdvancedFilter ? (SelectFilter) _contactsServices.getAdvancedFilters()
                .get(filterPosition) : (SelectFilter) _contactsServices.getBasicFilters().get(filterPosition);
        setTitle(_filter.getLabel());

        // Copied so that inserting ALL does not change the filter's own list.
        _fieldList = new ArrayList<FilterOption>(_filter.getAllOptionsList());

        // if there are options selected then the all option is not chosen
        FilterOption.ALL.setSelected(!(_filter.getSelectedOptions().size() > 0));

        // add the all option to the top of the list
        _fieldList.add(0, FilterOption.ALL);

        _adapter = new FieldListAdapter(this, _fieldList);
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(new FieldItemClickListener());
    }

    @Override
    protected void initializeServices() {
        super.initializeServices();
        _contactsServices = _domainServices.getContactService();
    }

    /////////////////
    // Helper Methods
    /////////////////

    private void applyFilter() {
        // remove the all option from the fields
        _fieldList.remove(0);

        // set filter's all options to fieldlist
        _filter.setAllOptionsList(_fieldList);

        // Callers read the new selection from the filter object, not from the result intent.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left,
                R.anim.activity_slide_out_right);
    }

    //////////////
    // Inner Classes
    //////////////

    private class FieldItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            FilterOption item = (FilterOption) _adapter.getItem(position);
            if (item.equals(FilterOption.ALL)) {

                // get the filter option list from adapter
                List<FilterOption> facetResponseList = _adapter.getFilterOptionList();
                // if it is the all option clear all the choices
                for (FilterOption facetResponse : facetResponseList) {
                    facetResponse.setSelected(false);
                }
                // update adapter
                _adapter.notifyDataSetChanged();
                // select all
                item.setSelected(true);
            } else {
                // if any other option is chosen set the all option to not be chosen; search
                // results have no ALL row, so ALL itself is cleared
                FilterOption.ALL.setSelected(false);

                // Add choice if unselected, remove choice if selected
                item.setSelected(!item.isSelected());
                // send the data to the adapter to set choices and notify changes
                _adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Searches the filter's field values as the query text changes.
     */
    private class SearchTextListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (query.isEmpty()) {
                // An empty query shows the full list with ALL again and resets its local filter
                // instead of asking the server.
                _adapter = new FieldListAdapter(FieldSelectionActivity.this, _fieldList);
                _listView.setAdapter(_adapter);
                _adapter.getFilter().filter("");
            } else {
                // request matching field values for the query
                _contactsServices.getFieldSearchResult(_filter.getQueryKey(),
                        _filter.getQueryValue(), query,
                        new GetFilterSearchResultCallback());
            }
            return false;
        }
    }

    private class GetFilterSearchResultCallback extends DefaultCallback<GetFieldSearchResponse> {

        @Override
        public void onSuccess(GetFieldSearchResponse response) {
            // Each search replaces the last result list; an empty list shows no rows and leaves
            // _fieldList unchanged.
            _selectFilter = response.getFilterList();
            if (_selectFilter.size() != 0) {
                // add to _fieldList the search results it lacks; a result whose value it already
                // holds is shown as that option, so its selection is the one applied
                List<FilterOption> results = _selectFilter.get(0).getAllOptionsList();
                for (int i = 0; i < results.size(); i++) {
                    for (FilterOption option : _fieldList.subList(1, _fieldList.size())) {
                        if (results.get(i).getValue().equals(option.getValue())) results.set(i, option);
                    }
                    if (!_fieldList.contains(results.get(i))) _fieldList.add(results.get(i));
                }
                //update field list in adapter list.
                _adapter = new FieldListAdapter(getApplicationContext(), _selectFilter.get(0).getAllOptionsList());
                _listView.setAdapter(_adapter);
                _listView.setOnItemClickListener(new FieldItemClickListener());

            } else {
                // response is empty, clear the rows
                _listView.setAdapter(null);
            }

        }
    }
}
