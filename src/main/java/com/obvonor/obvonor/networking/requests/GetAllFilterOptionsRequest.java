/*
 * Asks for the option lists of every DNA facet and every advanced filter in one facet search call,
 * then turns the reply into typed filters. The routing-community flag decides the transport: POST
 * sends the facets in a JSON body from getJsonRequest, while GET sends them as facet[] parameters
 * from fillParams. The same flag also decides how the reply is read. getEndPoint is the only
 * method that sets this flag, so it stays false for the other methods until getEndPoint has run.
 * Advanced filters are named "<queryKey>.<queryValue>.untouched" in the request and in the reply
 * alike.
 */
package com.obvonor.obvonor.networking.requests;

import android.util.Log;

import com.obvonor.obvonor.commons.FilterType;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.DNAFacet;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.FilterOption;
import com.obvonor.obvonor.models.LinkedinSelectFilter;
import com.obvonor.obvonor.models.RangeFilter;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.models.TextFilter;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.responses.GetAllFilterOptionsResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IContactService;
import com.obvonor.obvonor.services.IObvonorService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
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

public class GetAllFilterOptionsRequest extends ABSContactsRequest<GetAllFilterOptionsResponse> {
    private List<DNAFacet> _dnaFacetList;
    private IContactService _contactServices = DomainServices.getInstance().getContactService();
    /**
     * Field initializers run before the constructor body, so the advanced filters are fetched when
     * the request is created, not when it is sent.
     */
    private List<Filter> _advancedFacetList = _contactServices.getAdvancedFilters();
    private DomainServices _domainServices;
    private IObvonorService _obvonorServices;
    private boolean _routingCommunity;

    public GetAllFilterOptionsRequest(List<DNAFacet> dnaFacetList) {
        _dnaFacetList = dnaFacetList;
    }

    @Override
    protected String getEndPoint() {
        _domainServices = DomainServices.getInstance();
        _obvonorServices = _domainServices.getObvonorService();
        // Reloaded every time the endpoint is asked for; getRequestMethod, getJsonRequest,
        // fillParams and parseResponse all read the stored value.
        _routingCommunity = _obvonorServices.getDnaResponse().getRoutingCommunity();
        return _routingCommunity ? EndPoints.FACET_SEARCH_V2.getPath() :
                EndPoints.FACET_SEARCH.getPath();
    }

    @Override
    protected RequestMethod getRequestMethod() {
        // The POST variant carries a JSON body, while the GET variant carries facet[] query
        // parameters.
        return _routingCommunity ? RequestMethod.POST : RequestMethod.GET;
    }

    @Override
    protected String getJsonRequest() {
        String s = null;
        if (_routingCommunity) {
            JSONObject jsonObject = new JSONObject();

            for (DNAFacet dnaFacet : _dnaFacetList) {
                JSONObject fieldObject = new JSONObject();
                // Facets whose label equals "year", ignoring case, are not requested.
                if (!dnaFacet.getLabel().equalsIgnoreCase("year")) {
                    try {
                        // A key such as "a,b" becomes two field entries, "a" and "b". The parts
                        // are not trimmed, so "a, b" gives " b". A key without commas is sent
                        // whole.
                        List<String> queryKeys =
                                new ArrayList<>(Arrays.asList(dnaFacet.getFacetSearchKey().split(",")));
                        if (queryKeys.size() > 1) {
                            for (String queryKey : queryKeys) {
                                JSONObject keyFieldObject = new JSONObject();
                                keyFieldObject.put("field", queryKey);
                                // The shared "facet" array is created by the first entry, and each
                                // later entry appends to it.
                                if (jsonObject.has("facet")) {
                                    ((JSONArray) jsonObject.get("facet")).put(keyFieldObject);
                                } else {
                                    JSONArray jsonArray = new JSONArray();
                                    jsonArray.put(keyFieldObject);
                                    jsonObject.put("facet", jsonArray);
                                }
                            }
                        } else {
                            fieldObject.put("field", dnaFacet.getFacetSearchKey());
                            if (jsonObject.has("facet")) {
                                ((JSONArray) jsonObject.get("facet")).put(fieldObject);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(fieldObject);
                                jsonObject.put("facet", jsonArray);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Advanced fields are appended to the "facet" array, which is created here if no DNA
            // facet created it.
            for (Filter advancedFilter : _advancedFacetList) {
                try {
                    JSONObject fieldObject = new JSONObject();
                    // For queryKey "k" and queryValue "v" the field becomes "k.v.untouched".
                    fieldObject.put("field", advancedFilter.getQueryKey() + "." + advancedFilter.getQueryValue() + ".untouched");
                    if (!jsonObject.has("facet")) {
                        jsonObject.put("facet", new JSONArray());
                    }
                    ((JSONArray) jsonObject.get("facet")).put(fieldObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With no facets and no advanced filters this is just "{}".
            s = jsonObject.toString();
        }

        return s;
    }

    @Override
    protected List<NameValuePair> fillParams(List<NameValuePair> params) {
        // The GET endpoint takes facets as repeated facet[] query parameters instead of a body.
        // Facets labelled "year" are skipped here too; advanced fields follow, named as in the
        // body.
        if (!_routingCommunity) {
            // A comma-separated key is sent here as one facet[] value, commas included, and
            // parseResponse looks it up whole in GET mode.
            for (DNAFacet dnaFacet : _dnaFacetList) {
                if (!dnaFacet.getLabel().equalsIgnoreCase("year")) {
                    params.add(new BasicNameValuePair("facet[]", dnaFacet.getFacetSearchKey()));
                }
            }
            for (Filter advancedFilter : _advancedFacetList) {
                params.add(new BasicNameValuePair("facet[]", advancedFilter.getQueryKey() + "." + advancedFilter.getQueryValue() + ".untouched"));
            }
        }


        return params;
    }

    @Override
    protected GetAllFilterOptionsResponse parseResponse(String jsonObjectStr) {

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            //Convert jSON string to JSONObject
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            // Holds one option array per requested field name.
            JSONObject facetJsonObject = jsonObject.getJSONObject("facets");

            List<Filter> filterList = new ArrayList<>();
            for (DNAFacet dnaFacet : _dnaFacetList) {
                FilterType filterType = dnaFacet.getFilterType();

                // Range and text filters are built only from the DNA facet's own keys and bounds;
                // nothing is read from the reply for them.
                if (filterType == FilterType.YEARRANGE) {
                    RangeFilter filter = new RangeFilter(dnaFacet.getLabel(),
                            dnaFacet.getMinFacetSearchKey(), dnaFacet.getMaxFacetSearchKey(),
                            "", "");
                    filter.setMinDefaultValue(dnaFacet.getMin());
                    filter.setMaxDefaultValue(dnaFacet.getMax());

                    filterList.add(filter);
                } else if (filterType == FilterType.TEXTFIELD) {

                    TextFilter filter = new TextFilter(dnaFacet.getLabel(), dnaFacet.getFacetSearchKey());
                    filterList.add(filter);

                } else {
                    List<String> facetKeys;
                    Log.d("OBVONOR", "Parsing: " + dnaFacet.getLabel());
                    // Each comma-separated key becomes its own SelectFilter sharing the facet's
                    // label. A key missing from "facets" is skipped instead of failing the parse.
                    if (_routingCommunity) {
                        facetKeys = new ArrayList<>(Arrays.asList(dnaFacet.getFacetSearchKey().split(",")));
                        for (String facetSearchKey : facetKeys) {
                            if (!facetJsonObject.has(facetSearchKey)) {
                                continue;
                            }
                            List<FilterOption> filterOptionsList = mapper.readValue(facetJsonObject.getJSONArray(facetSearchKey).toString(),
                                    new TypeReference<List<FilterOption>>() {
                                    });
                            SelectFilter filter;
                            // Any key containing "linkedin" gets the LinkedinSelectFilter subtype.
                            if (facetSearchKey.contains("linkedin")) {
                                filter = new LinkedinSelectFilter(dnaFacet.getLabel(), facetSearchKey, "");
                            } else {
                                filter = new SelectFilter(dnaFacet.getLabel(), facetSearchKey, "");
                            }

                            filter.setAllOptionsList(filterOptionsList);
                            filterList.add(filter);
                        }

                        // Skips the single-key path below, which is used only in GET mode.
                        continue;
                    }

                    String facetSearchKey = dnaFacet.getFacetSearchKey();
                    // In GET mode a missing key throws JSONException, so the whole parse returns
                    // null.
                    List<FilterOption> filterOptionsList = mapper.readValue(facetJsonObject.getJSONArray(facetSearchKey).toString(),
                            new TypeReference<List<FilterOption>>() {
                            });
                    SelectFilter filter;
                    if (dnaFacet.getFacetSearchKey().contains("linkedin")) {
                        filter = new LinkedinSelectFilter(dnaFacet.getLabel(),
                                facetSearchKey, "");
                    } else {
                        filter = new SelectFilter(dnaFacet.getLabel(),
                                facetSearchKey, "");
                    }

                    filter.setAllOptionsList(filterOptionsList);
                    filterList.add(filter);
                }

            }

            for (Filter advancedFilter : _advancedFacetList) {
                // Must match the name built in getJsonRequest and fillParams, or the lookup below
                // fails.
                String facetSearchKey = advancedFilter.getQueryKey() + "." + advancedFilter.getQueryValue() + ".untouched";

                // The options are read for every advanced filter, range filters included, so a
                // missing key makes the whole parse return null. Types other than YEARRANGE and
                // SELECTFIELD are read here and then dropped.
                List<FilterOption> advancedOptionList = mapper.readValue(facetJsonObject.getJSONArray(facetSearchKey).toString(),
                        new TypeReference<List<FilterOption>>() {
                        });

                if (advancedFilter.getFilterType() == FilterType.YEARRANGE) {
                    // Advanced range filters get fixed bounds 0 and 1000 as both keys and
                    // defaults, with the field name as the fourth argument; the reply's options
                    // are not used for them.
                    RangeFilter filter = new RangeFilter(advancedFilter.getLabel(), "0", "1000", facetSearchKey, "");

                    filter.setMinDefaultValue(0);
                    filter.setMaxDefaultValue(1000);

                    filterList.add(filter);
                } else if (advancedFilter.getFilterType() == FilterType.SELECTFIELD) {
                    SelectFilter filter = new SelectFilter(advancedFilter.getLabel(), facetSearchKey, "");

                    filter.setAllOptionsList(advancedOptionList);
                    filterList.add(filter);
                }
            }

            GetAllFilterOptionsResponse getAllFilterOptionsResponse = new GetAllFilterOptionsResponse();
            getAllFilterOptionsResponse.setFilterList(filterList);

            return getAllFilterOptionsResponse;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception; unlike FieldSearchRequest, a failure here yields
        // null rather than an empty response.
        return null;
    }
}
