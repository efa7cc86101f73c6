/*
 * Exposes the LinkedIn association and connection calls as a bound Android service, where each
 * public method builds one request object from its arguments and starts it with the caller's
 * callback. No method returns data directly: each result or error arrives later through the
 * DefaultCallback given. The only state is one binder, created with the service and handed to
 * every client from onBind. That binder returns this same service object as an ILidsService, so
 * clients reach these methods on it.
 */
package com.obvonor.obvonor.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvonor.obvonor.R;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.requests.ActivateAssociationRequest;
import com.obvonor.obvonor.networking.requests.GetAssociationRequest;
import com.obvonor.obvonor.networking.requests.GetLinkedInAuthUrlRequest;
import com.obvonor.obvonor.networking.requests.GetLinkedInObjectRequest;
import com.obvonor.obvonor.networking.requests.GetLinkedinAccessTokenRequest;
import com.obvonor.obvonor.networking.requests.PostLinkedInConnectRequest;
import com.obvonor.obvonor.networking.requests.PutAssociationRequest;
import com.obvonor.obvonor.networking.requests.RegisterUserRequest;
import com.obvonor.obvonor.networking.requests.RemoveAssociationRequest;
import com.obvonor.obvonor.networking.responses.GetLinkedInAuthUrlResponse;

/**
 * The LIDS Service class.
 *
 */
public class LidsService extends ABSLidsService {

    /**
     * The _binder instance.
     */
    private LidsServiceBinder _binder = new LidsServiceBinder();

    @Override
    public void getLinkedInAuthUrl(final DefaultCallback<GetLinkedInAuthUrlResponse> callback) {
        // The scheme is read from the app's string resources through the application context, so
        // the service must already have its context when this runs; the request is built with that
        // value.
        GetLinkedInAuthUrlRequest l_request =
                new GetLinkedInAuthUrlRequest(getApplicationContext().getString(R.string.scheme_lids_auth));
        // The callback passes straight to the request and the method returns at once; the auth URL
        // response reaches the caller only through that callback.
        l_request.executeHTTPRequest(callback);
    }

    @Override
    public void getLinkedInAccessToken(final String code,
                                       final String state,
                                       final DefaultCallback<LinkedInAccessToken> callback) {
        // The code and state strings are forwarded as given, with no null or empty check here.
        GetLinkedinAccessTokenRequest l_request = new GetLinkedinAccessTokenRequest(code, state);
        l_request.executeHTTPRequest(callback);
    }

    @Override
    public void doActivateAssociationRequest(final LinkedInAccessToken accessToken,
                                             final DefaultCallback<ObvonorResponse> callback) {
        // The token object goes to the request unchanged; this method does not validate or store
        // it.
        ActivateAssociationRequest l_request = new ActivateAssociationRequest(accessToken);
        l_request.executeHTTPRequest(callback);
    }

    @Override
    public void registerUser(final LinkedInAccessToken accessToken,
                             final DefaultCallback<ObvonorResponse> callback) {

        // As with activation, the token is forwarded as is, and the reply comes back as an
        // ObvonorResponse.
        RegisterUserRequest l_request = new RegisterUserRequest(accessToken);
        l_request.executeHTTPRequest(callback);
    }

    @Override
    public void removeAssociation(final DefaultCallback<ObvonorResponse> callback) {

        // The request takes no arguments, so nothing identifying the association is passed from
        // this method.
        RemoveAssociationRequest l_request = new RemoveAssociationRequest();
        l_request.executeHTTPRequest(callback);
    }

    @Override
    public void getAssociation(final DefaultCallback<LinkedInObject> callback) {
        // No parameters are needed here; the LinkedInObject is delivered to the callback.
        GetAssociationRequest l_request = new GetAssociationRequest();
        l_request.executeHTTPRequest(callback);
    }

    @Override
    public void putAssociation(final LinkedInAccessToken accessToken,
                               final DefaultCallback<LinkedInObject> callback) {
        // The token is handed over unchanged; unlike registerUser, the callback here is typed for
        // a LinkedInObject.
        PutAssociationRequest l_request = new PutAssociationRequest(accessToken);
        l_request.executeHTTPRequest(callback);
    }


    @Override
    public void getLinkedInObject(final String contactId,
                                  final DefaultCallback<LinkedInObject> callback) {
        // The contact id is passed through without checks.
        GetLinkedInObjectRequest l_request = new GetLinkedInObjectRequest(contactId);
        l_request.executeHTTPRequest(callback);
    }

    @Override
    public void postConnectRequest(final String targetContactId,
                                   final String oid,
                                   final String subject,
                                   final String message,
                                   final DefaultCallback<ObvonorResponse> callback) {
        // The four strings go to the constructor in the same order as the method's parameters.
        PostLinkedInConnectRequest l_request =
                new PostLinkedInConnectRequest(targetContactId, oid, subject, message);
        l_request.executeHTTPRequest(callback);
    }

    /**
     * This is the binder class that provide the service instance to the activity.
     */
    public class LidsServiceBinder extends Binder {
        /**
         * Get the service instance.
         * @return the services instance.
         */
        public ILidsService getLidsService() {
            // Returns the outer service instance rather than a copy, so every bound client calls
            // into the same object.
            return LidsService.this;
        }
    }

    /**
     * The method to call when a process bind to the service.
     * @param intent the intent that calls the service
     * @return the Ibinder instance linked with this service
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The same binder from the field is returned on every bind.
        return _binder;
    }
}
