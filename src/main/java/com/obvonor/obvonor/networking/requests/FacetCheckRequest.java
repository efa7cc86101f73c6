/*
 * Checks which of the given advanced filters still match any contacts and drops those that do not.
 * The constructor reads once whether the community uses routing. That flag chooses the endpoint
 * and how filter fields travel: as facet[] query params on the older endpoint, or as a JSON facet
 * array on the v2 one. parseResponse removes, straight from the caller's list, each filter whose
 * facet array in the reply is empty, then stores that list in the contact service. The returned
 * MultipleFacetSearchResponse is never filled here; the result is the shortened list.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.responses.MultipleFacetSearchResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to check if advanced filters are returning any result.
 *
 */
public class FacetCheckRequest extends ABSContactsRequest<MultipleFacetSearchResponse> {

    private DomainServices _domainServices;
    private IObvonorService _obvonorServices;
    /**
     * Captured at construction, so later changes to the DNA response do not affect this request;
     * getDnaResponse must be non-null at that point.
     */
    private boolean _routingCommunity;
    /**
     * The caller's own list, not a copy, so parseResponse's removals are visible to the caller.
     */
    private List<Filter> _advancedFacetList;

    public FacetCheckRequest(List<Filter> advancedFacetList) {
        _domainServices = DomainServices.getInstance();
        _obvonorServices = _domainServices.getObvonorService();
        _routingCommunity = _obvonorServices.getDnaResponse().getRoutingCommunity();
        _advancedFacetList = advancedFacetList;
    }

    @Override
    protected String getEndPoint() {
        return _routingCommunity ? EndPoints.FACET_SEARCH_V2.getPath() : EndPoints.FACET_SEARCH.getPath();
    }

    @Override
    protected List<NameValuePair> fillParams(List<NameValuePair> params) {
        // Without the routing body, the fields are asked for as facet[] query parameters.
        if (!_routingCommunity) {
            for (Filter advancedFacetFilter : _advancedFacetList) {
                // A filter with key extended.gender and value male becomes
                // facet[]=extended.gender.male, one repeated param per filter.
                params.add(new BasicNameValuePair("facet[]", advancedFacetFilter.getQueryKey() + "." + advancedFacetFilter.getQueryValue()));
            }
        }
        return params;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    /**
     * Builds a json request for v2 contacts module requests.
     *
     * @return String containing query formed in jSon format or null if not routing community.
     */
    @Override
    protected String getJsonRequest() {

        String jsonRequest = null;

        if (_routingCommunity) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject innerJsonObject;

                for (Filter advancedFacetFilter : _advancedFacetList) {

                    innerJsonObject = new JSONObject();

                    innerJsonObject.put("field",
                            advancedFacetFilter.getQueryKey() + "." + advancedFacetFilter.getQueryValue());
                    // The array is created for the first filter and appended to afterwards, so an
                    // empty filter list gives the body {}.
                    if (jsonObject.has("facet")) {
                        ((JSONArray) jsonObject.get("facet")).put(innerJsonObject);
                    } else {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(innerJsonObject);
                        jsonObject.put("facet", jsonArray);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonRequest = jsonObject.toString();
        }
        return jsonRequest;
    }

    /**
     * Here we parse the response and remove all the filters that are not returning any results.
     * List is saved in Contact Service for future reference.
     */
    @Override
    protected MultipleFacetSearchResponse parseResponse(String jsonObjectStr) {
        MultipleFacetSearchResponse mainResponse = new MultipleFacetSearchResponse();


        try {

            // Throws if the reply has no facets object, which skips all filtering and the save
            // below.
            JSONObject facetJsonObject = new JSONObject(jsonObjectStr).getJSONObject("facets");
            Filter temporaryFilter;

            Iterator<Filter> advancedFacetIterator = _advancedFacetList.iterator();

            while (advancedFacetIterator.hasNext()) {

                temporaryFilter = advancedFacetIterator.next();

                // The field name is rebuilt exactly as in the request; getJSONArray throws if the
                // reply lacks it, which stops the loop with earlier removals kept and the list not
                // saved.
                if (facetJsonObject.getJSONArray(temporaryFilter.getQueryKey() + "."
                        + temporaryFilter.getQueryValue()).length() == 0) {
                    advancedFacetIterator.remove();
                }
            }
            // Reached only when every filter's field was found, and it stores the same list
            // instance the caller passed in.
            DomainServices.getInstance().getContactService().setAdvancedFilters(_advancedFacetList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainResponse;
    }
}
