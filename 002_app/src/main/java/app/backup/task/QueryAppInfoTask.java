/*
 * Runs as a background thread that scans installed packages and keeps those that are excluded,
 * lack data, match IconLoader.isTargetApp, or are in the special list but not special-excluded.
 * For each one kept it loads the label, icon, version and system flag into an AppInfo2. The
 * finished list is published under resultLock. fillFromCache lets other threads copy an entry into
 * their own AppInfo2, waiting while a scan is running. getInstance creates a shared instance
 * lazily and release discards it. Labels and icons pass through AppLoadCache, and version codes
 * are recorded in AppVersionCache.
 */
package app.backup.task;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.cache.AppLoadCache;
import app.cache.AppVersionCache;
import app.clone.IconLoader;
import app.log.Logger2;
import app.model.AppInfo2;
import app.query.BundleQuery;
import app.resources.BackupAppManager;
import app.ui.UiUtil;

import com.huawei.android.backup.service.utils.BackupUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueryAppInfoTask extends Thread {

    public static final Object instanceLock = new Object();
    public static QueryAppInfoTask instance;

    /**
     * Returns the same thread object until release. A Thread can be started only once, so a second
     * scan needs release first to obtain a new instance.
     */
    public static QueryAppInfoTask getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new QueryAppInfoTask();
            }
            return instance;
        }
    }

    /**
     * The interrupt makes the scan loop stop at its next sleep; the reference is dropped under the
     * same lock so getInstance then builds a new thread.
     */
    public static void release() {
        Logger2.info("QueryAppInfoTask", "release start");
        synchronized (instanceLock) {
            if (instance != null) {
                instance.interrupt();
            }
            instance = null;
        }
        Logger2.info("QueryAppInfoTask", "release end");
    }

    public static final Object resultLock = new Object();
    public PackageManager packageManager;
    public List<AppInfo2> appInfoList;
    /**
     * loading is true from reset until run ends, and loaded turns true only after the list is
     * published. stale becomes true at reset and nothing in this class sets it back to false.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);
    public AtomicBoolean loading = new AtomicBoolean(false);
    public AtomicBoolean stale = new AtomicBoolean(false);

    public boolean isStale() {
        return stale.get();
    }

    public QueryAppInfoTask() {
        super.setName("QueryAppInfoTask");
    }

    /**
     * Tries the cache first, then a PackageManager lookup, then the system default app icon.
     * Whatever is found is cached, so a package that fails the lookup keeps the default icon
     * afterwards. packageManager must already be set, as run and queryAppInfo ensure.
     */
    public final Drawable loadAppIcon(String pkgName) throws PackageManager.NameNotFoundException {
        Application application = BackupAppManager.getInstance().getApplication();
        Drawable icon = AppLoadCache.getIcon(application, pkgName);
        if (icon != null) {
            return icon;
        }
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("QueryAppInfoTask", "loadAppIcon NameNotFoundException");
        } catch (Exception e) {
            Logger2.error("QueryAppInfoTask", "loadAppIcon Exception");
        }
        if (info != null) {
            icon = info.applicationInfo.loadIcon(this.packageManager);
        }
        if (null == icon) {
            icon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        AppLoadCache.putIcon(application, pkgName, icon);
        return icon;
    }

    /**
     * An empty label or the literal text null falls back to the package name itself, and that
     * fallback is cached like a real label.
     */
    public final String loadAppLabel(String pkgName) throws PackageManager.NameNotFoundException {
        String label;
        Application application = BackupAppManager.getInstance().getApplication();
        label = AppLoadCache.getLabel(application, pkgName);
        if (!TextUtils.isEmpty(label)) {
            return label;
        }

        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("QueryAppInfoTask", "loadAppLabel NameNotFoundException");
        } catch (Exception e) {
            Logger2.error("QueryAppInfoTask", "loadAppLabel Exception");
        }
        if (info != null) {
            label = info.applicationInfo.loadLabel(this.packageManager).toString();
        }
        if (TextUtils.isEmpty(label) || "null".equals(label)) {
            Logger2.warnAppend("QueryAppInfoTask", "get application label error: ", pkgName);
            label = pkgName;
        }
        AppLoadCache.putLabel(application, pkgName, label);
        return label;
    }

    /**
     * If any step throws, the defaults remain: empty name and version, null icon, version code 0
     * and not a system app. These are still written into appInfo, so a failed query overwrites
     * earlier values.
     */
    public void queryAppInfo(AppInfo2 appInfo) {
        if (appInfo == null) {
            return;
        }
        String packageName = "";
        String packageVersion = "";
        int packageVersionCode = 0;
        boolean isSystemApp = false;
        Drawable icon = null;
        try {
            Context context = BackupAppManager.getInstance().getApplication();
            // Set lazily so this method also works when called outside run, which assigns
            // packageManager itself.
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            PackageInfo info = packageManager.getPackageInfo(appInfo.getPackageName(), 0);
            isSystemApp = BundleQuery.isSystemApp(appInfo.getPackageName());
            packageVersion = info.versionName;
            if (packageVersion == null || packageVersion.length() <= 0) {
                packageVersion = "";
            }
            packageName = loadAppLabel(appInfo.getPackageName());
            icon = loadAppIcon(appInfo.getPackageName());
            packageVersionCode = info.versionCode;
            AppVersionCache.putVersionCode(context, appInfo.getPackageName(), packageVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("QueryAppInfoTask", "queryAppInfo NameNotFoundException !");
        } catch (Exception e) {
            Logger2.error("QueryAppInfoTask", "queryAppInfo Exception !");
        }

        appInfo.setSystemApp(isSystemApp);
        appInfo.setIcon(icon);
        appInfo.setVersionName(packageVersion);
        appInfo.setAppName(packageName);
        appInfo.setVersionCode(packageVersionCode);
    }

    /**
     * Clears the list under resultLock and then sets loading last, so waiters in fillFromCache see
     * a scan in progress.
     */
    public final void reset() {
        synchronized (resultLock) {
            appInfoList = null;
        }
        loaded.set(false);
        stale.set(true);
        loading.set(true);
    }

    /**
     * Polls every 100 ms while loading is true and loaded is false, with no timeout. An interrupt
     * ends the wait early and reads whatever list exists.
     */
    public void fillFromCache(AppInfo2 appInfo) {
        if (appInfo == null) {
            return;
        }
        // Wait until a running query has finished
        while (true) {
            if (!loaded.get() && loading.get()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Logger2.error("QueryAppInfoTask", "InterruptedException");
                    break;
                }
            } else {
                break;
            }
        }
        synchronized (resultLock) {
            // The list is null before the first publish and after reset, leaving appInfo
            // unchanged.
            if (appInfoList == null) {
                return;
            }
            // Every match is copied, so if a package appears twice the last entry wins.
            for (AppInfo2 candidate : appInfoList) {
                if (appInfo.getPackageName().equals(candidate.getPackageName())) {
                    appInfo.setSystemApp(candidate.isSystemApp());
                    appInfo.setIcon(candidate.getIcon());
                    appInfo.setVersionName(candidate.getVersionName());
                    appInfo.setAppName(candidate.getAppName());
                    appInfo.setVersionCode(candidate.getVersionCode());
                }
            }
        }
    }

    @Override
    public void run() {
        Logger2.info("QueryAppInfoTask", "QueryAppInfoTask start");
        reset();
        Context serviceContext = BackupAppManager.getInstance().getApplication();
        AppLoadCache.init(serviceContext);
        packageManager = serviceContext.getPackageManager();
        // Failure here is handled by clearing loading without ever setting loaded, so
        // fillFromCache stops waiting and finds no list.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(64);
        if (installedPackages == null) {
            Logger2.info("QueryAppInfoTask", "installedAppList is null");
            loading.set(false);
            return;
        }
        Logger2.infoAppend("QueryAppInfoTask", "installedPackageList size is ", installedPackages.size());
        List<AppInfo2> tmpAppInfoList = new ArrayList();
        Set<String> blacklist = BackupUtils.getBlackListPackages();
        Set<String> exPackageSet = UiUtil.mergeGreyDisplayApps(BackupUtils.getExcludedPackages(), BackupUtils.getExtraExcludedPackages(), true);
        Set<String> dataLackedPackages = BackupUtils.getDataLackedPackages();
        boolean isBackupHwPhone = BackupUtils.isHwPhone(serviceContext);
        for (PackageInfo thisPackageInfo : installedPackages) {
            boolean isAppExclusive = exPackageSet.contains(thisPackageInfo.packageName) || dataLackedPackages.contains(thisPackageInfo.packageName) || IconLoader.isTargetApp(thisPackageInfo, blacklist, null, -1, isBackupHwPhone);
            boolean isForcedApp = false;
            if (BackupUtils.getSpecialPackages().contains(thisPackageInfo.packageName) && !BackupUtils.getSpecialExcludedPackages().contains(thisPackageInfo.packageName)) {
                isForcedApp = true;
            }
            // Only matched packages get the costly label and icon lookup; all others are skipped.
            if (isAppExclusive || isForcedApp) {
                AppInfo2 appInfo = new AppInfo2(507, thisPackageInfo.packageName);
                queryAppInfo(appInfo);
                tmpAppInfoList.add(appInfo);
            }
            // The 10 ms pause per package gives release's interrupt a point to stop the loop.
            // After a break, the partial list is still published.
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Logger2.info("QueryAppInfoTask", "query app info InterruptedException happen");
                break;
            }
        }
        // The temporary list is swapped in whole under resultLock, so readers never see it
        // half-filled.
        synchronized (resultLock) {
            appInfoList = tmpAppInfoList;
        }
        loading.set(false);
        loaded.set(true);
        Logger2.infoAppend("QueryAppInfoTask", "appLeafModules size is ", appInfoList.size());
        Logger2.info("QueryAppInfoTask", "QueryAppInfoTask end");
    }
}
