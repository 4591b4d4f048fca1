package app.util2;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;

import com.huawei.securitycenter.HwVirusAppInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.backup.task.AppShowFilter;
import app.log.Logger2;
import app.resources.StringResources;
import app.util3.VersionUtils;
import appcontext.AppContext;

/**
 * Small app-wide helpers of the screens: fast-click filtering, package and device facts, the
 * clone-idle state, and the titles of the app module.
 *
 * The clone-idle state is one flag kept in the "clone_state" preferences: it is false while a
 * clone runs (set when an execute or select screen starts) and true again once the clone ends,
 * fails or is cancelled. Its many setters are the names the screens use for those moments.
 */
public final class ClickUtils {
    private static final String TAG = "ClickUtils";

    private static final long FAST_CLICK_INTERVAL = 500L;

    private static final long DAY_MILLIS = 86400000L;

    private static final int APP_MARKET_DATA_CLONE_VERSION = 100500117;

    private static final String APP_MARKET = "com.huawei.appmarket";

    private static final String ACCOUNT_TYPE = "com.huawei.hwid";

    private static final String STATE_PREFS = "clone_state";

    private static final String KEY_IDLE = "clone_idle";

    private static final String KEY_STOPPED_ACTIVITY = "stopped_activity";

    private static final String UPDATE_PREFS = "file_mgr_sharedpreferences";

    private static final String TIME_PATTERN = "yyyy/MM/dd HH:mm";

    private static long lastClickTime;

    private static boolean isTapChecked;

    private ClickUtils() {
    }

    /**
     * True for a click within half a second of the last click that was let through; such a click
     * is dropped and does not move the time on. A check before the main thread takes its next
     * message is the same tap (a screen's handler and the one it hands the tap on to both check
     * it), so it passes.
     *
     * @return true when the click is to be ignored
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_INTERVAL && now > lastClickTime && !isTapChecked) {
            return true;
        }
        lastClickTime = now;
        if (!isTapChecked) {
            isTapChecked = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (ClickUtils.class) {
                    isTapChecked = false;
                }
            });
        }
        return false;
    }

    public static void init(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    private static void setIdle(boolean isIdle, Context context) {
        if (context == null) {
            return;
        }
        Logger2.info(TAG, "clone idle: ", isIdle);
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_IDLE, isIdle).apply();
    }

    private static boolean isIdle() {
        Context context = AppContext.getContext();
        return context == null
                || context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_IDLE, true);
    }

    public static void setClickEnabled(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setCloneEnd(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setCloneFinished(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setConnectFailFlag(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setFastClickBlocked(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setIdleState(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setIgnoreClick(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setScreenOffAllowed(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setServiceReady(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setWifiEnabled(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    public static void setWindowSecure(boolean isIdle, Context context) {
        setIdle(isIdle, context);
    }

    /**
     * True while a clone runs, the time in which Wi-Fi must keep a link that has no internet.
     */
    public static boolean isSupported() {
        return !isIdle();
    }

    /**
     * Whether a click may start a clone action: only while no clone runs.
     */
    public static boolean isClickValid() {
        return isIdle();
    }

    /**
     * Records the screen that was stopped last, with the time.
     *
     * @param context the screen
     * @param className its class name
     */
    public static void saveStoppedActivity(Context context, String className) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_STOPPED_ACTIVITY, className + "@" + System.currentTimeMillis()).apply();
    }

    public static void recordActivity(Context context, String className) {
        saveStoppedActivity(context, className);
    }

    public static void recordPage(Context context, String className) {
        saveStoppedActivity(context, className);
    }

    public static void recordStoppedActivity(Context context, String className) {
        saveStoppedActivity(context, className);
    }

    public static void reportActivityStop(Context context, String className) {
        saveStoppedActivity(context, className);
    }

    public static void saveLong(Context context, String key, long value) {
        context.getSharedPreferences(UPDATE_PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * The update check runs at most once a day: when no check time was saved, or the last one is
     * more than a day ago.
     *
     * @param context any context
     * @return true when a check may start now
     */
    public static boolean canCheckUpdate(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(UPDATE_PREFS, Context.MODE_PRIVATE);
        return System.currentTimeMillis() - preferences.getLong("update_apk_time", 0L) > DAY_MILLIS;
    }

    public static boolean isUpdateCheckAllowed(Context context) {
        return canCheckUpdate(context);
    }

    /**
     * The installed version code of a package, or -1 when it is not installed.
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        if (context == null || packageName == null) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.info(TAG, "not installed: ", packageName);
            return -1;
        }
    }

    public static int getVersionCode(Context context, String packageName) {
        return getPackageVersionCode(context, packageName);
    }

    public static int getAppVersionCode(Context context, String packageName) {
        return getPackageVersionCode(context, packageName);
    }

    public static int getPackageVersion(Context context, String packageName) {
        return getPackageVersionCode(context, packageName);
    }

    /**
     * The label of an installed app, or the package name when it is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            return String.valueOf(manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static String getAppName(Context context, String packageName) {
        return getAppLabel(context, packageName);
    }

    /**
     * The package name when that app is installed now, else null.
     */
    public static String resolvePackageName(Context context, String packageName) {
        return getPackageVersionCode(context, packageName) >= 0 ? packageName : null;
    }

    /**
     * An APK that may be installed: an existing file ending in .apk whose path leads nowhere
     * else (no "..", no link out of its folder).
     */
    public static boolean isSafeFile(String path) {
        if (path == null || !path.endsWith(".apk")) {
            return false;
        }
        File file = new File(path);
        try {
            return file.isFile() && file.getCanonicalPath().equals(file.getAbsolutePath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The apps the security center reported as viruses; empty when none were reported.
     */
    public static List<HwVirusAppInfo> getVirusAppList() {
        List<HwVirusAppInfo> reported = AppShowFilter.virusApps;
        return reported == null ? new ArrayList<HwVirusAppInfo>() : new ArrayList<>(reported);
    }

    /**
     * "Apps and data" when the app market can restore app data (its version allows it), else
     * "Apps".
     */
    public static int getAppNameStrId(Context context) {
        return isAppsAndServicesEnabled(context) ? StringResources.clone_app_and_data : StringResources.application;
    }

    public static boolean isAppsAndServicesEnabled(Context context) {
        return getPackageVersionCode(context, APP_MARKET) >= APP_MARKET_DATA_CLONE_VERSION;
    }

    public static String getModuleTitle(Context context) {
        return context.getString(getAppNameStrId(context));
    }

    public static String getAppModuleName(Context context) {
        return getModuleTitle(context);
    }

    public static String getSdFileDisplayName(Context context) {
        return getModuleTitle(context);
    }

    public static String getAppsTitle(Context context) {
        return getModuleTitle(context);
    }

    public static String getSelectTitle(Context context) {
        return getModuleTitle(context);
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Whole minutes between two times written by formatTime; 0 when either cannot be read.
     */
    public static long getMinutesBetween(String startTime, String endTime) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
        try {
            return (format.parse(endTime).getTime() - format.parse(startTime).getTime()) / 60000L;
        } catch (ParseException | NullPointerException e) {
            Logger2.warn(TAG, "time not readable");
            return 0L;
        }
    }

    public static boolean isFoldDevice(Context context) {
        return !SystemProperties.get("ro.config.hw_fold_disp", "").isEmpty()
                || context.getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
    }

    public static boolean isFoldable(Context context) {
        return isFoldDevice(context);
    }

    /**
     * A foldable is folded when its screen is narrower than a tablet's (600 dp).
     */
    public static boolean isFolded(Context context) {
        return isFoldDevice(context) && context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isFoldedState(Context context) {
        return isFolded(context);
    }

    public static boolean isScreenUnfolded(Context context) {
        return isFoldDevice(context) && !isFolded(context);
    }

    public static boolean isMainScreen(Context context) {
        return !isFolded(context);
    }

    /**
     * The outer screen of a folded device shows no landscape layouts.
     */
    public static boolean isLandForbidden(Context context) {
        return isFolded(context);
    }

    public static boolean isExpandable(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isMultiScreen(Context context) {
        DisplayManager manager = context.getSystemService(DisplayManager.class);
        return manager != null && manager.getDisplays().length > 1;
    }

    public static boolean isPadDevice() {
        return SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    }

    public static boolean isSingleScreen() {
        return SystemProperties.get("ro.config.hw_fold_disp", "").isEmpty();
    }

    /**
     * A small-screen device (under 360 dp) uses the compact layouts.
     */
    public static boolean useSpLayout() {
        Context context = AppContext.getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    public static boolean isSlowDevice() {
        return SystemProperties.getBoolean("ro.config.low_ram", false);
    }

    public static boolean isDecelerateSupported() {
        return isSlowDevice();
    }

    public static boolean shouldDecelerate() {
        return isSlowDevice();
    }

    /**
     * A device whose user may not install apps, such as a demo or restricted user.
     */
    public static boolean isRestrictedDevice() {
        Context context = AppContext.getContext();
        UserManager manager = context == null ? null : context.getSystemService(UserManager.class);
        return manager != null && (manager.isDemoUser() || manager.hasUserRestriction(UserManager.DISALLOW_INSTALL_APPS));
    }

    /**
     * The root tip shows on a device where an su binary is present.
     */
    public static boolean canShowRootTip() {
        return VersionUtils.isRooted();
    }

    /**
     * True while the device setup (the first-start guide) has not been completed.
     */
    public static boolean isOobeGuide(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1) == 0
                || Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 1) == 0;
    }

    public static boolean shouldBlockLongClick(Context context) {
        return isOobeGuide(context);
    }

    /**
     * Whether the old phone has the social-network data module's app, so the tip about it shows.
     */
    public static boolean isSnsSupported(Context context) {
        return getPackageVersionCode(context, "com.huawei.android.sns") >= 0;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        String processName = context.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.processName.equals(processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * The report page opens by itself only while the app is on the screen.
     */
    public static boolean checkNeedReport(Context context) {
        return isAppOnForeground(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkCapabilities capabilities = getActiveCapabilities(context);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * The transfer link is up: the phone is on a Wi-Fi network.
     */
    public static boolean isServiceReady(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities capabilities = getActiveCapabilities(context);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private static NetworkCapabilities getActiveCapabilities(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return null;
        }
        Network network = manager.getActiveNetwork();
        return network == null ? null : manager.getNetworkCapabilities(network);
    }

    public static boolean hasLogin(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0;
    }

    /**
     * Opens the system's add-account screen for the vendor account; the result comes back to the
     * activity under the request code.
     */
    public static void startLogin(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{ACCOUNT_TYPE});
        SafeActivityUtils.startActivityForResultSafely(activity, intent, requestCode, TAG);
    }

    /**
     * Tells the app list screens that the list changed, so they reload it.
     */
    public static void notifyAppListReady(Activity activity) {
        activity.sendBroadcast(new Intent("com.brarodor.android.clone.action.APP_LIST_READY")
                .setPackage(activity.getPackageName()));
    }
}
