/*
 * Schedules the restore of received clone modules on the new phone through a remote backup
 * service, one at a time. Transfer-completed infos arrive through onTransferCompleted and its
 * wrappers. Media restore modules go to mediaQueue and wait for startRestoreMedia; other modules
 * go to restoreQueue, where a lone first entry starts at once. Starting a head means checking its
 * ProgressModule state in the inherited module map, listing the module in modules2, and submitting
 * a RestoreTask to a single-thread executor. That task adds per-module keys to the shared bundle
 * and calls doRestoreOneModule. A started info stays in its queue, and its module stays in
 * modules2, until callers remove them; those removals decide when the next module, the deferred
 * modules and the end of the session may proceed.
 */
package app.progress;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import app.quavalix.BreakTransManager;
import app.backup.task.ExecuteOperation;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.clone2.FtpServerUtil;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import config.ConfigPreferences;
import app.resources.BackupAppManager;
import app.resources.StringResources;
import app.user.UserIdUtils;
import app.util3.StorageUtils;
import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.model.ProgressModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class RestoreOperation extends ExecuteOperation {
    /**
     * Guards creating, clearing and releasing the shared instance.
     */
    public static final Object instanceLock = new Object();
    /**
     * Held while adding to, removing from or clearing either queue, and around findPendingModule;
     * the start methods read the queues without it.
     */
    public static final Object queueLock = new Object();
    public static RestoreOperation instance;

    public boolean restoreStarted;
    /**
     * Gate for the modules named in isWifiDependentModule: doStartRestore refuses them while it is
     * false, and setWifiRecovered retries the head of the restore queue.
     */
    public boolean wifiRecovered;
    /**
     * Starts true, so startRestoreMedia holds wechat_record back only after
     * setWechatRestored(false); notifyWechatRestoreDone sets it again and retries the media head.
     */
    public volatile boolean wechatRestored;
    /**
     * One worker thread, so submitted restores run one after another in submission order.
     */
    public ExecutorService executor;

    /** The restore handed to the executor last. */
    private Future<?> lastRestore;
    public BreakTransManager client;
    public BindServiceBaseActivity activity;
    /**
     * One bundle reused for every restore. buildRestoreBundle replaces its contents, and each
     * RestoreTask adds its own keys on top. A key such as isWechatRestoreSuccess, put for
     * wechat_record, is therefore still present for later modules until the next
     * buildRestoreBundle or resetState.
     */
    public Bundle bundle;
    /**
     * Ordinary modules waiting for or under restore; index 0 is the head the start methods look
     * at.
     */
    public List<CloneProtDataDefine.OneFileTransfedInfo> restoreQueue;
    /**
     * Media restore modules: filled only by pushToMediaQueue and started only from
     * startRestoreMedia.
     */
    public List<CloneProtDataDefine.OneFileTransfedInfo> mediaQueue;
    /**
     * Modules handed to the executor and not yet removed; copy-on-write, so readers on other
     * threads can iterate while entries are added or removed.
     */
    public List<ProgressModule> modules2;
    /**
     * Copy of the inherited moduleNames, sent with every restore as FollowingRestoreModules;
     * removeFollowingModule shrinks it as modules finish.
     */
    public ArrayList<String> followingModules;
    /** Time this receive/restore session started, in ms. */
    public long startTime;
    /** True while WeChat (com.tencent.mm) is still being received; deferred modules wait for it. */
    public volatile boolean wechatPending;
    /** Version of the clone data format passed to the service with each restore (the breakpoint store keeps 10). */
    public int dataVersion = 10;

    /**
     * Each instance gets its own worker thread and start time; getInstance builds one lazily.
     */
    public RestoreOperation() {
        this.modules2 = new CopyOnWriteArrayList();
        this.wechatRestored = true;
        this.bundle = new Bundle();
        this.executor = Executors.newSingleThreadExecutor();
        this.client = BreakTransManager.getInstance();
        this.restoreQueue = new ArrayList();
        this.mediaQueue = new ArrayList();
        this.startTime = System.currentTimeMillis();
        initFollowingModules();
    }

    /**
     * Lists the module as restoring. Nothing here stops the same module being added twice, so
     * doStartRestore checks contains first.
     */
    public final void addRestoreFinishModule(ProgressModule progress) {
        this.modules2.add(progress);
        Logger2.infoParts("NewPhoneExecuteOperation", "addRestoreFinishModule ", this.modules2.size());
    }

    /**
     * All four values are read from DataCache at call time; buildRestoreBundle applies them last,
     * after its own keys.
     */
    public final void putSupportFlags(Bundle options) {
        options.putBoolean("isSupportSecondaryDex", DataCache.getInstance().isBothSecondaryDexCompatible());
        options.putBoolean("isSecondaryDexCompatible", DataCache.getInstance().isNewPhoneSecondaryDexCompatible());
        options.putBoolean("isSupportProfile", DataCache.getInstance().isBothPhoneSupportProfile());
        options.putString("installedGmsSignature", DataCache.getInstance().getOldPhoneDeviceName());
    }

    /**
     * Expects to run right after pushToQueue has added an entry, so the queue holds at least one.
     * It acts only when that entry is alone; with two or more entries it returns and leaves the
     * next start to startNextModule or startPendingRestore. Example: the first push gives size 1,
     * and that entry starts; a second push gives size 2, and the entry only queues.
     */
    public final void checkIfStartRestore() {
        Logger2.infoParts("NewPhoneExecuteOperation", "checkIfStartRestore, current restoreList size is: ", this.restoreQueue.size());
        if (this.restoreQueue.size() > 1) {
            return;
        }

        CloneProtDataDefine.OneFileTransfedInfo task = this.restoreQueue.get(0);
        ProgressModule pm = findProgressModule(task);
        if (pm != null) {
            // A module already in the completed state 12 is dropped rather than restarted, and
            // nothing else is started here.
            if (isModuleCompleted(pm.getLogicName())) {
                removeFromQueues(task);
            } else {
                doStartRestore(pm, task);
            }
        } else {
            // Without a progress module the head cannot run, and the whole queue is discarded
            // along with it.
            this.restoreQueue.clear();
        }
    }

    /**
     * Looks only at the head of the restore queue; a head that is not Wi-Fi dependent is left to
     * the usual start path.
     */
    public final void checkWifiDependentRestore() {
        Logger2.info("NewPhoneExecuteOperation", "checkIfStartRestoreModuleDependOnWifiState");
        if (this.restoreQueue.isEmpty()) {
            return;
        }

        CloneProtDataDefine.OneFileTransfedInfo task = this.restoreQueue.get(0);
        ProgressModule pm = findProgressModule(task);
        if (pm == null) {
            return;
        }

        // doStartRestore still checks wifiRecovered, so calling this after setWifiRecovered(false)
        // starts nothing.
        if (isWifiDependentModule(pm)) {
            doStartRestore(pm, task);
        }
    }

    /**
     * Acts only when wechat_record is at the head of the media queue; in state 16 it goes through
     * the normal media start.
     */
    public final void checkIfStartRestoreWechatRecord() {
        Logger2.info("NewPhoneExecuteOperation", "checkIfStartRestoreWechatRecord");
        if (this.mediaQueue.isEmpty()) {
            Logger2.warn("NewPhoneExecuteOperation", "media restore queue is empty");
            return;
        }

        CloneProtDataDefine.OneFileTransfedInfo task = this.mediaQueue.get(0);
        ProgressModule pm = findProgressModule(task);
        if (pm == null) {
            Logger2.error("NewPhoneExecuteOperation", "module is null");
            return;
        }

        if (!"wechat_record".equals(pm.getLogicName())) {
            Logger2.info("NewPhoneExecuteOperation", "restore wechat record later");
            return;
        }

        if (pm.getState() == 16) {
            startRestoreMedia();
            return;
        }

        // In any other state wechat_record is taken off the restoring list and out of the queue,
        // and startRestoreMedia then tries the new media head.
        Logger2.warnParts("NewPhoneExecuteOperation", "status error, count not start restore ", pm.getLogicName());
        removeFinishedModule(pm);
        removeTransferComplete(pm.getLogicName());
        startRestoreMedia();
    }

    public final void clearWaitRestoreList() {
        // Both queues are cleared under one lock, so a locked push cannot land between the two
        // clears.
        synchronized (queueLock) {
            Logger2.info("NewPhoneExecuteOperation", "clearWaitRestoreList");
            this.restoreQueue.clear();
            this.mediaQueue.clear();
        }
    }

    /**
     * Runs on the executor thread for type 507 modules. A twin user is created only when all of
     * these hold: twin cloning is supported, the module is in the old phone's app data list, no
     * twin user exists yet, and a "<external path>/<module>#TwinApp" directory was received.
     */
    public final void createTwinUserIfNeeded(String moduleName) {
        if (DataCache.getInstance().isCloneTwinAppSupported() && DataCache.getInstance().getOldAppDataList().contains(moduleName)) {
            Context ctx = BackupAppManager.getInstance().getApplication();
            boolean isTwinExist = UserIdUtils.hasTwinUser(ctx);
            if (isTwinExist) {
                Logger2.info("NewPhoneExecuteOperation", "clone twin user exist");
                return;
            }

            String appDataPath = FtpServerUtil.getInstance().getExternalPath(true) + File.separator + moduleName + "#TwinApp";
            File dataDir = new File(appDataPath);
            if (!dataDir.exists()) {
                Logger2.info("NewPhoneExecuteOperation", "twin app data is not existed, no need create clone twin user");
                return;
            }

            Logger2.info("NewPhoneExecuteOperation", "create twin user");
            UserIdUtils.createTwinUser(ctx, ctx.getString(StringResources.twinapp_apk_name));
        }
    }

    /**
     * Adds to the same bundle and returns it, so RestoreTask keeps using the shared one; a null
     * bundle comes back as null without the encryption key or the following-module list.
     */
    public final Bundle putEncryptInfo(Bundle restoreParams, String encryptInfo) {
        if (restoreParams == null) {
            return restoreParams;
        }

        Bundle keyBundle = DataCache.getInstance().getEncryptKeyBundle(encryptInfo);
        restoreParams.putBundle("key_encrypt", keyBundle);
        restoreParams.putStringArrayList("FollowingRestoreModules", this.followingModules);
        return restoreParams;
    }

    public final ProgressModule findProgressModule(CloneProtDataDefine.OneFileTransfedInfo info) {
        return findModuleByName(info.module);
    }

    /**
     * Searches restoreQueue before mediaQueue and returns the first entry for the module. It
     * iterates without queueLock; findPendingModule takes the lock around it.
     */
    public final CloneProtDataDefine.OneFileTransfedInfo findTransferInfo(String moduleName) {
        for (CloneProtDataDefine.OneFileTransfedInfo info : this.restoreQueue) {
            if (info.isCurrentModule(moduleName)) {
                return info;
            }
        }

        for (CloneProtDataDefine.OneFileTransfedInfo info : this.mediaQueue) {
            if (info.isCurrentModule(moduleName)) {
                return info;
            }
        }

        return null;
    }

    /**
     * The key is built from the application context, the FTP location type and the data-transfer
     * flag, and is sent with each restore.
     */
    public final String buildDeviceKey() {
        Context ctx = BackupAppManager.getInstance().getApplication();
        int sourceType = getSourceType();
        return StorageUtils.buildStorageKey(ctx, sourceType, DataCache.getInstance().isUseDataTrans());
    }

    /**
     * Counts entries only in restoreQueue, and returns false for a module that findModuleByName
     * does not know. Example: two queued "photo" entries give a count of 2 and true; one entry
     * gives false.
     */
    public final boolean hasDuplicateInQueue(String moduleName) {
        ProgressModule pm = findModuleByName(moduleName);
        if (pm != null) {
            int count = 0;
            for (CloneProtDataDefine.OneFileTransfedInfo info : this.restoreQueue) {
                if (info.isCurrentModule(moduleName)) {
                    count++;
                }
            }

            return count > 1;
        }
        return false;
    }

    public final void initFollowingModules() {
        // A copy, so removeFollowingModule never changes the inherited moduleNames.
        this.followingModules = new ArrayList(moduleNames);
    }

    /**
     * Looks in the inherited module map, not the restoring list; a module absent from the map
     * counts as not completed.
     */
    public final boolean isModuleCompleted(String moduleName) {
        Map<String, ProgressModule> moduleMap = getModuleMap();
        ProgressModule pm = moduleMap.get(moduleName);
        return pm != null && pm.getState() == 12;
    }

    /**
     * Matches by isSameModule across both queues; a null queue is skipped.
     */
    public final boolean isInQueue(CloneProtDataDefine.OneFileTransfedInfo task) {
        if (this.restoreQueue != null) {
            for (CloneProtDataDefine.OneFileTransfedInfo info : this.restoreQueue) {
                if (info.isSameModule(task)) {
                    return true;
                }
            }
        }

        if (this.mediaQueue != null) {
            for (CloneProtDataDefine.OneFileTransfedInfo info : this.mediaQueue) {
                if (info.isSameModule(task)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Refuses a module already queued in either queue, or one with no progress module. It only
     * queues: media entries start later from startRestoreMedia.
     */
    public final boolean pushToMediaQueue(CloneProtDataDefine.OneFileTransfedInfo task) {
        ProgressModule pm = findProgressModule(task);
        if (!isInQueue(task) && pm != null) {
            synchronized (queueLock) {
                Logger2.info("NewPhoneExecuteOperation", task.getModuleLogInfo("push to queue: "));
                this.mediaQueue.add(task);
            }

            return true;
        }
        return false;
    }

    public final boolean pushIfNotQueued(CloneProtDataDefine.OneFileTransfedInfo task) {
        // Duplicate entries are refused here, whereas pushToQueue on its own accepts them.
        return isInQueue(task) ? false : pushToQueue(task);
    }

    /**
     * Unlike pushToMediaQueue, this does not check for an existing entry; pushIfNotQueued does
     * that.
     */
    public final boolean pushToQueue(CloneProtDataDefine.OneFileTransfedInfo task) {
        ProgressModule pm = findProgressModule(task);
        if (pm == null) {
            Logger2.error("NewPhoneExecuteOperation", "pushToQueueIgnoreRepeat module is null");
            return false;
        }

        synchronized (queueLock) {
            Logger2.info("NewPhoneExecuteOperation", task.getModuleLogInfo("push to queue: "));
            String logicName = pm.getLogicName();
            // WeChat and contacts are restored ahead of everything else already waiting
            if ("com.tencent.mm".equals(logicName) || "contact".equals(logicName)) {
                Logger2.info("NewPhoneExecuteOperation", "add com.tencent.mm or contact to beginning of queue");
                this.restoreQueue.add(0, task);
            } else {
                this.restoreQueue.add(task);
            }

            // Runs under queueLock, so the start check sees the queue just as it was changed. A
            // WeChat or contact entry put at index 0 of a non-empty queue therefore leaves two or
            // more entries and only waits.
            checkIfStartRestore();
        }

        return true;
    }

    /**
     * Tries the head of restoreQueue. A head that passes the state checks goes to doStartRestore
     * and stays queued. A head that cannot start is dropped, and the method calls itself on the
     * next head. It stops when the queue empties, when a head is unknown or missing from the
     * module map, or when a start is attempted, so a false result can leave entries waiting.
     */
    public boolean startRestore() {
        Logger2.debug("NewPhoneExecuteOperation", "startRestore");
        if (this.restoreQueue.isEmpty()) {
            Logger2.warn("NewPhoneExecuteOperation", "waiting restore is empty");
            return false;
        }

        CloneProtDataDefine.OneFileTransfedInfo task = this.restoreQueue.get(0);
        ProgressModule pm = findProgressModule(task);
        if (pm == null) {
            Logger2.warn("NewPhoneExecuteOperation", "module is null");
            return false;
        }

        Map<String, ProgressModule> moduleMap = getModuleMap();
        // A head missing from the inherited module map is not removed, so it blocks the queue
        // until it is added to the map or the queue is cleared.
        if (!moduleMap.containsKey(pm.getLogicName())) {
            return false;
        }

        // A module in state 16 may start, and so may a media module with files still missing or
        // with a second queued entry.
        if (pm.getState() == 16 || isMediaUnfinished(pm)) {
            return doStartRestore(pm, task);
        }

        // A media module can also start once its transfer info reports the module as complete.
        if (BackupObject.isMediaModule(task.module) && task.isModuleCompleted) {
            return doStartRestore(pm, task);
        }

        Logger2.warnParts("NewPhoneExecuteOperation", "status error, count not start Resotre: ", pm.getLogicName(), ", ", pm.getCompleted(), " / ", pm.getTotal());
        String logicName = pm.getLogicName();
        // If WeChat itself cannot start, it counts as restored, so wechat_record in the media
        // queue is not left waiting on it.
        if ("com.tencent.mm".equals(logicName)) {
            this.wechatRestored = true;
            notifyWechatRestoreDone();
        }

        removeFinishedModule(pm);
        removeTransferComplete(pm.getLogicName());
        // Recursion depth grows by one for each dropped entry, at most the queue length.
        return startRestore();
    }

    /**
     * Checks, in order, the module map, the completed state 12, state 11 for non-media modules,
     * the restoring list and then the Wi-Fi gate. Each refusal returns false and leaves both
     * queues unchanged.
     */
    public final boolean doStartRestore(ProgressModule pm, CloneProtDataDefine.OneFileTransfedInfo task) {
        Logger2.infoParts("NewPhoneExecuteOperation", "startRestore module logic name= ", pm.getLogicName());
        // Timing is recorded on the first call, even if the checks below then refuse the module.
        if (!this.restoreStarted) {
            PerformanceLogUtil.recordTiming("restore", "Start");
            this.restoreStarted = true;
        }

        if (!getModuleMap().containsKey(pm.getLogicName())) {
            Logger2.warn("NewPhoneExecuteOperation", "not contains in backupMap");
            return false;
        }

        if (pm.getState() == 12) {
            Logger2.warnParts("NewPhoneExecuteOperation", "module state return, cur is: ", pm.getState());
            return false;
        }

        // State 11 blocks only non-media modules. Media modules may be restarted in that state.
        // A module still listed as restoring (handed to the executor, not yet done) never starts twice.
        if ((!BackupObject.isMediaModule(pm.getLogicName()) && pm.getState() == 11) || this.modules2.contains(pm)) {
            Logger2.warnParts("NewPhoneExecuteOperation", "module state return, cur is: ", pm.getState());
            return false;
        }

        // Set before the Wi-Fi gate, so a refused module still carries this task's version;
        // RestoreTask later sends it as VersionCode.
        pm.setVersionCode(task.versionCode);
        // A held module stays queued, and setWifiRecovered(true) retries it through
        // checkWifiDependentRestore.
        if (isWifiDependentModule(pm) && !this.wifiRecovered) {
            Logger2.warn("NewPhoneExecuteOperation", "Wifi is not recovered, return doRestore");
            return false;
        }

        if (this.executor != null) {
            // Listed as restoring as it is handed on, before its task runs, and it stays listed
            // even if the remote call fails.
            addRestoreFinishModule(pm);
            this.lastRestore = this.executor.submit(new RestoreTask(pm));
            // The future is never awaited, so true means the task was submitted, not that the
            // restore succeeded.
            Logger2.debugParts("NewPhoneExecuteOperation", "future is done: ", this.lastRestore.isDone());
            return true;
        }

        // With no executor, the module is not listed as restoring.
        Logger2.error("NewPhoneExecuteOperation", "executorService is null");
        return false;
    }

    // These modules are only restored once Wi-Fi has been recovered
    public static boolean isWifiDependentModule(ProgressModule pm) {
        return "setting".equals(pm.getLogicName()) || "HWlanucher".equals(pm.getLogicName()) || "phoneManager".equals(pm.getLogicName());
    }

    /**
     * Runs on the executor thread. setActivity must have been called first, because activity is
     * read here without a null check.
     */
    public class RestoreTask implements Runnable {
        public ProgressModule module;

        public RestoreTask(ProgressModule pm) {
            this.module = pm;
        }

        @Override
        public void run() {
            Logger2.debug("NewPhoneExecuteOperation", "doRestore thread run start");
            try {
                IRemoteService service = RestoreOperation.this.activity.getService();
                // These early returns skip the service call; the module stays in modules2, where
                // doStartRestore listed it, until it is removed.
                if (service == null) {
                    Logger2.error("NewPhoneExecuteOperation", "Service is null");
                    return;
                }

                if (this.module == null) {
                    Logger2.error("NewPhoneExecuteOperation", "Module is null");
                    return;
                }

                // Type 507 modules may need a twin user before their restore.
                if (this.module.getType() == 507) {
                    RestoreOperation.this.createTwinUserIfNeeded(this.module.getLogicName());
                }

                Logger2.infoParts("NewPhoneExecuteOperation", "doRestoreOneModule: ", this.module.getLogicName());
                RestoreOperation.this.bundle.putInt("VersionCode", this.module.getVersionCode());
                if ("wechat_record".equals(this.module.getLogicName())) {
                    // The flag comes from the config_info preferences and is false when absent.
                    RestoreOperation.this.bundle.putBoolean("isWechatRestoreSuccess", RestoreOperation.this.readWechatRestoreFlag());
                }

                String oldCpuVersion = DataCache.getInstance().getOldCpuArchitecture();
                String newCpuVersion = BackupUtils.getCpuArchType();
                // Compares the old phone's architecture from DataCache with this phone's; the
                // result is stored as an int.
                int result = BackupUtils.compareCpuArchType(oldCpuVersion, newCpuVersion);
                RestoreOperation.this.bundle.putInt("isCpuArchTypeSame", result);

                // putEncryptInfo adds the key bundle and following-module list to the shared
                // bundle and returns it, and the per-module totals go on top.
                Bundle finalBundle = RestoreOperation.this.putEncryptInfo(RestoreOperation.this.bundle, this.module.getEncryptInfo());
                finalBundle.putInt("total", this.module.getTotal());
                finalBundle.putLong("realSize", this.module.getRealSize());
                finalBundle.putInt("level", DataCache.getInstance().getProtocolVersion());
                // Sends the data version, the device key, the folder name as token, the logic name
                // and the bundle; the next submitted restore starts only after run returns.
                service.doRestoreOneModule(RestoreOperation.this.dataVersion, RestoreOperation.this.buildDeviceKey(), RestoreOperation.this.getRestoreToken(), this.module.getLogicName(), finalBundle);
            } catch (RemoteException e) {
                // Only RemoteException is caught here; any other exception ends the task and is
                // kept in its Future.
                Logger2.errorParts("NewPhoneExecuteOperation", "RemoteException: ", e.getMessage());
            }

            Logger2.info("NewPhoneExecuteOperation", "doRestore thread finish");
        }
    }

    /**
     * Removes only the first matching info that findTransferInfo finds; any further entries for
     * the module stay.
     */
    public void removeTransferComplete(String moduleName) {
        Logger2.infoParts("NewPhoneExecuteOperation", "removeTransferComplete by logicName: ", moduleName);
        CloneProtDataDefine.OneFileTransfedInfo task = findTransferInfo(moduleName);
        if (task != null) {
            removeFromQueues(task);
        }
    }

    /**
     * Removes by equality from both queues; List.remove drops one occurrence per queue.
     */
    public final void removeFromQueues(CloneProtDataDefine.OneFileTransfedInfo task) {
        if (task == null) {
            return;
        }

        synchronized (queueLock) {
            Logger2.info("NewPhoneExecuteOperation", task.getModuleLogInfo("remove form queue: "));
            this.restoreQueue.remove(task);
            this.mediaQueue.remove(task);
        }
    }

    /**
     * Sets the flag before the check, so a wechat_record head passes the gate in
     * startRestoreMedia.
     */
    public void notifyWechatRestoreDone() {
        Logger2.info("NewPhoneExecuteOperation", "notifyWechatRestoreDone");
        this.wechatRestored = true;
        checkIfStartRestoreWechatRecord();
    }

    /**
     * Removes one occurrence of the module from the restoring list.
     */
    public void removeFinishedModule(ProgressModule progress) {
        this.modules2.remove(progress);
        Logger2.infoParts("NewPhoneExecuteOperation", "removeRestoreFinishModule ", this.modules2.size());
    }

    /**
     * Returns the live restoring list itself.
     */
    public List<ProgressModule> getModuleList() {
        return this.modules2;
    }

    public int getSourceType() {
        return FtpServerUtil.getInstance().getLocationType2();
    }

    public String getRestoreToken() {
        return FtpServerUtil.getInstance().getFolderName();
    }

    /**
     * Removes one occurrence; a null list is skipped.
     */
    public void removeFollowingModule(String moduleName) {
        if (this.followingModules != null) {
            this.followingModules.remove(moduleName);
        }
    }

    public final boolean readWechatRestoreFlag() {
        Application app = BackupAppManager.getInstance().getApplication();
        ConfigPreferences pref = new ConfigPreferences(app, "config_info");
        return pref.getBoolean("isWechatRestoreSuccess", false);
    }

    public void setWechatRestored(boolean flag) {
        this.wechatRestored = flag;
    }

    public void setWifiRecovered(boolean flag) {
        // Sets the gate, then retries the head of the restore queue.
        this.wifiRecovered = flag;
        checkWifiDependentRestore();
    }

    /**
     * Collects session-wide options from DataCache and SpaceCache, then replaces the shared
     * bundle's contents, dropping any keys an earlier RestoreTask added. Call it before restores
     * start so that each task sends these options.
     */
    public void buildRestoreBundle(int mediaRestoreLocation, int actionFlag) {
        Bundle extras = new Bundle();
        extras.putInt("ForceStopBackgroundFlag", 1);
        extras.putInt("ActionFlag", actionFlag);
        extras.putInt("key_media_restore_location", mediaRestoreLocation);
        extras.putBoolean("isUseDataTrans", DataCache.getInstance().isDataTransferAllowed());
        extras.putBoolean("isPerformanceHidiskService", DataCache.getInstance().isNewPhoneHiDiskService());
        extras.putBoolean("isSupportTar", DataCache.getInstance().isSupportTar());
        extras.putBoolean("isSupportPMS", DataCache.getInstance().isOldPhoneSupportPms());
        extras.putBoolean("isSupportTwinApp", DataCache.getInstance().isCloneTwinAppSupported());
        extras.putStringArrayList("twinAppList", DataCache.getInstance().getOldAppDataList());
        extras.putBoolean("isIosSupportTar", DataCache.getInstance().isUpdateFlag());
        extras.putBundle("app", SpaceCache.getInstance().getNewPhoneExtras());
        extras.putBoolean("isWechatUsePmsFile", DataCache.getInstance().isWechatUsePmsFile());
        extras.putBoolean("isWechatTwinUsePmsFile", DataCache.getInstance().isWechatTwinUsePmsFile());
        extras.putInt("memoTotalNumber", SpaceCache.getInstance().getPhoneType());
        extras.putBoolean("isSupportShortcutBackup", DataCache.getInstance().isSupportBackupShortCut());
        extras.putBoolean("isSupportSplitcombBackup", DataCache.getInstance().isBothSupportSplitComb());
        extras.putBoolean("isSupportBundleApp", DataCache.getInstance().isSupportBundleAppTransfer());
        extras.putBoolean("isNewPhonePmsSupportDecompressTarByPath", DataCache.getInstance().isNewPhoneTarDecompressByPath());
        extras.putBoolean("isSupportPmsSplitTar", DataCache.getInstance().isAccessibleNewPhone());
        extras.putStringArrayList("splitTarModules", DataCache.getInstance().getSelectedModules());
        extras.putBoolean("isSupportAppExternalData", DataCache.getInstance().isExternalAppDataSupported());
        extras.putBoolean("isNewGallery", DataCache.getInstance().isBackupRunning());
        extras.putBoolean("isOobe", DataCache.getInstance().getRecordCount() == 5);
        extras.putBoolean("isNewPhoneFromOOBE", DataCache.getInstance().getRecordCount() == 1);
        extras.putInt("oldPhoneEmuiVersion", DataCache.getInstance().getOldPhoneStatus());
        extras.putInt("AndroidSdkFlag", DataCache.getInstance().getSdkDiffType());
        extras.putBoolean("isBothSupportCopyFilePms", DataCache.getInstance().isBothSupportCopyFilePms());
        extras.putBoolean("isOldDeviceOtherAndroid", DataCache.getInstance().isCloneModeStandard());
        extras.putBoolean("isSupportWhatsAppExternalData", DataCache.getInstance().isSupportWhatsAppExternalData());
        extras.putInt("fekEncryptType", DataCache.getInstance().getMinSdkVersion());
        extras.putBoolean("isBothCalendarSupportPersonalAccount", DataCache.getInstance().isBothCalendarSupportPersonalAccount());
        putSupportFlags(extras);
        // Clear followed by putAll keeps the same bundle instance that RestoreTask uses.
        this.bundle.clear();
        this.bundle.putAll(extras);
    }

    /**
     * Only infos that are media entries or that mark a completed module are queued; any other info
     * gives false.
     */
    public boolean onTransferCompleted(CloneProtDataDefine.OneFileTransfedInfo task) {
        if (task == null) {
            Logger2.info("NewPhoneExecuteOperation", "Info is null.");
            return false;
        }

        Logger2.debug("NewPhoneExecuteOperation", task.getModuleLogInfo("on Recv one item trans completed info"));
        if (task.isMediaOrCompleteModule()) {
            return enqueueRestore(task);
        }

        return false;
    }

    /**
     * Media restore modules are queued without starting. Other modules are refused if already
     * queued, and otherwise may start at once through pushToQueue.
     */
    public boolean enqueueRestore(CloneProtDataDefine.OneFileTransfedInfo task) {
        Logger2.debugParts("NewPhoneExecuteOperation", "push into restore queue ", task.module);
        if (BackupObject.isMediaRestoreModule(task.module)) {
            return pushToMediaQueue(task);
        } else {
            return pushIfNotQueued(task);
        }
    }

    public boolean isMediaQueueEmpty() {
        return this.mediaQueue.isEmpty();
    }

    /**
     * Decides whether the module's breakpoint entry is removed. With the service or activity
     * running, it is removed only when the UI is in the foreground. With neither running, a module
     * in the breakpoint-continue set is kept unless the UI is in the foreground, and every other
     * module is removed. Example: neither running, module in the set, UI in the background:
     * nothing is removed.
     */
    public void cleanupBreakpoint(boolean serviceRunning, boolean activityRunning, boolean uiForeground, String moduleLogicName) {
        if (serviceRunning || activityRunning) {
            if (uiForeground) {
                client.removeItem(moduleLogicName);
            }
        } else if (BackupConstant.BackupObject.getNeedBreakpointContinueSet().contains(moduleLogicName) && !uiForeground) {
        } else {
            client.removeItem(moduleLogicName);
        }
    }

    /**
     * Saves the unfinished modules, the session and the clone version to the breakpoint store, but
     * only when moduleNames is non-empty.
     */
    public void flushRestoreList() {
        if (!this.moduleNames.isEmpty()) {
            this.client.saveUnfinishedItems(this.moduleNames);
            this.client.saveSelfSession();
            this.client.saveCloneVersion();
        }
    }

    @Override
    public void abortTask() {
        // Waiting entries are cleared before the base class aborts.
        clearWaitRestoreList();
        super.abortTask();
    }

    /**
     * Started infos stay queued until they are removed, so this turns true only after callers
     * remove finished modules.
     */
    public boolean isAllQueuesEmpty() {
        return this.restoreQueue.isEmpty() && this.mediaQueue.isEmpty();
    }

    public void setActivity(BindServiceBaseActivity serviceActivity) {
        this.activity = serviceActivity;
    }

    /**
     * True for a media module with files still missing or with more than one entry in
     * restoreQueue; false for null and for non-media modules.
     */
    public boolean isMediaUnfinished(ProgressModule pm) {
        if (pm == null) {
            return false;
        }

        if (pm.isMediaModule() && (!pm.isAllCompleted() || hasDuplicateInQueue(pm.getLogicName()))) {
            return true;
        }

        return false;
    }

    /**
     * Tries only the media head. An unknown module clears the whole media queue. wechat_record
     * waits while wechatRestored is false. A completed head is dropped without trying the next
     * one, and a started head stays queued.
     */
    public boolean startRestoreMedia() {
        Logger2.info("NewPhoneExecuteOperation", "startRestoreMedia");
        if (this.mediaQueue.isEmpty()) {
            Logger2.warn("NewPhoneExecuteOperation", "media restore queue is empty");
            return false;
        }

        CloneProtDataDefine.OneFileTransfedInfo task = this.mediaQueue.get(0);
        ProgressModule pm = findProgressModule(task);
        if (pm == null) {
            Logger2.warnParts("NewPhoneExecuteOperation", "startRestoreMedia progress module is null, ", task.module);
            this.mediaQueue.clear();
            return false;
        }

        if ("wechat_record".equals(pm.getLogicName()) && !this.wechatRestored) {
            Logger2.info("NewPhoneExecuteOperation", "restore wechat record later");
            return false;
        }

        if (isModuleCompleted(task.module)) {
            removeFromQueues(task);
            return false;
        }

        return doStartRestore(pm, task);
    }

    /**
     * Lazily creates the shared operation under instanceLock.
     */
    public static RestoreOperation getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new RestoreOperation();
            }

            return instance;
        }
    }

    /**
     * Only drops the reference; unlike release, it leaves the old instance's executor running.
     */
    public static void resetInstance() {
        synchronized (instanceLock) {
            instance = null;
        }
    }

    /**
     * Does nothing when there is no breakpoint client.
     */
    public void updateProgress(String moduleName, int progress, int total) {
        if (this.client != null) {
            this.client.saveProgress(moduleName, progress, total);
        }
    }

    /**
     * Returns every progress module of this session.
     *
     * @return the modules
     */
    public List<ProgressModule> getProgressModules() {
        return getModules();
    }

    /**
     * Returns the module with the given logic name, or null.
     *
     * @param moduleName the logic name
     * @return the module
     */
    public ProgressModule getModule(String moduleName) {
        return findModuleByName(moduleName);
    }

    /**
     * Modules whose files have started arriving; the caller adds to this map, the one a restore
     * start checks its module against.
     *
     * @return the live map
     */
    public Map<String, ProgressModule> getTransModules() {
        return getModuleMap();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Total real size of the session's modules, in bytes.
     *
     * @return the size
     */
    public long getTotalSize() {
        return getTotalRealSize();
    }

    /**
     * Counts normal and failed modules (and reports the counts).
     *
     * @param context the context
     * @return [completed, not completed]
     */
    public Integer[] getSpeedStats(Context context) {
        return countCompletedAndPending(context);
    }

    /** Whether the photo modules (and gallery settings, when present) restored normally. */
    public boolean hasGallery() {
        return isPhotoBackupReady();
    }

    /** Whether the recorder modules restored normally. */
    public boolean hasRecorder() {
        return isRecorderReady();
    }

    /**
     * The list header (SD-card note) is hidden unless an SD-card module is in the session.
     *
     * @return true to hide the header
     */
    public boolean isHeaderHidden() {
        return !hasSdCardModule();
    }

    /**
     * Returns the queued transfer info for the module, or null when none waits for restore.
     *
     * @param moduleName the logic name
     * @return the waiting info
     */
    public CloneProtDataDefine.OneFileTransfedInfo findPendingModule(String moduleName) {
        synchronized (queueLock) {
            // Held under queueLock, so the lookup does not overlap a locked push, removal or
            // clear.
            return findTransferInfo(moduleName);
        }
    }

    /**
     * Read by isReadyForDeferred; deferred modules wait while this is true.
     */
    public void setWechatPending(boolean pending) {
        this.wechatPending = pending;
    }

    /**
     * Restores one received file/module as it arrives (media entries and completed modules only).
     *
     * @param info the transfer info
     * @return true when queued
     */
    public boolean restoreFile(CloneProtDataDefine.OneFileTransfedInfo info) {
        return onTransferCompleted(info);
    }

    /**
     * Restores an info whose restore was held back (big apps, ordered modules).
     *
     * @param info the transfer info
     * @return true when queued
     */
    public boolean restoreDeferredFile(CloneProtDataDefine.OneFileTransfedInfo info) {
        if (info != null) {
            Logger2.infoParts("NewPhoneExecuteOperation", "restore deferred module ", info.module);
        }
        // Logs only for a non-null info; a null info is still passed on and gives false.
        return onTransferCompleted(info);
    }

    /**
     * Same as {@link #onTransferCompleted}.
     *
     * @param info the transfer info
     * @return true when queued
     */
    public boolean onFileTransferred(CloneProtDataDefine.OneFileTransfedInfo info) {
        return onTransferCompleted(info);
    }

    /**
     * True when nothing is being restored and nothing waits in either queue.
     *
     * @return whether all restores are done
     */
    public boolean isAllRestoreDone() {
        // Needs an empty restoring list and two empty queues; since started infos stay queued,
        // this depends on the callers' removals.
        return this.modules2.isEmpty() && isAllQueuesEmpty();
    }

    public boolean isRestoreFinished() {
        return isAllRestoreDone();
    }

    /**
     * Deferred modules may be replayed once no ordinary module is restoring or queued and WeChat
     * is no longer being received.
     *
     * @return whether deferred infos may be restored now
     */
    public boolean isReadyForDeferred() {
        return this.modules2.isEmpty() && this.restoreQueue.isEmpty() && !this.wechatPending;
    }

    /**
     * Whether held-back infos can be restored in sequence right now (nothing else is restoring or
     * waiting, media included).
     *
     * @return true when nothing blocks the deferred infos
     */
    public boolean isSequentialRestore() {
        return isReadyForDeferred() && this.mediaQueue.isEmpty();
    }

    /**
     * Starts the waiting restores (ordinary queue, then media queue) when none is running: none
     * restores and none was handed to the executor that has not yet begun.
     */
    public void startPendingRestore() {
        // startRestoreMedia runs only when startRestore returned false, which also covers a head
        // refused by its gates.
        if (!this.modules2.isEmpty() || (this.lastRestore != null && !this.lastRestore.isDone())) {
            Logger2.info("NewPhoneExecuteOperation", "restore running, pending ones start later");
            return;
        }
        if (!startRestore()) {
            startRestoreMedia();
        }
    }

    /**
     * After an ordinary module: the next waiting one, else the head of the media queue (media
     * received while it restored wait there until then).
     */
    public boolean startNextModule() {
        // Short-circuits: the media queue is tried only when no ordinary module started. Example:
        // with restoreQueue empty, startRestore returns false and the media head is tried.
        return startRestore() || startRestoreMedia();
    }

    public boolean startNextMediaModule() {
        return startRestoreMedia();
    }

    public void onWechatRestored() {
        notifyWechatRestoreDone();
    }

    /**
     * Saves the media module's big/small file counts to the breakpoint store.
     */
    public void updateMediaCount(String moduleName, int bigFileCount, int smallFileCount) {
        // saveProgress receives the big-file count as progress and the small-file count as total.
        updateProgress(moduleName, bigFileCount, smallFileCount);
    }

    /**
     * A restored module no longer follows: it is dropped from the list passed to the service.
     */
    public void markModuleDone(String moduleName) {
        removeFollowingModule(moduleName);
    }

    /** Same as {@link #cleanupBreakpoint}. */
    public void reportModuleState(boolean serviceRunning, boolean activityRunning, boolean uiForeground, String moduleLogicName) {
        cleanupBreakpoint(serviceRunning, activityRunning, uiForeground, moduleLogicName);
    }

    /** Drops the module from the restoring list. */
    public void removeModule(ProgressModule progress) {
        removeFinishedModule(progress);
    }

    /** Drops any queued transfer info of the module. */
    public void clearModuleCache(String moduleName) {
        removeTransferComplete(moduleName);
    }

    /**
     * Resets this shared operation for a new session: queues, restoring list, received modules,
     * flags, shared bundle, start time and the following-module list.
     */
    public void resetState() {
        // Clears the queues under queueLock first, then the restoring list and the inherited
        // module map, so start checks fail until modules are added again. lastRestore is kept, so
        // startPendingRestore still waits for the last submitted task.
        clearWaitRestoreList();
        this.modules2.clear();
        getModuleMap().clear();
        this.restoreStarted = false;
        this.wifiRecovered = false;
        this.wechatRestored = true;
        this.wechatPending = false;
        this.bundle.clear();
        this.startTime = System.currentTimeMillis();
        // The executor is rebuilt only when missing or shut down by release; a live executor keeps
        // its pending tasks.
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        // Copies moduleNames as it stands now; moduleNames itself is not cleared here.
        initFollowingModules();
    }

    /**
     * Ends the shared operation: waiting restores are dropped, the worker stops after its current
     * task and the next getInstance builds a new operation.
     */
    public static void release() {
        synchronized (instanceLock) {
            if (instance != null) {
                instance.clearWaitRestoreList();
                if (instance.executor != null) {
                    // shutdown refuses new tasks but still runs the ones already submitted.
                    instance.executor.shutdown();
                }
            }
            // Cleared whether or not an instance existed.
            instance = null;
        }
    }

    /** Same as {@link #resetInstance()}. */
    public static void reset() {
        resetInstance();
    }
}
