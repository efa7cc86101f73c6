/*
 * Bound Android service that carries out contact requests: each request method builds one request
 * object and hands the caller's callback to its executeHTTPRequest, so results reach the caller
 * only through that callback. getAllFilterOptions is the one chained flow. The basic filter
 * response is stored with setBasicFilters on a new thread. Then, on the main thread, either the
 * caller gets success, or the organization schema request runs and its response is stored with
 * setAdvancedFilters before the caller gets success. Clients reach this instance through
 * ContactServiceBinder, and the filter setters are inherited from ABSContactService.
 */
package com.obvonor.obvonor.services;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.DNAFacet;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.requests.FacetCheckRequest;
import com.obvonor.obvonor.networking.requests.FacetSearchRequest;
import com.obvonor.obvonor.networking.requests.FieldSearchRequest;
import com.obvonor.obvonor.networking.requests.GetAllFilterOptionsRequest;
import com.obvonor.obvonor.networking.requests.GetContactByIDRequest;
import com.obvonor.obvonor.networking.requests.GetContactsByLocationRequest;
import com.obvonor.obvonor.networking.requests.GetOrganizationSchemaRequest;
import com.obvonor.obvonor.networking.requests.PostSuggestedUpdateRequest;
import com.obvonor.obvonor.networking.requests.PutPrivacyUpdateRequest;
import com.obvonor.obvonor.networking.requests.SearchContactsRequest;
import com.obvonor.obvonor.networking.responses.ContactsSearchResponse;
import com.obvonor.obvonor.networking.responses.GetAllFilterOptionsResponse;
import com.obvonor.obvonor.networking.responses.GetFieldSearchResponse;
import com.obvonor.obvonor.networking.responses.MultipleFacetSearchResponse;

import java.util.List;

public class ContactService extends ABSContactService {

    /**
     * One binder per service instance; every onBind call returns this same object.
     */
    private ContactServiceBinder _binder = new ContactServiceBinder();

    @Override
    public IBinder onBind(
            Intent intent) {
        // DomainServices casts what this returns to ContactServiceBinder, so the binder class and
        // this service must stay paired.
        return _binder;
    }

    @Override
    public void postSuggestedUpdate(
            String suggestedUpdate, String targetContactId, String oid,
            DefaultCallback<ObvonorResponse> callback) {
        // The outcome reaches the caller only through the callback; this method keeps nothing on
        // the service.
        PostSuggestedUpdateRequest postSuggestedUpdateRequest =
                new PostSuggestedUpdateRequest(suggestedUpdate, targetContactId, oid);
        postSuggestedUpdateRequest.executeHTTPRequest(callback);
    }

    @Override
    public void putPrivacyUpdate(
            Boolean isPrivate, String targetContactId, String oid,
            DefaultCallback<ObvonorResponse> callback) {

        PutPrivacyUpdateRequest putPrivacyUpdateRequest =
                new PutPrivacyUpdateRequest(isPrivate, targetContactId, oid);
        putPrivacyUpdateRequest.executeHTTPRequest(callback);
    }

    @Override
    public void getContactsByLocation(
            Double latMin, Double lngMin, Double latMax, Double lngMax, int offset,
            DefaultCallback<ContactsSearchResponse> callback) {
        GetContactsByLocationRequest getContactsByLocationRequest =
                new GetContactsByLocationRequest(latMin, lngMin, latMax, lngMax, offset);
        getContactsByLocationRequest.executeHTTPRequest(callback);
    }

    @Override
    public void getAllFilterOptions(
            List<DNAFacet> dnaFacetList, List<DNAFacet> advanceDnaFacetList,
            DefaultCallback<ObvonorResponse> callback) {

        // Only the basic list goes into this request. The advanced list is used later only to
        // decide, by being null or not, whether the schema request runs; its contents are not
        // sent.
        GetAllFilterOptionsRequest getAllFilterOptionsRequest =
                new GetAllFilterOptionsRequest(dnaFacetList);
        // The caller's callback is wrapped, so it sees an empty ObvonorResponse on success. The
        // filter data itself is stored on the service through setBasicFilters and
        // setAdvancedFilters.
        getAllFilterOptionsRequest
                .executeHTTPRequest(new GetAllBasicFiltersCallback(advanceDnaFacetList, callback));
    }

    @Override
    public void getFields(
            List<String> facetQueryList, DefaultCallback<MultipleFacetSearchResponse> callback) {

        FacetSearchRequest facetSearchRequest =
                new FacetSearchRequest(facetQueryList);
        facetSearchRequest.executeHTTPRequest(callback);
    }

    @Override
    public void getFieldSearchResult(String queryKey, String queryValue, String searchKey,
            DefaultCallback<GetFieldSearchResponse> callback) {

        FieldSearchRequest fieldSearchRequest =
                new FieldSearchRequest(queryKey, queryValue, searchKey);
        fieldSearchRequest.executeHTTPRequest(callback);
    }

    @Override
    public void checkFields(List<Filter> advancedFacetList,
            DefaultCallback<MultipleFacetSearchResponse> callback) {

        FacetCheckRequest facetCheckRequest =
                new FacetCheckRequest(advancedFacetList);
        facetCheckRequest.executeHTTPRequest(callback);
    }

    @Override
    public void getContacts(int offset,
            DefaultCallback<ContactsSearchResponse> callback) {

        SearchContactsRequest searchContactsRequest =
                new SearchContactsRequest(offset);
        searchContactsRequest.executeHTTPRequest(callback);
    }

    @Override
    public void getOrganizationSchema(DefaultCallback<GetAllFilterOptionsResponse> callback) {
        // The caller receives the schema response directly; unlike the filter chain, nothing is
        // stored on the service here.
        GetOrganizationSchemaRequest getOrganizationSchemaRequest =
                new GetOrganizationSchemaRequest();
        getOrganizationSchemaRequest.executeHTTPRequest(callback);
    }

    @Override
    public void getContactById(String id, DefaultCallback<Contact> callback) {
        GetContactByIDRequest getContactByIDRequest = new GetContactByIDRequest(id);
        getContactByIDRequest.executeHTTPRequest(callback);
    }

    /**
     * Lets a client in the same process get this service object, typed as IContactService, from
     * the IBinder that onBind returns.
     */
    public class ContactServiceBinder extends Binder {

        public IContactService getContactService() {
            return ContactService.this;
        }
    }

    /**
     * First stage of getAllFilterOptions: receives the basic filter response and decides whether a
     * second, schema request runs. It keeps the advanced list only for that null check, and it
     * keeps the caller's callback for the final result.
     */
    private class GetAllBasicFiltersCallback extends
            DefaultCallback<GetAllFilterOptionsResponse> {
        private List<DNAFacet> _advanceDnaFacetList;
        private Callback<ObvonorResponse> _mainCallback;

        public GetAllBasicFiltersCallback(List<DNAFacet> advanceDnaFacetList,
                Callback<ObvonorResponse> callback) {
            _advanceDnaFacetList = advanceDnaFacetList;
            _mainCallback = callback;
        }

        @Override
        public void onSuccess(final GetAllFilterOptionsResponse response) {

            // This Handler posts to the main looper, so the schema request and the caller's
            // callback run on the main thread whichever thread delivered onSuccess.
            final Handler handler = new Handler(Looper.getMainLooper());
            // Storing the filters runs on a fresh thread, off the thread that called onSuccess;
            // every later step is posted back through the handler.
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();

                    // With a null response no basic filters are stored, and the main callback
                    // still gets success, also on the main thread.
                    if (response != null) {
                        // Basic filters are stored before anything is posted, so they are already
                        // set when the caller's success or the schema request runs.
                        ContactService.this.setBasicFilters(response.getFilterList());
                        // success
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // fetch advanceDnaFeaturesIfEnable

                                if (_advanceDnaFacetList != null) {
                                    // The response to this request is what
                                    // GetAllAdvancedFiltersCallback stores as the advanced filter
                                    // list.
                                    GetOrganizationSchemaRequest request =
                                            new GetOrganizationSchemaRequest();
                                    request.executeHTTPRequest(
                                            new GetAllAdvancedFiltersCallback(_mainCallback));
                                } else {
                                    _mainCallback.onSuccess(new ObvonorResponse());
                                }
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                _mainCallback.onSuccess(new ObvonorResponse());
                            }
                        });
                    }
                }
            };
            t.start();
        }

        @Override
        public void onFailure(
                ObvonorResponse response) {
            // Default failure handling runs first, then the caller gets the same response. No
            // basic filters are stored and no schema request starts.
            super.onFailure(response);
            _mainCallback.onFailure(response);
        }
    }

    /**
     * Second stage of getAllFilterOptions: stores the schema response as advanced filters, then
     * reports an empty success to the caller on the main thread.
     */
    private class GetAllAdvancedFiltersCallback extends
            DefaultCallback<GetAllFilterOptionsResponse> {

        private Callback<ObvonorResponse> _mainCallback;

        public GetAllAdvancedFiltersCallback(Callback<ObvonorResponse> mainCallback) {
            _mainCallback = mainCallback;
        }

        @Override
        public void onSuccess(final GetAllFilterOptionsResponse response) {

            final Handler handler = new Handler(Looper.getMainLooper());
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();

                    // With a null response the advanced filters keep whatever value they had, yet
                    // the caller still gets success.
                    if (response != null) {
                        ContactService.this.setAdvancedFilters(response.getFilterList());

                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _mainCallback.onSuccess(new ObvonorResponse());
                        }
                    });

                }
            };
            t.start();
        }

        @Override
        public void onFailure(
                ObvonorResponse response) {
            super.onFailure(response);
            // This failure comes after the basic filters were stored, so they stay set while the
            // caller gets onFailure.
            _mainCallback.onFailure(response);
        }
    }
}
