/*
 * Drives app downloads through an AgdApiClient that the constructor builds and connects.
 * startDownloadTasks stores the list and a support-function value, then a background thread seeds
 * taskStatusMap with every package and, for each app, registers the shared AppDownloadCallback and
 * starts a V2 download. Status pushes arrive on that callback and are routed by app type, either
 * into taskStatusMap or straight to handler messages, while failed registrations or starts post
 * message 8 with the package name. When the start-result count reaches the list size, the list of
 * packages that have reported status is posted as message 11. stopDownloadTasks cancels each task
 * whose map status is neither 8 nor 16, and sendTaskStatusMap posts a copy of the map.
 */
package app.download2;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.appgallery.agd.api.AgdApi;
import com.huawei.appgallery.agd.api.AgdApiClient;
import com.huawei.appgallery.agd.api.ConnectionResult;
import com.huawei.appgallery.agd.api.ResultCallback;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.download.IDownloadCallback;
import com.huawei.appmarket.service.externalservice.distribution.download.request.CancelTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.RegisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.response.TaskOperationResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.log.Logger2;
import app.util3.ListUtils;

/**
 * appmarket task manager
 *
 */
public class AppMarketTaskManager {
    private static final String TAG = "AppMarketTaskManager";

    /**
     * Returned to the market service by getDownloadRegisterKey on the shared callback.
     */
    private static final String DOWNLOAD_REGISTER_KEY = "DownloadRegisterKey";

    /**
     * Built and connected once in the constructor; every AgdApi call in this class goes through
     * it.
     */
    private AgdApiClient apiClient;

    private Context context;

    private Handler handler = null;

    /**
     * Set true by onConnected and false on a failed or suspended connection.
     */
    private boolean connected;

    /**
     * Reset by checkAppMarketAvailable and set true only by its probe callback on status 0.
     */
    private boolean checkPassed;

    /**
     * Keeps the refreshAppStatus path from posting message 11 more than once per run;
     * StartDownloadThread resets it.
     */
    private boolean allTasksStarted = false;

    /**
     * Count of startDownloadTaskV2 results received in the current run, failures and null results
     * included; reset to 0 before the start loop.
     */
    private int completedCount;

    /**
     * Copied into every start request built by createStartDownloadRequest.
     */
    private int supportFunction;

    /**
     * The caller's list, kept by reference; read by the start thread, the stop thread and both
     * completion checks.
     */
    private List<AppDetails> taskList = null;

    /**
     * One instance is registered for every package and also for the availability probe, so all
     * status pushes share it.
     */
    private AppDownloadCallback downloadCallback = new AppDownloadCallback();

    /**
     * Keyed by package name; entries are added by initTaskStatusesList and no shown code removes
     * them, so packages from earlier runs stay in the map.
     */
    private ConcurrentHashMap<String, DownloadTaskStatus> taskStatusMap = new ConcurrentHashMap<>();

    /**
     * Packages that have sent at least one status push, without duplicates; replaced by a new list
     * at the start of each run.
     */
    List<String> startedPackages = new ArrayList<String>();

    class AppDownloadCallback extends IDownloadCallback.Stub {

        @Override
        public void refreshAppStatus(String packageName, int appType, int status, int progress) {
            Logger2.infoArgs(TAG, "packageName:", packageName, ",appType:", appType, ",status:", status,
                ",progress:", progress);
            dispatchStatus(packageName, appType, status, progress);
            // The contains check keeps each package in the list once, however many pushes it
            // sends.
            if (!startedPackages.contains(packageName)) {
                startedPackages.add(packageName);
            }
            // Example: with three tasks, once all three start results have raised completedCount
            // to 3, the next push posts message 11 and sets the flag, so later pushes do not post
            // it again.
            if (!allTasksStarted && completedCount == taskList.size()) {
                Logger2.infoArgs(TAG, "all tasks start : " , startedPackages.size());
                allTasksStarted = true;
                sendTaskList();
            }
        }

        @Override
        public String getDownloadRegisterKey() {
            return DOWNLOAD_REGISTER_KEY;
        }
    }

    /**
     * App type 2 updates go through the per-task map; type 1 codes become messages without
     * touching the map.
     */
    private void dispatchStatus(String packageName, int appType, int status, int progress) {
        if (appType == 2) {
            updateTaskStatus(packageName, status, progress);
        } else if (appType == 1) {
            handleTaskStatusCode(packageName, status);
        } else {
            Logger2.warn(TAG, "other app type.");
        }
    }

    /**
     * Field initializers run before the constructor body, so this object already exists when the
     * constructor passes it to the builder.
     */
    AgdApiClient.ConnectionCallbacks connectionCallbacks = new AgdApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected() {
            Logger2.info(TAG, "onConnected");
            connected = true;
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            if (connectionResult != null) {
                Logger2.infoArgs(TAG, "onConnectionFailed: ", connectionResult.getStatusCode());
            }
            connected = false;
        }

        @Override
        public void onConnectionSuspended(int i) {
            Logger2.infoArgs(TAG, "onConnectionSuspended: ", i);
            connected = false;
        }

    };

    /**
     * handler may be null as far as sendMessage is concerned, but sendTaskList calls it directly,
     * so a download run needs a non-null handler.
     */
    public AppMarketTaskManager(Handler handler, Context context) {
        this.context = context;
        this.handler = handler;

        // create AgdApiClient
        apiClient = new AgdApiClient.Builder(context).addConnectionCallbacks(connectionCallbacks)
            .build();
        apiClient.connect();
    }

    /**
     * Resolution starts only when context is an Activity; status 15 always qualifies and status 6
     * only from MigrationReportActivity, and the request code equals the status code so the result
     * can be told apart.
     */
    private void startResolutionForResult(Status<TaskOperationResponse> status) {
        try {
            Logger2.info(TAG, "startResolutionForResult");
            if (context instanceof Activity) {
                if (15 == status.getStatusCode()) {
                    status.startResolutionForResult((Activity)context, 15);
                }
                if (6 == status.getStatusCode() && context instanceof MigrationReportActivity) {
                    status.startResolutionForResult((Activity)context, 6);
                }
            }
        } catch (IntentSender.SendIntentException e) {
            Logger2.error(TAG, "startResolutionForResult error");
        }
    }

    /**
     * With a null handler the message is dropped silently.
     */
    private void sendMessage(int what, Object obj) {
        if (null != handler) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts the live startedPackages list, not a copy, so the receiver sees packages added after
     * posting.
     */
    private void sendTaskList() {
        Message msg = handler.obtainMessage(11, startedPackages);
        handler.sendMessage(msg);
    }

    /**
     * start download application tasks
     * 
     * @param des app list to be downloaded
     * @param supportFunction support function type
     */
    public void startDownloadTasks(List<AppDetails> des, int supportFunction) {
        if (ListUtils.isCollectionEmpty(des)) {
            return;
        }
        this.taskList = des;
        this.supportFunction = supportFunction;
        new StartDownloadThread().start();
    }

    /**
     * The app lists name startDownloadTasks so, with their download mode as the support function.
     */
    public void downloadApps(List<AppDetails> des, int downloadMode) {
        startDownloadTasks(des, downloadMode);
    }

    /**
     * stop download application tasks
     */
    public void stopDownloadTasks() {
        new StopDownloadThread().start();
    }

    /**
     * Both null and empty download params end up as an empty string in the request.
     */
    private StartDownloadV2IPCRequest createStartDownloadRequest(AppDetails appDetails) {
        StartDownloadV2IPCRequest request = new StartDownloadV2IPCRequest();
        request.setPackageName(appDetails.getPkgName());
        String downloadParam = appDetails.getDownloadParam();
        if (TextUtils.isEmpty(downloadParam)) {
            request.setDownloadParams("");
        } else {
            request.setDownloadParams(downloadParam);
        }
        request.setSupportFunction(supportFunction);
        return request;
    }

    /**
     * Registration and the start request go out back to back without waiting on each other, and
     * each can post message 8, so one package may produce two message 8 posts.
     */
    private void callStartDownload(AppDetails appDetails) {
        final String packageName = appDetails.getPkgName();
        Logger2.infoArgs(TAG, "callStartDownload app: ", packageName);
        //注册观察者
        RegisterDownloadCallbackIPCRequest request = new RegisterDownloadCallbackIPCRequest();
        request.setPackageName(packageName);
        request.setCallback(downloadCallback);
        AgdApi.registerDownloadCallback(apiClient, request).
                setResultCallback(new ResultCallback<TaskOperationResponse>() {
                    @Override
                    public void onResult(Status<TaskOperationResponse> status) {
                        if (status != null) {
                            Logger2.infoArgs(TAG,"registerDownloadCallback onResult: ",
                                    status.getStatusCode());
                        }
                        // A null status or any non-zero code counts as a failed registration.
                        if (status == null || status.getStatusCode() != 0) {
                            sendMessage(8, packageName);
                        }
                    }
                });

        // start download
        StartDownloadV2IPCRequest startDownloadRequest =
                createStartDownloadRequest(appDetails);
        AgdApi.startDownloadTaskV2(apiClient, startDownloadRequest).
                setResultCallback(new ResultCallback<TaskOperationResponse>() {
                    @Override
                    public void onResult(Status<TaskOperationResponse> status) {
                        // Counted before any check, so every start result moves the run toward
                        // completion whether it failed or not.
                        completedCount++;
                        if (status == null) {
                            sendMessage(8, packageName);
                            return;
                        }
                        Logger2.infoArgs(TAG, "startDownloadTaskV2 onResult: ",
                            status.getStatusCode());
                        // On success the method returns without the completion check; completion
                        // for that case is left to refreshAppStatus.
                        if(status.getStatusCode() == 0) {
                            return;
                        }
                        sendMessage(8, packageName);
                        Logger2.infoArgs(TAG, "startDownloadTask error, status code : ",
                                 status.getStatusCode());
                        // Resolution UI is offered only when BackupUtils allows it.
                        if (BackupUtils.isResolutionAllowed()) {
                            startResolutionForResult(status);
                        }
                        // Example: with two tasks where the second start fails and arrives last,
                        // the count reaches 2 here and message 11 is posted.
                        if (completedCount == taskList.size()) {
                            sendTaskList();
                        }
                    }
                });
    }

    class StartDownloadThread extends Thread {
        public StartDownloadThread() {
            super.setName("CallStartDownloadTask");
        }

        @Override
        public void run() {
            // Guards against a taskList that was never set.
            if (ListUtils.isCollectionEmpty(taskList)) {
                return;
            }
            // Entries are seeded before any request goes out so updateTaskStatus finds each
            // package; a package repeated in the list shares one entry.
            initTaskStatusesList(taskList);
            int neededDownloadCount = taskList.size();
            Logger2.infoArgs(TAG, "need download app num is ", neededDownloadCount);
            //init finish tasks
            startedPackages = new ArrayList<>(neededDownloadCount);
            allTasksStarted = false;
            // Reset before the loop so that start results from this run are counted from zero.
            completedCount = 0;
            for (AppDetails appDetails : taskList) {
                callStartDownload(appDetails);
            }
        }
    }

    /**
     * The result is only logged; the package's map status is not changed here.
     */
    private void cancelDownloadTask(final String packageName) {
        CancelTaskIPCRequest request = new CancelTaskIPCRequest();
        request.setPackageName(packageName);
        AgdApi.cancelTask(apiClient, request)
                .setResultCallback(new ResultCallback<TaskOperationResponse>() {
                    @Override
                    public void onResult(Status<TaskOperationResponse> status) {
                        if (status == null) {
                            Logger2.warn(TAG, "cancelDownloadTask result is null");
                            return;
                        }
                        Logger2.infoArgs(TAG, "cancelDownloadTask error, status code : ",
                                 status.getStatusCode());
                    }
                });
    }

    class StopDownloadThread extends Thread {
        public StopDownloadThread() {
            super.setName("CallStopDownloadTask");
        }

        @Override
        public void run() {
            // Nothing is cancelled until a run has set taskList and seeded the map.
            if (ListUtils.isCollectionEmpty(taskList) || taskStatusMap == null
                    || taskStatusMap.size() == 0) {
                return;
            }
            for (AppDetails appDetails : taskList) {
                DownloadTaskStatus task = taskStatusMap.get(appDetails.getPkgName());
                // Packages without an entry are skipped, as are those in 8 or 16, the values
                // updateTaskStatus sets for market status 4 and for -1, 3, 5 or 8.
                if (task != null && task.getStatus() != 8
                        && task.getStatus() != 16) {
                    Logger2.infoArgs(TAG, "callStopDownload app: ", appDetails.getPkgName());
                    cancelDownloadTask(appDetails.getPkgName());
                }
            }

        }
    }

    /**
     * Registers a probe download callback to check whether the app market service can be used.
     */
    public boolean checkAppMarketAvailable() {
        checkPassed = false; 
        RegisterDownloadCallbackIPCRequest request = new RegisterDownloadCallbackIPCRequest();
        request.setPackageName("com.brarodor.android.clone.test");
        request.setCallback(downloadCallback);
        AgdApi.registerDownloadCallback(apiClient, request).
                setResultCallback(new ResultCallback<TaskOperationResponse>() {
                    @Override
                    public void onResult(Status<TaskOperationResponse> status) {
                        if (status == null) {
                            return;
                        }
                        Logger2.infoArgs(TAG, " onCheckResult: ", status.getStatusCode());
                        if (status.getStatusCode() == 0) {
                            checkPassed = true;
                        } else if (status.getStatusCode() == 15) {
                            Logger2.info(TAG, "StatusCode is 15");
                            startResolutionForResult(status);
                        } else {
                            Logger2.info(TAG, "other err code.");
                        }
                    }
                });
        return checkPassed;
    }

    /**
     * The app lists' consent check: the market takes downloads only once the user agreed to its
     * terms, and a status 15 from the probe starts that agreement (request code 15).
     */
    public boolean hasConsentAgreement() {
        return checkAppMarketAvailable();
    }

    public boolean isConsentAgreed() {
        return checkAppMarketAvailable();
    }

    /**
     * Each package starts at status 2 with total taken from its APK size and downloaded at 0; a
     * later package with the same name overwrites the earlier entry.
     */
    private void initTaskStatusesList(List<AppDetails> des) {

        // add the tasks as initialization state
        for (AppDetails appDetails : des) {
            DownloadTaskStatus status = new DownloadTaskStatus();
            status.setStatus(2);
            status.setTotal(appDetails.getApkSize());
            status.setDownloaded(0);
            taskStatusMap.put(appDetails.getPkgName(), status);
        }
    }

    /**
     * Pushes for packages with no map entry are ignored.
     */
    private void updateTaskStatus(String packageName, int status, int progress) {
        DownloadTaskStatus task = taskStatusMap.get(packageName);
        if (task == null) {
            return;
        }
        // Reset to 2 first, so any market status outside the switch reports as 2: 4 maps to 8 with
        // message 4, -1, 3, 5 and 8 map to 16 with message 8, and 6 maps to 4.
        task.setStatus(2);
        switch (status) {
            case 4:
                task.setStatus(8);
                sendMessage(4, packageName);
                break;
            case -1:
            case 3:
            case 5:
            case 8:
                task.setStatus(16);
                sendMessage(8, packageName);
                break;
            case 6:
                task.setStatus(4);
                break;
            default:
                break;
        }
        // progress is a percentage of the total size
        task.setDownloaded(task.getTotal() * progress / 100);
        taskStatusMap.put(packageName, task);
    }

    /**
     * Codes -2 and -1 post message 5, code 2 posts message 6, and all other codes are dropped; the
     * map is not touched.
     */
    private void handleTaskStatusCode(String packageName, int statusCode) {
        switch (statusCode) {
            case -2:
            case -1:
                sendMessage(5, packageName);
                break;
            case 2:
                sendMessage(6, packageName);
                break;
            default:
                break;
        }

    }

    /**
     * The HashMap is a shallow copy: later map insertions do not show in it, but its
     * DownloadTaskStatus values are the same objects the callbacks keep updating.
     */
    public void sendTaskStatusMap() {
        sendMessage(7, new HashMap<>(taskStatusMap));
    }

}
