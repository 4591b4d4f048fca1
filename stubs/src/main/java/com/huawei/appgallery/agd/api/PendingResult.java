package com.huawei.appgallery.agd.api;

import com.huawei.appmarket.framework.coreservice.Status;

/**
 * Stand-in for the app market SDK's pending result: the status of a request, handed to the
 * callback that is set.
 */
public class PendingResult<R> {
    private final Status<R> status;

    PendingResult(Status<R> status) {
        this.status = status;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        if (callback != null) {
            callback.onResult(status);
        }
    }
}
