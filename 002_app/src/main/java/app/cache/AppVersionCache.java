/*
 * Stores each package's version code as a long in the "app_version_code" preferences, opened in
 * MODE_MULTI_PROCESS by every method. Reads return 0 for null parameters or a package never saved.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.log.Logger2;

public class AppVersionCache {
    /**
     * a share preference store info about the app version code
     */
    private static final String APP_VERSION_CODE = "app_version_code";

    private static final String TAG = "AppVersionCacheHelper";

    /**
     * 清除应用版本号缓存
     *
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        // A null context logs and returns without clearing.
        if (context == null) {
            Logger2.warn(TAG, "clearAppVersionCodeCache, context is null");
            return;
        }
        Logger2.info(TAG, "clearAppVersionCodeCache");
        SharedPreferences appVersionCode = context.getSharedPreferences(APP_VERSION_CODE, Context.MODE_MULTI_PROCESS);
        appVersionCode.edit().clear().apply();
    }

    /**
     * 获取缓存的应用版本号
     *
     * @param context 上下文
     * @param pkgName 应用包名
     * @return 应用版本号
     */
    public static long getVersionCode(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            Logger2.warn(TAG, "getAppVersionCode, param is null");
            return 0;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_VERSION_CODE, Context.MODE_MULTI_PROCESS);
        // 0 is returned both for unknown packages and for a stored code of 0.
        return sharedPreferences.getLong(pkgName, 0);
    }

    /**
     * 获取本机应用版本号，并把版本号保存到接口中
     *
     * @param pkgName 包名
     */
    public static void saveVersionCodeFromPackage(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            Logger2.warn(TAG, "saveAppVersionCode param is null");
            return;
        }
        try {
            // The installed versionCode, an int, is widened to long when stored; a missing package
            // is logged and nothing is written.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return;
            }
            // 保存应用版本号到接口中
            putVersionCode(context, pkgName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException exception) {
            Logger2.error(TAG, "saveAppVersionCode occur error NameNotFoundException.");
        } catch (Exception exception) {
            Logger2.error(TAG, "saveAppVersionCode occur error.");
        }
    }

    /**
     * Null parameters are ignored; an existing entry for the package is overwritten.
     */
    public static void putVersionCode(Context context, String appPackage, long appVersionCode) {
        if (context == null || appPackage == null) {
            Logger2.warn(TAG, "saveAppVersionCode, param is null");
            return;
        }
        SharedPreferences appVersionDataShare = context.getSharedPreferences(APP_VERSION_CODE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = appVersionDataShare.edit();
        editor.putLong(appPackage, appVersionCode);
        editor.apply();
    }
}
