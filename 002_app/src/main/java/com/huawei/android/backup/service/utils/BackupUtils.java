/*
 * Answers yes/no questions about the phone (maker, system, region, SDK level, user, screen), about
 * installed packages and providers, and about modules. Most answers come from Build fields and
 * system properties, read on every call. It also keeps the static package lists that steer which
 * apps travel. A trusted-app map, rebuilt by refreshTrustAppMap and read by getSupportAppSet, is
 * shared across threads, and both lock on it. Many checks are aliases of one another, so changing
 * a core check such as isHuaweiSystem changes every method that calls it.
 */
package com.huawei.android.backup.service.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;

import app.backup.MarketAppListParser;
import app.context.BackupServiceContext;
import app.log.Logger2;
import app.store.BackupSession;
import app.user.UserIdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks about this phone, its system and its installed apps, and the package lists that decide
 * which apps and modules the clone takes along.
 */
public final class BackupUtils {
    private static final String TAG = "BackupUtils";

    private static final String GMS_PACKAGE = "com.google.android.gms";

    private static final String HWID_PACKAGE = "com.huawei.hwid";

    private static final String MICRO_G_PACKAGE = "com.huawei.android.hsf";

    /**
     * Account type searched by hasHwAccount; its value equals HWID_PACKAGE.
     */
    private static final String HW_ACCOUNT_TYPE = "com.huawei.hwid";

    /**
     * Base for other users' storage. getStorageRoot appends the twin user id with no slash
     * between, e.g. a returned id 10 gives /storage/emulated/10.
     */
    private static final String STORAGE_ROOT = "/storage/emulated/";

    /**
     * Never taken: isAppSupported refuses these, and refreshTrustAppMap marks them untrusted.
     */
    private static final Set<String> BLACK_LIST_PACKAGES = new HashSet<>(Arrays.asList(
        "com.brarodor.android.clone", "com.brarodor.android.clone.filebackup", "com.huawei.KoBackup",
        "com.huawei.hicloud", "com.android.vending", "com.huawei.appmarket"));

    /**
     * refreshTrustAppMap also marks these untrusted, so getSupportAppSet leaves them out.
     */
    private static final Set<String> EXCLUDED_PACKAGES = new HashSet<>(Arrays.asList(
        "com.android.settings", "com.android.systemui", "com.android.phone", "com.android.providers.contacts",
        "com.android.providers.telephony", "com.android.providers.calendar", "com.android.providers.media",
        "com.android.providers.settings"));

    /**
     * The trust map reads only BLACK_LIST_PACKAGES and EXCLUDED_PACKAGES; this set is reached only
     * through getExtraExcludedPackages.
     */
    private static final Set<String> EXTRA_EXCLUDED_PACKAGES = new HashSet<>(Arrays.asList(
        "com.huawei.systemmanager", "com.huawei.android.launcher", "com.huawei.hwid"));

    private static final Set<String> DATA_LACKED_PACKAGES = new HashSet<>(Arrays.asList(
        "com.google.android.gsf", "com.google.android.gsf.login"));

    /**
     * isPackageSupported requires membership here on top of isAppSupported.
     */
    private static final Set<String> SPECIAL_PACKAGES = new HashSet<>(Arrays.asList(
        "com.tencent.mm", "com.whatsapp", "com.whatsapp.w4b"));

    private static final Set<String> SPECIAL_EXCLUDED_PACKAGES = new HashSet<>(Collections.singletonList(
        "com.whatsapp.w4b"));

    private static final Set<String> NO_DATA_APPS = new HashSet<>(Arrays.asList(
        "com.android.chrome", "com.google.android.youtube"));

    private static final Set<String> GMS_APPS = new HashSet<>(Arrays.asList(
        GMS_PACKAGE, "com.google.android.gsf", "com.android.vending", "com.google.android.gm",
        "com.google.android.apps.maps", "com.google.android.youtube", "com.google.android.calendar"));

    private static final Set<String> GMS_UNSUPPORTED_APPS = new HashSet<>(Arrays.asList(
        "com.google.android.gsf", "com.android.vending"));

    private static final Set<String> MICRO_G_DEPENDENT_APPS = new HashSet<>(Arrays.asList(
        "com.google.android.gm", "com.google.android.apps.maps", "com.google.android.youtube"));

    private static final Set<String> INCOMPATIBLE_APPS = new HashSet<>(Arrays.asList(
        "com.google.android.apps.walletnfcrel", "com.google.android.apps.nbu.paisa.user"));

    /**
     * Tested by supportsSmallFileTransfer with exact, case-sensitive module names.
     */
    private static final Set<String> SMALL_FILE_MODULES = new HashSet<>(Arrays.asList(
        "soundrecorder", "callRecorder", "wechat_record", "Memo"));

    private static final Set<String> SPECIAL_MODULES = new HashSet<>(Arrays.asList(
        "galleryData", "HWlanucher", "desktopMyFile"));

    private static final Map<String, MarketAppListParser.MarketApp> MARKET_APPS = new HashMap<>();

    /** package name -> trusted, refreshed from the installed packages */
    private static final Map<String, Boolean> TRUST_APP_MAP = new HashMap<>();

    private BackupUtils() {
    }

    // ---------------------------------------------------------------- device and system

    public static boolean isHuaweiDevice(Context context) {
        // A null manufacturer becomes "" for the compare; the device counts when either maker
        // check passes, ignoring case.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return "HUAWEI".equalsIgnoreCase(manufacturer) || isHonorDevice();
    }

    public static boolean isHonorDevice() {
        // equalsIgnoreCase returns false for a null argument, so null Build fields give false
        // here.
        return "HONOR".equalsIgnoreCase(Build.BRAND) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHwPhone(Context context) {
        return isHuaweiDevice(context);
    }

    /** The maker's system stands under an EMUI version property. */
    public static boolean isEmuiDevice(Context context) {
        // The answer depends only on the property, so a null context is accepted; an unset
        // property reads as "" and gives false.
        return !TextUtils.isEmpty(SystemProperties.get("ro.build.version.emui", ""));
    }

    public static boolean isHuaweiSystem(Context context) {
        // The core system check; many methods below are aliases of it or build on it.
        return isEmuiDevice(context) || isHarmonyOs();
    }

    /** The maker's hidden system services are there to call. */
    public static boolean isAvailable(Context context) {
        return context != null && isHuaweiSystem(context);
    }

    public static boolean isHarmonyOs() {
        return !TextUtils.isEmpty(SystemProperties.get("hw_sc.build.platform.version", ""));
    }

    public static boolean isHosSupported() {
        return isHarmonyOs();
    }

    public static boolean isHapSupported() {
        // The defaults differ: hap is assumed on unless its property says false, while ark is off
        // unless its property says true.
        return isHarmonyOs() && SystemProperties.getBoolean("persist.sys.hap.enable", true);
    }

    public static boolean isArkSupported() {
        return isHarmonyOs() && SystemProperties.getBoolean("ro.ark.enable", false);
    }

    public static boolean isNativeDevice(Context context) {
        return isHuaweiSystem(context);
    }

    public static boolean isCompatibleSystem(Context context) {
        return isHuaweiSystem(context);
    }

    public static boolean isSupportedDevice(Context context) {
        return isHuaweiDevice(context) && isHuaweiSystem(context);
    }

    public static boolean isSupportEmuiSettings(Context context) {
        return context != null && isEmuiDevice(context);
    }

    public static boolean isSpecialModel() {
        return SystemProperties.getBoolean("ro.config.clone_special_model", false);
    }

    public static boolean isCustomTheme() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.config.hw_theme", ""));
    }

    public static boolean isDarkThemeAdapted() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isDarkDialogSupported() {
        return Build.VERSION.SDK_INT >= 29 && isDarkThemeAdapted();
    }

    public static boolean isChinaRegion() {
        // The region compare ignores case. A missing property gives false, so an unknown region
        // counts as overseas in isOverseasVersion and enables backup in isBackupEnabled.
        return "CN".equalsIgnoreCase(SystemProperties.get("ro.product.locale.region", ""));
    }

    public static boolean isChinaRegion(Context context) {
        return isChinaRegion();
    }

    public static boolean isOverseasVersion(Context context) {
        return !isChinaRegion(context);
    }

    public static boolean isTablet(Context context) {
        // True when the build characteristics name a tablet or the layout is pad-sized; with a
        // null context only the property decides.
        String characteristics = SystemProperties.get("ro.build.characteristics", "");
        return characteristics.contains("tablet") || isPadLayout(context);
    }

    public static boolean isPadLayout(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp is the shorter screen side in dp, so rotating the screen does not
        // change the answer; 600 or more counts as pad layout.
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isResolutionAllowed() {
        return !isSpecialModel();
    }

    public static boolean isOwnerUser() {
        // Only user 0 counts as owner; a secondary user or work profile user gets false.
        return UserHandle.myUserId() == 0;
    }

    public static boolean isSupportProfile() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The maker's API level, or the Android one where the system has none. */
    public static int getApiLevel() {
        // A missing or zero property reads as 0, so the Android level is used instead; e.g. a
        // property of 27 returns 27, and an absent one returns SDK_INT.
        int level = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
        return level > 0 ? level : Build.VERSION.SDK_INT;
    }

    public static boolean isCloneSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isBackupSupported(Context context) {
        return context != null && isOwnerUser();
    }

    public static boolean isBackupEnabled(Context context) {
        // Refused in the CN region; it also needs a context and the owner user.
        return context != null && isBackupSupported(context) && !isChinaRegion();
    }

    public static boolean isUpdateSupported(Context context) {
        return context != null && !isHuaweiSystem(context);
    }

    public static boolean shouldCheckUpdate(Context context) {
        return isUpdateSupported(context) && isOwnerUser();
    }

    public static boolean isAllowedBackup(Context context) {
        return context != null && isOwnerUser();
    }

    /** Calendar data may be taken when the calendar provider is on this phone. */
    public static boolean isAllowedCalendar(Context context) {
        // Checks the calendar authority rather than a package, so any provider that answers for it
        // counts.
        return isAllowedBackup(context) && isProviderInstalled(context, "content://com.android.calendar");
    }

    public static boolean isSameDevice(Context context) {
        return context != null && SystemProperties.getBoolean("persist.sys.clone.same_device", false);
    }

    /** A transfer paused by the user is kept paused across a restart of the screen. */
    public static boolean isTransferPaused(Context context) {
        // Read from the private config_info preferences; a missing key reads as false, i.e. not
        // paused.
        return context != null && context.getSharedPreferences("config_info", Context.MODE_PRIVATE)
            .getBoolean("transfer_paused", false);
    }

    public static boolean canForceStop(Context context) {
        return context != null && isHuaweiSystem(context);
    }

    public static boolean canOpenBluetooth(Context context) {
        // Only asks whether the phone has an adapter; whether it is switched on is not read.
        return context != null && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean supportsWlanPlus(Context context) {
        return isHuaweiSystem(context) && SystemProperties.getBoolean("ro.config.hw_wlanplus", false);
    }

    public static boolean shouldAddHwFlags(Context context) {
        return isEmuiDevice(context);
    }

    public static boolean shouldHideAppGroupName(Context context) {
        return !isHuaweiSystem(context);
    }

    public static boolean shouldSearchAllApps(Context context) {
        return !isHuaweiSystem(context);
    }

    public static boolean shouldExcludeAudioDir(Context context) {
        return isHuaweiSystem(context);
    }

    public static boolean isAppDataCloneSupported(Context context) {
        return context != null && Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isExternalDataDisabled(Context context) {
        return context == null || Build.VERSION.SDK_INT < 29;
    }

    public static boolean isCertCheckEnabled(Context context) {
        return context != null;
    }

    public static boolean isGmsCheckEnabled() {
        return !isChinaRegion();
    }

    public static boolean isAppUseTimeSupported(Context context) {
        return context != null && Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isSupportAppUseDuration(Context context) {
        return isAppUseTimeSupported(context);
    }

    public static boolean isSupportGoogleContact(Context context) {
        return isGmsInstalled(context);
    }

    /** Clone needs the storage on this phone and a non-guest user. */
    public static boolean checkCloneCondition(Context context) {
        // Needs the primary shared storage mounted for writing; MEDIA_MOUNTED_READ_ONLY fails this
        // test.
        return context != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
            && isOwnerUser();
    }

    public static boolean isEmptyString(String text) {
        // Whitespace-only text counts as empty here, unlike TextUtils.isEmpty, which isAnyEmpty
        // uses.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isAnyEmpty(String... texts) {
        // A null array counts as empty, while a zero-length array has no empty member and gives
        // false.
        if (texts == null) {
            return true;
        }
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- cpu

    public static String getCpuArch() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first ABI in preference order, or "" when there is none, which compareCpuArch treats
        // as unknown.
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /** "64" for a 64-bit primary ABI, else "32". */
    public static String getCpuArchType() {
        return getCpuArch().contains("64") ? "64" : "32";
    }

    /**
     * 0 when both phones run the same ABI, 1 when this phone is 64-bit and the peer 32-bit, 2 when
     * the reverse, -1 when either is unknown.
     */
    public static int compareCpuArch(String localArch, String peerArch) {
        // Only the "64" in the names is compared, not the family. arm64-v8a against armeabi-v7a
        // gives 1, and x86_64 against arm64-v8a gives 0; an empty side gives -1.
        if (TextUtils.isEmpty(localArch) || TextUtils.isEmpty(peerArch)) {
            return -1;
        }
        if (localArch.equals(peerArch)) {
            return 0;
        }
        boolean local64 = localArch.contains("64");
        boolean peer64 = peerArch.contains("64");
        if (local64 == peer64) {
            return 0;
        }
        return local64 ? 1 : 2;
    }

    /** Same codes as {@link #compareCpuArch} on the "32"/"64" arch types. */
    public static int compareCpuArchType(String oldArchType, String newArchType) {
        // "64" then "32" gives 1, "32" then "64" gives 2, and equal values give 0.
        return compareCpuArch(oldArchType, newArchType);
    }

    /** The ABIs both phones can run, by the result of {@link #compareCpuArch}. */
    public static Set<String> getArchSupportSet(int cpuArchResult) {
        Set<String> set = new HashSet<>();
        // The same width allows all five ABIs. Differing widths (1 or 2) allow only the 32-bit
        // ones, and -1 or any other code gives an empty set.
        switch (cpuArchResult) {
            case 0:
                set.addAll(Arrays.asList("arm64-v8a", "armeabi-v7a", "armeabi", "x86_64", "x86"));
                break;
            case 1:
            case 2:
                set.addAll(Arrays.asList("armeabi-v7a", "armeabi", "x86"));
                break;
            default:
                break;
        }
        return set;
    }

    // ---------------------------------------------------------------- packages

    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        if (pm == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 ask only whether the package exists; a missing package makes the lookup
            // throw NameNotFoundException.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(PackageManager pm, String packageName) {
        return isPackageInstalled(pm, packageName);
    }

    private static boolean isInstalled(Context context, String packageName) {
        return context != null && isPackageInstalled(context.getPackageManager(), packageName);
    }

    public static boolean isGmsInstalled(Context context) {
        return isInstalled(context, GMS_PACKAGE);
    }

    public static boolean isGmsSupported(Context context) {
        return isGmsInstalled(context);
    }

    public static boolean isGmsPhone(Context context) {
        return isGmsInstalled(context) && !isHuaweiSystem(context);
    }

    public static boolean isHwIdInstalled(Context context) {
        return isInstalled(context, HWID_PACKAGE);
    }

    public static boolean isMicroGSupported(Context context) {
        return isInstalled(context, MICRO_G_PACKAGE);
    }

    public static boolean hasGmailCalendar(Context context) {
        return isInstalled(context, "com.google.android.calendar");
    }

    /** A provider answers for the uri's authority on this phone. */
    public static boolean isProviderInstalled(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        String authority = Uri.parse(uri).getAuthority();
        return authority != null && context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }

    public static boolean isAppSupported(Context context, String packageName) {
        // The black list is checked before the install lookup. A null context or empty name gives
        // false.
        return context != null && !TextUtils.isEmpty(packageName) && !BLACK_LIST_PACKAGES.contains(packageName)
            && isInstalled(context, packageName);
    }

    public static boolean isPackageSupported(Context context, String packageName) {
        // Narrower than isAppSupported: only members of SPECIAL_PACKAGES can pass.
        return isAppSupported(context, packageName) && SPECIAL_PACKAGES.contains(packageName);
    }

    public static boolean isNoDataApp(String packageName) {
        return NO_DATA_APPS.contains(packageName);
    }

    public static Set<String> getBlackListApps() {
        return BLACK_LIST_PACKAGES;
    }

    public static Set<String> getBlackListPackages() {
        return BLACK_LIST_PACKAGES;
    }

    public static Set<String> getExcludedPackages() {
        return EXCLUDED_PACKAGES;
    }

    public static Set<String> getExtraExcludedPackages() {
        return EXTRA_EXCLUDED_PACKAGES;
    }

    public static Set<String> getDataLackedPackages() {
        return DATA_LACKED_PACKAGES;
    }

    public static Set<String> getSpecialPackages() {
        return SPECIAL_PACKAGES;
    }

    public static Set<String> getSpecialExcludedPackages() {
        return SPECIAL_EXCLUDED_PACKAGES;
    }

    public static Set<String> getGmsApps() {
        return GMS_APPS;
    }

    public static Set<String> getGmsUnsupportedApps() {
        return GMS_UNSUPPORTED_APPS;
    }

    public static Set<String> getMicroGDependentApps() {
        return MICRO_G_DEPENDENT_APPS;
    }

    public static Set<String> getIncompatibleApps() {
        return INCOMPATIBLE_APPS;
    }

    /** Apps the peer can fetch from the market instead of receiving the package. */
    public static Map<String, MarketAppListParser.MarketApp> getMarketApps() {
        return MARKET_APPS;
    }

    /** Packages whose data the clone takes: installed, not black-listed, not excluded. */
    public static Set<String> getSupportAppSet() {
        Set<String> result = new LinkedHashSet<>();
        // Read under the same lock refreshTrustAppMap writes under. The result is a separate set
        // in the HashMap's iteration order, which is unspecified.
        synchronized (TRUST_APP_MAP) {
            for (Map.Entry<String, Boolean> entry : TRUST_APP_MAP.entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    result.add(entry.getKey());
                }
            }
        }
        return result;
    }

    /** Rebuilds the trusted-app map from the packages installed now. */
    public static void refreshTrustAppMap() {
        // Without a service context the previous map is left as it was.
        Context context = BackupServiceContext.getContext();
        if (context == null) {
            return;
        }
        // Packages are fetched before the lock is taken, so the slow call does not hold readers
        // up. The map is then cleared and refilled in one locked step, so a reader never sees it
        // half built.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        synchronized (TRUST_APP_MAP) {
            TRUST_APP_MAP.clear();
            for (PackageInfo info : packages) {
                String name = info.packageName;
                // Every installed package gets an entry; black-listed and excluded ones map to
                // false rather than being left out.
                TRUST_APP_MAP.put(name, !BLACK_LIST_PACKAGES.contains(name) && !EXCLUDED_PACKAGES.contains(name));
            }
        }
    }

    public static String getAppListConfigPath() {
        return "configParam";
    }

    public static String getAppListConfigName() {
        return "clone_app_list.xml";
    }

    // ---------------------------------------------------------------- modules

    public static boolean isModuleSupported(Context context, String moduleName) {
        if (context == null || TextUtils.isEmpty(moduleName)) {
            return false;
        }
        // A module with no package entry counts as supported. Otherwise it passes when its package
        // is installed. Since && binds tighter than ||, it also passes when it has a provider uri
        // whose authority resolves.
        String packageName = BackupConstant.getModulePackageMap().get(moduleName);
        return packageName == null || isInstalled(context, packageName)
            || BackupConstant.getModuleProviderUris().containsKey(moduleName)
            && isProviderInstalled(context, BackupConstant.getModuleProviderUris().get(moduleName));
    }

    public static boolean isModuleIgnored(Context context, String moduleName) {
        return !isModuleSupported(context, moduleName);
    }

    public static boolean isSpecialModule(Context context, String moduleName) {
        return SPECIAL_MODULES.contains(moduleName);
    }

    public static boolean supportsSmallFileTransfer(Context context, String moduleName) {
        return SMALL_FILE_MODULES.contains(moduleName);
    }

    // ---------------------------------------------------------------- accounts

    private static boolean hasHwAccount(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Reading accounts without permission throws SecurityException; that is logged and
            // counts as no account.
            Account[] accounts = AccountManager.get(context).getAccountsByType(HW_ACCOUNT_TYPE);
            return accounts != null && accounts.length > 0;
        } catch (SecurityException e) {
            Logger2.error(TAG, "no permission to read accounts");
            return false;
        }
    }

    public static boolean isBackupAccountSet(Context context) {
        return hasHwAccount(context);
    }

    public static boolean isSyncEnabled(Context context) {
        // Also needs the global auto-sync switch to be on.
        return hasHwAccount(context) && ContentResolver.getMasterSyncAutomatically();
    }

    // ---------------------------------------------------------------- paths

    private static String getStorageRoot(Context context, boolean otherUser) {
        // Another user gets the fixed /storage/emulated/ base plus the twin user id; the own user
        // gets the platform's external storage path.
        if (otherUser) {
            return STORAGE_ROOT + UserIdUtils.getTwinUserId(context);
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The app's folders under Android/data and Android/obb on the shared storage. */
    public static List<String> getExternalDataPaths(Context context, String packageName, boolean otherUser) {
        List<String> paths = new ArrayList<>();
        if (TextUtils.isEmpty(packageName)) {
            return paths;
        }
        String root = getStorageRoot(context, otherUser);
        // Paths are built without checking that they exist; getExternalFilePaths filters them.
        // Root /storage/emulated/0 and package p give /storage/emulated/0/Android/data/p and
        // /storage/emulated/0/Android/obb/p.
        paths.add(root + "/Android/data/" + packageName);
        paths.add(root + "/Android/obb/" + packageName);
        return paths;
    }

    /** The app's external folders that exist now. */
    public static Set<String> getExternalFilePaths(Context context, String packageName, boolean isTwin) {
        Set<String> result = new LinkedHashSet<>();
        // Keeps the data folder before the obb folder in the returned order.
        for (String path : getExternalDataPaths(context, packageName, isTwin)) {
            if (new File(path).exists()) {
                result.add(path);
            }
        }
        return result;
    }

    /**
     * A relative entry of a copy-file list names a file inside the session's folder; absolute
     * entries stand as they are.
     */
    public static ArrayList<String> resolveCopyFilePaths(BackupSession session, ArrayList<String> paths) {
        // A null list, a null session or an empty session path returns the same list object
        // unchanged; otherwise a new list is built.
        if (paths == null || session == null || TextUtils.isEmpty(session.getSessionPath())) {
            return paths;
        }
        ArrayList<String> resolved = new ArrayList<>(paths.size());
        for (String path : paths) {
            // Null entries pass through unchanged. With session path /s, "a/b.db" becomes
            // /s/a/b.db, while "/x" stays as it is.
            if (path != null && !path.startsWith(File.separator)) {
                resolved.add(new File(session.getSessionPath(), path).getPath());
            } else {
                resolved.add(path);
            }
        }
        return resolved;
    }
}
