/*
 * Waiting screen shown while the user's request to join the current organization is pending. Once
 * services are ready on resume, a java.util.Timer checks the user's affiliation status every 20
 * seconds, and pause stops it. On APPROVED the user is stored, filter options for the DNA facets
 * are loaded, polling stops and the main screen opens; any other status leaves the screen waiting
 * for the next check. The menu offers logout to the login choice screen, and in mutable builds an
 * up button that logs out and opens the organization picker.
 */
package com.obvonor.obvonor.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.Timer;
import java.util.TimerTask;

public class AffiliationRequestPendingActivity extends BaseActivity {

    private IObvonorService _obvonorService;
    private IAuthService _authService;
    private IContactService _contactService;
    private IAndroidManager _androidManager;

    private Timer _affiliationCheckTimer;
    private TimerTask _affiliationCheckTask;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.affiliation_request_pending, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both items log out first; logout also broadcasts this screen's auth destroy key, while home
     * returns to the organization picker so another community can be chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.logout:
                _authService.logoutUser();
                goToLoginChoice();
                break;
            case android.R.id.home:
                _authService.logoutUser();
                goToCommunityPicker();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        setContentView(R.layout.layout_affiliation_request_pending);
    }

    @Override
    protected void initializeServices() {
        super.initializeServices();
        setContentView(R.layout.layout_affiliation_request_pending);

        _authService = _domainServices.getAuthService();
        _contactService = _domainServices.getContactService();
        _obvonorService = _domainServices.getObvonorService();
        _androidManager = _applicationManagers.getAndroidManager();

        ActionBar actionBar = getSupportActionBar();
        // The mutable resource decides whether the user may switch communities. True shows the
        // switch title and an up button, which onOptionsItemSelected handles as home. False shows
        // the header icon from the DNA response and hides up.
        boolean isMutable = Boolean.parseBoolean(MyApplication.getContext().getResources().getString(R.string.mutable));
            if (isMutable) {
                setTitle(R.string.Switch_Community);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }else {
                actionBar.setIcon(_obvonorService.getDnaResponse().getHeaderDrawable(getResources()));
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

    }

    @Override
    protected void onServicesReadyResume() {
        super.onServicesReadyResume();

        initializeTimer();
    }

    /**
     * Stops polling before the base pause hook so no check starts while paused;
     * onServicesReadyResume starts a fresh timer.
     */
    @Override
    protected void onServicesReadyPause() {
        if(_affiliationCheckTimer != null) {
            cancelTimer();
        }

        super.onServicesReadyPause();
    }

    @Override
    protected String getDestoryIntentKey() {
        return "BROADCAST_DESTROY_AUTH";
    }

    /**
     * Does nothing when no timer is running. The fields are nulled because a cancelled
     * java.util.Timer cannot be scheduled again, so the next resume builds new ones.
     */
    private void cancelTimer() {
        if(_affiliationCheckTimer != null) {
            _affiliationCheckTimer.cancel();
            _affiliationCheckTask.cancel();

            _affiliationCheckTimer = null;
            _affiliationCheckTask = null;
        }
    }

    private void initializeTimer() {
        _affiliationCheckTimer = new Timer();
        _affiliationCheckTask = new AffiliationCheckTask();
        // Zero delay and a 20000 ms fixed-rate period: the first check runs at once and then every
        // 20 seconds, on the timer's background thread.
        _affiliationCheckTimer.scheduleAtFixedRate(_affiliationCheckTask, 0, 20000);
    }

    private void goToLoginChoice() {
        Intent intent = new Intent(this, LoginChoiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Sends the same key this screen returns from getDestoryIntentKey, so receivers registered
        // for it, this activity's own included, get it before finish.
        sendBroadcast(new Intent("BROADCAST_DESTROY_AUTH"));
        finish();
        overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
    }

    private void goToCommunityPicker() {
        Intent intent = new Intent(this, OrganizationPickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_hold_slide_in_up, R.anim.activity_slide_off_down);
    }

    private class AffiliationCheckTask extends TimerTask {
        @Override
        public void run() {

            // The task runs on the timer thread, so the progress bar change is posted to the main
            // looper, while the request itself is issued from the timer thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    _androidManager.setProgressBarVisibility(true);
                }
            });

            _authService.getMeRequest(new GetMeCallback());
        }
    }

    private class GetMeCallback extends DefaultCallback<User> {
        @Override
        public void onSuccess(User response) {
            Organization organization = _authService.getOrganization();
            // Status is looked up for the organization held by the auth service, which must
            // already be set when this callback runs.
            AffiliationRequestStatus userAffiliation = response.getAffiliationStatus(organization.getId());

            if (userAffiliation == AffiliationRequestStatus.APPROVED) {
                // get all the filters, then go directly to the main activity
                _authService.setUser(response);
                _contactService.getAllFilterOptions(_obvonorService.getDnaResponse().getDnaFacetList(), _obvonorService.getDnaResponse().getAdvanceDnaFacetList(), new GetAllFiltersCallback());
            } else {
                // Not yet approved: only the progress bar is hidden and the timer keeps running,
                // so the next tick checks again.
                _androidManager.setProgressBarVisibility(false);
            }
        }
    }

    private class GetAllFiltersCallback extends DefaultCallback<ObvonorResponse> {
        @Override
        public void onSuccess(ObvonorResponse response) {
            _androidManager.setProgressBarVisibility(false);


            // Polling stops only after the filters have loaded, just before switching screens.
            cancelTimer();
            goToMainActivity();
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);

            // The timer is left running on failure, so the next 20-second tick repeats the status
            // check and the filter load.
            _androidManager.setProgressBarVisibility(false);
            Toast.makeText(AffiliationRequestPendingActivity.this, R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
        }
    }

}
