/*
 * Turns the organization's schema into the list of advanced search filters. getParams and
 * getHeaders send a GET to the default host with the current organization id as oid, plus the
 * application key and session token. parseResponse walks the returned array and keeps the entries
 * that pass the default, permission and ignore checks. For each kept entry it builds a RangeFilter
 * when the first property is numeric and a SelectFilter otherwise. The list is returned and is
 * also stored on the contact service; checkPermission relies on checkAppKey and on the current
 * user's roles in the current organization.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.commons.RequestMethod;
import com.obvonor.obvonor.models.AffiliationRole;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.RangeFilter;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.Hosts;
import com.obvonor.obvonor.networking.responses.GetAllFilterOptionsResponse;
import com.obvonor.obvonor.services.DomainServices;
import com.obvonor.obvonor.services.IAuthService;
import com.obvonor.obvonor.services.IObvonorService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class GetOrganizationSchemaRequest extends ABSContactsRequest<GetAllFilterOptionsResponse>
{
    private IAuthService _authService;
    private IObvonorService _obvonorService;

    public GetOrganizationSchemaRequest()
    {
        _authService = DomainServices.getInstance().getAuthService();
        _obvonorService = DomainServices.getInstance().getObvonorService();
    }

    @Override
    protected Hosts getHost()
    {
        return MyApplication.getDefaultHost();
    }

    @Override
    protected String getEndPoint()
    {
        return EndPoints.ORGANIZATION_SCHEMA.getPath();
    }

    @Override
    protected RequestMethod getRequestMethod()
    {
        return RequestMethod.GET;
    }

    @Override
    protected String getJsonRequest()
    {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        List<NameValuePair> paramList = new ArrayList<>();
        // getOrganization() and getId() are used without null checks, so an organization must be
        // selected before this request builds its parameters.
        paramList.add(new BasicNameValuePair("oid", _authService.getOrganization().getId()));
        return paramList;
    }

    @Override
    protected List<NameValuePair> getHeaders()
    {
        List<NameValuePair> headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Application-Key", "YOUR_APPLICATION_KEY"));
        headerList.add(new BasicNameValuePair("Authorization", _authService.getSession().getToken()));

        return headerList;
    }

    @Override
    protected List<NameValuePair> fillParams(List<NameValuePair> params)
    {
        // Query parameters come from getParams above; this override adds nothing to params.
        return null;
    }

    @Override
    protected GetAllFilterOptionsResponse parseResponse(String jsonStr)
    {
        List<Filter> advancedFilters = new ArrayList<>();
        GetAllFilterOptionsResponse getOrganizationSchemaResponse;

        try
        {
            // The body must be a top-level JSON array. An object or malformed text throws
            // JSONException, which is caught below and yields null.
            JSONArray rootJson = new JSONArray(jsonStr);

            for (int i = 0; i < rootJson.length(); i++)
            {
                // An entry is kept only if all four tests pass, evaluated left to right with
                // short-circuiting. Its "default" must print as "false". It must have a
                // "containing_object". Some property of that object must pass checkPermission.
                // Finally, entry name plus first property name must not be ignored. An empty
                // properties array fails checkPermission before index 0 is touched. A missing
                // "default" key throws JSONException and aborts the whole parse to null.
                if (rootJson.getJSONObject(i).get("default").toString().equals("false") && rootJson.getJSONObject(i).has("containing_object") && checkPermission(rootJson.getJSONObject(i).getJSONObject("containing_object").getJSONArray("properties")) && !(checkIgnoredProperties(rootJson.getJSONObject(i).get("name").toString(), rootJson.getJSONObject(i).getJSONObject("containing_object").getJSONArray("properties").getJSONObject(0).get("name").toString())))
                {
                    // Only a data_type of exactly "number" yields a range filter; any other value,
                    // for example "string", becomes a select filter.
                    if (rootJson.getJSONObject(i).getJSONObject("containing_object").getJSONArray("properties").getJSONObject(0).get("data_type").toString().equals("number"))
                    {
                        // Arguments in order are the first property's description, the fixed
                        // bounds "0" and "1000", the entry's name and the first property's name.
                        RangeFilter rangeFilter = new RangeFilter(rootJson.getJSONObject(i).getJSONObject("containing_object").getJSONArray("properties").getJSONObject(0).get("description").toString(),
                                "0", "1000", rootJson.getJSONObject(i).get("name").toString(), rootJson.getJSONObject(i).getJSONObject("containing_object").getJSONArray("properties").getJSONObject(0).get("name").toString());
                        advancedFilters.add(rangeFilter);
                    }
                    else
                    {
                        SelectFilter selectFilter = new SelectFilter(rootJson.getJSONObject(i).getJSONObject("containing_object").getJSONArray("properties").getJSONObject(0).get("description").toString(),
                                rootJson.getJSONObject(i).get("name").toString(), rootJson.getJSONObject(i).getJSONObject("containing_object").getJSONArray("properties").getJSONObject(0).get("name").toString());
                        advancedFilters.add(selectFilter);
                    }
                }
            }

            getOrganizationSchemaResponse = new GetAllFilterOptionsResponse();
            getOrganizationSchemaResponse.setFilterList(advancedFilters);
            // The same list is also stored on the contact service. This happens only when the
            // whole array parsed without a JSONException.
            DomainServices.getInstance().getContactService().setAdvancedFilters(advancedFilters);
        }

        catch (JSONException e)
        {
            e.printStackTrace();
            getOrganizationSchemaResponse = null;
        }

        return getOrganizationSchemaResponse;
    }

    /**
     * Returns true as soon as one property passes two tests. First, its "app_keys" must contain
     * the application key. Second, one of its permissions must have an actor_role_id equal, as
     * text, to the id of one of the user's roles here. Example: permissions [{"actor_role_id": 7}]
     * match a user role whose id prints as "7". A property lacking "app_keys" throws
     * JSONException, caught below, which ends the scan with false even if a later property would
     * match.
     */
    private boolean checkPermission(JSONArray jsonArray)
    {
        boolean result = false;

        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                if(checkAppKey(jsonArray.getJSONObject(i).getJSONArray("app_keys")))
                {
                    // The user's role list for the current organization is fetched again for every
                    // property that passes checkAppKey. The user must have an affiliation for that
                    // organization id.
                    Iterator<AffiliationRole> affiliationRoleIterator = _authService.getCurrentUser().getAffiliation(_authService.getOrganization().getId()).getAffiliationRoleList().iterator();

                    while (affiliationRoleIterator.hasNext())
                    {
                        AffiliationRole affiliationRole = affiliationRoleIterator.next();

                        if (jsonArray.getJSONObject(i).has("permissions"))
                        {
                            for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("permissions").length(); j++)
                            {
                                String roleIdFromSchema = jsonArray.getJSONObject(i).getJSONArray("permissions").getJSONObject(j).get("actor_role_id").toString();
                                String roleIdFromUser = affiliationRole.getRole().getId().toString();

                                if (roleIdFromSchema.equals(roleIdFromUser))
                                    return true;
                            }
                        }
                    }
                }

            }
        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True only if some element, compared as a string, equals the same application key sent in the
     * headers; an empty array gives false.
     */
    private boolean checkAppKey(JSONArray jsonArray)
    {
        try
        {
            if (jsonArray.length() > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if (jsonArray.get(i).toString().equals("YOUR_APPLICATION_KEY"))
                        return true;
                }
            }
        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Matches by plain concatenation with no separator: entry "contact" and property "age" match
     * an ignored value "contactage". The ignored list is read from getDnaResponse() on every call,
     * so that response must already be loaded.
     */
    private boolean checkIgnoredProperties(String queryKey, String queryValue)
    {
        Set<String> ignoredProperties = new HashSet<>();

        for (String ignoredProperty: _obvonorService.getDnaResponse().getIgnoredProperties())
        {
            ignoredProperties.add(ignoredProperty);

            if (ignoredProperty.equals(queryKey + queryValue))
                return true;
        }

        return false;
    }
}
