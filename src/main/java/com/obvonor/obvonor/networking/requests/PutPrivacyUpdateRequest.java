/*
 * Sets one contact's privacy flag with a PUT to that contact's privacy path, sending the oid and
 * the flag as parameters. The auth service is captured when the request is built, but its session
 * token is read only when headers are built. The reply body is ignored and a fresh empty
 * ObvonorResponse is returned.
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

public class PutPrivacyUpdateRequest extends ABSRequest<ObvonorResponse> {
    private Boolean _isPrivate;
    private String _targetContactId;
    private String _oid;

    /**
     * Resolved once per request in a field initializer, which runs before the constructor body.
     */
    private IAuthService _authService = DomainServices.getInstance().getAuthService();

    public PutPrivacyUpdateRequest(Boolean isPrivate, String targetContactId, String oid) {
        _isPrivate = isPrivate;
        _targetContactId = targetContactId;
        _oid = oid;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return  RequestMethod.PUT;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        // For a target contact id "42" this gives the contacts path followed by "/42/privacy". A
        // null id appears as the text "null".
        return EndPoints.CONTACTS.getPath() + "/" + _targetContactId + "/privacy";
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("oid", _oid));
        // Sent as "true" or "false". A null flag throws NullPointerException here.
        paramList.add(new BasicNameValuePair("private", _isPrivate.toString()));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        List<NameValuePair> headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("ET-Update-Source", "community"));
        headerList.add(new BasicNameValuePair("Application-Key","YOUR_APPLICATION_KEY"));
        headerList.add(new BasicNameValuePair("Authorization", _authService.getSession().getToken()));
        return headerList;
    }

    @Override
    protected ObvonorResponse parseResponse(String jsonStr) {
        return new ObvonorResponse();
    }
}
