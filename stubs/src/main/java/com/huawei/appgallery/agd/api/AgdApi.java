package com.huawei.appgallery.agd.api;

import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.download.request.CancelTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.RegisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.response.TaskOperationResponse;

/**
 * Stand-in for the app market SDK's download calls. The app market service is not on this
 * system: each call results in the status "service missing" with no response.
 */
public class AgdApi {
    public static PendingResult<TaskOperationResponse> registerDownloadCallback(AgdApiClient client,
            RegisterDownloadCallbackIPCRequest request) {
        return missing();
    }

    public static PendingResult<TaskOperationResponse> startDownloadTaskV2(AgdApiClient client,
            StartDownloadV2IPCRequest request) {
        return missing();
    }

    public static PendingResult<TaskOperationResponse> cancelTask(AgdApiClient client, CancelTaskIPCRequest request) {
        return missing();
    }

    private static PendingResult<TaskOperationResponse> missing() {
        return new PendingResult<>(new Status<TaskOperationResponse>(ConnectionResult.SERVICE_MISSING, null));
    }
}
