/*
 * Single error vocabulary shared by requests and callbacks; ResponseCodeUtils yields only NONE
 * through SERVER_ERROR, so the constants after it are never derived from a status code there.
 */
package com.obvonor.obvonor.networking;

/**
 * Outcome of a request: NONE and NO_CONTENT are successes, the rest are errors, some of them
 * mapped from a status code by a request's handleError.
 */
public enum ETErrors {
    NONE,
    NO_CONTENT,
    AUTHORIZATION_ERROR,
    FORBIDDEN_ERROR,
    NOT_FOUND,
    CONFLICT_ERROR,
    PRECONDITION_FAILED,
    SEMANTIC_ERROR,
    INTERNAL_SERVER_ERROR,
    SERVER_ERROR,
    /**
     * First constant that parseResponseCode never returns.
     */
    NETWORK_ERROR,
    SSL_HANDSHAKE_ERROR,
    CONFIRM_EMAIL_ERROR,
    EMAIL_TAKEN_ERROR,
    PENDING_AFFILIATION_ERROR,
    USER_ALREADY_HAS_PENDING_REQUEST_ERROR,
    USER_NOT_FOUND_ERROR,
    LINKEDIN_ASSOCIATION_NOT_FOUND
}
