/*
 * Builds a list of installed apps, each with its package name and a hex digest of its first
 * signature, and asks AgdRequestClient for their mappings, up to 500 apps per request. query
 * resets the run state and starts startQueryAsync on TaskExecutor. Each good response adds to
 * mappingInfoList, then either posts message 12 to fetch the next batch on the main looper or
 * finishes the run. processFinished clears the results on failure, clears processing, removes the
 * pending timeout and notifies the callback. getMappingInfosJson returns the collected results as
 * JSON once no run is active.
 */
package app.mapping;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.appmapping.request.AppMappingIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.appmapping.response.AppMappingIPCResponse;

import app.log.Logger2;

import app.crypto.HexConvert;
import app.crypto.RandomBytes;

import app.resources.BackupAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.task.TaskExecutor;

import app.clone.IconLoader;

import app.util3.EmptyChecks;

/**
 * Runs a batched mapping query. query resets the state, message 12 chains the batches,
 * and message 11 bounds the whole run in time.
 */
public class QueryMappingManager {
    /**
     * Singleton, created lazily inside the synchronized getInstance.
     */
    public static QueryMappingManager instance;

    /**
     * query sets this before checking processing, so a second caller during a run replaces the
     * first one; only the latest caller is told the result.
     */
    public volatile QueryCallback callback;

    /**
     * true:Processing requests
     */
    public volatile boolean processing = false;

    // 请求计数
    public volatile int requestCount;

    /**
     * Index of the next batch. Each run gets a new AtomicInteger, and its identity tells which run
     * a response belongs to.
     */
    public volatile AtomicInteger mRequestIndex;

    // 是否请求超时
    public volatile boolean timedOut = false;

    /**
     * Created on the main looper, so the timeout and next-batch messages are handled on the main
     * thread.
     */
    public volatile RequestHandler handler;

    // 总应用列表
    public final ArrayList<AppMappingIPCRequest.AndroidApp> allAppList = new ArrayList<>();

    // 返回的所有数据
    public final ArrayList<AppMappingIPCResponse.MappingInfo> mappingInfoList = new ArrayList<>();

    public static synchronized QueryMappingManager getInstance() {
        if (instance == null) {
            instance = new QueryMappingManager();
        }

        return instance;
    }

    public void disconnectClient() {
        AgdRequestClient.getInstance().disconnect();
    }

    /**
     * GET_SIGNATURES makes the signatures field available for getAppSign.
     */
    public final List<PackageInfo> getInstalledPackages2() {
        return BackupAppManager.getInstance().getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
    }

    /**
     * Rebuilds the list from scratch. Filtered apps, empty package names and repeated package
     * names are skipped, and the first entry for a package wins.
     */
    public final void initAppList() {
        allAppList.clear();
        List<String> dupNames = new ArrayList<>();
        List<PackageInfo> infos = getInstalledPackages2();
        for (PackageInfo info : infos) {
            ApplicationInfo appInfo = info.applicationInfo;
            if (IconLoader.isFilteredApp(appInfo)) {
                continue;
            }

            if (TextUtils.isEmpty(appInfo.packageName)) {
                Logger2.error("QueryMappingManager", "initAppList, packageName is empty");
                continue;
            }

            if (dupNames.contains(appInfo.packageName)) {
                continue;
            }

            dupNames.add(appInfo.packageName);

            AppMappingIPCRequest.AndroidApp tempApp = new AppMappingIPCRequest.AndroidApp();
            tempApp.setPkgName(appInfo.packageName);
            tempApp.setSign(getAppSign(info));
            allAppList.add(tempApp);
        }

        Logger2.infoValues("QueryMappingManager", "initAppList end, mAllAppList size = ", allAppList.size());
    }

    /**
     * Runs on a TaskExecutor thread. The timeout is set before the app list is loaded, so the 30
     * seconds cover loading as well as every batch.
     */
    public final void startQueryAsync(boolean reloadAppList) {
        if (handler == null) {
            handler = new RequestHandler(Looper.getMainLooper());
        }
        timedOut = false;

        // 11: request timeout message, fired after 30 seconds
        handler.sendEmptyMessageDelayed(11, 30000L);

        if (reloadAppList) {
            initAppList();
        }
        // An empty list counts as success with no results, and the timeout is removed in
        // processFinished.
        if (allAppList.isEmpty()) {
            Logger2.info("QueryMappingManager", "mAllAppList is empty, no need to request");
            processFinished(true);
            return;
        }

        // 开始请求镜像映射数据
        doRequestMapping();
    }

    public final void doRequestMapping() {
        // apps are requested in batches of at most 500
        if (requestCount == 0) {
            // Computed once per run, because query resets requestCount to 0. For example,
            // 1201 apps gives ceil(2.402) = 3 batches: [0,500), [500,1000) and [1000,1201).
            requestCount = (int) Math.ceil((double) allAppList.size() / 500);
            Logger2.infoValues("QueryMappingManager", "doRequestMapping, mRequestNumber = ", requestCount);
        }

        int start = mRequestIndex.get() * 500;
        int reqNum = Math.min(start + 500, allAppList.size());
        // partData is a subList view backed by allAppList, not a copy.
        List<AppMappingIPCRequest.AndroidApp> partData = allAppList.subList(start, reqNum);
        Logger2.infoValues("QueryMappingManager", "doRequestMapping, partData size = ", partData.size());

        // Captures this run's counter object so the callback can tell, by identity, whether the
        // run is still current.
        AtomicInteger runIndex = mRequestIndex;
        AgdRequestClient.getInstance().getAppMappings(partData, result -> {
            synchronized (this) {
                // Responses from an earlier run are dropped.
                if (runIndex == mRequestIndex) {
                    handleResponse(result);
                }
            }
        });
    }

    /**
     * Synchronized with query, processFinished and the timeout handler, so a response cannot
     * interleave with a reset or a timeout. Any failure here fails the whole run and drops batches
     * already collected.
     */
    public final synchronized void handleResponse(Pair<Status<AppMappingIPCResponse>, Integer> result) {
        // Set only by the timeout message and cleared only in startQueryAsync, so late responses
        // after a timeout are dropped.
        if (timedOut) {
            Logger2.warn("QueryMappingManager", "has timed out, ignore query results.");
            return;
        }

        if (result == null || result.first == null) {
            Logger2.error("QueryMappingManager", "handleResponse, result is error");
            processFinished(false);
            return;
        }

        Status<AppMappingIPCResponse> status = result.first;
        int statusCode = status.getStatusCode();
        Logger2.infoValues("QueryMappingManager", "handleResponse, statusCode = ", statusCode);
        if (statusCode != 0) {
            Logger2.errorValues("QueryMappingManager", "handleResponse error ", statusCode);
            processFinished(false);
            return;
        }

        handleMappingInfos(status);
    }

    public final void handleMappingInfos(Status<AppMappingIPCResponse> status) {
        AppMappingIPCResponse response = status.getResponse();
        if (response == null) {
            Logger2.error("QueryMappingManager", "handleResponse, response is null");
            processFinished(false);
            return;
        }

        List<AppMappingIPCResponse.MappingInfo> mappingInfos = response.getMappingInfos();
        if (mappingInfos == null) {
            Logger2.error("QueryMappingManager", "handleResponse, result is null.");
            processFinished(false);
            return;
        }

        // Results build up across batches and are kept only if every batch succeeds.
        mappingInfoList.addAll(mappingInfos);

        // The index advances only after a good batch. With 3 batches, the third response raises it
        // to 3, which equals requestCount, so the run finishes.
        mRequestIndex.incrementAndGet();

        Logger2.infoValues("QueryMappingManager", "handleResponse, mappingInfos size = ", mappingInfos.size(), ", curIndex = ", mRequestIndex.get(), ", requestNumber = ", requestCount);
        if (mRequestIndex.get() < requestCount) {
            // The next batch is started from the handler, outside this response callback.
            handler.sendEmptyMessage(12);
        } else {
            Logger2.infoValues("QueryMappingManager", "handleResponse, all data requested, size = ", mappingInfoList.size());
            handler.removeMessages(11);
            disconnectClient();
            processFinished(true);
        }
    }

    public String getMappingInfosJson() {
        Logger2.infoValues("QueryMappingManager", "getAllMappingInfosToJson, size = ", mappingInfoList.size(), ", isProcessing = ", processing);
        // While a run is active the list may be partial, so an empty string is returned instead.
        if (processing || EmptyChecks.isCollectionEmpty(mappingInfoList)) {
            return "";
        }

        Gson gson = new Gson();
        return gson.toJson(mappingInfoList);
    }

    public synchronized void query(QueryCallback callback, boolean reloadAppList) {
        Logger2.info("QueryMappingManager", "requestMapping start");
        this.callback = callback;
        // A call during a run only swaps the callback; the running query goes on and reports to
        // the new caller.
        if (processing) {
            Logger2.info("QueryMappingManager", "requestMapping, not finish");
            return;
        }

        processing = true;
        // A new counter object makes responses from any earlier run fail the identity check in
        // doRequestMapping.
        mRequestIndex = new AtomicInteger(0);
        requestCount = 0;
        mappingInfoList.clear();
        TaskExecutor.getInstance().execute(() -> startQueryAsync(reloadAppList));
    }

    public final synchronized void processFinished(boolean isSuccess) {
        if (!isSuccess) {
            mappingInfoList.clear();
        }

        processing = false;

        if (handler != null) {
            // Without this, an old timeout could fire during a later run, find processing true and
            // end that run early.
            handler.removeMessages(11);
        }

        if (callback != null) {
            callback.onFinished(isSuccess);
            // Cleared after the call so one run notifies at most once.
            callback = null;
        }
    }

    /**
     * Returns the hex form of RandomBytes.digest over the first signature's bytes, or an empty
     * string when the package info or its signatures are missing.
     */
    public static String getAppSign(PackageInfo info) {
        if (info == null) {
            return "";
        }

        Signature[] resultSignature = info.signatures;
        if (resultSignature == null || resultSignature.length == 0) {
            return "";
        }

        if (resultSignature.length > 0) {
            return HexConvert.bytesToHex(RandomBytes.digest(resultSignature[0].toByteArray()));
        }

        return "";
    }

    public class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            // A timeout sets timedOut so in-flight responses are ignored, then fails the run and
            // disconnects the client.
            if (msg.what == 11) {
                Logger2.info("QueryMappingManager", "handleMessage, REQUEST_TIME_OUT_MESSAGE");
                synchronized (QueryMappingManager.this) {
                    // The run already finished before this message got the lock.
                    if (!processing) {
                        return;
                    }
                    timedOut = true;
                    processFinished(false);
                    disconnectClient();
                }
            } else if (msg.what == 12) {
                Logger2.info("QueryMappingManager", "handleMessage, REQUEST_NEXT_MESSAGE");
                // Requests the batch at the current mRequestIndex, which handleMappingInfos has
                // already advanced.
                doRequestMapping();
            } else {
                Logger2.debug("QueryMappingManager", "handleMessage, unknown message.");
            }
        }
    }


    /**
     * Receives true when every batch succeeded or there were no apps to query, and false on any
     * error or timeout.
     */
    public interface QueryCallback {
        void onFinished(boolean isSuccess);
    }
}
