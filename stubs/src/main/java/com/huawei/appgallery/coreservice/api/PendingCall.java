package com.huawei.appgallery.coreservice.api;

import com.huawei.appgallery.agd.api.AgdApiClient;
import com.huawei.appgallery.agd.api.ConnectionResult;
import com.huawei.appmarket.framework.coreservice.Status;

/**
 * Stand-in for the app market core service's pending call. The service is not on this system:
 * the callback gets the status "service missing" with no response.
 */
public class PendingCall<R> {
    /** Told the status of the call. */
    public interface Callback<R> {
        void onResult(Status<R> status);
    }

    public PendingCall(AgdApiClient client, Object request) {
    }

    public void setCallback(Callback<R> callback) {
        if (callback != null) {
            callback.onResult(new Status<R>(ConnectionResult.SERVICE_MISSING, null));
        }
    }
}
