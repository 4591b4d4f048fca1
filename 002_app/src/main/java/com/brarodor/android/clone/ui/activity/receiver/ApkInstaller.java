package com.brarodor.android.clone.ui.activity.receiver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brarodor.android.clone.ui.logic.AppInstaller;
import com.brarodor.android.clone.ui.model.LogicDataInfo;
import com.brarodor.android.clone.util.Logger;

import java.io.File;

/**
 * Installs a received app through the system installer, which asks the user. When the app is
 * installed its row on the receiving screen shows so.
 */
class ApkInstaller implements AppInstaller {
    private static final String TAG = "ApkInstaller";

    private static final String AUTHORITY = "com.brarodor.android.clone.fileProvider";

    private final Context context;

    private final ExecuteActivity activity;

    private final BroadcastReceiver installedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Uri data = intent.getData();
            if (data == null || activity.moduleStates == null) {
                return;
            }
            LogicDataInfo state = activity.moduleStates.get(data.getSchemeSpecificPart());
            if (state != null) {
                state.setInstalled(true);
                activity.adapter.notifyDataSetChanged();
            }
        }
    };

    ApkInstaller(Context context, ExecuteActivity activity) {
        this.context = context;
        this.activity = activity;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(installedReceiver, filter);
    }

    @Override
    public void install(String apkPath) {
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            Logger.warn(TAG, "no package file to install");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, apk),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ((Activity) activity).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no installer");
        }
    }

    @Override
    public void release() {
        try {
            context.unregisterReceiver(installedReceiver);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "receiver was not registered");
        }
    }
}
