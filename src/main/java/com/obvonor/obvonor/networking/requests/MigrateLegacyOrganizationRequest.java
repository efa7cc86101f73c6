/*
 * Fetches one organization by appending the given oid as a path segment to ORGANIZATION_BY_SLUG.
 * The parsed Organization is wrapped in a MigrateLegacyOrganizationResponse, and the request adds
 * no headers or parameters of its own.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.responses.MigrateLegacyOrganizationResponse;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class MigrateLegacyOrganizationRequest extends ABSAuthRequest<MigrateLegacyOrganizationResponse>
{
    private String _oid;

    public MigrateLegacyOrganizationRequest(String oid)
    {
        _oid = oid;
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList)
    {
    }

    @Override
    protected void fillParams(List<NameValuePair> params)
    {
    }

    @Override
    protected String getEndPoint()
    {
        // Example: oid "acme" gives ORGANIZATION_BY_SLUG's path followed by "/acme". The oid is
        // not encoded here, and a null oid becomes the text "null".
        return EndPoints.ORGANIZATION_BY_SLUG.getPath() + "/" + _oid;
    }

    @Override
    protected String getJsonRequest()
    {
        return null;
    }

    @Override
    protected MigrateLegacyOrganizationResponse parseResponse(String jsonStr)
    {
        MigrateLegacyOrganizationResponse response;

        try
        {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            Organization organization = mapper.readValue(jsonStr, Organization.class);
            response = new MigrateLegacyOrganizationResponse();
            response.setOrganization(organization);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            response = null;
        }
        return response;
    }
}
