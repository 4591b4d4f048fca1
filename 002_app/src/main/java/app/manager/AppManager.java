/*
 * A process-wide singleton keeps a count of non-system apps that a background thread fills in.
 * Readers can call isEnabled at any time and see false until the count is done, and also when it
 * finds none.
 */
package app.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import app.log.Logger2;

/**
 * Whether the apps module can be offered: preload reads the installed apps in the background,
 * and the module is enabled once apps other than system apps were found.
 */
public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    /**
     * The value -1 means not yet counted; volatile makes the count written by the preload thread
     * visible to readers on other threads.
     */
    private volatile int userAppCount = -1;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        preload(context);
    }

    /**
     * Counts the installed user apps on a background thread.
     *
     * @param context any context
     */
    public static void preload(final Context context) {
        // Only the application context is passed to the thread, so the thread keeps no activity
        // alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                INSTANCE.count(appContext);
            }
        }, "AppManagerPreload").start();
    }

    private void count(Context context) {
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        int count = 0;
        for (ApplicationInfo info : apps) {
            // An app counts only when its FLAG_SYSTEM bit is clear, so updated system apps, which
            // keep that bit, are not counted.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }
        userAppCount = count;
        Logger2.info("AppManager", "user apps: ", count);
    }

    public boolean isEnabled() {
        // Both -1 (still counting) and 0 (none found) give false.
        return userAppCount > 0;
    }

    public boolean isAppEnable() {
        return isEnabled();
    }
}
