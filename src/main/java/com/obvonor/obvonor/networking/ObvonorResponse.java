/*
 * Common parent for parsed responses that also serves as the failure envelope: a failed request
 * fills its three fields, so a failure handler can see which request failed, whose callback it was
 * and which ETErrors value applies.
 */
package com.obvonor.obvonor.networking;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obvonor.obvonor.networking.requests.ABSRequest;

/**
 * Base of every response. On failure it carries the request, its callback and the error, none
 * of which Jackson reads or writes.
 */
public class ObvonorResponse {

    /**
     * Wildcard types let one response hold any request or callback; a reader must cast back to the
     * concrete type before using them.
     */
    private ABSRequest<?> _request;
    private Callback<?> _callback;
    private ETErrors _etError;

    public ObvonorResponse() {
    }

    @JsonIgnore
    public ABSRequest<?> getRequest() {
        return _request;
    }

    @JsonIgnore
    public void setRequest(ABSRequest<?> request) {
        _request = request;
    }

    @JsonIgnore
    public Callback<?> getCallback() {
        return _callback;
    }

    @JsonIgnore
    public void setCallback(Callback<?> callback) {
        _callback = callback;
    }

    @JsonIgnore
    public ETErrors getEtError() {
        return _etError;
    }

    @JsonIgnore
    public void setEtError(ETErrors etError) {
        _etError = etError;
    }
}
