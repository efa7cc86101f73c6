/*
 * Requests contact search results and sends the given offset as a parameter. When the DNA response
 * reports community routing, the request is a POST. Its JSON body gathers every active basic,
 * advanced and add-on filter into one "must" array. Otherwise it is a GET with no body. The
 * routing flag is read once, at construction, while filters are read from the contact service each
 * time the body is built.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.commons.FilterType;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.FilterOption;
import com.obvonor.obvonor.models.RangeFilter;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.models.TextFilter;
import com.obvonor.obvonor.networking.responses.ContactsSearchResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactsRequest extends ABSContactsFilteredRequest<ContactsSearchResponse> {
    /**
     * Sent unchanged as the "offset" parameter. No range check is made here, so a negative value
     * goes through as is.
     */
    private int _offset;
    private boolean _routingCommunity;

    private DomainServices _domainServices;
    private IObvonorService _obvonorServices;

    public SearchContactsRequest(int offset) {
        _offset = offset;
        _domainServices = DomainServices.getInstance();
        _obvonorServices = _domainServices.getObvonorService();

        // Fixed for the life of this request: a later change in the DNA response does not switch
        // it between GET and POST. getDnaResponse() must be non-null at construction.
        _routingCommunity = _obvonorServices.getDnaResponse().getRoutingCommunity();
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return _routingCommunity ? RequestMethod.POST : RequestMethod.GET;
    }

    @Override
    protected List<NameValuePair> fillParams(List<NameValuePair> params) {
        // The offset is added first; then the parent adds its own entries, and the parent's
        // returned list is what this method returns.
        params.add(new BasicNameValuePair("offset", Integer.toString(_offset)));
        return super.fillParams(params);
    }

    @Override
    protected String getJsonRequest() {
        if (_routingCommunity) {
            IContactService contactService = DomainServices.getInstance().getContactService();

            JSONObject jsonObject = new JSONObject();
            // Filters are applied in basic, advanced, add-on order, and each active one appends
            // one clause to "must". With no active filter the body is "{}".
            for (Filter filter : contactService.getBasicFilters())  jsonObject = addFilter(jsonObject,filter);
            for (Filter filter : contactService.getAdvancedFilters()) jsonObject = addFilter(jsonObject, filter);
            for (Filter filter : contactService.getAddOnFilters()) jsonObject = addFilter(jsonObject, filter);

            return jsonObject.toString();
        }

        return null;
    }

    /**
     * Appends at most one clause for the filter to jsonObject's "must" array, creating the array
     * on first use, and returns the same object. Filter types other than text, select and year
     * range add nothing.
     */
    private JSONObject addFilter(JSONObject jsonObject, Filter filter) {
        FilterType filterType = filter.getFilterType();
        JSONObject condition = new JSONObject();
        JSONObject clause = new JSONObject();
        JSONArray valueArray = new JSONArray();

        if (filterType == FilterType.TEXTFIELD) {
            TextFilter textFilter = (TextFilter) filter;

            if (textFilter.getQueryValue() == null || textFilter.getQueryValue().isEmpty())
                return jsonObject;

            try {
                valueArray.put(textFilter.getQueryValue());
                condition.put("in", valueArray);
                // Keys are split on commas without trimming. Every key maps to the same condition
                // object within one clause: value "dev" with key "title,company" gives
                // {"title":{"in":["dev"]},"company":{"in":["dev"]}}.
                List<String> queryKeys = new ArrayList<>(Arrays.asList(textFilter.getQueryKey().split(",")));

                for (String queryKey : queryKeys) {
                    clause.put(queryKey, condition);
                }

                if (jsonObject.has("must")) {
                    JSONArray jsonArray = (JSONArray) jsonObject.get("must");
                    jsonArray.put(clause);
                } else {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(clause);
                    jsonObject.put("must", jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (filterType == FilterType.SELECTFIELD || filterType == FilterType.SELECTFIELDLINKEDIN) {
            SelectFilter selectFilter = (SelectFilter) filter;
            List<FilterOption> selectedOptions = selectFilter.getSelectedOptions();

            // With no selected option the filter adds nothing to the body.
            if (selectedOptions.size() <= 0) return jsonObject;

            try {
                for (FilterOption selectedOption : selectedOptions) {
                    valueArray.put(selectedOption.getValue());
                }

                // Selected values "a" and "b" with key "industry" give
                // {"industry":{"in":["a","b"]}}. As with text filters, several keys share one
                // condition in one clause.
                List<String> queryKeys = new ArrayList<>(Arrays.asList(selectFilter.getQueryKey().split(",")));
                for (String queryKey : queryKeys) {
                    condition.put("in", valueArray);
                    clause.put(queryKey, condition);
                }

                if (jsonObject.has("must")) {
                    JSONArray jsonArray = (JSONArray) jsonObject.get("must");
                    jsonArray.put(clause);
                } else {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(clause);
                    jsonObject.put("must", jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (filterType == FilterType.YEARRANGE) {
            RangeFilter rangeFilter = (RangeFilter) filter;

            //If filter default value is selected don't add to filter
            if (rangeFilter.getMinValue() == rangeFilter.getMinDefaultValue()
                    && rangeFilter.getMaxValue() == rangeFilter.getMaxDefaultValue()) return jsonObject;

            try {
                condition.put("gte", rangeFilter.getMinValue());
                condition.put("lte", rangeFilter.getMaxValue());
                clause.put("year", condition);

                if (jsonObject.has("must")) {
                    JSONArray jsonArray = (JSONArray) jsonObject.get("must");
                    jsonArray.put(clause);
                } else {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(clause);
                    jsonObject.put("must", jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }


    @Override
    protected ContactsSearchResponse parseResponse(String jsonObjectStr) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Unknown fields in the reply are ignored instead of failing the mapping. Any mapping,
            // parse or IO error is logged and null is returned, so callers must handle a null
            // result.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mapper.readValue(jsonObjectStr, ContactsSearchResponse.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
