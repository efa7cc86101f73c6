/*
 * Starts a session by POSTing credentials to the session endpoint: either a LinkedIn access token
 * or an email and password pair, depending on which constructor was used. fillParams picks the
 * mode by testing whether the token field is set. No headers or JSON body are sent, so everything
 * travels as params. The reply is mapped with Jackson to a SessionResponse, and a FORBIDDEN_ERROR
 * reply is reported to the callback as a confirm-email error.
 */
package com.obvonor.obvonor.networking.requests;

import android.util.Base64;

import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.LinkedInAccessToken;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.SessionResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Create session request
 *
 */
public class CreateSessionRequest extends ABSAuthRequest<SessionResponse> {

    /**
     * Set only by the email/password constructor; both stay null when the token constructor is
     * used.
     */
    private String _email;
    private String _password;
    /**
     * Non-null only after the token constructor, and this null test is what fillParams uses to
     * choose the login mode.
     */
    private LinkedInAccessToken _linkedInAccessToken;

    public CreateSessionRequest(String email, String password) {
        _email = email;
        _password = password;
    }

    public CreateSessionRequest(LinkedInAccessToken linkedInAccessToken) {
        _linkedInAccessToken = linkedInAccessToken;
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList) {

    }

    /**
     * Fills the request params. We provide two different ways to create sessions:
     * - Using LinkedIn access token.
     * - Using ObvoNor basic authentication.
     * <p/>
     * In latter case auth provider parameter takes the value "evertruebasicauth" and credentials are
     * sent as a Base64 encoded "Basic" auth value.
     *
     * @param params list the params are added to
     */
    @Override
    protected void fillParams(List<NameValuePair> params) {

        //Create session using LinkedIn access token.
        if (_linkedInAccessToken != null) {

            params.add(new BasicNameValuePair("auth", _linkedInAccessToken.getLinkedinAccessToken()));
            params.add(new BasicNameValuePair("auth_provider", "linkedinaccesstoken"));

        } else { //Create session using ObvoNor basic auth.

            try {

                StringBuilder builder = new StringBuilder();

                builder.append(_email).append(":").append(_password);

                StringBuilder basicAuthValue = new StringBuilder("Basic");

                // The joined credentials are converted to UTF-8 bytes, Base64-encoded and prefixed
                // with "Basic ", giving the usual Basic authorization value.
                basicAuthValue.append(" ").append(Base64.encodeToString(builder.toString()
                        .getBytes("UTF-8"), Base64.DEFAULT));

                params.add(new BasicNameValuePair("auth", basicAuthValue.toString()));
                params.add(new BasicNameValuePair("auth_provider", "evertruebasicauth"));

            } catch (UnsupportedEncodingException e) {
                // getBytes throws this only for an unknown charset name, and UTF-8 is a standard
                // charset on every Java platform; if it did throw, neither param would be added.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.SESSION.getPath();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected SessionResponse parseResponse(String jsonObjectStr) {

        try {
            ObjectMapper mapper = new ObjectMapper();

            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            // Unknown fields are ignored; any Jackson failure is logged and null is returned.
            return mapper.readValue(jsonObjectStr, SessionResponse.class);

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
    protected void handleError(ObvonorResponse response, Callback<SessionResponse> callback) {
        // Only FORBIDDEN_ERROR is mapped; the same response object is changed in place and then
        // passed on.
        if (response.getEtError() == ETErrors.FORBIDDEN_ERROR) {
            response.setEtError(ETErrors.CONFIRM_EMAIL_ERROR);
        }

        callback.onFailure(response);
    }
}
