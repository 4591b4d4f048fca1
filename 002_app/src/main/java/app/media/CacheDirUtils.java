/*
 * Static pass-throughs: the cache folder and the cache file name come straight from
 * CacheFileNamer, while the media information database path is built here under the app's private
 * files folder.
 */
package app.media;

import android.content.Context;

import app.mediacache.CacheFileNamer;

import java.io.File;

/**
 * Where the media caches live: the per-session cache folder (see {@link CacheFileNamer}) and the
 * media information database that keeps when and where each photo or video was taken.
 */
public final class CacheDirUtils {
    private CacheDirUtils() {
    }

    public static String getCacheDir(Context context) {
        return CacheFileNamer.getCacheDir(context);
    }

    public static String getCacheFileName(String moduleName) {
        return CacheFileNamer.getCacheFileName(moduleName);
    }

    public static String getInfoDbPath(Context context) {
        // Gives <filesDir>/new/mediainfo/media_info.db; the folders are not created here.
        return context.getApplicationContext().getFilesDir() + File.separator + "new" + File.separator
            + "mediainfo" + File.separator + "media_info.db";
    }
}
