/*
 * Sets a password for the account whose session token is sent, with a PUT to the registrations
 * endpoint. That is the same path UserRegistrationRequest POSTs to. The body is a flat JSON object
 * holding only the password, not nested under "user". The reply is mapped with Jackson into a
 * UserRegistrationResponse, or null if mapping fails.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.UserRegistrationResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeLegacyAccountRequest extends ABSRequest<UserRegistrationResponse> {

    private String _password;

    public UpgradeLegacyAccountRequest(String password) {
        _password = password;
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
    protected String getEndPoint() {
        return EndPoints.REGISTRATIONS.getPath();
    }

    @Override
    protected String getJsonRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Gives {"password":<value>}. A null password is dropped by org.json, leaving "{}".
            jsonObject.put("password",_password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected List<NameValuePair> getParams() {
        // No parameters: apart from the headers, everything the server gets is in the JSON body.
        return null;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        IAuthService authService = DomainServices.getInstance().getAuthService();
        List<NameValuePair> headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Application-Key","YOUR_APPLICATION_KEY"));
        // getSession() must return a session when headers are built, or getToken() throws
        // NullPointerException.
        headerList.add(new BasicNameValuePair("Authorization", authService.getSession().getToken()));
        return headerList;
    }

    @Override
    protected UserRegistrationResponse parseResponse(String jsonStr) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Extra reply fields are ignored; a malformed reply is logged and yields null.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mapper.readValue(jsonStr, UserRegistrationResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
