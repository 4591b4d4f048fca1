/*
 * Checks whether an app is installed through the package manager and starts it through the launch
 * intent the package manager reports. It logs rather than throws when an app has no launcher entry
 * or cannot be started.
 */
package app.agd.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.appgallery.agd.internal.support.log.AgdLog;

/**
 * Whether an app is installed, and starting it.
 */
public class AppLauncher {
    private static final String TAG = "AppLauncher";

    /**
     * False without a context or a package name, or when the package manager does not know the
     * package.
     */
    public static boolean isInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package it does not know, and that
            // exception becomes false here.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the app's launcher activity in a new task; an app without one is not started.
     */
    public static void launchApp(Context context, String pkgName) {
        // An empty name skips the lookup and is logged the same way as an app without a launcher.
        Intent intent = TextUtils.isEmpty(pkgName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            AgdLog.LOG.w(TAG, "no launch intent for " + pkgName);
            return;
        }
        // Needed because the context may not be an activity; starting an activity from another
        // kind of context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AgdLog.LOG.e(TAG, "launch failed: " + pkgName);
        }
    }
}
