/*
 * Fetches the signed-in user's record and maps the reply JSON onto a User. Through ABSAuthRequest
 * it names the ME_REQUEST endpoint and adds the current session token as the Authorization header,
 * with no query parameters or JSON body. The auth service is looked up once, at construction. The
 * token itself is read only when fillHeaders runs, so a session must exist by then.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.models.User;
import com.obvonor.obvonor.networking.EndPoints;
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

public class GetMeRequest extends ABSAuthRequest<User>
{
    private IAuthService _authService;

    public GetMeRequest()
    {
        _authService = DomainServices.getInstance().getAuthService();
    }

    @Override
    protected void fillHeaders(List<NameValuePair> headersList)
    {
        // getSession() is dereferenced directly, so if no session is held this line throws
        // NullPointerException while the headers are being built.
        headersList.add(new BasicNameValuePair("Authorization", _authService.getSession().getToken()));
    }

    @Override
    protected void fillParams(List<NameValuePair> params)
    {
    }

    @Override
    protected String getEndPoint()
    {
        return EndPoints.ME_REQUEST.getPath();
    }

    @Override
    protected String getJsonRequest()
    {
        return null;
    }

    @Override
    protected User parseResponse(String jsonStr)
    {
        try
        {
            ObjectMapper mapper = new ObjectMapper();
            // Reply fields that User does not declare are skipped instead of failing the whole
            // parse.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mapper.readValue(jsonStr, User.class);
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

        // Every mapping, parse or I/O failure falls through to here, so callers get null rather
        // than an exception and must check for it.
        return null;
    }
}
