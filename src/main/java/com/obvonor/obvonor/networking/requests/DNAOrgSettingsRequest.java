/*
 * Fetches an organization's settings from the DNA org products endpoint on the default host and
 * maps the reply with Jackson into a DNAOrgSettingsResponse. It supplies no params, headers or
 * body and does not override the request method, so whatever the base class defaults to applies.
 * Parse failures are logged and yield null.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.DNAOrgSettingsResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Class used for creating requests to get general settings data for an organization.
 *
 */
public class DNAOrgSettingsRequest extends ABSRequest<DNAOrgSettingsResponse> {


    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        return EndPoints.DNA_ORG_PRODUCTS.getPath();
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
        return null;
    }

    @Override
    protected DNAOrgSettingsResponse parseResponse(String jsonStr) {
        try {
            ObjectMapper mapper = new ObjectMapper();

            // Unknown fields in the reply are skipped instead of failing the whole mapping.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            return mapper.readValue(jsonStr, DNAOrgSettingsResponse.class);

        } catch (JsonMappingException e) {
            e.printStackTrace();

        } catch (JsonParseException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when one of the catches ran, so callers must expect null on a malformed
        // reply.
        return null;

    }
}
