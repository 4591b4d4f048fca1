/*
 * clearCacheType maps a type number to one delete call and logs any number it does not know.
 * clearCache first saves the session's last cache database through BreakTransHelper and then
 * clears types 0 to 2 in order.
 */
package app.cache;

import android.content.Context;

import java.io.File;

import app.log.Logger2;
import app.media.CacheDirUtils;
import app.mediacache.CacheFileNamer;
import app.util2.BreakTransHelper;
import app.util3.FileUtils2;
import appcontext.AppContext;

/**
 * Clears what an earlier clone left in the app's caches. Types: 0 the media cache databases of
 * the session, 1 the media information database, 2 the app's cache folder.
 */
public final class CacheCleaner {
    private CacheCleaner() {
    }

    public static void clearCacheType(Context context, int type) {
        Logger2.info("CacheCleaner", "clear cache type ", type);
        switch (type) {
            case 0:
                FileUtils2.clean(CacheFileNamer.getCacheDir(context));
                break;
            case 1:
                // CacheDirUtils here is the imported app.media class, because a single-type import
                // takes precedence over app.cache.CacheDirUtils in this package.
                FileUtils2.deleteFile(new File(CacheDirUtils.getInfoDbPath(context)));
                break;
            case 2:
                FileUtils2.clean(context.getCacheDir().getPath());
                break;
            default:
                Logger2.warn("CacheCleaner", "unknown cache type ", type);
                break;
        }
    }

    /**
     * Clears all three caches, once the media caches of the session are saved for a break-point
     * resume (BreakTransHelper).
     */
    public static void clearCache() {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        // The save must come before the loop, because type 0 then empties the session's cache
        // folder.
        BreakTransHelper.saveLastCacheDb();
        for (int type = 0; type <= 2; type++) {
            clearCacheType(context, type);
        }
    }
}
