/*
 * Shows contacts as pin markers on a map of the area the user is viewing, and lets the user pan,
 * search by place, filter and open a contact's profile or a list of the visible contacts. Once the
 * embedded map fragment reports it is ready, the camera is placed on the device location or on
 * fixed default coordinates, and the visible bounds are sent to the contact service. Each search
 * callback clears the map, then a background thread posts one main-thread task per contact to add
 * markers. Panning the map schedules a fresh bounded search 1.5 seconds after the finger lifts,
 * unless a filtered search is active, in which case only the count is refreshed.
 */
package com.obvonor.obvonor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.activities.NearbyActivity;
import com.obvonor.obvonor.activities.ProfileActivity;
import com.obvonor.obvonor.activities.SearchActivity;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.DialogManager;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.managers.ILocationManager;
import com.obvonor.obvonor.models.Address;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.ContactsSearchResponse;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;
import com.obvonor.obvonor.services.ContactServiceListener;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;
import com.obvonor.obvonor.utils.FilterUtils;
import com.obvonor.obvonor.views.TouchWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with the contact service as a ContactServiceListener for its whole lifetime, and with
 * its child CustomMapFragment so it learns when the map is ready.
 */
public class ObvonorMapFragment extends Fragment implements CustomMapFragment.Listener, ContactServiceListener
{
    private static final long WAIT_FOR_ADDRESSES_DELAY = 100;

    // Instance Variables
        // UI References
    private TouchWrapper _touchView;
    /**
     * Created once per view and reused, so onPause and the click listeners can cancel the same
     * pending delayed search.
     */
    private MapTouchListener _mapTouchListener;
    private View _originalContentView;
    private LinearLayout _filterInfoContainer;
    private ImageButton _clearFilterButton;
    private TextView _filterInfoView;
    private LinearLayout _bottomActionBarLayout;
    private ProgressBar _contactsProgressBar;
    private TextView _countView;
    private ImageButton _navigationButton;
    private Button _listButton;
        // Map references
    private CustomMapFragment _customMapFragment;
    private GoogleMap _googleMap;
    private static final long MAP_REQUEST_DELAY = 1500;
        // Contacts
    private IObvonorService _obvonorService;
    private IContactService _contactsService;
    private ILidsService _lidsService;
    /**
     * Total matches reported by the server, which can exceed the number of markers; the count view
     * shows markers against this value.
     */
    private int _totalContacts;
    private boolean _needToRefresh;
    /**
     * Holds only contacts that had at least one address, in the order their marker tasks ran; it
     * feeds the list screen and re-drawing after a camera move.
     */
    private List<Contact> _contacts;
    /**
     * Keys are marker ids from GoogleMap.addMarker; a contact with several visible addresses
     * appears once per marker, so the map size counts markers, not people.
     */
    private HashMap<String, Contact> _markerToPersonMap;
    /**
     * True after a filtered search from SearchActivity; while set, map pans only refresh the count
     * and do not start a bounded search.
     */
    private boolean _filterActive;
    private int _shownContacts;
    /**
     * Kept so onPause can interrupt the thread that is still queuing marker tasks.
     */
    private Thread _addMarkerToMapThread;
        // Offsets
    private int _currentOffset;
        // Manager
    private IAndroidManager _androidManager;
    private ILocationManager _locationManager;
        // Spinner
    private boolean _initializingSpinner;
    /**
     * Set only by the delayed task in initializeUserLocation; until then onResume does not start a
     * search on its own.
     */
    private boolean _locationInitialized = false;

    // Static Methods
    public static ObvonorMapFragment getInstance()
    {
        return new ObvonorMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Services and managers are fetched here, before any view exists, because onCreateView
        // already reads the DNA response.
        DomainServices domainServices = DomainServices.getInstance();
        _contactsService = domainServices.getContactService();
        _lidsService = domainServices.getLidsService();
        _obvonorService = domainServices.getObvonorService();

        ApplicationManagers applicationManagers = ApplicationManagers.getInstance();
        _androidManager = applicationManagers.getAndroidManager();
        _locationManager = applicationManagers.getLocationManager();

        _contacts = new ArrayList<Contact>();
        _markerToPersonMap = new HashMap<String, Contact>();

        setHasOptionsMenu(true);
        // Paired with unregisterListener in onDestroy, so filter changes reach onFilterChanged
        // while the fragment exists.
        _contactsService.registerListener(this);

        _filterActive = false;
        _shownContacts = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout must be assigned before the lookups below, because the overridden getView
        // returns this field and the lookups go through it.
        _originalContentView = inflater.inflate(R.layout.layout_map, container, false);
        _touchView = new TouchWrapper(getActivity());
        _mapTouchListener = new MapTouchListener();
        _touchView.setTouchListener(_mapTouchListener);
        _touchView.addView(_originalContentView);
        // getView here returns the inflated layout rather than the touch wrapper, so the ids are
        // found inside it.
        _filterInfoContainer = (LinearLayout) getView().findViewById(R.id.filter_info_container);
        _clearFilterButton = (ImageButton) getView().findViewById(R.id.clear_filters);
        _filterInfoView = (TextView) getView().findViewById(R.id.filter_info);
        _bottomActionBarLayout = (LinearLayout) getView().findViewById(R.id.bottom_actionbar_layout);
        _navigationButton = (ImageButton) getView().findViewById(R.id.navigation);
        _countView = (TextView) getView().findViewById(R.id.count);
        _contactsProgressBar = (ProgressBar) getView().findViewById(R.id.contacts_progress_bar);
        _listButton = (Button) getView().findViewById(R.id.list);

        _clearFilterButton.setOnClickListener(new ClearFilterClickListener());
        _navigationButton.setOnClickListener(new NavigationClickListener());
        _listButton.setOnClickListener(new ListClickListener());

        // The bottom bar takes its background from the primary color in the DNA response held by
        // the Obvonor service.
        GetDNAResponse dnaResponse = _obvonorService.getDnaResponse();
        _bottomActionBarLayout.setBackgroundColor(dnaResponse.getPrimaryColor());

        return _touchView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager childFragmentManager = getChildFragmentManager();
        // The tag lookup stops a second map fragment from being added when the view is recreated
        // while the child fragment still exists.
        Fragment existingMapFragment = childFragmentManager.findFragmentByTag(CustomMapFragment.class.getSimpleName());
        if(existingMapFragment == null) {
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            _customMapFragment = CustomMapFragment.getInstance(this);
            fragmentTransaction.add(R.id.map_container, _customMapFragment, CustomMapFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
        else {
            // With a surviving map fragment no new map-ready callback arrives here, so the count
            // is restored at once and the spinner hidden.
            updateContactsShownView();
            _contactsProgressBar.setVisibility(View.GONE);
            _countView.setVisibility(View.VISIBLE);
        }

        renderFilterDisplay();
    }

    private void updateContactsShownView() {
        // Fills the two numbers in the Showing_Out_Of string; for example 12 markers in view and
        // 40 server matches give the values 12 and 40.
        _countView.setText(String.format(getString(R.string.Showing_Out_Of), _markerToPersonMap.size(), _totalContacts));
    }

    // OVERRIDE methods
    @Override
    public View getView()
    {
        // Returns the inflated layout instead of the TouchWrapper returned from onCreateView, so
        // view lookups and the window token use the inner content.
        return _originalContentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Fetches contacts again after returning with an empty map, but only after the initial
        // location setup has finished its delayed search.
        if(_googleMap != null && _contacts.isEmpty() && _locationInitialized) {
            requestContactsFromLocation();
        }

        // A filter change made elsewhere is applied here on return: fetch again if nothing is
        // shown, then redraw the filter banner and clear the flag.
        if(_needToRefresh) {
            if (_googleMap != null && _contacts.isEmpty()) {
                requestContactsFromLocation();
            }
            renderFilterDisplay();
            _needToRefresh = false;
        }
    }

    @Override
    public void onPause()
    {
        // Cancels any pending pan-triggered search and stops the marker thread so no new search
        // fires while paused.
        _mapTouchListener.interrupt();
        if(_addMarkerToMapThread != null)
            _addMarkerToMapThread.interrupt();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        _contactsService.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The search menu is built only while the navigation drawer is closed; menu.clear removes
        // items added before this fragment.
        if(!_androidManager.isDrawerOpen()) {
            menu.clear();
            inflater.inflate(R.menu.menu_obvonormapfragment, menu);

            MenuItem menuItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setQueryHint("City or Zip");
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(new SearchQueryListener());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        // Only the filter item is handled here; every item is still passed to the superclass.
        switch(itemId) {
            case R.id.filter:
                goToFilterSelection();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    // Interface Methods
    @Override
    public void onMapCreated()
    {
        // Called by CustomMapFragment once its map is ready, which is the first moment getMap can
        // be asked for.
        initializeView();
    }

    @Override
    public void onFilterChanged() {
        // Only marks the need; the refresh is done in onResume so it runs when the fragment is
        // visible again.
        _needToRefresh = true;
    }

    // Inner Classes
    private class MapTouchListener implements TouchWrapper.TouchListener
    {
        private Timer timer;
        private TimerTask timerTask;
        protected MapTouchListener()
        {
            // A timer and task are created up front but not scheduled, so interrupt can be called
            // before the first touch without null fields.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(_filterActive)
                            {
                                updateContactsShownView();
                            }
                            else
                            {
                                requestContactsFromLocation();
                            }
                        }
                    });

                }
            };
        }

        /**
         * Both timer and task are cancelled; a cancelled Timer cannot schedule again, which is why
         * onUpMotion builds a new one.
         */
        public void interrupt() {
            timer.cancel();
            timerTask.cancel();
        }

        @Override
        public void onDownMotion()
        {
            interrupt();
        }

        @Override
        public void onUpMotion()
        {
            // Each lift builds a new timer and task because the previous ones were cancelled on
            // the preceding touch down.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(_filterActive)
                            {
                                updateContactsShownView();
                            }
                            else
                            {
                                requestContactsFromLocation();
                            }
                        }
                    });

                }
            };
            // The task runs on a Timer thread, so it posts to the main looper before touching
            // views or the map; a new touch within 1500 ms cancels it.
            timer.schedule(timerTask, MAP_REQUEST_DELAY);
        }
    }
    /**
     * Maps the position of a preset-filter spinner to an action: 0 clears filters, 1 applies
     * classmates, 2 applies professionals.
     */
    private class PreCannedFilterListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            // While this flag is set, the first selection event is treated as the spinner's
            // initial setup and ignored once.
            if(_initializingSpinner)
            {
                _initializingSpinner = false;
                return;
            }

            // Case 0 clears every selected filter, redraws the banner and searches the visible
            // region with no filter.
            switch(i) {
                // Default
                case 0: {
                    _contactsService.clearAllSelectedFilters();
                    renderFilterDisplay();
                    requestContactsFromLocation();
                    break;
                }

                // Classmates
                case 1: {
                    onClassmatesPrecannedFilter();
                    break;
                }

                // Professional
                case 2: {
                    onProfessionalsPrecannedFilter();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
    /**
     * Handles the filtered search started from onActivityResult; results are not bounded by the
     * map region, though markers are added only for visible addresses.
     */
    private class GetContactsCallback extends DefaultCallback<ContactsSearchResponse>
    {
        @Override
        public void onSuccess(final ContactsSearchResponse response)
        {
            // Old markers, the marker map and the contact list are cleared before new results so
            // counts never mix two searches.
            _markerToPersonMap.clear();
            _googleMap.clear();
            _contacts.clear();
            _totalContacts = response.getTotalContacts();
            _contactsProgressBar.setVisibility(View.INVISIBLE);
            _countView.setVisibility(View.VISIBLE);

            final Handler handler = new Handler(Looper.getMainLooper());
            // The loop runs off the main thread but only posts work; every map and list change
            // happens inside the posted tasks on the main thread.
            _addMarkerToMapThread = new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    List<Contact> contactSearchItemList = response.getContactSearchItemList();
                    for (final Contact contact : contactSearchItemList) {
                        List<Address> addressList = contact.getAddressList();
                        // Contacts with no addresses get no task, so they never enter _contacts or
                        // the count.
                        if (addressList == null || addressList.isEmpty()) {
                            continue;
                        }

                        // One task per contact keeps the main thread free between markers; the
                        // count view updates after each one.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A marker posted before the screen went away is dropped.
                                if (!isAdded()) return;
                                addEachAddressToMap(contact);
                                _contacts.add(contact);
                                updateContactsShownView();
                            }
                        });
                    }
                }
            };
            _addMarkerToMapThread.start();
        }

        @Override
        public void onFailure(ObvonorResponse response)
        {
            _contactsProgressBar.setVisibility(View.INVISIBLE);
            _countView.setVisibility(View.VISIBLE);
            super.onFailure(response);
        }
    }
    /**
     * Handles searches bounded by the visible map region, started from
     * requestContactsFromLocation.
     */
    private class GetContactsByLocationCallback extends DefaultCallback<ContactsSearchResponse>
    {
        @Override
        public void onSuccess(final ContactsSearchResponse response)
        {
            _markerToPersonMap.clear();
            _googleMap.clear();
            _contacts.clear();

            // The map is cleared even when the fragment is hidden, but results are dropped then
            // and the spinner is left as it is.
            if(!(isAdded() && isVisible()))
            {
                return;
            }

            _totalContacts = response.getTotalContacts();
            _contactsProgressBar.setVisibility(View.INVISIBLE);
            _countView.setVisibility(View.VISIBLE);
            final Handler handler = new Handler(Looper.getMainLooper());

            _addMarkerToMapThread = new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    List<Contact> contactSearchItemList = response.getContactSearchItemList();
                    for (final Contact contact : contactSearchItemList) {
                        List<Address> addressList = contact.getAddressList();
                        if (addressList == null || addressList.isEmpty()) {
                            continue;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A marker posted before the screen went away is dropped.
                                if (!isAdded()) return;
                                addEachAddressToMap(contact);
                                _contacts.add(contact);
                                updateContactsShownView();
                            }
                        });
                    }
                }
            };
            _addMarkerToMapThread.start();
        }

        @Override
        public void onFailure(ObvonorResponse response)
        {
            _contactsProgressBar.setVisibility(View.INVISIBLE);
            _countView.setVisibility(View.VISIBLE);
            super.onFailure(response);
        }
    }
    private class NavigationClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // A pending pan-triggered search is cancelled so it does not race with the search
            // queued below.
            _mapTouchListener.interrupt();
            Location currentLocation = _locationManager.getLocation();

            if(currentLocation != null)
            {
                // Zoom level 13 matches the other camera moves in this class.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 13.0F);
                _googleMap.animateCamera(cameraUpdate, 100, null);

                Handler handler = new Handler(Looper.getMainLooper());
                // The delay is 1500 / 10 = 150 ms, longer than the 100 ms camera animation, so the
                // search reads the bounds after the camera settles.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestContactsFromLocation();
                    }
                }, MAP_REQUEST_DELAY/10);
            }
        }
    }
    private class ClearFilterClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Clearing filters also ends filtered mode, so later pans fetch by region again.
            _mapTouchListener.interrupt();
            _contactsService.clearAllSelectedFilters();
            _touchView.setTouchListener(_mapTouchListener);
            _filterActive = false;
            renderFilterDisplay();
            requestContactsFromLocation();
        }
    }
    private class PersonMarkerClickListener implements GoogleMap.OnMarkerClickListener
    {
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            // Returning true stops the map's default marker handling, so the info window is shown
            // here by hand and the pending search is cancelled to keep it open.
            marker.showInfoWindow();
            _mapTouchListener.interrupt();
            return true;
        }
    }
    private class PersonInfoClickListener implements GoogleMap.OnInfoWindowClickListener
    {
        @Override
        public void onInfoWindowClick(Marker marker)
        {
            // The contact is found by marker id through the map filled in addEachAddressToMap.
            Contact person = _markerToPersonMap.get(marker.getId());

            Bundle contactBundle = Contact.Converter.toBundle(person, new Bundle());

            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("EXTRA_POI_PERSON", contactBundle);
            startActivity(intent);
        }
    }
    private class ListClickListener implements View.OnClickListener
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view)
        {
            ArrayList<Bundle> bundleList = new ArrayList<Bundle>();
            for(Contact contact : _contacts) {
                bundleList.add(Contact.Converter.toBundle(contact, new Bundle()));
            }

            // The region corners travel with the intent so the list screen knows which area these
            // contacts cover.
            VisibleRegion visibleRegion = _googleMap.getProjection().getVisibleRegion();
            double minLat = visibleRegion.latLngBounds.southwest.latitude;
            double minLng = visibleRegion.latLngBounds.southwest.longitude;
            double maxLat = visibleRegion.latLngBounds.northeast.latitude;
            double maxLng = visibleRegion.latLngBounds.northeast.longitude;

            Intent intent = new Intent(getActivity(), NearbyActivity.class);
            intent.putExtra("EXTRA_MIN_LAT", minLat);
            intent.putExtra("EXTRA_MIN_LNG", minLng);
            intent.putExtra("EXTRA_MAX_LAT", maxLat);
            intent.putExtra("EXTRA_MAX_LNG", maxLng);
            intent.putExtra("EXTRA_TOTAL_CONTACTS", _totalContacts);

            ArrayList<Bundle> contactBundleList = new ArrayList<Bundle>();
            for(Contact contact : _contacts)
            {
                contactBundleList.add(Contact.Converter.toBundle(contact, new Bundle()));
            }

            // Each contact goes as a Bundle made by Contact.Converter, inside a parcelable list
            // under "contact_list".
            intent.putParcelableArrayListExtra("contact_list", contactBundleList);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_slide_in_up, R.anim.stay_still);
        }
    }

    // Private Methods
    private void initializeView()
    {
        // getMap can return null, in which case the user is offered the store listing for the maps
        // app instead of a map.
        _googleMap = _customMapFragment.getMap();
        if(_googleMap == null)
        {
            DialogManager.AlertDialogBuilder builder = new DialogManager.AlertDialogBuilder(getActivity());
            builder.setTitle(R.string.Update_Maps);
            builder.setMessage(R.string.Must_Update_Maps);
            builder.setPositiveButton(R.string.Update_Maps, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.apps.maps")));
                    // The host activity is finished after the store is opened, since this screen
                    // cannot work without a map.
                    getActivity().finish();
                }
            });
            builder.show();
        }
        else
        {
            _googleMap.getUiSettings().setZoomControlsEnabled(false);
            _googleMap.setMyLocationEnabled(true);
            _googleMap.setBuildingsEnabled(true);
            _googleMap.setOnMarkerClickListener(new PersonMarkerClickListener());
            _googleMap.setOnInfoWindowClickListener(new PersonInfoClickListener());
            _googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Starts from an empty map; markers come only from the search results that follow.
            _googleMap.clear();

            Location location = _locationManager.getLocation();
            // Without a device location the camera moves to fixed default coordinates and searches
            // at once; with one, the delayed path in initializeUserLocation is used.
            if(location == null)
            {
                _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.3584, -71.0598), 13.0F));

                requestContactsFromLocation();
            }
            else
            {
                initializeUserLocation(location);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                // 9992 is the request code used by goToFilterSelection, so this handles results of
                // the filter screen.
                case 9992:
                {
                    _currentOffset = 0;
                    _contactsService.getContacts(_currentOffset, new GetContactsCallback());
                    _countView.setVisibility(View.INVISIBLE);
                    _contactsProgressBar.setVisibility(View.VISIBLE);
                    // Marks filtered mode so later pans only update the count instead of replacing
                    // these results with a region search.
                    _filterActive = true;
                    break;
                }
            }
        }
    }
    private void goToFilterSelection()
    {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // The same 9992 code is matched in onActivityResult.
        startActivityForResult(intent, 9992);
        getActivity().overridePendingTransition(R.anim.activity_slide_in_up, R.anim.stay_still);
    }
    private void renderFilterDisplay()
    {
        List<Filter> basicFilters = _contactsService.getBasicFilters();
        List<Filter> advancedFilters = _contactsService.getAdvancedFilters();

        StringBuilder builder = new StringBuilder();
        String filterTitle = _contactsService.getFilterTitle();
        // A non-empty filter title takes precedence over text built from the basic and advanced
        // filters.
        if(filterTitle != null && !filterTitle.isEmpty())
        {
            builder.append(filterTitle);
        }
        else
        {
            builder.append(FilterUtils.getFilterText(basicFilters, advancedFilters));
        }

        if(builder.length() > 0)
        {
            String filterStr = builder.toString();
            // Long text is cut to 59 characters plus "...", so a 75-character filter string
            // becomes 62 characters.
            if(builder.length() > 60)
            {
                filterStr = filterStr.substring(0, 59);
                filterStr += "...";
            }

            // Substitute in the body text
            _filterInfoView.setText(String.format(getString(R.string.Filtering_By), filterStr));
            _filterInfoContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            // With no filter text the whole banner is hidden.
            _filterInfoView.clearComposingText();
            _filterInfoContainer.setVisibility(View.GONE);
        }
    }
    private void addEachAddressToMap(Contact contact)
    {
        List<Address> addressList = contact.getAddressList();
        for(Address address : addressList)
        {
            // The bounds are read for each address, so every check uses the camera at the moment
            // the marker task runs.
            VisibleRegion visibleRegion = _googleMap.getProjection().getVisibleRegion();
            double visibleMaxLng = visibleRegion.latLngBounds.northeast.longitude;
            double visibleMinLat = visibleRegion.latLngBounds.southwest.latitude;
            double visibleMinLng = visibleRegion.latLngBounds.southwest.longitude;
            double visibleMaxLat = visibleRegion.latLngBounds.northeast.latitude;
            LatLng latLng = address.getLatLng();
            if(latLng != null)
            {
                double latitude = latLng.latitude;
                double longitude = latLng.longitude;

                Marker marker = null;
                // Strict comparisons: only addresses inside the visible bounds get a marker, and a
                // point exactly on an edge is skipped.
                if(longitude < visibleMaxLng && longitude > visibleMinLng && latitude < visibleMaxLat && latitude > visibleMinLat){
                    // The pin bitmap comes from the DNA response; if building these options throws
                    // NullPointerException, the marker is added with the map's default icon.
                    try
                    {
                        MarkerOptions options = new MarkerOptions()
                                .title(contact.getFirstName() + " " + contact.getLastName())
                                .position(latLng)
                                .snippet(contact.getYear())
                                .icon(_obvonorService.getDnaResponse().getPinDropBitmap());
                        marker = _googleMap.addMarker(options);
                    }
                    catch(NullPointerException e)
                    {
                        MarkerOptions options = new MarkerOptions()
                                .title(contact.getFirstName() + " " + contact.getLastName())
                                .position(latLng)
                                .snippet(contact.getYear());
                        marker = _googleMap.addMarker(options);
                    }
                    // Each added marker is recorded so a later info window tap can find its
                    // contact.
                    _markerToPersonMap.put(marker.getId(), contact);
                }
            }
        }
    }
    private void requestContactsFromLocation()
    {
        // The search covers exactly the current visible bounds, southwest to northeast corner,
        // from offset 0.
        VisibleRegion visibleRegion = _googleMap.getProjection().getVisibleRegion();
        double visibleMaxLng = visibleRegion.latLngBounds.northeast.longitude;
        double visibleMinLat = visibleRegion.latLngBounds.southwest.latitude;
        double visibleMinLng = visibleRegion.latLngBounds.southwest.longitude;
        double visibleMaxLat = visibleRegion.latLngBounds.northeast.latitude;

        // The count is hidden and the spinner shown until the callback's onSuccess or onFailure
        // swaps them back.
        _contactsService.getContactsByLocation(visibleMinLat, visibleMinLng, visibleMaxLat, visibleMaxLng, 0, new GetContactsByLocationCallback());
        _countView.setVisibility(View.INVISIBLE);
        _contactsProgressBar.setVisibility(View.VISIBLE);
    }
    private void onProfessionalsPrecannedFilter()
    {
        // Check if user has linked in account
        if(_lidsService.getLinkedInObject() == null)
        {
            // Without a LinkedIn object the professionals filter is not applied; the user is told
            // and sent to the settings screen.
            Toast.makeText(getActivity(), R.string.Connect_With_LinkedIn_To_Use, Toast.LENGTH_SHORT).show();
            _androidManager.replaceFragment(SettingsFragment.getInstance());
        }
        else
        {
            // Other filters are cleared first so the professionals filter is the only one applied.
            _contactsService.clearAllSelectedFilters();
            _contactsService.applyProfessionalsFilter();
            renderFilterDisplay();
            requestContactsFromLocation();
        }
    }
    private void onClassmatesPrecannedFilter()
    {
        // As with professionals, filters are cleared first so classmates is the only filter
        // applied.
        _contactsService.clearAllSelectedFilters();
        _contactsService.applyClassmatesFilter();
        renderFilterDisplay();
        requestContactsFromLocation();
    }
    private void initializeUserLocation(Location location)
    {
        // Contacts kept from earlier are redrawn after the camera move, and only those whose
        // addresses fall inside the new bounds get markers.
        _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13.0F));

        if(!_contacts.isEmpty()) {
            for (Contact contact : _contacts) {
                addEachAddressToMap(contact);
            }
        }

        updateContactsShownView();

        final Handler handler = new Handler(Looper.getMainLooper());
        // After one second the location is marked initialized and a region search starts, which
        // also enables the search in onResume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _locationInitialized = true;
                requestContactsFromLocation();
            }
        }, 1000);
    }
    public void goToSearchLocation(String searchLocation) {
        // Geocoder lookups happen on the calling thread; the query-submit listener calls this from
        // the search view.
        Geocoder geocoder = new Geocoder(getActivity());

        try {
            List<android.location.Address> addressList = null;
            // A whole-number query such as "02134" asks for one match; anything else, such as
            // "Springfield", asks for up to five, and the first match is used either way.
            if(isInteger(searchLocation)) {
                addressList = geocoder.getFromLocationName(searchLocation, 1);
            }
            else {
                addressList = geocoder.getFromLocationName(searchLocation, 5);
            }

            // With no match the map and markers stay as they were; an IOException from the
            // Geocoder has the same effect.
            if(addressList != null && !addressList.isEmpty()) {
                android.location.Address address = addressList.get(0);
                _googleMap.clear();
                _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 13.0F));

                requestContactsFromLocation();
            }
        } catch (IOException e) {
        }
    }
    /**
     * Checks the text with Integer.parseInt: "-5" gives true, while "12345678901" overflows int
     * and gives false, as does "12a".
     */
    public boolean isInteger(String s) {
        boolean isValidInteger = false;
        try
        {
            Integer.parseInt(s);

            // s is a valid integer

            isValidInteger = true;
        }
        catch (NumberFormatException ex)
        {
            // s is not an integer
        }

        return isValidInteger;
    }

    // Subclasses
    public class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling; searches
            // start only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // The search runs first; the keyboard is then hidden using the window token of the
            // view from the overridden getView.
            goToSearchLocation(s);

            // - Force close the soft keyboard
            // =========================================================
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            // =========================================================
            return false;
        }
    }
}
