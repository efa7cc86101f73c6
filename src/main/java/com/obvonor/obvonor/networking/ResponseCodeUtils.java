/*
 * Turns an HTTP status code into the ETErrors value that requests and callbacks pass around.
 */
package com.obvonor.obvonor.networking;

public class ResponseCodeUtils {

    /**
     * 204 gives NO_CONTENT and any other 2xx NONE; codes not listed give SERVER_ERROR.
     */
    public static ETErrors parseResponseCode(int responseCode) {
        switch (responseCode) {
            case 204:
                return ETErrors.NO_CONTENT;
            case 401:
                return ETErrors.AUTHORIZATION_ERROR;
            case 403:
                return ETErrors.FORBIDDEN_ERROR;
            case 404:
                return ETErrors.NOT_FOUND;
            case 409:
                return ETErrors.CONFLICT_ERROR;
            case 412:
                return ETErrors.PRECONDITION_FAILED;
            case 422:
                return ETErrors.SEMANTIC_ERROR;
            case 500:
                return ETErrors.INTERNAL_SERVER_ERROR;
            default:
                // Range check for codes not listed above: 200 or 201 give NONE, while 302, 400 or
                // 503 all fall to SERVER_ERROR, so redirects and the other 4xx codes are not told
                // apart.
                return (responseCode >= 200 && responseCode < 300) ? ETErrors.NONE : ETErrors.SERVER_ERROR;
        }
    }
}
