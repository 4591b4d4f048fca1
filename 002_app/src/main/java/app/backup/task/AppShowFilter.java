/*
 * Decides which apps a backup or clone flow shows, pre-selects, greys out or allows to transfer.
 * Each check combines package-manager lookups, launcher activities, flags in the DataCache
 * singleton, the peer's OS and API versions, and two public static fields. Those fields are
 * virusApps, read by isVirusApp, and filterConfig, read by getExcludedModules; each must be set
 * before the checks that read it. filterShowApps trims and selects a list for display, classifyApp
 * marks apps to grey out with a support state, and isTransferable runs an ordered chain of checks.
 * toAppMap refreshes each app's details through QueryAppInfoTask before keying the apps by package
 * name.
 */
package app.backup.task;

import android.app.Application;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.ark.app.ArkApplicationInfo;
import com.huawei.ark.app.PackageMode;
import com.huawei.ohos.localability.base.BundleInfo;
import com.huawei.securitycenter.HwVirusAppInfo;

import app.query.BundleQuery;
import app.cache.AppLoadCache;
import app.cleanup.BackupCleanupUtils;
import app.clone.IconLoader;
import app.clone2.DataCache;
import app.log.Logger2;
import app.model.AppInfo2;
import config.ConfigPreferences;
import app.resources.BackupAppManager;
import app.util2.OsVersionUtils;
import app.util3.ArkHelper;
import app.util3.EmptyChecks;
import app.util3.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Application工具类
 *
 */
public class AppShowFilter {
    private static final String TAG = "AppShowUtils";

    /**
     * Set only through setVirusApps; while it is null or empty, isVirusApp reports no app as a
     * virus.
     */
    public static List<HwVirusAppInfo> virusApps;

    /** The app filter of the clone configuration (AppFilterConfig); null when there is none. */
    public static Map<String, ArrayList<String>> filterConfig;

    /**
     * Keeps the given map itself rather than a copy, so later changes to that map are seen by
     * getExcludedModules.
     */
    public static void setFilterConfig(HashMap<String, ArrayList<String>> config) {
        filterConfig = config;
    }

    /** The modules the configuration leaves out of the clone ("excluded_modules"). */
    public static List<String> getExcludedModules() {
        // A missing config or a missing "excluded_modules" key both give an immutable empty list;
        // otherwise the config's own list is returned, so changing it changes the config.
        ArrayList<String> modules = filterConfig == null ? null : filterConfig.get("excluded_modules");
        return modules == null ? Collections.<String>emptyList() : modules;
    }

    /**
     * 设置病毒应用信息
     *
     * @param infoList 信息列表
     */
    public static void setVirusApps(List<HwVirusAppInfo> infoList) {
        virusApps = infoList;
    }

    /**
     * 版本对比
     *
     * @param appInfo 单个app信息
     */
    public static void applyVersionCompareInfo(AppInfo2 appInfo) {
        // Nothing happens until DataCache holds the peer's SingleAppInfo list; the scan stops at
        // the first entry whose setVersionCompareInfo returns true.
        List<CloneProtDataDefine.SingleAppInfo> singleAppInfos = DataCache.getInstance().getSingleAppInfos();
        if (singleAppInfos == null) {
            return;
        }
        for (CloneProtDataDefine.SingleAppInfo s : singleAppInfos) {
            if (s.setVersionCompareInfo(appInfo)) {
                return;
            }
        }
    }

    /**
     * 按规则过滤出app信息
     *
     * @param apps 待过滤的应用
     */
    public static List<AppInfo2> filterShowApps(List<AppInfo2> apps, ArrayList<String> showApps) {
        // Returns a new list and leaves the caller's list unchanged, but it sets the selected flag
        // on the AppInfo2 objects it keeps; showApps must be non-null whenever an app without a
        // launcher activity reaches the last test.
        if (apps == null) {
            return Collections.emptyList();
        }

        // Launcher packages are gathered once per call, across users as getLauncherApps decides,
        // and reused for every app in the loop.
        List<String> launcherAppList = getLauncherApps(BackupAppManager.getInstance().getApplication());
        List<AppInfo2> filterApps = new ArrayList<>(apps);

        Iterator<AppInfo2> iterator = filterApps.iterator();
        while (iterator.hasNext()) {
            AppInfo2 appInfo2 = iterator.next();
            // Display type 6 is dropped before any other test, whatever the app's size or feature
            // flags.
            if (appInfo2.getDisplayType() == 6) {
                Logger2.debugArgs(TAG, "filterUnShowApps remove app NOT_DISPLAY from list: ", appInfo2.getPackageName());
                iterator.remove();
                continue;
            }
            // Only while the new-phone feature is off: an app reporting zero data size is dropped
            // unless its display type is 5.
            if (!DataCache.getInstance().isNewPhoneFeatureEnabled() && appInfo2.getDataSize() == 0 &&
                appInfo2.getDisplayType() != 5) {
                Logger2.debugArgs(TAG, "filterUnShowApps remove app from list: ", appInfo2.getPackageName());
                iterator.remove();
                continue;
            }
            // 设置为选中
            if (!launcherAppList.contains(appInfo2.getPackageName()) &&
                showApps.contains(appInfo2.getPackageName())) {
                // An app is removed only if no queried user has a launcher activity for it and it
                // is listed in showApps; for example, a launcher app listed in showApps is kept
                // and selected.
                iterator.remove();
            } else {
                appInfo2.setSelected(true);
            }
        }
        return filterApps;
    }

    /**
     * 获取package信息
     *
     * @param appInfo 应用信息
     * @param context 上下文
     *
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfo2(AppInfo2 appInfo, Context context) {
        // Returns null when the context is null, the package is not installed, or the lookup
        // throws anything else; appInfo itself must be non-null.
        PackageInfo packageInfo = null;
        if (context == null) {
            return packageInfo;
        }
        try {
            packageInfo = context.getPackageManager().getPackageInfo(appInfo.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Logger2.errorArgs(TAG, "app [", appInfo.getPackageName(), "] NameNotFoundException");
        } catch (Exception nameNotFoundException) {
            Logger2.errorArgs(TAG, "app [", appInfo.getPackageName(), "] Exception");
        }
        return packageInfo;
    }

    /**
     * 获取桌面应用的包名
     *
     * @param context 上下文
     *
     * @return 桌面应用包名列表
     */
    public static List<String> getLauncherApps(Context context) {
        // The result is a list, not a set, so a package installed for several users appears once
        // per user; a null context gives an empty list.
        Logger2.info(TAG, "getLauncherApp");
        List<String> appArray = new ArrayList<>();
        if (context == null) {
            return appArray;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // When the user query is supported, every user from UserManager is scanned; otherwise only
        // the owner handle is used.
        boolean isVersionJudge = VersionUtils.supportsUserQuery(context);
        if (isVersionJudge) {
            for (UserInfo ui : userManager.getUsers()) {
                Logger2.infoArgs(TAG, "getLauncherAppWithUser: userId: ", ui.id, " profileGroupId: ", ui.profileGroupId);
                addLauncherAppsForUser(context, getUserHandle(ui.id), appArray);
            }
        } else {
            Logger2.info(TAG, "getLauncherAppWithUser: UserHandle.OWNER");
            addLauncherAppsForUser(context, UserHandle.OWNER, appArray);
        }

        return appArray;
    }

    /**
     * Appends to the caller's list instead of returning one; passing a null package name asks
     * LauncherApps for the activities of every package in that user's profile.
     */
    public static void addLauncherAppsForUser(Context context, UserHandle handle, List<String> appArray) {
        Logger2.info(TAG, "getLauncherAppWithUser begin");
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps == null) {
            return;
        }

        // A SecurityException or any other exception is logged and swallowed, and names appended
        // before the failure stay in the list.
        try {
            List<LauncherActivityInfo> activityInfoList = launcherApps.getActivityList(null, handle);
            if (activityInfoList == null) {
                Logger2.info(TAG, "activityInfoList is null");
                return;
            }
            Logger2.infoArgs(TAG, "activityInfoList size: ", activityInfoList.size());
            for (LauncherActivityInfo info : activityInfoList) {
                // Entries without ApplicationInfo are skipped so no null package name is added.
                if (info == null || info.getApplicationInfo() == null) {
                    continue;
                }
                appArray.add(info.getApplicationInfo().packageName);
            }
        } catch (SecurityException e) {
            Logger2.error(TAG, "SecurityException when getActivityList");
        } catch (Exception e) {
            Logger2.error(TAG, "Exception when getActivityList");
        }
    }

    /**
     * 获取加密的application
     *
     * @return 加密的applications
     */
    public static ArrayList<String> getLockedApps() {
        // Reads "locked_apps" from the config_info preferences as semicolon-separated module names
        // and maps each through BackupConstant's locked module map; for example, "a;b" where a
        // maps to two packages and b is unmapped yields those two packages. Duplicates are kept.
        ConfigPreferences configInfo = new ConfigPreferences(BackupAppManager.getInstance().getApplication(),
                "config_info");
        String lockedApps = configInfo.getString("locked_apps", "");
        ArrayList<String> apps = new ArrayList<>();
        String[] lockAppModuleNames = lockedApps.split(";");
        if (lockAppModuleNames.length == 0) {
            return apps;
        }

        for (String moduleName : lockAppModuleNames) {
            String[] lockedAppNames = BackupConstant.getLockedModuleMap().get(moduleName);
            if (lockedAppNames == null || lockedAppNames.length == 0) {
                continue;
            }
            Collections.addAll(apps, lockedAppNames);
        }
        return apps;
    }

    /**
     * User id 0 maps to UserHandle.OWNER; any other id gets a new handle built from that id.
     */
    public static UserHandle getUserHandle(int userId) {
        UserHandle handle;
        if (userId == 0) {
            handle = UserHandle.OWNER;
        } else {
            handle = new UserHandle(userId);
        }
        return handle;
    }

    public static boolean isInSetNonZeroUser(Set<String> nonSysApp, int userId, PackageInfo pkg) {
        // Short-circuit order matters: for user 0 or a null set, pkg is never dereferenced.
        return userId != 0 && nonSysApp != null && nonSysApp.contains(pkg.packageName);
    }

    /**
     * Parses the same preference as getLockedApps but stops at the first match; an app with a null
     * package name never matches.
     */
    public static boolean isLockedApp(AppInfo2 appInfo2) {
        if (appInfo2 == null) {
            return false;
        }

        Application application = BackupAppManager.getInstance().getApplication();
        ConfigPreferences backupApps = new ConfigPreferences(application, "config_info");
        // 加密应用列表
        String lockedApps = backupApps.getString("locked_apps", "");
        if (TextUtils.isEmpty(lockedApps)) {
            return false;
        }
        String[] lockAppModuleNames = lockedApps.split(";");
        if (lockAppModuleNames.length == 0) {
            return false;
        }
        // 匹配加密应用
        for (String moduleName : lockAppModuleNames) {
            // As in getLockedApps, entries are mapped through the locked module map to package names.
            String[] lockedAppNames = BackupConstant.getLockedModuleMap().get(moduleName);
            if (lockedAppNames == null) {
                continue;
            }
            for (String lockedAppName : lockedAppNames) {
                if (appInfo2.getPackageName() != null && appInfo2.getPackageName().equals(lockedAppName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isGmsAppExcluded(AppInfo2 appInfo2, PackageInfo pkg) {
        Set<String> gmsApp = BackupUtils.getGmsApps();
        // Excluded only when all three hold: the new phone lacks support, the package is in the
        // getGmsApps set, and transfer of those apps is not enabled.
        return !DataCache.getInstance().isNewPhoneSupportGms() &&
               gmsApp.contains(pkg.packageName) &&
               !DataCache.getInstance().isGmsTransferEnabled();
    }

    /**
     * 根据标准过滤出不支持的应用
     *
     * @param info 应用信息
     * @param systemApps 系统应用
     * @param nonSystemApps 非系统应用
     * @param bundleSupport 是否支持bundle应用的传输
     * @param uid 设备的uid
     * @return 返回true时则是不支持
     */
    public static boolean classifyApp(AppInfo2 info, Set<String> systemApps, Set<String> nonSystemApps,
                                      boolean bundleSupport, int uid) {
        // True means the app is shown greyed out. Branch order decides the outcome: a blacklisted
        // app returns false before any flag is set. The first matching rule sets the support
        // state: 8 for a virus app, the cached bundle state, 5 for system apps, 6 for ark apps and
        // 4 for non-system apps under a non-zero uid. When the package cannot be found or is
        // excluded, the result is false and no state is set.
        if (info == null) {
            return false;
        }
        Set<String> blackApps = BackupUtils.getBlackListApps();
        if (blackApps != null && blackApps.contains(info.getPackageName())) {
            return false;
        }
        // 获取应用程序上下文
        Application application = BackupAppManager.getInstance().getApplication();
        // 判断是否为病毒应用，如果是病毒应用不显示
        if (isVirusApp(application, info.getPackageName())) {
            // Virus apps get both the display flag and the support state set to 8.
            info.setDisplayFlag(8);
            info.setSupportState(8);
            return true;
        }

        // bundle应用置灰显示
        if (info.isBundleApp() && !bundleSupport &&
            BackupCleanupUtils.hasBundle(application, info.getPackageName())) {
            // A bundle state of 0 leaves the app's support state untouched, but the app is still
            // greyed out.
            if (DataCache.getInstance().getBundleState() != 0) {
                info.setSupportState(DataCache.getInstance().getBundleState());
            }
            Logger2.infoArgs(TAG, "grey display: bundle app [", info.getPackageName(), "]");
            return true;
        }

        if (systemApps != null && systemApps.contains(info.getPackageName())) {
            info.setSupportState(5);
            return true;
        }

        // 判断是否是ark应用，始终不支持ark应用的迁移
        if (isArkApp(info.getPackageName(), application)) {
            info.setSupportState(6);
            return true;
        }

        // Only a non-zero uid applies this rule, matching isInSetNonZeroUser.
        if (uid != 0 && nonSystemApps != null &&
            nonSystemApps.contains(info.getPackageName())) {
            info.setSupportState(4);
            return true;
        }

        if (isPackageMissing(info, application)) {
            return false;
        }
        // Here the support state becomes 5, yet false is returned, so the app is not greyed out by
        // this branch.
        if (!isDataAvailable(application, info)) {
            info.setSupportState(5);
            return false;
        }
        if (!isAppTypeSupported(info)) {
            info.setSupportState(5);
            return true;
        }
        return false;
    }

    /**
     * 华为分布式应用判断
     *
     * @param packageName 包名
     * @return 是否为华为分布式应用
     */
    public static boolean isHarmonyApp(String packageName) {
        // Returns false for an empty name or below API level 24 (N), and when BundleQuery finds no
        // bundle info; otherwise the result is the bundle info's e() value.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        BundleInfo bundleInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bundleInfo = BundleQuery.getBundleInfo(packageName, 0).orElse(null);
        }
        return bundleInfo != null && bundleInfo.e();
    }

    public static boolean isNoTransferApp(AppInfo2 info) {
        // Applies only while the new-phone feature is on; the package must also be in
        // BackupObject.NO_TRANS_APP_SET.
        boolean isNoTransferApp = DataCache.getInstance().isNewPhoneFeatureEnabled() &&
                                  BackupObject.NO_TRANS_APP_SET.contains(info.getPackageName());
        if (isNoTransferApp) {
            Logger2.warnArgs(TAG, "new phone is single, not support :", info.getPackageName());
        }
        return isNoTransferApp;
    }

    /**
     * Same rule as the bundle branch of classifyApp but without the hasBundle check; a non-zero
     * cached bundle state is copied onto the app before returning true.
     */
    public static boolean isBundleNotTransferable(AppInfo2 info, boolean bundleSupport) {
        if (info.isBundleApp() && !bundleSupport) {
            if (DataCache.getInstance().getBundleState() != 0) {
                info.setSupportState(DataCache.getInstance().getBundleState());
            }
            return true;
        }
        return false;
    }

    /**
     * 判定该包名应用是否为ark应用
     *
     * @param packageName 包名
     * @param context 上下文
     * @return 该包名应用是否为ark应用
     */
    public static boolean isArkApp(String packageName, Context context) {
        // Three cheap gates come before the ark package-mode query: China region, ark support, and
        // the skip flag in DataCache.
        if (!BackupUtils.isChinaRegion(context)) {
            return false;
        }
        if (!BackupUtils.isArkSupported()) {
            return false;
        }
        if (DataCache.getInstance().isArkCheckSkipped()) {
            return false;
        }
        try {
            if (ArkApplicationInfo.getPackageMode(context, packageName) == PackageMode.ARK) {
                Logger2.infoArgs(TAG, "pure ark app,name:", packageName);
                return true;
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            Logger2.error(TAG, "There is no ARK API to getPackageMode!");
        }
        return false;
    }

    /**
     * GMS app是否支持
     *
     * @param info 单个应用信息
     * @return 是否支持
     */
    public static boolean isGmsSupported(AppInfo2 info) {
        // True only with the new-phone feature on, when the package is in the getGmsApps set but
        // not in the unsupported set; isTransferable then returns true early.
        boolean isSupported = BackupUtils.getGmsApps().contains(info.getPackageName()) &&
                              !BackupUtils.getGmsUnsupportedApps().contains(info.getPackageName());
        if (DataCache.getInstance().isNewPhoneFeatureEnabled() && isSupported) {
            Logger2.infoArgs(TAG, "gms app is support when new phone is single:", info.getPackageName());
            return true;
        }
        return false;
    }

    /**
     * 是否是预装应用(包含升级类应用)
     *
     * @param pkg 包信息
     * @return 是否为预装应用
     */
    public static boolean isPreloadApp(PackageInfo pkg) {
        // Plain substring test on the install path; for example, a sourceDir of
        // "/system/preload/Foo/Foo.apk" counts as preloaded, and applicationInfo must be non-null.
        return pkg.applicationInfo.sourceDir.contains("/preload/");
    }

    /**
     * 查询不到包信息或该包按规则被排除时返回true
     *
     * @param info 应用信息
     * @param context 上下文
     * @return 包信息是否缺失或被排除
     */
    public static boolean isPackageMissing(AppInfo2 info, Context context) {
        // Also returns true when the package exists but IconLoader.isExcludedPackage rejects it
        // for the current region; the context must be non-null.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(info.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Logger2.errorArgs(TAG, "app [", info.getPackageName(), "] NameNotFoundException");
            packageInfo = null;
        } catch (Exception exception) {
            Logger2.errorArgs(TAG, "app [", info.getPackageName(), "] Exception");
            packageInfo = null;
        }
        if (packageInfo == null) {
            Logger2.error(TAG, "packageInfo is null");
            return true;
        }
        boolean isChinaRegion = BackupUtils.isChinaRegion(context);
        return IconLoader.isExcludedPackage(packageInfo, isChinaRegion);
    }

    public static boolean isNotSupportTransfer(AppInfo2 info, PackageInfo packageInfo,
                                               Set<String> systemApps, Set<String> nonSystemApps,
                                               int uid) {
        boolean isChinaRegion = BackupUtils.isChinaRegion(BackupAppManager.getInstance().getApplication());
        boolean result = IconLoader.isTransferSupported(packageInfo,
                systemApps, nonSystemApps, uid, isChinaRegion);
        // IconLoader's rejection is overridden only when the app is remote and its package is in
        // nonSystemApps under a non-zero uid; for example, uid 10, a listed package and a remote
        // app yield false even though IconLoader said unsupported.
        return !result &&
               (!isInSetNonZeroUser(nonSystemApps, uid, packageInfo) || !info.isRemoteApp());
    }

    public static boolean isNotPreload(AppInfo2 info) {
        if (info == null) {
            return false;
        }
        Context context = BackupAppManager.getInstance().getApplication();
        // With the new-phone feature on in the China region, every non-null app counts as not
        // preloaded without a package lookup.
        if (DataCache.getInstance().isNewPhoneFeatureEnabled() && BackupUtils.isChinaRegion(context)) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(info.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Logger2.errorArgs(TAG, "app [", info.getPackageName(), "] NameNotFoundException");
            packageInfo = null;
        } catch (Exception exception) {
            Logger2.errorArgs(TAG, "app [", info.getPackageName(), "] Exception");
            packageInfo = null;
        }
        if (packageInfo == null) {
            Logger2.error(TAG, "packageInfo is null");
            // An uninstalled package or a failed lookup yields false here, unlike the early true
            // above.
            return false;
        }
        return !isPreloadApp(packageInfo);
    }

    /**
     * 判断某应用是否可以传输
     *
     * @param info 应用信息
     * @param bundleSupport 是否支持bundle应用的传输
     * @param userAppSupportTransfer 支持迁移的应用
     * @param nonSystemApps 非系统应用
     * @param uid 设备的uid
     * @return 返回true时支持,false时不支持
     */
    public static boolean isTransferable(AppInfo2 info, boolean bundleSupport,
                                         Set<String> userAppSupportTransfer,
                                         Set<String> nonSystemApps, int uid) {
        // Checks run in a fixed order and the first decisive one wins. A missing package, a
        // no-transfer app or a bundle app without bundle support returns false before anything
        // else. An app that isGmsSupported accepts returns true, which skips the reject, ark,
        // version, harmony and virus checks.
        if (info == null) { // 批处理容错
            return false;
        }
        Application application = BackupAppManager.getInstance().getApplication();
        // 设置packageInfo
        PackageInfo packageInfo = getPackageInfo2(info, application);
        if (packageInfo == null) {
            Logger2.error(TAG, "packageInfo is null");
            return false;
        }
        if (isNoTransferApp(info)) {
            return false;
        }
        if (isGmsSupported(info)) {
            return true;
        }
        if (isBundleNotTransferable(info, bundleSupport)) {
            Logger2.warnArgs(TAG, "this is not both bundle to support transfer:",
                    info.getPackageName());
            return false;
        }
        // reject profile系统应用
        if (isNotSupportTransfer(info, packageInfo, userAppSupportTransfer,
                nonSystemApps, uid)) {
            // userAppSupportTransfer is passed in the systemApps position of isNotSupportTransfer
            // and reaches IconLoader as that set.
            Logger2.warnArgs(TAG, "reject or system app not support transfer :",
                    info.getPackageName());
            return false;
        }
        if (isGmsAppExcluded(info, packageInfo)) {
            Logger2.warnArgs(TAG, "is gms app not support transfer :", info.getPackageName());
            return false;
        }
        // 是否为Maple 应用
        if (isArkApp(packageInfo.packageName, application)) {
            // Only this branch of the chain sets support state 6; the other rejections leave the
            // state as it was, apart from a bundle state copied by isBundleNotTransferable.
            info.setSupportState(6);
            Logger2.warnArgs(TAG, "maple app not support transfer : ", info.getPackageName());
            return false;
        }
        if (!isDataAvailable(application, info)) {
            return false;
        }
        // The isHarmonyApp check applies only while the new-phone feature is on.
        if (DataCache.getInstance().isNewPhoneFeatureEnabled() &&
            isHarmonyApp(packageInfo.packageName)) {
            Logger2.infoArgs(TAG, "harmonyService is not support clone: ", packageInfo.packageName);
            return false;
        }
        // 判断是否为病毒应用，如果是病毒应用不迁移
        if (isVirusApp(application, info.getPackageName())) {
            return false;
        }
        return isAppTypeSupported(info);
    }

    /**
     * 判断应用在对端的版本条件下是否支持
     *
     * @param appInfo 应用信息
     * @return 应用是否支持
     */
    public static boolean isDataAvailable(Context context, AppInfo2 appInfo) {
        // Only apps ArkHelper marks as version-limited are checked; when no remote version is
        // known they are rejected, and the two values read just before are then ignored.
        if (ArkHelper.isVersionLimitedApp(context, appInfo.getPackageName())) {
            long remoteOsVersion = OsVersionUtils.getRemoteOsVersion();
            long remoteApiVersion = OsVersionUtils.getRemoteApiVersion();
            if (OsVersionUtils.hasRemoteVersion()) {
                return ArkHelper.isVersionSupported(context, appInfo.getPackageName(), remoteOsVersion, remoteApiVersion);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断迁移时的应用类型是否支持
     *
     * @param info 应用信息
     * @return 应用类型是否支持
     */
    public static boolean isAppTypeSupported(AppInfo2 info) {
        // A restricted app is refused only when the peer is not the owner user and restricted apps
        // are not allowed there.
        if (!DataCache.getInstance().isPeerOwnerUser() &&
            !DataCache.getInstance().isRestrictedAppAllowed() &&
            info.isRestrictedApp()) {
            return false;
        }
        // A remote app must also pass isSameAndroidOrHapApp.
        if (info.isRemoteApp() && !info.isSameAndroidOrHapApp()) {
            Logger2.warnArgs(TAG, "App [", info.getPackageName(), "] is not Same Android Or Hap App.");
            return false;
        }
        return true;
    }

    /**
     * Returns false on a null context, an empty name, an unsupported virus check or an empty
     * virusApps list; otherwise it scans linearly for an exact package-name match.
     */
    public static boolean isVirusApp(Context context, String pkgName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (!VersionUtils.isVirusCheckSupported(context)) {
            return false;
        }
        if (EmptyChecks.isEmpty(virusApps)) {
            return false;
        }
        for (HwVirusAppInfo appInfo : virusApps) {
            if (pkgName.equals(appInfo.getApkPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 转化为app信息键值对
     *
     * @param apps app信息列表
     * @return app信息键值对
     */
    public static Map<String, AppInfo2> toAppMap(List<AppInfo2> apps) {
        if (apps == null) {
            return Collections.emptyMap();
        }
        // Iterates over a snapshot, so later changes to the caller's list do not affect this loop.
        List<AppInfo2> appInfoList = new ArrayList<>(apps);
        boolean isCacheStale = QueryAppInfoTask.getInstance().isStale();
        // The label cache is cleared only when QueryAppInfoTask is not stale, which is the case
        // where fresh queries may write new labels.
        if (!isCacheStale) {
            AppLoadCache.clearIfNeeded(BackupAppManager.getInstance().getApplication());
        }
        Map<String, AppInfo2> appInfoHashMap = new HashMap<>();
        for (AppInfo2 appInfo2 : appInfoList) {
            // Apps with type code 509 skip the query but are still put into the map; a duplicate
            // package name keeps the last entry.
            if (appInfo2.getTypeCode() != 509) {
                queryAppInfo(appInfo2);
            }
            appInfoHashMap.put(appInfo2.getPackageName(), appInfo2);
            // Between fresh queries the thread sleeps 10 ms, so 100 apps add at least about one
            // second; an interrupt ends the loop and the map built so far is returned.
            if (!QueryAppInfoTask.getInstance().isStale()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Logger2.info(TAG, "query app info InterruptedException happen");
                    break;
                }
            }
        }
        return appInfoHashMap;
    }

    /**
     * 查询应用信息并更新
     *
     * @param appInfo2 待查询的应用信息
     */
    public static void queryAppInfo(AppInfo2 appInfo2) {
        // A re-authorized clone always queries fresh; otherwise a stale task fills from its cache
        // and a current one queries. In every case, remote apps then get the peer's version
        // comparison.
        if (DataCache.getInstance().isCloneReAuthorized()) {
            QueryAppInfoTask.getInstance().queryAppInfo(appInfo2);
        } else {
            if (QueryAppInfoTask.getInstance().isStale()) {
                QueryAppInfoTask.getInstance().fillFromCache(appInfo2);
            } else {
                QueryAppInfoTask.getInstance().queryAppInfo(appInfo2);
            }
        }
        if (appInfo2.isRemoteApp()) {
            applyVersionCompareInfo(appInfo2);
        }
    }
}
