package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * Stand-in for the app market SDK's common download task request fields: the package, the app
 * that asks (media package) and where it was clicked.
 */
public class TaskIPCRequest {
    private String packageName;
    private String mediaPkg;
    private int clickAreaType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMediaPkg() {
        return mediaPkg;
    }

    public void setMediaPkg(String mediaPkg) {
        this.mediaPkg = mediaPkg;
    }

    public void setClickAreaType(int clickAreaType) {
        this.clickAreaType = clickAreaType;
    }
}
