package com.huawei.hms.opendevice;

import android.content.Context;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.opendevice.OdidResult;

import x8.f_2;

/**
 * Stand-in for the HMS open device id service. The HMS services are not on this system: asking
 * for the id fails with "service missing".
 */
public class OpenDevice {
    public static Client getOpenDeviceClient(Context context) {
        return new Client();
    }

    /** The open device id client. */
    public static class Client {
        /**
         * Fails on every call; the SDK's client gives the id.
         */
        public f_2<OdidResult> getOdid() {
            return f_2.failure(new ApiException(ApiException.SERVICE_MISSING, "HMS services not available"));
        }
    }
}
