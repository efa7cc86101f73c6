/*
 * Queries the SESSION endpoint with the token of a Session handed in by the caller, not the auth
 * service's current session. The reply is mapped onto a SessionResponse, and no parameters or body
 * are sent.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.models.Session;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSessionRequest extends ABSAuthRequest<SessionResponse>
{
    /**
     * Held as given; its token is read only when the headers are filled, so a null session fails
     * at that point rather than in the constructor.
     */
    private Session _session;

    public GetSessionRequest(Session session)
    {
        _session = session;
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList)
    {
        headersList.add(new BasicNameValuePair("Authorization", _session.getToken()));
    }

    @Override
    protected void fillParams(List<NameValuePair> params)
    {
    }

    @Override
    protected String getEndPoint()
    {
        return EndPoints.SESSION.getPath();
    }

    @Override
    protected String getJsonRequest()
    {
        return null;
    }

    @Override
    protected SessionResponse parseResponse(String jsonObjectStr)
    {
        try
        {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Unknown fields are ignored. Mapping, parse and I/O failures all lead to the null
            // return below.
            return mapper.readValue(jsonObjectStr, SessionResponse.class);
        }
        catch(JsonMappingException jme)
        {
            jme.printStackTrace();
        }
        catch(JsonParseException jpe)
        {
            jpe.printStackTrace();
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
        return null;
    }
}
