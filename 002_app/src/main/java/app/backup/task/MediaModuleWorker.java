/*
 * Singleton that loads, holds and filters the media module lists (photo, audio, video and doc on
 * internal and sd storage, plus a wechat_record summary) used for backup and clone.
 * loadModulesByType resets the loaded flags, rebuilds the TaskQueue and submits one LoadTask per
 * module. Each task stores its sorted list through setModules and then raises its flag, and
 * waitUntilLoaded polls those flags through isLoadOk. After the user chooses what to keep,
 * loadMediaModules runs checkMediaFiles per selected module to drop unchecked buckets and files
 * from the cache database, reports progress to a Handler, and finally releases the lists. The
 * volatile aborted flag, set by setAbort and cleared by clearAbort, stops the staged loading and
 * the waiting loop.
 */
package app.backup.task;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.backup.tasks.RecordEntry;
import app.cache.CacheDirUtils;
import app.clone.report.BiTranUtil;
import app.clone2.DataCache;
import app.resources.BackupAppManager;
import app.log.Logger2;
import app.media2.MediaCacheReader;
import app.media2.MediaFileManager;
import app.media2.MediaSwitch;
import app.media2.WeChatLoadManager;
import app.model.ModuleItem;
import app.model.ModuleNode;
import app.queue.TaskQueue;
import app.ui.UiUtil;
import app.user.UserIdUtils;
import app.util2.BreakTransHelper;
import app.util3.FileUtils2;
import app.util3.MediaFileUpdater;
import app.util3.StorageUtils;
import com.huawei.android.backup.service.utils.BackupUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaModuleWorker {
    /**
     * Shared instance; getInstance returns this same object, and the static checkMediaFiles reads
     * its lists directly.
     */
    public static MediaModuleWorker instance = new MediaModuleWorker();

    // 媒体模块列表
    public List<ModuleNode> photoModules;

    public List<ModuleNode> audioModules;

    public List<ModuleNode> videoModules;

    public List<ModuleNode> docModules;

    /**
     * The sd lists are filled only by storage type 3 tasks (codes 512 to 515); the internal lists
     * above come from type 2 (codes 503 to 506).
     */
    public List<ModuleNode> photoSdModules;

    public List<ModuleNode> audioSdModules;

    public List<ModuleNode> videoSdModules;

    public List<ModuleNode> docSdModules;

    // 微信模块信息
    public ModuleItem wechatSummary;

    /**
     * Guards replacing loadQueue and submitting tasks to it, so a release cannot null the queue
     * halfway through a submit loop.
     */
    public final Object lock = new Object();

    /**
     * Stays null until resetTaskQueue creates it; loadModulesByType skips submission while it is
     * null.
     */
    public TaskQueue loadQueue = null;

    /**
     * Each per-type flag is raised by setChildTaskFlag after its LoadTask finishes, even when no
     * list was loaded, so waiting never depends on a non-null result.
     */
    public AtomicBoolean photoLoaded = new AtomicBoolean(false);

    public AtomicBoolean audioLoaded = new AtomicBoolean(false);

    public AtomicBoolean videoLoaded = new AtomicBoolean(false);

    public AtomicBoolean docLoaded = new AtomicBoolean(false);

    public AtomicBoolean photoSdLoaded = new AtomicBoolean(false);

    public AtomicBoolean audioSdLoaded = new AtomicBoolean(false);

    public AtomicBoolean videoSdLoaded = new AtomicBoolean(false);

    public AtomicBoolean docSdLoaded = new AtomicBoolean(false);

    /**
     * Raised by the wechat_record task whether or not the app is installed, and required by
     * isLoadOk for storage type 2.
     */
    public AtomicBoolean wechatLoaded = new AtomicBoolean(false);

    /**
     * Set true by PreloadThread once the internal tasks are queued; loadAllBackupModules then
     * waits instead of submitting them again.
     */
    public AtomicBoolean allTasksSubmitted = new AtomicBoolean(false);

    /**
     * Volatile so the polling loop in waitUntilLoaded sees an abort set from another thread.
     */
    public volatile boolean aborted = false;

    /**
     * 过滤checkmedia文件
     *
     * @param context    context
     * @param moduleName moduleName
     * @param type       type
     */
    public static void checkMediaFiles(Context context, String moduleName, int type) {
        Logger2.infoArgs("MediaModuleWorker", "getCheckMediaFiles begin, ", moduleName);
        MediaCacheReader dbReader = new MediaCacheReader(context, moduleName, false);
        List<ModuleNode> secondLevelModules = MediaModuleWorker.instance.getModules(type);
        // When no list was loaded for this type, nothing is excluded and updateMediaFile is not
        // run.
        if (secondLevelModules == null) {
            Logger2.warn("MediaModuleWorker", "secondLevelModules is null");
            return;
        }
        // Nodes that are fully checked are left alone; nodes with nothing checked lose their whole
        // bucket; partly checked nodes lose only the file names that collectNames returns.
        for (ModuleNode node : secondLevelModules) {
            if (node.isAllChecked()) {
                continue;
            }
            if (!node.isAnyChecked()) {
                dbReader.excludeBucket(node.getBucketId());
            } else {
                dbReader.excludeFiles(node.collectNames());
            }
        }
        dbReader.close();
        updateMediaFile(context, moduleName);
        Logger2.info("MediaModuleWorker", "getCheckMediaFiles end");
    }

    /**
     * 过滤mediafile
     *
     * @param context    context
     * @param moduleName moduleName
     */
    public static void updateMediaFile(Context context, String moduleName) {
        Logger2.infoArgs("MediaModuleWorker", "updateMediaFile begin, ", moduleName);
        MediaCacheReader dbReader = new MediaCacheReader(context, moduleName, false);
        MediaFileUpdater dbUpdater = new MediaFileUpdater(context, moduleName);

        // The finally block closes the reader and the updater even if a table update throws.
        try {
            updateTable(moduleName, dbReader, dbUpdater, "small_file");
            updateTable(moduleName, dbReader, dbUpdater, "normal_file");
        } finally {
            dbReader.close();
            dbUpdater.close();
        }
        Logger2.info("MediaModuleWorker", "updateMediaFile end");
    }

    /**
     * 按每批500条更新一张表中的媒体文件
     */
    public static void updateTable(String moduleName, MediaCacheReader dbReader, MediaFileUpdater dbUpdater,
        String tableName) {
        // The row count is narrowed to int before the loop uses it.
        int count = (int) dbReader.getCount(tableName);
        Logger2.infoArgs("MediaModuleWorker", "moduleName ", moduleName, ", count is ", count, ", table name ", tableName);

        // Rows are read in pages of 500 starting at offset 0. Example: a count of 1200 queries
        // offsets 0, 500 and 1000, and the last page holds 200 rows. A count of 0 runs no query.
        for (int i = 0; i < count; i = (int) (i + 500L)) {
            List<RecordEntry> list = dbReader.query(i, 500L, tableName);
            dbUpdater.updateFiles(toFileNames(list, moduleName));
        }
    }

    public static List<String> toFileNames(List<RecordEntry> entries, String moduleName) {
        // Paths are collected in entry order, then passed with the module name to
        // FileUtils2.filterPaths, whose result is what updateFiles receives.
        List<String> fileNames = new ArrayList<>(entries.size());
        for (RecordEntry entry : entries) {
            fileNames.add(entry.getFilePath());
        }
        return FileUtils2.filterPaths(moduleName, fileNames);
    }

    public static MediaModuleWorker getInstance() {
        return instance;
    }

    public final boolean isPrimaryLoaded() {
        // Covers only the four internal flags; isLoadOk adds the wechat flag for storage type 2.
        return photoLoaded.get() && audioLoaded.get() && videoLoaded.get() && docLoaded.get();
    }

    public final boolean isSecondaryLoaded() {
        return photoSdLoaded.get() && audioSdLoaded.get() && videoSdLoaded.get() && docSdLoaded.get();
    }

    public final boolean isPackageEnabled(String pkgName) {
        // True only when twin-app clone is supported and the package appears in the old app data
        // list.
        return DataCache.getInstance().isCloneTwinAppSupported()
            && DataCache.getInstance().getOldAppDataList().contains(pkgName);
    }

    public final boolean isWeChatUsable(Context context) {
        // Same test as isPackageEnabled for the hard-coded package, plus the device must have a
        // twin user.
        return DataCache.getInstance().isCloneTwinAppSupported()
            && DataCache.getInstance().getOldAppDataList().contains("com.tencent.mm")
            && UserIdUtils.hasTwinUser(context);
    }

    /**
     * 建模
     *
     * @param modules 需要建模的模块
     * @param handler 建模进度更新通知
     */
    public void loadMediaModules(List<String> modules, Handler handler) {
        // A null or empty module list or a null handler sends no messages at all.
        if (modules == null || handler == null || modules.isEmpty()) {
            Logger2.error("MediaModuleWorker", "Modules is null or modules is empty.");
            return;
        }
        Logger2.infoArgs("MediaModuleWorker", "load media modules start: ", TextUtils.join(", ", modules));
        Application application = BackupAppManager.getInstance().getApplication();
        // Stages run in a fixed order (internal, then wechat_record, then sd), and aborted is
        // checked between stages.
        loadInternalModules(modules, application, handler);
        // Sent after the internal stage, even if some of its modules were not selected.
        handler.sendEmptyMessage(1109);
        if (aborted) {
            Logger2.warn("MediaModuleWorker", "It's abort.");
            return;
        }
        Logger2.info("MediaModuleWorker", "Load internal modules end.");
        loadWeChatModules(modules, application, handler);
        if (aborted) {
            Logger2.warn("MediaModuleWorker", "It's abort.");
            return;
        }
        Logger2.info("MediaModuleWorker", "load weChat modules end");
        loadSdcardModules(modules, application, handler);
        Logger2.info("MediaModuleWorker", "load all media modules end");

        // Reached only when no abort was seen, so an aborted run keeps the loaded lists in memory.
        releaseCaches();
    }

    /**
     * 内置+微信+sd卡全部媒体模块加载
     *
     * @param storageType 存储类型
     */
    public void loadAllBackupModules(int storageType) {
        Logger2.infoArgs("MediaModuleWorker", "Start load all backup modules, storageType ", storageType);
        long beginTime = System.currentTimeMillis();
        // For type 2, the internal tasks are submitted unless PreloadThread already did so. The
        // method then waits for them and loads sd media only if storage 3 is available. Any other
        // type only waits on the sd flags and assumes those tasks were submitted earlier.
        if (storageType == 2) {
            if (!allTasksSubmitted.get()) {
                Logger2.info("MediaModuleWorker", "load internal media");
                loadModulesByType(storageType);
            }
            waitUntilLoaded(storageType);
            if (StorageUtils.isStorageAvailable(BackupAppManager.getInstance().getApplication(), 3)) {
                Logger2.info("MediaModuleWorker", "load sdcard media");
                loadModulesByType(3);
                waitUntilLoaded(3);
            }
        } else {
            Logger2.info("MediaModuleWorker", "sdcard media has been submit before, wait load finish");
            waitUntilLoaded(3);
        }
        // Measured time includes the blocking waits, not just task submission.
        long costTime = System.currentTimeMillis() - beginTime;
        BiTranUtil.reportOneModuleLoadTime(BackupAppManager.getInstance().getApplication(), 1002, costTime);
        Logger2.infoArgs("MediaModuleWorker", "loadAllMediaModules cost time ", costTime);
    }

    public final void loadInternalModules(List<String> modules, Context context, Handler handler) {
        Logger2.info("MediaModuleWorker", "Load internal clone modules.");
        // Modules are processed in the fixed order photo, audio, video, doc, whatever their order
        // in the list. Each type code matches the one setModules used to store that module's
        // nodes.
        if (modules.contains("photo")) {
            checkMediaFiles(context, "photo", 503);
            sendDoneMessage(handler, "photo");
        }

        if (modules.contains("audio")) {
            checkMediaFiles(context, "audio", 504);
            sendDoneMessage(handler, "audio");
        }

        if (modules.contains("video")) {
            checkMediaFiles(context, "video", 505);
            sendDoneMessage(handler, "video");
        }

        if (modules.contains("doc")) {
            checkMediaFiles(context, "doc", 506);
            sendDoneMessage(handler, "doc");
        }
    }

    public final void loadSdcardModules(List<String> modules, Context context, Handler handler) {
        Logger2.info("MediaModuleWorker", "Load sdcard clone modules.");
        if (modules.contains("photo_sd")) {
            checkMediaFiles(context, "photo_sd", 512);
            sendDoneMessage(handler, "photo_sd");
        }

        if (modules.contains("audio_sd")) {
            checkMediaFiles(context, "audio_sd", 513);
            sendDoneMessage(handler, "audio_sd");
        }

        if (modules.contains("video_sd")) {
            checkMediaFiles(context, "video_sd", 514);
            sendDoneMessage(handler, "video_sd");
        }

        if (modules.contains("doc_sd")) {
            checkMediaFiles(context, "doc_sd", 515);
            sendDoneMessage(handler, "doc_sd");
        }
    }

    public final void loadWeChatModules(List<String> modules, Context context, Handler handler) {
        Logger2.info("MediaModuleWorker", "Load weChat clone modules.");
        if (!modules.contains("wechat_record")) {
            return;
        }
        // Load flags for the module under codes 503 and 505 are first set to true. They are
        // switched back to false when isWeChatUsable holds; otherwise the record cache is rebuilt
        // through backupWeChatRecord.
        MediaSwitch.setSdcardMode(false);
        WeChatLoadManager.getInstance(context).reset();
        setWeChatLoadFlags(context, true);
        if (isWeChatUsable(context)) {
            setWeChatLoadFlags(context, false);
        } else {
            backupWeChatRecord(context);
        }
        // The done message is sent for every selected wechat_record, on both branches.
        sendDoneMessage(handler, "wechat_record");
        Logger2.info("MediaModuleWorker", "Load weChat clone modules end");
    }

    public void preloadAll() {
        // Each call starts a new thread, so repeated calls can run preloads concurrently.
        PreloadThread thread = new PreloadThread();
        thread.start();
    }

    public final void sendDoneMessage(Handler handler, String modules) {
        Logger2.infoArgs("MediaModuleWorker", "Send done message:", modules);
        // Message what is 1110 and obj is the module name; sendMessage makes the handler the
        // target.
        handler.sendMessage(Message.obtain(null, 1110, modules));
    }

    public void setAbort() {
        Logger2.info("MediaModuleWorker", "setAbort");
        aborted = true;
        // Also forwards the abort to MediaFileManager, which is cleared together with it in
        // clearAbort.
        MediaFileManager.setAbort();
    }

    /**
     * 开始部分模块扫描
     */
    public void startModules(int type) {
        List<ModuleNode> modules = getModules(type);
        if (modules == null) {
            return;
        }
        for (ModuleNode node : modules) {
            node.start();
        }
    }

    /**
     * 停止部分模块扫描
     */
    public void stopModules(int type) {
        List<ModuleNode> modules = getModules(type);
        if (modules == null) {
            return;
        }
        for (ModuleNode node : modules) {
            node.stop();
        }
    }

    public final void setChildTaskFlag(int type) {
        // Type 517 falls to default here; the wechat flag is raised directly in LoadTask.run.
        switch (type) {
            case 503:
                Logger2.info("MediaModuleWorker", "setChildTaskFlag isPicLoadOk");
                photoLoaded.set(true);
                break;
            case 504:
                Logger2.info("MediaModuleWorker", "setChildTaskFlag isAudioLoadOk");
                audioLoaded.set(true);
                break;
            case 505:
                Logger2.info("MediaModuleWorker", "setChildTaskFlag isVideoLoadOk");
                videoLoaded.set(true);
                break;
            case 506:
                Logger2.info("MediaModuleWorker", "setChildTaskFlag isDocLoadOk");
                docLoaded.set(true);
                break;
            case 512:
                Logger2.info("MediaModuleWorker", "setChildTaskFlag isPicSdLoadOk");
                photoSdLoaded.set(true);
                break;
            case 513:
                Logger2.info("MediaModuleWorker", "setChildTaskFlag isAudioSdLoadOk");
                audioSdLoaded.set(true);
                break;
            case 514:
                Logger2.info("MediaModuleWorker", "setChildTaskFlag isVideoSdLoadOk");
                videoSdLoaded.set(true);
                break;
            case 515:
                Logger2.info("MediaModuleWorker", "setChildTaskFlag isDocSdLoadOk");
                docSdLoaded.set(true);
                break;
            default:
                break;
        }
    }

    public void setModuleRunning(ModuleNode node, boolean isRunning) {
        if (node == null) {
            return;
        }
        if (isRunning) {
            node.start();
        } else {
            node.stop();
        }
    }

    /**
     * 更新允许进一步扫描的模块
     */
    public void setModules(int type, List<ModuleNode> modules) {
        // Unknown type codes are ignored and leave every list unchanged.
        switch (type) {
            case 503:
                photoModules = modules;
                break;
            case 504:
                audioModules = modules;
                break;
            case 505:
                videoModules = modules;
                break;
            case 506:
                docModules = modules;
                break;
            case 512:
                photoSdModules = modules;
                break;
            case 513:
                audioSdModules = modules;
                break;
            case 514:
                videoSdModules = modules;
                break;
            case 515:
                docSdModules = modules;
                break;
            default:
                break;
        }
    }

    public final void releaseTaskQueue() {
        // allTasksSubmitted is cleared before the queue is shut down, so a later
        // loadAllBackupModules will submit again.
        allTasksSubmitted.set(false);
        synchronized (lock) {
            if (loadQueue != null && !loadQueue.isShutdown()) {
                loadQueue.shutdown();
                loadQueue = null;
            }
        }
    }

    /**
     * 重建task队列
     */
    public final void resetTaskQueue() {
        synchronized (lock) {
            if (loadQueue != null && !loadQueue.isShutdown()) {
                // releaseTaskQueue takes the same lock again, which works because Java monitors
                // are reentrant. Both branches end with a fresh queue.
                releaseTaskQueue();
                loadQueue = new TaskQueue();
            } else {
                loadQueue = new TaskQueue();
            }
        }
    }

    /**
     * 清理资源
     */
    public void cleanup() {
        releaseTaskQueue();
        WeChatLoadManager.getInstance(BackupAppManager.getInstance().getApplication()).release();
        MediaFileManager.setAbort();
    }

    /**
     * 释放缓存资源
     */
    public void releaseCaches() {
        Logger2.info("MediaModuleWorker", "clear media cache");
        if (photoModules != null) {
            // clear() empties the list object itself, so a caller still holding a reference from
            // getModules sees it empty, not just detached.
            photoModules.clear();
            photoModules = null;
        }
        if (audioModules != null) {
            audioModules.clear();
            audioModules = null;
        }
        if (videoModules != null) {
            videoModules.clear();
            videoModules = null;
        }
        if (docModules != null) {
            docModules.clear();
            docModules = null;
        }
        if (photoSdModules != null) {
            photoSdModules.clear();
            photoSdModules = null;
        }
        if (audioSdModules != null) {
            audioSdModules.clear();
            audioSdModules = null;
        }
        if (videoSdModules != null) {
            videoSdModules.clear();
            videoSdModules = null;
        }
        if (docSdModules != null) {
            docSdModules.clear();
            docSdModules = null;
        }
        if (wechatSummary != null) {
            wechatSummary = null;
        }
    }

    /**
     * 根据存储类型加载
     *
     * @param storageType 存储类型
     */
    public final void loadModulesByType(int storageType) {
        // The flags are reset before submitting, so waitUntilLoaded cannot pass on results from an
        // earlier load.
        resetFlags();
        resetTaskQueue();
        synchronized (lock) {
            List<LoadTask> storageTask = createLoadTasks(storageType);
            // The sd mode is set before any task is queued. Every type other than 2 switches it
            // on, though createLoadTasks yields tasks only for 2 and 3.
            if (storageType == 2) {
                MediaSwitch.setSdcardMode(false);
            } else {
                MediaSwitch.setSdcardMode(true);
            }
            for (LoadTask loadTask : storageTask) {
                if (loadQueue != null) {
                    loadQueue.submit(loadTask);
                }
            }
        }
    }

    public final void resetFlags() {
        photoLoaded.set(false);
        audioLoaded.set(false);
        videoLoaded.set(false);
        docLoaded.set(false);
        wechatLoaded.set(false);
        // Also clears allTasksSubmitted, which PreloadThread therefore sets only after this reset
        // has run.
        allTasksSubmitted.set(false);
        photoSdLoaded.set(false);
        audioSdLoaded.set(false);
        videoSdLoaded.set(false);
        docSdLoaded.set(false);
    }

    public final List<LoadTask> createLoadTasks(int storageType) {
        // Capacity 5 is the size of the largest set, the internal one. In that set the
        // wechat_record task is queued first.
        List<LoadTask> tasks = new ArrayList<>(5);
        if (storageType == 2) {
            tasks.add(new LoadTask("wechat_record", 517));
            tasks.add(new LoadTask("photo", 503));
            tasks.add(new LoadTask("video", 505));
            tasks.add(new LoadTask("audio", 504));
            tasks.add(new LoadTask("doc", 506));
        } else if (storageType == 3) {
            tasks.add(new LoadTask("photo_sd", 512));
            tasks.add(new LoadTask("video_sd", 514));
            tasks.add(new LoadTask("audio_sd", 513));
            tasks.add(new LoadTask("doc_sd", 515));
        } else {
            Logger2.warn("MediaModuleWorker", "storage type not right");
            return new ArrayList<>(0);
        }
        return tasks;
    }

    public final void waitUntilLoaded(int type) {
        // Polls once per second with no timeout. The loop ends only when isLoadOk passes or
        // aborted is set, and an interrupt is logged and the wait continues.
        while (!isLoadOk(type)) {
            if (aborted) {
                Logger2.info("MediaModuleWorker", "abort, stop waiting!!!");
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Logger2.error("MediaModuleWorker", "sleep error");
            }
        }
    }

    /**
     * 清理暂停标记
     */
    public void clearAbort() {
        Logger2.info("MediaModuleWorker", "Clear abort.");
        aborted = false;
        MediaFileManager.clearAbort();
    }

    /**
     * 清理媒体缓存文件和缓存数据库
     */
    public final void clearMediaCache() {
        Logger2.info("MediaModuleWorker", "clearMediaCache");
        // Wipes the resume state, the cache directory and the cache database, so the next load
        // starts from empty.
        BreakTransHelper.clear();
        Application application = BackupAppManager.getInstance().getApplication();
        FileUtils2.deleteFile(new File(CacheDirUtils.getCachePath(application)));
        MediaCacheReader.deleteCache(application);
    }

    public final void backupWeChatRecord(Context context) {
        // The reader prepares the records and is closed before the updater opens on the same
        // module.
        MediaCacheReader cacheReader = new MediaCacheReader(context, "wechat_record", false);
        cacheReader.prepareWeChatRecords(context);
        cacheReader.close();
        MediaFileUpdater updater = new MediaFileUpdater(context, "wechat_record");
        updater.updateWeChatRecords(context);
        updater.close();
    }

    public final void forceStopWeChat(Context context) {
        Logger2.info("MediaModuleWorker", "forceStopWeChat");
        // Does nothing when BackupUtils.canForceStop refuses or the ActivityManager service is
        // unavailable.
        if (!BackupUtils.canForceStop(context)) {
            return;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.forceStopPackage("com.tencent.mm");
        }
    }

    public final void setWeChatLoadFlags(Context context, boolean loadFlag) {
        MediaFileManager.setLoadFlag(context, "wechat_record", 503, loadFlag);
        MediaFileManager.setLoadFlag(context, "wechat_record", 505, loadFlag);
    }

    /**
     * 根据标签查找相应的模块
     *
     * @param type 标签
     */
    public ModuleNode findModule(int type, String bucketName) {
        List<ModuleNode> modules = getModules(type);
        if (modules == null) {
            return null;
        }
        for (ModuleNode node : modules) {
            // Returns the first node whose module name equals bucketName, or null when none
            // matches or the type has no list.
            if (node.getModuleName().equals(bucketName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * 根据标签查找相应的模块
     *
     * @param type 标签
     */
    public List<ModuleNode> getModules(int type) {
        // Returns null for any code without a list, including 517 and types whose list was
        // released or never loaded.
        List<ModuleNode> modules = null;
        switch (type) {
            case 503:
                modules = photoModules;
                break;
            case 504:
                modules = audioModules;
                break;
            case 505:
                modules = videoModules;
                break;
            case 506:
                modules = docModules;
                break;
            case 512:
                modules = photoSdModules;
                break;
            case 513:
                modules = audioSdModules;
                break;
            case 514:
                modules = videoSdModules;
                break;
            case 515:
                modules = docSdModules;
                break;
            default:
                break;
        }
        return modules;
    }

    public int getModuleCount(int type) {
        List<ModuleNode> modules = getModules(type);
        if (modules == null) {
            return 0;
        }
        int ret = 0;
        for (ModuleNode node : modules) {
            // Sums getCount over the nodes; a missing list counts as 0.
            ret += node.getCount();
        }
        return ret;
    }

    public long getModuleSize(int type) {
        List<ModuleNode> modules = getModules(type);
        if (modules == null) {
            return 0L;
        }
        long ret = 0L;
        for (ModuleNode node : modules) {
            ret += node.getSize();
        }
        return ret;
    }

    /**
     * 得到总数
     *
     * @param id 模块索引号
     * @return 总数
     */
    public int getTotalNum(int id) {
        // Type 517 reads the wechat summary instead of a node list, using the twin totals when
        // isPackageEnabled holds. Example: with twin support and the package in the old list,
        // getTwinTotalNum is returned. Otherwise getTotalNum is returned, and 0 when no summary
        // was loaded.
        if (id == 517) {
            if (wechatSummary == null) {
                return 0;
            }
            return isPackageEnabled("com.tencent.mm") ? wechatSummary.getTwinTotalNum() : wechatSummary.getTotalNum();
        } else {
            List<ModuleNode> modules = getModules(id);
            if (modules == null) {
                Logger2.errorArgs("MediaModuleWorker", "getTotalNum modules is null ", id);
                return 0;
            }
            int count = 0;
            for (ModuleNode node : modules) {
                count += node.getTotalCount();
            }
            return count;
        }
    }

    /**
     * 获取总大小
     *
     * @param id id
     * @return 总大小
     */
    public long getTotalSize(int id) {
        // Same branching as getTotalNum, with sizes in place of counts.
        if (id == 517) {
            if (wechatSummary == null) {
                return 0L;
            }
            return isPackageEnabled("com.tencent.mm") ? wechatSummary.getTwinTotalSize() : wechatSummary.getTotalSize();
        } else {
            List<ModuleNode> modules = getModules(id);
            if (modules == null) {
                return 0L;
            }
            long size = 0L;
            for (ModuleNode node : modules) {
                size += node.getTotalSize();
            }
            return size;
        }
    }

    public final boolean isLoadOk(int storageType) {
        // Type 2 needs the four internal flags plus wechatLoaded; every other type is judged on
        // the four sd flags alone.
        if (storageType == 2) {
            if (isPrimaryLoaded() && wechatLoaded.get()) {
                Logger2.info("MediaModuleWorker", "checkIsMediaLoadOK, all loadOk.");
                return true;
            }
        } else {
            return isSecondaryLoaded();
        }
        return false;
    }

    /**
     * Inner class, so each task writes the outer instance's lists and flags directly.
     */
    public class LoadTask implements Runnable {
        public String moduleName;

        public int moduleType;

        public LoadTask(String moduleName, int moduleType) {
            this.moduleName = moduleName;
            this.moduleType = moduleType;
        }

        @Override
        public void run() {
            Logger2.infoArgs("MediaModuleWorker", "LoadMediaItemTask begin, ", moduleName);
            Application application = BackupAppManager.getInstance().getApplication();
            if ("wechat_record".equals(moduleName)) {
                // If the app is missing, wechatSummary keeps its previous value, and the flag
                // below is still raised.
                if (UiUtil.isPackageInstalled(application, "com.tencent.mm")) {
                    forceStopWeChat(application);
                    wechatSummary = MediaFileManager.loadWeChatItem(application);
                } else {
                    Logger2.info("MediaModuleWorker", "LoadMediaItemTask wechat_record end because no weixin");
                }
                wechatLoaded.set(true);
            } else {
                List<ModuleNode> modules = MediaFileManager.loadModules(application, moduleType, moduleName);
                // A null result from loadModules leaves the stored list as it was, but the flag is
                // set anyway so waiters are released.
                if (modules != null) {
                    Collections.sort(modules);
                    setModules(moduleType, modules);
                }
                setChildTaskFlag(moduleType);
            }
            Logger2.infoArgs("MediaModuleWorker", "LoadMediaItemTask end, ", moduleName);
        }
    }

    /**
     * 预加载备份模块使用
     *
     */
    public class PreloadThread extends Thread {
        public PreloadThread() {
            super.setName("PreloadAllMediaModuleThread");
        }

        @Override
        public void run() {
            Logger2.info("MediaModuleWorker", "start preload all backup modules");
            // The abort is cleared and the caches deleted before submitting, so an earlier abort
            // or stale cache does not affect this preload.
            clearAbort();
            clearMediaCache();
            loadModulesByType(2);
            // Set only after loadModulesByType returns, because resetFlags inside it clears this
            // flag.
            allTasksSubmitted.set(true);
            Logger2.info("MediaModuleWorker", "all Module task submit");
        }
    }

    /** Loads the media modules of the internal storage in the background. */
    public void startUpdate() {
        // Unlike PreloadThread, this runs on the caller's thread, keeps the abort state and cache
        // files, and leaves allTasksSubmitted false.
        loadModulesByType(2);
    }
}
