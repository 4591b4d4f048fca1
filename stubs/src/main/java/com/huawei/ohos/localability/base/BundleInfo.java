package com.huawei.ohos.localability.base;

/**
 * Stand-in for the distributed-app (ohos) bundle info: the bundle name and, through e, whether
 * it is a distributed app.
 */
public class BundleInfo {
    private final String name;
    private final boolean distributed;

    public BundleInfo(String name, boolean distributed) {
        this.name = name;
        this.distributed = distributed;
    }

    public String getName() {
        return name;
    }

    public boolean e() {
        return distributed;
    }
}
