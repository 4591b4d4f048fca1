/*
 * Runs a staged screen that restores apps from a package list read from a file named in the launch
 * intent. It moves through four fragments chosen by currentFragmentType: 1 prepare, 2 app info, 3
 * download and 4 report. loadAppList fills appPkgList and appCount and can start the download
 * controller's task. The controller reports back through MessageHandler on the main looper, whose
 * cases update progress, store appDetailMap and switch fragments. The user's selection flows
 * through onAppsSelected into needPkgList and needAppList; switchDownloadFragment then hands a
 * package-to-details map to the controller, and onInstallApkCompleted2 shows the report. Dialog
 * ids 523, 524 and 525 route button presses back into onButtonClick, while two broadcast receivers
 * feed notification actions and connectivity changes into the same flow.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.clone.fragment.IOSAppDownloadFragment;
import com.huawei.android.clone.fragment.IOSAppInfoFragment;
import com.huawei.android.clone.fragment.IOSBaseFragment;
import com.huawei.android.clone.fragment.IOSPrepareFragment;
import com.huawei.android.clone.fragment.IOSTransferReportFragment;
import com.huawei.android.clone.receiver.NotifyBroadcastReceiver;
import com.huawei.cp3.widget.WidgetBuilder;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.backup2.DialogHelper;
import app.backup2.SpaceCache;
import app.backup.util.ReportCacheState;
import app.util3.EmptyChecks;
import app.util3.FileUtils2;
import app.util3.IntentHelper;
import app.download2.AppDetails;
import app.download2.AppDownloadManager;
import app.download2.DownloadController;
import app.json2.BundleUtils;
import app.clone2.RingUtil;
import app.log.Logger2;
import app.hotspot.MobileDataUtil;
import clone.notify.IosTransferNotification;
import app.progress.IosAppConfigParser;
import app.clone.report.BiUtil;
import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import service.ServiceBindCallback;
import app.ui.UiUtil;
import app.util2.DrawUtils;
import app.util2.SafeActivityUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class IOSTransferActivity extends BindAppProcessorServiceActivity
        implements IOSPrepareFragment.OnRetryListener, IOSAppInfoFragment.AppSelectListener,
        IOSAppDownloadFragment.DownloadCallback, IOSBaseFragment.BaseFragmentListener, View.OnClickListener {

    private static final String TAG = "IOSTransferActivity";
    /**
     * Set in onPause and cleared in onResume; while true, onAppsSelected posts notification 5
     * instead of showing the confirmation dialog.
     */
    public boolean paused = false;

    public BroadcastReceiver notifyReceiver = null;
    public HashMap<String, AppDetails> appDetailMap = null;
    public MessageHandler handler = null;
    public DownloadController downloadManager = null;
    public HandlerThread handlerThread = null;

    public IOSPrepareFragment prepareFragment;
    public IOSAppInfoFragment appInfoFragment;
    public IOSAppDownloadFragment downloadFragment;
    public IOSTransferReportFragment reportFragment;
    /**
     * Type of the fragment on screen as mapped by getCurrentFragment: 1 prepare, 2 app info, 3
     * download, 4 report, and any other value maps to null. It is saved under last_type and read
     * back in onCreate and onRestoreInstanceState, and NetworkReceiver uses it to pick which
     * fragment hears connectivity changes.
     */
    public int currentFragmentType = -1;

    /**
     * True when the launch intent carries the application_fail_reason extra; it is passed once to
     * IOSAppInfoFragment.newInstance.
     */
    public boolean hasFailReason;
    public IosTransferNotification pageController;
    public boolean userCancelled = false;  // 用户取消下载
    public int appCount = 0;  // iOS设备app应用数量
    public int detailQueryDone = 0; // 查询应用详细信息完成数
    public List<String> appPkgList;
    public List<String> needPkgList = null; // 开始传输后，需要传输的app列表
    public List<AppDetails> needAppList = null; // 开始传输后，需要传输的app的 appDetailInfo信息
    public NetworkReceiver networkReceiver;
    /**
     * Set when the user accepts dialog 524 or when message 101 arrives; switchDownloadFragment
     * turns it into download mode 3 instead of 2.
     */
    public boolean allowMobileNetwork = false;

    /**
     * Pushes the background flag to all four fragments without null checks, so the fragments
     * created in onInitViews must exist before onPause or onResume call this.
     */
    private void setFragmentsPaused(boolean isPaused) {
        prepareFragment.setBackground2(isPaused);
        appInfoFragment.setBackground2(isPaused);
        downloadFragment.setBackground2(isPaused);
        reportFragment.setBackground2(isPaused);
    }

    /**
     * Installs a one-shot bind callback. Once the service binds with a non-null appProcessor, an
     * AppDownloadManager receives the processor, startRestoreApps runs, and the callback clears
     * itself. If appProcessor is null, the callback returns before clearing, so it stays in place
     * for a later bind.
     */
    @Override
    public void clearBindCallback() {
        bindCallback = new ServiceBindCallback() {
            @Override
            public void onServiceBound() {
                if (appProcessor == null) {
                    Logger2.debug(TAG, "appProcessorService is null.");
                    return;
                }
                // Only the AppDownloadManager implementation accepts a processor; any other
                // controller type leaves restore unstarted here.
                if (downloadManager instanceof AppDownloadManager) {
                    ((AppDownloadManager) downloadManager).setProcessor(appProcessor);
                    startRestoreApps();
                }
                bindCallback = null;
            }
        };
    }

    /**
     * 点击下载按钮
     *
     * @param pkgList pkgList
     * @param appList  appList
     */
    @Override
    public void onAppsSelected(List<String> pkgList, List<AppDetails> appList) {
        if (pkgList == null || appList == null) {
            Logger2.warn(TAG, "onDownloadButtonClick, pkgList or appList is null");
            return;
        }

        Logger2.infoConcat(TAG, "onDownloadButtonClick() isEqualSize is ",
                pkgList.size() == appList.size());
        downloadFragment.initAppList3(pkgList, appList);

        // The selection is stored before the network check, so a later switchDownloadFragment
        // (from dialog 524 or message 101) still has it even when this call stops at the
        // disconnected toast.
        needPkgList = pkgList;
        needAppList = appList;
        if (!UiUtil.isNetworkConnected(this)) {
            Toast.makeText(this, StringResources.alert_net_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }
        // When MobileDataUtil.isWifiNetworkActive reports true, the user must confirm before
        // downloading. In the background, notification 5 is posted. In the foreground, dialog 524
        // is shown, and its positive button reaches switchDownloadFragment through onButtonClick.
        // Otherwise the download screen opens directly.
        boolean useMobileData = MobileDataUtil.isWifiNetworkActive(this);
        Logger2.infoConcat(TAG, "onDownloadButtonClick use mobile data: ", useMobileData);
        if (useMobileData) {
            if (paused) {
                pageController.sendMobileReminderNotification2(5);
            } else {
                DialogHelper.showMessageDialogWithText(this,
                        getResources().getString(StringResources.ios_app_install_reminder_title),
                        String.format(Locale.ROOT,
                                getResources().getString(StringResources.ios_app_install_network_tips),
                                getWifiOrWlanName()),
                        getString(StringResources.ios_app_install_continue_download),
                        getString(StringResources.cancel),
                        this, 524, false, false);
            }
        } else {
            switchDownloadFragment();
        }
    }

    @Override
    public void onInitViews() {
        // Creates the handler, the controller and all four fragments together. The guard makes a
        // repeated call keep the existing instances, and the prepare and download fragments share
        // the same controller instance.
        if (downloadManager == null || handler == null) {
            handlerThread = new HandlerThread("Message Handler");
            handlerThread.start();
            // The handler is bound to the main looper, so every MessageHandler case runs on the UI
            // thread and can touch fragments directly.
            handler = new MessageHandler(getMainLooper());
            downloadManager = new AppDownloadManager(this, handler);
            prepareFragment = IOSPrepareFragment.newInstance(downloadManager);
            // A BadParcelableException while inspecting the extras is logged and leaves
            // hasFailReason false.
            try {
                if (getIntent() != null && getIntent().getExtras() != null
                    && IntentHelper.hasExtraSafe(getIntent(), "application_fail_reason")) {
                    hasFailReason = true;
                }
            } catch (BadParcelableException e) {
                Logger2.error(TAG, "hasExtra err.");
            }
            appInfoFragment = IOSAppInfoFragment.newInstance(hasFailReason);
            downloadFragment = IOSAppDownloadFragment.newInstance(downloadManager);
            reportFragment = IOSTransferReportFragment.newInstance();
        }

        if (pageController == null) {
            pageController = IosTransferNotification.getInstance(this);
        }
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        if (actionBar != null) {
            Drawable backIcon = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
            ActionBarHelper helper = new ActionBarHelper(actionBar, this);
            // When WidgetBuilder.isEmui50 returns true, the action bar's home-as-up option is
            // used. Otherwise ActionBarHelper sets a start icon with this activity as click
            // listener, and onClick handles the press.
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                helper.setStartIcon(true, backIcon, this);
            }
            helper.setTitle(getResources().getString(StringResources.ios_app_scan_title));
        }
    }

    @Override
    public void onButtonClick(int dialogId, View dialogView, int buttonId) {
        // Handles three confirmation dialogs, and only the positive button acts. Dialog 525
        // cancels the running download, 524 permits mobile network and opens the download screen,
        // and 523 stops the controller and leaves.
        switch (dialogId) {
            case 525:
                Logger2.infoConcat(TAG, "DIALOG_IOS_APP_CANCEL_DOWNLOAD  ", buttonId);
                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    downloadFragment.cancelDownload2();
                }
                break;
            case 524:
                Logger2.infoConcat(TAG, "DIALOG_IOS_APP_MOBILE_REQUEST  ", buttonId);
                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    allowMobileNetwork = true;
                    switchDownloadFragment();
                }
                break;
            case 523:
                Logger2.infoConcat(TAG, "DIALOG_IOS_APP_CANCEL  ", buttonId);
                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    if (null != downloadManager) {
                        downloadManager.reset();
                        downloadManager.stopDownload(true);
                    }
                    // Marking the cancel keeps onPause from putting fragments in background mode
                    // or sending transfer updates while the activity closes.
                    userCancelled = true;
                    // When app details are already loaded, only this activity finishes; otherwise
                    // BackupAppManager.finishAll is called.
                    if (appCount != 0 && appDetailMap != null && !appDetailMap.isEmpty()) {
                        finish();
                    } else {
                        BackupAppManager.getInstance().finishAll();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        if (!isActivityAlive()) {
            return;
        }
        setContentView(LayoutIds.activity_iostransfer);
        RingUtil.adjustMarginById(this, ResourceIds.progress_appinfo_layout);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            IOSBaseFragment currentFragment = getCurrentFragment(currentFragmentType);
            transaction.add(ResourceIds.ios_progress_appinfo_display, currentFragment);
            transaction.commit();
        }
    }

    @Override
    public void onDialogDismiss(int dialogId) {
    }

    @Override
    public void onWaitFinished() {
    }

    /**
     * 退出弹框
     */
    @Override
    public void onRetry() {
        // Shown for back, home and the prepare screen's retry callback; the answer arrives in
        // onButtonClick as dialog 523.
        DialogHelper.showMessageDialogWithText(this, "",
                getResources().getString(StringResources.cancel_alart_tips),
                getString(StringResources.btn_ok),
                getString(StringResources.cancel),
                IOSTransferActivity.this, 523, false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the current fragment first, and then request 15 is handled
        // here. Result 1001 starts the controller task when the network is up and appPkgList has
        // entries; any other result finishes the activity.
        super.onActivityResult(requestCode, resultCode, data);
        IOSBaseFragment currentFragment = getCurrentFragment(currentFragmentType);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode != 15) {
            return;
        }
        switch (resultCode) {
            case 1001:
                Logger2.debug(TAG, "Agree to the agreement.");
                if (UiUtil.isNetworkConnected(this) && EmptyChecks.isCollectionNotEmpty(appPkgList)) {
                    downloadManager.startTask(appPkgList);
                }
                break;
            default:
                Logger2.debug(TAG, "Do not agree.");
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onRetry();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Finishes for either the framework's icon1 view id, looked up by name at runtime, or the
        // layout's left_icon id.
        if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || view.getId() == ResourceIds.left_icon) {
            finish();
        } else {
            Logger2.debug(TAG, "onClick could not find id");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "life_cycle:onCreate.");
        // Marks a transfer as running in SpaceCache, then restores last_type, or starts at type 1
        // on a fresh launch, before calling super.
        SpaceCache.getInstance().setTransferring(true);
        if (savedInstanceState != null) {
            currentFragmentType = BundleUtils.getInt(savedInstanceState, "last_type");
        } else {
            currentFragmentType = 1;
        }
        super.onCreate(savedInstanceState);
        // The package list is parsed only on a fresh start; after recreation, appPkgList is not
        // reloaded here.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                parseIntentAppList(intent);
            }
        }
        // Any earlier receiver is unregistered before a new one is built around the current
        // handler, so two notify receivers are never registered at once.
        if (notifyReceiver != null) {
            unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }
        notifyReceiver = new NotifyBroadcastReceiver(handler);

        IntentFilter notifyFilter = new IntentFilter();
        notifyFilter.addAction("ACTION_APPS_MOBILE_REMINDER");
        notifyFilter.addAction("ACTION_APPS_ALL_SELECT_AND_DOWNLOAD");
        // Registered with a broadcast permission, so only senders holding it can deliver the
        // mobile-reminder and select-all-download actions.
        registerReceiver(notifyReceiver, notifyFilter,
                "com.brarodor.android.clone.permission.BROADCAST_NOTIFICATION", null);
        registerNetworkReceiver();
    }

    @Override
    public void onDestroy() {
        // Tears down the network receiver, the fragments and the controller, then the notification
        // receiver and the handler thread. The controller is stopped with false here, whereas
        // dialog 523 passes true.
        unregisterReceiver(networkReceiver);
        releaseFragments();

        if (downloadManager != null && handler != null) {
            downloadManager.reset();
            downloadManager.stopDownload(false);
        }

        if (notifyReceiver != null) {
            unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }

        if (null != handlerThread) {
            handlerThread.quitSafely();
            handlerThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.info(TAG, "life_cycle:onNewIntent.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            onRetry();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Unless the user already cancelled, fragments go into background mode and the current one
        // gets sendAppTransfer.
        if (!userCancelled) {
            setFragmentsPaused(true);
            IOSBaseFragment currentFragment = getCurrentFragment(currentFragmentType);
            if (currentFragment != null) {
                currentFragment.sendAppTransfer();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        Logger2.info(TAG, "life_cycle:onRestoreInstanceState.");
        super.onRestoreInstanceState(savedInstanceState);
        currentFragmentType = BundleUtils.getInt(savedInstanceState, "last_type");
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // Clears notification 5, the one onAppsSelected posts while paused, before returning
        // fragments to foreground mode and resetting the current one.
        if (pageController != null) {
            pageController.clearBackupNotification(5);
        }

        setFragmentsPaused(paused);
        IOSBaseFragment current = getCurrentFragment(currentFragmentType);
        if (current != null) {
            current.resetTransfer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            Logger2.error(TAG, "life_cycle:onSaveInstanceState fail,outState is null");
            return;
        }
        Logger2.info(TAG, "life_cycle:onSaveInstanceState.");
        // Only last_type and key_select_data_normal are written; last_type is what onCreate and
        // onRestoreInstanceState read back.
        outState.putInt("last_type", currentFragmentType);
        outState.putBoolean("key_select_data_normal", false);
    }

    @Override
    public void onActionDone() {
        // Setting userCancelled first stops onPause from notifying while the download directory is
        // cleared and every activity is finished.
        userCancelled = true;
        downloadManager.clearDownloadDir();
        BackupAppManager.getInstance().finishAll();
    }

    /**
     * Each fragment is null-checked, so this also runs when onInitViews never created them.
     */
    public final void releaseFragments() {
        if (prepareFragment != null) {
            prepareFragment.resetTransfer();
        }
        if (appInfoFragment != null) {
            appInfoFragment.resetTransfer();
        }
        if (downloadFragment != null) {
            downloadFragment.resetTransfer();
        }
        if (reportFragment != null) {
            reportFragment.resetTransfer();
        }
    }

    /**
     * Decides what to download after the space check. With no selected packages, every app from
     * getPkgList and getAppList goes to onAppsSelected. With a selection and countAppsWithData
     * above 0, this activity is brought to the front with isShowPermissionDialog set on
     * appInfoFragment and the status bar collapsed, and no download starts here. Otherwise only
     * the selected lists are passed on.
     */
    public final void handleDownloadStart(boolean needPkgListEmpty) {
        if (needPkgListEmpty) {
            onAppsSelected(appInfoFragment.getPkgList(), appInfoFragment.getAppList());
        } else if (appInfoFragment.countAppsWithData() > 0) {
            Intent intent = new Intent(IOSTransferActivity.this.getApplicationContext(),
                IOSTransferActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowPermissionDialog", true);
            appInfoFragment.setArguments(bundle);
            SafeActivityUtils.startActivitySafely(this, intent, TAG);
            UiUtil.collapseStatusBar(IOSTransferActivity.this.getApplicationContext());
        } else {
            onAppsSelected(appInfoFragment.getNeedPkgList(), appInfoFragment.getNeedAppList());
        }
    }

    public List<String> getAppList() {
        return appPkgList;
    }

    public void setAppList(List<String> appList) {
        this.appPkgList = appList;
    }

    /**
     * Starts the controller task for appPkgList only when at least one app was listed and the
     * network is connected; in other cases it returns without retrying.
     */
    public final void startRestoreApps() {
        if (downloadManager == null) {
            Logger2.warn(TAG, "appDownloadManger = null ! can not query.");
            return;
        }
        if (appCount > 0) {
            if (UiUtil.isNetworkConnected(this)) {
                downloadManager.startTask(appPkgList);
                Logger2.info(TAG, "Success to start restore app task.");
            }
        }
    }

    /**
     * Clears notification 3, replaces the display with appInfoFragment and records type 2 so that
     * connectivity changes go to it.
     */
    public final void switchAppInfoFragment() {
        Logger2.info(TAG, "switchAppInfoFragment()");
        if (!isActivityAlive()) {
            return;
        }

        pageController.clearBackupNotification(3);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ResourceIds.ios_progress_appinfo_display, appInfoFragment);
        transaction.commit();
        currentFragmentType = 2;
    }

    /**
     * Shows the download screen and records type 3. It then sends the selection to the controller
     * with mode 3 when mobile network is allowed, or 2 otherwise.
     */
    public final void switchDownloadFragment() {
        Logger2.info(TAG, "switchDownloadFragment()");
        if (!isActivityAlive()) {
            return;
        }
        // Clears notifications 5 and 4 so that no pending reminder remains once downloading is on
        // screen.
        pageController.clearBackupNotification(5);
        pageController.clearBackupNotification(4);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ResourceIds.ios_progress_appinfo_display, downloadFragment);
            transaction.commit();
        }
        currentFragmentType = 3;
        int use4GDownload;
        if (allowMobileNetwork) {
            use4GDownload = 3;
        } else {
            use4GDownload = 2;
        }

        HashMap<String, AppDetails> neededDetailsMap;
        // Pairs the two lists by index, so needAppList needs at least needPkgList.size() entries.
        // For packages [a, b] and details [A, B], the map is {a=A, b=B}, and a repeated package
        // keeps the later details.
        if (null != needPkgList) {
            neededDetailsMap = new HashMap<>();
            int needSize = needPkgList.size();
            for (int i = 0; i < needSize; i++) {
                neededDetailsMap.put(needPkgList.get(i), needAppList.get(i));
            }
            downloadManager.updateAppDetails(use4GDownload, neededDetailsMap);
        } else {
            Logger2.error(TAG, "switchDownloadFragment needPkgList is null");
        }
    }

    /**
     * Returns msg.obj as a package name when it is a String; any other payload, or a null message,
     * gives null.
     */
    public final String parseMessagePkg(Message msg) {
        if (msg == null) {
            return null;
        }
        Object obj = msg.obj;
        if (obj instanceof String) {
            return (String) obj;
        }
        return null;
    }

    /**
     * Handles the all-details-done message. A ReportCacheState payload replaces appDetailMap,
     * while any other payload keeps the previous map. A non-empty map fills the app list, sets
     * prepare progress to appCount of appCount and switches to type 2; otherwise the prepare
     * screen shows its no-file state.
     */
    public final void handleAllAppDetails(Message msg) {
        Object obj = msg.obj;
        ReportCacheState cacheState = null;

        // 获取app详细信息
        if (obj instanceof ReportCacheState) {
            cacheState = (ReportCacheState) obj;
        }
        if (null != cacheState) {
            appDetailMap = cacheState.getCacheEntries();
        }

        if (appDetailMap != null && !appDetailMap.isEmpty()) {
            Logger2.infoConcat(TAG, "MSG_ID_ALL_APP_DETAILS_QUERY_DONE, get app num is:",
                appDetailMap.size());

            // 初始化界面
            appInfoFragment.initAppList4(appDetailMap);
            prepareFragment.updateProgress(appCount, appCount);
            switchAppInfoFragment();
        } else {
            Logger2.warn(TAG, "MSG_ID_ALL_APP_DETAILS_QUERY_DONE, download invalid app information");
            prepareFragment.showNoFileState();
        }
    }

    /**
     * Counts only payloads equal to Boolean true; a false or missing payload still refreshes
     * progress with the unchanged count. With appCount 10 and three successes, the prepare screen
     * shows 3 of 10.
     */
    public final void handleOneAppDetails(Message msg) {
        // 查询成功后
        Object obj = msg.obj;
        if (obj instanceof Boolean) {
            if ((Boolean) obj) {
                detailQueryDone++;
            }
        }
        Logger2.infoConcat(TAG, "MSG_ID_ONE_APP_DETAILS_QUERY_DONE, download app details progress is: ",
                detailQueryDone, "/", appCount);

        prepareFragment.updateProgress(detailQueryDone, appCount);
    }

    /**
     * Passes a HashMap progress payload to the download fragment; other payload types are ignored.
     */
    public final void handleDownloadProgress(Message msg) {
        Object obj = msg.obj;
        if (!(obj instanceof HashMap)) {
            return;
        }

        // 更新App下载进度
        HashMap progressMap = (HashMap) obj;
        Logger2.info(TAG, "MSG_ID_QUERY_ALL_APK_DOWNLOAD_PROGRESS");
        downloadFragment.updateAllProgress(progressMap);
    }

    /**
     * Marks a String package as downloaded; non-String payloads are dropped without logging.
     */
    public final void handleApkDownloadComplete(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof String) {
            String pkg = (String) obj;

            // update apk download state
            Logger2.infoConcat(TAG, "MSG_ID_ONE_APK_DOWNLOAD_COMPLETE, pkg is ", pkg);
            downloadFragment.updateDownloadState2(pkg, true);
        }
    }

    public final void updateApkInstallState(String pkg, boolean success) {
        downloadFragment.updateInstallState2(pkg, success);
    }

    /**
     * Runs the download action posted as message 102. It returns early when no details are loaded;
     * otherwise it refreshes the selection and evaluates free space. The flag from hasEnoughSpace
     * acts as an overflow flag: true shows the overflow notice, and false proceeds to
     * handleDownloadStart.
     */
    public final void executeDownloadClick() {
        Logger2.info(TAG, "EXECUTE_DOWNLOAD_CLICK");
        if (appDetailMap == null || appDetailMap.isEmpty()) {
            return;
        }
        appInfoFragment.resetTransfer();
        appInfoFragment.collectSelectedApps();
        boolean needPkgListEmpty = appInfoFragment.getNeedPkgList().isEmpty();
        boolean spaceOverflow = appInfoFragment.hasEnoughSpace(needPkgListEmpty);

        if (spaceOverflow) {
            appInfoFragment.notifySizeOverflow();
        } else {
            handleDownloadStart(needPkgListEmpty);
        }
    }

    @Override
    public void showCancelDownloadDialog() {
        Logger2.info(TAG, "onCancelDownload(), try to cancel");
        DialogHelper.showMessageDialogWithText(IOSTransferActivity.this, "",
                getResources().getString(StringResources.cancel_alart_tips),
                getString(StringResources.btn_ok),
                getString(StringResources.cancel),
                IOSTransferActivity.this, 525, false, false);
    }

    /**
     * Maps a fragment type to its instance; unknown types, such as the initial -1, return null.
     */
    public final IOSBaseFragment getCurrentFragment(int currentType) {
        IOSBaseFragment fragment;
        switch (currentType) {
            case 1:
                fragment = prepareFragment;
                break;
            case 2:
                fragment = appInfoFragment;
                break;
            case 3:
                fragment = downloadFragment;
                break;
            case 4:
                fragment = reportFragment;
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    /**
     * Reads the APPLICATION_LIST extra as a file name and loads the list only when the intent has
     * extras and the name is non-empty.
     */
    public final void parseIntentAppList(Intent intent) {
        String appListFileName = IntentHelper.getSafeString(intent, "APPLICATION_LIST");
        if (intent.getExtras() != null && !TextUtils.isEmpty(appListFileName)) {
            loadAppList(getApplicationContext(), appListFileName);
            setAppList(appPkgList);
        }
    }

    /**
     * Resolves the name to a path with FileUtils2, parses the file into appPkgList and sets
     * appCount. A missing file only logs and leaves both unchanged. After reporting the count,
     * this configures prepareFragment, which must already exist. It starts the restore at once
     * unless SpaceCache allows app data cloning.
     */
    public final void loadAppList(Context context, String fileName) {
        String appListFilePath = FileUtils2.getAppListPath(fileName);
        File appListFile = new File(appListFilePath);
        if (!appListFile.exists()) {
            Logger2.warnConcat(TAG, "The app list file: ", appListFilePath, " is not exist!");
            return;
        }
        appPkgList = new IosAppConfigParser(context, appListFile).getAndroidAppList(context);
        appCount = appPkgList.size();
        Logger2.warnConcat(TAG, "Success to get app list, ", appPkgList);
        // bi上报iOS应用接收数量
        BiUtil.reportIosAppNum(context, appPkgList.size());

        prepareFragment.setTransferType(appCount);
        if (!SpaceCache.getInstance().isAppDataCloneAllowed()) {
            startRestoreApps();
        }
    }

    /**
     * Handles message 101. Mobile network is allowed without showing dialog 524, and then the
     * download screen opens.
     */
    public final void switchToMobileDownload() {
        Logger2.info(TAG, "SWITCH_DOWNLOAD_FRAGMENT, allow mobile network");
        allowMobileNetwork = true;
        switchDownloadFragment();
    }

    /**
     * Listens for Wi-Fi state, network state and connectivity actions, though NetworkReceiver acts
     * only on the connectivity one. The receiver is stored so that onDestroy can unregister it.
     */
    public final void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onInstallApkCompleted2(List<AppDetails> installApps, List<Boolean> resultList) {
        if (!isActivityAlive()) {
            return;
        }
        boolean isListsInvalid = installApps == null || resultList == null;
        if (!isListsInvalid) {
            Logger2.infoConcat(TAG, "onInstallApkCompleted(), list.size(): ", installApps.size(),
                    " resultList: ", resultList.size());
        }
        reportFragment.setReportData(installApps, resultList);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ResourceIds.ios_progress_appinfo_display, reportFragment);
            transaction.commit();
        }
        currentFragmentType = 4;
    }

    /**
     * 下载界面的handler
     */
    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int msgId = msg.what;
            String pkg;
            switch (msgId) {
                case 0:
                    handleOneAppDetails(msg);
                    break;
                case 1:
                    handleAllAppDetails(msg);
                    break;
                case 7:
                    handleDownloadProgress(msg);
                    // Drops any progress messages still queued, so a backlog collapses into the
                    // update just applied.
                    removeMessages(7);
                    break;
                case 4:
                    handleApkDownloadComplete(msg);
                    break;
                case 6:
                    pkg = parseMessagePkg(msg);
                    Logger2.infoConcat(TAG, "MSG_ID_ONE_APK_INSTALL_COMPLETE, pkg is ", pkg);
                    updateApkInstallState(pkg, true);
                    break;
                case 5:
                    pkg = parseMessagePkg(msg);
                    Logger2.infoConcat(TAG, "MSG_ID_ONE_APK_INSTALL_FAILED, pkg is ", pkg);
                    updateApkInstallState(pkg, false);
                    break;
                case 8:
                    pkg = parseMessagePkg(msg);
                    Logger2.infoConcat(TAG, "MSG_ID_ONE_APK_DOWNLOAD_FAILED, pkg is ", pkg);
                    // A download failure is shown through the install-state path with false, the
                    // same as an install failure.
                    updateApkInstallState(pkg, false);
                    break;
                case 102:
                    executeDownloadClick();
                    break;
                case 101:
                    switchToMobileDownload();
                    break;
                default:
                    Logger2.warnConcat(TAG, "nonsupport message: ", msgId);
            }
        }
    }

    /**
     * NetworkReceiver
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts are acted on, and only on the download (type 3) or app
            // info (type 2) screen; other screens just log the type.
            if (intent == null) {
                Logger2.info(TAG, "NetworkReceiver fail:intent is null");
                return;
            }
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            if (currentFragmentType == 3) {
                if (downloadFragment != null) {
                    downloadFragment.onNetworkChanged(intent);
                }
            } else if (currentFragmentType == 2) {
                if (appInfoFragment != null) {
                    appInfoFragment.onNetworkChange(intent);
                }
            } else {
                Logger2.infoConcat(TAG, "NetworkReceiver currentFragmentType：",
                        currentFragmentType);
            }
        }
    }

    /**
     * Holds one app's row state in public fields, which the getters and setters read and write
     * directly; skipped has a setter but no getter.
     */
    public static class AppDetailInfo {
        // name of this app
        public String label;
        // max progress of this app
        public int maxProgress;
        // current progress of this app
        public int currentProgress;
        // size level of this app
        public int sizeLevel;
        // size text of this app
        public String sizeText;
        // check status of this app
        public boolean checked;
        // whether this app needs install
        public boolean needInstall;
        // download or install status of this app
        public int status;
        // whether this app is skipped
        public boolean skipped = false;

        public String getLabel() {
            return this.label;
        }

        public int getMaxProgress() {
            return this.maxProgress;
        }

        public int getCurrentProgress() {
            return this.currentProgress;
        }

        public int getSizeLevel() {
            return this.sizeLevel;
        }

        public String getSizeText() {
            return this.sizeText;
        }

        public boolean isChecked() {
            return this.checked;
        }

        public int getStatus() {
            return this.status;
        }

        public boolean isNeedInstall() {
            return this.needInstall;
        }

        public void setProgress(int maxProgress, int currentProgress) {
            this.maxProgress = maxProgress;
            this.currentProgress = currentProgress;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Stores the level and builds sizeText by joining the first two strings from
         * DrawUtils.formatSpaceSize with no separator.
         */
        public void setSizeInfo(int sizeLevel, long sizeValue) {
            this.sizeLevel = sizeLevel;
            String[] fmtSize = DrawUtils.formatSpaceSize(sizeValue);
            this.sizeText = fmtSize[0] + fmtSize[1];
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setNeedInstall(boolean needInstall) {
            this.needInstall = needInstall;
        }

        public void setSkipped(boolean skipped) {
            this.skipped = skipped;
        }
    }
}
