/*
 * prepare clears the recorded log folder; init, called once a Context exists, creates "log" under
 * the app's files folder when it is missing, logs a warning if that fails, and records the path
 * either way.
 */
package com.huawei.android.backup.filelogic.utils;

import android.content.Context;

import app.log.Logger2;

import java.io.File;

/**
 * Sets the file logic's logging up: prepare before the app context exists, init with it.
 */
public final class LogConfig {
    private static volatile String logDir;

    private LogConfig() {
    }

    /** Forgets the log folder of a previous start. */
    public static void prepare() {
        logDir = null;
    }

    /** Makes sure the log folder exists. */
    public static void init(Context context) {
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger2.warn("LogConfig", "log folder not created");
        }
        logDir = dir.getPath();
    }
}
