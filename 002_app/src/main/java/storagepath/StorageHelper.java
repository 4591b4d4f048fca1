/*
 * Delegates to StorageUtils.getStoragePath with the fixed selector 2 and returns that path
 * unchanged.
 */
package storagepath;

import android.content.Context;

import app.util3.StorageUtils;

/**
 * The root folder of the storage the clone works on.
 */
public final class StorageHelper {
    private StorageHelper() {
    }

    /** The internal storage's root. */
    public static String getRootDir(Context context) {
        return StorageUtils.getStoragePath(context, 2);
    }
}
