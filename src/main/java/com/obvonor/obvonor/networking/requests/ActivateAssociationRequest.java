/*
 * Sends a PUT to the association-activate endpoint on the default host, with the LinkedIn access
 * token as a form parameter and a fixed application key header. The base class builds the call
 * from these getters and then calls parseResponse on success or handleError on failure. The
 * success body is never read. A NOT_FOUND error is relabelled as a user-not-found error before it
 * reaches the caller's callback.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.Hosts;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activate Linked in associated User request.
 *
 */
public class ActivateAssociationRequest extends ABSRequest<ObvonorResponse> {

    /**
     * Held until getParams runs, which reads the token from it without a null check, so it must be
     * set by then.
     */
    private LinkedInAccessToken _linkedInAccessToken;

    public ActivateAssociationRequest(LinkedInAccessToken linkedInAccessToken) {
        _linkedInAccessToken = linkedInAccessToken;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.PUT;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.ASSOCIATION_ACTIVATE.getPath();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramList = new ArrayList<>();
        // The token travels as a name/value param rather than in a JSON body, which is why
        // getJsonRequest returns null.
        paramList.add(new BasicNameValuePair("linkedin_access_token", _linkedInAccessToken.getLinkedinAccessToken()));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        List<NameValuePair> headersList = new ArrayList<>();
        headersList.add(new BasicNameValuePair("Application-Key", "YOUR_APPLICATION_KEY"));
        return headersList;
    }

    /**
     * The body is ignored, so a success always yields a new empty ObvonorResponse.
     */
    @Override
    protected ObvonorResponse parseResponse(String jsonStr) {
        return new ObvonorResponse();
    }

    @Override
    protected void handleError(ObvonorResponse errorResponse, Callback<ObvonorResponse> callback) {
        ETErrors etError = errorResponse.getEtError();
        // Only NOT_FOUND is mapped; every other error code reaches the callback unchanged, on the
        // same response object.
        if (etError == ETErrors.NOT_FOUND) {
            errorResponse.setEtError(ETErrors.USER_NOT_FOUND_ERROR);
        }
        callback.onFailure(errorResponse);
    }
}
