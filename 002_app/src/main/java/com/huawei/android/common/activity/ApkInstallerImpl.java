/*
 * Starts installs by passing the apk path to an install handler bound to the activity. For screens
 * that call followInstalls, it also listens for package-added broadcasts and passes each package
 * name to onPackageInstalled. The receiver is registered on the context and lives until release.
 */
package com.huawei.android.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import app.log.Logger2;
import app.quavalix.QuavaLixManager;

import com.huawei.android.common.logic.ApkInstaller;

import java.io.File;

/**
 * Hands a restored apk to the system package installer (an app that is not a system app cannot
 * install by itself). A screen that shows the installs follows them: followInstalls, then each
 * installed package reaches onPackageInstalled.
 */
public class ApkInstallerImpl implements ApkInstaller {
    private static final String TAG = "ApkInstallerImpl";

    private final Context context;

    private final Activity activity;

    /**
     * Null until followInstalls runs, and again after release.
     */
    private BroadcastReceiver installedReceiver;

    public ApkInstallerImpl(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Call this once per instance, because each call registers a new receiver.
     */
    protected final void followInstalls() {
        installedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The data has the form "package:name", and the scheme-specific part is the bare
                // package name.
                Uri data = intent.getData();
                if (data != null) {
                    onPackageInstalled(data.getSchemeSpecificPart());
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package URI, and a filter without this scheme would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(installedReceiver, filter);
    }

    protected void onPackageInstalled(String packageName) {
    }

    @Override
    public void install(String apkPath) {
        // A missing path, or one that is not a regular file, is only logged and nothing is sent.
        if (apkPath == null || !new File(apkPath).isFile()) {
            Logger2.info(TAG, "no apk to install");
            return;
        }
        // Message 0 carries the path as its object to a new handler built on the activity.
        new QuavaLixManager.InstallHandler(activity).obtainMessage(0, apkPath).sendToTarget();
    }

    @Override
    public void release() {
        // Safe to call even when installs were never followed.
        if (installedReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(installedReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.warn(TAG, "receiver was not registered");
        }
        // Clearing the field makes any further release do nothing.
        installedReceiver = null;
    }
}
