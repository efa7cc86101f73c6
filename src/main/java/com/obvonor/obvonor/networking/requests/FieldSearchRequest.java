/*
 * Builds a facet search for one field and turns the reply into a response holding a single select
 * filter. The constructor reads the routing-community flag once from the service's DNA response.
 * That flag picks the endpoint and decides whether a JSON body is built. The body asks for the
 * field named by queryKey, with searchKey used as a regex prefix. parseResponse reads the array
 * stored under that same queryKey.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.FilterOption;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.responses.GetFieldSearchResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IObvonorService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldSearchRequest extends ABSContactsRequest<GetFieldSearchResponse> {

    private String _queryKey;
    private String _queryValue;
    /**
     * Stored with ".*" appended, so a searchKey of "Lon" is kept and sent as "Lon.*".
     */
    private String _searchKey;
    private DomainServices _domainServices;
    private IObvonorService _obvonorServices;
    /**
     * Set only in the constructor, so a later change to the DNA response is not seen by this
     * request.
     */
    private boolean _routingCommunity;

    public FieldSearchRequest(String queryKey, String queryValue, String searchKey) {
        _queryKey = queryKey;
        _queryValue = queryValue;
        _searchKey = searchKey + ".*";

        _domainServices = DomainServices.getInstance();
        _obvonorServices = _domainServices.getObvonorService();
        // The DNA response must already be loaded, because getRoutingCommunity is called on it
        // directly.
        _routingCommunity = _obvonorServices.getDnaResponse().getRoutingCommunity();
    }

    @Override
    protected String getEndPoint() {
        return _routingCommunity ? EndPoints.FACET_SEARCH_V2.getPath() :
                EndPoints.FACET_SEARCH.getPath();
    }

    @Override
    protected List<NameValuePair> fillParams(List<NameValuePair> params) {
        return params;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected String getJsonRequest() {
        // Stays null when the flag is false, so no body is built even though the method is always
        // POST.
        String s = null;
        if (_routingCommunity) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject innerJsonObject = new JSONObject();
                innerJsonObject.put("field", _queryKey);
                innerJsonObject.put("regex", _searchKey);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(innerJsonObject);
                jsonObject.put("facet", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The body has the form {"facet":[{"field":queryKey,"regex":"Lon.*"}]}. If a put
            // throws, whatever was built so far is still serialized.
            s = jsonObject.toString();
        }

        return s;
    }

    @Override
    protected GetFieldSearchResponse parseResponse(String jsonObjectStr) {
        // Any parse failure is caught below, and this list is still returned empty inside a
        // response, so callers get an empty filter list rather than null.
        List<SelectFilter> filterList = new ArrayList<>();

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            //Convert jSON string to JSONObject
            JSONObject facetJsonObject = new JSONObject(jsonObjectStr);
            facetJsonObject = facetJsonObject.getJSONObject("facets");

            JSONArray facetJArray;
            // Throws JSONException when the reply has no array under queryKey, which leaves the
            // list empty.
            facetJArray = facetJsonObject.getJSONArray(_queryKey);

            List<FilterOption> filterOptionList = mapper.readValue(facetJArray.toString(),
                    new TypeReference<List<FilterOption>>() {
                    });

            // queryValue takes the first argument, the position where GetAllFilterOptionsRequest
            // passes the facet label.
            SelectFilter selectFilter = new SelectFilter(_queryValue, _queryKey, "");
            selectFilter.setAllOptionsList(filterOptionList);
            filterList.add(selectFilter);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        GetFieldSearchResponse fieldSearchResponse = new GetFieldSearchResponse();
        fieldSearchResponse.setFilterList(filterList);

        return fieldSearchResponse;
    }
}
