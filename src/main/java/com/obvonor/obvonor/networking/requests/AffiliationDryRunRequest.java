/*
 * Asks the affiliation endpoint whether the signed-in user could affiliate with their
 * organization, sending commit false so nothing is stored. The constructor looks up the auth
 * service once. fillHeaders later reads its current session token and getJsonRequest its current
 * organization, so both must be set when the request is built. A success body is mapped with
 * Jackson to an AffiliationRequestResponse, and a SEMANTIC_ERROR reply becomes a
 * pending-affiliation error before the callback sees it.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.models.AffiliationRequestResponse;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.ETErrors;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for app's affiliation dry run for the user's organization (the request is not
 * committed).
 *
 */
public class AffiliationDryRunRequest extends ABSAuthRequest<AffiliationRequestResponse> {

    private IAuthService _authService;

    public AffiliationDryRunRequest() {
        _authService = DomainServices.getInstance().getAuthService();
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList) {
        // The raw session token is the whole Authorization value, with no scheme prefix in front
        // of it.
        headersList.add(new BasicNameValuePair("Authorization", _authService.getSession().getToken()));
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {

    }

    @Override
    protected String getEndPoint() {
        return EndPoints.AFFILIATION_REQUEST.getPath();
    }

    @Override
    protected String getJsonRequest() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            // Yields a body like {"organization_id": <id>, "commit": false}; if put throws, the
            // object built so far is still returned.
            requestJsonObject.put("organization_id", _authService.getOrganization().getId());
            requestJsonObject.put("commit", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestJsonObject.toString();
    }

    @Override
    protected AffiliationRequestResponse parseResponse(String jsonStr) {

        try {
            ObjectMapper mapper = new ObjectMapper();

            // Unknown fields in the reply are ignored, so extra server fields do not break the
            // mapping.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            return mapper.readValue(jsonStr, AffiliationRequestResponse.class);

        } catch (JsonMappingException e) {
            e.printStackTrace();

        } catch (JsonParseException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after one of the catches, so on a parse failure the caller gets null
        // instead of a response object.
        return null;
    }

    @Override
    protected void handleError(ObvonorResponse errorResponse, Callback<AffiliationRequestResponse> callback) {

        ETErrors etError = errorResponse.getEtError();

        // Only SEMANTIC_ERROR is relabelled here; other errors pass through unchanged.
        if (etError == ETErrors.SEMANTIC_ERROR) {
            errorResponse.setEtError(ETErrors.PENDING_AFFILIATION_ERROR);
        }

        callback.onFailure(errorResponse);
    }
}
