/*
 * Two-branch result contract: the parsed response on success, the error-carrying base response on
 * failure.
 */
package com.obvonor.obvonor.networking;

/**
 * Receives the outcome of a request on the main thread.
 */
public interface Callback<T> {

    void onSuccess(T response);

    void onFailure(ObvonorResponse response);
}
