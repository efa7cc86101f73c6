/*
 * Sends the committed affiliation request: a POST to the affiliation endpoint carrying the user's
 * organization id, commit true and the caller's extra key/value fields. It uses the same endpoint
 * as the dry-run request but sets commit to true. The auth service supplies both the session token
 * for the header and the organization id for the body, so both must be available when the request
 * is built. A success reply is mapped with Jackson, and a SEMANTIC_ERROR reply is reported as an
 * already-pending-request error.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.AffiliationRequestParams;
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
 * Class used for sending the app's committed affiliation request, together with the user's
 * affiliation data.
 *
 */
public class DoAffiliationRequest extends ABSAuthRequest<AffiliationRequestResponse> {

    private IAuthService _authService;
    /**
     * Each entry adds one top-level field to the JSON body; the list must be non-null and is read
     * directly, not copied, when the body is built.
     */
    private List<AffiliationRequestParams> _requestParams;

    public DoAffiliationRequest(List<AffiliationRequestParams> requestParams) {
        _authService = DomainServices.getInstance().getAuthService();
        _requestParams = requestParams;
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList) {

        headersList.add(new BasicNameValuePair("Authorization", _authService.getSession().getToken()));
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {

    }

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.AFFILIATION_REQUEST.getPath();
    }

    @Override
    protected String getJsonRequest() {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("organization_id", _authService.getOrganization().getId());
            requestObject.put("commit", true);

            // Fields are put in list order, so a later entry with the same key overwrites an
            // earlier one, and a key named organization_id or commit would replace those values.
            // Example: entries (major, History) and (degree, BA) give {"organization_id": <id>,
            // "commit": true, "major": "History", "degree": "BA"}.
            for (int i = 0; i < _requestParams.size(); i++) {
                requestObject.put(_requestParams.get(i).getRequestParamKey(), _requestParams.get(i).getRequestParamValue());
            }


        } catch (JSONException e) {
            // A put failure ends the loop, and the object built up to that point is still sent.
            e.printStackTrace();
        }

        return requestObject.toString();
    }

    @Override
    protected AffiliationRequestResponse parseResponse(String jsonStr) {
        try {
            ObjectMapper mapper = new ObjectMapper();

            // Unknown reply fields are ignored; any mapping failure falls through to the null
            // return.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            return mapper.readValue(jsonStr, AffiliationRequestResponse.class);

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
    protected void handleError(ObvonorResponse errorResponse, Callback<AffiliationRequestResponse> callback) {

        // The same code the dry run reports as a pending-affiliation error is reported here as the
        // user already having a pending request.
        if (errorResponse.getEtError() == ETErrors.SEMANTIC_ERROR) {
            errorResponse.setEtError(ETErrors.USER_ALREADY_HAS_PENDING_REQUEST_ERROR);
        }

        callback.onFailure(errorResponse);
    }
}
