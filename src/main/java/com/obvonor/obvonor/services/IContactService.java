/*
 * Contract that ContactService fulfils and hands out through its binder. It mixes callback-based
 * requests for contacts, facets, field searches and updates with accessors for state the
 * implementation holds: basic, advanced and add-on filters, a like-search string, a filter title,
 * the user's contact and registered listeners. In ContactService, getAllFilterOptions is the
 * request path that fills the basic and advanced filter lists through the setters below.
 */
package com.obvonor.obvonor.services;

import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.DNAFacet;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.ContactsSearchResponse;
import com.obvonor.obvonor.networking.responses.GetAllFilterOptionsResponse;
import com.obvonor.obvonor.networking.responses.GetFieldSearchResponse;
import com.obvonor.obvonor.networking.responses.MultipleFacetSearchResponse;

import java.util.List;

public interface IContactService {
    void postSuggestedUpdate(
            String suggestedUpdate, String targetContactId, String oid, DefaultCallback<ObvonorResponse>
            callback);

    void putPrivacyUpdate(
            Boolean isPrivate, String targetContactId, String oid, DefaultCallback<ObvonorResponse> callback);

    void getContactsByLocation(
            Double latMin, Double lngMin, Double latMax, Double lngMax, int offset,
            DefaultCallback<ContactsSearchResponse> callback);

    /**
     * In ContactService, a null advanced list skips the second, schema request. The callback
     * receives an empty ObvonorResponse, not the filters.
     */
    void getAllFilterOptions(
            List<DNAFacet> dnaFacetList, List<DNAFacet> advanceDnaFacetList,
            DefaultCallback<ObvonorResponse> callback);

    void getFields(
            List<String> keysForFacetRequest,
            DefaultCallback<MultipleFacetSearchResponse> callback);

    void getFieldSearchResult(String queryKey, String queryValue, String searchKey, DefaultCallback<GetFieldSearchResponse>
            callback);

    void checkFields(List<Filter> selectedFilters, DefaultCallback<MultipleFacetSearchResponse> callback);

    void getContacts(int offset, DefaultCallback<ContactsSearchResponse> callback);

    /**
     * Same schema request that getAllFilterOptions chains for advanced filters, but here the
     * response goes to the caller.
     */
    void getOrganizationSchema(DefaultCallback<GetAllFilterOptionsResponse> callback);

    void clearAllSelectedFilters();

    Contact getUserContact();

    void setUserContact(Contact userContact);

    String getLikeSearchFilter();

    void setLikeSearchFilter(String likeSearchFilter);

    String getFilterTitle();

    void setFilterTitle(String searchTitle);

    /**
     * Listener objects take ContactServiceListener's single onFilterChanged callback.
     */
    void registerListener(ContactServiceListener listener);

    void unregisterListener(ContactServiceListener listener);

    void notifyFiltersChanged();

    List<Filter> getAdvancedFilters();

    /**
     * ContactService calls this with the schema response's filter list on a background thread.
     */
    void setAdvancedFilters(List<Filter> advancedFilters);

    void getContactById(String id, DefaultCallback<Contact> callback);

    void applyClassmatesFilter();

    void applyProfessionalsFilter();

    List<Filter> getBasicFilters();

    /**
     * ContactService calls this with the basic filter response's list on a background thread,
     * before posting any result.
     */
    void setBasicFilters(List<Filter> basicFilters);

    List<Filter> getAddOnFilters();

    void setAddOnFilters(List<Filter> addOnFilters);
}
