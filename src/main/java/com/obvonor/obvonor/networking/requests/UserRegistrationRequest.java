/*
 * Creates an account by POSTing name, email and password to the registrations endpoint; the
 * remaining request setup comes from ABSAuthRequest. On success, Jackson maps the reply into a
 * UserRegistrationResponse. On failure, handleError renames a semantic error to an email-taken
 * error before passing it to the callback. The fill hooks contribute no headers or parameters.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.UserRegistrationResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationRequest extends ABSAuthRequest<UserRegistrationResponse> {
    /**
     * Final and set only in the constructor, so a given request always sends the same values.
     */
    private final String _fullName;
    private final String _email;
    private final String _password;

    public UserRegistrationRequest(String fullName, String email, String password) {
        _fullName = fullName;
        _email = email;
        _password = password;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.REGISTRATIONS.getPath();
    }

    @Override
    protected String getJsonRequest() {
        try {
            // The body shape is {"user":{"email":…,"name":…,"password":…}}. A null field is
            // dropped by org.json rather than sent as null, and a JSONException leads to a null
            // body.
            JSONObject requestObject = new JSONObject();
            JSONObject userObject = new JSONObject();
            userObject.put("email", _email);
            userObject.put("name", _fullName);
            userObject.put("password", _password);

            requestObject.put("user", userObject);

            return requestObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected UserRegistrationResponse parseResponse(String jsonObjectStr) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Unknown reply fields are ignored, and any mapping, parse or IO failure is logged and
            // gives null. The two Jackson exceptions are caught before IOException, which they
            // extend.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mapper.readValue(jsonObjectStr, UserRegistrationResponse.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void handleError(ObvonorResponse errorResponse, Callback<UserRegistrationResponse> callback) {
        // Only SEMANTIC_ERROR is renamed, in place on the given response object. Every other error
        // reaches the callback unchanged, and the callback is called exactly once.
        if (errorResponse.getEtError() == ETErrors.SEMANTIC_ERROR) {
            errorResponse.setEtError(ETErrors.EMAIL_TAKEN_ERROR);
        }
        callback.onFailure(errorResponse);
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList) {}

    @Override
    protected void fillParams(List<NameValuePair> params) {}

}
