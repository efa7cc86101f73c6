/*
 * Exchanges a token and a device id for a session on one organization, using the default host's
 * token_auth path. The organization id goes into the path, and the other two values are sent as
 * query parameters. No body or extra headers are sent. The session object is read from the data
 * member inside response.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.GetLegacySessionResponse;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLegacySessionRequest extends ABSRequest<GetLegacySessionResponse>{

    /**
     * Placed in the path, not in the query string.
     */
    private String _oid;
    private String _legacyToken;
    private String _deviceId;

    public GetLegacySessionRequest(String oid, String legacyToken, String deviceId){
        _oid = oid;
        _legacyToken = legacyToken;
        _deviceId = deviceId;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        // Example: oid abc gives /1.0/abc/user/token_auth. The id is inserted as given.
        return "/1.0/" + _oid + "/user/token_auth";
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramsList = new ArrayList<>();
        // Both values are added to the query string as given.
        paramsList.add(new BasicNameValuePair("token", _legacyToken));
        paramsList.add(new BasicNameValuePair("device_id", _deviceId));
        return paramsList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        return null;
    }

    @Override
    protected GetLegacySessionResponse parseResponse(String jsonStr) {
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The session sits two levels down, under response and then data. A missing level
            // throws JSONException, and the method then returns null.
            jsonObject = jsonObject.getJSONObject("response");
            JSONObject dataObj = jsonObject.getJSONObject("data");
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mapper.readValue(dataObj.toString(),GetLegacySessionResponse.class);
        }catch(IOException ie){
            ie.printStackTrace();
        }catch (JSONException je){
            je.printStackTrace();
        }
        return null;
    }
}
