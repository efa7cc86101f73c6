/*
 * Sends an authenticated PUT to the association endpoint on the default host, with a LinkedIn
 * access token as its only parameter. The token comes from the object given to the constructor.
 * The session token for the Authorization header is read only when headers are built, so a session
 * must exist by then. The server's reply is not turned into an object, and the parsed result is
 * always null.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PutAssociationRequest extends ABSRequest<LinkedInObject> {

    /**
     * Held until getParams runs, and getLinkedinAccessToken is called only then, so a null object
     * fails there rather than in the constructor.
     */
    private LinkedInAccessToken _linkedInAccessToken;

    public PutAssociationRequest(LinkedInAccessToken linkedInAccessToken) {
        _linkedInAccessToken = linkedInAccessToken;
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.ASSOCIATION.getPath();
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
    protected String getJsonRequest() {
        // No JSON body: the data travels only in the parameter list.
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
        IAuthService authService = DomainServices.getInstance().getAuthService();
        List<NameValuePair> headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Application-Key","YOUR_APPLICATION_KEY"));
        headerList.add(new BasicNameValuePair("Authorization", authService.getSession().getToken()));
        return headerList;
    }

    @Override
    protected LinkedInObject parseResponse(String jsonStr) {
        return null;
    }
}
