package com.huawei.hms.hmsscankit;

/**
 * Stand-in for the scan kit's callback that tells whether the flash light control should show.
 */
public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
