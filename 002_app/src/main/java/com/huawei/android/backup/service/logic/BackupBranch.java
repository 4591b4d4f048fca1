/*
 * Maps a module name to a backup object and runs one module at a time. backupModule and
 * restoreModule first get a store from getStoreHandle or getStoreHandleForRestore, which report
 * their own failures to the callback. They then build the object with createBackupObject, call its
 * onBackup or onRestore, and close the store on every path. Names in MODULES get their class by
 * reflection, package-like names get a ConfigManager, and any other name gets a plain
 * BaseBackupModule.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.os.Handler;

import app.backup.BaseBackupModule;
import app.backup.module.BackupTask;
import app.backup.module.DocumentBackup;
import app.backup.module.DocumentSdBackup;
import app.backup.module.NormalFileBackup;
import app.backup.module.NormalFileSdBackup;
import app.backup.module.PhotoBackup;
import app.backup.module.PhotoSdBackup;
import app.backup.module.RecordingsBackup;
import app.backup.module.RecordingsSdBackup;
import app.backup.module.VideoBackup;
import app.backup.module.VideoSdBackup;
import app.clone.ConfigManager;
import app.context.BackupServiceContext;
import app.data.BackupInputSource;
import app.gallery.GalleryBackupModule;
import app.log.Logger2;
import app.settings.SettingsBackupModule;
import app.store.BackupSession;
import app.store.DbStoreHandler;

import com.huawei.android.backup.service.logic.calendar.BackupCalendar;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the modules of a backup or a restore: it opens each module's store under the backup folder
 * (backupPath/account/module + the store's suffix), makes the module's backup object and lets it
 * back up into the store or restore from it. A store for a restore that is missing or empty is
 * reported as message 1067, a store that cannot be had as message 11.
 */
public class BackupBranch {
    private static final String TAG = "BackupBranch";

    /** process weight of app data tasks in the package manager, unless the options give one */
    private static final int DEFAULT_APP_DATA_WEIGHT = 10;

    /** module name -> the class that backs it up; others are common modules */
    private static final Map<String, Class<? extends BaseBackupModule>> MODULES = new HashMap<>();

    static {
        // A name missing here is not an error: createDefaultBackupObject falls back to
        // ConfigManager for package names and to BaseBackupModule otherwise. Each class here needs
        // a no-argument constructor that reflection can reach.
        MODULES.put("photo", PhotoBackup.class);
        MODULES.put("photo_sd", PhotoSdBackup.class);
        MODULES.put("video_sd", VideoSdBackup.class);
        MODULES.put("doc_sd", DocumentSdBackup.class);
        MODULES.put("audio", RecordingsBackup.class);
        MODULES.put("audio_sd", RecordingsSdBackup.class);
        MODULES.put("video", VideoBackup.class);
        MODULES.put("doc", DocumentBackup.class);
        MODULES.put("otherFile", NormalFileBackup.class);
        MODULES.put("otherFile_sd", NormalFileSdBackup.class);
        MODULES.put("galleryData", GalleryBackupModule.class);
        MODULES.put("setting", SettingsBackupModule.class);
        MODULES.put("calendar", BackupCalendar.class);
        MODULES.put("contact", ContactBackupObject.class);
    }

    private final Context context;

    public BackupBranch() {
        // Uses the context BackupServiceContext holds, which ServiceInitializer.init sets from the
        // application context.
        this(BackupServiceContext.getContext());
    }

    public BackupBranch(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The process weight the package manager gives app data tasks ("AppDataWeight" option). */
    public static int getAppDataWeight() {
        // EXECUTE_PARAMETER is the shared Bundle that doBackup and doRestoreOneModule fill from
        // the client's extras; without an AppDataWeight key the result is 10.
        return BackupObject.EXECUTE_PARAMETER.getInt("AppDataWeight", DEFAULT_APP_DATA_WEIGHT);
    }

    private static String storePath(String backupPath, String account, String moduleName, BackupSession store) {
        // The store supplies its own suffix, so with a suffix of ".db" the arguments ("/b", "acc",
        // "contact") give "/b/acc/contact.db".
        return backupPath + File.separator + account + File.separator + moduleName + store.getFileSuffix();
    }

    /** Opens the store a module backs up into; null (and message 11) when it cannot be opened. */
    public BackupSession getStoreHandle(String backupPath, String account, String moduleName, Handler.Callback handler) {
        DbStoreHandler store = new DbStoreHandler();
        // The store is created before the path because the path needs its suffix; a failed open
        // sends message 11 with the module name as obj.
        if (!store.open(storePath(backupPath, account, moduleName, store))) {
            AesCipherHelper.sendCallbackMessage(handler, 11, 0, 0, moduleName);
            return null;
        }
        return store;
    }

    /** Opens the store a module restores from; null (and message 1067) when there is none. */
    public BackupSession getStoreHandleForRestore(String backupPath, String account, String backupId, String moduleName,
        Handler.Callback handler) {
        DbStoreHandler store = new DbStoreHandler();
        // Here the file is named by backupId, not by moduleName; restoreModule passes the module
        // name as both.
        File file = new File(storePath(backupPath, account, backupId, store));
        // The checks short-circuit, so a missing or zero-length file never reaches open, and all
        // three failures send 1067 with backupId as obj.
        if (!file.isFile() || file.length() == 0 || !store.open(file.getPath())) {
            AesCipherHelper.sendCallbackMessage(handler, 1067, 0, 0, backupId);
            return null;
        }
        // Only restore stores are added to BackupInputSource; backup stores are not.
        BackupInputSource.add(store);
        return store;
    }

    public BackupObject createBackupObject(String moduleName, Handler.Callback handler) {
        // The callback is not used here; every name goes to createDefaultBackupObject.
        return createDefaultBackupObject(moduleName);
    }

    /** An app goes as a module named by its package; the modules' own names have no dot. */
    public static boolean isAppModule(String moduleName) {
        // "com.example.notes" has a dot and is not a module URI key, so it counts as an app;
        // "photo" and null do not.
        return moduleName != null && moduleName.contains(".")
            && !BackupConstant.getBackupModuleUris().containsKey(moduleName);
    }

    /** The module's own backup object; an app module for a package, a common module else. */
    public BackupObject createDefaultBackupObject(String moduleName) {
        BaseBackupModule module = null;
        try {
            Class<? extends BaseBackupModule> type = MODULES.get(moduleName);
            if (type != null) {
                // A reflection failure is logged below, and the module falls back to a plain
                // BaseBackupModule instead of failing the backup.
                module = type.getDeclaredConstructor().newInstance();
            } else if (isAppModule(moduleName)) {
                module = new ConfigManager();
            }
        } catch (ReflectiveOperationException e) {
            Logger2.error(TAG, "no module object for " + moduleName + ": " + e.getMessage());
        }
        // The result is never null, and the name is set on every path, so an unknown "foo" becomes
        // a BaseBackupModule named "foo".
        if (module == null) {
            module = new BaseBackupModule();
        }
        module.setModuleName(moduleName);
        return module;
    }

    /**
     * Backs one module up into its store under backupPath/account.
     *
     * @return the module's result: 1 written, 2 not; 2 also when no store could be opened
     */
    public int backupModule(String backupPath, String account, String moduleName, Handler.Callback callback) {
        BackupSession store = getStoreHandle(backupPath, account, moduleName, callback);
        // getStoreHandle has already sent message 11, so only the result code is returned here.
        if (store == null) {
            return 2;
        }
        try {
            BackupObject object = createBackupObject(moduleName, callback);
            if (!(object instanceof BaseBackupModule)) {
                return 2;
            }
            return ((BaseBackupModule) object).onBackup(context, store, callback, moduleName, moduleName);
        } finally {
            // finally closes the store on every exit, including the early return of 2 and an
            // exception from onBackup.
            store.close();
        }
    }

    /**
     * Restores one module from its store under backupPath/account; a media module restores the
     * files it received in backupPath/account and has no store.
     *
     * @return the module's result: 4 done, 5 failed; 5 also when there is no store
     */
    public int restoreModule(String backupPath, String account, String moduleName, Handler.Callback callback) {
        boolean media = BackupObject.isMediaModule(moduleName);
        BackupSession store = media ? null
            : getStoreHandleForRestore(backupPath, account, moduleName, moduleName, callback);
        // Media modules go on with a null store and read their files from the received folder; any
        // other module without a store ends with 5, after 1067 has already been sent.
        if (store == null && !media) {
            return 5;
        }
        try {
            BackupObject object = createBackupObject(moduleName, callback);
            if (!(object instanceof BaseBackupModule)) {
                return 5;
            }
            // Only BackupTask objects are told the received folder backupPath/account, for example
            // "/b/acc".
            if (object instanceof BackupTask) {
                ((BackupTask) object).receivedFolder = backupPath + File.separator + account;
            }
            return ((BaseBackupModule) object).onRestore(context, store, callback, moduleName, moduleName);
        } finally {
            // The store is null for media modules, so only a real store is closed.
            if (store != null) {
                store.close();
            }
        }
    }
}
