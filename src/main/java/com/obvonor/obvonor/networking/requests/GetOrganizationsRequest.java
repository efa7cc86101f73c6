/*
 * Loads the organizations available to the caller. It goes through ABSAuthRequest, adding no
 * headers, parameters or JSON body of its own. The reply must be a JSON array; it is mapped to a
 * List of Organization and wrapped in a GetOrganizationsResponse.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.models.Organization;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.responses.GetOrganizationsResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetOrganizationsRequest extends ABSAuthRequest<GetOrganizationsResponse>
{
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
        return EndPoints.ORGANIZATIONS.getPath();
    }

    @Override
    protected String getJsonRequest()
    {
        return null;
    }

    @Override
    protected GetOrganizationsResponse parseResponse(String jsonObjectStr)
    {
        try
        {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // The TypeReference keeps the element type, so Jackson builds Organization objects
            // rather than generic maps.
            List<Organization> organizationList = mapper.readValue(jsonObjectStr, new TypeReference<List<Organization>>(){});
            return new GetOrganizationsResponse(organizationList);
        }
        catch(JsonMappingException jme)
        {
            jme.printStackTrace();
        }
        catch(JsonParseException jpe)
        {
            jpe.printStackTrace();
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
        // On any failure the result is null, not a response holding an empty list.
        return null;
    }
}
