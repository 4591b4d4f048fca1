/*
 * Hands the application context, not the given one, to the service context, so what is passed on
 * lives as long as the app rather than an activity.
 */
package com.huawei.android.backup.filelogic.config;

import android.content.Context;

import app.context.BackupServiceContext;

/**
 * Gives the file logic its context.
 */
public final class FileLogicConfig {
    private FileLogicConfig() {
    }

    public static void init(Context context) {
        BackupServiceContext.init(context.getApplicationContext());
    }
}
