/*
 * Adds download parameters, readable back, and a support-function int to the task fields.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * Stand-in for the app market SDK's start-download request bean.
 */
public class StartDownloadV2IPCRequest extends TaskIPCRequest {
    private String downloadParams;
    private int supportFunction;

    public String getDownloadParams() {
        return downloadParams;
    }

    public void setDownloadParams(String downloadParams) {
        this.downloadParams = downloadParams;
    }

    public void setSupportFunction(int supportFunction) {
        this.supportFunction = supportFunction;
    }
}
