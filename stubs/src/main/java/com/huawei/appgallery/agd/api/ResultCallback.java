package com.huawei.appgallery.agd.api;

import com.huawei.appmarket.framework.coreservice.Status;

/**
 * Stand-in for the app market SDK's result callback.
 */
public interface ResultCallback<R> {
    void onResult(Status<R> status);
}
