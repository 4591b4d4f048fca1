package com.huawei.hms.support.api.opendevice;

/**
 * Stand-in for the HMS open device id result.
 */
public class OdidResult {
    private final String id;

    public OdidResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
