/*
 * Lets the user pick an organization and then runs that pick through a chain of network steps
 * before choosing the next screen. Loading starts in initializeView: organizations are fetched,
 * then DNA org settings, and GetDNAOrgSettingsCallback turns these into a sorted visible list plus
 * a hidden list that appears only when the search text equals an entry's key. A tap migrates the
 * chosen organization, fetches its DNA response and downloads its header and pin-drop images. The
 * two image callbacks share the download flags and meet in notifyDownloadingFinished. After that
 * come the user profile, the filter options and an eligibility check that picks the affiliation
 * request, pending or main screen. Any failure while loading the list shows a retry view that
 * re-runs the request that failed.
 */
package com.obvonor.obvonor.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.adapters.OrganizationListAdapter;
import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.commons.LogUtils;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.managers.IBitmapManager;
import com.obvonor.obvonor.models.AffiliationRequestResponse;
import com.obvonor.obvonor.models.LegacyOrganization;
import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.models.OrganizationStatus;
import com.obvonor.obvonor.models.Product;
import com.obvonor.obvonor.models.ProductValue;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.requests.ABSRequest;
import com.obvonor.obvonor.networking.responses.DNAOrgSettingsResponse;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;
import com.obvonor.obvonor.networking.responses.GetOrganizationsResponse;
import com.obvonor.obvonor.networking.responses.MigrateLegacyOrganizationResponse;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationPickerActivity extends BaseActivity {

    /**
     * Starts empty and is filled only by GetDNAOrgSettingsCallback. The search filter and the
     * hidden-organization logic both work on its contents.
     */
    private OrganizationListAdapter _adapter;
    private IAndroidManager _androidManager;
    private IAuthService _authService;
    private IBitmapManager _bitmapManager;
    private IContactService _contactsServices;
    /**
     * DNA response of the current pick. It is replaced on each successful DNA fetch, and the image
     * callbacks write their bitmaps into it.
     */
    private GetDNAResponse _dnaResponse;
    private IObvonorService _obvonorService;
    /**
     * Set by the header image step and reset to false for each new DNA response. Together with
     * _pinDropDownloadFinished it gates notifyDownloadingFinished.
     */
    private boolean _headerDownloadFinished;
    /**
     * Organizations that have a non-empty key. They stay out of the list unless the search text
     * equals their key, ignoring case.
     */
    private List<LegacyOrganization> _hiddenOrganizationList;
    private LinearLayout _noOrganizationContainer;
    private ListView _organizationListView;
    private EditText _organizationSearchView;
    private boolean _pinDropDownloadFinished;
    /**
     * Holds the request and callback that last failed, so a tap on the retry view can re-send them
     * unchanged.
     */
    private RetryClickListener _retryClickListener;
    private LinearLayout _retryContainer;
    private SmoothProgressBar _smoothProgressBar;

    @Override
    public void onBackPressed() {
        // The transition override comes after super so the slide animation applies to this screen
        // closing.
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_slide_in_right,
                R.anim.activity_slide_out_left);
    }

    @Override
    public void disableInteractions() {
        // Called while a picked organization moves through the network chain, so further taps or
        // search edits can't start a second pick. enableInteractions undoes each of these three
        // changes.
        _organizationListView.setEnabled(false);
        _androidManager.setProgressBarVisibility(true);
        _organizationSearchView.setEnabled(false);
    }

    @Override
    public void enableInteractions() {
        _organizationListView.setEnabled(true);
        _androidManager.setProgressBarVisibility(false);
        _organizationSearchView.setEnabled(true);
    }

    @Override
    protected int getViewRes() {
        return R.layout.layout_organization_picker;
    }

    @Override
    protected void initializeView() {
        // Uses _authService, so initializeServices must already have set it.
        super.initializeView();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_organization_picker);
        actionBar.setDisplayShowCustomEnabled(true);

        _organizationSearchView = (EditText) actionBar.getCustomView()
                .findViewById(R.id.search);
        // Runs on every edit and drives both the list filter and the showing of hidden
        // organizations.
        _organizationSearchView.addTextChangedListener(new
                OrganizationTextChangeListener());

        _smoothProgressBar = (SmoothProgressBar) findViewById(R.id
                .progress_bar);

        _retryContainer = (LinearLayout) findViewById(R.id.retry);

        _noOrganizationContainer = (LinearLayout) findViewById(R.id
                .no_organization_container);

        _organizationListView = (ListView) findViewById(R.id
                .organization_list);
        _adapter = new OrganizationListAdapter(this,
                new ArrayList<LegacyOrganization>());
        _organizationListView.setAdapter(_adapter);
        _organizationListView.setOnItemClickListener(new
                OrganizationItemClickListener());

        _retryClickListener = new RetryClickListener();
        _retryContainer.setOnClickListener(_retryClickListener);

        // The progress bar keeps running until hideListLoading is called on success or on failure.
        showListLoading();

        // Created before the request because GetDNAOrgSettingsCallback adds keyed organizations to
        // it.
        _hiddenOrganizationList = new ArrayList<>();
        _authService.getOrganizationsRequest(new
                GetOrganizationCallback());
    }

    @Override
    protected void initializeServices() {
        super.initializeServices();
        _authService = _domainServices.getAuthService();
        _contactsServices = _domainServices.getContactService();
        _obvonorService = _domainServices.getObvonorService();
        _androidManager = _applicationManagers.getAndroidManager();
        _bitmapManager = _applicationManagers.getBitmapManager();
    }

    @Override
    protected String getDestoryIntentKey() {
        // Key returned to the base class for this screen's destroy broadcast. It differs from the
        // "BROADCAST_DESTROY" sent after a migration.
        return "BROADCAST_DESTROY_AUTH";
    }

    private void showListLoading() {
        _smoothProgressBar.setVisibility(View.VISIBLE);
        // progressiveStart begins the animation after the bar is made visible; hideListLoading
        // reverses both steps on a delay.
        _smoothProgressBar.progressiveStart();
    }

    /**
     * Routes on the current user's affiliation request for the chosen organization. No request
     * goes to the request screen and PENDING goes to the pending screen, and neither of these
     * finishes this activity. Any other status goes to the main screen, which finishes it.
     */
    private void checkForEligibility() {
        final AffiliationRequestResponse affiliationRequestResponse
                = _authService.getCurrentUser().getAffiliationRequest
                (_authService.getOrganization().getId());
        if (affiliationRequestResponse == null) {
            goToRequestAffiliation();
        } else if (affiliationRequestResponse.getStatus() ==
                AffiliationRequestStatus.PENDING) {
            goToRequestPending();
        } else {
            goToMainActivity();
        }
    }

    private void goToMainActivity() {
        final Intent mainScreenIntent = new Intent(this, MainActivity.class);
        startActivity(mainScreenIntent);

        handleExitAnimation();
    }

    /**
     * finish comes before the transition override so the slide animates this activity leaving.
     */
    private void handleExitAnimation() {
        finish();
        overridePendingTransition(R.anim.activity_slide_in_right,
                R.anim.activity_slide_out_left);
    }

    private void goToRequestPending() {
        final Intent affiliationRequestPendingIntent = new Intent(this,
                AffiliationRequestPendingActivity.class);
        startActivity(affiliationRequestPendingIntent);
    }

    private void goToRequestAffiliation() {
        final Intent requestAffiliationIntent = new Intent(this,
                RequestAffiliationActivity.class);
        startActivity(requestAffiliationIntent);
    }

    /**
     * With both a user and a session the flow continues by fetching the profile. Otherwise it
     * returns RESULT_OK, closes this screen and opens the login choice screen.
     */
    private void handleOrganizationPicked() {

        final User user = _authService.getCurrentUser();
        final Session session = _authService.getSession();

        if (user != null && session != null) {
            _authService.getMeRequest(new GetMeCallback());
        } else {
            enableInteractions();
            setResult(RESULT_OK);
            handleExitAnimation();

            final Intent loginChoiceIntent = new Intent(this, LoginChoiceActivity.class);
            startActivity(loginChoiceIntent);
        }
    }

    /**
     * Each image callback sets its own flag before calling this, so the first to finish only logs.
     * Only the call that sees both flags true stores the DNA response and goes on. It is
     * synchronized so the two callers can't both see the flags half-set.
     */
    private synchronized void notifyDownloadingFinished() {

        LogUtils.log("Header Finished: " + _headerDownloadFinished);
        LogUtils.log("PinDrop Finished: " + _pinDropDownloadFinished);

        if (_headerDownloadFinished && _pinDropDownloadFinished) {
            _obvonorService.setDnaResponse(_dnaResponse);
            handleOrganizationPicked();
        }
    }

    /**
     * Timing example: the animation stops 1000 ms after the call and the bar turns invisible 2000
     * ms after that, so 3 s in total. Both delays run on the main looper because they touch views.
     */
    private void hideListLoading() {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _smoothProgressBar.progressiveStop();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _smoothProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            }
        }, 1000);
    }

    private void getOrganizationsFailure(final ObvonorResponse
                                                 getOrganizationsResponse) {

        // Hides the list, the empty state and the search input so only the retry view is left to
        // act on.
        hideListLoading();

        _noOrganizationContainer.setVisibility(View.GONE);
        _organizationListView.setVisibility(View.GONE);
        _organizationSearchView.setEnabled(false);

        // The failed response carries its own request and callback, so a retry repeats exactly the
        // step that failed, either the organizations fetch or the org settings fetch.
        _retryClickListener.setCallback(getOrganizationsResponse
                .getCallback());
        _retryClickListener.setRequest(getOrganizationsResponse.getRequest());

        // The retry view becomes visible only after both setters have run, so a tap always finds a
        // request to execute.
        _retryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the migration started by a list tap. On success the chosen organization becomes
     * current and its DNA fetch begins.
     */
    private class MigrateLegacyOrganizationCallback extends DefaultCallback<MigrateLegacyOrganizationResponse> {

        @Override
        public void onSuccess(MigrateLegacyOrganizationResponse response) {
            final Organization organization = response.getOrganization();

            // Sent before the current organization is switched and before its DNA is requested.
            sendBroadcast(new Intent("BROADCAST_DESTROY"));
            // Stays disabled through the DNA, image, profile and filter steps. It is re-enabled by
            // a failure or by the filters callback.
            disableInteractions();

            _authService.setOrganization(organization);

            _obvonorService.getDNARequest(0, organization.getSlug(),
                    new GetDNACallback());
        }

        @Override
        public void onFailure(ObvonorResponse obvonorResponse) {
            enableInteractions();

            final ETErrors etError = obvonorResponse.getEtError();
            // A missing organization gets its own message; every other error falls back to the
            // default handling.
            if (etError == ETErrors.NOT_FOUND) {
                Toast.makeText(OrganizationPickerActivity.this, R.string
                                .Organization_Not_Found,
                        Toast.LENGTH_SHORT).show();
            } else {
                super.onFailure(obvonorResponse);
            }
        }
    }

    private class RetryClickListener implements View.OnClickListener {

        private Callback _callback;
        private ABSRequest _request;

        @Override
        public void onClick(View v) {
            // Restores the loading state that getOrganizationsFailure cleared, then re-sends the
            // stored request with its original callback.
            showListLoading();
            _retryContainer.setVisibility(View.GONE);
            _organizationSearchView.setEnabled(true);
            _request.executeHTTPRequest(_callback);
        }

        public void setCallback(final Callback callback) {
            this._callback = callback;
        }

        public void setRequest(final ABSRequest request) {
            this._request = request;
        }
    }

    private class OrganizationTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                                      final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start,
                                  final int before, final int count) {
        }

        /**
         * Each edit first removes every hidden organization, then adds back any whose key equals
         * the full text, ignoring case. For example, a key "abc" returns only when the text is
         * "abc" or "ABC", not "ab".
         */
        @Override
        public void afterTextChanged(final Editable s) {
            //Handle adding of Hidden Organization
            for (final LegacyOrganization legacyOrganization : _hiddenOrganizationList) {
                _adapter.remove(legacyOrganization);
                if (legacyOrganization.getKey().equalsIgnoreCase(s.toString())) {
                    _adapter.add(legacyOrganization);
                    _adapter.notifyDataSetChanged();
                }
            }
            // The filter runs after the hidden entries are settled. The empty-state view shows
            // only when zero rows match.
            _adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    _noOrganizationContainer.setVisibility(count > 0 ? View
                            .GONE : View.VISIBLE);
                }
            });
        }
    }

    private class OrganizationItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Reads through the parent rather than the backing list, so the position maps to the
            // filtered rows on screen.
            final LegacyOrganization legacyOrganization =
                    (LegacyOrganization) parent.getItemAtPosition(position);

            _authService.migrateLegacyOrganizationRequest
                    (legacyOrganization.getSlug(), new MigrateLegacyOrganizationCallback());
        }
    }

    /**
     * Last network step of a pick. Success re-enables the screen and hands routing to
     * checkForEligibility.
     */
    private class GetAllFiltersCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onFailure(ObvonorResponse obvonorResponse) {
            super.onFailure(obvonorResponse);

            enableInteractions();
            Toast.makeText(OrganizationPickerActivity.this, R.string
                    .Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ObvonorResponse data) {
            enableInteractions();
            checkForEligibility();
        }
    }

    private class PinDropImageDownloadCallback implements ImageLoader
            .ImageListener {

        @Override
        public void onResponse(ImageLoader.ImageContainer response,
                               boolean isImmediate) {
            // A response without a bitmap is skipped, since Volley can call this first with an
            // empty container. Only a response carrying a bitmap completes the step.
            if (response.getBitmap() != null) {
                _dnaResponse.setPinDropBitmap(response.getBitmap());
                _pinDropDownloadFinished = true;
                notifyDownloadingFinished();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed download still counts as finished, with no pin-drop bitmap, so the flow
            // never stalls on a missing image.
            _dnaResponse.setPinDropBitmap(null);
            _pinDropDownloadFinished = true;
            notifyDownloadingFinished();
        }
    }

    private class HeaderImageDownloadCallback implements ImageLoader
            .ImageListener {

        @Override
        public void onResponse(ImageLoader.ImageContainer response,
                               boolean isImmediate) {
            // The same rule as the pin-drop callback applies: only a response with a bitmap marks
            // the header step done.
            if (response.getBitmap() != null) {
                _dnaResponse.setHeaderBitmap(response.getBitmap());
                _headerDownloadFinished = true;
                notifyDownloadingFinished();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A header error leaves the bitmap null but completes the step, so
            // notifyDownloadingFinished can still go on.
            _dnaResponse.setHeaderBitmap(null);
            _headerDownloadFinished = true;
            notifyDownloadingFinished();
        }
    }

    /**
     * Runs after both images are in. It stores the profile, then loads filter options from the DNA
     * facet lists.
     */
    private class GetMeCallback extends DefaultCallback<User> {

        @Override
        public void onSuccess(User user) {
            _authService.setUser(user);
            // Without a DNA response there are no facets to build filters from, and the screens
            // after this one read it too, so the pick fails as a failed filter load does.
            if (_obvonorService.getDnaResponse() == null) {
                enableInteractions();
                Toast.makeText(OrganizationPickerActivity.this, R.string
                        .Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
                return;
            }
            // Both facet lists come from the DNA response stored in notifyDownloadingFinished.
            _contactsServices.getAllFilterOptions(_obvonorService
                    .getDnaResponse().getDnaFacetList(), _obvonorService
                    .getDnaResponse().getAdvanceDnaFacetList(), new GetAllFiltersCallback());
        }
    }

    private class GetDNACallback extends DefaultCallback<GetDNAResponse> {

        @Override
        public void onSuccess(GetDNAResponse dnaResponse) {
            // A null response skips the image steps and goes straight to handleOrganizationPicked.
            // GetMeCallback then checks whatever DNA response the service holds.
            if (dnaResponse != null) {
                _dnaResponse = dnaResponse;
                _obvonorService.setDnaResponse(_dnaResponse);
                _dnaResponse.fillPlaceholders(_authService.getOrganization().getSlug());
                // Both image steps start over for this pick; flags left set by an earlier pick
                // would let the flow go on before this pick's images are in.
                _headerDownloadFinished = false;
                _pinDropDownloadFinished = false;

                // With no header URL there is nothing to download, so the step is marked done at
                // once.
                if (_dnaResponse.getHeaderAssetUrl() != null) {
                    _bitmapManager.get(_dnaResponse.getHeaderAssetUrl(),
                            new HeaderImageDownloadCallback());
                } else {
                    _obvonorService.getDnaResponse().setHeaderBitmap(null);
                    _headerDownloadFinished = true;
                    notifyDownloadingFinished();
                }

                // If either pin-drop URL is missing, the bundled pushpin drawable is used and the
                // step is done at once. Only when both URLs exist does a download start.
                if (_dnaResponse.getPindropSmallAssetUrl() == null
                        || _dnaResponse.getPindropBigAssetUrl() == null) {
                    _dnaResponse.setPinDropBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.small_pushpin));
                    _pinDropDownloadFinished = true;
                    notifyDownloadingFinished();
                } else {
                    final Display display = getWindowManager().getDefaultDisplay();
                    final int height = display.getHeight();

                    // Display height picks the asset. For example, a height of 1920 downloads the
                    // big pin and a height of 800 downloads the small one, because the test is
                    // strictly greater than 800.
                    _bitmapManager.get(height > 800 ? _dnaResponse.getPindropBigAssetUrl() : _dnaResponse.getPindropSmallAssetUrl(),
                            new PinDropImageDownloadCallback());
                }

            } else {
                handleOrganizationPicked();
            }
        }
    }

    /**
     * Case-insensitive order by name. For example, "beta" comes after "Alpha". If either name is
     * null the pair compares as equal, so those entries keep no defined place.
     */
    private class SortOrganizationsAlphabetically implements Comparator {

        @Override
        public int compare(Object o, Object o2) {

            final LegacyOrganization leftOrganization = (LegacyOrganization) o;
            final LegacyOrganization rightOrganization = (LegacyOrganization) o2;

            final String leftName = leftOrganization.getName();
            final String rightName = rightOrganization.getName();

            return (leftName != null && rightName != null) ?
                    (leftName.compareToIgnoreCase(rightName)) : 0;
        }
    }

    private class GetDNAOrgSettingsCallback extends DefaultCallback<DNAOrgSettingsResponse> {

        /**
         * Maps organization id to organization so each settings product can be matched by its oid.
         * If two organizations share an id, the later one replaces the earlier.
         */
        private Map<String, Organization> _oidOrgMap;

        GetDNAOrgSettingsCallback(final List<Organization> organizationList) {
            _oidOrgMap = new HashMap<>();

            for (final Organization organization : organizationList) {
                _oidOrgMap.put(organization.getId(), organization);
            }
        }

        @Override
        public void onSuccess(DNAOrgSettingsResponse dnaOrgSettingsResponse) {
            final List<LegacyOrganization> legacyOrganizations = new ArrayList<>();
            final List<Product> productList = dnaOrgSettingsResponse.getSettingValues();

            // One LegacyOrganization is built for each product value labelled "Community". A
            // product with several such values produces several entries.
            for (final Product product : productList) {
                final List<ProductValue> productValues = product.getProductValues();
                for (final ProductValue productValue : productValues) {
                    if (productValue.getLabel().equals("Community")) {
                        final LegacyOrganization legacyOrganization = new
                                LegacyOrganization();
                        legacyOrganization.setOid(product.getOid());
                        legacyOrganization.setName(_oidOrgMap.get(product
                                .getOid()).getName());
                        legacyOrganization.setKey(productValue.getKey());
                        legacyOrganization.setStatus(productValue.getStatus()
                                .getName());
                        legacyOrganization.setSlug(_oidOrgMap.get(product
                                .getOid()).getSlug());
                        legacyOrganizations.add(legacyOrganization);
                    }
                }
            }

            final List<LegacyOrganization> selectedLegacyOrganizationList = new
                    ArrayList
                    <>();
            for (final LegacyOrganization legacyOrganization :
                    legacyOrganizations) {
                // PREVIEW, LIVE and TRIAL are always kept, BUILD only in debug builds, and any
                // other status is dropped.
                if (legacyOrganization.getStatus() == OrganizationStatus
                        .PREVIEW || legacyOrganization.getStatus() ==
                        OrganizationStatus.LIVE || legacyOrganization
                        .getStatus() == OrganizationStatus.TRIAL || (MyApplication.isDebug()
                        && legacyOrganization.getStatus() == OrganizationStatus.BUILD)) {

                    // Kept organizations with a non-empty key go to the hidden list. Those with a
                    // null or empty key are listed.
                    if (legacyOrganization.getKey() != null && !legacyOrganization.getKey().isEmpty()) {
                        _hiddenOrganizationList.add(legacyOrganization);
                    } else {
                        selectedLegacyOrganizationList.add(legacyOrganization);
                    }
                }
            }

            // Only the visible list is sorted. Hidden entries are appended by the search listener
            // in the order found.
            Collections.sort(selectedLegacyOrganizationList, new
                    SortOrganizationsAlphabetically());

            // The list becomes visible only here. Until now only the progress bar showed.
            hideListLoading();
            _adapter.addAll(selectedLegacyOrganizationList);
            _adapter.notifyDataSetChanged();
            _organizationListView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(final ObvonorResponse obvonorResponse) {
            super.onFailure(obvonorResponse);
            getOrganizationsFailure(obvonorResponse);
        }
    }

    private class GetOrganizationCallback extends DefaultCallback<GetOrganizationsResponse> {

        @Override
        public void onSuccess(final GetOrganizationsResponse getOrganizationsResponse) {
            // The organizations list is passed into the settings callback, which needs it to
            // resolve names and slugs by oid.
            _obvonorService.getDNAOrgSettingsRequest(new GetDNAOrgSettingsCallback(getOrganizationsResponse.getOrganizationList()));
        }

        @Override
        public void onFailure(final ObvonorResponse obvonorResponse) {
            super.onFailure(obvonorResponse);
            // Shares the failure path with the settings fetch, so either failure shows the same
            // retry view.
            getOrganizationsFailure(obvonorResponse);
        }
    }
}
