/*
 * Starts the backup service: it hands the application context, not the caller's own, to
 * BackupServiceContext and then refreshes the trusted-app map in BackupUtils, in that order.
 */
package com.huawei.android.backup.service;

import android.content.Context;

import app.context.BackupServiceContext;

import com.huawei.android.backup.service.utils.BackupUtils;

/**
 * Starts the backup service side of the app: its context and the list of apps it may take.
 */
public final class ServiceInitializer {
    private ServiceInitializer() {
    }

    public static void init(Context context) {
        BackupServiceContext.init(context.getApplicationContext());
        BackupUtils.refreshTrustAppMap();
    }
}
