package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for the scan kit's result callback: the codes found.
 */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
