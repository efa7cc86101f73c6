/*
 * Posts a suggested update for one contact to SUGGESTED_UPDATES on the default host. The JSON body
 * holds the target contact id as a number and the suggestion text, with oid as a query parameter.
 * The headers carry the application key and the current session token, read from the auth service
 * when they are built.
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
import org.json.JSONException;
import org.json.JSONObject;

public class PostSuggestedUpdateRequest extends ABSRequest<ObvonorResponse>
{
    private String _suggestedUpdate;
    private String _targetContactId;
    private String _oid;
    private IAuthService _authService;

    public PostSuggestedUpdateRequest(String suggestedUpdate, String targetContactId, String oid)
    {
        _authService = DomainServices.getInstance().getAuthService();
        _suggestedUpdate = suggestedUpdate;
        _targetContactId = targetContactId;
        _oid = oid;
    }

    @Override
    protected RequestMethod getRequestMethod()
    {
        return RequestMethod.POST;
    }

    @Override
    protected Hosts getHost()
    {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint()
    {
        return EndPoints.SUGGESTED_UPDATES.getPath();
    }

    @Override
    protected String getJsonRequest()
    {
        JSONObject requestObject = new JSONObject();

        try
        {
            // parseInt turns "42" into 42, so the body reads {"target_contact_id":42,...}. A
            // non-numeric or null id throws NumberFormatException. That is not a JSONException, so
            // it escapes this method instead of being printed below.
            requestObject.put("target_contact_id", Integer.parseInt(_targetContactId));
            // With org.json a null suggestion removes the key, so the body would then hold only
            // target_contact_id.
            requestObject.put("suggestion", _suggestedUpdate);
        } catch(JSONException je)
        {
            je.printStackTrace();
        }

        // After a JSONException the partly filled object is still sent, at least "{}".
        return requestObject.toString();
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        List<NameValuePair> paramList = new ArrayList<>();
        // oid is taken from the constructor, not from the currently selected organization.
        paramList.add(new BasicNameValuePair("oid", _oid));

        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders()
    {
        List<NameValuePair> headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Application-Key", "YOUR_APPLICATION_KEY"));
        // getSession() must be non-null when headers are built, or this line throws
        // NullPointerException.
        headerList.add(new BasicNameValuePair("Authorization", _authService.getSession().getToken()));
        return headerList;
    }

    @Override
    protected ObvonorResponse parseResponse(String jsonStr)
    {
        // The reply body is never parsed; an empty ObvonorResponse is always returned.
        return new ObvonorResponse();
    }
}
