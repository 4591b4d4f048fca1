/*
 * A single static entry point that passes the context unchanged to FileUtils2.initStorage and
 * keeps no state of its own.
 */
package utils;

import android.content.Context;

import app.util3.FileUtils2;

/**
 * Sets up the clone's folders when the clone is entered from device setup or settings: see
 * FileUtils2.initStorage.
 */
public final class PathUtil {
    private PathUtil() {
    }

    public static void setCloneGlobalMgrDir(Context context) {
        FileUtils2.initStorage(context);
    }
}
