/*
 * Shows a paged list of contacts, either filtered through the contact service or limited to a map
 * bounding box in nearby mode, with a filter summary bar, a loading footer and a results count in
 * the action bar. Pages are requested 50 at a time by offset: view setup, a filter change or
 * clearing the filters starts a fetch, the scroll listener calls loadMoreContacts at the end of
 * the list, and GetContactsCallback appends each page and records the server total. _fetchingData
 * and _currentOffset are shared by these paths so that scrolling starts at most one load-more
 * request at a time. On a network error the failed request and its callback go to
 * RetryClickListener, which replays them from the full-screen retry panel or the footer button.
 */
package com.obvonor.obvonor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.NearbyActivity;
import com.obvonor.obvonor.activities.ProfileActivity;
import com.obvonor.obvonor.activities.SearchActivity;
import com.obvonor.obvonor.adapters.DirectoryListAdapter;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.requests.ABSRequest;
import com.obvonor.obvonor.networking.responses.ContactsSearchResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.utils.FilterUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends Fragment {


    /**
     * Constants
     */
    private static final int          REQUEST_CODE_FILTER = 9992;

    /**
     * Views
     */
    private SmoothProgressBar         _smoothProgressBar;
    private TextView                  _filterTextView;
    private ImageButton               _clearFilterButton;
    private ListView                  _directoryListView;
    private LinearLayout              _filterContainer;
    private LinearLayout              _retryContainer;
    private TextView                  _totalView;


    /**
     * Adapters
     */
    private DirectoryListAdapter      _adapter;

    /**
     * Services
     */
    private IContactService           _contactsServices;

    /**
     * Android Managers
     */
    private IAndroidManager           _androidManager;

    // Optional
    private double                    _minLat;
    /**
     * Together with _minLat these bound the area searched in nearby mode; only the six-argument
     * getInstance sets them, so they stay 0 in directory mode.
     */
    private double                    _minLng;
    private double                    _maxLat;
    private double                    _maxLng;

    /**
     * Contacts handed in by the nearby factory; when non-empty they are shown without any first
     * fetch.
     */
    private List<Contact>             _initialContactList;
    /**
     * Offset of the most recently requested page. It grows by 50 per load-more, returns to 0 when
     * filters change or are cleared, and steps back 50 on a non-network failure.
     */
    private int                       _currentOffset;
    /**
     * True while a page request is outstanding; loadMoreContacts checks it so repeated scroll
     * callbacks do not stack requests.
     */
    private boolean                   _fetchingData;
    /**
     * Set only by the nearby factory; decides whether paging uses the location search or the
     * filtered search.
     */
    private boolean                   _isShowingNearyby;
    /**
     * Total reported by the server; once the adapter holds this many contacts, loadMoreContacts
     * hides the footer and stops requesting.
     */
    private int                       _totalContacts;
    /**
     * One instance serves both the retry panel and the footer button, so either replays whatever
     * request onFailure stored last.
     */
    private RetryClickListener        _retryClickListener;
    private View                      _loadingView;
    private ProgressBar               _loadMoreProgressBar;
    private ImageButton               _retryLoadMoreButton;

    /**
     * Directory mode: no bounds and no initial list, so onViewCreated fetches the first filtered
     * page at offset 0.
     */
    public static DirectoryFragment getInstance() {
        return new DirectoryFragment();
    }

    /**
     * Nearby mode. The offset starts at 0, so with a prefilled list the first load-more asks for
     * offset 50.
     */
    public static DirectoryFragment getInstance(List<Contact> initialContactList, int totalContacts, double minLat, double minLng, double maxLat, double maxLng) {
        DirectoryFragment instance = new DirectoryFragment();
        instance._minLat = minLat;
        instance._minLng = minLng;
        instance._maxLat = maxLat;
        instance._maxLng = maxLng;
        instance._initialContactList = initialContactList;
        instance._totalContacts = totalContacts;
        instance._isShowingNearyby = true;
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FILTER:
                    //Set the filter text
                    renderFilterView();

                    //Refresh the UI then fire off a new request with the basic/advanced filters selected
                    _adapter.clearContacts();
                    // The offset must reset along with the cleared adapter, or paging would
                    // continue from the old filter's position. The first page counts as a fetch, so
                    // the scroll listener loads no more until it arrives.
                    _currentOffset = 0;
                    _fetchingData = true;
                    _smoothProgressBar.setVisibility(View.VISIBLE);
                    _smoothProgressBar.setProgressiveStartActivated(true);
                    // Uses the filtered search at offset 0 regardless of nearby mode.
                    _contactsServices.getContacts(_currentOffset, new GetContactsCallback());

                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are looked up here, before onCreateView, because renderFilterView reads the
        // selected filters from the contact service.
        _contactsServices = DomainServices.getInstance().getContactService();
        _androidManager = ApplicationManagers.getInstance().getAndroidManager();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_directory, container, false);
        _smoothProgressBar = ((SmoothProgressBar) view.findViewById(R.id.progress_bar));
        _filterContainer = (LinearLayout) view.findViewById(R.id.filter_info_container);
        _clearFilterButton = (ImageButton) view.findViewById(R.id.clear_filters);
        _filterTextView = (TextView) view.findViewById(R.id.filter_info);
        _directoryListView = (ListView) view.findViewById(R.id.directory_list);
        _retryContainer = (LinearLayout) view.findViewById(R.id.retry);

        //Setup loading footer view
        _loadingView = inflater.inflate(R.layout.listitem_loading, _directoryListView, false);
        _loadMoreProgressBar = (ProgressBar) _loadingView.findViewById(R.id.load_more_progress);
        _retryLoadMoreButton = (ImageButton) _loadingView.findViewById(R.id.retry_load_more);
        _directoryListView.addFooterView(_loadingView);
        _directoryListView.setFooterDividersEnabled(false);

        _directoryListView.setOnItemClickListener(new DirectoryListButtonClickListener());
        _filterContainer.setOnClickListener(new FilterContainerClickListener());
        _clearFilterButton.setOnClickListener(new ClearFilterClickListener());

        // Kept in a field so GetContactsCallback.onFailure can load it with the request and
        // callback to replay.
        _retryClickListener = new RetryClickListener();

        _retryContainer.setOnClickListener(_retryClickListener);

        _retryLoadMoreButton.setOnClickListener(_retryClickListener);

        // Renders whatever filters the contact service already holds, so the summary shows even
        // before any fetch.
        renderFilterView();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setup Adapter
        _adapter = new DirectoryListAdapter(getActivity(), new ArrayList<Contact>());
        _directoryListView.setAdapter(_adapter);

        //In the nearby list, we have prefilled contacts
        if(_isShowingNearyby && _initialContactList != null && !_initialContactList.isEmpty()) {
            _adapter.addContacts(_initialContactList);
            _adapter.notifyDataSetChanged();
        } else if(_isShowingNearyby) {
            _fetchingData = true;
            showListLoading();
            _contactsServices.getContactsByLocation(_minLat, _minLng, _maxLat, _maxLng, _currentOffset, new GetContactsCallback());
        }
        //We have nothing, prefill contacts
        else {
            //We have no Initial list, go get it
            _fetchingData = true;
            showListLoading();
            _contactsServices.getContacts(_currentOffset, new GetContactsCallback());
        }

        // In the prefilled branch no fetch is pending, so a list short enough to show the footer
        // can trigger loadMoreContacts as soon as this listener reports a scroll.
        _directoryListView.setOnScrollListener(new ContactScrollListener());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is rebuilt only while the drawer is closed; with the drawer open the existing
        // menu is left alone.
        if (!_androidManager.isDrawerOpen()) {
            menu.clear(); //Clear previous menu
            inflater.inflate(R.menu.menu_directory, menu);

            //Are we an instance of nearby fragment activity
            if (NearbyActivity.class.getSimpleName().equals(getActivity().getClass().getSimpleName())) {
                MenuItem filterItem = menu.findItem(R.id.filter);
                filterItem.setVisible(false);
            }

            //Setup totals view
            MenuItem textMenuItem = menu.findItem(R.id.text);
            // _totalView stays null until this runs; updateTotalsView skips the update until then.
            _totalView = (TextView) MenuItemCompat.getActionView(textMenuItem);
            _totalView.setPadding(0, 0, 10, 0);
            _totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size2));
            _totalView.setTextColor(getResources().getColor(R.color.white));
            updateTotalsView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.filter:
                goToSearch();
                break;
        }

        // The filter item is handled above but still falls through to the superclass, whose result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Helpers
     */
    private void showListLoading() {
        _smoothProgressBar.setVisibility(View.VISIBLE);
        _smoothProgressBar.progressiveStart();
    }

    /**
     * Two delays on the main looper: 1000 ms before progressiveStop, then 2000 ms more before the
     * bar turns invisible, so it disappears about 3 seconds after a failure while keeping its
     * layout space.
     */
    private void hideListLoading() {
        //smoothProgressBar smoothly fills up the whole width and animate to disappear - TIME:1000
        //then delay the hide by 2000 milliseconds
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _smoothProgressBar.progressiveStop();

                //Delay hide by 2 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _smoothProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            }
        }, 1000);
    }

    /**
     * Stops the progress animation at once and sets the bar GONE after 10000 ms. new Handler()
     * binds to the calling thread's looper, here the one delivering onSuccess.
     */
    private void enableInteractions() {
        _smoothProgressBar.progressiveStop();
        Handler handler = new Handler();

        //Hide the progress bar after 10 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _smoothProgressBar.setVisibility(View.GONE);
            }
        }, 10000);
    }

    private void goToSearch() {
        //redirect to filter activities
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // The result returns to onActivityResult under REQUEST_CODE_FILTER, where the list is
        // cleared and refetched.
        startActivityForResult(intent, REQUEST_CODE_FILTER);
        getActivity().overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.stay_still);
    }

    /**
     * A saved filter title takes precedence; only without one is the text built from the basic and
     * advanced filters.
     */
    private void renderFilterView() {
        //How many filter do we have selected
        // filter = advanced filter + basic filter
        StringBuilder stringBuilder = new StringBuilder();

        //has saved filter name or advanced filter has selected
        //append the saved filter so we know
        if(_contactsServices.getFilterTitle() != null && !_contactsServices.getFilterTitle().isEmpty()) {
            String titleFilter = _contactsServices.getFilterTitle();
            stringBuilder.append(titleFilter);
        } else {
            //nothing, it's good try to get a filter text
            String advancedFilterText = FilterUtils.getFilterText(_contactsServices.getBasicFilters(), _contactsServices.getAdvancedFilters());
            stringBuilder.append(advancedFilterText);
        }

        if (stringBuilder.length() > 0) {
            String filterStr = stringBuilder.toString();
            // Example: a 75-character summary keeps its first 59 characters plus "..." for 62 in
            // all; one of exactly 60 characters is kept whole.
            if(stringBuilder.length() > 60) {
                filterStr = filterStr.substring(0, 59) + "...";
            }

            _filterTextView.setText(String.format(getString(R.string.Filtering_By), filterStr));
            _filterContainer.setVisibility(View.VISIBLE);
        } else {
            // The summary is removed by hiding the container; clearComposingText leaves the
            // previous text in the view.
            _filterTextView.clearComposingText();
            _filterContainer.setVisibility(View.GONE);
        }
    }

    private void updateTotalsView() {
        if (_adapter != null && _totalView != null) {
            // Shows the loaded count against the server total through the num_results format, for
            // example 100 of 230.
            _totalView.setText(String.format(getResources().getString(R.string.num_results), _adapter.getCount(), _totalContacts));
        }
    }

    /**
     * Example: total 230, adapter 100, nothing pending, so the offset goes from 50 to 100 and that
     * page is requested. With 230 loaded, the footer is hidden and nothing is sent.
     */
    private void loadMoreContacts() {
        //Check for data
        if (_adapter.getCount() >= _totalContacts) {
            _loadingView.setVisibility(View.GONE);
        } else if (!_fetchingData) {
            _loadingView.setVisibility(View.VISIBLE);
            _fetchingData = true;
            _currentOffset += 50;

            if(_isShowingNearyby) {
                _contactsServices.getContactsByLocation(_minLat, _minLng, _maxLat, _maxLng, _currentOffset, new GetContactsCallback());
            } else {
                _contactsServices.getContacts(_currentOffset, new GetContactsCallback());
            }
        }
    }


    /**
     * Holds the last request that failed with a network error and its callback; onClick assumes
     * onFailure has set both, which holds because the retry views become visible only there.
     */
    private class RetryClickListener implements View.OnClickListener {
        private ABSRequest _request;
        private Callback _callback;

        public void setRequest(ABSRequest request) {
            _request = request;
        }

        public void setCallback(Callback callback) {
            _callback = callback;
        }

        @Override
        public void onClick(View view) {
            // Mirrors the branch in onFailure: an empty list had swapped to the retry panel,
            // otherwise only the footer button was shown.
            if (_adapter.getCount() <= 0) {
                showListLoading(); //No data showing
                _retryContainer.setVisibility(View.GONE);
                _directoryListView.setVisibility(View.VISIBLE);
            } else {
                _retryLoadMoreButton.setVisibility(View.GONE);
                _loadMoreProgressBar.setVisibility(View.VISIBLE);
            }
            _request.executeHTTPRequest(_callback);
        }
    }


    /*
     * Listeners
     */
    private class ContactScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the loading footer, so this holds once the footer row is on
            // screen and fires on every scroll callback from then on.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                //Fire off request
                loadMoreContacts();
            }
        }
    }

    private class ClearFilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //Clear previous list regardless
            _adapter.clearContacts();

            //Clear out the  current filters
            _contactsServices.clearAllSelectedFilters();

            //Update filter view and fire off a new request
            renderFilterView();
            // With the total at 0, loadMoreContacts sees 0 >= 0 and hides the footer until the new
            // response sets a real total.
            _currentOffset = 0;
            _totalContacts = 0;
            showListLoading();
            _contactsServices.getContacts(_currentOffset, new GetContactsCallback());
        }
    }

    private class FilterContainerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            goToSearch();
        }
    }


    private class DirectoryListButtonClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The loading footer sits at the position after the last contact and opens nothing.
            if (position >= _adapter.getCount()) return;
            // The list has no header views, so list positions match adapter positions below the
            // footer check.
            final Contact contact = _adapter.getItem(position);

            //Create and update a new bundle
            Bundle fragmentArgs = Contact.Converter.toBundle(contact, new Bundle());

            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            // The contact's fields travel as a nested bundle under this extra key.
            intent.putExtra("EXTRA_POI_PERSON", fragmentArgs);
            DirectoryFragment.this.startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_slide_in_up, R.anim.stay_still);
        }
    }

    /**
     * Callbacks
     */
    private class GetContactsCallback extends DefaultCallback<ContactsSearchResponse> {
        @Override
        public void onSuccess(ContactsSearchResponse contactsSearchResponse) {
            // The total and the contacts are stored even when the fragment is not visible; only
            // the count view and progress bar wait for visibility.
            _fetchingData = false;
            _totalContacts = contactsSearchResponse.getTotalContacts();
            _adapter.addContacts(contactsSearchResponse.getContactSearchItemList());

            if (DirectoryFragment.this.isVisible()) {
                updateTotalsView();
                enableInteractions();
            }
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            // Runs for every failure type, so the progress bar always hides about 3 seconds later.
            hideListLoading();
            ETErrors etError = response.getEtError();
            // On a network error _fetchingData stays true and the offset is unchanged, so
            // scrolling starts no new page until the stored request is replayed.
            if (etError == ETErrors.NETWORK_ERROR) {
                _retryClickListener.setRequest(response.getRequest());
                _retryClickListener.setCallback(response.getCallback());

                if (_adapter.getCount() <= 0) { //No data to show, so swap view
                    _directoryListView.setVisibility(View.GONE);
                    _retryContainer.setVisibility(View.VISIBLE);
                } else {//data to show but toast no network connection
                    Toast.makeText(getActivity(), R.string.No_Network_Connection, Toast.LENGTH_SHORT).show();
                    _loadMoreProgressBar.setVisibility(View.GONE);
                    _retryLoadMoreButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Ends the fetch and steps the offset back, so the next scroll asks for the failed
                // page again.
                _fetchingData = false;
                _currentOffset -= 50;
                // Other errors go on to DefaultCallback's own failure handling.
                super.onFailure(response);
            }
        }
    }
}
