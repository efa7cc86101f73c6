/*
 * Fetches the LinkedIn data stored for one contact from the default host, with the contact id
 * appended to the LinkedIn contacts path. The request carries the current organization id as a
 * query parameter. It also sends an application key, the session token and a provider name as
 * headers. Only the linkedin member of the reply is mapped into a LinkedInObject.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.networking.EndPoints;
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

public class GetLinkedInObjectRequest extends ABSRequest<LinkedInObject> {

    private String _contactID;
    /**
     * Fetched when the request object is built, so DomainServices must be ready by then. The
     * organization and session are read later, when the params and headers are built.
     */
    private IAuthService _authService = DomainServices.getInstance().getAuthService();

    public GetLinkedInObjectRequest(String contactID) {
        _contactID = contactID;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        // Example: contact id 42 gives the LIDS_CONTACTS path followed by /42.
        return EndPoints.LIDS_CONTACTS.getPath() + "/" + _contactID;
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramList = new ArrayList<>();
        // Reads the current organization's id on each call. A null organization throws
        // NullPointerException.
        paramList.add(new BasicNameValuePair("oid", _authService.getOrganization().getId()));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        List<NameValuePair> headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Application-Key",
                "YOUR_APPLICATION_KEY"));
        // The session token is sent as Authorization on its own, with no prefix, and
        // Authorization-Provider names the token type.
        headerList.add(new BasicNameValuePair("Authorization",
                _authService.getSession().getToken()));
        headerList.add(new BasicNameValuePair("Authorization-Provider", "ObvonorAuthToken"));
        return headerList;
    }

    @Override
    protected LinkedInObject parseResponse(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // If the linkedin member is missing, the JSONException path returns null.
            JSONObject linkedInJsonObj = jsonObject.getJSONObject("linkedin");
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mapper.readValue(
                    linkedInJsonObj.toString(), LinkedInObject.class);
        } catch (JsonMappingException jme) {
            jme.printStackTrace();
        } catch (JsonParseException jpe) {
            jpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return null;
    }
}
