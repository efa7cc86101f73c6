/*
 * The four HTTP verbs a request can use, with getName giving the verb text.
 */
package com.obvonor.obvonor.commons;

public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE;

    /**
     * The HTTP verb, as passed to setRequestMethod.
     */
    public String getName() {
        return name();
    }
}
