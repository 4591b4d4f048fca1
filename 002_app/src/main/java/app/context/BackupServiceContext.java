/*
 * Holds one application-wide Context and the app's version name, both filled by init and read back
 * through the static fields or getContext.
 */
package app.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.log.Logger2;

public class BackupServiceContext {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static String appVersion = "";

    public static Context getContext() {
        return context;
    }

    public static void init(Context context) {
        // Only the first init stores a context, and it is the application context, so no activity
        // is kept in a static field.
        if (BackupServiceContext.context == null) {
            BackupServiceContext.context = context.getApplicationContext();
        }
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Refreshed on every init; if the lookup fails, the earlier value, initially empty,
            // stays.
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("BackupServiceContext", "Name not found");
        }
    }
}
