/*
 * Holds one query parameter as a key string and a value string. Both start null and are set
 * separately with no checks, so callers must set and read them as a pair.
 */
package com.obvonor.obvonor.models;

/**
 * Represents an AffiliationRequest query param as a key/value pair.
 */

public class AffiliationRequestParams {
    private String _requestParamKey;
    private String _requestParamValue;

    public String getRequestParamKey() {
        return _requestParamKey;
    }

    public void setRequestParamKey(String requestParamKey) {
        this._requestParamKey = requestParamKey;
    }

    public String getRequestParamValue() {
        return _requestParamValue;
    }

    public void setRequestParamValue(String requestParamValue) {
        this._requestParamValue = requestParamValue;
    }
}
