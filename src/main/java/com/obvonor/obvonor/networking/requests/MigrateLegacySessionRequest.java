/*
 * Posts a legacy session id to the SESSION endpoint on the default host and reads back a
 * SessionResponse. Nothing goes in the query or the body; the legacy id travels in the headers
 * next to the application key. Compare GetSessionRequest, which reads the same endpoint with an
 * existing session token.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MigrateLegacySessionRequest extends ABSRequest<SessionResponse>
{
    private String _legacySessionId;

    public MigrateLegacySessionRequest(String legacySessionId)
    {
        _legacySessionId = legacySessionId;
    }

    @Override
    protected String getEndPoint()
    {
        // Same endpoint as GetSessionRequest, but sent as a POST and carrying the legacy id
        // instead of a current token.
        return EndPoints.SESSION.getPath();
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
    protected String getJsonRequest()
    {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        // Returns null for query parameters; every input is carried in getHeaders.
        return null;
    }

    @Override
    protected List<NameValuePair> getHeaders()
    {
        List<NameValuePair> headersList = new ArrayList<>();
        headersList.add(new BasicNameValuePair("Application-Key", "YOUR_APPLICATION_KEY"));
        // The legacy id is sent raw as the Authorization value, with no prefix added.
        headersList.add(new BasicNameValuePair("Authorization", _legacySessionId));
        // Labels the Authorization value as an ObvonorLegacyToken; the other requests here send
        // no such header.
        headersList.add(new BasicNameValuePair("Authorization-Provider", "ObvonorLegacyToken"));
        return headersList;
    }

    @Override
    protected SessionResponse parseResponse(String jsonStr)
    {
        SessionResponse response;

        try
        {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Unknown fields are ignored. A single IOException catch covers Jackson's parse and
            // mapping errors, and any of them leaves response null.
            response = mapper.readValue(jsonStr, SessionResponse.class);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            response = null;
        }

        return response;
    }
}
