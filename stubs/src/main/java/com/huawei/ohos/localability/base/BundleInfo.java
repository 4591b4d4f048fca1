package com.huawei.ohos.localability.base;

/**
 * Stand-in for the distributed-app (ohos) bundle info: through e, whether it is a distributed app.
 */
public class BundleInfo {
    private final boolean distributed;

    public BundleInfo(boolean distributed) {
        this.distributed = distributed;
    }

    public boolean e() {
        return distributed;
    }
}
