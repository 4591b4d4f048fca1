/*
 * Builds each module's cache database name by adding a fixed suffix, and takes the session folder
 * from MediaCacheUpdater. The other name and folder methods all return the same results, so
 * callers that use different method names still agree on one file.
 */
package app.mediacache;

import android.content.Context;

import app.media2.MediaCacheUpdater;

/**
 * Names and places the media cache databases: one database per media module, listing the files
 * the module sends, kept in the current session's cache folder.
 */
public final class CacheFileNamer {
    private static final String SUFFIX = "_Cache.db";

    private CacheFileNamer() {
    }

    /**
     * The database file name of a module, e.g. "photo" gives "photo_Cache.db" (see
     * BreakTransHelper.isMediaCacheFile).
     */
    public static String toFileName(String moduleName) {
        // Plain string joining, so a null module name gives "null_Cache.db" rather than failing.
        return moduleName + SUFFIX;
    }

    public static String getCacheFileName(String moduleName) {
        return toFileName(moduleName);
    }

    public static String getFileName(String moduleName) {
        return toFileName(moduleName);
    }

    public static String getCacheName(String moduleName) {
        return toFileName(moduleName);
    }

    /** The current session's cache folder. */
    public static String getCacheDir(Context context) {
        // The namer keeps no folder of its own and asks MediaCacheUpdater on every call.
        return MediaCacheUpdater.getCacheDirPath(context);
    }

    public static String getCacheDbDir(Context context) {
        return getCacheDir(context);
    }
}
