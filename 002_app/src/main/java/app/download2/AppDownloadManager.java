/*
 * Implements DownloadController by joining an AppSearcher, which looks up app details, with an
 * AppMarketTaskManager, which runs and tracks download tasks, all reporting through the shared
 * handler. A caller first sets the processor, then calls startTask, which clears the download
 * directory and starts a search; when details come back, updateAppDetails records the state and
 * hands the apps to the task manager. Progress queries and stops are forwarded to the task
 * manager.
 */
package app.download2;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.huawei.appmarket.service.appprocess.IAppProcessor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.log.Logger2;
import app.util3.FileUtils2;

/**
 * App download manager class
 */
public class AppDownloadManager implements Serializable, DownloadController {
    private static final long serialVersionUID = 2136676553287412031L;

    /**
     * Download status
     */
    public int state = 2;

    /**
     * App Search Tasks
     */
    public AppSearcher task;

    /**
     * Used to perform interprocess communication
     */
    public IAppProcessor processor;

    /**
     * Handler
     */
    public Handler handler;

    /**
     * The download path of the app
     */
    public String downloadDir;

    /**
     * Context
     */
    public Context context;

    /**
     * TASK Manager
     */
    public AppMarketTaskManager taskManager;

    /**
     * Assign a value to the Processor
     * @param processor
     */
    public void setProcessor(IAppProcessor processor) {
        this.processor = processor;
    }

    /**
     * AppDownloadManger Constructor
     * @param context Context
     * @param handler Handler
     */
    public AppDownloadManager(Context context, Handler handler) {
        // Both arguments are required; with either null the constructor leaves every field unset
        // except state.
        if (context == null || handler == null) {
            return;
        }

        this.context = context;
        this.handler = handler;
        taskManager = new AppMarketTaskManager(handler, context);

        try {
            // Downloads go under the app-specific external Downloads folder; downloadDir stays
            // null when that storage is unavailable or the path cannot be resolved.
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (externalFilesDir != null) {
                downloadDir = externalFilesDir.getCanonicalPath();
            }
        } catch (IOException ex) {
            Logger2.error("AppMarketDownloadManger", "AppDownloadManger getCanonicalPath is error");
        }
    }

    @Override
    public void queryDownloadProgress() {
        taskManager.sendTaskStatusMap();
        Logger2.debug("AppMarketDownloadManger", "Success to query all apk download progress");
    }

    @Override
    public void reset() {
    }

    @Override
    public void updateAppDetails(int state, HashMap<String, AppDetails> apps) {
        if (apps == null) {
            return;
        }
        //更新status信息
        this.state = state;
        // Only the map values are passed on; the package-name keys are dropped.
        List<AppDetails> appList = new ArrayList<AppDetails>(apps.values());
        taskManager.startDownloadTasks(appList, 0);
    }

    @Override
    public void clearDownloadDir() {
        FileUtils2.deleteDirectory(downloadDir);
    }

    @Override
    public void stopDownload(boolean isStopDownload) {
        if (isStopDownload) {
            taskManager.stopDownloadTasks();
            Logger2.info("AppMarketDownloadManger", "Success to stop download and install apk task");
        }
    }

    @Override
    public void startTask(List<String> pkgNames) {
        if (pkgNames == null) {
            return;
        }

        // Files from an earlier run are removed before a new search starts.
        clearDownloadDir();
        task = new AppSearcher(context, handler, pkgNames, processor);
        // The new searcher is kept in task even when the market is unavailable, but search runs
        // only when it is available.
        if (taskManager.checkAppMarketAvailable()) {
            task.search();
        }
    }

    @Override
    public int getState() {
        return state;
    }
}
