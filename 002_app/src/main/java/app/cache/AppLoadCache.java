/*
 * Caches per-app details for app listings. Labels go into the "app_label" preferences together
 * with a timestamp and the language of the time, sizes go into "app_size" as Gson JSON, and icons
 * are PNG files under the app's files directory. isCacheExpired and clearIfNeeded drop only the
 * label cache, after a week or when the default language changes. The get/put alias methods
 * forward to the same storage.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.backup.filelogic.appdata.model.AppSizeBean;

import app.clone.IconLoader;
import app.log.Logger2;
import app.util3.FileUtils2;

import java.io.File;
import java.util.Locale;

/**
 * app size and label cache
 *
 */
public class AppLoadCache {

    private static final String TAG = "LoadCacheHelper";

    /**
     * 应用容量信息的接口名称
     */
    private static final String APP_SIZE = "app_size";

    /**
     * 应用名称信息的接口名称
     */
    private static final String APP_LABEL = "app_label";

    /**
     * 接口中缓存时间的键
     */
    private static final String CACHE_TIME = "cache_time";

    /**
     * 接口中用户语言的键
     */
    private static final String LANGUAGE = "language";

    /**
     * 缓存的有效时间
     */
    private static final int AVAILABLE_TIME = 7 * 24 * 60 * 60 * 1000;

    /**
     * Only labels are cleared; sizes and icon files stay.
     */
    public static void clearIfNeeded(Context context) {
        boolean needClearCache = isCacheExpired(context);
        if (needClearCache) {
            clearLabelCache(context);
        }
    }

    /**
     * 清除应用名称缓存
     *
     * @param context 上下文
     */
    public static void clearLabelCache(Context context) {
        Logger2.info(TAG, "clearAppIconAndLabelCache");
        // 本次缓存时间和用户语言信息
        SharedPreferences appLoadInfoCache = context.getSharedPreferences(APP_LABEL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appLoadInfoCache.edit();
        // The first apply wipes every label; the same editor then stores the current time and
        // language, so isCacheExpired reports false until a week passes or the language changes.
        editor.clear().apply();
        editor.putLong(CACHE_TIME, System.currentTimeMillis());
        editor.putString(LANGUAGE, Locale.getDefault().getLanguage());
        editor.apply();
    }

    /**
     * 清除应用容量缓存
     *
     * @param context 上下文
     */
    public static void clearSizeCache(Context context) {
        // A null context only logs a warning, unlike the label methods, which would throw on it.
        if (context == null) {
            Logger2.warn(TAG, "clearAppSizeCache, context is null");
            return;
        }
        Logger2.info(TAG, "clearAppSizeCache");
        SharedPreferences appSize = context.getSharedPreferences(APP_SIZE, Context.MODE_PRIVATE);
        appSize.edit().clear().apply();
    }

    public static String getIconDirectory(Context context) {
        // For example, it returns "<filesDir>/AppIcon"; the context must be non-null.
        return context.getFilesDir() + File.separator + "AppIcon";
    }

    public static String getIconPath(String packageName, File rootDir) {
        // For example, package "com.example.app" under that directory becomes
        // ".../AppIcon/com.example.app.png".
        return rootDir + File.separator + packageName + ".png";
    }

    /**
     * 获取应用容量缓存信息
     *
     * @param context 上下文
     * @param appPackage 应用包名
     * @return 应用容量信息
     */
    public static AppSizeBean getAppSize(Context context, String appPackage) {
        // Returns null for null parameters, an absent entry, or JSON that Gson cannot parse.
        if (context == null || appPackage == null) {
            Logger2.warn(TAG, "getAppSize, param is null");
            return null;
        }
        SharedPreferences sizeCache = context.getSharedPreferences(APP_SIZE, Context.MODE_PRIVATE);
        String appSizeString = sizeCache.getString(appPackage, "");
        if (TextUtils.isEmpty(appSizeString)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(appSizeString, AppSizeBean.class);
        } catch (JsonSyntaxException tSyntaxException) {
            Logger2.errorArgs(TAG, "getAppSize JsonSyntaxException ", tSyntaxException.getMessage());
            return null;
        }
    }

    /**
     * Returns null when no icon file exists or IconLoader cannot decode it.
     */
    public static Drawable getAppIcon(Context context, String appPackage) {
        File mIconDirRoot = new File(getIconDirectory(context));
        String iconSavePath = getIconPath(appPackage, mIconDirRoot);
        if (!new File(iconSavePath).exists()) {
            return null;
        }
        Logger2.debugArgs(TAG, "get app icon from cache ", appPackage);
        Bitmap bitmap = IconLoader.decodeBitmap(iconSavePath, null);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static String getAppLabel(Context context, String appPackage) {
        // An absent package yields the default given here; no expiry check is made on read.
        SharedPreferences appLabel = context.getSharedPreferences(APP_LABEL, Context.MODE_PRIVATE);
        return appLabel.getString(appPackage, "");
    }

    /**
     * 判断是否需要清除缓存
     */
    public static boolean isCacheExpired(Context context) {
        // A missing timestamp reads as 0, so the time-out test is true. AVAILABLE_TIME is 7 × 24 ×
        // 60 × 60 × 1000 = 604,800,000 ms, which fits in an int and is compared as a long.
        SharedPreferences appLoadInfoCache = context.getSharedPreferences(APP_LABEL, Context.MODE_PRIVATE);
        // 上次缓存时间
        long cacheTime = appLoadInfoCache.getLong(CACHE_TIME, 0);
        // 上次用户选用的语言
        String language = appLoadInfoCache.getString(LANGUAGE, "");
        // 缓存超过一周时间，需要清除缓存，重新缓存
        boolean isTimeOut = System.currentTimeMillis() - cacheTime > AVAILABLE_TIME;
        // 判断用户是否有过语言切换
        boolean isLangChange = !Locale.getDefault().getLanguage().equals(language);
        Logger2.infoArgs(TAG, "isNeedClearCache, isTimeOut, ", isTimeOut, ", isLangChange ", isLangChange);
        return isTimeOut || isLangChange;
    }

    /***
     * 加载应用图标
     *
     * @param context 上下文
     * @param appPackage 包名
     */
    public static void loadAppIcon(Context context, String appPackage) {
        // Nothing is saved for a null context, an empty package name or an icon IconLoader cannot
        // load.
        if (context == null || TextUtils.isEmpty(appPackage)) {
            return;
        }
        final Drawable appIcon = IconLoader.loadIcon(context, appPackage);
        if (appIcon == null) {
            return;
        }
        saveAppIcon(context, appPackage, appIcon);
    }

    /**
     * 保存图标到缓存中
     *
     * @param context 上下文
     * @param appPackage 包名
     */
    public static void saveAppIcon(Context context, String appPackage, Drawable appIcon) {
        Logger2.debugArgs(TAG, "save app icon ", appPackage);
        File mIconDirRoot = new File(getIconDirectory(context));
        // If the directory cannot be created, the icon is not written.
        if (!mIconDirRoot.exists()) {
            if (!mIconDirRoot.mkdirs()) {
                Logger2.error(TAG, "saveAppIcon make dir error");
                return;
            }
        }
        String iconSavePath = getIconPath(appPackage, mIconDirRoot);
        FileUtils2.saveDrawable(appIcon, new File(iconSavePath));
    }

    /***
     * 保存应用名称信息到缓存中
     *
     * @param context 上下文
     * @param appPackage 包名
     * @param appLabel 应用名称
     */
    public static void saveAppLabel(Context context, String appPackage, String appLabel) {
        SharedPreferences appLabelCache = context.getSharedPreferences(APP_LABEL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appLabelCache.edit();
        editor.putString(appPackage, appLabel);
        // Each label save also refreshes CACHE_TIME, so the week counts from the latest save, not
        // from the last clear.
        editor.putLong(CACHE_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /***
     * 保存应用容量信息到缓存中
     *
     * @param context 上下文
     * @param appPackage 包名
     * @param size 应用大小
     */
    public static void saveAppSize(Context context, String appPackage, AppSizeBean size) {
        // Null arguments are ignored; the size is stored as Gson JSON that getAppSize reads back.
        if (context == null || appPackage == null || size == null) {
            return;
        }
        SharedPreferences appSizeCache = context.getSharedPreferences(APP_SIZE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSizeCache.edit();
        Gson gson = new Gson();
        String appSizeJsonStr = gson.toJson(size);
        editor.putString(appPackage, appSizeJsonStr);
        editor.apply();
    }

    // Names the app-info query uses for the cache calls above.

    public static Drawable getIcon(Context context, String appPackage) {
        return getAppIcon(context, appPackage);
    }

    public static void putIcon(Context context, String appPackage, Drawable appIcon) {
        saveAppIcon(context, appPackage, appIcon);
    }

    public static String getLabel(Context context, String appPackage) {
        return getAppLabel(context, appPackage);
    }

    public static void putLabel(Context context, String appPackage, String appLabel) {
        saveAppLabel(context, appPackage, appLabel);
    }

    /**
     * Before a query: an expired cache is cleared.
     */
    public static void init(Context context) {
        // Same as clearIfNeeded; it is meant to run before a query so stale labels are not served.
        clearIfNeeded(context);
    }
}
