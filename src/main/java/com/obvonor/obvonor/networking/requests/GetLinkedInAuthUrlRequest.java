/*
 * Asks the default host's LinkedIn auth endpoint for an authorization URL, sending the caller's
 * callback URL as the callback_url query parameter. No body or extra headers are sent. The raw
 * response body is mapped straight into a GetLinkedInAuthUrlResponse, with unknown fields ignored.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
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

public class GetLinkedInAuthUrlRequest extends ABSRequest<GetLinkedInAuthUrlResponse> {

    private String _lidsAuthCallbackUrl;

    public GetLinkedInAuthUrlRequest(String lidsAuthCallbackUrl) {
        _lidsAuthCallbackUrl = lidsAuthCallbackUrl;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.LIDS_AUTH.getPath();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramList = new ArrayList<>();
        // The callback URL is passed as a plain name-value pair, in the form it was given to the
        // constructor.
        paramList.add(new BasicNameValuePair("callback_url", _lidsAuthCallbackUrl));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        return null;
    }

    @Override
    protected GetLinkedInAuthUrlResponse parseResponse(String jsonStr) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Unlike the organization and session requests, the whole body is mapped here, with no
            // response or data wrapper to unwrap.
            return mapper.readValue(jsonStr, GetLinkedInAuthUrlResponse.class);
        } catch (JsonMappingException jme) {
            jme.printStackTrace();
        } catch (JsonParseException jpe) {
            jpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }
}
