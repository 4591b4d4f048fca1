package com.huawei.appmarket.service.externalservice.distribution.download.request;

import com.huawei.appmarket.service.externalservice.distribution.download.IDownloadCallback;

/**
 * Stand-in for the app market SDK's UnregisterDownloadCallbackIPCRequest bean: a download task request with its status callback.
 */
public class UnregisterDownloadCallbackIPCRequest extends TaskIPCRequest {
    private IDownloadCallback callback;

    public IDownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(IDownloadCallback callback) {
        this.callback = callback;
    }
}
