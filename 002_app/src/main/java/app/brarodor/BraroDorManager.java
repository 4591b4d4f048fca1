/*
 * Deletes the contents of the app's internal clone root folder when the clone hands over to the
 * cloud.
 */
package app.brarodor;

import android.content.Context;

import app.log.Logger2;
import app.util3.FileUtils2;
import app.util3.StorageUtils;
import appcontext.AppContext;

/**
 * The hand-over to the cloud service: when the user leaves the clone for the cloud, release
 * drops what the clone kept in the app's own clone folder.
 */
public final class BraroDorManager {
    private BraroDorManager() {
    }

    public static void release() {
        Context context = AppContext.getContext();
        // Without an application context the folder cannot be found, so release does nothing.
        if (context == null) {
            return;
        }
        Logger2.info("BraroDorManager", "release clone data");
        FileUtils2.clean(StorageUtils.getInternalRootPath(context));
    }
}
