/*
 * Fetches an organization's DNA configuration from the default host and builds a GetDNAResponse
 * from it. The call is a GET with a since parameter and no body or extra headers. Jackson first
 * maps the whole data object, and the parse then sets several fields by hand on top of that
 * result. These fields are the standard and advanced search facets, the other-info holders and the
 * ignored properties. GetContactsByLocationRequest later reads the holder list, title and key, to
 * pull extra fields out of each contact.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.models.DNAFacet;
import com.obvonor.obvonor.models.OtherInfoHolder;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;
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

public class GetDNARequest extends ABSRequest<GetDNAResponse> {

    /**
     * Sent as the since query parameter, written as a decimal integer.
     */
    private int _since;
    private String _organizationName;

    public GetDNARequest(final int since, final String organizationName){
        _since = since;
        _organizationName = organizationName;
    }

    @Override
    protected Hosts getHost() {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint() {
        StringBuilder builder = new StringBuilder();
        // Example: the organization name acme gives /1.0/acme/dna. The name is inserted as given.
        builder.append("/1.0/").append(_organizationName).append("/dna");
        return builder.toString();
    }

    @Override
    protected String getJsonRequest() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("since", Integer.toString(_since)));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders() {
        return null;
    }

    @Override
    protected GetDNAResponse parseResponse(String jsonStr) {
        try{
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Both wrapper levels are required. A missing response or data key throws
            // JSONException, and the method then returns null.
            JSONObject responseJsonObj = jsonObj.getJSONObject("response");
            JSONObject dataJsonObj = responseJsonObj.getJSONObject("data");

            if(dataJsonObj != null ){
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                // The whole data object is mapped first, and the fields set below overwrite what
                // the mapper produced for them.
                GetDNAResponse response = mapper.readValue(dataJsonObj.toString(), GetDNAResponse.class);

                /**
                 * DNAFacet for perform search (Standard facets)
                 * */
                JSONObject dnaFacetJson = dataJsonObj.getJSONObject("ET.Search.UI.Contacts.Community");
                // Every step of this path is required. If the facet block, its fieldsets or the
                // first value is missing, the whole DNA parse returns null.
                JSONObject dnaFacetFieldSetJson = dnaFacetJson.getJSONObject("fieldsets");
                JSONArray dnaFacetValuesJArray = dnaFacetFieldSetJson.getJSONArray("values");
                JSONObject standardFacetsJson = dnaFacetValuesJArray.getJSONObject(0);
                JSONObject itemsJson = standardFacetsJson.getJSONObject("items");
                List<DNAFacet> dnaFacetList = mapper.readValue(itemsJson.getJSONArray("values").toString(), new TypeReference<List<DNAFacet>>(){});

                response.setDnaFacetList(dnaFacetList);

                /**
                 * DNAFacet for advance search
                 * */
                if(dnaFacetValuesJArray.length() > 1){
                    // Only the second fieldset is read, and any later ones are ignored. With only
                    // one fieldset, the advanced list keeps whatever the mapper set.
                    JSONObject advanceFacetsJson = dnaFacetValuesJArray.getJSONObject(1);
                    JSONObject advanceItemsJson = advanceFacetsJson.getJSONObject("items");
                    List<DNAFacet> advanceDnaFacetList = mapper.readValue(advanceItemsJson.getJSONArray("values").toString(), new TypeReference<List<DNAFacet>>(){});
                    response.setAdvanceDnaFacetList(advanceDnaFacetList);
                }

                //other info
                if(dataJsonObj.has("ET.Profile.Featured.Community.Contacts")){
                    // This block is optional. Its own try means a malformed entry drops only the
                    // holder list, and the rest of the response is still returned.
                    JSONObject otherInfoJson = dataJsonObj.getJSONObject("ET.Profile.Featured.Community.Contacts");
                    try{
                        JSONArray otherInfoItemsArray = otherInfoJson.getJSONArray("items");
                        List<OtherInfoHolder> otherInfoHolderList = new ArrayList<>();
                        for(int i = 0; i<otherInfoItemsArray.length(); i++){

                            OtherInfoHolder otherInfoHolder = new OtherInfoHolder();
                            JSONObject otherInfoJsonContainer = otherInfoItemsArray.getJSONObject(i);

                            // title1.label becomes the OtherInfo label, and subtitle1.source
                            // becomes the key that the contacts search parse looks up in each
                            // contact's JSON.
                            JSONObject titleJsonContainer = otherInfoJsonContainer.getJSONObject("title1");
                            String title = titleJsonContainer.getString("label");
                            otherInfoHolder.setTitle(title);

                            JSONObject keyJsonContainer = otherInfoJsonContainer.getJSONObject("subtitle1");
                            String key = keyJsonContainer.getString("source");
                            otherInfoHolder.setKey(key);

                            otherInfoHolderList.add(otherInfoHolder);
                        }
                        // The list is set only after the loop finishes, so a bad item leaves it
                        // unset rather than partly filled.
                        response.setOtherInfoHolderList(otherInfoHolderList);
                    }catch (JSONException je){
                        je.printStackTrace();
                    }
                }
                //ignored props
                if(!dataJsonObj.has("ET.Search.UI.IgnoredProperties.GivingTree")){
                    // When the key is absent, a new one-item list holding an empty string is set.
                    // When the key is present, the value is whatever the mapper produced.
                    List<String> ignoredPropsList = new ArrayList<>();
                    ignoredPropsList.add("");
                    response.setIgnoredProperties(ignoredPropsList);
                }
                return response;
            }
        }
        catch (JsonMappingException jme){
            jme.printStackTrace();
        } catch (JsonParseException jpe){
            jpe.printStackTrace();
        }catch (IOException ioe){
            ioe.printStackTrace();
        }catch (JSONException je){
            je.printStackTrace();
        }
        // Null on any caught parse failure.
        return null;
    }

}
