/*
 * Thin aliases that forward to CacheFileNamer, so the session folder and a module's cache file
 * name both come from one place.
 */
package app.cache;

import android.content.Context;

import app.mediacache.CacheFileNamer;

/**
 * Names of the media cache under the names the transfer code uses: see CacheFileNamer.
 */
public final class CacheDirUtils {
    private CacheDirUtils() {
    }

    /** The session's cache folder. */
    public static String getCachePath(Context context) {
        // This is the same folder that CacheCleaner type 0 empties.
        return CacheFileNamer.getCacheDir(context);
    }

    /** The name a module's cache database has, also among the received files. */
    public static String getCacheDirName(String moduleName) {
        return CacheFileNamer.toFileName(moduleName);
    }
}
