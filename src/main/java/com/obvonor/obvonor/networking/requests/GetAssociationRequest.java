/*
 * Fetches the LinkedIn association for the current session from the default host, sending no
 * parameters and no body. The headers carry the application key, the session token and the auth
 * provider name. The reply's "linkedin" object is mapped to LinkedInObject, and any parse failure
 * yields null. handleError turns forbidden and precondition-failed errors into
 * LINKEDIN_ASSOCIATION_NOT_FOUND before passing them to the callback.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAssociationRequest extends ABSRequest<LinkedInObject> {

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.ASSOCIATION.getPath();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    @Override
    protected List<NameValuePair> getHeaders() {

        // getSession() is dereferenced directly when the header is built, so building headers
        // needs a session.
        IAuthService authService = DomainServices.getInstance().getAuthService();
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Application-Key", "YOUR_APPLICATION_KEY"));
        headerList.add(new BasicNameValuePair("Authorization", authService.getSession().getToken()));
        headerList.add(new BasicNameValuePair("Authorization-Provider", "ObvonorAuthToken"));

        return headerList;
    }

    @Override
    protected LinkedInObject parseResponse(String jsonStr) {

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            // Only the nested "linkedin" object is mapped. If the key is missing, JSONException is
            // thrown and the method returns null.
            JSONObject linkedInJsonObj = jsonObject.getJSONObject("linkedin");

            ObjectMapper mapper = new ObjectMapper();
            // Fields in the reply that LinkedInObject does not declare are ignored instead of
            // failing the mapping.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            return mapper.readValue(linkedInJsonObj.toString(), LinkedInObject.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void handleError(ObvonorResponse errorResponse,
                               Callback<LinkedInObject> callback) {
        ETErrors etError = errorResponse.getEtError();

        // The error object is changed in place. Every other error reaches onFailure unchanged.
        if (etError == ETErrors.FORBIDDEN_ERROR || etError == ETErrors.PRECONDITION_FAILED) {
            etError = ETErrors.LINKEDIN_ASSOCIATION_NOT_FOUND;
            errorResponse.setEtError(etError);
        }

        callback.onFailure(errorResponse);
    }
}
