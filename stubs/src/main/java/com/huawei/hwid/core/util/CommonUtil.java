package com.huawei.hwid.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.android.network.NetworkUtil;
import com.huawei.hwid.manager.HwAccountManager;

/**
 * Stand-in for the account SDK's common checks: network, installed screens, permissions and
 * whether an account is signed in, answered from this system.
 */
public final class CommonUtil {
    private static final String ACCOUNT_PACKAGE = "com.huawei.hwid";

    private CommonUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Whether the running app is the account app itself.
     */
    public static boolean isHwIdApk(Context context) {
        return ACCOUNT_PACKAGE.equals(context.getPackageName());
    }

    public static boolean hasActivityForAction(Context context, String action) {
        return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
    }

    public static boolean hasActivityInPackage(Context context, String action, String packageName) {
        Intent intent = new Intent(action).setPackage(packageName);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The third version of the device maker's OS look; this system is not that OS.
     */
    public static boolean isEmui3Style(Context context) {
        return false;
    }

    public static boolean hasPermission(PackageManager packageManager, String permission, String packageName) {
        return packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLoggedInAccount(Context context) {
        return !HwAccountManager.getInstance(context).getAccountsByType(context, ACCOUNT_PACKAGE).isEmpty();
    }
}
