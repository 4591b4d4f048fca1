/*
 * Serves clone requests from binder threads by queuing each unit of work on one single-thread
 * executor, so module counts, size queries, backups and restores run in arrival order and never
 * overlap. Results leave only through send, which looks up the callbacks map and drops clients
 * whose binder has died. Binder-thread calls share state with the worker: the volatile stop flags
 * for preload and load, the preloaded cache that moduleInfo uses up, and BackupObject's static
 * abort flag and EXECUTE_PARAMETER Bundle.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import app.backup.BaseBackupModule;
import app.clone2.DataCache;
import app.log.Logger2;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.backup.filelogic.appdata.model.AppSizeBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The clone engine of BackupLogicService (RemoteServiceBinder hands it on for the clone
 * interface). Each client registers its callback under its id; module counts, backups and restores
 * run one after another on a worker thread over this phone's providers, through BackupBranch and
 * the module classes, and their results go back through the client's callback:
 * <ul>
 * <li>getBackupModuleInfo: 1061 with "getbackupmoduleinfo" "systemmodule" and a Bundle a module
 * (ModuleCount, ModuleSize; contacts also a Bundle an account), then, when "app" was asked for,
 * 1061 with "appmodule" and "app" (AppPackageList, APPDataFlag).</li>
 * <li>getAppsSize: 1068 a package (obj the package, "appSizeDetail" its AppSizeBean), then 1069.</li>
 * <li>getNewDeviceInfo: 1073 with this phone's abilities; checkAppRiskInfo: 1074 with
 * RiskAppPackageNameList.</li>
 * <li>doBackup: 0 an item backed up (arg1 done, arg2 total, obj the module), 12 when the module
 * failed, then 2 when it ends, with "module_file_list" (its files under path/key). An app (a
 * module named by its package) also sends 20 and 21 around the copy of its package.</li>
 * <li>doRestoreOneModule, to every client: 29 at the start, 1 an item restored, 13 when the module
 * failed, then 3 when it ends; 1067 when its backup is missing, 11 when a store cannot be had. An
 * app sends 24 and 25 around the install of its package.</li>
 * </ul>
 */
public class CloneServiceBinder extends IRemoteService.Stub {
    private static final String TAG = "CloneServiceBinder";

    /** Sends a message to every registered client. */
    private static final int ALL_CLIENTS = -1;

    /** The system modules whose counts a preload fetches before the selection screen asks. */
    private static final String[] PRELOAD_MODULES = {"contact", "sms", "calllog", "calendar", "photo", "audio",
        "video", "doc"};

    private final Context context;

    private final BackupBranch branch;

    /**
     * Concurrent because binder threads register and unregister while the worker iterates in send;
     * a second registration under the same id replaces the first.
     */
    private final Map<Integer, IRemoteServiceCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * The worker fills this during a preload, moduleInfo takes entries out one by one, and
     * stopPreloadModuleInfo clears it from a binder thread.
     */
    private final Map<String, Bundle> preloaded = new ConcurrentHashMap<>();

    /**
     * There is only one thread, so a preload queued before getBackupModuleInfo has finished by the
     * time that request counts, and its cached bundles are used.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Volatile because stop calls set these flags on binder threads while the worker reads them
     * between modules.
     */
    private volatile boolean preloadStopped;

    private volatile boolean loadStopped;

    public CloneServiceBinder(Context context) {
        this.context = context;
        this.branch = new BackupBranch(context);
    }

    private void send(int clientId, int what, int arg1, int arg2, String obj, Bundle data) {
        for (Map.Entry<Integer, IRemoteServiceCallback> client : callbacks.entrySet()) {
            // ALL_CLIENTS reaches every entry; any other id reaches at most the one client
            // registered under it, and an unknown id reaches none.
            if (clientId != ALL_CLIENTS && clientId != client.getKey()) {
                continue;
            }
            try {
                client.getValue().callback(what, arg1, arg2, obj, data, null);
            } catch (RemoteException e) {
                Logger2.error(TAG, "client " + client.getKey() + " is gone");
                // ConcurrentHashMap allows removal while iterating, so the loop goes on to the
                // remaining clients.
                callbacks.remove(client.getKey());
            }
        }
    }

    /**
     * Turns a module's messages into the client's: a record backed up (0) or restored (3) is one
     * item done; a missing backup (1067) or store (11), and an app's package copied (20, 21) or
     * installed (24, 25), go on as they are; failed records only count in the module's result.
     */
    private Handler.Callback relay(final int clientId, final String module, final boolean restore) {
        return msg -> {
            // arg1 and arg2 pass through as done and total, so a module reporting 3 of 5 reaches
            // the client as message 0 with arg1 3, arg2 5 and the module name as obj. A backup
            // relay ignores restore successes, and a restore relay ignores backup successes.
            if (msg.what == BackupObject.MSG_BACKUP_SUCCESS && !restore) {
                send(clientId, 0, msg.arg1, msg.arg2, module, null);
            } else if (msg.what == BackupObject.MSG_RESTORE_SUCCESS && restore) {
                send(clientId, 1, msg.arg1, msg.arg2, module, null);
            } else if (msg.what == 1067 || msg.what == 11 || msg.what == 20 || msg.what == 21 || msg.what == 24
                || msg.what == 25) {
                send(clientId, msg.what, msg.arg1, msg.arg2, module, null);
            }
            // Returning true marks every message as handled, including the ones dropped here.
            return true;
        };
    }

    @Override
    public int registerCallback(int clientId, int type, IRemoteServiceCallback callback) {
        // Nothing is registered for a null callback; type is not used.
        if (callback == null) {
            return -1;
        }
        callbacks.put(clientId, callback);
        return 0;
    }

    @Override
    public void unregisterCallback(int clientId, IRemoteServiceCallback callback) {
        if (callback != null) {
            // The two-argument remove drops the entry only if the id still maps to this callback,
            // so an old client's unregister cannot remove a newer client registered under the same
            // id.
            callbacks.remove(clientId, callback);
        }
    }

    @Override
    public void abortDoing(int clientId) {
        // The abort is one static flag for all clients; doBackup and doRestoreOneModule clear it
        // when they are called, and the backup loop reads it only between modules.
        BackupObject.setAbort();
    }

    /** Counts and sizes of one module; null when it has none to give. */
    private Bundle moduleInfo(String module) {
        // remove, not get: a preloaded bundle answers one request, and later requests count the
        // module again.
        Bundle cached = preloaded.remove(module);
        if (cached != null) {
            return cached;
        }
        BackupObject object = branch.createDefaultBackupObject(module);
        try {
            // The cast holds because createDefaultBackupObject always returns a BaseBackupModule;
            // a RuntimeException while counting leaves the module out of the answer.
            return ((BaseBackupModule) object).onBackupModulesDataItemTotal(context, 0L, 0, module);
        } catch (RuntimeException e) {
            Logger2.error(TAG, module + " could not be counted: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void startPreloadModuleInfo(int clientId) {
        // Reset before queuing, so a stop that arrives before the task runs makes it skip every
        // module.
        preloadStopped = false;
        worker.execute(() -> {
            for (String module : PRELOAD_MODULES) {
                Bundle info = preloadStopped ? null : moduleInfo(module);
                // Checked again after counting, because stopPreloadModuleInfo may have cleared the
                // cache in the meantime and a late result must not refill it.
                if (info != null && !preloadStopped) {
                    preloaded.put(module, info);
                }
            }
        });
    }

    @Override
    public void stopPreloadModuleInfo() {
        preloadStopped = true;
        preloaded.clear();
    }

    @Override
    public void stopLoadModuleData() {
        loadStopped = true;
    }

    @Override
    public boolean getBackupModuleInfo(final int clientId, final String[] modules, Bundle extras) {
        if (modules == null) {
            return false;
        }
        // Each request clears an earlier stop. A stop during this request skips the remaining
        // modules, but the first 1061 is still sent with what was counted.
        loadStopped = false;
        worker.execute(() -> {
            Bundle result = new Bundle();
            result.putString("getbackupmoduleinfo", "systemmodule");
            for (String module : modules) {
                // "app" is never counted as a system module; only the second 1061 answers it.
                Bundle info = loadStopped || "app".equals(module) ? null : moduleInfo(module);
                if (info != null) {
                    result.putBundle(module, info);
                }
            }
            send(clientId, 1061, 0, 0, null, result);
            if (!loadStopped && Arrays.asList(modules).contains("app")) {
                Bundle apps = new Bundle();
                apps.putString("getbackupmoduleinfo", "appmodule");
                apps.putBundle("app", appModuleInfo());
                send(clientId, 1061, 0, 0, null, apps);
            }
        });
        return true;
    }

    /** The apps a user installed that may be sent; their data stays (APPDataFlag 0). */
    private Bundle appModuleInfo() {
        ArrayList<String> packages = new ArrayList<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            // Lists only non-system apps that are neither this app nor in NO_TRANS_APP_SET.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !context.getPackageName().equals(app.packageName)
                && !BackupObject.NO_TRANS_APP_SET.contains(app.packageName)) {
                packages.add(app.packageName);
            }
        }
        Bundle info = new Bundle();
        info.putStringArrayList("AppPackageList", packages);
        info.putInt("APPDataFlag", 0);
        return info;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, so a file counts its
        // length and such a folder counts 0. A folder with files of 100 and 50 bytes and a
        // subfolder holding 25 bytes gives 175.
        if (children == null) {
            return file.isFile() ? file.length() : 0L;
        }
        long size = 0L;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    @Override
    public int getAppsSize(final int clientId, final String[] packageNames) {
        if (packageNames == null) {
            return -1;
        }
        worker.execute(() -> {
            for (String packageName : packageNames) {
                Bundle data = new Bundle();
                try {
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, 0);
                    long apk = app.sourceDir == null ? 0L : new File(app.sourceDir).length();
                    File dataDir = app.dataDir == null ? null : new File(app.dataDir);
                    long cache = dataDir == null ? 0L : sizeOf(new File(dataDir, "cache"));
                    // The cache folder lies inside the data folder, so data minus cache is what is
                    // left: 500 bytes in all with 120 in cache gives 380. A missing dataDir gives
                    // 0 for both.
                    long all = dataDir == null ? 0L : sizeOf(dataDir);
                    data.putParcelable("appSizeDetail", new AppSizeBean(apk, all - cache, cache));
                } catch (PackageManager.NameNotFoundException e) {
                    Logger2.warn(TAG, "no package " + packageName);
                }
                // An unknown package still gets its 1068, with an empty Bundle, so the client
                // receives one 1068 per name and then 1069.
                send(clientId, 1068, 0, 0, packageName, data);
            }
            send(clientId, 1069, 0, 0, null, null);
        });
        return 0;
    }

    /**
     * This phone's abilities for the peer: the modules it can move, its CPU, screen and languages.
     */
    @Override
    public boolean getNewDeviceInfo(final int clientId, final Bundle extras) {
        worker.execute(() -> {
            Bundle info = new Bundle();
            // The supported modules advertised are exactly the preload list.
            info.putStringArrayList("SupprotedModule", new ArrayList<>(Arrays.asList(PRELOAD_MODULES)));
            info.putBoolean("isOldPhoneCmd", extras != null && extras.getBoolean("isOldPhoneCmd"));
            // The first ABI is the preferred one; the value is an empty string when the list is
            // empty.
            info.putString("cpuArchitectureType", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
            info.putBoolean("isSupportBundleApp", true);
            info.putInt("displayMetrics", context.getResources().getDisplayMetrics().densityDpi);
            info.putString("curLanguage", Locale.getDefault().toLanguageTag());
            ArrayList<String> languages = new ArrayList<>(Arrays.asList(context.getAssets().getLocales()));
            info.putStringArrayList("allLanguages", languages);
            send(clientId, 1073, 0, 0, null, info);
        });
        return true;
    }

    /**
     * An app of the old phone is at risk when this phone has it in a newer version: the old
     * version cannot replace it, so its data would go to another version.
     */
    @Override
    public boolean checkAppRiskInfo(final int clientId, Bundle extras) {
        // Here "AppPackageList" is a Bundle of package name to version code, not the list that
        // appModuleInfo builds; without it nothing is queued and false is returned.
        final Bundle versions = extras == null ? null : extras.getBundle("AppPackageList");
        if (versions == null) {
            return false;
        }
        worker.execute(() -> {
            ArrayList<String> risky = new ArrayList<>();
            for (String packageName : versions.keySet()) {
                try {
                    PackageInfo installed = context.getPackageManager().getPackageInfo(packageName, 0);
                    // An installed 120 against 100 from the old phone is a risk; equal versions
                    // are not. A value stored under another type reads as 0 from getInt, so any
                    // installed version above 0 then counts.
                    if (installed.getLongVersionCode() > versions.getInt(packageName)) {
                        risky.add(packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package not installed here cannot be blocked by a newer version, so it is
                    // left out.
                    Logger2.debug(TAG, packageName, " is not installed here");
                }
            }
            Bundle result = new Bundle();
            result.putStringArrayList("RiskAppPackageNameList", risky);
            send(clientId, 1074, 0, 0, null, result);
        });
        return true;
    }

    /**
     * The files a module's backup left under path/key: its store, its folders of files (an app's
     * data folder too) and an app's package.
     */
    private static ArrayList<String> moduleFiles(File folder, String module) {
        ArrayList<String> files = new ArrayList<>();
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            String name = child.getName();
            // && binds before ||, so an entry is skipped when it does not match the module, when
            // it belongs to the module's "_sd" twin, or when it is a "-journal" file. For "photo",
            // "photo.db" and "photo_x" are kept, while "photo_sd" and "photo.db-journal" are
            // skipped.
            if (!name.equals(module) && !name.startsWith(module + ".") && !name.startsWith(module + "_")
                || name.startsWith(module + "_sd") || name.endsWith("-journal")) {
                continue;
            }
            List<File> queue = new ArrayList<>(Arrays.asList(child));
            // Walks the matched entry with a queue: folders add their contents and files are
            // listed, so a matched folder contributes every file below it at any depth.
            while (!queue.isEmpty()) {
                File file = queue.remove(0);
                File[] inner = file.listFiles();
                if (inner != null) {
                    queue.addAll(Arrays.asList(inner));
                } else if (file.isFile()) {
                    files.add(file.getPath());
                }
            }
        }
        return files;
    }

    @Override
    public boolean doBackup(final int clientId, final String path, final String key, final String[] modules,
        Bundle extras) {
        // Nothing is queued when the path, key or module list is missing.
        if (path == null || key == null || modules == null) {
            return false;
        }
        BackupObject.clearAbort();
        if (extras != null) {
            // The merge runs at request time under the Bundle's lock; keys from extras overwrite
            // earlier values of the same key.
            synchronized (BackupObject.EXECUTE_PARAMETER) {
                BackupObject.EXECUTE_PARAMETER.putAll(extras);
            }
        }
        worker.execute(() -> {
            for (String module : modules) {
                // An abort stops before the next module; the module already running finishes and
                // sends its 2 first.
                if (BackupObject.isAbort()) {
                    break;
                }
                int result = branch.backupModule(path, key, module, relay(clientId, module, false));
                Bundle done = new Bundle();
                // 0 is no failure: the module left its files to the selection's lists (photos under
                // the clone's flags)
                if (result == 1) {
                    // Only result 1 lists files. Any result other than 1 and 0 also sends 12, and
                    // 2 goes out in every case, with an empty Bundle when no files were listed.
                    done.putStringArrayList("module_file_list", moduleFiles(new File(path, key), module));
                } else if (result != 0) {
                    send(clientId, 12, 0, 0, module, null);
                }
                send(clientId, 2, 0, 0, module, done);
            }
        });
        return true;
    }

    /**
     * Restores a module that arrived under deviceKey/token (the receiving folder), as the old phone
     * backed it up.
     */
    @Override
    public boolean doRestoreOneModule(int dataVersion, final String deviceKey, final String token,
        final String module, Bundle extras) {
        if (deviceKey == null || token == null || module == null) {
            return false;
        }
        BackupObject.clearAbort();
        if (extras != null) {
            synchronized (BackupObject.EXECUTE_PARAMETER) {
                BackupObject.EXECUTE_PARAMETER.putAll(extras);
            }
        }
        worker.execute(() -> {
            // Restore messages go to every client, whichever one asked; extras are merged as in
            // doBackup.
            send(ALL_CLIENTS, 29, 0, 0, module, null);
            if ("wifiConfig".equals(module)) {
                // Only a wifiConfig restore clears the flag, but it is set true again after every
                // module, failed or not.
                BackupObject.setRestoreWifiComplete(false);
            }
            // What an iPhone sent restores through its own branch (contacts as a vCard file).
            BackupBranch restorer = DataCache.getInstance().isCloneModeSpecial() ? new ControlBranchCloneIOS() : branch;
            // deviceKey takes the place of backupPath and token takes the place of account, so the
            // store is deviceKey/token/module plus the store's suffix.
            int result = restorer.restoreModule(deviceKey, token, module, relay(ALL_CLIENTS, module, true));
            BackupObject.setRestoreWifiComplete(true);
            // Any result other than 4 counts as failed and sends 13 before the closing 3.
            if (result != 4) {
                send(ALL_CLIENTS, 13, 0, 0, module, null);
            }
            send(ALL_CLIENTS, 3, 0, 0, module, null);
        });
        return true;
    }
}
