/*
 * Sends a DELETE to the association endpoint on the default host, with no parameters and no body.
 * All of its data is in the headers: the application key, the session token and the provider name.
 * Any successful reply becomes a new empty ObvonorResponse without its body being read.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoveAssociationRequest extends ABSRequest<ObvonorResponse> {

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.DELETE;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.ASSOCIATION.getPath();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        // Returns null rather than an empty list; the request is identified by its method, path
        // and headers alone.
        return null;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        // Looked up on each call. getSession() must return a session here, or getToken() throws
        // NullPointerException.
        IAuthService authService = DomainServices.getInstance().getAuthService();
        List<NameValuePair> headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Application-Key","YOUR_APPLICATION_KEY"));
        headerList.add(new BasicNameValuePair("Authorization", authService.getSession().getToken()));
        // Like the contacts and LinkedIn requests, this also names the kind of token carried in
        // Authorization.
        headerList.add(new BasicNameValuePair("Authorization-Provider", "ObvonorAuthToken"));

        return headerList;
    }

    @Override
    protected ObvonorResponse parseResponse(String jsonStr) {
        return new ObvonorResponse();
    }
}
