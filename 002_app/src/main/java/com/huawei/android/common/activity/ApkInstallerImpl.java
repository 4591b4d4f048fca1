package com.huawei.android.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.log.Logger2;
import app.util2.SafeActivityUtils;

import com.huawei.android.common.logic.ApkInstaller;

import java.io.File;

/**
 * Hands a restored apk to the system package installer (an app that is not a system app cannot
 * install by itself).
 */
public class ApkInstallerImpl implements ApkInstaller {
    private static final String TAG = "ApkInstallerImpl";

    private static final String AUTHORITY = "com.brarodor.android.clone.fileProvider";

    private Context context;

    private Activity activity;

    public ApkInstallerImpl(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void install(String apkPath) {
        if (activity == null || apkPath == null || !new File(apkPath).isFile()) {
            Logger2.info(TAG, "no apk to install");
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SafeActivityUtils.startActivitySafely(activity, intent, TAG);
    }

    @Override
    public void release() {
        context = null;
        activity = null;
    }
}
