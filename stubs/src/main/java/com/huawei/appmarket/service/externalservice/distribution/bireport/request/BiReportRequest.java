/*
 * Only stores values: setCallType and setmCallType both write callType, so the later call wins.
 */
package com.huawei.appmarket.service.externalservice.distribution.bireport.request;

/**
 * Stand-in for the app market SDK's BI report request bean.
 */
public class BiReportRequest {
    private String packageName;
    private String mediaPkg;
    private String callType;
    private int requestType;
    private String downloadParams;

    public void setmPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMediaPkg(String mediaPkg) {
        this.mediaPkg = mediaPkg;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setmCallType(String callType) {
        this.callType = callType;
    }

    public void setmRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setDownloadParams(String downloadParams) {
        this.downloadParams = downloadParams;
    }
}
