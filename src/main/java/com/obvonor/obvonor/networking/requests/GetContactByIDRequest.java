/*
 * Loads one contact by id from the default host, passing the organization id as the "oid"
 * parameter. The reply is mapped to Contact. Then each OtherInfoHolder in the DNA response is
 * looked up in the raw JSON, and the matches are turned into OtherInfo entries with a label and a
 * list of values. Any JSON or mapping failure returns null instead of a partly filled contact.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.OtherInfo;
import com.obvonor.obvonor.models.OtherInfoHolder;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactByIDRequest extends ABSRequest<Contact> {
    /**
     * Fetched when the request is created. It supplies the organization id for the params and the
     * token for the headers.
     */
    private IAuthService _authService = DomainServices.getInstance().getAuthService();
    private String _id;

    public GetContactByIDRequest(String id) {
        _id = id;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        // The id is appended as given; a null id yields a path ending in "/null".
        return EndPoints.CONTACTS.getPath() + "/" + _id;
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        // getOrganization() is dereferenced directly, so an organization must be set before the
        // params are built.
        paramList.add(new BasicNameValuePair("oid", _authService.getOrganization().getId()));

        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {

        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Application-Key", "YOUR_APPLICATION_KEY"));
        headerList.add(new BasicNameValuePair("Authorization", _authService.getSession().getToken()));

        return headerList;
    }

    @Override
    protected Contact parseResponse(String jsonStr) {

        Contact contact;
        JSONObject rootJson;
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            // The DNA response is read when the reply is parsed, not when the request is created.
            GetDNAResponse dnaResponse = DomainServices.getInstance().getObvonorService().getDnaResponse();

            rootJson = new JSONObject(jsonStr);
            TypeReference<Contact> contactTypeRef = new TypeReference<Contact>() {
            };
            contact = mapper.readValue(rootJson.toString(), contactTypeRef);

            //Parse OtherInfo
            List<OtherInfo> otherInfoList = new ArrayList<OtherInfo>();
            List<OtherInfoHolder> otherInfoHolderList = dnaResponse.getOtherInfoHolderList();
            if (otherInfoHolderList != null) {
                for (OtherInfoHolder otherInfoHolder : otherInfoHolderList) {
                    // A holder matches on its key or on its key plus "_list". For key "skills" a
                    // root field "skills" is used first, otherwise "skills_list". Holders matching
                    // neither add no entry.
                    if (!rootJson.has(otherInfoHolder.getKey()) && !rootJson.has(otherInfoHolder.getKey() + "_list"))
                        continue;

                    OtherInfo otherInfo = new OtherInfo();
                    otherInfo.setLabel(otherInfoHolder.getTitle());

                    JSONArray otherInfoJsonArray = new JSONArray();
                    if (rootJson.has(otherInfoHolder.getKey()))
                        otherInfoJsonArray = rootJson.getJSONArray(otherInfoHolder.getKey());
                    else otherInfoJsonArray = rootJson.getJSONArray(otherInfoHolder.getKey() + "_list");

                    ArrayList<String> valueList = new ArrayList<String>();
                    for (int i = 0; i < otherInfoJsonArray.length(); ++i) {
                        JSONObject otherInfoJson = otherInfoJsonArray.getJSONObject(i);

                        // Each element needs a "properties" array, and only its first entry's
                        // "value" is kept. Elements with empty properties add nothing, so
                        // [{"properties":[{"value":"A"},{"value":"B"}]},{"properties":[]}] gives
                        // ["A"].
                        JSONArray propertiesJsonArray = otherInfoJson.getJSONArray("properties");
                        if (propertiesJsonArray.length() > 0) {
                            JSONObject propertiesJson = propertiesJsonArray.getJSONObject(0);
                            valueList.add(propertiesJson.getString("value"));
                        }
                    }
                    otherInfo.setValueList(valueList);
                    otherInfoList.add(otherInfo);
                }

                // Set even when the list is empty, but only when the DNA response has a holder
                // list.
                contact.setOtherInfoList(otherInfoList);
            }

        } catch (JsonMappingException e) {
            e.printStackTrace();
            return null;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return contact;
    }

}
