/*
 * Asks for a connection to one target contact. It sends a POST to the default host, with the
 * contact id placed into the LIDS_CONNECT path and oid as a query parameter. A JSON body carries
 * the subject and message, and the headers carry the application key and the current session
 * token. The constructor captures the auth service; the token is read only when getHeaders runs.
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

public class PostLinkedInConnectRequest extends ABSRequest<ObvonorResponse>
{
    private String _targetContactId;
    private String _oid;
    private String _subject;
    private String _message;
    private IAuthService _authService;

    public PostLinkedInConnectRequest(String targetContactId, String oid, String subject, String message)
    {
        _authService = DomainServices.getInstance().getAuthService();
        _targetContactId = targetContactId;
        _oid = oid;
        _subject = subject;
        _message = message;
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
        // String.format puts the contact id into the path's format placeholder. If the path had no
        // placeholder, the extra argument would simply be ignored and the id would be lost.
        return String.format(EndPoints.LIDS_CONNECT.getPath(), _targetContactId);
    }

    @Override
    protected String getJsonRequest()
    {
        JSONObject requestObject = new JSONObject();

        try
        {
            // With org.json, putting a null value removes the key, so a null subject or message is
            // left out of the body instead of being sent as null.
            requestObject.put("subject", _subject);
            requestObject.put("message", _message);
        } catch(JSONException je)
        {
            // After a JSONException the method still returns whatever was put so far, at least
            // "{}".
            je.printStackTrace();
        }

        return requestObject.toString();
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        List<NameValuePair> paramList = new ArrayList<>();
        // oid comes from the caller rather than from the auth service's current organization.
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
        // Whatever reaches here is turned into an empty ObvonorResponse; jsonStr is not
        // inspected.
        return new ObvonorResponse();
    }
}
