/*
 * Registers a user by POSTing a LinkedIn access token as a parameter to the LIDS registration
 * endpoint on the default host, with no body and no custom headers. On success a new empty
 * ObvonorResponse is built, so nothing from the reply body is kept in the result.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.Hosts;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterUserRequest extends ABSRequest<ObvonorResponse> {
    /**
     * Read only when getParams builds the list. A null object throws NullPointerException at that
     * point, not in the constructor.
     */
    private LinkedInAccessToken _linkedInAccessToken;

    public RegisterUserRequest(LinkedInAccessToken linkedInAccessToken) {
        _linkedInAccessToken = linkedInAccessToken;
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.LIDS_AUTH_REGISTRATION.getPath();
    }

    @Override
    protected RequestMethod getRequestMethod() {
        // POST here, while the association requests use PUT and DELETE on their own endpoint.
        return RequestMethod.POST;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("linkedin_access_token", _linkedInAccessToken.getLinkedinAccessToken()));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        // No session token is read here, unlike most requests in this package, so this can run
        // before anyone is logged in.
        return null;
    }

    @Override
    protected ObvonorResponse parseResponse(String jsonStr) {
        // The reply text is never parsed; each call returns a new, empty response.
        return new ObvonorResponse();
    }
}
