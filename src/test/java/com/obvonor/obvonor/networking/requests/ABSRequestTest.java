/*
 * Checks that a request answered with an error status and no body still reaches onFailure with the
 * mapped error. The test server is set to answer the callback path with 404, and the request's
 * failure is captured through an AtomicReference.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.EndPoints;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetLinkedInAuthUrlResponse;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class ABSRequestTest extends AppTestBase {

    @Test
    public void errorStatusWithAnEmptyBodyReachesTheCallback() {
        // The callback endpoint answers 404 with no body.
        _server.answerWithoutBody(EndPoints.LIDS_CALLBACK.getPath(), 404);

        AtomicReference<ETErrors> error = new AtomicReference<>();
        // The request is expected on the LIDS_CALLBACK path, where the 404 above is set.
        new GetPingRequest("code", "state").executeHTTPRequest(new DefaultCallback<GetLinkedInAuthUrlResponse>() {
            @Override
            public void onSuccess(GetLinkedInAuthUrlResponse response) {
            }

            @Override
            public void onFailure(ObvonorResponse response) {
                // The AtomicReference carries the error out of the anonymous callback and signals
                // waitFor below.
                error.set(response.getEtError());
            }
        });
        waitFor(() -> error.get() != null);
        // 404 maps to NOT_FOUND, as in parseResponseCode.
        assertEquals(ETErrors.NOT_FOUND, error.get());
    }
}
