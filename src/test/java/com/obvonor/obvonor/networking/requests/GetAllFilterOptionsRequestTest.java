/*
 * Checks that a filter added to the advanced filters is asked for by GetAllFilterOptionsRequest
 * and comes back in its response. After sign-in it waits for the advanced filters and appends a
 * Degree filter. It then runs the request over the DNA response's facets and reads the last filter
 * of the response.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.responses.GetAllFilterOptionsResponse;
import com.obvonor.obvonor.services.DomainServices;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class GetAllFilterOptionsRequestTest extends AppTestBase {

    @Test
    public void advancedFieldsAreAskedForOnTheGetEndpoint() {
        signInAsMember();
        DomainServices services = DomainServices.getInstance();
        // The schema's advanced filters, once sign-in has loaded them, and one the server only
        // answers when asked
        waitFor(() -> !services.getContactService().getAdvancedFilters().isEmpty());
        services.getContactService().getAdvancedFilters().add(new SelectFilter("Degree", "educations", "degree"));

        AtomicReference<GetAllFilterOptionsResponse> result = new AtomicReference<>();
        // A separate flag, because waitFor needs a boolean condition and result is set in the same
        // callback.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        new GetAllFilterOptionsRequest(services.getObvonorService().getDnaResponse().getDnaFacetList())
                .executeHTTPRequest(new DefaultCallback<GetAllFilterOptionsResponse>() {
                    @Override
                    public void onSuccess(GetAllFilterOptionsResponse response) {
                        result.set(response);
                        done.set(true);
                    }
                });
        waitFor(done::get);

        assertNotNull(result.get());
        List<Filter> filters = result.get().getFilterList();
        // The added filter is expected last, with its two keys joined and suffixed: educations and
        // degree give educations.degree.untouched.
        assertEquals("educations.degree.untouched", filters.get(filters.size() - 1).getQueryKey());
    }
}
