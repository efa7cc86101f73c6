/*
 * Requests contact counts for each option of the given facet fields and groups them by field name.
 * The routing flag, read once in the constructor, picks the v2 or the older endpoint. Only with
 * routing is a JSON body built, listing each query as a field entry, and no params are added in
 * either case. parseResponse reads the facets object, maps each query's array into FacetResponse
 * objects with Jackson and adds them to one MultipleFacetSearchResponse under that query string.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.FacetResponse;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.responses.MultipleFacetSearchResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IObvonorService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the facet option with their corresponding number of contacts.
 *
 */
public class FacetSearchRequest extends ABSContactsRequest<MultipleFacetSearchResponse> {

    /**
     * Each string is used both as a field in the request body and as the key looked up in the
     * reply's facets object, so the two must match exactly.
     */
    private List<String> _facetQueryList;
    private DomainServices _domainServices;
    private IObvonorService _obvonorServices;
    private boolean _routingCommunity;

    public FacetSearchRequest(List<String> facetQueryList) {
        _facetQueryList = facetQueryList;
        _domainServices = DomainServices.getInstance();
        _obvonorServices = _domainServices.getObvonorService();
        // Read once here; getDnaResponse must be non-null when the request is created.
        _routingCommunity = _obvonorServices.getDnaResponse().getRoutingCommunity();
    }

    @Override
    protected String getEndPoint() {

        return _routingCommunity ? EndPoints.FACET_SEARCH_V2.getPath() : EndPoints.FACET_SEARCH.getPath();
    }

    @Override
    protected List<NameValuePair> fillParams(List<NameValuePair> params) {
        // The list is returned untouched, so the queries are never added as params on either
        // endpoint.
        return params;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    /**
     * Builds a json request for v2 contacts module requests.
     * <p/>
     * Sample body :
     * {
     * "facet": [
     * {"field": "extended.gender.male"},
     * {"field": "extended.gender.female"},
     * {"field": "extended.gender.unknown"}
     * ]
     * }
     *
     * @return String containing query formed in jSon format or null if not routing community.
     */
    @Override
    protected String getJsonRequest() {

        String jsonRequest = null;

        // Without routing the method returns null for the body.
        if (_routingCommunity) {

            JSONObject jsonObject = new JSONObject();

            // An empty query list leaves the object without a facet key, giving {}.
            for (String query : _facetQueryList) {
                JSONObject fieldObject = new JSONObject();
                try {
                    fieldObject.put("field", query);
                    if (jsonObject.has("facet")) {
                        ((JSONArray) jsonObject.get("facet")).put(fieldObject);
                    } else {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(fieldObject);
                        jsonObject.put("facet", jsonArray);
                    }
                } catch (JSONException e) {
                    // The catch sits inside the loop, so a failed put skips only that one query
                    // and the loop goes on.
                    e.printStackTrace();
                }
            }
            jsonRequest = jsonObject.toString();
        }
        return jsonRequest;
    }

    @Override
    protected MultipleFacetSearchResponse parseResponse(String jsonObjectStr) {
        MultipleFacetSearchResponse mainResponse = new MultipleFacetSearchResponse();

        try {

            JSONObject jsonObject = new JSONObject(jsonObjectStr);

            // If the reply has no facets object, the returned response simply has no entries
            // instead of failing.
            if (jsonObject.has("facets")) {

                JSONObject facetsJsonObject = jsonObject.getJSONObject("facets");
                ObjectMapper mapper = new ObjectMapper();
                // One mapper is reused for all queries, and unknown fields in each option are
                // ignored.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                for (String query : _facetQueryList) {
                    // Throws if a query is missing from facets, which ends the loop; queries
                    // already added stay in the response.
                    JSONArray jsonArray = facetsJsonObject.getJSONArray(query);
                    // The TypeReference keeps the List element type, so Jackson builds
                    // FacetResponse items instead of generic maps.
                    List<FacetResponse> response = mapper.readValue(jsonArray.toString(),
                            new TypeReference<List<FacetResponse>>() {
                            });

                    mainResponse.addFacetSearchResponse(query, response);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returned on every path, so callers get a possibly partial or empty response, never null.
        return mainResponse;
    }
}
