/*
 * Builds a request for the resend-confirmation endpoint whose JSON body carries one email address
 * under a "user" object. Method and host are not set here; they come from ABSAuthRequest. The fill
 * hooks add no headers or parameters of their own.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResendConfirmationEmailRequest extends ABSAuthRequest<ObvonorResponse> {

    private String _email;

    public ResendConfirmationEmailRequest(String email) {
        _email = email;
    }

    @Override
    protected ObvonorResponse parseResponse(String jsonStr) {
        return new ObvonorResponse();
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.RESEND_CONFIRMATION.getPath();
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList) {

    }

    @Override
    protected void fillParams(List<NameValuePair> params) {

    }

    @Override
    protected String getJsonRequest() {
        // The body shape is {"user":{"email":<address>}}. With a null email, org.json drops the
        // key and the body becomes {"user":{}}.
        JSONObject requestJsonObject = new JSONObject();
        JSONObject userJsonObject = new JSONObject();
        try {
            userJsonObject.put("email", _email);
            requestJsonObject.put("user", userJsonObject);
        } catch (JSONException e) {
        }
        return requestJsonObject.toString();
    }
}
