/*
 * Hands an app list to a session callback, either built directly from newApps with permission
 * flags set from cached upgrade and network state, or produced by an awareness query task run on a
 * single-thread executor. A lazily built singleton holds the awareness client, whose connection
 * listener sets the connected flag that queryRecord checks. It also holds the session, which must
 * be set through setSession or setCallback before any query, since both applyRecords and the task
 * report to it. queryRecord blocks its caller for up to 120 seconds and falls back to applyRecords
 * when the task fails; release unbinds the client and shuts the executor down.
 */
package app.awareness;

import android.content.pm.PackageManager;
import android.os.Bundle;

import app.log.Logger2;

import app.clone2.CloneUiUtil;

import app.clone2.DataCache;

import app.host.AppListCallback;

import app.model.AppInfo2;

import app.resources.BackupAppManager;

import app.task.ModuleTaskManager;

import app.util3.EmptyChecks;

import com.huawei.android.clone.awareness.AwarenessAppQueryTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import awarenessclient.AwarenessApiClient;

import awarenessclient.ConnectionListener;

/**
 * 推送能力query操作管理
 *
 */
public class AwarenessQueryManager {

    private static final String TAG = "AwarenessQueryManager";
    public static AwarenessQueryManager instance;

    /**
     * Set true on connect and false on disconnect by the listener; while false, queryRecord skips
     * the awareness query and applies newApps directly.
     */
    public boolean connected;

    /**
     * A single worker, so submitted query tasks run one at a time; queryRecord builds a new one if
     * release has shut this one down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public AwarenessApiClient awarenessClient;
    /**
     * Receives onAppsLoaded from applyRecords and is passed to each query task, so it must be
     * non-null before queryRecord runs.
     */
    public AppListCallback session;

    public AwarenessQueryManager() {
        // Connection state reaches this object only through this listener, which the client calls
        // back on connect and disconnect.
        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                connected = true;
                Logger2.warn(TAG, "isConnected true");
            }

            @Override
            public void onDisconnected() {
                connected = false;
                Logger2.warn(TAG, "isConnected false");
            }
        };
        // 初始化 推送协议接口
        awarenessClient = new AwarenessApiClient(BackupAppManager.getInstance().getApplication());
        awarenessClient.setConnectionListener(connectionListener);
    }

    /**
     * 获取单例
     *
     * @return AwarenessQueryManager
     */
    public static synchronized AwarenessQueryManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls build only one
        // instance; release clears the field so a later call builds a fresh client.
        if (instance == null) {
            instance = new AwarenessQueryManager();
        }
        return instance;
    }

    /**
     * 是否有短期记忆模块
     *
     * @return boolean
     */
    public static boolean hasShortTermMemoryModule() {
        // Reads a boolean from the meta-data of the named package; a missing package, an absent
        // key or any exception yields false.
        try {
            Bundle bundle = BackupAppManager.getInstance()
                .getApplication()
                .getPackageManager()
                .getApplicationInfo("com.huawei.hiai", PackageManager.GET_META_DATA).metaData;
            return bundle.getBoolean("has_shortterm_memory_module");
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn(TAG, "isPermissionQuery error NameNotFoundException");
        } catch (RuntimeException e) {
            Logger2.warn(TAG, "isPermissionQuery error RuntimeException");
        } catch (Exception e) {
            Logger2.warn(TAG, "isPermissionQuery error Exception");
        }
        return false;
    }

    /**
     * Sets permission flags on each given app, then stores the list as the old data items with an
     * empty new list and hands it to the session. With an upgrade required, permission follows
     * network availability, otherwise every app is permitted. The second argument of
     * setPermissionState is true only when data counts are shown and single-module support holds.
     */
    public final void applyRecords(List<AppInfo2> apps, boolean isShowDataCount) {
        for (AppInfo2 app : apps) {
            // 新旧手机均需要设置权限
            if (DataCache.getInstance().isUpgradeRequired()) {
                app.setPermitted(
                    DataCache.getInstance().isNetworkAvailable());
                app.setPermissionState(DataCache.getInstance().isNetworkAvailable(),
                    isShowDataCount && CloneUiUtil.isSingleModuleSupported());
            } else {
                app.setPermitted(true);
                app.setPermissionState(true, isShowDataCount && CloneUiUtil.isSingleModuleSupported());
            }
        }
        // 恢复黑名单
        DataCache.getInstance().setIgnoreBlacklist(false);
        // 设置旧数据
        DataCache.getInstance().setOldDataItems(apps);
        // 设置全新安装的数据
        List<AppInfo2> newItems = new ArrayList<>();
        // An empty list is stored rather than null, so readers of the new items always get a list.
        DataCache.getInstance().setNewDataItems(newItems);
        session.onAppsLoaded(apps);
    }

    /**
     * 推送能力query获取备份列表
     *
     * @param oldApps 备份列表
     * @param newApps 备份列表
     * @param isShowDataCount 是否显示数据量
     */
    public void queryRecord(List<AppInfo2> oldApps, List<AppInfo2> newApps, boolean isShowDataCount) {
        Logger2.logArgs(TAG, "queryRecord, awareness service bind success: ", connected);
        // Both lists empty, or the service not bound: the query is skipped and newApps go straight
        // through applyRecords, so the session is still called.
        if ((EmptyChecks.isCollectionEmpty(oldApps) && EmptyChecks.isCollectionEmpty(newApps)) || !connected) {
            applyRecords(newApps, isShowDataCount);
            return;
        }

        if (!hasShortTermMemoryModule()) {
            Logger2.info(TAG, "queryRecord, awareness no short_term memory module");
            applyRecords(newApps, isShowDataCount);
            return;
        }

        Logger2.info(TAG, "queryRecord, start query");
        // The module is registered as started before the task is submitted.
        ModuleTaskManager.getInstance().startModule("Awareness");

        // release nulls and shuts down the executor, so a query after release needs a new one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        Future<?> future = executor.submit(new AwarenessAppQueryTask(oldApps, newApps,
        awarenessClient, session, isShowDataCount));
        try {
            // Blocks the calling thread for up to 120000 ms, that is 120 seconds; on normal
            // completion nothing more happens here, because the task was given the session itself.
            future.get(120000L, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // 取消超时任务
            future.cancel(true);
            // On timeout, task failure or interruption, newApps still reach the session through
            // applyRecords, so the caller is not left without a list.
            applyRecords(newApps, isShowDataCount);
            Logger2.warn(TAG, "queryRecord, timeout, cancel task");
        }
    }

    public void setSession(AppListCallback session) {
        this.session = session;
    }

    public void setCallback(AppListCallback session) {
        setSession(session);
    }

    /**
     * Same as queryRecord.
     */
    public void queryApps(List<AppInfo2> oldApps, List<AppInfo2> newApps, boolean isShowDataCount) {
        queryRecord(oldApps, newApps, isShowDataCount);
    }

    /**
     * Unbinds the client and shuts the executor down; when a client was held, instance is cleared
     * too, so the next getInstance builds a new manager.
     */
    public void release() {
        Logger2.info(TAG, "queryRecord, unBindService");
        if (awarenessClient != null) {
            awarenessClient.unbind();
            awarenessClient = null;
            instance = null;
        }
        if(executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
