/*
 * Static helpers: a permission check for the app's own package, an application-context accessor
 * built on AppContextHolder, and a test that combines the device brand with the SDK level.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import nearby.common.AppContextHolder;
import nearby.common.NearbyLog;

public class WifiUtil {

    public static boolean hasPermission(Context context, String permission) {
        boolean result = false;
        try {
            // The permission is checked against this app's own package name. Only
            // PERMISSION_GRANTED makes the method return true; any other result leaves it false.
            int permissionResult = context.getPackageManager().checkPermission(permission,
                    context.getPackageName());
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                result = true;
                NearbyLog.info("WifiUtil", "get permission : " + permission);
            }
        } catch (WindowManager.BadTokenException e) {
            NearbyLog.error("WifiUtil", "can not get permission : " + permission);
        }
        return result;
    }

    public static Context getAppContext() {
        return AppContextHolder.getContext().getApplicationContext();
    }

    /**
     * 小米和 vivo 的 Android 13、14 版本，以及一加和 smartisan 的所有版本返回 true。
     */
    public static boolean isRestrictedBrand() {
        String brand = Build.BRAND;
        // A null brand is treated as unrestricted before any substring test runs.
        if (brand == null) {
            return false;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        // String.contains does case-sensitive substring matching. The first two brand tests also
        // need SDK 33 to 34 inclusive, so on SDK 35 such a brand falls through and returns false
        // unless it also matches the third test.
        if (brand.contains("Xiaomi") && sdkVersion >= 33 && sdkVersion <= 34) {
            return true;
        } else if (brand.contains("vivo") && sdkVersion >= 33 && sdkVersion <= 34) {
            return true;
        } else if (brand.contains("OnePlus") || brand.contains("SMARTISAN")) {
            return true;
        }

        return false;
    }
}
