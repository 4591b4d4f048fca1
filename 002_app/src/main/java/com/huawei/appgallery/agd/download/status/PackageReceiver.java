/*
 * A BroadcastReceiver for package add, replace and remove broadcasts. register and unregister
 * attach it to the shared ContextHolder context, and onReceive turns each broadcast's package name
 * into an AppDownloadStatus for the listener.
 */
package com.huawei.appgallery.agd.download.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import app.agd.util.ContextHolder;
import app.status.AppDownloadStatus;
import app.status.StatusListener;

/**
 * Watches packages being added, replaced or removed (register starts, unregister stops) and
 * tells the listener the package's new status.
 */
public class PackageReceiver extends BroadcastReceiver {
    private final StatusListener listener;
    /**
     * Keeps register and unregister idempotent, since unregisterReceiver throws for a receiver
     * that is not registered. Both methods are synchronized around this flag.
     */
    private boolean registered;

    public PackageReceiver(StatusListener listener) {
        this.listener = listener;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // These broadcasts carry a package: URI, so without the package scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        ContextHolder.getInstance().getContext().registerReceiver(this, filter);
        registered = true;
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }
        ContextHolder.getInstance().getContext().unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // The scheme-specific part of "package:com.example.app" is "com.example.app".
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        if (packageName != null && listener != null) {
            listener.onStatusChange(new AppDownloadStatus(packageName));
        }
    }
}
