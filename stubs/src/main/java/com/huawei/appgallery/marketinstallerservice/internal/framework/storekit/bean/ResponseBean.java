package com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean;

/**
 * Stand-in for the app market SDKs' base of store response beans: the transport's response code
 * and the store's return code, 0 each when the call went through.
 */
public class ResponseBean {
    private int responseCode;
    private int rtnCode;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getRtnCode() {
        return rtnCode;
    }
}
