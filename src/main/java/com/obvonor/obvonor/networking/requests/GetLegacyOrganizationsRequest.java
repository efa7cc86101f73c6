/*
 * Requests the organization list from the default host's organizations endpoint and maps the
 * response envelope into a GetLegacyOrganizationResponse. It sends no body and no extra headers.
 * Its filters are fixed query parameters, so every instance sends the same request.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.GetLegacyOrganizationResponse;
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

public class GetLegacyOrganizationsRequest extends ABSRequest<GetLegacyOrganizationResponse> {

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.OBVONOR_ORGANIZATIONS.getPath();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramList = new ArrayList<>();
        // The status and products filters are sent as literal parenthesised, comma-separated
        // lists, exactly as written.
        paramList.add(new BasicNameValuePair("status", "(live,trial,preview,discontinued,build)"));
        paramList.add(new BasicNameValuePair("access_key", "YOUR_ACCESS_KEY"));
        paramList.add(new BasicNameValuePair("products", "(community)"));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        return null;
    }

    @Override
    protected GetLegacyOrganizationResponse parseResponse(String jsonStr) {
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Only the inner response object is mapped, and unknown fields in it are ignored.
            jsonObject = jsonObject.getJSONObject("response");
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // A missing response key throws JSONException, and a mapping failure throws one of the
            // Jackson IOException types.
            GetLegacyOrganizationResponse response = mapper.readValue(jsonObject.toString(), GetLegacyOrganizationResponse.class);
            return response;
        }catch (JSONException je)
        {
            je.printStackTrace();
        }catch (JsonMappingException jme){
            jme.printStackTrace();
        }catch (JsonParseException jpe){
            jpe.printStackTrace();
        }catch (IOException ioe){
            ioe.printStackTrace();
        }
        // Any JSON or mapping failure is printed, and the method returns null.
        return null;
    }
}
