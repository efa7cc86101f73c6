/*
 * Lets callers implement only onSuccess; a failure is logged with its ETErrors value and otherwise
 * ignored.
 */
package com.obvonor.obvonor.networking;

import com.obvonor.obvonor.commons.LogUtils;

/**
 * Callback whose default failure handling only logs the error; callers add their own UI.
 */
public abstract class DefaultCallback<T> implements Callback<T> {

    @Override
    public void onFailure(ObvonorResponse response) {
        LogUtils.log("Request failed: " + response.getEtError());
    }
}
