/*
 * Gives each screen a lifecycle that waits for the shared DomainServices and ApplicationManagers
 * singletons to finish binding, and adds an inactivity pin lock. Each lifecycle callback runs its
 * onServicesReady hook at once when neither holder is BINDING; otherwise it sets a flag. When both
 * holders report BINDED, onServicesInstantiated runs the setup hooks and replays the flagged
 * hooks. onPause arms a countdown from the DNA response's pin timeout, and a later onRestart shows
 * the pin dialog only if that countdown ran out. A logout from the dialog broadcasts the base
 * destroy key and opens the login choice screen.
 */
package com.obvonor.obvonor;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.widget.Toast;

import com.obvonor.obvonor.activities.LoginChoiceActivity;
import com.obvonor.obvonor.dialogs.EnterPinDialog;
import com.obvonor.obvonor.managers.ApplicationManagers;
import com.obvonor.obvonor.managers.IAndroidManager;
import com.obvonor.obvonor.mixpanel.MixpanelEvent;
import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;
import com.obvonor.obvonor.receivers.DestroyReceiver;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IObvonorService;
import com.obvonor.obvonor.services.ILidsService;
import com.obvonor.obvonor.services.ServiceListener;
import com.obvonor.obvonor.services.ServiceStatus;

public abstract class BaseActivity extends ActionBarActivity implements ServiceListener {

    /**
     * Countdown whose only effect is to set _isPincode when it runs out; ticks are ignored, so the
     * 1000 ms interval given in onPause only sets how often the empty onTick fires.
     */
    class TimerCount extends CountDownTimer {
        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            _isPincode = true;
        }

        @Override
        public void onTick(long millisUntilFinished) { }
    }

    /**
     * Holds the countdown from the latest onPause so onResume can cancel it; a new instance
     * replaces it on each pause while the pin is enabled.
     */
    private TimerCount timerCount;

    private DestroyReceiver _destroyReceiver;
    /**
     * Lifecycle events that arrived while a service holder was still BINDING; each flag is cleared
     * as its hook is replayed in onServicesInstantiated.
     */
    private boolean _propOnStart, _propOnResume, _propOnPause, _propOnStop;
    /**
     * Set only when the pin countdown expires and cleared only after the pin dialog is shown, so
     * it stays true across restarts while no pin is stored in preferences.
     */
    private boolean _isPincode = false;
    private IObvonorService _obvonorService;

    protected DomainServices _domainServices = DomainServices.getInstance();
    protected ApplicationManagers _applicationManagers = ApplicationManagers.getInstance();

    /**
     * Looked up from the singletons when the activity object is constructed, before onCreate, and
     * later used by the pin dialog and the logout callback.
     */
    private IAuthService _authService = _domainServices.getAuthService();
    private ILidsService _lidsService = _domainServices.getLidsService();
    private IAndroidManager _androidManager = _applicationManagers.getAndroidManager();

    /**
     * Listener callback registered in onCreate while a holder was still binding. It acts only when
     * both holders report BINDED, so a call after just one finishes does nothing and the work
     * waits for the other's call. It is synchronized, so calls from the two holders do not
     * interleave the flag checks. Flagged hooks replay in start, resume, pause, stop order
     * whatever order the events came in.
     */
    public synchronized void onServicesInstantiated() {

        if (_domainServices.getStatus() == ServiceStatus.BINDED && _applicationManagers.getStatus() == ServiceStatus.BINDED) {
            setActionBarColor();
            initializeServices();
            initializeView();

            if (_propOnStart) {
                _propOnStart = false;
                onServicesReadyStart();
            }
            if (_propOnResume) {
                _propOnResume = false;
                onServicesReadyResume();
            }
            if (_propOnPause) {
                _propOnPause = false;
                onServicesReadyPause();
            }
            if (_propOnStop) {
                _propOnStop = false;
                onServicesReadyStop();
            }
        }

    }

    /**
     * The default of -1 means onCreate sets no content view; a subclass that returns a layout id
     * gets it set before any service setup.
     */
    protected int getViewRes() { return -1; }

    protected void initializeView() { }

    protected void initializeServices() { }

    /**
     * The default resume hook registers this activity as the current one with the Android manager;
     * overrides must call super to keep that registration.
     */
    protected void onServicesReadyResume() {
        _applicationManagers.getAndroidManager().setCurrentActivity(this);
    }

    protected void onServicesReadyStart() { }

    protected void onServicesReadyPause() { }

    protected void onServicesReadyStop() { }

    /**
     * Broadcast action the destroy receiver is registered for; a subclass can return another key
     * to have its receiver registered for a different broadcast.
     */
    protected String getDestoryIntentKey()
    {
        return "BROADCAST_DESTROY";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (getViewRes() != -1) setContentView(getViewRes());

        // Registered here and unregistered in onDestroy, so each instance holds one registration
        // for its lifetime.
        _destroyReceiver = new DestroyReceiver(this);
        registerReceiver(_destroyReceiver, new IntentFilter(getDestoryIntentKey()));

        _domainServices = DomainServices.getInstance();
        // Here "not BINDING" counts as ready, while onServicesInstantiated waits for BINDED. If
        // either holder is still binding, setup is deferred and this activity listens to both
        // holders.
        if (_domainServices.getStatus() != ServiceStatus.BINDING && _applicationManagers.getStatus() != ServiceStatus.BINDING)
        {
            _applicationManagers.getAndroidManager().setCurrentActivity(this);
            setActionBarColor();

            initializeServices();
            initializeView();
        }
        else
        {
            _domainServices.registerListener(this);
            _applicationManagers.registerListener(this);
        }
    }

    @Override
    protected void onStop() {
        // Uses the same readiness check as the other lifecycle callbacks: run the stop hook now,
        // or leave it for onServicesInstantiated to replay.
        if (_domainServices.getStatus() != ServiceStatus.BINDING && _applicationManagers.getStatus() != ServiceStatus.BINDING)
        {
            onServicesReadyStop();
        }
        else
        {
            _propOnStop = true;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(_destroyReceiver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (_domainServices.getStatus() != ServiceStatus.BINDING && _applicationManagers.getStatus() != ServiceStatus.BINDING)
        {
            onServicesReadyPause();
        }
        else
        {
            _propOnPause = true;
        }

        super.onPause();
        // Only a pin-enabled DNA response starts the countdown; with no service or no response
        // nothing is scheduled and the pin lock does not arm.
        _obvonorService = _domainServices.getObvonorService();
        if (_obvonorService != null) {
            GetDNAResponse dnaResponse = _obvonorService.getDnaResponse();
            if (dnaResponse != null) {
                if (dnaResponse.getPincode()) {
                    // The timeout is read in seconds and converted to milliseconds; for example, a
                    // pinTimeout of 30 gives a 30000 ms countdown.
                    int pincodeTimeout = _domainServices.getObvonorService().getDnaResponse().getpinTimeout() * 1000;
                    timerCount = new TimerCount(pincodeTimeout, 1000);
                    timerCount.start();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back before the timeout: this pause's countdown is dropped; the next pause starts one.
        if (timerCount != null) timerCount.cancel();

        if (_domainServices.getStatus() != ServiceStatus.BINDING && _applicationManagers.getStatus() != ServiceStatus.BINDING)
        {
            onServicesReadyResume();
        }
        else
        {
            _propOnResume = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (_domainServices.getStatus() != ServiceStatus.BINDING && _applicationManagers.getStatus() != ServiceStatus.BINDING)
        {
            onServicesReadyStart();
        }
        else
        {
            _propOnStart = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        _obvonorService = _domainServices.getObvonorService();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        GetDNAResponse dnaResponse = _obvonorService.getDnaResponse();
        if (dnaResponse != null) {
            
            // Shows the pin dialog only when the countdown finished since the last pause and a pin
            // is stored; an empty stored value skips the dialog but leaves _isPincode set.
            if (dnaResponse.getPincode() && _isPincode) {
                if (!preferences.getString(getString(R.string.Pincode_sharedpreferences), "").equals("")) {
                    new EnterPinDialog(BaseActivity.this, _authService, new LogoutCallback()).show();
                    _isPincode = false;
                }
            }

        }

        // Whenever a session exists at restart, an auth-finished analytics event is sent under the
        // name from resources.
        if (DomainServices.getInstance().getAuthService().getSession() != null) {

            MixpanelEvent authfinished = new MixpanelEvent(this);

            authfinished.authfinishedEvent(getString(R.string.Auth_finished_event));
        }
    }

    public void disableInteractions() { }
    public void enableInteractions() { }

    /**
     * Colors the action bar with the DNA primary color only when both an organization and a DNA
     * response are present; otherwise the bar keeps its current look.
     */
    protected void setActionBarColor() {
        Organization organization = _domainServices.getAuthService().getOrganization();
        GetDNAResponse dnaResponse = _domainServices.getObvonorService().getDnaResponse();

        if (organization != null && dnaResponse != null) {
            ActionBar bar = getSupportActionBar();
            bar.setBackgroundDrawable(new ColorDrawable(dnaResponse.getPrimaryColor()));

            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Callback handed to EnterPinDialog from onRestart.
     */
    private class LogoutCallback extends DefaultCallback<ObvonorResponse> {
        @Override
        public void onSuccess(ObvonorResponse response) {
            // Logs out, then broadcasts the base destroy key before opening the login choice
            // screen; activities whose getDestoryIntentKey returns another key register for a
            // different action and are not matched by this broadcast.
            _authService.logoutUser();

            sendBroadcast(new Intent("BROADCAST_DESTROY"));
            Intent intent = new Intent(BaseActivity.this, LoginChoiceActivity.class);
            startActivity(intent);
        }

        @Override
        public void onFailure(ObvonorResponse response) {
            super.onFailure(response);

            // On failure no logout happens; the progress bar is hidden and a retry toast is shown.
            _androidManager.setProgressBarVisibility(false);
            Toast.makeText(getApplicationContext(), R.string.Server_Error_Try_Again, Toast.LENGTH_SHORT).show();
        }
    }

}
