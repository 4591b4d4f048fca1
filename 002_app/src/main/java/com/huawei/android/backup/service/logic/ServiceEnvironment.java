/*
 * Hands the application context to the backup service context and clears any abort flag a previous
 * run left set, before backup work starts.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;

import app.context.BackupServiceContext;

/**
 * Gives the backup logic its context as soon as the first screen starts, and clears what an
 * earlier run left in it.
 */
public final class ServiceEnvironment {
    private ServiceEnvironment() {
    }

    public static void init(Context context) {
        BackupServiceContext.init(context.getApplicationContext());
        BackupObject.clearAbort();
    }
}
