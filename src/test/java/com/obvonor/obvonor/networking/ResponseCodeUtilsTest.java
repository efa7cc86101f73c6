/*
 * Checks how parseResponseCode maps HTTP status codes to ETErrors.
 */
package com.obvonor.obvonor.networking;

import org.junit.Test;

import static com.obvonor.obvonor.networking.ResponseCodeUtils.parseResponseCode;
import static org.junit.Assert.assertEquals;

public class ResponseCodeUtilsTest {

    @Test
    public void successCodesAreNoErrorAnd204IsNoContent() {
        assertEquals(ETErrors.NONE, parseResponseCode(200));
        assertEquals(ETErrors.NONE, parseResponseCode(201));
        // 204 has its own value, while 200 and 201 both count as no error.
        assertEquals(ETErrors.NO_CONTENT, parseResponseCode(204));
    }

    @Test
    public void eachKnownErrorCodeHasItsErrorAndAnyOtherIsServerError() {
        assertEquals(ETErrors.AUTHORIZATION_ERROR, parseResponseCode(401));
        assertEquals(ETErrors.FORBIDDEN_ERROR, parseResponseCode(403));
        assertEquals(ETErrors.NOT_FOUND, parseResponseCode(404));
        assertEquals(ETErrors.CONFLICT_ERROR, parseResponseCode(409));
        assertEquals(ETErrors.PRECONDITION_FAILED, parseResponseCode(412));
        assertEquals(ETErrors.SEMANTIC_ERROR, parseResponseCode(422));
        // 500 has its own constant, unlike 503 below.
        assertEquals(ETErrors.INTERNAL_SERVER_ERROR, parseResponseCode(500));
        // Any code without its own case, even the redirect 302 or the plain 400, falls to
        // SERVER_ERROR.
        assertEquals(ETErrors.SERVER_ERROR, parseResponseCode(302));
        assertEquals(ETErrors.SERVER_ERROR, parseResponseCode(400));
        assertEquals(ETErrors.SERVER_ERROR, parseResponseCode(503));
    }
}
