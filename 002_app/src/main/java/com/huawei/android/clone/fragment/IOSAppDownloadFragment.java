/*
 * Shows the download and install progress of apps chosen for an iOS transfer, and reports the
 * per-app install results when every app has either installed or failed. initAppList3 fills three
 * parallel lists (package names, app details, install flags) that share one index, which is also
 * the adapter position. onCreateView calls initViews only when that list is non-empty, so
 * initAppList3 must run first. initViews starts a single-thread scheduler that asks the
 * DownloadController for progress every second. updateAllProgress, updateDownloadState2 and
 * updateInstallState2 then refresh the header and rows, and checkAllFinished hands the results to
 * DownloadCallback once. Network changes pause or restart the polling, and while the background
 * flag is set each update is mirrored into a notification.
 */
package com.huawei.android.clone.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.clone.activity.receiver.IOSTransferActivity;
import com.huawei.uikit.hwbutton.widget.HwButton;

import clone.adapter.IOSAppDownloadListAdapter;
import app.download2.AppDetails;
import app.download2.DownloadController;
import app.download2.DownloadTaskStatus;
import app.util2.DrawUtils;
import app.log.Logger2;
import clone.notify.IosTransferNotification;
import resources.R;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.IntentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * app download fragment
 *
 */
public class IOSAppDownloadFragment extends IOSBaseFragment implements View.OnClickListener {
    private static final String TAG = "IOSAppDownloadFragment";

    /**
     * Percent value that updateTotalProgress treats as finished: the percent text is hidden,
     * polling stops and the title switches to its second form.
     */
    private static final int COMPLETE = 100;

    /**
     * Polling starts after this many seconds and then repeats every TIME_PERIOD seconds.
     */
    private static final int TIME_START_DELAY = 3;

    private static final int TIME_PERIOD = 1;

    /**
     * Supplied through the one-argument constructor or newInstance. It is used to stop downloads,
     * to read the allowed network types and to query progress.
     */
    public DownloadController downloadController;

    public ScheduledExecutorService scheduledExecutorService;

    /**
     * packageNames, appList and installedFlagList are filled together by initAppList3, so the same
     * index names the same app in all three.
     */
    public List<String> packageNames = new ArrayList<>(16);

    public List<AppDetails> appList = new ArrayList<>(16);

    public boolean cancelled = false;

    public boolean networkAvailable = true;

    /**
     * Equals pkgList.size() from initAppList3. checkAllFinished compares it with successes plus
     * failures.
     */
    public int appCount = 0;

    public int installedSuccessNum = 0;

    /**
     * Indices whose last reported download status was finished. updateCompletedIndex adds or
     * removes entries as each progress map arrives.
     */
    public Set<Integer> completedIndex = Collections.synchronizedSet(new HashSet<>(16));

    public int installedFailedNum = 0;

    /**
     * Makes checkAllFinished call onInstallApkCompleted2 at most once, even though both
     * updateAllProgress and updateInstallState2 keep calling it.
     */
    private boolean completionReported = false;

    /**
     * Starts as one false per app. Only a successful install sets an entry to true, and
     * updateHeaderAndList2 marks every still-false entry as failed.
     */
    public List<Boolean> installedFlagList = new ArrayList<>(16);

    public ProgressBar totalApkProgress;

    public TextView percentText;

    /**
     * Sum of getApkSize over the chosen apps, reset on each initAppList3 call.
     */
    public long totalSize;

    public IOSAppDownloadListAdapter adapter;

    public TextView tipsText;

    public TextView downloadTipsText;

    public ListView listView;

    public View sizeProgressView;

    public View installFinishView;

    public LinearLayout networkLayout;

    public LinearLayout topLayout;

    public ImageView resultImage;

    public HwButton cancelButton;

    public HwButton finishButton;

    public DownloadCallback callback;

    public IOSTransferActivity activity;

    public DisplayMetrics metrics;

    public View rootView;

    public IosTransferNotification notification = null;

    /**
     * Holds the progress percent (status) and the title text (label) that sendAppTransfer passes
     * to the notifications.
     */
    public IOSTransferActivity.AppDetailInfo appDetailInfo = new IOSTransferActivity.AppDetailInfo();

    /**
     * Runs on the scheduler thread and touches no views; it only triggers a query on the
     * controller. The same instance is handed to each new executor, which works because it is used
     * as a plain Runnable and never scheduled on a java.util.Timer.
     */
    public TimerTask progressRunnable = new TimerTask() {
        @Override
        public void run() {
            Logger2.info(TAG, " queryAllApkDownloadProgress ");
            downloadController.queryDownloadProgress();
        }
    };

    public IOSAppDownloadFragment() {
    }

    public IOSAppDownloadFragment(DownloadController downloadController) {
        this.downloadController = downloadController;
    }

    /**
     * get instance IOSAppDownloadFragment
     *
     * @param downloadController interface of download
     * @return IOSAppDownloadFragment
     */
    public static IOSAppDownloadFragment newInstance(DownloadController downloadController) {
        // The Bundle is empty. The controller is passed through the constructor, not through the
        // arguments.
        IOSAppDownloadFragment fragment = new IOSAppDownloadFragment(downloadController);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.info(TAG, "onAttach()");
        // The cast throws ClassCastException if the host is not an IOSTransferActivity. The
        // callback is set only when the host also implements DownloadCallback.
        activity = (IOSTransferActivity) context;
        if (context instanceof DownloadCallback) {
            callback = (DownloadCallback) context;
        }
        // These metrics are read later to size the top area and the minimum button widths.
        metrics = UiUtil.getDisplayMetrics2(activity);
        notification = IosTransferNotification.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from an earlier onCreateView is reused. It is first removed from its old parent,
        // because adding a view that still has a parent throws IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            if (inflater != null) {
                rootView = inflater.inflate(R.layout.fragment_iosapp_download, container, false);
            }
            listView = (ListView) ViewUtils.findChildView(rootView, R.id.ios_app_download_info_listview);
            networkLayout = (LinearLayout) ViewUtils.findChildView(rootView, R.id.ll_network);
            topLayout = (LinearLayout) ViewUtils.findChildView(rootView, R.id.ios_ll_top_content);
            DisplayMetrics metrics = this.metrics;
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // The top area height is 3/7 of the shorter screen side; 7.0d avoids the integer
            // division 3/7 == 0. For example, 1080x2340 gives 1080 * 3 / 7.0 = 462.86, truncated
            // to 462.
            UiUtil.setViewHeight(topLayout, (int) ((width > height ? height : width) * (3 / 7.0d)));
            if (networkLayout != null) {
                networkLayout.setOnClickListener(this);
            }
            // Returning here skips initViews and initNetworkFilter, so no adapter is created and
            // no polling starts.
            if (appList.isEmpty()) {
                Logger2.warn(TAG, "app list is not init or app detail map is empty");
                return rootView;
            }
            initViews(rootView);
        }
        initNetworkFilter();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.info(TAG, "onDetach()");
        callback = null;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // The network tip row opens the system network settings through the host activity.
        if (id == R.id.ll_network) {
            activity.openNetSettings();
        } else if (id == R.id.ios_app_btn_cancel) {
            if (callback != null) {
                callback.showCancelDownloadDialog();
            }
        } else if (id == R.id.ios_app_btn_finish) {
            // Finish goes to the listener when one is set; otherwise it closes the host activity.
            if (listener != null) {
                listener.onActionDone();
            } else {
                activity.finish();
            }
        } else {
            Logger2.debug(TAG, "can not happen.");
        }
    }

    @Override
    public void sendAppTransfer() {
        // Null until onAttach has run.
        if (notification == null) {
            return;
        }
        // Only one notification is posted, chosen in order: no usable network (id 0x06), cancelled
        // transfer (completion, id 0x02), otherwise ongoing download (id 0x03) carrying the
        // success count.
        boolean networkConnected = UiUtil.isNetworkConnected(activity);
        // network is not connected or its type is not allowed for downloading
        if (!networkConnected || !networkAvailable) {
            notification.sendNoNetworkNotification2(0x06);
            return;
        }
        if (cancelled) {
            notification.sendCompleteNotification2(0x02, appDetailInfo);
            return;
        }
        notification.sendDownloadNotification2(0x03, appDetailInfo, 1, installedSuccessNum);
    }

    /**
     * Stops the controller and the polling, then sets cancelled. From then on checkAllFinished
     * never reports and updateInstallState2 sends no notification. Must run after initViews,
     * because updateHeaderAndList2 dereferences the views it binds.
     */
    public void cancelDownload2() {
        Logger2.info(TAG, "cancelDownload()");
        downloadController.stopDownload(true);
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        cancelled = true;
        appDetailInfo.setNeedInstall(false);
        updateHeaderAndList2();
    }

    public void onNetworkChanged(Intent networkIntent) {
        if (networkIntent == null) {
            return;
        }

        // network types allowed by the download settings
        HashSet<Integer> netSettings = new HashSet<>(16);
        // Bit 2 of the controller state allows Wi-Fi and bit 1 allows mobile data. For example,
        // with state 2 a mobile connection makes networkAvailable false and shows the tip, while
        // state 3 accepts both.
        int state = downloadController.getState();
        if ((state & 2) != 0) {
            netSettings.add(ConnectivityManager.TYPE_WIFI);
        }
        if ((state & 1) != 0) {
            netSettings.add(ConnectivityManager.TYPE_MOBILE);
        }
        NetworkInfo info = IntentHelper.getSafeParcelable(networkIntent, ConnectivityManager.EXTRA_NETWORK_INFO, null);
        // Without NetworkInfo in the intent, networkAvailable and the polling are left as they
        // were; notifications are still reset and resent below.
        if (info != null) {
            networkAvailable = netSettings.contains(info.getType());
            if (info.getState() != NetworkInfo.State.CONNECTED || !info.isAvailable() || !networkAvailable) {
                showNetworkTip();
            } else {
                if (networkLayout != null) {
                    networkLayout.setVisibility(View.GONE);
                }

                // network is usable again, restart progress polling
                if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService.shutdown();
                }
                // A shut-down executor cannot accept new tasks, so resuming needs a fresh
                // single-thread scheduler; shutting down the old one first keeps a single poller.
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleAtFixedRate(progressRunnable, TIME_START_DELAY, TIME_PERIOD, TimeUnit.SECONDS);
            }
        }
        // All three notification ids are cleared before sendAppTransfer posts again, so stale
        // states do not stay visible.
        resetTransfer();
        if (background) {
            sendAppTransfer();
        }
    }

    @Override
    public void resetTransfer() {
        if (notification != null) {
            notification.clearBackupNotification(0x03);
            notification.clearBackupNotification(0x02);
            notification.clearBackupNotification(0x06);
        }
    }

    /**
     * Builds a filter for Wi-Fi state, network state and connectivity broadcasts.
     */
    public final void initNetworkFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * get package names, and app list by user chosen
     *
     * @param pkgList package name list
     * @param list chosen apps
     */
    public void initAppList3(List<String> pkgList, List<AppDetails> list) {
        // Any earlier contents are replaced. Each package is paired with the element at the same
        // index of list, so list needs at least pkgList.size() entries or get throws
        // IndexOutOfBoundsException.
        if (list == null || pkgList == null) {
            return;
        }
        Logger2.infoConcat(TAG, "initAppList(), pkgList.size:", pkgList.size(), ", appList.size:", list.size());
        packageNames.clear();
        appList.clear();
        installedFlagList.clear();
        totalSize = 0;
        appCount = pkgList.size();
        int index = 0;
        for (String packageName : pkgList) {
            packageNames.add(packageName);
            appList.add(list.get(index));
            totalSize += list.get(index).getApkSize();
            installedFlagList.add(false);
            index = index + 1;
        }
    }

    /**
     * init views
     *
     * @param view rootview
     */
    public void initViews(View view) {
        // The adapter gets appList itself, so adapter positions match the indices used by
        // setItemState.
        adapter = new IOSAppDownloadListAdapter(activity, appList, R.layout.app_download_info_list_item);
        listView.setAdapter(adapter);
        sizeProgressView = ViewUtils.findChildView(view, R.id.ios_app_size_progress_content);
        installFinishView = ViewUtils.findChildView(view, R.id.ios_app_download_install_finish);
        totalApkProgress = UiUtil.showProgressBarInView(view, R.id.ios_app_totoal_download_progressbar, R.id.ios_app_totoal_download_progressbar_native);
        totalApkProgress.setMax(100);
        percentText = (TextView) ViewUtils.findChildView(view, R.id.ios_app_progress_percent_number);
        percentText.setText("0%");
        resultImage = (ImageView) view.findViewById(R.id.ios_iv_result_image);
        tipsText = (TextView) view.findViewById(R.id.ios_tv_info);
        downloadTipsText = (TextView) view.findViewById(R.id.ios_app_download_tips);
        // The initial title uses a blank app name. updateAllProgress later fills in the name of
        // the app being downloaded.
        tipsText.setText(getResources().getString(R.string.ios_app_download_tips_title, " "));
        appDetailInfo.setStatus(0);
        appDetailInfo.setLabel(tipsText.getText().toString());
        cancelButton = (HwButton) view.findViewById(R.id.ios_app_btn_cancel);
        DrawUtils.setButtonMinWidth(cancelButton, metrics);
        cancelButton.setOnClickListener(this);
        finishButton = (HwButton) view.findViewById(R.id.ios_app_btn_finish);
        DrawUtils.setButtonMinWidth(finishButton, metrics);
        finishButton.setOnClickListener(this);
        // Any previous scheduler is shut down before a new one is made, so only one polling thread
        // runs: first query after 3 s, then every 1 s.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(progressRunnable, TIME_START_DELAY, TIME_PERIOD, TimeUnit.SECONDS);
        Logger2.info(TAG, "start download apks");
    }

    /**
     * Replaces a row's spinner with a finish or fail icon. getResources is called only while the
     * fragment is added, because a detached fragment throws IllegalStateException.
     */
    public final void updateItemStatus(boolean isSuccess, View view) {
        ImageView flagView = (ImageView) ViewUtils.findChildView(view, R.id.ios_app_iv_status);
        ProgressBar thisProgressBar = (ProgressBar) ViewUtils.findChildView(view, R.id.ios_progressBar_app);
        if (isSuccess) {
            thisProgressBar.setVisibility(View.GONE);
            flagView.setVisibility(View.VISIBLE);
            if (isAdded()) {
                flagView.setImageDrawable(getResources().getDrawable(R.drawable.finish));
            }
        } else {
            thisProgressBar.setVisibility(View.GONE);
            flagView.setVisibility(View.VISIBLE);
            if (isAdded()) {
                flagView.setImageDrawable(getResources().getDrawable(R.drawable.ic_ios_fail));
            }
        }
    }

    /**
     * Polling pauses only when the tip row exists. onNetworkChanged restarts it once an allowed
     * network is connected.
     */
    public final void showNetworkTip() {
        if (networkLayout != null) {
            networkLayout.setVisibility(View.VISIBLE);
            if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
                scheduledExecutorService.shutdown();
            }
        }
    }

    /**
     * Switches the header from progress to the failure result and swaps cancel for finish. Every
     * app not installed gets state 3, the same state updateInstallState2 uses for a failed
     * install.
     */
    public final void updateHeaderAndList2() {
        Logger2.info(TAG, "updateHeaderAndList()");
        sizeProgressView.setVisibility(View.GONE);
        installFinishView.setVisibility(View.VISIBLE);
        resultImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_install_fail));

        ViewUtils.findChildView(rootView, R.id.ios_app_cancel_layout).setVisibility(View.GONE);
        ViewUtils.findChildView(rootView, R.id.ios_app_finish_layout).setVisibility(View.VISIBLE);
        int index = 0;
        for (boolean flag : installedFlagList) {
            if (!flag) {
                adapter.setItemState(index, 3);
            }
            index = index + 1;
        }
        adapter.notifyDataSetInvalidated();
    }

    /**
     * APK download finished, update the list item if it succeeded
     *
     * @param packageName package for update
     * @param isSuccess true for success
     */
    public void updateDownloadState2(String packageName, boolean isSuccess) {
        // Only a successful download changes the row, to state 2. A failed download leaves the row
        // as it was, and unknown packages are logged and ignored.
        int idx = packageNames.indexOf(packageName);
        if (idx == -1) {
            Logger2.error(TAG, "invalid package name");
            return;
        }
        Logger2.infoConcat(TAG, "updateDownloadState(), package: ", packageName, " isSuccess: ", isSuccess, " idx: ", idx);
        if (isSuccess) {
            adapter.setItemState(idx, 2);
        }
    }

    /**
     * notify UI of update result, refresh item depends on
     * whether updating item is visible or not
     *
     * @param packageName package name of updating item
     * @param isSuccess boolean
     */
    public void updateInstallState2(String packageName, boolean isSuccess) {
        if (packageName == null) {
            return;
        }
        int idx = packageNames.indexOf(packageName);
        if (idx == -1) {
            Logger2.error(TAG, "invalid package name");
            return;
        }
        StringBuilder builder = new StringBuilder(16);
        builder.append("updateInstallState(), package: ").append(packageName).append(", isSuccess: ").append(isSuccess).append(", idx: ").append(idx);
        // Success counts up, flags the app and sets state 4. Failure counts up and sets state 3.
        // Together the two counters drive checkAllFinished.
        if (isSuccess) {
            installedSuccessNum = installedSuccessNum + 1;
            installedFlagList.set(idx, true);
            adapter.setItemState(idx, 4);
        } else {
            installedFailedNum = installedFailedNum + 1;
            adapter.setItemState(idx, 3);
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        builder.append(", first visible pos is ").append(firstVisiblePosition).append(", last visible pos is ").append(lastVisiblePosition);

        // child views are indexed from the first visible item
        View view = listView.getChildAt(idx - firstVisiblePosition);
        // if idx between first and last, means current item is still visble
        if (idx >= firstVisiblePosition && idx <= lastVisiblePosition) {
            if (view != null) {
                Logger2.info(TAG, "updateInstallState(), visible item, need to update view, and view is not null");
                updateItemStatus(isSuccess, view);
            }
        }
        // After a cancel, the notification set by sendAppTransfer is not refreshed on each
        // install.
        if (background) {
            if (!cancelled) {
                sendAppTransfer();
            }
        }
        builder.append(", mInstalledSuccessNum is ").append(installedSuccessNum).append(", mInstalledFailedNum is ").append(installedFailedNum);
        Logger2.info(TAG, builder.toString());

        checkAllFinished();
    }

    public final void checkAllFinished() {
        // Finished only when installed successes and install failures together reach appCount.
        // A cancelled transfer never reports completion, and completion is reported only once.
        if (!completionReported && appCount == installedSuccessNum + installedFailedNum) {
            if (!cancelled) {
                completionReported = true;
                // Polling is stopped before the results go to the callback, so no further progress
                // queries are made.
                if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService.shutdown();
                }
                if (callback != null) {
                    callback.onInstallApkCompleted2(appList, installedFlagList);
                }
            }
        }
    }

    /**
     * The bar's max is 100 from initViews, so totalProgress is a percent.
     */
    public final void updateTotalProgress(int totalProgress) {
        if (totalApkProgress != null) {
            totalApkProgress.setProgress(totalProgress);
        }
        if (percentText != null) {
            if (totalProgress == COMPLETE) {
                percentText.setVisibility(View.INVISIBLE);
            } else {
                percentText.setText(totalProgress + "%");
            }
        }
        if (totalProgress == COMPLETE) {
            // Dereferences the scheduler, so it relies on initViews having created one.
            scheduledExecutorService.shutdown();
            if (isAdded()) {
                tipsText.setText(getResources().getString(R.string.ios_app_download_tips_title_two));
            }
            downloadTipsText.setVisibility(View.INVISIBLE);
            Logger2.info(TAG, "download complete, shutdown update");
        }
    }

    /**
     * update download progress of all apks
     *
     * @param map contains downloadinfo entries, key-value is package name-> details
     */
    public void updateAllProgress(HashMap<String, DownloadTaskStatus> map) {
        // Progress can arrive after the fragment is detached; getResources would then throw, so
        // the update is dropped.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (map == null || map.isEmpty()) {
            Logger2.warn(TAG, "setAllApkDownloadProgress, progress map is null");
            return;
        }
        long downloadSize = 0;
        long temp = 0;
        boolean isDownLoading = true;
        int index = 0;
        // index advances even for packages missing from the map, so appList.get(index) and
        // updateCompletedIndex stay aligned with packageNames.
        for (String app : packageNames) {
            DownloadTaskStatus info = map.get(app);
            if (info == null) {
                index = index + 1;
                continue;
            }
            // The total counts only packages present in the map, using their reported totals
            // rather than totalSize.
            temp = temp + info.getTotal();
            downloadSize = downloadSize + info.getDownloaded();
            // Status codes 8 and 16 count as failed and 4 counts as finished here.
            boolean isFailed = info.getStatus() == 8 || info.getStatus() == 16;
            boolean isFinish = info.getStatus() == 4;
            // update communicate text if not update yet
            if (!isFinish && isDownLoading && !isFailed && isAdded()) {
                if (downloadSize > 0) {
                    tipsText.setText(getResources().getString(R.string.ios_app_download_tips_title, appList.get(index).getAppName()));
                    isDownLoading = false;
                }
            }
            updateCompletedIndex(isFinish, index);
            index = index + 1;
        }
        // Long arithmetic keeps downloadSize * 100 from overflowing, and a zero total yields 0
        // instead of dividing by zero. For example, 30 MB of 120 MB gives 3000 / 120 = 25.
        int progress = temp == 0 ? 0 : (int) ((downloadSize * 100) / temp);
        Logger2.infoConcat(TAG, "total size is ", temp, ", downloadSize is ", downloadSize, ", progress is ", progress);
        updateTotalProgress(progress);
        appDetailInfo.setStatus(progress);
        appDetailInfo.setLabel(tipsText.getText().toString());
        if (background) {
            sendAppTransfer();
        }
        // Completion is also checked here, so the callback can fire on a progress update once the
        // install counts already add up.
        checkAllFinished();
    }

    /**
     * idx is boxed, so remove calls Set.remove(Object) on the index value. Set has no positional
     * remove, so there is no ambiguity.
     */
    public final void updateCompletedIndex(boolean isFinished, int idx) {
        if (isFinished) {
            completedIndex.add(idx);
        } else {
            completedIndex.remove(idx);
        }
    }

    /**
     * callbacks of the download page
     *
     */
    public interface DownloadCallback {
        /**
         * show dialog when need to cancel download
         */
        void showCancelDownloadDialog();

        /**
         * notify complete of installing
         *
         * @param pkgList apps to install
         * @param resultList whether each app was installed
         */
        void onInstallApkCompleted2(List<AppDetails> pkgList, List<Boolean> resultList);
    }
}
