/*
 * Ends the current session by sending a DELETE to the session endpoint, with the session token as
 * the Authorization header. The auth service is looked up once in the constructor, but its session
 * is read only when headers are filled, so a session must still exist at that moment. The reply is
 * mapped with Jackson into a plain ObvonorResponse. With no handleError override, errors follow
 * the base class handling.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class used in destroy session request.
 *
 */
public class DestroySessionRequest extends ABSAuthRequest<ObvonorResponse> {

    private IAuthService _authService;

    public DestroySessionRequest() {
        _authService = DomainServices.getInstance().getAuthService();
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList) {
        // The token is sent bare, the same way as in the other authenticated requests.
        headersList.add(new BasicNameValuePair("Authorization", _authService.getSession().getToken()));
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {

    }

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.DELETE;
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
    protected ObvonorResponse parseResponse(String jsonStr) {

        try {
            ObjectMapper mapper = new ObjectMapper();

            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            // Unknown fields are ignored; a mapping or read failure is logged and null is
            // returned.
            return mapper.readValue(jsonStr, ObvonorResponse.class);

        } catch (JsonMappingException e) {
            e.printStackTrace();

        } catch (JsonParseException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
