/*
 * Holds a process-wide application context and the app's version name in static fields. init
 * stores the context and reads versionName from the PackageManager. getVersion returns that value,
 * which stays an empty string until init has read it.
 */
package app.log;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 备份上下文
 */
public class FileBackupContext {
    public static String versionName = "";
    public static Context appContext = null;

    /**
     * getVersion
     *
     * @return versionName
     */
    public static String getVersion() {
        Logger2.d("FileBackupContext", " getVersion:" + versionName);
        return versionName;
    }

    /**
     * init method
     *
     * @param context context
     */
    public static void init(Context context) {
        // The context is stored only while the field is still null, so a null first call still
        // lets a later call set it.
        if (appContext == null) {
            appContext = context;
        }
        if (context == null) {
            return;
        }
        try {
            // The version name is read again on each call with a non-null context.
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // On failure versionName keeps its earlier value, which is "" if it was never read.
            Logger2.e("FileBackupContext", "Name not found");
        }
    }

}
