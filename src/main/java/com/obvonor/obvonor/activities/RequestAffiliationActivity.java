package com.obvonor.obvonor.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.adapters.AffiliationRequestListAdapter;
import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.Affiliation;
import com.obvonor.obvonor.models.AffiliationRequestParams;
import com.obvonor.obvonor.models.AffiliationRequestResponse;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks to join the current organization with the parameters the DNA response names. An approved
 * request loads the filters and opens the main screen; any other answer opens the pending screen.
 */
public class RequestAffiliationActivity extends BaseActivity {

    private IAuthService _authService;
    private IContactService _contactService;
    private IObvonorService _obvonorService;
    private IAndroidManager _androidManager;

    private List<AffiliationRequestParams> _params = new ArrayList<AffiliationRequestParams>();
    private MenuItem _sendButton;

    @Override
    protected void initializeServices() {
        super.initializeServices();
        _authService = _domainServices.getAuthService();
        _contactService = _domainServices.getContactService();
        _obvonorService = _domainServices.getObvonorService();
        _androidManager = _applicationManagers.getAndroidManager();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.activity_request_affiliation);

        GetDNAResponse dnaResponse = _obvonorService.getDnaResponse();
        ((TextView) findViewById(R.id.copy)).setText(dnaResponse.getAffiliationRequestCopy());
        ((TextView) findViewById(R.id.subcopy)).setText(dnaResponse.getAffiliationRequestSubcopy());

        for (String key : dnaResponse.getRequestParameters()) {
            AffiliationRequestParams param = new AffiliationRequestParams();
            param.setRequestParamKey(key);
            _params.add(param);
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new AffiliationRequestListAdapter(this, _params));

        new MixpanelEvent(this).affiliationrequestviewshownEvent(getString(R.string.Affiliation_request_view_shown_event));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        getMenuInflater().inflate(R.menu.affiliation_request_pending, menu);
        _sendButton = menu.findItem(R.id.send);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                // The adapter stores a value only when its field loses focus.
                if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
                _androidManager.setProgressBarVisibility(true);
                _sendButton.setEnabled(false);
                _authService.doAffilationRequest(_params, new AffiliationRequestCallback());
                new MixpanelEvent(this).affiliationrequestsentEvent(getString(R.string.Affiliation_request_sent_event));
                break;
            case R.id.logout:
                _authService.logoutUser();
                goTo(LoginChoiceActivity.class);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getDestoryIntentKey() {
        return "BROADCAST_DESTROY_AUTH";
    }

    /**
     * The broadcast finishes this screen and the auth screens left under it; it goes out before
     * the next screen starts, as that one may listen for it too.
     */
    private void goTo(Class<?> activityClass) {
        sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));
        startActivity(new Intent(this, activityClass));
        overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
    }

    private class AffiliationRequestCallback extends DefaultCallback<AffiliationRequestResponse> {

        @Override
        public void onSuccess(AffiliationRequestResponse response) {
            if (response.getStatus() == AffiliationRequestStatus.APPROVED) {
                // MainActivity finds the user's contact through this affiliation.
                List<Affiliation> affiliationList = new ArrayList<Affiliation>();
                affiliationList.add(response.getAffiliation());
                _authService.getCurrentUser().setAffiliationList(affiliationList);
                _contactService.getAllFilterOptions(_obvonorService.getDnaResponse().getDnaFacetList(),
                        _obvonorService.getDnaResponse().getAdvanceDnaFacetList(), new GetAllFiltersCallback());
            } else {
                _androidManager.setProgressBarVisibility(false);
                goTo(AffiliationRequestPendingActivity.class);
            }
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            _androidManager.setProgressBarVisibility(false);
            if (response.getEtError() == ETErrors.USER_ALREADY_HAS_PENDING_REQUEST_ERROR) {
                goTo(AffiliationRequestPendingActivity.class);
            } else {
                _sendButton.setEnabled(true);
                Toast.makeText(RequestAffiliationActivity.this, R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetAllFiltersCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(ObvonorResponse response) {
            _androidManager.setProgressBarVisibility(false);
            goTo(MainActivity.class);
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            _androidManager.setProgressBarVisibility(false);
            _sendButton.setEnabled(true);
            Toast.makeText(RequestAffiliationActivity.this, R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
        }
    }
}
