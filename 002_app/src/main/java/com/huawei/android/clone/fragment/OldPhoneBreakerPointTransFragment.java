/*
 * Runs the sending phone's screen that moves a running clone from a USB link to a phone-created
 * Wi-Fi hotspot, shows a timed progress bar meanwhile, and then starts the clone. onCreateView
 * decides whether to use the 160 mode, registers this fragment's handler with
 * OldDeviceMsgRegistry, starts the first countdown and asks CloneProtOldPhoneAgent to open the
 * hotspot. Replies arrive as Messages in handleSpecificMessage and its helpers: a successful
 * hotspot reply starts a 15 second Wi-Fi timer, while failure codes fall back to the current link
 * through startClone2. Progress comes from chained CountDownTimer stages, where each stage's
 * onFinish may start the next one through startCountDown. Flags about the switch live in the
 * shared ConnectDataCache singleton and are set and cleared at several points here.
 */
package com.huawei.android.clone.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.common.module.AppMappingModule;
import com.huawei.android.clone.activity.sender.OldPhoneExecuteActivity;
import com.huawei.android.clone.activity.sender.OldPhoneGridSelectDataActivity;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.log.Logger2;

import app.backup2.DialogHelper;
import app.backup2.LocaleUtils;
import app.backup2.SpaceCache;

import app.backup.task.MediaModuleWorker;

import app.clone.report.BiTranUtil;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import clone.adapter.HighSpeedAdapter;

import app.model.ModuleItem;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util3.EmptyChecks;
import app.util3.StorageUtils;
import app.json2.JsonUtils;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;
import app.backup.util.AppFillingPreventionUtil;
import app.hotspot.WifiHotspotManager;
import app.hotspot.WifiManagerExUtil;
import app.transfer.BreakpointManager;
import app.transfer.OldDeviceLogic;
import app.transfer.OldDeviceMsgRegistry;
import app.melretec.UsbUtil;
import device.wifi.ConnectDataCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OldPhoneBreakerPointTransFragment extends AbsGridSelectFragment {
    /**
     * Used as a 15 s countdown length, as the Wi-Fi timer delay, and as the 15 s tick interval of
     * stage 3.
     */
    private static final int FIFTEEN_SECONDS = 15000;

    /**
     * Cap for progressTicks, so stages 3 and 6 stop at 90 + 9 = 99 percent and never reach 100.
     */
    private static final int MAX_COUNT_OLD_PHONE = 9;

    /**
     * Percent ceiling for stages 11, 2 and 5; stage 12 carries progress on from here to 100.
     */
    private static final int MAX_PROCESS_DATA = 90;

    /**
     * Seconds divisor in stage 1, so its 80 percent range is spread over 60 seconds.
     */
    private static final int MAX_PROCESS_DATA_TIME = 60;

    private static final int TEN_SECONDS = 10000;

    private static final String TAG = "OldPhoneBreakerPointTransFragment";

    /**
     * Length of stage 3 in milliseconds, which is 140 seconds with one tick every 15 seconds.
     */
    private static final int VALUE_FOURTEEN = 140000;

    /**
     * Length of stage 6 in milliseconds.
     */
    private static final int VALUE_SIXTY = 60000;

    private static final int VALUE_THOUSAND = 1000;

    /**
     * Static, so every instance shares it: newInstance overwrites it and finishOnFail reads it.
     */
    public static boolean startedNormally = true;

    /**
     * Free space for the storage type from the arguments, computed in showLoadingAnim.
     */
    public long availableSpace;

    /**
     * Dialog opened by showAutoDeviceDialog; stage 4 of the countdown relabels, disables and
     * re-enables its positive button, and onDestroy dismisses it.
     */
    public HwDialogInterface mainDialog;

    /**
     * Written only by stage 4: false on each tick and after data is sent at the end, true when the
     * stage ends while checked modules are still loading.
     */
    public boolean modulesLoaded = true;

    /**
     * Holds only the most recently started timer, because startCountDown replaces it, so
     * cancelAllTimers stops that one alone.
     */
    public CountDownTimer countDownTimer;

    // wifi160失败超时使用
    public Timer wifiTimer;

    /**
     * checkDataAndSend always sets this and dataNotReady to opposite values.
     */
    public boolean dataReady = false;

    public boolean dataNotReady;

    /**
     * Time of the last storage query; it starts at 0, so the first sendData call always queries.
     */
    public long lastSendTime;

    /**
     * Found through UiUtil in initLayoutState; setProgress skips it while it is still null.
     */
    public ProgressBar progressBar;

    public TextView hasTimeText;

    public TextView timesText;

    /**
     * Taken from SpaceCache in onCreateView and handed to startClone2 on every fallback path.
     */
    public CloneProtDataDefine.CloneDataInfo cloneInfo;

    /**
     * Counts up by one on each tick of stages 3 and 6 and is held at MAX_COUNT_OLD_PHONE.
     */
    public int progressTicks = 0;

    /**
     * Defaults to 2 when the fragment has no arguments, for example the instance built in
     * handleFragmentMessage.
     */
    public int storageType = 2;

    /**
     * Set by doCancelClone when it finds a Wi-Fi switch still in progress.
     */
    public boolean needNetRestore;

    /**
     * Chosen once in onCreateView; it selects the intro strings and is passed in the hotspot open
     * request.
     */
    public boolean useWifi160;

    /**
     * Kept so that showSwitchFailedToast can cancel an earlier toast before showing a new one.
     */
    public Toast toast2;

    /**
     * Dismissed in onDestroy if it is showing, the same as thirdDialog.
     */
    public HwDialogInterface secondDialog;

    public HwDialogInterface thirdDialog;

    public int unusedCounter = 0;

    /**
     * Binds the progress views, enlarges the times text at the two largest font scales, and shows
     * the two notes only while modules are still loading.
     */
    @Override
    public void initLayoutState() {
        Logger2.info(TAG, "Init view of estimate space and time.");
        hasTimeText = (TextView) ViewUtils.findChildView(mContentView, R.id.tv_has_time);
        progressBar = UiUtil.showProgressBarInView(mContentView, R.id.pb_loading_time, R.id.pb_loading_time_native);
        timesText = (TextView) ViewUtils.findChildView(mContentView, R.id.tv_times);
        // Exact float match against the two scales that need the bigger, two-line, end-ellipsized
        // style.
        if (UiUtil.getFontScale(activity) == 3.2f || UiUtil.getFontScale(activity) == 2.0f) {
            UiUtil.setTextsScaleXLarge(activity, timesText);
            timesText.setLines(2);
            timesText.setEllipsize(TextUtils.TruncateAt.END);
        }
        TextView textViewLoaded = (TextView) ViewUtils.findChildView(mContentView, R.id.tv_no_support_loaded);
        TextView textViewNoLoad = (TextView) ViewUtils.findChildView(mContentView, R.id.tv_no_support_loading);
        // The two notes show only while loading is incomplete (isLoadFinished is this screen's back
        // handler).
        if (checkAllModulesLoadFinish()) {
            textViewLoaded.setVisibility(View.GONE);
            textViewNoLoad.setVisibility(View.GONE);
        } else {
            textViewLoaded.setVisibility(View.VISIBLE);
            textViewNoLoad.setVisibility(View.VISIBLE);
        }
        textViewLoaded.setOnClickListener(this);
        textViewNoLoad.setOnClickListener(this);
        // refreshLoad here only logs the value, so this call just records a starting value of 0.
        refreshLoad(0);
    }

    /**
     * Hook that onSetupFinished calls when the agent is still alive; it does nothing in this
     * class.
     */
    public void onReconnectCheck() {
    }

    /**
     * Stores action and storage type as arguments, but writes fragmentStartNormal to the static
     * field, so the newest instance decides the value for all instances.
     */
    public static OldPhoneBreakerPointTransFragment newInstance(
            int action,
            int storageType,
            boolean isHarmonyPhone,
            boolean fragmentStartNormal) {
        Bundle b = new Bundle();
        b.putInt("key_action", action);
        b.putInt("key_storage", storageType);
        OldPhoneBreakerPointTransFragment fragment = new OldPhoneBreakerPointTransFragment();
        fragment.setHarmonyPhone(isHarmonyPhone);
        startedNormally = fragmentStartNormal;
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void doCancelClone() {
        isActivityExit = true;

        // Checked before the flag is cleared so that needNetRestore records whether a Wi-Fi switch
        // was under way.
        if (ConnectDataCache.getInstance().isWifiSwitching()) {
            needNetRestore = true;
            ConnectDataCache.getInstance().setWifiSwitching(false);
        }

        cancelAllTimers();

        // Stores 1 as the clone result in the deviceInfo preferences before the summary is
        // reported.
        new NamedPrefs("deviceInfo").putInt("clone_result", 1);
        BiTranUtil.reportCloneSummary(activity);
        if (getActivity() != null) {
            ClickUtils.setClickEnabled(true, getActivity().getApplicationContext());
        }

        int title = R.string.restoreing_net_settings;
        showWaitDialog(getResources().getString(title), false);
        OldDeviceLogic.getInstance().stopOldDevice();
        WifiHotspotManager.resetWifiScanTime();
        MediaModuleWorker.getInstance().releaseCaches();
        BackupAppManager.getInstance().killServiceProcess();
        UsbUtil.stopTethering();
        getActivity().finish();
    }

    /**
     * Stage 11 is 15 s with 1 s ticks, raising progress toward 90 percent; its finish starts stage
     * 12.
     */
    public final void startInitialCountDown() {
        startCountDown(FIFTEEN_SECONDS, VALUE_THOUSAND, 11);
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 2000 to the handler and then
     * cancels both itself and the Timer, so it fires only once.
     */
    public class WifiTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(2000);
            cancel();
            cancelWifiTimer();
        }
    }

    /**
     * Stores the received text as the device id in ConnectDataCache, then acknowledges the
     * password with this phone's capacity before starting a handshake with an empty argument.
     */
    private void onPasswordReceived(String message) {
        Logger2.info(TAG, "Process receive wifi 160 password.");
        // 记录 密码
        ConnectDataCache.getInstance().setDeviceId(message);

        CapacityInfo oldPhoneCapacity = DataCache.getInstance().getOldPhoneCapacity();
        CloneProtOldPhoneAgent.getInstance().sendPasswordCheckOk(oldPhoneCapacity);
        CloneProtOldPhoneAgent.getInstance().shakeHand("");
    }

    @Override
    public void handleSpecificMessage(Message msg) {
        super.handleSpecificMessage(msg);

        Logger2.info(TAG, "processMsg: " + msg.what);

        switch (msg.what) {
            case 2054:
                handlePasswordMessage(msg);
                break;
            case 2113:
                dismissWaitDialog();
                jumpToExecuteActivity();
                break;
            case 2128:
                finishOnFail();
                break;
            case 2305:
                onUsbFallback();
                break;
            case 2316:
                handleFragmentMessage(msg);
                break;
            case 2321:
                handleAppMapping(msg);
                break;
            default:
                handleUsbMessage(msg);
                break;
        }
    }

    public final void handleHotspotInfo(Message msg) {
        // A non-String payload becomes null here, and JSON parsing then goes through the same try
        // block as a malformed reply.
        String message = (msg.obj instanceof String) ? (String) msg.obj : null;
        Logger2.infoWith(TAG, "receive 20302 msg：", message);
        try {
            JSONObject object = new JSONObject(message);
            boolean isOpenSuccess = JsonUtils.getBooleanOrDefault(object, "isOpenSuccess", false);
            // On a failed open the clone goes on over the current link: the data is reported, a
            // toast is shown and the clone starts with cloneInfo.
            if (!isOpenSuccess) {
                Logger2.warn(TAG, "open hotspot fail");

                AppFillingPreventionUtil.reportCloneData(cloneInfo);

                // 展示切换失败提示
                showSwitchFailedToast(activity);
                startClone2(cloneInfo);
                return;
            }

            // The hotspot's ssid and password are stored in the cache's model and serial fields.
            String name = JsonUtils.getString(object, "ssid");
            String password = JsonUtils.getString(object, "password");
            ConnectDataCache.getInstance().setDeviceModel(name);
            ConnectDataCache.getInstance().setDeviceSerial(password);
            // 保存热点创建状态
            ConnectDataCache.getInstance().setHotspotCreated(true);

            // Ongoing reconnects are stopped and the client is replaced before the 15 s timeout
            // starts.
            CloneProtOldPhoneAgent.getInstance().abortReconnecting();
            CloneProtOldPhoneAgent.getInstance().replaceClient();
            startWifi160Timer();

        } catch (JSONException e) {
            // parse error
            Logger2.error(TAG, "parse error");
        }
    }

    /**
     * Marks the switch as running, posts 2304 after one second, and schedules WifiTimerTask to
     * post 2000 after 15 seconds unless it is cancelled first.
     */
    public final void startWifi160Timer() {
        Logger2.info(TAG, "using 5G 160: need to transfer start wifi 160");
        ConnectDataCache.getInstance().setWifiSwitching(true);
        ConnectDataCache.getInstance().setHighSpeedStarted(true);
        handler.sendEmptyMessageDelayed(2304, VALUE_THOUSAND);
        // Created lazily and kept in the field, so cancelAllTimers and cancelWifiTimer can reach
        // it.
        if (wifiTimer == null) {
            wifiTimer = new Timer("usbToWifi");
        }
        try {
            wifiTimer.schedule(new WifiTimerTask(), FIFTEEN_SECONDS);
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "schedule wifi 160 timer exception.");
        }
    }

    public final void handleUsbMessage(Message msg) {
        switch (msg.what) {
            // Marks the new link as the hotspot's before the USB client is dropped: once the new
            // phone's capacity comes over it, the clone starts (2305).
            case 2107:
                ConnectDataCache.getInstance().setHotspotEnabled(true);
                CloneProtOldPhoneAgent.getInstance().disconnectUsbClient();
                break;
            case 2108:
                // 清除之前的NetWorkRequest
                WifiHotspotManager.clearBoundWifiNetwork(activity);
                ConnectDataCache.getInstance().reset();
                ConnectDataCache.getInstance().setHotspotCreated(false);
                ConnectDataCache.getInstance().setVendor("192.168.47.11");
                // 使用usb
                CloneProtOldPhoneAgent.getInstance().connectUsbClient();
                AppFillingPreventionUtil.reportCloneData(cloneInfo);
                showSwitchFailedToast(activity);
                startClone2(cloneInfo);
                break;
            case 2332:
                handleHotspotInfo(msg);
                break;
            case 2334:
                // 清除之前的NetWorkRequest
                WifiHotspotManager.clearBoundWifiNetwork(activity);
                ConnectDataCache.getInstance().reset();
                ConnectDataCache.getInstance().setVendor("192.168.47.11");
                ConnectDataCache.getInstance().setHotspotCreated(false);
                // 使用usb
                CloneProtOldPhoneAgent.getInstance().connectUsbClient();
                AppFillingPreventionUtil.reportCloneData(cloneInfo);
                showSwitchFailedToast(activity);
                startClone2(cloneInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Reconnects the USB client, shuts the agent down, asks the user to reconnect and stops all
     * timers.
     */
    public void onUsbDisconnected() {
        Logger2.info(TAG, "usb disconnect");
        CloneProtOldPhoneAgent.getInstance().connectUsbClient();
        CloneProtOldPhoneAgent.getInstance().shutdown();
        showReconnectDialog();
        cancelAllTimers();
    }

    @Override
    public void onSetupFinished() {
        if (CloneProtOldPhoneAgent.getInstance().isDead()) {
            showReconnectDialog();
        } else {
            onReconnectCheck();
        }
    }

    /**
     * Stops the latest countdown and the Wi-Fi timer, then ends the Wi-Fi scan; it is safe to call
     * when either timer was never created.
     */
    public final void cancelAllTimers() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (wifiTimer != null) {
            wifiTimer.cancel();
        }
        OldDeviceLogic.getInstance().shutdownScanWifi();
    }

    /**
     * Returns early when no timer was created; otherwise it cancels the timer, and a failure is
     * only logged.
     */
    public final void cancelWifiTimer() {
        if (wifiTimer == null) {
            return;
        }
        try {
            wifiTimer.cancel();
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "cancel wifi 160 timer exception.");
        }
    }

    /**
     * Ignores non-String payloads. "0" closes the host activity. Any other string replaces the
     * content with a new instance of this fragment on the back stack, tells the host activity, and
     * then runs checkDataAndSend on this instance.
     */
    public final void handleFragmentMessage(Message msg) {
        if (!(msg.obj instanceof String)) {
            return;
        }
        if ("0".equals(msg.obj)) {
            Activity current = getActivity();
            if (current != null) {
                current.finish();
            }
        } else {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Built without arguments, so the new instance keeps the default storage type of 2.
            Fragment fragment = new OldPhoneBreakerPointTransFragment();
            transaction.replace(R.id.content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            if (activity instanceof OldPhoneGridSelectDataActivity) {
                OldPhoneGridSelectDataActivity dashActivity = (OldPhoneGridSelectDataActivity) activity;
                dashActivity.onTransFragmentShown();
            }

            checkDataAndSend();
        }
    }

    /**
     * Logs the start flag, then finishes the host activity whenever one is attached.
     */
    public final void finishOnFail() {
        Logger2.infoWith(TAG, "isFragmentStartNormal = ", startedNormally);
        if (activity == null) {
            return;
        }
        if (startedNormally && !needNetRestore) {
            activity.finish();
        } else {
            activity.finish();
        }
    }

    /**
     * Sets the intro texts for the chosen mode and then fits them to the current font scale.
     */
    public final void setupHighSpeedIntro() {
        TextView highSpeedIntro = (TextView) ViewUtils.findChildView(mContentView, R.id.high_speed_intro);
        TextView startHighSpeedNow = (TextView) ViewUtils.findChildView(mContentView, R.id.start_high_speed_now);
        updateHighSpeedText(highSpeedIntro, startHighSpeedNow);
        adjustTextLayout(highSpeedIntro, startHighSpeedNow);
    }

    public final void updateHighSpeedText(TextView highSpeedIntro, TextView startHighSpeedNow) {
        if (useWifi160) {
            highSpeedIntro.setText(R.string.clone_wired_switch_transfer_tip_super);
            startHighSpeedNow.setText(R.string.clone_wired_switch_transfer_start_super);
        } else {
            highSpeedIntro.setText(R.string.clone_wired_switch_transfer_tip);
            startHighSpeedNow.setText(R.string.clone_wired_switch_transfer_start_tip);
        }
    }

    /**
     * At scales 3.2 and 2.0 it enlarges the texts and caps the intro at two lines. At 1.45 and
     * 1.75 it only checks the row width. In both cases setupSpaceLayout gets startHighSpeedNow and
     * hasTimeText as its first two views.
     */
    public final void adjustTextLayout(TextView highSpeedIntro, TextView startHighSpeedNow) {
        if (UiUtil.getFontScale(getActivity()) == 3.2f || UiUtil.getFontScale(getActivity()) == 2.0f) {
            UiUtil.setTextsScaleXLarge(getActivity(), highSpeedIntro);
            highSpeedIntro.setMaxLines(2);
            highSpeedIntro.setEllipsize(TextUtils.TruncateAt.END);
            UiUtil.setTextsScaleHuge(getActivity(), startHighSpeedNow);
            // 适配较大字体
            UiUtil.setTextsScaleHuge(getActivity(), hasTimeText);
            if (startHighSpeedNow != null) {
                setupSpaceLayout(startHighSpeedNow, hasTimeText, mContentView, getActivity());
            }
        }

        if ((UiUtil.getFontScale(getActivity()) == 1.45f
                || UiUtil.getFontScale(getActivity()) == 1.75f) && startHighSpeedNow != null) {
            setupSpaceLayout(startHighSpeedNow, hasTimeText, mContentView, getActivity());
        }
    }

    /**
     * Posted to the view's queue so the widths are read after layout. For example, at density 3,
     * widths of 300 + 200 + 40 plus 60 dp (180 px) make 720, which on a 720 px screen hides the
     * spacer and wraps the row.
     */
    public final void setupSpaceLayout(final TextView highSpeedIntro, final TextView startHighSpeedNow,
            View v, final Activity activity) {
        final LinearLayout highProgressLayout = (LinearLayout) ViewUtils
                .findChildView(v, R.id.high_progress_layout);
        final View spaceLayout = ViewUtils.findChildView(v, R.id.space_layout);
        highSpeedIntro.post(new Runnable() {
            @Override
            public void run() {
                int a = highSpeedIntro.getWidth();
                int b = startHighSpeedNow.getWidth();
                int c = spaceLayout.getWidth();
                // 一行放不下时隐藏间隔并改为换行布局
                if (a + b + c + UiUtil.dpToPx(activity, 60.0f) >= UiUtil.getScreenWidth(activity)) {
                    spaceLayout.setVisibility(View.GONE);
                    UiUtil.adjustTextViewLayout(activity, highProgressLayout,
                            highSpeedIntro, startHighSpeedNow);
                }
            }
        });
    }

    /**
     * Reports status -4 when the new-phone feature is on and -1 when it is off, both with false.
     */
    @Override
    public void startBackUp() {
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            mHost.onStatusChanged(-4, false);
        } else {
            mHost.onStatusChanged(-1, false);
        }
    }

    @Override
    public void refreshAppModuleState() {
    }

    /**
     * Each string is parsed as JSON into an AppMappingModule, and entries that fail to parse are
     * skipped. Each module's package list is reduced to packages installed on this phone; a module
     * with none left is still passed on with an empty list.
     */
    public final void handleAppMapping(Message msg) {
        ArrayList<String> appMappingList = (msg.obj instanceof ArrayList)
                ? (ArrayList<String>) msg.obj : null;

        Logger2.info(TAG, "receive new phone app mapping info");
        if (EmptyChecks.isCollectionEmpty(appMappingList)) {
            Logger2.info(TAG, "appMappingList is null");
            return;
        }

        ArrayList<AppMappingModule> mappingModuleList = new ArrayList<>();
        for (String appStr : appMappingList) {
            AppMappingModule appMappingModule =
                    JsonUtils.fromJson(appStr, AppMappingModule.class);
            if (appMappingModule == null) {
                continue;
            }

            List<String> pkgNameList = new ArrayList<>();
            List<String> modulePkgNameList = appMappingModule.getPkgNameList();
            for (String pkgName : modulePkgNameList) {
                if (!UiUtil.isPackageInstalled(activity, pkgName)) {
                    Logger2.infoWith(TAG, pkgName, " is not exist old phone");
                    continue;
                }
                pkgNameList.add(pkgName);
            }

            // 更新 pkg list
            appMappingModule.setPkgNameList(pkgNameList);
            mappingModuleList.add(appMappingModule);
        }

        Logger2.info(TAG, "setAppMappingInfo end");
        mOperation.classifyAppMappings(mappingModuleList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger2.info(TAG, "onCreateView");

        // The handler is registered here, before the hotspot request further down, so the reply
        // can reach this fragment.
        cloneInfo = SpaceCache.getInstance().getCloneDataInfo();
        OldDeviceMsgRegistry.getInstance().setHandler(handler);

        // 计算是否使用160功能
        long totalSize = mOperation.getEstimateUseSize(cloneInfo);
        Logger2.infoWith(TAG, "ready to start wifi 160 timer totalSize:", totalSize);
        // The 160 mode needs both cache support and at least 10,000,000,000 estimated bytes; for
        // example 12,000,000,000 qualifies and 8,000,000,000 does not.
        boolean usableAndNeed = ConnectDataCache.getInstance().checkWifi160Usable()
                && totalSize >= 10000000000L;
        useWifi160 = usableAndNeed;
        Logger2.infoWith(TAG, "usbToWifi is use 160:", usableAndNeed);

        DataCache.getInstance().setBackupEnabled(useWifi160);

        dismissWaitDialog();
        showTransferringUi();
        // The list shows the modules built from cloneInfo while the switch runs.
        HighSpeedAdapter highSpeedAdapter = new HighSpeedAdapter(activity, mOperation.buildConvertingModules(cloneInfo));
        listView.setAdapter(highSpeedAdapter);
        startInitialCountDown();

        // Stores the start time of the switch under time_160 in the deviceInfo preferences.
        new NamedPrefs("deviceInfo")
                .putLong("time_160", System.currentTimeMillis());

        // The switch flags are set before the open request so that a cancel during the wait sees
        // the switch as running.
        ConnectDataCache.getInstance().setWifiSwitching(true);
        ConnectDataCache.getInstance().setHighSpeedStarted(true);
        CloneProtOldPhoneAgent.getInstance().openWifiHotspot(
                new CloneProtDataDefine.OpenHotSpotInfo(useWifi160));

        // 初始化界面
        setupHighSpeedIntro();

        return mContentView;
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "life_cycle:onDestroy");
        ConnectDataCache.getInstance().setWifiSwitching(false);
        super.onDestroy();

        OldDeviceLogic.getInstance().shutdownScanWifi();
        cancelAllTimers();
        if (mainDialog != null && mainDialog.isShowing()) {
            mainDialog.dismiss();
        }
        if (secondDialog != null && secondDialog.isShowing()) {
            secondDialog.dismiss();
        }
        if (thirdDialog != null && thirdDialog.isShowing()) {
            thirdDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onViewLoaded() {
    }

    /**
     * Only String payloads are passed on to the password handler.
     */
    public final void handlePasswordMessage(Message msg) {
        if (msg.obj instanceof String) {
            onPasswordReceived((String) msg.obj);
        }
    }

    /**
     * When all checked modules are loaded, it sends data at once. Otherwise it shows the migrating
     * list and the preparing layout through an animation, and when the animation ends it opens the
     * auto-device dialog, whose countdown checks again.
     */
    public final void checkDataAndSend() {
        if (isModulesLoaded()) {
            Logger2.debug(TAG, "data is ok, begin sendData");
            dataNotReady = false;
            dataReady = true;
            mAdapter.setMigrating(false);
            sendData();
        } else {
            dataNotReady = true;
            dataReady = false;
            mAdapter.setMigrating(true);
            mAdapter.setSelectedBytes(mOperation.getEstimateUseSize());
            mAdapter.refreshList();
            Animation animationVisible = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.animation_view_from);
            animationVisible.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    llTvLoadingCon.setVisibility(View.VISIBLE);
                    titleBar.setTitle(
                            OldPhoneBreakerPointTransFragment.this.getString(R.string.is_prepare_data));
                    llTvLoading.setVisibility(View.GONE);
                    llTvInfo.setVisibility(View.GONE);
                    llHighSpeed.setVisibility(View.GONE);
                    ViewUtils.findChildView(mContentView, R.id.layout_execute).setVisibility(View.GONE);
                    ViewUtils.findChildView(mContentView, R.id.layout_next).setVisibility(View.GONE);
                    ViewUtils.findChildView(mContentView, R.id.layout_execute_cancel).setVisibility(View.VISIBLE);
                    tvStorage.setVisibility(View.GONE);
                    llSelectAllData.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    showAutoDeviceDialog();
                }
            });
            oldPhoneSelectFragment.startAnimation(animationVisible);
        }

    }

    public final void showAutoDeviceDialog() {
        // The isAdded guard keeps the getString calls from running on a detached fragment. Stage 4
        // runs for 6 s with 1 s ticks, matching the 6 in the button label, and the dialog has id
        // 536.
        if (isAdded()) {
            startCountDown(6000, 1000, 4);
            mainDialog = DialogHelper.showMessageDialogWithText(activity, null,
                    getString(R.string.clone_old_phone_transfer_atuo_device),
                    getString(R.string.clone_old_phone_transfer_ok, 6), null, this,
                    536, false, false);
        }
    }

    @Override
    public void onButtonClick(int dialogId, View v, int whichButton) {
        Logger2.debugWith(TAG, "processDialog dialogId is ", dialogId);
        super.onButtonClick(dialogId, v, whichButton);
        if (dialogId == 512) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                doCancelClone();
            }
        } else if (dialogId == 503) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                doCancelClone();
            }
        } else if (dialogId == 508) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                BackupAppManager.getInstance().finishOtherActivities();
            }
        } else {
            Logger2.debugWith(TAG, "processDialog is not find dialogId: ", dialogId);
        }
    }

    /**
     * Reports the selected counts, then opens the execute screen. The intent carries the protocol
     * version as key_action, the breakpoint mode as key_storage, and a breakpoint flag. The clone
     * parameters go to SpaceCache, final status 5 is stored, and this activity finishes.
     */
    public final void jumpToExecuteActivity() {
        if (activity != null) {
            registerDialogs();
            Logger2.info(TAG, "jumpToExecuteActivity OldPhoneExecuteActivity.");
            Intent intent = new Intent(activity, OldPhoneExecuteActivity.class);
            int action = BreakpointManager.getInstance().getCloneProtocolVersion();
            intent.putExtra("key_action", action);
            int breakpointMode = BreakpointManager.getInstance().getBreakpointMode();
            intent.putExtra("key_storage", breakpointMode);
            intent.putExtra("key_is_break_point", true);

            Bundle b = BreakpointManager.getInstance().getCloneParameter();
            SpaceCache.getInstance().setOldPhoneExtras(b);

            new NamedPrefs("deviceInfo").putInt("final_status", 5);

            SafeActivityUtils.startActivitySafely(activity, intent, TAG);
            activity.finish();
        }
    }

    @Override
    public boolean isLoadFinished() {
        backOnClick();
        return true;
    }

    /**
     * Reports the adapter's selected item count for six module codes, one call per code.
     */
    public final void registerDialogs() {
        BiTranUtil.reportMediaSelectedNumber(activity, 505, mAdapter.getItemCounts(505));
        BiTranUtil.reportMediaSelectedNumber(activity, 503, mAdapter.getItemCounts(503));
        BiTranUtil.reportMediaSelectedNumber(activity, 506, mAdapter.getItemCounts(506));
        BiTranUtil.reportMediaSelectedNumber(activity, 514, mAdapter.getItemCounts(514));
        BiTranUtil.reportMediaSelectedNumber(activity, 512, mAdapter.getItemCounts(512));
        BiTranUtil.reportMediaSelectedNumber(activity, 515, mAdapter.getItemCounts(515));
    }

    /**
     * Shows a cancelable wait dialog, queries the new phone's free storage at most once per 1.5 s,
     * and stops loading module data. For example, calls at 0, 1000 and 1600 ms after a send query
     * only at 0 and 1600.
     */
    public final void sendData() {
        Logger2.info(TAG, "sendData......");

        int title = R.string.is_prepare_data;
        showWaitDialog(getResources().getString(title), true);

        long now = System.currentTimeMillis();
        long offset = now - lastSendTime;
        // 间隔超过1.5秒才能再次发送
        if (offset > 1500) {
            CloneProtOldPhoneAgent.getInstance().queryStorageAvailable();
            lastSendTime = now;
        }
        if (mOperation != null) {
            mOperation.stopLoadModuleData();
        }
    }

    /**
     * Lowers Wi-Fi transmit power before asking the agent to start the clone.
     */
    public final void startClone2(final CloneProtDataDefine.CloneDataInfo info) {
        WifiManagerExUtil.reduceTxPower();
        CloneProtOldPhoneAgent.getInstance().startClone(info, true);
    }

    /**
     * Ends the switch, stops timers, fills the bar to 100 percent, and starts the clone only when
     * cloneInfo was loaded.
     */
    public final void onUsbFallback() {
        ConnectDataCache.getInstance().setWifiSwitching(false);
        cancelAllTimers();
        setProgress(100, 100);
        if (cloneInfo != null) {
            AppFillingPreventionUtil.reportCloneData(cloneInfo);
            startClone2(cloneInfo);
        }
    }

    /**
     * Chains the stages: 11 leads to 12, and 12 fills to 100. Stage 1 leads to 2 and then to 3,
     * stage 5 leads to 6, and stages 3 and 6 end in the connect-fail dialog. Stage 4 re-enables
     * the dialog button and sends data once modules are loaded.
     */
    public final void handleCountDownFinish(int countDownTime2) {
        switch (countDownTime2) {
            case 1:
                startCountDown(TEN_SECONDS, VALUE_THOUSAND, 2);
                break;
            case 11:
                startCountDown(TEN_SECONDS, VALUE_THOUSAND, 12);
                break;
            case 2:
                startCountDown(VALUE_FOURTEEN, FIFTEEN_SECONDS, 3);
                break;
            case 12:
                setProgress(100, 100);
                break;
            case 4:
                // Button -1 is the dialog's positive button, which updateOkButton disabled while
                // the stage was counting down.
                if (mainDialog != null && mainDialog.getButton(-1) != null) {
                    mainDialog.getButton(-1).setEnabled(true);
                    mainDialog.getButton(-1).setText(getString(R.string.know_btn));
                }
                if (isModulesLoaded()) {
                    if (mainDialog != null && mainDialog.isShowing()) {
                        mainDialog.dismiss();
                    }
                    sendData();
                    modulesLoaded = false;
                } else {
                    modulesLoaded = true;
                }
                break;
            case 6:
            case 3:
                showOldPhoneConnectFailDialog();
                break;
            case 5:
                startCountDown(VALUE_SIXTY, VALUE_THOUSAND, 6);
                break;
            default:
                Logger2.debug(TAG, "getCountDownTime not find case");
                break;
        }
    }

    /**
     * Converts the time left into a percent for each stage. For example, in stage 11 with 12000 ms
     * left: 12 s gives 90 - 12*90/15 = 18. Stage 12 with 7000 ms left gives 93.
     */
    public final void updateCountDownProgress(long millisUntilFinished, int countDownTime1) {
        switch (countDownTime1) {
            case 1:
                // Stage 1 maps 60 s onto 80 percent; with 30 s left it shows 80 - 30*80/60 = 40.
                setProgress(
                        80 - (int) (millisUntilFinished / VALUE_THOUSAND) * 80 / MAX_PROCESS_DATA_TIME,
                        80);
                break;
            case 11:
                setProgress(
                        MAX_PROCESS_DATA
                                - (int) (millisUntilFinished / VALUE_THOUSAND) * MAX_PROCESS_DATA / 15,
                        MAX_PROCESS_DATA);
                break;
            case 12:
                setProgress(100 - (int) (millisUntilFinished / VALUE_THOUSAND), 100);
                break;
            case 2:
                setProgress(MAX_PROCESS_DATA - (int) (millisUntilFinished / VALUE_THOUSAND),
                        MAX_PROCESS_DATA);
                break;
            case 4:
                modulesLoaded = false;
                updateOkButton((int) (millisUntilFinished / VALUE_THOUSAND));
                break;
            case 5:
                // Stage 5 works in milliseconds; with 7500 ms left it shows 90 - 7500*90/15000 =
                // 45.
                setProgress(
                        MAX_PROCESS_DATA - (int) millisUntilFinished * MAX_PROCESS_DATA / FIFTEEN_SECONDS,
                        MAX_PROCESS_DATA);
                break;
            case 6:
            case 3:
                // Stages 3 and 6 ignore the time left and move one percent per tick, from 91 up to
                // 99.
                progressTicks++;
                if (progressTicks >= MAX_COUNT_OLD_PHONE) {
                    progressTicks = MAX_COUNT_OLD_PHONE;
                }
                setProgress(progressTicks + MAX_PROCESS_DATA, 100);
                break;
            default:
                Logger2.debug(TAG, "getCountDownTime not find case");
                break;
        }
    }

    /**
     * The position is a percent and the bar is scaled to its max; for example (18, 90) sets max 90
     * and progress 90*18/100 = 16, while the label shows 18 percent.
     */
    public final void setProgress(int position, int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(max * position / 100);
        }
        if (hasTimeText != null) {
            hasTimeText.setText(LocaleUtils.formatPercent(position));
        }
    }

    /**
     * Returns true when mOperation is null or no module is checked. It returns false at the first
     * checked module that has not loaded.
     */
    public final boolean isModulesLoaded() {
        if (mOperation == null) {
            return true;
        }
        for (ModuleItem item : mOperation.getCheckedGridModules()) {
            if (!item.isLoaded()) {
                Logger2.debugDetail(
                        TAG,
                        "isCheckedModuleLoadFinish ",
                        item.getName(),
                        ", is not load finish");
                return false;
            }
        }

        Logger2.info(TAG, "checked modules load finish");
        return true;
    }

    /**
     * Makes a new CountDownTimer on each call and stores it in the field; both callbacks pass the
     * stage id so the two switch methods can tell the stages apart.
     */
    public final void startCountDown(int millisInFuture, int countDownInterval, final int countDownTime) {
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onFinish() {
                handleCountDownFinish(countDownTime);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDownProgress(millisUntilFinished, countDownTime);
            }
        };
        countDownTimer.start();
    }

    /**
     * Reads the storage type from the arguments when there are any, then measures the free space
     * for it.
     */
    @Override
    public void showLoadingAnim() {
        Bundle b = getArguments();
        if (b != null) {
            storageType = b.getInt("key_storage");
        }
        availableSpace = StorageUtils.getAvailableSpace(activity, storageType);
        Logger2.debugWith(TAG, "available space:", availableSpace);
    }

    @Override
    public void refreshLoad(int percent) {
        Logger2.infoWith(TAG, "setLoadProgressValue: ", percent);
    }

    /**
     * Shows the seconds left, or the plain label at zero, and keeps the button disabled until
     * stage 4 ends.
     */
    public final void updateOkButton(int showTimer) {
        if (mainDialog != null && mainDialog.getButton(-1) != null) {
            if (showTimer == 0) {
                mainDialog.getButton(-1).setText(getString(R.string.know_btn));
            } else {
                mainDialog.getButton(-1)
                        .setText(getString(R.string.clone_old_phone_transfer_ok, showTimer));
            }
            mainDialog.getButton(-1).setEnabled(false);
        }
    }

    /**
     * Cancels any earlier toast so they do not queue, then shows a long toast with a custom view
     * inflated from the activity.
     */
    public final void showSwitchFailedToast(Context context) {
        if (toast2 != null) {
            toast2.cancel();
            toast2 = null;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
        TextView textview = (TextView) view.findViewById(R.id.toast_text);
        textview.setText(getString(R.string.clone_wired_switch_failed_tip));
        toast2 = Toast.makeText(context, "", Toast.LENGTH_LONG);
        toast2.setView(view);
        toast2.show();
    }

    /**
     * Hides the loading, info and selection areas and shows only the high-speed area, the transfer
     * title and the cancel action.
     */
    private void showTransferringUi() {
        tvStorage.setVisibility(View.GONE);
        llTvLoading.setVisibility(View.GONE);
        llTvLoadingCon.setVisibility(View.GONE);
        llTvInfo.setVisibility(View.GONE);
        llHighSpeed.setVisibility(View.VISIBLE);
        titleBar.setTitle(getString(R.string.clone_old_phone_trans_super));
        ViewUtils.findChildView(mContentView, R.id.layout_next).setVisibility(View.GONE);
        ViewUtils.findChildView(mContentView, R.id.layout_execute).setVisibility(View.GONE);
        llSelectAllData.setVisibility(View.GONE);
        ViewUtils.findChildView(mContentView, R.id.layout_execute_cancel).setVisibility(View.VISIBLE);
    }
}
