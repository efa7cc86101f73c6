/*
 * Sends the code and state values as query parameters to the LIDS_CALLBACK endpoint and maps the
 * reply into a GetLinkedInAuthUrlResponse. Unlike the ABSAuthRequest-based requests, it extends
 * ABSRequest directly. It also targets the fixed API_HB host rather than MyApplication's default
 * host.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.GetLinkedInAuthUrlResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPingRequest extends ABSRequest<GetLinkedInAuthUrlResponse>
{
    /**
     * Both values are copied verbatim from the constructor into the query in getParams; nothing
     * here checks or alters them.
     */
    private String _code;
    private String _state;

    public GetPingRequest(String code, String state)
    {
        _code = code;
        _state = state;
    }

    @Override
    protected Hosts getHost()
    {
        return Hosts.API_HB;
    }

    @Override
    protected String getEndPoint()
    {
        return EndPoints.LIDS_CALLBACK.getPath();
    }

    @Override
    protected String getJsonRequest()
    {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        List<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("code", _code));
        paramList.add(new BasicNameValuePair("state", _state));

        // Parameters are added in the order code, then state.
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders()
    {
        // No headers are sent: this one carries no Authorization token or Application-Key.
        return null;
    }

    @Override
    protected GetLinkedInAuthUrlResponse parseResponse(String jsonStr)
    {
        try
        {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Unknown reply fields are skipped; on any parse, mapping or I/O failure the method
            // returns null below.
            return mapper.readValue(jsonStr, GetLinkedInAuthUrlResponse.class);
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
