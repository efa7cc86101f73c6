/*
 * Turns each interface call into one request object and runs it with executeHTTPRequest, passing
 * the caller's callback on unchanged. None of these methods reads or writes the session,
 * organization or user held by ABSAuthService, so saving a result such as a new session is up to
 * the code handling the callback. Clients bind to the service and get it back through
 * AuthServiceBinder, which returns the running instance itself as an IAuthService.
 */
package com.obvonor.obvonor.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvonor.obvonor.models.AffiliationRequestParams;
import com.obvonor.obvonor.models.AffiliationRequestResponse;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.requests.AffiliationDryRunRequest;
import com.obvonor.obvonor.networking.requests.CreateSessionRequest;
import com.obvonor.obvonor.networking.requests.DestroySessionRequest;
import com.obvonor.obvonor.networking.requests.DoAffiliationRequest;
import com.obvonor.obvonor.networking.requests.GetLegacyOrganizationsRequest;
import com.obvonor.obvonor.networking.requests.GetLegacySessionRequest;
import com.obvonor.obvonor.networking.requests.GetMeRequest;
import com.obvonor.obvonor.networking.requests.GetOrganizationsRequest;
import com.obvonor.obvonor.networking.requests.GetSessionRequest;
import com.obvonor.obvonor.networking.requests.MigrateLegacyOrganizationRequest;
import com.obvonor.obvonor.networking.requests.MigrateLegacySessionRequest;
import com.obvonor.obvonor.networking.requests.ResendConfirmationEmailRequest;
import com.obvonor.obvonor.networking.requests.UpgradeLegacyAccountRequest;
import com.obvonor.obvonor.networking.requests.UserRegistrationRequest;
import com.obvonor.obvonor.networking.responses.GetLegacyOrganizationResponse;
import com.obvonor.obvonor.networking.responses.GetLegacySessionResponse;
import com.obvonor.obvonor.networking.responses.GetOrganizationsResponse;
import com.obvonor.obvonor.networking.responses.MigrateLegacyOrganizationResponse;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.obvonor.obvonor.networking.responses.UserRegistrationResponse;

import java.util.List;

public class AuthService extends ABSAuthService {

    /**
     * A non-static inner class, so getAuthService can return the enclosing service object; handing
     * back a direct reference like this works only for clients in the same process.
     */
    public class AuthServiceBinder extends Binder {
        public IAuthService getAuthService() {
            return AuthService.this;
        }
    }

    /**
     * One binder per service instance; onBind always returns it, so every bound client shares the
     * same service object.
     */
    private AuthServiceBinder _binder = new AuthServiceBinder();

    @Override
    public void getOrganizationsRequest(DefaultCallback<GetOrganizationsResponse> callback) {
        GetOrganizationsRequest request = new GetOrganizationsRequest();
        // The outcome goes to the callback; nothing is stored on this service.
        request.executeHTTPRequest(callback);
    }

    @Override
    public void getLegacyOrganizationsRequest(DefaultCallback<GetLegacyOrganizationResponse> callback) {
        GetLegacyOrganizationsRequest request = new GetLegacyOrganizationsRequest();
        request.executeHTTPRequest(callback);
    }

    @Override
    public void migrateLegacyOrganizationRequest(String oid, DefaultCallback<MigrateLegacyOrganizationResponse> callback) {
        MigrateLegacyOrganizationRequest request = new MigrateLegacyOrganizationRequest(oid);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void getLegacySession(String oid, String legacyToken, String deviceId, DefaultCallback<GetLegacySessionResponse> callback) {
        // The organization id, legacy token and device id go to the request in this order.
        GetLegacySessionRequest request = new GetLegacySessionRequest(oid, legacyToken, deviceId);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void upgradeLegacyAccountRequest(String password, DefaultCallback<UserRegistrationResponse> callback) {
        // Reports a UserRegistrationResponse, the same type requestSignup uses.
        UpgradeLegacyAccountRequest request = new UpgradeLegacyAccountRequest(password);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void migrateLegacySession(String legacySessionId, DefaultCallback<SessionResponse> callback) {
        MigrateLegacySessionRequest request = new MigrateLegacySessionRequest(legacySessionId);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void requestSignup(String fullName, String email, String password, DefaultCallback<UserRegistrationResponse> callback) {
        UserRegistrationRequest request = new UserRegistrationRequest(fullName, email, password);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void createSession(String email, String password, DefaultCallback<SessionResponse> callback) {
        // Email and password sign-in; the overload below signs in with a LinkedIn token instead,
        // and both report a SessionResponse.
        CreateSessionRequest request = new CreateSessionRequest(email, password);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void createSession(LinkedInAccessToken linkedInAccessToken, DefaultCallback<SessionResponse> callback) {
        // The token is only sent; it is not saved through the lids service here.
        CreateSessionRequest request = new CreateSessionRequest(linkedInAccessToken);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void getSessionRequest(Session session, DefaultCallback<SessionResponse> callback) {
        // The session is a parameter, not the one held by getSession, so callers pick which
        // session to check.
        GetSessionRequest request = new GetSessionRequest(session);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void resendConfirmationEmail(String email, DefaultCallback<ObvonorResponse> callback) {
        ResendConfirmationEmailRequest request = new ResendConfirmationEmailRequest(email);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void dryRunAffiliation(DefaultCallback<AffiliationRequestResponse> callback) {
        // Takes no parameters, unlike doAffilationRequest, which sends its list of affiliation
        // params.
        AffiliationDryRunRequest request = new AffiliationDryRunRequest();
        request.executeHTTPRequest(callback);
    }

    @Override
    public void getMeRequest(DefaultCallback<User> callback) {
        // The callback receives the User directly; setUser is not called here.
        GetMeRequest request = new GetMeRequest();
        request.executeHTTPRequest(callback);
    }

    @Override
    public void doAffilationRequest(List<AffiliationRequestParams> requestParams, DefaultCallback<AffiliationRequestResponse> callback) {
        DoAffiliationRequest request = new DoAffiliationRequest(requestParams);
        request.executeHTTPRequest(callback);
    }

    @Override
    public void logoutRequest(DefaultCallback<ObvonorResponse> callback) {
        // Only sends the destroy request; local user, session and LinkedIn data are cleared
        // separately by logoutUser.
        DestroySessionRequest request = new DestroySessionRequest();
        request.executeHTTPRequest(callback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this._binder;
    }
}
