/*
 * Base activity for the transfer screens of a phone-to-phone clone. It turns progress percent,
 * sent size and speed into the screen's texts and progress bar, and copies the same values into a
 * shared ProgressInfo that feeds the lock-screen and restore notifications. onPrepareUi registers
 * battery and screen receivers and onCreate takes a Wi-Fi lock and a thermal listener; onDestroy
 * releases all of these. When the activity stops and the app leaves the foreground, exitHandler
 * starts a foreground service, and onResume or onDestroy stop it again, with isForegroundDismissed
 * recording which state applies. SpeedThread samples getTransferredSize every three seconds into
 * the static transSpeed.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.log.Logger2;
import app.log.LogConfig;
import app.log.TimingLogger;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.backup2.DialogHelper;
import app.backup2.LocaleUtils;
import app.util2.BatteryUtils;
import app.util2.ClickUtils;
import app.util2.OffScreenTransUtil;
import app.util3.IntentHelper;
import app.util3.NumberParser;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.sample.TaskScheduler;
import device.wifi.ConnectDataCache;
import app.hotspot.WifiHotspotManager;
import app.notification.BackupNotifyManager;
import app.model.TimedCount;
import app.task.ModuleTaskManager;
import app.data.BackupInputSource;
import app.data.TemperatureRecorder;
import app.thermal.ThermalManager;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.foregroundservice.CloneForegroundService;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * customize and realize from bindServiceBaseActivity,
 * unified treatment prompt noninductive transfer dialog box
 *
 */
public abstract class AbsExecuteActivity extends BindServiceBaseActivity implements ThermalManager.ThermalListener {
    /**
     * transfer speed measured by TransSpeedThread
     */
    public static volatile long transSpeed;

    /**
     * icon view
     */
    public ImageView networkIcon;
    /**
     * represent whether current phone is a new phone.
     */
    public boolean isReceivingSide = false;
    /**
     * remaining time
     */
    public TextView remainTimeText;
    /**
     * show speed text
     */
    public TextView speedText;
    /**
     * whether transfer is stopped
     */
    public boolean isStopRequested = false;
    /**
     * show transform percent text
     */
    public TextView percentText;
    /**
     * show state
     */
    public TextView stateText;
    /**
     * speed thread
     */
    public SpeedThread speedThread = null;
    /**
     * transfer data size
     */
    public TextView dataText;
    /**
     * progress bar
     */
    public ProgressBar progressBar;
    /**
     * progress info
     */
    public ProgressInfo transInfo;
    /**
     * old phone module
     */
    public ProgressModule oldPhoneModule;
    /**
     * new phone module
     */
    public ProgressModule newPhoneModule;
    public boolean isPaused;
    /**
     * temperature dialog
     */
    public HwDialogInterface temperatureDialog;

    /**
     * unfold tips dialog
     */
    public HwDialogInterface unfoldDialog;

    /**
     * last progress score
     */
    public double lastProgress;

    /**
     * last send size
     */
    public long lastSentSize;

    /**
     * Registered in onPrepareUi for battery, idle-mode and power-save whitelist broadcasts;
     * unregistered in onDestroy when non-null.
     */
    public BatteryReceiver batteryReceiver;
    /**
     * Registered in onPrepareUi for screen on and off; unregistered in onDestroy when non-null.
     */
    public ScreenReceiver screenReceiver;
    public boolean dialogFlag;
    public TextView infoText;
    public TextView detailText;
    public boolean isExitFlag = false;
    /**
     * When true, updateProgress refreshes only the state and size texts and leaves the progress
     * bar as it is.
     */
    public boolean isSuspended = false;
    /**
     * When true, updateProgress moves the bar even if the sent size shrank, then returns before
     * refreshing the state and size texts.
     */
    public boolean isWaiting = false;
    /**
     * Epoch milliseconds of the last notification let through by checkSendInterval; 0 means none
     * has passed yet.
     */
    public long lastTransTime = 0L;
    /**
     * whether the clone foreground service is not started by this activity
     */
    public boolean isForegroundDismissed = true;
    /**
     * True while the screen is stopped and the transfer runs on in the background.
     */
    public boolean isInBackground = false;
    /**
     * Set when battery optimisation still applies and background running was asked for again.
     */
    public boolean allowBackground = false;
    /**
     * Set to true by updateSpeedText on the first positive value; from then on the sending side
     * shows sending texts instead of preparing texts.
     */
    public boolean hasSpeedReported = false;
    /**
     * Once true, showHighTemperatureDialog returns at once; it is set by that method and by
     * showUnfoldDialog after its newer-protocol tip.
     */
    public boolean temperatureDialogShown;
    /**
     * Handles the delayed message posted by onStop. It starts the clone foreground service only if
     * student mode is off, the activity is not finished or finishing, the app is no longer in the
     * foreground, and this activity has not already started the service.
     */
    public Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger2.infoArgs("AbsExecuteActivity", "isExit():", BaseActivity.isStudentModeSet(), ",isFinished:",
                    isFinished, ",isFinishing():", isFinishing());

            if (!BaseActivity.isStudentModeSet() && !isFinished && !isFinishing()
                    && !ClickUtils.isAppOnForeground(AbsExecuteActivity.this)
                    && isForegroundDismissed) {
                // Clearing the flag first marks the service as started by this activity, so
                // onResume and onDestroy know to stop it.
                isForegroundDismissed = false;
                startCloneForegroundService();
            }
        }
    };

    /**
     * Bytes per second last stored by SpeedThread. The field is static and volatile, so every
     * instance shares the value and it is visible across threads.
     */
    public static long getTransSpeed() {
        return transSpeed;
    }

    /**
     * Of the broadcasts registered here, BatteryReceiver acts on battery changes and power-save
     * whitelist changes. It uses the whitelist change to ask again for exemption from battery
     * optimisation.
     */
    @Override
    public void onPrepareUi() {
        super.onPrepareUi();
        this.batteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        intentFilter.addAction("android.os.action.POWER_SAVE_WHITELIST_CHANGED");
        registerReceiver(this.batteryReceiver, intentFilter);
        this.screenReceiver = new ScreenReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(this.screenReceiver, screenFilter);
    }

    /**
     * Resets the baseline that updateProgress compares against. For example, after a switch to 40
     * a later report of 35 gives an offset of -5, so the bar stays at 40.
     */
    public void setRestoreProgress(int progress) {
        Logger2.infoArgs("AbsExecuteActivity", "changeToRestoreProgress ", progress);
        this.lastProgress = progress;
    }

    /**
     * A true isForegroundDismissed means this activity has no started service to stop.
     */
    public void dismissForegroundNotification() {
        if (this.isForegroundDismissed) {
            Logger2.info("AbsExecuteActivity", "no need to dismiss foreground notification");
            return;
        }
        stopCloneForegroundService();
    }

    /**
     * Lets at most one notification through per 500 ms unless isSendFirst forces it, and a pass
     * records the time. For example, with the last pass at 10,000 ms, a call at 10,300 returns
     * false and a call at 10,500 returns true and stores 10,500. The first call always passes
     * because lastTransTime is still 0.
     */
    public final boolean checkSendInterval(boolean isSendFirst) {
        long now = System.currentTimeMillis();
        if (this.lastTransTime == 0 || now - this.lastTransTime >= 500 || isSendFirst) {
            this.lastTransTime = now;
            return true;
        }
        return false;
    }

    /**
     * Returns true in every branch and shows nothing while the screen is unfolded. Peers below
     * protocol 2 get only the unfold tip. Newer peers get a charging tip while charging and the
     * unfold tip otherwise, and only this path sets temperatureDialogShown.
     */
    public boolean showUnfoldDialog() {
        if (ClickUtils.isScreenUnfolded(this)) {
            return true;
        }
        Logger2.info("AbsExecuteActivity", "show unfold dialog");
        String message;
        if (DataCache.getInstance().getProtocolVersion() < 2) {
            this.unfoldDialog = DialogHelper.showMessageDialogWithText(this,
                    getString(StringResources.clone_tips), getString(StringResources.clone_folder_unfold_tips),
                    getString(StringResources.know_btn), null, this,
                    550, false, false);
            return true;
        }

        if (BatteryUtils.isCharging(this)) {
            message = getString(StringResources.clone_folder_charge_tips);
        } else {
            message = getString(StringResources.clone_folder_unfold_tips);
        }
        this.unfoldDialog = DialogHelper.showMessageDialogWithText(this,
                getString(StringResources.clone_tips), message,
                getString(StringResources.know_btn), null, this,
                550, false, false);
        this.temperatureDialogShown = true;
        return true;
    }

    /**
     * The scheduler gets the raw time even when the text view is absent. At three hours or more, a
     * fixed "more than 3 hours" text replaces the duration, so 200 minutes gives the capped text
     * and 45 minutes gives the formatted duration.
     */
    public void refreshUploadState(long time) {
        TaskScheduler.getInstance().updateRemainTime(time);
        String remainTime;
        int min = CloneUiUtil.toMinutes(time);
        if (min >= 3 * 60) {
            remainTime = getString(StringResources.take_more_than_three_hours_new, 3);
            if (LogConfig.getInstance().isDebugEnabled()) {
                Logger2.infoArgs("AbsExecuteActivity", " refreshCurUploadState time need ", min);
            }
        } else {
            remainTime = getString(StringResources.remain_time, CloneUiUtil.formatDuration(time, this));
            if (LogConfig.getInstance().isDebugEnabled()) {
                Logger2.infoArgs("AbsExecuteActivity", " refreshCurUploadState time= ", remainTime);
            }
        }
        if (remainTimeText != null) {
            remainTimeText.setText(remainTime);
            LinearLayout showInfoLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.show_info_layout);
            LinearLayout speedLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.speed_layout);
            // The line count is known only after layout, so the check is posted to the view's
            // queue; if the text wraps, the info and speed rows get their margins adjusted.
            remainTimeText.post(new Runnable() {
                @Override
                public void run() {
                    if (remainTimeText.getLineCount() > 1) {
                        UiUtil.adjustTextsLayoutMargins(AbsExecuteActivity.this,
                                showInfoLayout, speedLayout, speedText, remainTimeText);
                    }
                }
            });
            // transInfo is kept in step with the remaining-time text only while that view exists.
            transInfo.setRemainTime(remainTime);
        }
    }

    /**
     * Returns true when the bar path ran and false when only state and size were refreshed. Stop,
     * suspend, or a percent of 100 or more skip the bar. A lower percent is clamped to
     * lastProgress, but the offset was taken before the clamp, so updateProgressBar gets a
     * negative offset and leaves the bar alone.
     */
    @SuppressWarnings("checkstyle:HiddenField")
    public boolean updateProgress(double percent, long sentSize) {
        if (percent != this.lastProgress) {
            Logger2.infoArgs("AbsExecuteActivity", "percent = ", percent, " sentSize = ", sentSize, " lastProgress = ",
                this.lastProgress, " lastSentSize = ", this.lastSentSize);
        }
        // compute percent deviation
        double offset = percent - this.lastProgress;
        long sizeOffset = sentSize - this.lastSentSize;
        if (isStopRequested || isSuspended || percent >= 100) {
            // if stopped or suspended or finished, just refresh state and data size transferred
            refreshTransState(sentSize, sizeOffset);
            return false;
        }
        if (percent < this.lastProgress) {
            percent = this.lastProgress;
        }
        // size deviation less than 0
        if (sizeOffset < 0 && !isWaiting) {
            refreshTransState(sentSize, sizeOffset);
            return false;
        }
        updateProgressBar(percent, offset);
        // While waiting, the bar has moved but the state and size texts are not refreshed.
        if (isWaiting) {
            return true;
        }
        refreshTransState(sentSize, sizeOffset);
        this.lastProgress = percent;
        return true;
    }

    /**
     * The second argument is the percent change from updateProgress, not a byte count. The negated
     * comparison rejects negative values and NaN. DecimalFormat "0" rounds half-even, so 42.5
     * shows as 42 and 43.5 as 44.
     */
    public final void updateProgressBar(double percent, double sizeOffset) {
        if (!(sizeOffset >= 0)) {
            return;
        }

        refreshPrepareState();
        NumberFormat formatter = new DecimalFormat("0");
        String percentStr = formatter.format(percent);
        StringBuilder rateBuilder = new StringBuilder(percentStr);
        int progress = NumberParser.parseInt(rateBuilder.toString());
        if (percentText != null && progressBar != null) {
            percentText.setText(LocaleUtils.formatPercent(progress));
            progressBar.setProgress(progress);
            // The notification gets both the integer percent and the same digits as its title.
            transInfo.setPercent(progress);
            transInfo.setTitle(rateBuilder.toString());
        }
        this.lastProgress = percent;
    }

    /**
     * Touches only the state and size texts; the bar and lastProgress stay unchanged.
     */
    public final void refreshTransState(long sentSize, long sizeOffset) {
        refreshPrepareState();
        refreshDataSize(sentSize, sizeOffset);
    }

    /**
     * Only the sending side has a state line. It reads "preparing data" until updateSpeedText has
     * seen a positive value, then shows the sending text.
     */
    public final void refreshPrepareState() {
        if (stateText != null && !isReceivingSide) {
            if (hasSpeedReported) {
                stateText.setText(getString(StringResources.sending_state_single));
            } else {
                stateText.setText(getString(StringResources.is_prepare_data));
            }
        }
    }

    /**
     * lastSentSize advances only when a new size is displayed, so the next sizeOffset is measured
     * from the last shown size. On the receiving side, a positive size that grew is shown, exactly
     * 0 shows a receiving-now text, and anything else leaves the text unchanged. On the sending
     * side the text reads "preparing data" until a speed is reported, and after that only growth
     * updates it.
     */
    public final void refreshDataSize(long sentSize, long sizeOffset) {
        if (isReceivingSide) {
            if (dataText != null) {
                if (sentSize > 0 && sizeOffset > 0) {
                    dataText.setText(getString(StringResources.clone_received_data_new_phone,
                        Formatter.formatFileSize(this, sentSize)));
                    this.lastSentSize = sentSize;
                } else if (sentSize == 0) {
                    dataText.setText(getString(StringResources.clone_receiving_now_new));
                } else {
                    // not care
                    Logger2.debug("AbsExecuteActivity", "not care");
                }
            }
        } else {
            if (hasSpeedReported) {
                if (dataText != null && sizeOffset > 0) {
                    dataText.setText(getString(StringResources.clone_has_been_sent,
                        Formatter.formatFileSize(this, sentSize)));
                    this.lastSentSize = sentSize;
                }
            } else {
                dataText.setText(getString(StringResources.is_prepare_data));
            }
        }
    }

    /**
     * update speed text
     *
     */
    public void updateSpeedText(long sentSize) {
        // The value is formatted as a file size and shown as the current speed; a positive value
        // sets hasSpeedReported, which also switches the state and size texts to sending.
        if (sentSize > 0) {
            this.hasSpeedReported = true;
        }
        if (speedText != null) {
            // After the first positive value, a later 0 is shown as a speed of zero instead of
            // hiding the view.
            if (sentSize != 0 || this.hasSpeedReported) {
                speedText.setVisibility(View.VISIBLE);
                speedText.setText(getString(StringResources.clone_now_speed,
                        Formatter.formatFileSize(getApplicationContext(), sentSize)));
            } else {
                speedText.setVisibility(View.GONE);
            }

            // The notification gets the speed text even when the view is hidden.
            transInfo.setSizeText(getString(StringResources.clone_now_speed,
                    Formatter.formatFileSize(getApplicationContext(), sentSize)));
        }
    }

    /**
     * Inserts one TimedCount of CPU usage and temperature through a new TemperatureRecorder;
     * BatteryReceiver passes 0 as the CPU usage.
     */
    public final void saveTemperatureRecord(int temp, int cpuUseRate) {
        Logger2.debugArgs("AbsExecuteActivity", "saveCurrentTemperature start temperature = ", temp);
        TemperatureRecorder temperatureCache = new TemperatureRecorder(getApplicationContext());
        TimedCount tempWave = new TimedCount(cpuUseRate, temp);
        temperatureCache.insert(tempWave);
    }

    /**
     * A null manager is replaced by a new one bound to this activity.
     */
    public void sendNotification(BackupNotifyManager bkMgr, String channelId, String messageCode) {
        BackupNotifyManager tmpMgr = bkMgr;
        if (tmpMgr == null) {
            tmpMgr = new BackupNotifyManager(this);
        }
        tmpMgr.sendOtherNotification(4, channelId, messageCode);
    }

    /**
     * Only receivers holding the named permission get this broadcast.
     */
    public void sendActionBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent, "com.android.permission.RECV_HICLONE_BROADCAST");
    }

    /**
     * screen off
     *
     */
    public void onScreenOff() {
    }

    /**
     * onTemperatureChanged
     *
     * @param temperature temperature
     */
    public void onTemperatureChanged(int temperature) {
    }

    /**
     * Module 0 sends the lock-screen progress notification and any other value sends the restore
     * notification. Both go through checkSendInterval, so calls within 500 ms of the last pass are
     * dropped unless forceUpdate is set. A null info is replaced by an empty ProgressInfo. The
     * transInfo parameter shadows the field of the same name.
     */
    public void sendTransNotification(BackupNotifyManager backupNotifyManager,
                                      ProgressInfo transInfo, int module, boolean forceUpdate) {
        Logger2.info("AbsExecuteActivity", "Send trans notification.");
        // default value if info is set to be null when sending notification
        ProgressInfo progressInfo = transInfo;
        if (progressInfo == null) {
            progressInfo = new ProgressInfo();
            Logger2.warn("AbsExecuteActivity", "transInfo is null ");
        }

        BackupNotifyManager tmpMgr = backupNotifyManager;
        if (tmpMgr == null) {
            tmpMgr = new BackupNotifyManager(this);
        }

        if (checkSendInterval(forceUpdate)) {
            if (module == 0) {
                tmpMgr.sendLockNotification(4, progressInfo);
            } else {
                tmpMgr.sendRestoreNotification(4, progressInfo);
            }
        }
    }

    /**
     * Shows the 5G badge, in a dark or light variant to match the theme, only when the connection
     * cache reports the 5G band; networkIcon must be bound before this is called.
     */
    public void updateNetworkIcon() {
        if (ConnectDataCache.getInstance().isBand5G()) {
            networkIcon.setVisibility(View.VISIBLE);
            if (UiUtil.isDarkTheme()) {
                networkIcon.setBackgroundResource(DrawableIds.ic_5g_dark);
            } else {
                networkIcon.setBackgroundResource(DrawableIds.ic_5g);
            }
        } else {
            networkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * onResumeHook runs before the activity finishes, as it also does in onDestroy.
     */
    @Override
    public void finish() {
        Logger2.info("AbsExecuteActivity", "finish");
        onResumeHook();
        super.finish();
    }

    /**
     * The dialog appears at most once, because temperatureDialogShown (also set by
     * showUnfoldDialog) blocks repeats. An open unfold dialog is closed first, and the message
     * depends on whether the battery is charging.
     */
    public void showHighTemperatureDialog() {
        if (isFinishing()) {
            return;
        }

        if (temperatureDialogShown) {
            return;
        }

        if (unfoldDialog != null && unfoldDialog.isShowing()) {
            unfoldDialog.dismiss();
        }
        Logger2.info("AbsExecuteActivity", "show high temperature dialog");
        String msg;
        if (BatteryUtils.isCharging(this)) {
            msg = getString(StringResources.clone_tips_recharge_electric);
        } else {
            msg = getString(StringResources.clone_tips_normal_data);
        }
        temperatureDialog = DialogHelper.showMessageDialogWithText(this,
            getString(StringResources.clone_tips), msg,
            getString(StringResources.know_btn), null, this,
            539, false, false);

        this.temperatureDialogShown = true;
    }

    /**
     * Only logs here; subclasses may override it.
     */
    @Override
    public void onThermalHigh(int currentTemperature) {
        Logger2.info("AbsExecuteActivity", "onThermalHigh callback");
    }

    /**
     * transInfo exists before super.onCreate runs, and one that a subclass has already assigned is
     * kept. The Wi-Fi lock and thermal listener taken here are released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (transInfo == null) {
            transInfo = new ProgressInfo();
        }
        super.onCreate(savedInstanceState);
        ClickUtils.setIdleState(false, getApplicationContext());
        acquireWifiLock();
        registerTempListener();
    }

    /**
     * Starts the thermal manager and listens only where it is supported; onDestroy checks the same
     * condition before unregistering and stopping.
     */
    private void registerTempListener() {
        if (ThermalManager.isSupported(this)) {
            ThermalManager.getInstance().start();
            ThermalManager.getInstance().registerListener(this);
        }
    }

    @Override
    public void onDestroy() {
        Logger2.info("AbsExecuteActivity", "onDestroy");
        onResumeHook();
        // This stops the service when this activity started it and the service is found running in
        // the foreground. Otherwise the flag stays false, and the later check below tries to stop
        // it again.
        dismissForegroundNotification();
        super.onDestroy();
        if (this.batteryReceiver != null) {
            unregisterReceiver(this.batteryReceiver);
        }
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
        }
        BackupInputSource.release();
        if (OffScreenTransUtil.isOffScreenEnabled()) {
            releaseWakeLock();
        }
        ClickUtils.setIdleState(true, getApplicationContext());
        releaseWifiLock();
        // stopRunning only sets a flag, so the thread leaves its loop after its current
        // three-second sample.
        if (speedThread != null) {
            speedThread.stopRunning();
        }
        // dismiss notification
        if (!isForegroundDismissed) {
            stopCloneForegroundService();
        }
        if (this.temperatureDialog != null) {
            this.temperatureDialog.dismiss();
        }
        if (ThermalManager.isSupported(this)) {
            ThermalManager.getInstance().unregisterListener(this);
            ThermalManager.getInstance().stop();
        }
    }

    /**
     * Back on screen, so any foreground service this activity started is stopped and the
     * background state is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        if (!isForegroundDismissed) {
            stopCloneForegroundService();
        }
    }

    /**
     * The foreground-service decision is deferred by 200 ms to exitHandler, and the stopped
     * activity's class name is recorded.
     */
    @Override
    public void onStop() {
        super.onStop();

        exitHandler.sendMessageDelayed(Message.obtain(), 200L);
        ClickUtils.saveStoppedActivity(this, getComponentName().getClassName());
    }

    /**
     * get transfer size
     *
     */
    public abstract long getTransferredSize();

    /**
     * From Android O on, startForegroundService is used and the started service must then call
     * startForeground; earlier versions use startService. Failures are logged and not rethrown,
     * and the caller has already cleared isForegroundDismissed.
     */
    public final void startCloneForegroundService() {
        Intent cloneIntent = new Intent();
        cloneIntent.setComponent(new ComponentName(getPackageName(), CloneForegroundService.class.getName()));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(cloneIntent);
            } else {
                startService(cloneIntent);
            }
        } catch (InvalidParameterException e) {
            Logger2.error("AbsExecuteActivity", "startCloneForegroundService InvalidParameterException");
        } catch (Exception e) {
            Logger2.error("AbsExecuteActivity", "startCloneForegroundService Exception");
        }
    }

    /**
     * Does nothing unless the named service is found running in the foreground. Only then is
     * isForegroundDismissed set back to true and the service stopped.
     */
    public final void stopCloneForegroundService() {
        if (!isServiceRunning(this, "com.huawei.android.clone.foregroundservice.CloneForegroundService")) {
            return;
        }
        Logger2.info("AbsExecuteActivity", "stop clone foreground service");
        this.isForegroundDismissed = true;
        Intent backupIntent = new Intent();
        backupIntent.setComponent(new ComponentName(getPackageName(), CloneForegroundService.class.getName()));
        stopService(backupIntent);
    }

    /**
     * judge specific service is running in the foreground
     *
     * @param context   context
     * @param className className
     * @return true if the service is running in the foreground
     */
    public static boolean isServiceRunning(Context context, String className) {
        // A null context or an empty name returns false without querying the system.
        if (context == null || BackupUtils.isEmptyString(className)) {
            Logger2.error("AbsExecuteActivity", "isServiceRunning: some Unknown error, pls check.");
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            Logger2.error("AbsExecuteActivity", "isServiceRunning: ActivityManager get null, pls check.");
            return false;
        }
        // From Android O on, getRunningServices is deprecated and reports only the caller's own
        // services, which covers this app's service.
        List<ActivityManager.RunningServiceInfo> runningLists = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningLists == null) {
            Logger2.error("AbsExecuteActivity", "isServiceRunning: RunningService lists is null.");
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : runningLists) {
            if (service == null || service.service == null) {
                continue;
            }
            // The first entry whose class name matches decides the result, and its foreground flag
            // is returned, so a running background service gives false.
            if (service.service.getClassName().equals(className)) {
                Logger2.infoArgs("AbsExecuteActivity", "Service is running:", className,
                    ", isForeground:", service.foreground);
                return service.foreground;
            }
        }
        Logger2.infoArgs("AbsExecuteActivity", "isServiceRunning: Service is not running : ", className);
        return false;
    }

    /**
     * SpeedThread writes here after each sample; readers use getTransSpeed.
     */
    public static void storeTransSpeed(long temp) {
        transSpeed = temp;
    }

    /**
     * What the transfer notification shows: percent and its title text, remaining time, speed
     * text, the running module's name and the transfer state (1 sending, 2 receiving, 3 the new
     * phone restoring a module; the lock-screen notification words the module line by 1 and 2).
     */
    public static class ProgressInfo {
        /**
         * Holds the remaining-time text set by refreshUploadState.
         */
        public String remainTime;

        public String moduleName;

        public int state;

        /**
         * The rounded percent as a string, set by updateProgressBar together with percent.
         */
        public String title;

        public int percent;

        /**
         * The current-speed text set by updateSpeedText.
         */
        public String sizeText;

        public String getRemainTime() {
            return remainTime;
        }

        public String getModuleName() {
            return moduleName;
        }

        public int getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public int getPercent() {
            return percent;
        }

        public String getSizeText() {
            return sizeText;
        }

        public void setRemainTime(String remainTime) {
            this.remainTime = remainTime;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public void setSizeText(String sizeText) {
            this.sizeText = sizeText;
        }
    }

    /**
     * An inner class, so it reads the activity's side flag and modules directly and calls its
     * hooks.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        /**
         * onReceive
         *
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger2.error("AbsExecuteActivity", "BatteryReceive onReceive intent is null");
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The extra is in tenths of a degree Celsius, so integer division gives whole
                // degrees (375 becomes 37); a missing extra reads as 0.
                int temperature = IntentHelper.getSafeInt(intent, BatteryManager.EXTRA_TEMPERATURE,
                    0) / 10;
                String tag = "AbsExecuteActivity";
                // Temperature is handled only above Android N. The receiving side reports it to
                // onTemperatureChanged and logs it against the new-phone module. The sending side
                // saves it with CPU usage 0 and logs it against the old-phone module.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    Logger2.info("AbsExecuteActivity", "BatteryReceive android adk > N ");
                    if (isReceivingSide) {
                        onTemperatureChanged(temperature);
                        if (newPhoneModule != null) {
                            TimingLogger.recordTemperature(newPhoneModule.getLogicName(),
                                    false, temperature);
                        }
                    } else {
                        saveTemperatureRecord(temperature, 0);
                        if (oldPhoneModule != null) {
                            TimingLogger.recordTemperature(oldPhoneModule.getLogicName(),
                                    true, temperature);
                        }
                    }
                }
                Logger2.debugArgs(tag, "battery temperature: ", temperature);
            }
            // When the whitelist changes and the app is no longer exempt from battery
            // optimisation, allowBackground is set and the exemption is requested again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && "android.os.action.POWER_SAVE_WHITELIST_CHANGED".equals(intent.getAction())) {
                Logger2.info("AbsExecuteActivity", "POWER_SAVE_TRUSTLIST_CHANGED or ACTION_DEVICE_IDLE_MODE_CHANGED ");
                if (!OffScreenTransUtil.isIgnoringBatteryOptimizations(AbsExecuteActivity.this)) {
                    allowBackground = true;
                    OffScreenTransUtil.requestIgnoreBatteryOptimizations(AbsExecuteActivity.this);
                }
            }
        }
    }

    /**
     * receive screen off broadcast
     *
     */
    public class ScreenReceiver extends BroadcastReceiver {
        /**
         * onReceive
         *
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            // Only screen-off is acted on: the subclass hook runs, then the module task manager is
            // told under the task name passed here.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOff();
                Logger2.info("AbsExecuteActivity", "receive screen off broadcast");
                ModuleTaskManager.getInstance().handleScreenOff("phoneclone");
            }
        }
    }

    /**
     * Holds the activity weakly, but run dereferences it once and keeps that strong local
     * reference for the whole loop.
     */
    public static class SpeedThread extends Thread {
        public WeakReference<AbsExecuteActivity> activityRef;
        public boolean isStopped = false;
        public boolean shouldRefresh;

        public SpeedThread(AbsExecuteActivity activity, boolean isRefresh) {
            super.setName("TransSpeedThread");
            activityRef = new WeakReference<>(activity);
            shouldRefresh = isRefresh;
        }

        public void stopRunning() {
            isStopped = true;
        }

        @Override
        public void run() {
            Logger2.info("AbsExecuteActivity", "Start TransSpeedThread.");
            if (activityRef == null) {
                Logger2.error("AbsExecuteActivity", "TransSpeedThread run executeActivityRef is null");
                return;
            }

            AbsExecuteActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Each pass reads getTransferredSize before and after a three-second sleep, with -1
            // read as 0. The speed is the growth divided by 3 in bytes per second, so 3,000,000 to
            // 9,000,000 stores 2,000,000. No growth stores 0.
            while (!isStopped) {
                long before;
                if (activity.getTransferredSize() == -1) {
                    before = 0;
                } else {
                    before = activity.getTransferredSize();
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Logger2.error("AbsExecuteActivity", "TransSpeedThread sleep fail");
                }

                long now;
                if (activity.getTransferredSize() == -1) {
                    now = 0;
                } else {
                    now = activity.getTransferredSize();
                }
                if (now > before) {
                    AbsExecuteActivity.storeTransSpeed((now - before) / 3);
                } else {
                    AbsExecuteActivity.storeTransSpeed(0);
                }

                // When refresh was requested at construction, the hotspot link speed is queried on
                // each pass.
                if (shouldRefresh) {
                    WifiHotspotManager.getInstance().getConnectedLinkSpeed();
                }
            }
        }
    }
}
