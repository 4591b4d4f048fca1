package com.huawei.updatesdk;

import android.app.Activity;
import android.content.Context;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Stand-in for the app market's update SDK. The update service is not on this system: each check
 * reports the store error "not available" (-1) and no upgrade is ever offered.
 */
public class UpdateSdkAPI {
    public static final int STORE_NOT_AVAILABLE = -1;

    private static CheckUpdateCallBack callBack;

    public static void checkClientOTAUpdate(Context context, CheckUpdateCallBack callback, boolean isShowImmediate,
            int delay, boolean forceUpdate) {
        // Calls back at once on the caller's thread and ignores every argument but the callback.
        // The real SDK first asks the app market.
        report(callback);
    }

    public static void checkTargetAppUpdate(Context context, String packageName, CheckUpdateCallBack callback) {
        report(callback);
    }

    private static void report(CheckUpdateCallBack callback) {
        callBack = callback;
        if (callback != null) {
            callback.onUpdateStoreError(STORE_NOT_AVAILABLE);
        }
    }

    /** An upgrade cannot be installed from here, so no dialog offers one. */
    public static void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean isExit) {
    }

    public static void releaseCallBack() {
        callBack = null;
    }
}
