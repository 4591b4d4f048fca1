package com.huawei.appmarket.service.externalservice.distribution.download.response;

import com.huawei.appgallery.coreservice.internal.framework.ipc.transport.data.BaseIPCResponse;

/**
 * Stand-in for the app market SDK's task operation response: its result code.
 */
public class TaskOperationResponse extends BaseIPCResponse {
    private final int result;

    public TaskOperationResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
