/*
 * Keeps the user on an email-confirmation screen and polls the auth service every 20 seconds while
 * the activity is resumed, until the returned user has a confirmation time. Each poll either signs
 * in again with the email and password from the starting intent or refreshes the stored session,
 * and the response replaces the stored session and user. Once the user is confirmed, polling stops
 * and a dry-run affiliation picks the next screen. An approved affiliation is set on the user and
 * filter options are loaded before the main activity opens; any other outcome goes to the
 * affiliation request screen. A resend button asks for a new confirmation email and stays disabled
 * while that request runs.
 */
package com.obvonor.obvonor.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obvonor.obvonor.BaseActivity;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.commons.AffiliationRequestStatus;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.managers.IBitmapManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.Affiliation;
import com.obvonor.obvonor.models.AffiliationRequestResponse;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConfirmEmailActivity extends BaseActivity {

    private IObvonorService _obvonorService;
    private IAuthService _authService;
    private IContactService _contactsServices;
    private IAndroidManager _androidManager;
    private IBitmapManager _bitmapManager;

    private TextView _emailView;
    /**
     * Stays null when the intent has no EXTRA_PASSWORD, which makes every poll reuse the stored
     * session instead of signing in again.
     */
    private String _password;

    private Button _resendConfirmationEmailButton;

    /**
     * Timer and task exist only from onServicesReadyResume until cancelTimer runs; otherwise both
     * are null, which cancelTimer checks.
     */
    private Timer _emailCheckTimer;
    private TimerTask _emailCheckTask;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // Up navigation starts the login choice screen explicitly and finishes this one,
                // rather than relying on the back stack.
                Intent intent = new Intent(this, LoginChoiceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_in_left,
                        R.anim.activity_slide_out_right);
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //////////////
    // Overrides
    //////////////

    @Override
    public void disableInteractions() {
        // The progress bar and resend button are toggled together here, while the session poll
        // touches only the progress bar, so polling never disables resending.
        _androidManager.setProgressBarVisibility(true);
        _resendConfirmationEmailButton.setEnabled(false);
    }

    @Override
    public void enableInteractions() {
        _androidManager.setProgressBarVisibility(false);
        _resendConfirmationEmailButton.setEnabled(true);
    }

    @Override
    protected int getViewRes() {
        return R.layout.layout_confirm_email;
    }

    @Override
    protected void initializeView() {
        // Load action bar with dna logo
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needs the DNA response already held by the obvonor service; the header image loads
        // asynchronously and becomes the action bar icon in HeaderImageCallback.
        String headerAssetUrl = _obvonorService.getDnaResponse().getHeaderAssetUrl();
        _bitmapManager.get(headerAssetUrl, new HeaderImageCallback());

        _emailView = (TextView) findViewById(R.id.email);
        _resendConfirmationEmailButton = (Button) findViewById(R.id.resend_confirmation);
        _resendConfirmationEmailButton.setOnClickListener(new ResendConfirmationEmailClickListener());

        Intent data = getIntent();

        // If provided set the text of the textview to the email
        if (data.hasExtra("EXTRA_EMAIL")) {
            String emailStr = data.getStringExtra("EXTRA_EMAIL");
            _emailView.setText(emailStr);
        } else {
            User user = _authService.getCurrentUser();
            _emailView.setText(user.getEmail());
        }

        // if provided set the password for later use
        if (data.hasExtra("EXTRA_PASSWORD")) {
            _password = data.getStringExtra("EXTRA_PASSWORD");
        }

        MixpanelEvent verifyemailviewshown = new MixpanelEvent(this);
        verifyemailviewshown.verifyemailviewshownEvent(getString(R.string.Verify_email_view_shown_event));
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
    protected void onServicesReadyResume() {
        super.onServicesReadyResume();
        // A new Timer is made on each resume because a cancelled java.util.Timer cannot schedule
        // tasks again.
        _emailCheckTimer = new Timer();
        _emailCheckTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's background thread, so the request and the view
                // updates it triggers are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestSession();
                    }
                });
            }
        };

        // Delay 0 checks immediately on resume, then every 20000 ms (20 s) at a fixed rate.
        _emailCheckTimer.scheduleAtFixedRate(_emailCheckTask, 0, 20000L);
    }

    @Override
    protected void onServicesReadyPause() {
        // Stops polling while the screen is in the background; the next resume starts a new timer
        // with an immediate check.
        cancelTimer();
        super.onServicesReadyPause();
    }

    @Override
    protected String getDestoryIntentKey() {
        return "BROADCAST_DESTROY_AUTH";
    }

    /**
     * Both pause and a confirmed session call this; after the first call the null timer makes
     * later calls do nothing.
     */
    private void cancelTimer() {
        if (_emailCheckTimer != null) {
            _emailCheckTimer.cancel();
            _emailCheckTask.cancel();
            _emailCheckTimer = null;
            _emailCheckTask = null;
        }
    }

    ////////////////
    // Helper Methods
    ////////////////

    private void requestSession() {
        // SessionCallback hides this again for an unconfirmed or failed response; for a confirmed
        // user it stays shown until the affiliation or filter callbacks call enableInteractions.
        _androidManager.setProgressBarVisibility(true);
        // An empty password is treated the same as none, so the stored session is refreshed
        // instead.
        if (_password == null || _password.isEmpty()) {
            // if password is empty use current session
            _authService.getSessionRequest(_authService.getSession(), new SessionCallback());
        } else {
            _authService.createSession(_emailView.getText().toString(), _password, new SessionCallback());
        }
    }

    /**
     * Finishing means back does not return to the confirmation screen.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToRequestAffiliation() {
        Intent intent = new Intent(this, RequestAffiliationActivity.class);
        startActivity(intent);
        finish();
    }

    ////////////////
    // Inner classes
    ////////////////

    private class ResendConfirmationEmailClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The button stays disabled until ResendConfirmationCallback re-enables it on success
            // or failure.
            disableInteractions();
            _authService.resendConfirmationEmail(_emailView.getText().toString(),
                    new ResendConfirmationCallback());
        }
    }

    private class ResendConfirmationCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(ObvonorResponse response) {
            enableInteractions();
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            enableInteractions();
        }
    }

    private class SessionCallback extends DefaultCallback<SessionResponse> {

        @Override
        public void onSuccess(SessionResponse response) {
            // The new session is stored before confirmation is checked, so even an unconfirmed
            // poll refreshes the token that later session polls reuse.
            _authService.setSession(new Session(response.getExpireAt(), response.getToken(),
                    response.getCreatedAt()));
            _authService.setUser(response.getUser());

            // if user hasn't verfied their email stop here
            if (response.getUser().getConfirmedAt() == null) {
                _androidManager.setProgressBarVisibility(false);
            } else {
                // stop looking for the user to verify their email
                cancelTimer();
                // do a dry run affiliation
                _authService.dryRunAffiliation(new DryRunAffiliationCallback());
                // continue with auth process
            }
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            // Polling is not stopped on failure; the next timer tick simply retries.
            _androidManager.setProgressBarVisibility(false);
        }
    }

    private class DryRunAffiliationCallback extends DefaultCallback<AffiliationRequestResponse> {

        @Override
        public void onSuccess(AffiliationRequestResponse response) {
            // got response from network
            if (response.getStatus() == AffiliationRequestStatus.APPROVED) {
                // set user affiliation
                List<Affiliation> affiliationList = new ArrayList<Affiliation>();
                // The user's affiliation list is replaced with a single entry holding the approved
                // affiliation.
                affiliationList.add(response.getAffiliation());
                _authService.getCurrentUser().setAffiliationList(affiliationList);
                // get all filter options, then go to main activity
                _contactsServices
                        .getAllFilterOptions(_obvonorService.getDnaResponse().getDnaFacetList(),
                                _obvonorService.getDnaResponse().getAdvanceDnaFacetList(), new GetAllFiltersCallback());

                // These analytics events fire when the filter load starts, before
                // GetAllFiltersCallback reports its result.
                MixpanelEvent authfinished = new MixpanelEvent(ConfirmEmailActivity.this);
                authfinished.authfinishedEvent(getString(R.string.Auth_finished_event));

                MixpanelEvent veirfyemailsuccess = new MixpanelEvent(ConfirmEmailActivity.this);
                veirfyemailsuccess.verifyemailsuccessEvent(getString(R.string.Verify_email_success_event), getApplicationContext());
            } else {
                // Any status other than APPROVED, like a failed dry run below, leads to the
                // affiliation request screen.
                enableInteractions();
                // go to request affiliation
                goToRequestAffiliation();
            }
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            enableInteractions();
            // go to request affiliation
            goToRequestAffiliation();
        }
    }

    private class GetAllFiltersCallback extends DefaultCallback<ObvonorResponse> {

        @Override
        public void onSuccess(ObvonorResponse response) {
            enableInteractions();
            // The main activity opens only after the filter options have loaded.
            goToMainActivity();
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);
            // On failure the user stays here; polling was cancelled when confirmation was seen and
            // starts again only on the next resume.
            enableInteractions();
        }
    }

    private class HeaderImageCallback implements ImageLoader.ImageListener {

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley's ImageLoader can call back immediately with a null bitmap before the image
            // has loaded, so only a real bitmap replaces the icon.
            if (response.getBitmap() != null) {
                getSupportActionBar().setIcon(
                        new BitmapDrawable(getResources(), response.getBitmap()));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }
}
