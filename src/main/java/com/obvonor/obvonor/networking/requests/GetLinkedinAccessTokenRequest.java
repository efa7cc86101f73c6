/*
 * Finishes the LinkedIn sign-in on the default host by sending the code and state to the callback
 * endpoint as query parameters. It sends only an application key header and no body. The whole
 * reply is mapped into a LinkedInAccessToken.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetLinkedinAccessTokenRequest extends ABSRequest<LinkedInAccessToken> {

    private String _code;
    private String _state;

    /**
     * Both values are stored as given and only used when getParams builds the query.
     */
    public GetLinkedinAccessTokenRequest(String code, String state) {
        _code = code;
        _state = state;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.LIDS_CALLBACK.getPath();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramList = new ArrayList<>();
        // code and state are forwarded unchanged as query parameters.
        paramList.add(new BasicNameValuePair("code", _code));
        paramList.add(new BasicNameValuePair("state", _state));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        List<NameValuePair> headersList = new ArrayList<>();
        // Only the application key header is sent. Unlike the contact lookup, no session
        // Authorization header is added.
        headersList.add(new BasicNameValuePair("Application-Key",
                "YOUR_APPLICATION_KEY"));
        return headersList;
    }

    @Override
    protected LinkedInAccessToken parseResponse(String jsonStr) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // The whole body maps to LinkedInAccessToken with no envelope to unwrap, and unknown
            // fields are ignored.
            return mapper.readValue(jsonStr, LinkedInAccessToken.class);
        } catch (JsonMappingException jme) {
            jme.printStackTrace();
        } catch (JsonParseException jpe) {
            jpe.printStackTrace();
        } catch (IOException ioe){
            ioe.printStackTrace();
        }
        // Null on any caught mapping or read failure.
        return null;
    }
}
