/*
 * Runs the old phone's data-selection screen: a grid of data modules that the user ticks, and the
 * send sequence that follows. Clicks toggle each ModuleItem and pass the new state to mOperation
 * (a DataGridSelectOperation), then redraw through mAdapter. Handler messages arrive in
 * handleSpecificMessage and dispatchMessage. Sending runs execute, then checkWechatTransfer and
 * queryStorageAvailable, then handleStorageAvailable, then checkPassword and verifyNewPhoneOrSend,
 * then checkDataAndSend and sendData, then a second storage reply and startDataTransfer. That ends
 * either in the high-speed Wi-Fi 160 view with staged countdown timers or in startClone directly.
 * The flags isSpaceCheckNeeded, isReadyToTransfer, isContinueLoading, isWaitingSendData and
 * isHighSpeed carry state between these asynchronous steps.
 */
package com.huawei.android.clone.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.common.module.AppMappingModule;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.activity.sender.OldPhoneExecuteActivity;
import com.huawei.android.clone.activity.sender.OldPhoneGridSelectDataActivity;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.android.util.wallet.BaseDataCloneHmosMsg;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.adapter.GridBaseModuleAdapter;
import app.backup.util.AppFillingPreventionUtil;
import backup.DetailModuleUtil;
import app.backup.util.ResourceUtil;
import app.clone2.DataCache;
import app.clone2.CapacityInfo;
import app.util3.EmptyChecks;
import app.util3.PasswordUtils;
import app.util3.RuntimePermissionUtils;
import app.util3.StoragePolicyUtils;
import app.util3.StorageUtils;
import config.ConfigPreferences;
import device.wifi.ConnectDataCache;
import connect.UsbConnectState;
import app.resources.BackupAppManager;
import app.crypto.CryptoUtils;
import app.backup2.DialogHelper;
import app.backup2.DialogParams;
import app.backup2.LocaleUtils;
import app.backup2.SpaceCache;
import clone.adapter.HighSpeedAdapter;
import clone.hwid.HwIdUtil;
import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.model.ModuleItem;
import app.task.ModuleTaskManager;
import app.prefs.NamedPrefs;
import app.reconnect.ReconnectWaiter;
import app.clone.report.BiTranUtil;
import app.clone.report.BiUtil;
import app.text.link.ClickableLinkSpan;
import app.backup.task.DataGridSelectOperation;
import app.backup.task.MediaModuleWorker;
import app.transfer.OldDeviceLogic;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.melretec.UsbUtil;
import app.util2.AccessibilityUtils;
import app.util2.CertUtil;
import app.util2.ClickUtils;
import app.util2.PermissionUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;
import app.prirafen.WalletCardUtil;
import app.hotspot.MobileDataUtil;
import app.hotspot.WifiHotspotManager;
import app.hotspot.WifiManagerExUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OldPhoneGridSelectFragment extends AbsGridSelectFragment implements View.OnClickListener, DialogHelper.DialogActionListener {
    private static final String TAG = "OldPhoneGridSelectFragment";

    /**
     * Static, so newInstance sets it for every instance; handleFragmentStart finishes the activity
     * when it is false.
     */
    public static boolean isFragmentStartNormal = true;
    /**
     * Static and replaced only when newInstance gets a non-null listener; onClick calls onRetry on
     * it with no null check.
     */
    public static RetryListener retryListener;
    /**
     * sendData sends a storage query only if more than 1500 ms have passed since this time; dialog
     * 40 resets it to 0 so the next sendData queries at once.
     */
    public long lastQueryStorageTime;
    public TextView estimateTimeText;
    /**
     * Filled by initAvailableSpace for the chosen storage type; here it is only logged.
     */
    public long availableSpace;
    /**
     * Checked estimate size set in onAllModulesLoaded and passed to the execute screen as
     * key_total_size.
     */
    public long totalSize;
    /**
     * True once startDataTransfer or handleUsbToWifi picks the Wi-Fi 160 path. It stops
     * refreshAppModuleState, makes checkModulePermission refuse grid clicks, and makes back close
     * the page.
     */
    public boolean isHighSpeed;
    public ProgressBar loadingProgressBar;
    /**
     * Holds the latest stage timer only. Each stage's onFinish starts the next one, so
     * cancelTimers stops whichever stage is running.
     */
    public CountDownTimer countDownTimer;
    /**
     * Created lazily by startWifi160 or startWifiTransfer and shared by their tasks. The tasks and
     * cancelTimers cancel it, and a later schedule on a cancelled Timer throws
     * IllegalStateException, which the callers catch.
     */
    public Timer wifiTimer;
    /**
     * Set by doCancelClone when a hotspot switch was under way; handleFragmentStart then finishes
     * the activity.
     */
    public boolean isUsbToWifiCancelled;
    /**
     * Built in startDataTransfer and read later by startClone callers (Wi-Fi 160 connect, USB
     * fallback, handleUsbToWifi) once the link question is settled.
     */
    public CloneProtDataDefine.CloneDataInfo cloneDataInfo;
    public TextView progressPercentText;
    /**
     * True when sending was requested before every checked module had loaded. The grid then shows
     * only the checked modules, and onAllModulesLoaded skips the estimate view and just sends if
     * asked.
     */
    public boolean isContinueLoading;
    /**
     * Stage-4 countdown dialog; updateTransferButton relabels its positive button each second.
     */
    public HwDialogInterface autoTransferDialog;
    public HwDialogInterface lockScreenDialog;
    public HwDialogInterface compatibleDialog;
    /**
     * Radio choice in the record dialog (type 1), read when that dialog's OK arrives in
     * handleWechatRecordDialog.
     */
    public boolean isMigrateWechat;
    /**
     * Ungranted permissions noted when the settings page is opened; onAppSettingsResult compares
     * them with the current list to find module kinds whose state changed.
     */
    public String[] excludedPermissions;
    /**
     * Only one toast at a time: showWiredSwitchToast cancels the previous one before making a new
     * one.
     */
    public Toast wiredSwitchToast;

    /**
     * Title over the data list and the grid of the high-speed (Wi-Fi 160) view.
     */
    public TextView dataTitleText;

    /**
     * In high-speed mode its adapter is replaced by a HighSpeedAdapter over the checked modules
     * only.
     */
    public GridView gridView;

    /**
     * Counts read lazily from the operation; 0 means not read yet.
     */
    public int appDataTotalCount;

    /**
     * Read once from mOperation on the first detail click of type 508; 0 means not read yet.
     */
    public int systemTotalCount;

    /**
     * 0 when the wallet module was tapped on this screen; the provider is told only then.
     */
    public int clickSource;

    /**
     * Computed once by refreshAppModuleState when all modules have loaded, guarded by
     * isEmptyChecked.
     */
    public boolean isAllEmpty;

    public boolean isEmptyChecked;

    /**
     * Set while a module's permission check runs, so its result is not taken for a click.
     */
    public boolean isFromPermissionCheck;

    /**
     * Set when the compatible-apps notice came from the new phone's verification.
     */
    public boolean isFromVerify;

    /**
     * The user changed the selection; leaving then asks for confirmation.
     */
    public boolean selectionChanged;

    /**
     * Set when the clone is cancelled; clicks are ignored from then on.
     */
    public boolean isExiting;

    /**
     * Wallet cards: chosen, not chosen and not added, as the wallet reports them.
     */
    public int selectedCardNum;

    public int unselectedCardNum;

    public int notAddedCardNum;
    /**
     * Default storage type, overwritten from the key_storage argument in initAvailableSpace and
     * passed on to the execute screen.
     */
    public int storageType = 2;
    /**
     * True while the system lock-confirm screen is open; onResume clears it, and a failed launch
     * clears it at once.
     */
    public boolean isVerifyingPassword = false;
    /**
     * Stages 3 and 6 add one per tick and stop at 9, so the bar climbs from 91 to at most 99
     * percent until connection sets 100.
     */
    public int highSpeedTick = 0;
    /**
     * Counts WifiPollTask runs; the task stops itself after more than 36.
     */
    public int queryCount = 0;
    public boolean isCancelClone = false;
    /**
     * When true, handleStorageAvailable runs both storage checks before going on; checkDataAndSend
     * clears it while loading continues.
     */
    public boolean isSpaceCheckNeeded = false;
    /**
     * Set when the stage-4 countdown ends before the checked modules load; onAllModulesLoaded then
     * calls sendData. Every stage-4 tick clears it again.
     */
    public boolean isWaitingSendData = false;
    /**
     * Makes the load-end timing get recorded only once, however often refreshAppModuleState runs.
     */
    public boolean isLoadEndRecorded = false;
    /**
     * Picks the branch taken on the next storage reply: startDataTransfer when true, the
     * certificate and password step when false.
     */
    public boolean isReadyToTransfer = false;
    /**
     * Milliseconds from mOperation.getTotalSendTime; shown rounded up to minutes and passed to the
     * execute screen.
     */
    public long restTime = 0L;
    /**
     * Counts cancelled lock confirmations; from the second one on, the lock-screen alert is shown
     * unless it is already up.
     */
    public int passwordCancelCount = 0;
    /**
     * Makes the forced deselect in clickChat happen at most once.
     */
    public boolean isChatReset = false;

    /**
     * One timer drives every stage. Each tick goes to updateCountdownProgress and the finish to
     * handleCountdownStage, which may start the next stage. The chains are: 1 (60 s) to 2 (10 s)
     * to 3 (140 s, 15 s ticks) to the failure dialog; 5 (15 s) to 6 (60 s) to the failure dialog;
     * 11 (15 s) to 12 (10 s) to 100 percent. Stage 4 (6 s) belongs to the auto-transfer dialog.
     */
    private void startCountDownTimer(int millisInFuture, int interval, int stage) {
        this.countDownTimer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onFinish() {
                OldPhoneGridSelectFragment.this.handleCountdownStage(stage);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                OldPhoneGridSelectFragment.this.updateCountdownProgress(millisUntilFinished, stage);
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Handles message 2128. It finishes the activity when the fragment did not start normally or a
     * USB-to-Wi-Fi switch was cancelled; otherwise it finishes only after a clone cancel.
     */
    private void handleFragmentStart() {
        Logger2.debug(TAG, "isFragmentStartNormal = ", isFragmentStartNormal);
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        if (isFragmentStartNormal && !isUsbToWifiCancelled) {
            Logger2.debug(TAG, " isCancelClone = ", isCancelClone);
            if (isCancelClone) {
                this.activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Exact float matches on the font scale choose the layout. At 3.2 and 2.0 the texts grow and
     * the intro is cut to two lines; at 1.45 and 1.75 only the row wrapping check runs.
     */
    private void adjustHighSpeedTextLayout(TextView introView, TextView startView) {
        if (UiUtil.getFontScale(getActivity()) == 3.2F || UiUtil.getFontScale(getActivity()) == 2.0F) {
            UiUtil.setTextsScaleXLarge(getActivity(), introView);
            introView.setMaxLines(2);
            introView.setEllipsize(TextUtils.TruncateAt.END);
            UiUtil.setTextsScaleLarge(getActivity(), startView);
            UiUtil.setTextsScaleLarge(getActivity(), progressPercentText);
            if (startView != null) {
                wrapHighSpeedLayoutIfNeeded(startView, progressPercentText, mContentView, getActivity());
            }
        }
        if ((UiUtil.getFontScale(getActivity()) == 1.45F || UiUtil.getFontScale(getActivity()) == 1.75F)
                && startView != null) {
            wrapHighSpeedLayoutIfNeeded(startView, progressPercentText, mContentView, getActivity());
        }
    }

    /**
     * The check is posted so that the widths are read after layout. When percent, start text,
     * spacer and a 60 dp margin reach the screen width, the spacer is hidden and the texts are
     * laid out again.
     */
    private void wrapHighSpeedLayoutIfNeeded(TextView startView, TextView percentView, View parent, Activity context) {
        LinearLayout layout = (LinearLayout) ViewUtils.findChildView(parent, R.id.high_progress_layout);
        View spaceView = ViewUtils.findChildView(parent, R.id.space_layout);
        startView.post(new Runnable() {
            @Override
            public void run() {
                // Move the start text to its own line when the row no longer fits the screen.
                if (percentView.getWidth() + startView.getWidth() + spaceView.getWidth() + UiUtil.dpToPx(context, 60.0F)
                        >= UiUtil.getScreenWidth(context)) {
                    spaceView.setVisibility(View.GONE);
                    UiUtil.adjustTextViewLayout(context, layout, startView, percentView);
                }
            }
        });
    }

    /**
     * When a resume is pending, the bundle count is reset to 0 unless the account state is 1 or 2,
     * and the state is then reported.
     */
    public static void updateResumeState() {
        if (DataCache.getInstance().isPendingResumeFlag()) {
            int state = DataCache.getInstance().getAccountState();
            if (state != 1 && state != 2) {
                DataCache.getInstance().setBundleCount(0);
            }
            HwIdUtil.reportProgress(DataCache.getInstance().getAccountState());
        }
    }

    /**
     * A null mOperation counts as finished, and one unloaded checked module is enough for false.
     */
    private boolean isCheckedModuleLoadFinish() {
        DataGridSelectOperation mOperation = this.mOperation;
        if (mOperation == null) {
            return true;
        }
        // The first checked module with unloaded data ends the loop with false.
        for (ModuleItem item : mOperation.getCheckedGridModules()) {
            if (!item.isDataLoaded()) {
                Logger2.verbose(TAG, "isCheckedModuleLoadFinish ", item.getName(), ", is not load finish");
                return false;
            }
        }
        Logger2.info(TAG, "checked modules load finish");
        return true;
    }

    /**
     * Reports the adapter's selected count for each of six fixed media types.
     */
    private void reportModuleCounts() {
        BiTranUtil.reportMediaSelectedNumber(getActivity(), 505, mAdapter.getItemCounts(505));
        BiTranUtil.reportMediaSelectedNumber(getActivity(), 503, mAdapter.getItemCounts(503));
        BiTranUtil.reportMediaSelectedNumber(getActivity(), 506, mAdapter.getItemCounts(506));
        BiTranUtil.reportMediaSelectedNumber(getActivity(), 514, mAdapter.getItemCounts(514));
        BiTranUtil.reportMediaSelectedNumber(getActivity(), 512, mAdapter.getItemCounts(512));
        BiTranUtil.reportMediaSelectedNumber(getActivity(), 515, mAdapter.getItemCounts(515));
    }

    /**
     * Shows the preparing dialog and asks the new phone for its free space; the reply arrives as
     * message 2146 in handleStorageAvailable. A call within 1500 ms of the last query sends no new
     * query. Module loading stops either way.
     */
    private void sendData() {
        Logger2.info(TAG, "sendData......");
        showWaitDialog(getResources().getString(R.string.is_prepare_data), true);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastQueryStorageTime > 1500L) {
            CloneProtOldPhoneAgent.getInstance().queryStorageAvailable();
            lastQueryStorageTime = currentTimeMillis;
        }
        DataGridSelectOperation mOperation = this.mOperation;
        if (mOperation != null) {
            mOperation.stopLoadModuleData();
        }
    }

    /**
     * Reports the counts, writes the transfer start time and status 5 to the deviceInfo prefs, and
     * stores the backup request bundle in SpaceCache before the execute screen starts. The current
     * activity is then finished.
     */
    private void startExecuteActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            reportModuleCounts();
            Intent intent = new Intent(activity, OldPhoneExecuteActivity.class);
            intent.putExtra("key_action", 106);
            intent.putExtra("key_storage", storageType);
            intent.putExtra("key_total_size", totalSize);
            intent.putExtra("key_rest_time", restTime);
            ConfigPreferences namedPrefs = new NamedPrefs("deviceInfo");
            namedPrefs.putLong("trans_time", System.currentTimeMillis());
            namedPrefs.putInt("final_status", 5);
            Bundle bundle = mOperation.buildBackupRequestBundle();
            SpaceCache.getInstance().setOldPhoneExtras(bundle);
            Logger2.info(TAG, "StartActivity:OldPhoneGridSelectDataActivity->OldPhoneExecuteActivity.");
            SafeActivityUtils.startActivitySafely(activity, intent, TAG);
            activity.finish();
        }
    }

    /**
     * Saves the checked abroad apps first. Wallet data is sent only when both the message and the
     * extra JSON are cached, and is also added as a task. prepareClone runs before the agent
     * starts the clone.
     */
    private void startClone(CloneProtDataDefine.CloneDataInfo info) {
        BaseDataCloneHmosMsg msg = DataCache.getInstance().getHmosMessage();
        saveAbroadApps(info.appsInfo);
        JSONObject object = DataCache.getInstance().getExtraJson();
        if (msg != null && object != null) {
            ModuleTaskManager.getInstance().addModule("WalletCard");
            WalletCardUtil.sendHmosWalletData(getActivity(), msg, object, DataCache.getInstance().getWalletTarget());
        }
        WifiManagerExUtil.prepareClone();
        CloneProtOldPhoneAgent.getInstance().startClone(info, false);
    }

    /**
     * Handles message 2305. It clears the hotspot flag, stops the timers and the Wi-Fi scan, sets
     * the bar to 100 percent, and starts the clone only if cloneDataInfo was built.
     */
    private void onWifi160Connected() {
        ConnectDataCache.getInstance().setHotspotEnabled(false);
        cancelTimers();
        setProgress(100, 100);
        CloneProtDataDefine.CloneDataInfo info = cloneDataInfo;
        if (info != null) {
            AppFillingPreventionUtil.reportCloneData(info);
            startClone(cloneDataInfo);
        }
    }

    /**
     * Handles message 2321. Each JSON string becomes an AppMappingModule; entries that do not
     * parse are skipped. Package names not installed here are dropped, but a module whose list
     * ends up empty is still passed to classifyAppMappings.
     */
    private void handleAppMappingInfo(Message message) {
        Object obj = message.obj;
        ArrayList list;
        if (obj instanceof ArrayList) {
            list = (ArrayList) obj;
        } else {
            list = null;
        }
        Logger2.info(TAG, "receive new phone app mapping info");
        if (EmptyChecks.isEmpty(list)) {
            Logger2.info(TAG, "appMappingList is null");
            return;
        }
        ArrayList<AppMappingModule> mappingList = new ArrayList<>();
        for (String json : (ArrayList<String>) list) {
            AppMappingModule module = JsonUtils.fromJson(json, AppMappingModule.class);
            if (module == null) {
                continue;
            }
            List<String> pkgNames = new ArrayList<>();
            for (String pkgName : module.getPkgNameList()) {
                if (UiUtil.isPackageInstalled(getActivity(), pkgName)) {
                    pkgNames.add(pkgName);
                    continue;
                }
                Logger2.debug(TAG, pkgName, " is not exist old phone");
            }
            module.setPkgNameList(pkgNames);
            mappingList.add(module);
        }
        Logger2.info(TAG, "setAppMappingInfo end");
        mOperation.classifyAppMappings(mappingList);
    }

    /**
     * The bar gets max and max * progress / 100, while the text shows progress as a percent.
     * Example: setProgress(40, 80) sets the bar to 32 of 80 and the text to 40 percent.
     */
    private void setProgress(int progress, int max) {
        ProgressBar progressBar = loadingProgressBar;
        if (progressBar != null) {
            progressBar.setMax(max);
            loadingProgressBar.setProgress(max * progress / 100);
        }
        TextView textView = progressPercentText;
        if (textView != null) {
            textView.setText(LocaleUtils.formatPercent(progress));
        }
    }

    /**
     * A quick switch waits through stages 5 then 6; otherwise stages 1, 2 then 3 run.
     */
    private void startHighSpeedWaitTimer() {
        if (ConnectDataCache.getInstance().isQuickSwitch()) {
            startCountDownTimer(15000, 1000, 5);
            return;
        }
        startCountDownTimer(60000, 1000, 1);
    }

    /**
     * Writes static state shared by all instances: the retry listener when one is given, and the
     * normal-start flag always.
     */
    public static OldPhoneGridSelectFragment newInstance(int action, int storage, boolean isHarmonyPhone,
            boolean isStartNormal, RetryListener listener) {
        if (listener != null) {
            OldPhoneGridSelectFragment.retryListener = listener;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_action", action);
        bundle.putInt("key_storage", storage);
        OldPhoneGridSelectFragment fragment = new OldPhoneGridSelectFragment();
        fragment.setHarmonyPhone(isHarmonyPhone);
        OldPhoneGridSelectFragment.isFragmentStartNormal = isStartNormal;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates a custom toast view on the activity field and shows it with duration 1, which is
     * Toast.LENGTH_LONG.
     */
    private void showWiredSwitchToast(Context context) {
        Toast toast = this.wiredSwitchToast;
        if (toast != null) {
            toast.cancel();
            this.wiredSwitchToast = null;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(getString(R.string.clone_wired_switch_failed_tip));
        this.wiredSwitchToast = Toast.makeText(context, "", 1);
        this.wiredSwitchToast.setView(view);
        this.wiredSwitchToast.show();
    }

    /**
     * Button -1 is the positive button. It shows the seconds left, or the plain OK text at 0, and
     * stays disabled; only the stage-4 finish enables it.
     */
    private void updateTransferButton(int seconds) {
        HwDialogInterface dialog = autoTransferDialog;
        if (dialog != null && dialog.getButton(-1) != null) {
            if (seconds == 0) {
                autoTransferDialog.getButton(-1).setText(getString(R.string.know_btn));
            } else {
                autoTransferDialog.getButton(-1)
                        .setText(getString(R.string.clone_old_phone_transfer_ok, Integer.valueOf(seconds)));
            }
            autoTransferDialog.getButton(-1).setEnabled(false);
        }
    }

    /**
     * Runs when a stage's timer finishes. It starts the next stage of a chain, shows the
     * connect-failure dialog after stage 3 or 6, or settles the auto-transfer dialog after stage
     * 4.
     */
    private void handleCountdownStage(int stage) {
        switch (stage) {
            case 1:
                startCountDownTimer(10000, 1000, 2);
                break;
            case 2:
                startCountDownTimer(140000, 15000, 3);
                break;
            case 3:
            case 6:
                showOldPhoneConnectFailDialog();
                break;
            case 4: {
                // Stage 4 ended: the OK button becomes usable. If the checked modules have loaded,
                // the dialog closes and sending starts now; otherwise isWaitingSendData defers
                // sendData to onAllModulesLoaded.
                HwDialogInterface dialog = autoTransferDialog;
                if (dialog != null && dialog.getButton(-1) != null) {
                    autoTransferDialog.getButton(-1).setEnabled(true);
                    autoTransferDialog.getButton(-1).setText(getString(R.string.know_btn));
                }
                if (isCheckedModuleLoadFinish()) {
                    HwDialogInterface showingDialog = autoTransferDialog;
                    if (showingDialog != null && showingDialog.isShowing()) {
                        autoTransferDialog.dismiss();
                    }
                    sendData();
                    isWaitingSendData = false;
                    break;
                }
                isWaitingSendData = true;
                break;
            }
            case 5:
                startCountDownTimer(60000, 1000, 6);
                break;
            case 11:
                startCountDownTimer(10000, 1000, 12);
                break;
            case 12:
                setProgress(100, 100);
                break;
            default:
                Logger2.warn(TAG, "getCountDownTime not find case");
                break;
        }
    }

    /**
     * Needs the fragment to be attached. The stage-4 timer of 6 s starts together with dialog 536,
     * whose first label also reads 6 seconds.
     */
    private void showAutoDeviceDialog() {
        if (isAdded()) {
            startCountDownTimer(6000, 1000, 4);
            autoTransferDialog = DialogHelper.showMessageDialogWithText(activity, null,
                    getString(R.string.clone_old_phone_transfer_atuo_device),
                    getString(R.string.clone_old_phone_transfer_ok, Integer.valueOf(6)), null, this, 536, false, false);
        }
    }

    /**
     * Maps the time left to progress. Stage 1 example: 30000 ms left gives 30 s and 80 - 30*80/60
     * = 40. Stage 2 goes 81 to 90, stage 5 is 90 - ms*90/15000 (7500 ms gives 45), stage 11 is 90
     * - s*90/15, stage 12 is 100 - s.
     */
    private void updateCountdownProgress(long millisUntilFinished, int stage) {
        switch (stage) {
            case 1:
                setProgress(80 - (int) (millisUntilFinished / 1000L) * 80 / 60, 80);
                break;
            case 2:
                setProgress(90 - (int) (millisUntilFinished / 1000L), 90);
                break;
            case 3:
            case 6:
                if (++highSpeedTick >= 9) {
                    highSpeedTick = 9;
                }
                setProgress(highSpeedTick + 90, 100);
                break;
            case 4:
                // Each stage-4 tick clears the waiting flag, so loads that finish during the
                // countdown do not send; the finish decides.
                isWaitingSendData = false;
                updateTransferButton((int) (millisUntilFinished / 1000L));
                break;
            case 5:
                setProgress(90 - (int) millisUntilFinished * 90 / 15000, 90);
                break;
            case 11:
                setProgress(90 - (int) (millisUntilFinished / 1000L) * 90 / 15, 90);
                break;
            case 12:
                setProgress(100 - (int) (millisUntilFinished / 1000L), 100);
                break;
            default:
                Logger2.warn(TAG, "getCountDownTime not find case");
                break;
        }
    }

    /**
     * Stops the current stage timer and the Wi-Fi timer, and shuts down the Wi-Fi scan.
     */
    private void cancelTimers() {
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
        Timer connectTimer = wifiTimer;
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        OldDeviceLogic.getInstance().shutdownScanWifi();
    }

    /**
     * Handles messages that handleSpecificMessage does not route. 2108 and 2334 give up the Wi-Fi
     * switch: they clear the bound network and timers, reconnect the USB client, show the toast,
     * and start the clone if USB is still connected.
     */
    private void dispatchMessage(Message message) {
        switch (message.what) {
            case 2107:
                ConnectDataCache.getInstance().setHotspotEnabled(true);
                CloneProtOldPhoneAgent.getInstance().disconnectUsbClient();
                break;
            case 2108:
                WifiHotspotManager.clearBoundWifiNetwork(activity);
                ConnectDataCache.getInstance().cancelAllTimers();
                ConnectDataCache.getInstance().setWifiSwitching(false);
                ConnectDataCache.getInstance().setVendor("192.168.47.11");
                CloneProtOldPhoneAgent.getInstance().connectUsbClient();
                showWiredSwitchToast(activity);
                onUsbConnectionChecked();
                break;
            case 2306:
                handleUsbToWifi(message);
                break;
            case 2332:
                handleHotspotOpened(message);
                break;
            case 2334:
                WifiHotspotManager.clearBoundWifiNetwork(activity);
                ConnectDataCache.getInstance().cancelAllTimers();
                ConnectDataCache.getInstance().setVendor("192.168.47.11");
                ConnectDataCache.getInstance().setWifiSwitching(false);
                CloneProtOldPhoneAgent.getInstance().connectUsbClient();
                showWiredSwitchToast(activity);
                onUsbConnectionChecked();
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling a Timer twice is allowed. The catch only logs an IllegalStateException.
     */
    private void cancelWifiTimer() {
        Timer timer = wifiTimer;
        if (timer == null) {
            return;
        }
        try {
            timer.cancel();
        } catch (IllegalStateException e) {
            Logger2.caught(TAG, "cancel wifi 160 timer exception.");
        }
    }

    /**
     * Handles message 2332. On isOpenSuccess, the ssid and password are kept in ConnectDataCache,
     * reconnecting is aborted, the client is replaced, and startWifiTransfer runs. Otherwise it
     * falls back to USB through onUsbConnectionChecked.
     */
    private void handleHotspotOpened(Message message) {
        Object obj = message.obj;
        String str;
        if (obj instanceof String) {
            str = (String) obj;
        } else {
            str = null;
        }
        Logger2.debug(TAG, "receive 20302 msg");
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (!JsonUtils.getBooleanOrDefault(jsonObject, "isOpenSuccess", false)) {
                Logger2.error(TAG, "open hotspot fail");
                showWiredSwitchToast(activity);
                onUsbConnectionChecked();
                return;
            }
            String ssid = JsonUtils.getString(jsonObject, "ssid");
            String password = JsonUtils.getString(jsonObject, "password");
            ConnectDataCache.getInstance().setDeviceModel(ssid);
            ConnectDataCache.getInstance().setDeviceSerial(password);
            ConnectDataCache.getInstance().setWifiSwitching(true);
            CloneProtOldPhoneAgent.getInstance().abortReconnecting();
            CloneProtOldPhoneAgent.getInstance().replaceClient();
            startWifiTransfer();
        } catch (JSONException e) {
            Logger2.caught(TAG, "parse error");
        }
    }

    /**
     * Marks the hotspot and Wi-Fi 160 in use, posts message 2304 after 1 s, and arms one 15 s
     * WifiTimeoutTask that posts 2000.
     */
    private void startWifiTransfer() {
        Logger2.info(TAG, "using 5G 160: need to transfer start wifi 160");
        ConnectDataCache.getInstance().setHotspotEnabled(true);
        ConnectDataCache.getInstance().setUseWifi160(true);
        handler.sendEmptyMessageDelayed(2304, 1000L);
        if (wifiTimer == null) {
            wifiTimer = new Timer("usbToWifi");
        }
        try {
            wifiTimer.schedule(new WifiTimeoutTask(), 15000L);
        } catch (IllegalStateException e) {
            Logger2.caught(TAG, "schedule wifi 160 timer exception.");
        }
    }

    /**
     * Both branches set isReadyToTransfer, so the next storage reply starts the transfer. When
     * loading is done, storage is checked again and sendData runs. Otherwise the grid shrinks to
     * the checked modules, the page animates into its preparing state, and the auto-transfer
     * dialog opens when the animation ends.
     */
    private void checkDataAndSend() {
        if (isCheckedModuleLoadFinish()) {
            Logger2.warn(TAG, "data is ok, begin sendData");
            isContinueLoading = false;
            isSpaceCheckNeeded = true;
            isReadyToTransfer = true;
            mAdapter.setMigrating(false);
            sendData();
        } else {
            isContinueLoading = true;
            isSpaceCheckNeeded = false;
            isReadyToTransfer = true;
            mAdapter.setMigrating(true);
            mAdapter.setItemList(mOperation.getCheckedBaseModules());
            mAdapter.refreshList();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_view_from);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    OldPhoneGridSelectFragment.this.showAutoDeviceDialog();
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    OldPhoneGridSelectFragment.this.llTvLoadingCon.setVisibility(View.VISIBLE);
                    OldPhoneGridSelectFragment.this
                            .setTitleText(OldPhoneGridSelectFragment.this.getString(R.string.is_prepare_data));
                    OldPhoneGridSelectFragment.this.llTvLoading.setVisibility(View.GONE);
                    OldPhoneGridSelectFragment.this.llTvInfo.setVisibility(View.GONE);
                    OldPhoneGridSelectFragment.this.llHighSpeed.setVisibility(View.GONE);
                    ViewUtils.findChildView(OldPhoneGridSelectFragment.this.mContentView, R.id.layout_execute)
                            .setVisibility(View.GONE);
                    ViewUtils.findChildView(OldPhoneGridSelectFragment.this.mContentView, R.id.layout_next)
                            .setVisibility(View.GONE);
                    ViewUtils.findChildView(OldPhoneGridSelectFragment.this.mContentView, R.id.layout_execute_cancel)
                            .setVisibility(View.VISIBLE);
                    OldPhoneGridSelectFragment.this.dataTitleText.setVisibility(View.GONE);
                    OldPhoneGridSelectFragment.this.llSelectAllData.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            mContentView.startAnimation(animation);
        }
    }

    /**
     * Handles message 2054. It stores the password, confirms the password check with the cached
     * verify info, then shakes hands with an empty string.
     */
    private void handleWifi160Password(String password) {
        Logger2.info(TAG, "Process receive wifi 160 password.");
        ConnectDataCache.getInstance().setWifi160Password(password);
        CapacityInfo verifyInfo = DataCache.getInstance().getVerifyInfo();
        CloneProtOldPhoneAgent.getInstance().sendPasswordCheckOk(verifyInfo);
        CloneProtOldPhoneAgent.getInstance().shakeHand("");
    }

    /**
     * Handles message 2316. The value "0" finishes the activity. In verify mode the activity
     * returns RESULT_OK with verify_result. Otherwise this fragment is shown again, the activity
     * is told of the verification, and sending continues.
     */
    private void handleNewPhoneVerifyResult(Message message) {
        Object obj = message.obj;
        if (!(obj instanceof String)) {
            return;
        }
        if ("0".equals((String) obj)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        if (DataCache.getInstance().isVerifyMode()) {
            Intent intent = new Intent();
            intent.putExtra("verify_result", true);
            this.activity.setResult(-1, intent);
            this.activity.finish();
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content, this);
            transaction.addToBackStack(null);
            transaction.commit();
            Activity activity = this.activity;
            if (activity instanceof OldPhoneGridSelectDataActivity) {
                ((OldPhoneGridSelectDataActivity) activity).onNewPhoneVerified();
            }
            checkDataAndSend();
        }
    }

    private void handleWifi160PasswordMessage(Message message) {
        Object obj = message.obj;
        if (obj instanceof String) {
            handleWifi160Password((String) obj);
        }
    }

    /**
     * OOBE default for type 500: it selects the item and the contacts, and sets its size and count
     * from the checked contacts.
     */
    public final void oobeSelectApps(ModuleItem item) {
        item.setSelected(true);
        item.setChecked(true);
        this.mOperation.setContactsChecked(true);
        DataGridSelectOperation mOperation = this.mOperation;
        mOperation.applyModuleSize(item, mOperation.getCheckedContactSize(), this.mOperation.getContactCheckedCount());
        mAdapter.refreshList();
    }

    public final void oobeSelectSms(ModuleItem item) {
        item.setSelected(true);
        item.setChecked(true);
        mOperation.setRecorderChecked(true);
        updateRecorderModule();
        mAdapter.refreshList();
    }

    /**
     * Does nothing when no grid module is checked.
     */
    public void execute() {
        Logger2.info(TAG, "enter execute");
        if (mOperation.getCheckedGridCount() == 0) {
            return;
        }
        checkWechatTransfer();
    }

    /**
     * Collects every grid module with unloaded data, plus the recorder, and passes the names to
     * setSelectedModules. It returns true, making callers stop, when there are no names or a name
     * has no card. Otherwise each card gets its permission flag from both phones, is marked not
     * finished, and the method returns false.
     */
    public final boolean refreshPermissionModules(Set<String> set) {
        for (String name : mOperation.getGridModuleNames()) {
            ModuleItem item = mOperation.findModuleByName(name);
            if (item != null && !item.isDataLoaded()) {
                set.add(item.getName());
            }
        }
        ModuleItem recorder = mOperation.findModuleByName("recorder");
        if (recorder != null && !recorder.isDataLoaded()) {
            set.add(recorder.getName());
        }
        String[] modules = set.toArray(new String[0]);
        mOperation.setSelectedModules(modules);
        if (modules.length <= 0) {
            return true;
        }
        for (String name : set) {
            ModuleItem moduleCard = findModuleCard(name);
            if (moduleCard == null) {
                return true;
            }
            boolean oldGranted = PermissionUtils.isPermissionGranted(moduleCard.getType(), true);
            boolean newGranted = PermissionUtils.isPermissionGranted(moduleCard.getType(), false);
            if (oldGranted && newGranted) {
                moduleCard.setHasPermission(true);
            } else {
                moduleCard.setHasPermission(false);
            }
            moduleCard.setLoadFinished(false);
        }
        return false;
    }

    /**
     * The tile toggles at once, but the operation is told only after the gallery data has loaded.
     */
    public final void clickGallery(ModuleItem item) {
        item.setSelected(!item.isSelected());
        item.setChecked(item.isSelected());
        Logger2.debug(TAG, "gallery module is checked: ", item.isChecked(), " , isDataLoaded: ", item.isDataLoaded());
        if (item.isDataLoaded()) {
            mOperation.setGalleryChecked(item.isSelected());
            updateGalleryModule();
        }
        mAdapter.refreshList();
    }

    /**
     * Disabled or unsupported items are ignored. Types 507, 508 and 526 go through
     * refreshSpecialModule first; the rest are routed by type. Type 528 reaches the wallet
     * provider only when clickSource is 0.
     */
    public final void refreshData(ModuleItem item, boolean checked) {
        Logger2.debug(TAG, "refreshData,type is:", item.getType());
        if (!item.isDisabled() && item.isSupported()) {
            item.setSelected(checked);
            item.setChecked(checked);
            if (refreshSpecialModule(checked, item.getType())) {
                return;
            }
            int type = item.getType();
            switch (type) {
                case 500:
                    refreshAppModule(item, checked);
                    return;
                case 501:
                case 521:
                case 522:
                    mOperation.updateGridDbItem(item, checked);
                    mAdapter.refreshList();
                    return;
                case 502:
                    refreshDetailModule(item, checked);
                    return;
                case 503:
                case 504:
                case 505:
                case 506:
                case 512:
                case 513:
                case 514:
                case 515:
                    mOperation.setModuleChecked(item, checked);
                    mAdapter.refreshList();
                    return;
                case 523:
                    refreshSms(checked);
                    return;
                case 524:
                    refreshGallery(checked, item);
                    return;
                case 525:
                    refreshVideo(checked, item);
                    return;
                case 528:
                    refreshWallet(item);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void handleSpecificMessage(Message message) {
        // The base class sees every message first; codes not listed below fall through to
        // dispatchMessage.
        super.handleSpecificMessage(message);
        switch (message.what) {
            case 2053:
                handleAppRiskInfo(message);
                break;
            case 2054:
                handleWifi160PasswordMessage(message);
                break;
            case 2113:
                // prepareExecute runs before startExecuteActivity builds the request bundle from
                // the mOperation.
                mOperation.refreshModules();
                dismissWaitDialog();
                startExecuteActivity();
                break;
            case 2128:
                handleFragmentStart();
                break;
            case 2146:
                handleStorageAvailable(message);
                break;
            case 2305:
                onWifi160Connected();
                break;
            case 2321:
                handleAppMappingInfo(message);
                break;
            case 2335:
                handleAppAbroadInfo(message);
                break;
            case 2330:
                handleAppDongHuInfo(message);
                break;
            case 2331:
                handleWalletMessage(message);
                break;
            case 2316:
                handleNewPhoneVerifyResult(message);
                break;
            case 2317:
                handleCertChain(message);
                break;
            case 2318:
                handleNewPhonePermissions(message);
                break;
            default:
                dispatchMessage(message);
                break;
        }
    }

    public final void oobeUnselectGallery(ModuleItem item) {
        item.setSelected(false);
        item.setChecked(false);
        mOperation.setGalleryChecked(false);
        updateGalleryModule();
        mAdapter.refreshList();
    }

    public final void refreshAppModule(ModuleItem item, boolean checked) {
        this.mOperation.setContactsChecked(checked);
        DataGridSelectOperation mOperation = this.mOperation;
        mOperation.applyModuleSize(item, mOperation.getCheckedContactSize(), this.mOperation.getContactCheckedCount());
        mAdapter.refreshList();
    }

    public final void clickVideo(ModuleItem item) {
        item.setSelected(!item.isSelected());
        item.setChecked(item.isSelected());
        if (item.isDataLoaded()) {
            mOperation.setSdGalleryChecked(item.isSelected());
            updateGallerySd();
        }
        mAdapter.refreshList();
    }

    public final void refreshGallery(boolean checked, ModuleItem item) {
        if (item.isDataLoaded()) {
            mOperation.setGalleryChecked(checked);
            updateGalleryModule();
        }
        mAdapter.refreshList();
    }

    public final void oobeUnselectVideo(ModuleItem item) {
        item.setSelected(false);
        item.setChecked(false);
        mOperation.setSdGalleryChecked(false);
        updateGallerySd();
        mAdapter.refreshList();
    }

    public final void refreshVideo(boolean checked, ModuleItem item) {
        if (item.isDataLoaded()) {
            mOperation.setSdGalleryChecked(checked);
            updateGallerySd();
        }
        mAdapter.refreshList();
    }

    /**
     * Grid positions are one ahead of mAdapter indices. A non-null result means the click may
     * proceed.
     */
    public final ModuleItem getClickableItem(int position) {
        ModuleItem item = mAdapter.getItem(position - 1);
        if (item == null) {
            return null;
        }
        if (checkModulePermission(item)) {
            return null;
        }
        return item;
    }

    public final void refreshSystem(boolean checked) {
        mOperation.setMoreChecked(checked);
        updateOtherModule();
        mAdapter.refreshList();
    }

    public final void refreshSms(boolean checked) {
        mOperation.setRecorderChecked(checked);
        updateRecorderModule();
        mAdapter.refreshList();
    }

    /**
     * Returns the x of the image's right edge, or 0 when the view has none. onItemClick passes it
     * to isTouchMovingUp, whose result picks toggle or detail.
     */
    public final float getImageRightEdge(View view) {
        ImageView imageView = (ImageView) ViewUtils.findChildView(view, R.id.image_data_pic);
        return imageView != null ? imageView.getX() + imageView.getWidth() : 0.0F;
    }

    public final void refreshDetailModule(ModuleItem item, boolean checked) {
        if (DetailModuleUtil.isSupported()) {
            mOperation.setSmsChecked(checked);
            updateSmsModule();
        } else {
            mOperation.updateGridDbItem(item, checked);
        }
        mAdapter.refreshList();
    }

    /**
     * Does nothing in high-speed mode, during a Wi-Fi switch, or while detached. When the
     * new-phone feature is on and the app permission group is missing, the app parts count as
     * loaded. If the wallet card is not found yet, the method returns before the load-finish step,
     * so a later call tries again.
     */
    @Override
    public void refreshAppModuleState() {
        Logger2.warn(TAG, "Refresh estimate space and time info.");
        if (isHighSpeed) {
            return;
        }
        if (ConnectDataCache.getInstance().isWifiSwitching()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()
                && !RuntimePermissionUtils.checkPermissionGroup(getActivity(), "app")) {
            isAppNativeLoaded = true;
            isAppDataGetDone = true;
            refreshButtonState();
        }
        if (checkAllModulesLoadFinish()) {
            if (!isEmptyChecked) {
                isAllEmpty = isAllModuleDataEmpty(mBaseModuleDataList);
                isEmptyChecked = true;
            }
            if (!isWalletCardCreated && DataCache.getInstance().isExternalDataSupport()) {
                ModuleItem walletCard = findModuleCard("WalletCard");
                if (walletCard == null) {
                    return;
                }
                // The wallet provider learns the first checked state once, and DataCache keeps the
                // same value for the transfer.
                if (walletCard.getType() == 528) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isChecked", walletCard.isChecked() && walletCard.isAvailable());
                    DataCache.getInstance().setSmsSupported(walletCard.isChecked() && walletCard.isAvailable());
                    Logger2.debug(TAG, "init wallet checked: ", walletCard.isChecked() && walletCard.isAvailable());
                    WalletCardUtil.callWalletProvider(getActivity(), "wallet_to_clone", "notifyCloneCheckBoxStatus",
                            bundle, baseMessage);
                }
                isWalletCardCreated = true;
            }
        }
        if (isCheckedModuleLoadFinish()) {
            if (!isLoadEndRecorded) {
                isLoadEndRecorded = true;
                PerformanceLogUtil.recordTiming("load", "End");
            }
            Logger2.info(TAG, " isAllInternalLoaded.");
            onAllModulesLoaded();
        }
    }

    /**
     * Builds the message for one, two or three apps, with the size in readable form. Any other
     * count gives an empty message; isOldPhoneStorageAble calls it only with at most three.
     */
    public final String getRemoveAppDialogMessage(List<String> list, long size) {
        int count = list.size();
        String formatFileSize = Formatter.formatFileSize(getActivity(), size);
        String str;
        if (count == 1) {
            str = getResources().getString(R.string.clone_not_enough_space_tip1_device, formatFileSize, list.get(0));
        } else if (count == 2) {
            str = getResources().getString(R.string.clone_not_enough_space_tip2_device, formatFileSize, list.get(0),
                    list.get(1));
        } else if (count == 3) {
            str = getResources().getString(R.string.clone_not_enough_space_tip3_device, formatFileSize, list.get(0),
                    list.get(1), list.get(2));
        } else {
            Logger2.verbose(TAG, "should not be here, size ", count);
            str = "";
        }
        Logger2.debug(TAG, "getRemoveAppDialogMessage ", str);
        return str;
    }

    /**
     * Sends the wallet tile's checked state to the provider and stores its baseMessage reply; an
     * empty reply is only logged.
     */
    public final void notifyWalletSelectAll(ModuleItem item) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChecked", item.isChecked());
        Logger2.debug(TAG, "click select all wallet checked: ", item.isChecked());
        String message = BundleUtils.getString(WalletCardUtil.callWalletProvider(getActivity(), "wallet_to_clone",
                "notifyCloneCheckBoxStatus", bundle, ""), "baseMessage");
        if (TextUtils.isEmpty(message)) {
            Logger2.caught(TAG, "return baseMessage is null");
            return;
        }
        WalletCardUtil.updateWalletData(message);
    }

    /**
     * Minutes are rounded up: 90,000 ms gives 2 and 59,000 ms gives 1. Size 0 shows 0 minutes, at
     * most 1 minute shows 1, under 180 shows the number, and 180 or more shows 3 hours. The text
     * is posted to the view.
     */
    public final void updateEstimateText(long size) {
        restTime = mOperation.getTotalSendTime();
        int minutes = (int) Math.ceil(restTime / 60000.0);
        String formatFileSize = Formatter.formatFileSize(this.activity, size);
        if (!TextUtils.isEmpty(formatFileSize)) {
            String string;
            if (size == 0L) {
                String quantityString = getResources()
                        .getQuantityString(R.plurals.unit_minute, 0, Integer.valueOf(0));
                string = getResources().getString(R.string.clone_select_data_need_time, formatFileSize, quantityString);
            } else if (minutes <= 1) {
                String quantityString = getResources()
                        .getQuantityString(R.plurals.unit_minute, 1, Integer.valueOf(1));
                string = getResources().getString(R.string.clone_select_data_need_time, formatFileSize, quantityString);
            } else if (minutes < 180) {
                String quantityString = getResources()
                        .getQuantityString(R.plurals.unit_minute, minutes, Integer.valueOf(minutes));
                string = getResources().getString(R.string.clone_select_data_need_time, formatFileSize, quantityString);
            } else {
                String quantityString = getResources()
                        .getQuantityString(R.plurals.unit_hour, 3, Integer.valueOf(3));
                string = getResources().getString(R.string.clone_select_data_need_time, formatFileSize, quantityString);
            }
            TextView textView = estimateTimeText;
            if (textView != null) {
                final String text = string;
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        OldPhoneGridSelectFragment.this.estimateTimeText.setVisibility(View.VISIBLE);
                        OldPhoneGridSelectFragment.this.estimateTimeText.setText(text);
                    }
                });
            }
        }
    }

    public final void refreshWallet(ModuleItem item) {
        if (clickSource == 0) {
            notifyWalletSelectAll(item);
        }
    }

    /**
     * Handles only request 101. RESULT_OK asks for the account QR code when account migration is
     * on, or for network connection otherwise; any other result reports a login cancel.
     */
    public final boolean handleHwidSettingResult(int requestCode, int resultCode) {
        if (requestCode != 101) {
            return false;
        }
        getActivity();
        if (resultCode == -1) {
            if (DataCache.getInstance().isAccountMigrationEnabled()) {
                CloneProtOldPhoneAgent.getInstance().procRequestAccountQrcode();
            } else {
                CloneProtOldPhoneAgent.getInstance().procRequestConnectNetwork("isHwid");
            }
        } else {
            HwIdUtil.reportLoginCancel();
        }
        return true;
    }

    /**
     * Sends the module type as a string to ask the new phone to recheck that permission.
     */
    public final void requestNewPhonePermissionCheck(ModuleItem item) {
        CloneProtOldPhoneAgent.getInstance().requestStartNewPhoneCheck(String.valueOf(item.getType()));
    }

    /**
     * Applies the app-data selection to all apps, updates the module and the record state, then
     * redraws.
     */
    public final void refreshAppData(boolean checked) {
        mOperation.setAllAppsChecked(checked);
        updateAppModule();
        mOperation.updateWeChatRecord();
        mAdapter.refreshList();
    }

    /**
     * A password check is needed only when isHarmonyPhone is true, DataCache does not skip it, and
     * the device has a lock password.
     */
    public boolean isNeedCheckPassword() {
        if (!isHarmonyPhone()) {
            Logger2.info(TAG, "This phone is not Huawei Phone, so needn't to check password!");
            return false;
        }
        if (DataCache.getInstance().isSkipPassword()) {
            return false;
        }
        return PasswordUtils.hasLockPassword(BackupAppManager.getInstance().getApplication());
    }

    /**
     * Also records in DataCache that the chat selection changed and what it is now.
     */
    public final void refreshChat(boolean checked) {
        mOperation.setAppsChecked(checked);
        DataCache.getInstance().setChatSelectChanged(true);
        DataCache.getInstance().setChatChecked(checked);
        updateNonHarmonyApps();
        mOperation.updateWeChatRecordRisk();
        mAdapter.refreshList();
    }

    public boolean isPasswordVerifying() {
        return isVerifyingPassword;
    }

    /**
     * Every condition must hold: the new phone supports cert chains, cert checking is on, both
     * phones run SDK 29 or later, and the old phone's cert check on the given random string
     * passes.
     */
    public final boolean isCertChainRequired(String str) {
        return DataCache.getInstance().isNewPhoneSupportCertChain()
                && BackupUtils.isCertCheckEnabled(BackupAppManager.getInstance().getApplication())
                && BackupUtils.getSdkVersion() >= 29 && DataCache.getInstance().getNewPhoneSdkVersion() >= 29
                && CertUtil.isOldPhoneCertValid(str);
    }

    /**
     * Marks exit so clicks are ignored, and remembers a pending hotspot switch for
     * handleFragmentStart. It then stops the timers, records result 1 and reports, and blocks fast
     * clicks. After that the old device, Wi-Fi scan, media caches, service process, tethering,
     * reconnect wait and agent are shut down in turn.
     */
    @Override
    public void doCancelClone() {
        isExiting = true;
        if (ConnectDataCache.getInstance().isHotspotEnabled()) {
            isUsbToWifiCancelled = true;
            ConnectDataCache.getInstance().setHotspotEnabled(false);
        }
        cancelTimers();
        new NamedPrefs("deviceInfo").putInt("clone_result", 1);
        BiTranUtil.reportCloneSummary(activity);
        if (getActivity() != null) {
            ClickUtils.setFastClickBlocked(true, getActivity().getApplicationContext());
        }
        isCancelClone = true;
        showWaitDialog(getResources().getString(R.string.restoreing_net_settings), false);
        OldDeviceLogic.getInstance().stopOldDevice();
        WifiHotspotManager.resetWifiScanTime();
        MediaModuleWorker.getInstance().releaseCaches();
        BackupAppManager.getInstance().killServiceProcess();
        UsbUtil.stopTethering();
        ReconnectWaiter.cancel();
        CloneProtOldPhoneAgent.getInstance().shutdown();
    }

    /**
     * Opens the system app-details page with the given request code; it returns false when no
     * activity handles the intent.
     */
    public final boolean openAppDetailSettings(int requestCode) {
        boolean z;
        try {
            Uri uri = Uri.parse("package:com.brarodor.android.clone");
            startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri), requestCode);
            z = true;
        } catch (ActivityNotFoundException e) {
            Logger2.caught(TAG, "activity nonentity");
            z = false;
        }
        return z;
    }

    /**
     * With isContinueLoading set, only a deferred sendData runs. Otherwise the estimate view
     * replaces the loading areas, totalSize is taken from the checked estimate, and a deferred
     * send runs too.
     */
    public final void onAllModulesLoaded() {
        if (isContinueLoading) {
            if (isWaitingSendData) {
                sendData();
            }
        } else {
            llTvLoading.setVisibility(View.GONE);
            llTvLoadingCon.setVisibility(View.GONE);
            llHighSpeed.setVisibility(View.GONE);
            llTvInfo.setVisibility(View.VISIBLE);
            totalSize = mOperation.getCheckedEstimateSize();
            updateEstimateText(totalSize);
            if (isWaitingSendData) {
                sendData();
            }
        }
    }

    /**
     * A null or empty list leaves the mOperation unchanged.
     */
    public final void handleAppAbroadInfo(Message message) {
        Object obj = message.obj;
        ArrayList list;
        if (obj instanceof ArrayList) {
            list = (ArrayList) obj;
        } else {
            list = null;
        }
        Logger2.info(TAG, "receive new phone app abroad info");
        if (EmptyChecks.isEmpty(list)) {
            Logger2.info(TAG, "setAppAbroad is null");
            return;
        }
        Logger2.info(TAG, "setAppAbroad end");
        mOperation.setRecorderNames(list);
    }

    /**
     * A tap in the check area toggles the module. Elsewhere, when the adapter allows detail, it
     * opens the media screen, with a fast-click guard only on that branch.
     */
    public final void clickMediaModule(ModuleItem item, float touchX, int type) {
        if (isTouchMovingUp(touchX)) {
            item.setSelected(!item.isSelected());
            item.setChecked(item.isSelected());
            mOperation.setModuleChecked(item, item.isSelected());
            mAdapter.refreshList();
        } else if (mAdapter.isDetailEnabled(item)) {
            if (ClickUtils.isFastClick()) {
                Logger2.caught(TAG, "fast click return");
                return;
            }
            jumpToMediaActivity(type);
        }
    }

    /**
     * A null or empty list leaves the mOperation unchanged, and no app-info change is signalled.
     */
    public final void handleAppDongHuInfo(Message message) {
        Object obj = message.obj;
        ArrayList list;
        if (obj instanceof ArrayList) {
            list = (ArrayList) obj;
        } else {
            list = null;
        }
        Logger2.info(TAG, "receive new phone app donghu info");
        if (EmptyChecks.isEmpty(list)) {
            Logger2.info(TAG, "appDongHuList is null");
            return;
        }
        Logger2.info(TAG, "setAppDongHu end");
        mOperation.setSelectedAppNames(list);
        mOperation.refreshAppModule();
    }

    public final void oobeUnselectModule(ModuleItem item) {
        item.setSelected(false);
        item.setChecked(false);
        mOperation.setModuleChecked(item, false);
        mAdapter.refreshList();
    }

    /**
     * A tap in the check area toggles every other-system item. Elsewhere the host gets the type
     * and checked state to show detail.
     */
    public final void clickSystem(ModuleItem item, float touchX, int type) {
        if (isTouchMovingUp(touchX)) {
            item.setSelected(!item.isSelected());
            item.setChecked(item.isSelected());
            mOperation.setMoreChecked(item.isSelected());
            updateOtherModule();
            mAdapter.refreshList();
        } else if (mAdapter.isSystemDetailEnabled()) {
            if (systemTotalCount == 0) {
                systemTotalCount = mOperation.getOtherSelectableCount();
            }
            mHost.onStatusChanged(type, item.isChecked());
        }
    }

    public final void oobeUnselectSystem(ModuleItem item) {
        item.setSelected(false);
        item.setChecked(false);
        mOperation.setMoreChecked(false);
        updateOtherModule();
        mAdapter.refreshList();
    }

    /**
     * Stage 11 fills 0 to 90 percent over 15 s, then stage 12 runs for 10 s.
     */
    public final void startWaitTimer15s() {
        startCountDownTimer(15000, 1000, 11);
    }

    /**
     * The storage type and its free space are read with the other fields, when the fragment is
     * created.
     */
    @Override
    public void initFields() {
        super.initFields();
        initAvailableSpace();
    }

    /**
     * The storage argument sets storageType before the free space for it is read.
     */
    public void initAvailableSpace() {
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            storageType = arguments.getInt("key_storage");
        }
        availableSpace = StorageUtils.getAvailableSpace(getActivity(), storageType);
        Logger2.echo(TAG, "available space:", availableSpace);
    }

    public final void oobeUnselectChat(ModuleItem item) {
        item.setSelected(false);
        item.setChecked(false);
        mOperation.setAppsChecked(false);
        updateNonHarmonyApps();
        mOperation.updateWeChatRecordRisk();
        mAdapter.refreshList();
    }

    /**
     * True only while the lock-screen alert exists and is showing.
     */
    public final boolean isLockAlertShowing() {
        return lockScreenDialog != null && lockScreenDialog.isShowing();
    }

    /** Leaves the selection screen: the old device stops and the page closes (as OK on 508). */
    public final void finishPage() {
        handleExitDialog(-1);
    }

    /** The compatibility tip was confirmed on the selection screen itself: the grid is redrawn. */
    public final void onReturnSelect() {
        updateCheckBoxes();
        refreshAdapter();
    }

    /**
     * After the setup pages, permission changes made in the settings screen meanwhile are applied
     * to the grid.
     */
    public final void checkPermissionFlags() {
        if (RuntimePermissionUtils.sIsSettingsPending) {
            onAppSettingsResult();
        }
    }

    /** The loading area replaces the size estimate while modules load. */
    @Override
    public void showLoadingAnim() {
        if (llTvLoadingCon != null) {
            llTvLoadingCon.setVisibility(View.VISIBLE);
        }
        if (llTvInfo != null) {
            llTvInfo.setVisibility(View.GONE);
        }
    }

    /**
     * This phone runs a newer system than the new phone (checkEmuiVersionUpgrade), so the data may
     * not be fully compatible: the compatibility tip is shown.
     */
    @Override
    public void onViewLoaded() {
        showCompatibleDialog();
    }

    /** The setup pages (notice, intro) are done: the transfer continues with the password check. */
    @Override
    public void onSetupFinished() {
        checkPassword();
    }

    @Override
    public void startBackUp() {
        checkPassword();
    }

    /**
     * Replaces any earlier alert reference; its neutral button only dismisses it.
     */
    public final void showLockScreenAlert() {
        lockScreenDialog = WidgetBuilder.createDialog(getActivity());
        UiUtil.setDialogMessage(lockScreenDialog, getActivity(),
                getResources().getString(R.string.clone_lock_screen_alert));
        lockScreenDialog.setNeutralButton(R.string.know_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                OldPhoneGridSelectFragment.this.lockScreenDialog.dismiss();
            }
        });
        lockScreenDialog.show();
    }

    /**
     * Only logs the value.
     */
    @Override
    public void refreshLoad(int progress) {
        Logger2.debug(TAG, "setLoadProgressValue: ", progress);
    }

    /**
     * A second storage path that is not null triggers backOnClick.
     */
    public void checkExternalStorage() {
        String[] paths = StorageUtils.getStoragePaths(getActivity());
        if (paths.length > 1 && paths[1] != null) {
            backOnClick();
        }
    }

    /**
     * Dialog 544 leads to settings when confirmed. The new phone is asked to recheck the
     * permission whatever the user picks.
     */
    public final void showBothPermissionDialog(ModuleItem item) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.clone_permission_tip_dialog, null);
        TextView statementView = (TextView) ViewUtils.findChildView(view, R.id.tv_permission_statement);
        String moduleName = PermissionUtils.getModuleName(activity, item.getType());
        if (TabletResolver.isTablet) {
            statementView.setText(ResourceUtil.getFormattedStringById(getActivity(), R.string.clone_permission_both_tablet,
                    moduleName));
        } else {
            statementView.setText(ResourceUtil.getFormattedStringById(getActivity(), R.string.clone_permission_both_phone,
                    moduleName));
        }
        ((TextView) ViewUtils.findChildView(view, R.id.tv_permission_action))
                .setText(PermissionUtils.getPermissionAction(item.getType(), getActivity()));
        DialogHelper.showViewDialog(getActivity(), "", view, this, 544,
                ResourceUtil.getStringById(getActivity(), R.string.clone_to_set_up),
                ResourceUtil.getStringById(getActivity(), R.string.cancel), true, false);
        requestNewPhonePermissionCheck(item);
    }

    /**
     * Finds the views, shows the no-support texts only when isHarmonyPhone is false (they call
     * retry when tapped), and sets the first selection. On OOBE entry type 1 each item gets its
     * per-type default; otherwise everything starts selected.
     */
    @Override
    public void initLayoutState() {
        Logger2.info(TAG, "Init view of estimate space and time.");
        progressPercentText = (TextView) ViewUtils.findChildView(mContentView, R.id.tv_has_time);
        loadingProgressBar = UiUtil.showProgressBarInView(mContentView, R.id.pb_loading_time,
                R.id.pb_loading_time_native);
        estimateTimeText = (TextView) ViewUtils.findChildView(mContentView, R.id.tv_times);
        dataTitleText = (TextView) ViewUtils.findChildView(mContentView, R.id.select_data_title);
        gridView = (GridView) ViewUtils.findChildView(mContentView, R.id.grid_gv);
        if (UiUtil.getFontScale(getActivity()) == 3.2F || UiUtil.getFontScale(getActivity()) == 2.0F) {
            UiUtil.setTextsScaleXLarge(getActivity(), estimateTimeText);
            estimateTimeText.setLines(2);
            estimateTimeText.setEllipsize(TextUtils.TruncateAt.END);
        }
        TextView loadedView = (TextView) ViewUtils.findChildView(mContentView, R.id.tv_no_support_loaded);
        TextView loadingView = (TextView) ViewUtils.findChildView(mContentView, R.id.tv_no_support_loading);
        if (isHarmonyPhone()) {
            loadedView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {
            loadedView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
        loadedView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        refreshLoad(0);
        if (EmptyChecks.isNotEmpty(mBaseModuleDataList)) {
            for (ModuleItem item : mBaseModuleDataList) {
                if (DataCache.getInstance().getEntryType() == 1) {
                    Logger2.info(TAG, "new phone entry type is OOBE");
                    oobeDataOperation(item);
                    continue;
                }
                item.setSelected(true);
                item.setChecked(true);
            }
        }
    }

    /**
     * Type 1 shows dialog 533 with two radios kept exclusive by hand; OK stays disabled until one
     * is picked, and the pick sets isMigrateWechat. Any other type shows dialog 534. The tip text
     * inside the content becomes a clickable span.
     */
    public final void showWechatDialog(int type) {
        if (type == 1) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.clone_show_wechat_records_covered, null);
            TextView contentText = (TextView) view.findViewById(R.id.migrate_wechat_content);
            RadioButton notMigrateButton = (RadioButton) view.findViewById(R.id.radio_not_migrate);
            RadioButton migrateButton = (RadioButton) view.findViewById(R.id.radio_migrate);
            String tip = getString(R.string.clone_wechat_migrate_content_tip);
            String content = getString(R.string.clone_wechat_migrate_content, tip);
            SpannableString spannableString = new SpannableString(content);
            int indexOf = content.indexOf(tip);
            spannableString.setSpan(new ClickableLinkSpan(getActivity(), null, true), indexOf, tip.length() + indexOf,
                    33);
            contentText.setText(spannableString);
            HwDialogInterface dialog = DialogHelper.showViewDialog(getActivity(), "", view, this, 533,
                    getString(R.string.btn_ok), getString(R.string.cancel), false, false);
            dialog.getButton(-1).setEnabled(false);
            notMigrateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    dialog.getButton(-1).setEnabled(true);
                    if (isChecked) {
                        OldPhoneGridSelectFragment.this.isMigrateWechat = false;
                        migrateButton.setChecked(false);
                    }
                }
            });
            migrateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    dialog.getButton(-1).setEnabled(true);
                    if (isChecked) {
                        OldPhoneGridSelectFragment.this.isMigrateWechat = true;
                        notMigrateButton.setChecked(false);
                    }
                }
            });
        } else {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.clone_show_transfer_wechat_data_risk, null);
            DialogHelper.showViewDialog(getActivity(), "", view, this, 534, getString(R.string.install_now),
                    getString(R.string.cancel), false, false);
        }
    }

    /**
     * Dialog 546 has only an OK button. The new phone is asked to recheck the permission.
     */
    public final void showNewPhonePermissionDialog(ModuleItem item) {
        String moduleName = PermissionUtils.getModuleName(activity, item.getType());
        View view = UiUtil.createTextDialogView(getActivity(),
                ResourceUtil.getFormattedStringById(getActivity(), R.string.clone_permission_open_new_phone, moduleName));
        DialogHelper.showViewDialog(getActivity(), "", view, this, 546, getString(R.string.know_btn), null, false,
                false);
        requestNewPhonePermissionCheck(item);
    }

    /**
     * The dialog has only a positive button. It cancels the listed apps, checks the new phone's
     * space again, and starts the transfer only if that passes.
     */
    public final void showRemoveAppDialog(Map<String, String> appMap, long minNeedSize, long newPhoneSpace,
            long transferSize) {
        Logger2.info(TAG, "show remove app dialog");
        String message = getRemoveAppDialogMessage(new ArrayList<>(appMap.values()), minNeedSize);
        String string = getResources().getString(R.string.know_btn);
        HwDialogInterface dialog = WidgetBuilder.createDialog(getActivity());
        dialog.setMessage(message);
        dialog.setPositiveButton(string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (dialogInterface == null) {
                    return;
                }
                Logger2.info(TAG, "confirm remove big apps");
                dialogInterface.dismiss();
                OldPhoneGridSelectFragment.this.mOperation.cancelTransferApps(appMap.keySet());
                if (!OldPhoneGridSelectFragment.this.checkNewPhoneSpaceEnough(newPhoneSpace, transferSize)) {
                    Logger2.error(TAG, "new phone storage not enough !!!");
                    return;
                }
                OldPhoneGridSelectFragment.this.startDataTransfer(transferSize);
            }
        });
        dismissWaitDialog();
        dialog.show();
    }

    @Override
    public void onButtonClick(int id, View view, int which) {
        // Base handling runs first. Here 40 is the storage dialog, 503 the cancel confirm, 508
        // exit, 542 compatibility, 544 permissions, 553 wallet account, 42 and 43 password
        // verification with requests 32 and 101, and 533 and 534 the record dialogs.
        super.onButtonClick(id, view, which);
        switch (id) {
            case 40:
                DataCache.getInstance().setWechatSkipped(false);
                lastQueryStorageTime = 0L;
                break;
            case 503:
                if (which == -1) {
                    doCancelClone();
                }
                break;
            case 508:
                handleExitDialog(which);
                break;
            case 536:
                DialogHelper.dismissDialog(getActivity());
                break;
            case 542:
                onCompatibleConfirmed();
                DialogHelper.dismissDialog(getActivity());
                break;
            case 544:
                handlePermissionDialog(which);
                break;
            case 553:
                if (which == -1) {
                    CloneProtOldPhoneAgent.getInstance().walletCallHwid(DataCache.getInstance().getUserName());
                }
                break;
            case 42:
                if (which == -1) {
                    startVerifyPassword(32);
                }
                break;
            case 43:
                if (which == -1) {
                    startVerifyPassword(101);
                }
                break;
            case 533:
                handleWechatRecordDialog(which);
                break;
            case 534:
                handleWechatCompatibleDialog(which);
                break;
            default:
                Logger2.debug(TAG, "wrong id in processDialog ", id);
                break;
        }
    }

    /**
     * Dialog 544 only; unlike the dialog for both phones, it does not ask the new phone to
     * recheck.
     */
    public final void showOldPhonePermissionDialog(ModuleItem item) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.clone_permission_tip_dialog, null);
        TextView statementView = (TextView) ViewUtils.findChildView(view, R.id.tv_permission_statement);
        String moduleName = PermissionUtils.getModuleName(activity, item.getType());
        if (TabletResolver.isTablet) {
            statementView.setText(ResourceUtil.getFormattedStringById(getActivity(), R.string.clone_permission_open_tablet,
                    moduleName));
        } else {
            statementView.setText(ResourceUtil.getFormattedStringById(getActivity(), R.string.clone_permission_open_phone,
                    moduleName));
        }
        ((TextView) ViewUtils.findChildView(view, R.id.tv_permission_action))
                .setText(PermissionUtils.getPermissionAction(item.getType(), getActivity()));
        DialogHelper.showViewDialog(getActivity(), "", view, this, 544,
                ResourceUtil.getStringById(getActivity(), R.string.clone_to_set_up),
                ResourceUtil.getStringById(getActivity(), R.string.cancel), true, false);
    }

    /**
     * Closes the wait dialog, reports which phone lacks space, and shows dialog 40 with the needed
     * size. Its click resets the storage query time.
     */
    public final void showStorageNotEnoughDialog(long size, boolean isOldPhone) {
        Logger2.debug(TAG, "show storage not enough dialog, isOldPhone ", isOldPhone);
        dismissWaitDialog();
        Application application = BackupAppManager.getInstance().getApplication();
        String string;
        if (isOldPhone) {
            BiUtil.reportThisDevice(application, true);
            string = getString(R.string.old_phone_noenough_device, Formatter.formatFileSize(activity, size),
                    getString(R.string.ajust_data));
        } else {
            BiUtil.reportThisDevice(application, false);
            string = getString(R.string.new_phone_noenough_device, Formatter.formatFileSize(activity, size),
                    getString(R.string.ajust_data));
        }
        DialogHelper.showDialogFromParams(new DialogParams(activity, 40).setTitle("").setMessage(string).setListener(this)
                .setCancelable(false).setCanceledOnTouchOutside(false).setButtonStyle(1));
    }

    /**
     * Keeps the dialog so onDestroy can dismiss it.
     */
    public void showCompatibleDialog() {
        compatibleDialog = DialogHelper.showMessageDialogWithText(activity, "",
                getString(R.string.clone_compatible_tip_device), getString(R.string.know_btn), null, this, 537, false,
                false);
    }

    /**
     * Keeps the package names of checked abroad apps that are not in NO_TRANS_APP_SET under
     * com.easy.abroad in the config_info prefs. An empty list or an empty result writes nothing.
     */
    public final void saveAbroadApps(List<CloneProtDataDefine.CloneDataAppItem> list) {
        if (list.isEmpty()) {
            return;
        }
        Set<String> set = new HashSet<>();
        for (CloneProtDataDefine.CloneDataAppItem item : list) {
            if (item.isAbroadApp() && item.isCheckedApp() && !BackupObject.NO_TRANS_APP_SET.contains(item)) {
                set.add(item.getPkgName());
            }
        }
        if (!set.isEmpty()) {
            SharedPreferences.Editor editor = getActivity().getApplicationContext()
                    .getSharedPreferences("config_info", 4).edit();
            editor.putStringSet("com.easy.abroad", set);
            editor.apply();
        }
    }

    /**
     * Runs refreshData on each item, so disabled or unsupported items keep their state.
     */
    public final void onSelectAll(List<ModuleItem> list, boolean checked) {
        if (EmptyChecks.isEmpty(list)) {
            Logger2.info(TAG, "onSelectAll modules is null");
            return;
        }
        for (ModuleItem item : list) {
            refreshData(item, checked);
        }
    }

    /**
     * Passing false leaves the intro texts unchanged but still adjusts their layout.
     */
    public final void updateHighSpeedIntro(boolean z) {
        TextView introView = (TextView) ViewUtils.findChildView(mContentView, R.id.high_speed_intro);
        TextView startView = (TextView) ViewUtils.findChildView(mContentView, R.id.start_high_speed_now);
        setHighSpeedIntroText(z, introView, startView);
        adjustHighSpeedTextLayout(introView, startView);
    }

    @Override
    public void onDialogDismiss(int id) {}

    /**
     * In detail mode the total is read once. Example: checked with count 12 of total 12 gives all
     * checked; count 11 or unchecked gives false.
     */
    public final void clickAppData(ModuleItem item, float touchX, int type) {
        boolean isCheckArea = isTouchMovingUp(touchX);
        boolean z = true;
        if (isCheckArea) {
            item.setSelected(!item.isSelected());
            item.setChecked(item.isSelected());
            mOperation.setAllAppsChecked(item.isSelected());
            updateAppModule();
            mOperation.updateWeChatRecord();
            mAdapter.refreshList();
        } else if (mAdapter.isAppDataDetailEnabled()) {
            if (appDataTotalCount == 0) {
                appDataTotalCount = mOperation.getSelectedAppCount();
            }
            boolean isAllChecked = !item.isChecked() || item.getCount() != appDataTotalCount ? false : z;
            mHost.onStatusChanged(type, isAllChecked);
        }
    }

    /**
     * Types 500, 501, 521, 522, 502 and 523 start selected; the media types, 507, 508, 524, 525
     * and 526 start unselected.
     */
    public final void oobeDataOperation(ModuleItem item) {
        int type = item.getType();
        Logger2.debug(TAG, "oobeDataOperation, type is:", type);
        switch (type) {
            case 500:
                oobeSelectApps(item);
                return;
            case 501:
            case 521:
            case 522:
                item.setSelected(true);
                item.setChecked(true);
                mOperation.updateGridDbItem(item, true);
                mAdapter.refreshList();
                return;
            case 502:
                oobeSelectDetailModule(item);
                return;
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
                oobeUnselectModule(item);
                return;
            case 507:
                oobeUnselectAppData(item);
                return;
            case 508:
                oobeUnselectSystem(item);
                return;
            case 523:
                oobeSelectSms(item);
                return;
            case 524:
                oobeUnselectGallery(item);
                return;
            case 525:
                oobeUnselectVideo(item);
                return;
            case 526:
                oobeUnselectChat(item);
                return;
            default:
                return;
        }
    }

    public final void showWechatRiskDialog() {
        showWechatDialog(2);
    }

    public final void oobeUnselectAppData(ModuleItem item) {
        item.setSelected(false);
        item.setChecked(false);
        mOperation.setAllAppsChecked(false);
        updateAppModule();
        mOperation.updateWeChatRecord();
        mAdapter.refreshList();
    }

    /**
     * A missing list is ignored. The risk list is stored and marked received, app info is checked
     * when apps and risk have both loaded, then the module refreshes.
     */
    public final void handleAppRiskInfo(Message message) {
        Object obj = message.obj;
        ArrayList list;
        if (obj instanceof ArrayList) {
            list = (ArrayList) obj;
        } else {
            list = null;
        }
        if (list == null) {
            return;
        }
        mOperation.setAppRiskList(list);
        mOperation.setAppRiskResult(true);
        if (mOperation.isAppsAndRiskLoaded()) {
            mOperation.checkAppInfoLoaded();
        }
        Logger2.debug(TAG, "Get app risk info done, try to refresh UI!", list.size());
        mOperation.refreshNonHarmonyModule();
    }

    public final void showWechatCoveredDialog() {
        showWechatDialog(1);
    }

    /**
     * The first check-area tap with drop-down support and an empty chat list forces the tile off
     * before toggling, so it ends selected whatever its state was. DataCache records the change
     * and the new state.
     */
    public final void clickChat(ModuleItem item, float touchX, int type) {
        if (isTouchMovingUp(touchX)) {
            if (!isChatReset && DataCache.getInstance().isSmsDropDownSupported()
                    && EmptyChecks.isEmpty(DataCache.getInstance().getChatList())) {
                item.setSelected(false);
                isChatReset = true;
            }
            item.setSelected(!item.isSelected());
            item.setChecked(item.isSelected());
            DataCache.getInstance().setChatSelectChanged(true);
            DataCache.getInstance().setChatChecked(item.isSelected());
            mOperation.setAppsChecked(item.isSelected());
            updateNonHarmonyApps();
            mOperation.updateWeChatRecordRisk();
            mAdapter.refreshList();
        } else if (mAdapter.isChatDetailEnabled()) {
            mHost.onStatusChanged(type, item.isChecked());
        }
    }

    /**
     * Returns true to block the click. Missing permission on the old phone shows the settings
     * dialog. Missing on the new phone shows a dialog only if that phone supports checks, or
     * blocks silently otherwise. With both granted, clicks are still blocked while loading
     * continues or in high-speed mode.
     */
    public final boolean checkModulePermission(ModuleItem item) {
        boolean isSupportCheck = DataCache.getInstance().isNewPhoneSupportPermissionCheck();
        boolean oldGranted = PermissionUtils.isPermissionGranted(item.getType(), true);
        boolean newGranted = PermissionUtils.isPermissionGranted(item.getType(), false);
        isFromPermissionCheck = true;
        if (!oldGranted && !newGranted) {
            if (isSupportCheck) {
                showBothPermissionDialog(item);
            }
            return true;
        }
        if (!oldGranted) {
            showOldPhonePermissionDialog(item);
            return true;
        }
        if (!newGranted) {
            if (isSupportCheck) {
                showNewPhonePermissionDialog(item);
            }
            return true;
        }
        boolean continueLoading = isContinueLoading;
        if (!continueLoading && !isHighSpeed) {
            return false;
        }
        Logger2.debug(TAG, "module is null or isContinueLoading:", continueLoading, "isHighSpeed:", isHighSpeed);
        return true;
    }

    /**
     * When detail modules are supported the SMS flag changes; otherwise the item is updated as a
     * database item.
     */
    public final void clickDetailModule(ModuleItem item) {
        item.setSelected(!item.isSelected());
        item.setChecked(item.isSelected());
        if (DetailModuleUtil.isSupported()) {
            mOperation.setSmsChecked(item.isSelected());
            updateSmsModule();
        } else {
            mOperation.updateGridDbItem(item, item.isSelected());
        }
        mAdapter.refreshList();
    }

    public final void clickOtherModule(ModuleItem item) {
        item.setSelected(!item.isSelected());
        item.setChecked(item.isSelected());
        mOperation.updateGridDbItem(item, item.isSelected());
        mAdapter.refreshList();
    }

    /**
     * Only the positive button exits, after stopping the old-device logic and releasing the
     * mOperation.
     */
    public final void handleExitDialog(int which) {
        if (which == -1) {
            OldDeviceLogic.getInstance().stopOldDevice();
            mOperation.clearCache();
            Activity activity = this.activity;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public final void oobeSelectDetailModule(ModuleItem item) {
        item.setSelected(true);
        item.setChecked(true);
        if (DetailModuleUtil.isSupported()) {
            mOperation.setSmsChecked(true);
            updateSmsModule();
        } else {
            mOperation.updateGridDbItem(item, true);
        }
        mAdapter.refreshList();
    }

    /**
     * If USB is gone, the agent shuts down and the disconnect path runs. Otherwise the clone
     * starts with the stored cloneDataInfo.
     */
    public final void onUsbConnectionChecked() {
        if (!UsbConnectState.getInstance().isConnected()) {
            Logger2.info(TAG, "usb disconnect");
            CloneProtOldPhoneAgent.getInstance().shutdown();
            handleNetDisconnect();
            return;
        }
        AppFillingPreventionUtil.reportCloneData(cloneDataInfo);
        startClone(cloneDataInfo);
    }

    /**
     * Caches the checked items and builds cloneDataInfo, and tells the wallet provider to migrate
     * when wallet is on. Opening Wi-Fi takes over when needed. Otherwise Wi-Fi 160 is used only
     * when usable, the size is at least 10,000,000,000 bytes and mirroring is off; all other cases
     * start the clone at once.
     */
    public final void startDataTransfer(long size) {
        Logger2.info(TAG, "startDataTransfer");
        mOperation.cacheCheckedExeItems();
        cloneDataInfo = mOperation.buildCloneDataInfo();
        Logger2.debug(TAG, "start clone, wallet checked: ", DataCache.getInstance().isSmsSupported());
        if (DataCache.getInstance().isSmsSupported()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isChecked", true);
            WalletCardUtil.callWalletProvider(getActivity(), "wallet_to_clone", "startMigrate", bundle, "");
        }
        if (openWifiIfNeeded()) {
            return;
        }
        if (ConnectDataCache.getInstance().isWifi160Usable() && size >= 10000000000L
                && !DataCache.getInstance().isMirrorEnabled()) {
            Logger2.debug(TAG, "ready to start wifi 160 timer totalSize:", size);
            isHighSpeed = true;
            DataCache.getInstance().setBackupEnabled(true);
            dismissWaitDialog();
            dataTitleText.setVisibility(View.GONE);
            llTvLoading.setVisibility(View.GONE);
            llTvLoadingCon.setVisibility(View.GONE);
            llTvInfo.setVisibility(View.GONE);
            llHighSpeed.setVisibility(View.VISIBLE);
            setTitleText(getString(R.string.clone_old_phone_trans_super));
            ViewUtils.findChildView(mContentView, R.id.layout_next).setVisibility(View.GONE);
            ViewUtils.findChildView(mContentView, R.id.layout_execute).setVisibility(View.GONE);
            llSelectAllData.setVisibility(View.GONE);
            ViewUtils.findChildView(mContentView, R.id.layout_execute_cancel).setVisibility(View.VISIBLE);
            HighSpeedAdapter highSpeedAdapter = new HighSpeedAdapter(getActivity(), mOperation.getCheckedBaseModules());
            gridView.setAdapter(highSpeedAdapter);
            startHighSpeedWaitTimer();
            new NamedPrefs("deviceInfo").putLong("time_160", System.currentTimeMillis());
            startWifi160();
            updateHighSpeedIntro(false);
        } else {
            isHighSpeed = false;
            DataCache.getInstance().setBackupEnabled(false);
            AppFillingPreventionUtil.reportCloneData(cloneDataInfo);
            startClone(cloneDataInfo);
        }
    }

    /**
     * A 16-character random string is kept as the app filter and given to the validity check; the
     * chain request is sent only when every condition holds.
     */
    public final void prepareCertificate() {
        String randomString = CryptoUtils.randomString(16);
        DataCache.getInstance().setAppFilter(randomString);
        if (isCertChainRequired(randomString)) {
            Logger2.info(TAG, "check cert chain");
            CloneProtOldPhoneAgent.getInstance().requestNewPhoneCertChain();
        } else {
            Logger2.info(TAG, "not check cert chain");
        }
    }

    /**
     * Handles message 2146. It records the new phone's free space and re-reads the checked size.
     * When isSpaceCheckNeeded is set, a failed storage check stops here, because the check has
     * already shown its own dialog.
     */
    public final void handleStorageAvailable(Message message) {
        Object obj = message.obj;
        if (!(obj instanceof CloneProtDataDefine.StorageAvailable)) {
            return;
        }
        long inSD = ((CloneProtDataDefine.StorageAvailable) obj).inSD;
        SpaceCache.getInstance().setNewPhoneBeginSize(inSD);
        long size = mOperation.getCheckedEstimateSize();
        if (isSpaceCheckNeeded && !checkStorageEnough(inSD, size)) {
            Logger2.error(TAG, "space valid fail, can not transfer data !!!");
            return;
        }
        if (isReadyToTransfer) {
            startDataTransfer(size);
        } else {
            prepareCertificate();
            checkPassword();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger2.debug(TAG, " onActivityResult: requestCode = ", requestCode, "; resultCode= ", resultCode);
        // Result code 30 with data returns from a module's detail screen and is handled before the
        // request code is checked.
        if (resultCode == 30 && intent != null) {
            onModuleResultReturned(intent);
        }
        // Returns true for request 101, which ends processing here. A resultCode of 30 with an
        // intent (a kind's detail screen) has already gone to onModuleResultReturned above.
        if (handleHwidSettingResult(requestCode, resultCode)) {
            return;
        }
        // Back from the account screen: the new phone is told. The clone continues with the
        // account token when resume is supported and the state is 1, or with an empty token
        // otherwise.
        if (requestCode == 102) {
            CloneProtOldPhoneAgent.getInstance().procNotifyNewPhoneBackFromAccount();
            if (DataCache.getInstance().isResumeSupported() && DataCache.getInstance().getAccountState() == 1) {
                CloneProtOldPhoneAgent.getInstance().procStartContinueClone(DataCache.getInstance().getAccountToken());
            } else {
                CloneProtOldPhoneAgent.getInstance().procStartContinueClone("");
            }
            HwIdUtil.unregisterObserver();
            updateResumeState();
            return;
        }
        // 32 is the lock-confirm result, 104 is back from app settings, and 120 with RESULT_OK is
        // back from the wallet screen.
        if (requestCode == 32) {
            handleVerifyPasswordResult(resultCode);
        } else if (requestCode == 104) {
            onAppSettingsResult();
        } else if (requestCode == 120 && resultCode == -1) {
            handleWalletDataResult(intent);
        } else {
            Logger2.echo(TAG, "requestCode: ", requestCode);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton == null) {
            return;
        }
        // Changes not made by a press are ignored unless a screen reader is on, so set-up code
        // that ticks the boxes does not trigger select-all.
        if (!AccessibilityUtils.isScreenReaderActive(activity) && !compoundButton.isPressed()) {
            return;
        }
        if (compoundButton.getId() == R.id.check_box_select) {
            onSelectAll(mBaseModuleDataList, isChecked);
        } else if (compoundButton.getId() == R.id.check_box_select_sd) {
            onSelectAll(mSdModuleDataList, isChecked);
        } else {
            Logger2.echo(TAG, "onCheckedChanged is not find id: ", compoundButton.getId());
        }
        selectionChanged = true;
        refreshAppModuleState();
        mAdapter.refreshList();
    }

    @Override
    public void onClick(View view) {
        // Fast clicks and null views fall through to the trace log.
        if (view != null && !ClickUtils.isFastClick()) {
            super.onClick(view);
            switch (view.getId()) {
                case R.id.tv_no_support_loaded:
                case R.id.tv_no_support_loading:
                    retryListener.onRetry();
                    break;
                default:
                    Logger2.warn(TAG, "onClick could not find id");
                    break;
            }
            return;
        }
        Logger2.trace(TAG, "fastClick = ", view != null);
    }

    @Override
    public void onDestroy() {
        // The hotspot flag is cleared before the base teardown; the timers, scan and any of the
        // three dialogs still showing are closed after it.
        ConnectDataCache.getInstance().setHotspotEnabled(false);
        super.onDestroy();
        OldDeviceLogic.getInstance().shutdownScanWifi();
        cancelTimers();
        HwDialogInterface transferDialog = autoTransferDialog;
        if (transferDialog != null && transferDialog.isShowing()) {
            autoTransferDialog.dismiss();
        }
        HwDialogInterface tipDialog = compatibleDialog;
        if (tipDialog != null && tipDialog.isShowing()) {
            compatibleDialog.dismiss();
        }
        HwDialogInterface lockDialog = lockScreenDialog;
        if (lockDialog != null && lockDialog.isShowing()) {
            lockScreenDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null item means no item or blocked by permission. isFromPermissionCheck is cleared
        // after the check that sets it, so the routed click counts as a user click. Checkboxes are
        // updated after every type.
        ModuleItem item = getClickableItem(position);
        if (item == null) {
            return;
        }
        float touchX = getImageRightEdge(view);
        int type = item.getType();
        isFromPermissionCheck = false;
        Logger2.debug(TAG, "onItemClick,type is:", type);
        switch (type) {
            case 500:
                clickAppModule(item);
                break;
            case 501:
            case 521:
            case 522:
                clickOtherModule(item);
                break;
            case 502:
                clickDetailModule(item);
                break;
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
                clickMediaModule(item, touchX, type);
                break;
            case 507:
                clickAppData(item, touchX, type);
                break;
            case 508:
                clickSystem(item, touchX, type);
                break;
            case 523:
                clickSms(item);
                break;
            case 524:
                clickGallery(item);
                break;
            case 525:
                clickVideo(item);
                break;
            case 526:
                clickChat(item, touchX, type);
                break;
            case 528:
                clickWallet(item, touchX);
                break;
            default:
                break;
        }
        updateCheckBoxes();
    }

    @Override
    public void onResume() {
        // Gives OldDeviceLogic this handler again, refreshes the load state, and clears the
        // password flag. In verify mode the host gets status -3.
        super.onResume();
        OldDeviceLogic.getInstance().init(handler, activity);
        refreshAppModuleState();
        isVerifyingPassword = false;
        if (DataCache.getInstance().isVerifyMode()) {
            mHost.onStatusChanged(-3, false);
        }
    }

    @Override
    public void onNextClick() {
        // A dead agent goes to the disconnect path instead of execute.
        if (CloneProtOldPhoneAgent.getInstance().isDead()) {
            handleNetDisconnect();
            return;
        }
        execute();
    }

    /**
     * Routes the wallet JSON by messageId: a launch failure shows an error, msgType
     * nextWallet_HmosWallet goes to the other provider, and everything else goes to the clone
     * provider. For preloadSecureNotify the policy flag is stored, and when it is true the policy
     * URL too (empty if missing).
     */
    public final void handleWalletMessage(Message message) {
        Object obj = message.obj;
        String str;
        if (obj instanceof String) {
            str = (String) obj;
        } else {
            str = null;
        }
        Logger2.trace(TAG, "receive 20202 msg\uff1a", str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            String messageId = jsonObject.getString("messageId");
            if ("startUIExtensionAbilityFail".equals(messageId)) {
                showWalletError();
                return;
            }
            if (jsonObject.getString("msgType").equals("nextWallet_HmosWallet")) {
                WalletCardUtil.callHmWalletProvider(getActivity(), "wallet_to_hm_wallet", new Bundle(), str);
                return;
            }
            WalletCardUtil.callWalletProvider(getActivity(), "wallet_to_clone", messageId, new Bundle(), str);
            if ("preloadSecureNotify".equals(messageId)) {
                boolean isNeedDisplayWalletPolicy = JsonUtils.getBooleanOrDefault(jsonObject, "needDiplayWalletPolicy",
                        true);
                Logger2.trace(TAG, "isNeedDisplayWalletPolicy is ", isNeedDisplayWalletPolicy);
                DataCache.getInstance().setNeedDisplayWalletPolicy(isNeedDisplayWalletPolicy);
                if (!isNeedDisplayWalletPolicy) {
                    return;
                }
                String policyUrl = JsonUtils.getString(jsonObject, "privatePolicyUrl");
                if (TextUtils.isEmpty(policyUrl)) {
                    Logger2.caught(TAG, "privatePolicyUrl is null");
                    DataCache.getInstance().setWalletPolicyUrl("");
                } else {
                    DataCache.getInstance().setWalletPolicyUrl(policyUrl);
                }
            }
        } catch (JSONException e) {
            Logger2.caught(TAG, "json parse JSONException");
        } catch (Exception e) {
            Logger2.caught(TAG, "json parse error");
        }
    }

    /**
     * After starting Wi-Fi 160, message 2304 is posted after 1 s. A quick switch arms one 15 s
     * timeout; otherwise WifiPollTask runs every 5 s starting at 15 s.
     */
    public final void startWifi160() {
        Logger2.info(TAG, "using 5G 160: need to transfer start wifi 160");
        ConnectDataCache.getInstance().setHotspotEnabled(true);
        ConnectDataCache.getInstance().setUseWifi160(true);
        CloneProtOldPhoneAgent.getInstance().abortReconnecting();
        CloneProtOldPhoneAgent.getInstance().startWifi160();
        handler.sendEmptyMessageDelayed(2304, 1000L);
        if (wifiTimer == null) {
            wifiTimer = new Timer("wifi160ConnectTimer");
        }
        try {
            if (ConnectDataCache.getInstance().isQuickSwitch()) {
                wifiTimer.schedule(new WifiTimeoutTask(), 15000L);
                return;
            }
            wifiTimer.schedule(new WifiPollTask(), 15000L, 5000L);
        } catch (IllegalStateException e) {
            Logger2.caught(TAG, "schedule wifi 160 timer exception.");
        }
    }

    /**
     * Opens Wi-Fi only when mirroring is on, the new phone supports USB-to-Wi-Fi, a switch is
     * needed by either side, and the clone Wi-Fi is available. It returns true once the thread
     * starts, and the result comes back later as message 2306.
     */
    public final boolean openWifiIfNeeded() {
        if (DataCache.getInstance().isMirrorEnabled() && DataCache.getInstance().isNewPhoneSupportUsb2Wifi()
                && (DataCache.getInstance().isNewPhoneNeedUsb2Wifi() || UsbUtil.needSwitchChannel(getActivity()))
                && WifiHotspotManager.isCloneWifiAvailable()) {
            Logger2.info(TAG, "ViewLoadRunnable view load finish");
            OpenWifiRunnable openWifiRunnable = new OpenWifiRunnable();
            Thread thread = new Thread(openWifiRunnable, "openWifiThread");
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Logger2.caught(TAG, "openWifi Thread is error");
                }
            });
            thread.start();
            return true;
        }
        return false;
    }

    /**
     * Only the positive button (-1) opens the settings.
     */
    public final void handlePermissionDialog(int which) {
        if (which == -1) {
            openPermissionSettings();
        }
    }

    /**
     * Reconnects the USB client before shutting the agent down, then runs the disconnect path and
     * stops the timers.
     */
    public void onUsbDisconnected() {
        Logger2.info(TAG, "usb disconnect");
        CloneProtOldPhoneAgent.getInstance().connectUsbClient();
        CloneProtOldPhoneAgent.getInstance().shutdown();
        handleNetDisconnect();
        cancelTimers();
    }

    /**
     * Handles message 2318. Permissions are split on '#'; a string with no '#' gives the converter
     * an empty set. For each module kind that still lacks the old-phone grant, the name is
     * removed; a name with no card stops everything. The rest are selected and refreshed, and any
     * dialog is closed.
     */
    public final void handleNewPhonePermissions(Message message) {
        Object obj = message.obj;
        if (!(obj instanceof String)) {
            return;
        }
        String str = (String) obj;
        Set<String> set = new HashSet<>();
        if (str.contains("#")) {
            String[] permissions = str.split("#");
            if (permissions.length <= 0) {
                return;
            }
            set.addAll(Arrays.asList(permissions));
        }
        String[] types = PermissionUtils.convertToPermissionTypes(set);
        if (types.length <= 0) {
            return;
        }
        DataCache.getInstance().setNewPhonePermissionChanged(true);
        Set<String> permissionSet = new HashSet<>(new LinkedHashSet<>(Arrays.asList(types)));
        DataCache.getInstance().setNewPhoneExcludedPermissions(PermissionUtils.convertToPermissionNames(permissionSet));
        DataCache.getInstance().setPermissionFromOldPhone(false);
        if (removeUnloadedModules(permissionSet)) {
            return;
        }
        String[] modules = permissionSet.toArray(new String[0]);
        if (modules.length <= 0) {
            return;
        }
        DataCache.getInstance().setPermissionChanged(true);
        mOperation.setSelectedModules(modules);
        if (refreshPermissionModules(permissionSet)) {
            return;
        }
        DialogHelper.dismissDialog(getActivity());
        mAdapter.refreshList();
    }

    /**
     * false leaves both texts unchanged; true picks the high-speed or the plain wired-switch
     * wording.
     */
    public final void setHighSpeedIntroText(boolean z, TextView introView, TextView startView) {
        if (z) {
            if (isHighSpeed) {
                introView.setText(R.string.clone_wired_switch_transfer_tip_super);
                startView.setText(R.string.clone_wired_switch_transfer_start_super);
            } else {
                introView.setText(R.string.clone_wired_switch_transfer_tip);
                startView.setText(R.string.clone_wired_switch_transfer_start_tip);
            }
        }
    }

    /**
     * Status -4 when the new-phone feature is on, otherwise -1.
     */
    public void onReturnConnect() {
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            mHost.onStatusChanged(-4, false);
        } else {
            mHost.onStatusChanged(-1, false);
        }
    }

    /**
     * Returns true only for 507, 508 and 526, after refreshing app data, system or chat.
     */
    public final boolean refreshSpecialModule(boolean checked, int type) {
        if (type != 507) {
            if (type != 508) {
                if (type != 526) {
                    return false;
                }
                refreshChat(checked);
                return true;
            }
            refreshSystem(checked);
            return true;
        }
        refreshAppData(checked);
        return true;
    }

    /**
     * On failure the dialog shows the space the transfer needs, not the free space.
     */
    public final boolean checkNewPhoneSpaceEnough(long newPhoneSpace, long transferSize) {
        if (StoragePolicyUtils.isSpaceEnough(transferSize, newPhoneSpace)) {
            Logger2.info(TAG, "new phone space is enough");
            return true;
        }
        showStorageNotEnoughDialog(StoragePolicyUtils.getNeedSpace(transferSize), false);
        return false;
    }

    /**
     * Always consumes back. An exit confirm is offered only on the selection screen when
     * selectionChanged is set; in high-speed or continue-loading mode the page just closes.
     */
    @Override
    public boolean onBackPressed() {
        if (!isHighSpeed && !isContinueLoading) {
            if (selectionChanged) {
                backOnClick();
            } else {
                finishPage();
            }
        } else {
            finishPage();
        }
        return true;
    }

    /**
     * Removes in place every name whose old-phone permission is not granted. Returns true as soon
     * as a name has no card, which leaves the set partly filtered.
     */
    public final boolean removeUnloadedModules(Set<String> set) {
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            ModuleItem item = findModuleCard(iterator.next());
            if (item == null) {
                return true;
            }
            if (!PermissionUtils.isPermissionGranted(item.getType(), true)) {
                iterator.remove();
                mAdapter.refreshList();
            }
        }
        return false;
    }

    /**
     * isFromVerify chooses between going back to the connect step and redrawing the selection.
     */
    public final void onCompatibleConfirmed() {
        if (isFromVerify) {
            onReturnConnect();
        } else {
            onReturnSelect();
        }
    }

    /**
     * Example: 5 GB free and 8 GB needed. If more than 3 apps are too big, the not-enough dialog
     * shows. If removing them still leaves more than 5 GB needed, the same dialog shows. Otherwise
     * the remove-app dialog offers to drop them. Every branch but the first returns false.
     */
    public final boolean isOldPhoneStorageAble(long newPhoneSpace, long transferSize) {
        long storageSize = StorageUtils.getStorageSize(BackupAppManager.getInstance().getApplication());
        long minNeedSize = mOperation.getMaxTransferSize();
        Logger2.debug(TAG, "isOldPhoneStorageAble, minNeedSize ", Logger2.formatSize(minNeedSize), ", storageSize ",
                Logger2.formatSize(storageSize));
        if (storageSize > minNeedSize) {
            Logger2.info(TAG, "old phone space is enough");
            return true;
        }
        Map<String, String> appSizeMap = mOperation.buildAppSizeMap(storageSize);
        Logger2.debug(TAG, "space not enough app num ", appSizeMap.size());
        if (appSizeMap.size() > 3) {
            showStorageNotEnoughDialog(minNeedSize, true);
            return false;
        }
        long minSizeWithoutBigApps = mOperation.computeMaxSizeExcluding(appSizeMap.keySet());
        Logger2.debug(TAG, "isOldPhoneStorageAble, minSizeWithoutBigApps ", minSizeWithoutBigApps);
        if (minSizeWithoutBigApps > storageSize) {
            Logger2.error(TAG, "remove big apps, old phone storage still not enough !!!");
            showStorageNotEnoughDialog(minNeedSize, true);
            return false;
        }
        showRemoveAppDialog(appSizeMap, minNeedSize, newPhoneSpace, transferSize);
        return false;
    }

    /**
     * Reloads default permissions. When no permission differs from the snapshot, app loading
     * counts as done and the method stops. Otherwise the change is flagged as coming from the old
     * phone, app loading is unblocked unless the app kind changed, and the affected modules are
     * selected and refreshed. The pending settings flag is cleared only if that refresh goes
     * ahead.
     */
    public final void onAppSettingsResult() {
        RuntimePermissionUtils.checkDefaultPermissions(getActivity());
        String[] ungrantedPermissions = RuntimePermissionUtils.getUngrantedPermissions();
        String[] types = PermissionUtils.convertToPermissionTypes(
                RuntimePermissionUtils.subtractPermissions(excludedPermissions, ungrantedPermissions));
        if (types.length <= 0) {
            isAppNativeLoaded = true;
            isAppDataGetDone = true;
            refreshButtonState();
            return;
        }
        Set<String> set = new HashSet<>(new LinkedHashSet<>(Arrays.asList(types)));
        DataCache.getInstance().setOldPermissionChanged(true);
        DataCache.getInstance().setOldExcludedPermissions(PermissionUtils.convertToPermissionNames(set));
        DataCache.getInstance().setPermissionFromOldPhone(true);
        DataCache.getInstance().setPermissionChanged(true);
        if (DataCache.getInstance().isNewPhoneFeatureEnabled() && !set.contains("app")) {
            isAppNativeLoaded = true;
            isAppDataGetDone = true;
            refreshButtonState();
        }
        String[] modules = set.toArray(new String[0]);
        mOperation.setSelectedModules(modules);
        if (refreshPermissionModules(set)) {
            return;
        }
        RuntimePermissionUtils.setSettingsPending(false);
        mAdapter.refreshList();
    }

    /**
     * Example card counts 3 selected, 2 not selected, 1 not added give a total of 6 for the
     * adapter. The checked extra defaults to true, and DataCache, the tile and the checkboxes
     * follow it.
     */
    public final void handleWalletDataResult(Intent intent) {
        if (intent == null) {
            return;
        }
        ModuleItem walletCard = findModuleCard("WalletCard");
        if (walletCard == null) {
            return;
        }
        String stringExtra = intent.getStringExtra("baseMessage");
        if (TextUtils.isEmpty(stringExtra)) {
            Logger2.caught(TAG, "back wallet page return baseMessage is null");
            return;
        }
        Logger2.trace(TAG, "processWalletCardData, baseMessage: ", stringExtra);
        WalletCardUtil.updateWalletData(stringExtra);
        try {
            JSONObject jsonObject = new JSONObject(stringExtra);
            boolean booleanExtra = intent.getBooleanExtra("isChecked", true);
            Logger2.debug(TAG, "onActivityResult wallet isChecked: ", booleanExtra);
            DataCache.getInstance().setSmsSupported(booleanExtra);
            walletCard.setChecked(booleanExtra);
            walletCard.setSelected(walletCard.isChecked());
            selectedCardNum = JsonUtils.getInt(jsonObject, "selectCardNum");
            unselectedCardNum = JsonUtils.getInt(jsonObject, "noSelectCardNum");
            notAddedCardNum = JsonUtils.getInt(jsonObject, "notAddCardNum");
            onWalletCheckStateChanged(true, selectedCardNum, unselectedCardNum, 1000);
            this.mAdapter.setWalletStatus(0);
            GridBaseModuleAdapter mAdapter = this.mAdapter;
            int selected = selectedCardNum;
            int unselected = unselectedCardNum;
            int notAdded = notAddedCardNum;
            mAdapter.setWalletValues(selected, selected + unselected + notAdded, unselected, notAdded);
            this.mAdapter.setItemsWithFlag(mBaseModuleDataList, false);
            refreshAdapter();
            updateCheckBoxes();
        } catch (JSONException e) {
            Logger2.caught(TAG, "json parse error");
        } catch (Exception e) {
            Logger2.caught(TAG, "json parse error checked state");
        }
    }

    /**
     * The old phone is checked first, and its failure may open the remove-app dialog; the new
     * phone is checked only when the old one passes.
     */
    public final boolean checkStorageEnough(long newPhoneSpace, long transferSize) {
        if (!isOldPhoneStorageAble(newPhoneSpace, transferSize)) {
            Logger2.error(TAG, "old phone storage not enough !!!");
            return false;
        }
        if (!checkNewPhoneSpaceEnough(newPhoneSpace, transferSize)) {
            Logger2.error(TAG, "new phone storage not enough !!!");
            return false;
        }
        return true;
    }

    /**
     * Without a password check it goes straight to new-phone verification or sending.
     */
    public final void checkPassword() {
        if (isNeedCheckPassword()) {
            Logger2.info(TAG, "Need to check password before transferring data!");
            showPasswordDialog(false);
        } else {
            Logger2.info(TAG, "No need to check password before transferring data!");
            verifyNewPhoneOrSend();
        }
    }

    /**
     * On OK the dialog choice either transfers the records or cancels them and marks them skipped.
     * Storage is queried only if something is still checked; cancel just clears the skip flag.
     */
    public final void handleWechatRecordDialog(int which) {
        DialogHelper.dismissDialog(getActivity());
        if (which == -1) {
            if (isMigrateWechat) {
                mOperation.transferWechat();
                DataCache.getInstance().setWechatSkipped(false);
            } else {
                mOperation.cancelWechatTransfer();
                DataCache.getInstance().setWechatSkipped(true);
            }
            updateAppModule();
            mAdapter.refreshList();
            if (!hasItemsChecked()) {
                Logger2.info(TAG, "getBaseModuleCheckedNum DIALOG_CLONE_WECHAT_RECORD is : 0");
                return;
            }
            isSpaceCheckNeeded = true;
            CloneProtOldPhoneAgent.getInstance().queryStorageAvailable();
        } else {
            DataCache.getInstance().setWechatSkipped(false);
        }
    }

    /**
     * PIN or password opens the password confirm screen and a pattern opens the pattern one, with
     * the settings path picked by isNewSettingsPath. Any other lock type, or a failed launch,
     * continues without verification.
     */
    public final void startVerifyPassword(int requestCode) {
        String lockType = PasswordUtils.getLockType(BackupAppManager.getInstance().getApplication());
        Intent intent;
        if (!"unlock_set_pin".equals(lockType) && !"unlock_set_password".equals(lockType)) {
            if (!"unlock_set_pattern".equals(lockType)) {
                verifyNewPhoneOrSend();
                return;
            }
            intent = new Intent();
            if (UiUtil.isNewSettingsPath()) {
                intent.setClassName("com.android.settings", "com.android.settings.password.ConfirmLockPattern");
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.ConfirmLockPattern");
            }
        } else {
            intent = new Intent();
            if (UiUtil.isNewSettingsPath()) {
                intent.setClassName("com.android.settings", "com.android.settings.password.ConfirmLockPassword");
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.ConfirmLockPassword");
            }
        }
        try {
            isVerifyingPassword = true;
            startActivityForResult(intent, requestCode);
            return;
        } catch (ActivityNotFoundException e) {
            isVerifyingPassword = false;
            Logger2.caught(TAG, "ActivityNotFoundException: Unable to start verify password activity");
        } catch (Exception e) {
            isVerifyingPassword = false;
            Logger2.caught(TAG, "Exception: Unable to start verify password activity");
        }
        verifyNewPhoneOrSend();
    }

    /**
     * RESULT_OK asks the new phone to verify when both checks allow it, or sends otherwise. A
     * cancel re-shows this fragment and restores the title, and on the second cancel shows the
     * lock alert.
     */
    public final void handleVerifyPasswordResult(int resultCode) {
        Application application = BackupAppManager.getInstance().getApplication();
        if (resultCode == -1) {
            BiUtil.reportPasswordVerify(application, true);
            if (DataCache.getInstance().isSupportNewPhoneVerify() && DataCache.getInstance().isNeedVerifyNewPhone()) {
                CloneProtOldPhoneAgent.getInstance().requestStartNewPhoneVerify();
                mHost.onStatusChanged(-3, false);
            } else {
                checkDataAndSend();
            }
        } else {
            BiUtil.reportPasswordVerify(application, false);
            DataCache.getInstance().setWechatSkipped(false);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content, this);
            transaction.addToBackStack(null);
            transaction.commit();
            setTitleText(getTitle());
            if (++passwordCancelCount >= 2 && !isLockAlertShowing()) {
                showLockScreenAlert();
            }
        }
    }

    /**
     * OK cancels the record transfer and marks it skipped, then queries storage if anything is
     * still checked.
     */
    public final void handleWechatCompatibleDialog(int which) {
        if (which == -1) {
            DialogHelper.dismissDialog(getActivity());
            mOperation.cancelWechatTransfer();
            updateAppModule();
            DataCache.getInstance().setWechatSkipped(true);
            mAdapter.refreshList();
            if (!hasItemsChecked()) {
                Logger2.info(TAG, "getBaseModuleCheckedNum DIALOG_CLONE_WECHAT_COMPATIBLE is : 0");
                return;
            }
            isSpaceCheckNeeded = true;
            CloneProtOldPhoneAgent.getInstance().queryStorageAvailable();
        } else {
            DataCache.getInstance().setWechatSkipped(false);
        }
    }

    /**
     * With verification needed, the request goes out, DataCache marks it in progress and the host
     * gets -3; the reply arrives as message 2316.
     */
    public final void verifyNewPhoneOrSend() {
        if (DataCache.getInstance().isNeedVerifyNewPhone()) {
            Logger2.info(TAG, "send request for verify new phone");
            CloneProtOldPhoneAgent.getInstance().requestStartNewPhoneVerify();
            DataCache.getInstance().setVerifyingNewPhone(true);
            mHost.onStatusChanged(-3, false);
        } else {
            checkDataAndSend();
        }
    }

    /**
     * App loading is blocked before the settings page opens. The ungranted list is taken right
     * after, so onAppSettingsResult has a basis to compare with.
     */
    public final void openPermissionSettings() {
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            isAppNativeLoaded = false;
            isAppDataGetDone = false;
            refreshButtonState();
        }
        openAppDetailSettings(104);
        excludedPermissions = RuntimePermissionUtils.getUngrantedPermissions();
    }

    /**
     * Handles message 2306 from OpenWifiRunnable. On true the high-speed view appears either way,
     * while isHighSpeed (usable and at least 10,000,000,000 bytes) goes with the hotspot request.
     * On false the clone starts at once.
     */
    public void handleUsbToWifi(Message message) {
        if (message == null) {
            return;
        }
        Object obj = message.obj;
        if (obj instanceof Boolean) {
            if ((Boolean) obj) {
                long size = mOperation.getCheckedEstimateSize();
                Logger2.debug(TAG, "ready to start wifi 160 timer totalSize:", size);
                boolean z;
                if (ConnectDataCache.getInstance().isWifi160Usable() && size >= 10000000000L) {
                    z = true;
                } else {
                    z = false;
                }
                isHighSpeed = z;
                Logger2.debug(TAG, "usbToWifi is use 160:", z);
                DataCache.getInstance().setBackupEnabled(isHighSpeed);
                dismissWaitDialog();
                dataTitleText.setVisibility(View.GONE);
                this.llTvLoading.setVisibility(View.GONE);
                llTvLoadingCon.setVisibility(View.GONE);
                llTvInfo.setVisibility(View.GONE);
                llHighSpeed.setVisibility(View.VISIBLE);
                setTitleText(getString(R.string.clone_old_phone_trans_super));
                ViewUtils.findChildView(mContentView, R.id.layout_next).setVisibility(View.GONE);
                ViewUtils.findChildView(mContentView, R.id.layout_execute).setVisibility(View.GONE);
                llSelectAllData.setVisibility(View.GONE);
                ViewUtils.findChildView(mContentView, R.id.layout_execute_cancel).setVisibility(View.VISIBLE);
                HighSpeedAdapter highSpeedAdapter = new HighSpeedAdapter(getActivity(), mOperation.getCheckedBaseModules());
                gridView.setAdapter(highSpeedAdapter);
                startWaitTimer15s();
                new NamedPrefs("deviceInfo").putLong("time_160", System.currentTimeMillis());
                updateHighSpeedIntro(true);
                ConnectDataCache.getInstance().setHotspotEnabled(true);
                ConnectDataCache.getInstance().setUseWifi160(true);
                CloneProtDataDefine.OpenHotSpotInfo openHotSpotInfo = new CloneProtDataDefine.OpenHotSpotInfo(isHighSpeed);
                CloneProtOldPhoneAgent.getInstance().openWifiHotspot(openHotSpotInfo);
            } else {
                AppFillingPreventionUtil.reportCloneData(cloneDataInfo);
                startClone(cloneDataInfo);
            }
        }
    }

    /**
     * Any text that fails the chain check, or a non-text value, stops the timers, shuts the agent
     * down and runs the disconnect path.
     */
    public final void handleCertChain(Message message) {
        Object obj = message.obj;
        if (obj instanceof String && CertUtil.verifyCertChain((String) obj)) {
            Logger2.info(TAG, "verify new phone cert chain success");
            return;
        }
        Logger2.error(TAG, "verify new phone cert chain fail");
        cancelTimers();
        CloneProtOldPhoneAgent.getInstance().shutdown();
        handleNetDisconnect();
    }

    /**
     * Tip 2 or 3 opens its dialog and waits for the answer there. Tip 1 cancels the record
     * transfer silently; all other tips go straight to the storage query.
     */
    public final void checkWechatTransfer() {
        int tipType = mOperation.getWechatTipType();
        Logger2.debug(TAG, "Wechat transfer tip type = ", tipType);
        if (tipType != 1) {
            if (tipType == 2) {
                showWechatRiskDialog();
                setTitleText(getTitle());
                return;
            }
            if (tipType == 3) {
                showWechatCoveredDialog();
                setTitleText(getTitle());
                return;
            }
        } else {
            Logger2.debug(TAG, "checkWechatTransfer isAppsDataGetDone ", isAppDataGetDone);
            mOperation.cancelWechatTransfer();
            if (isAppDataGetDone) {
                updateAppModule();
            }
            mAdapter.refreshList();
        }
        isSpaceCheckNeeded = true;
        CloneProtOldPhoneAgent.getInstance().queryStorageAvailable();
    }

    /**
     * Check area: when no cards count but some are not added, the tap is ignored. Otherwise it
     * toggles and tells the provider and DataCache. Detail area: once loaded, it opens the wallet
     * screen with request 120, which handleWalletDataResult reads.
     */
    public final void clickWallet(ModuleItem item, float touchX) {
        boolean isCheckArea = isTouchMovingUp(touchX);
        boolean z = false;
        if (isCheckArea) {
            if (item.getCount() == 0 && item.getSubCount() == 0 && notAddedCardNum != 0) {
                return;
            }
            item.setSelected(!item.isSelected());
            item.setChecked(item.isSelected());
            Bundle bundle = new Bundle();
            bundle.putBoolean("isChecked", item.isChecked() && item.isAvailable());
            DataCache.getInstance().setSmsSupported(item.isChecked() && item.isAvailable());
            Logger2.debug(TAG, "click item wallet checked: ", item.isChecked() && item.isAvailable() ? true : z);
            selectionChanged = true;
            WalletCardUtil.callWalletProvider(getActivity(), "wallet_to_clone", "notifyCloneCheckBoxStatus", bundle,
                    baseMessage);
            mAdapter.refreshList();
        } else {
            if (!item.isDataLoaded()) {
                return;
            }
            try {
                Logger2.debug(TAG, "wallet detail checkbox: ", item.isChecked() && item.isAvailable());
                Intent intent = new Intent();
                intent.putExtra("isChecked", item.isChecked() && item.isAvailable());
                intent.putExtra("baseMessage", baseMessage);
                intent.setClassName("com.huawei.wallet", "com.huawei.wallet.clone.ui.PriraFenSyncToHMOSActivity");
                startActivityForResult(intent, 120);
                DataCache.getInstance().setSmsSupported(item.isChecked() && item.isAvailable() ? true : z);
            } catch (ActivityNotFoundException e) {
                Logger2.caught(TAG, "activity not found");
            } catch (Exception e) {
                Logger2.caught(TAG, "activity to wallet error");
            }
        }
    }

    /**
     * Same steps as oobeSelectApps, but the selection toggles.
     */
    public final void clickAppModule(ModuleItem item) {
        item.setSelected(!item.isSelected());
        item.setChecked(item.isSelected());
        this.mOperation.setContactsChecked(item.isSelected());
        DataGridSelectOperation mOperation = this.mOperation;
        mOperation.applyModuleSize(item, mOperation.getCheckedContactSize(), this.mOperation.getContactCheckedCount());
        mAdapter.refreshList();
    }

    /**
     * Toggles the tile and mirrors it into the recorder state.
     */
    public final void clickSms(ModuleItem item) {
        item.setSelected(!item.isSelected());
        item.setChecked(item.isSelected());
        mOperation.setRecorderChecked(item.isSelected());
        updateRecorderModule();
        mAdapter.refreshList();
    }

    /**
     * One-shot timeout: it posts message 2000, then stops itself and the shared Wi-Fi timer.
     */
    public class WifiTimeoutTask extends TimerTask {
        public WifiTimeoutTask() {}

        @Override
        public void run() {
            OldPhoneGridSelectFragment.this.handler.sendEmptyMessage(2000);
            cancel();
            OldPhoneGridSelectFragment.this.cancelWifiTimer();
        }
    }

    /**
     * Runs every 5 s after a 15 s delay. A connection to the stored device model ends polling.
     * From the 15th run (about 85 s in) an unconnected state is checked once more and then posts
     * message 2000. After more than 36 runs it stops quietly.
     */
    public class WifiPollTask extends TimerTask {
        public WifiPollTask() {}

        public final void checkWifiState(String deviceModel) {
            if (!WifiHotspotManager.getInstance().isWifiConnected(deviceModel)) {
                OldPhoneGridSelectFragment.this.handler.sendEmptyMessage(2000);
                cancel();
                OldPhoneGridSelectFragment.this.cancelWifiTimer();
            }
        }

        @Override
        public void run() {
            if (OldPhoneGridSelectFragment.this.queryCount <= 36) {
                OldPhoneGridSelectFragment.this.queryCount++;
                String deviceModel = ConnectDataCache.getInstance().getDeviceModel();
                if (WifiHotspotManager.getInstance().isWifiConnected(deviceModel)) {
                    cancel();
                    OldPhoneGridSelectFragment.this.cancelWifiTimer();
                    return;
                }
                if (OldPhoneGridSelectFragment.this.queryCount >= 15) {
                    checkWifiState(deviceModel);
                }
            } else {
                cancel();
                OldPhoneGridSelectFragment.this.cancelWifiTimer();
            }
        }
    }

    /**
     * Called when a no-support text is tapped.
     */
    public interface RetryListener {
        void onRetry();
    }

    /**
     * Runs off the main thread. It saves the Wi-Fi state, turns Wi-Fi on, lifts a Wi-Fi
     * restriction only if this call turned Wi-Fi on, and posts the result as message 2306.
     */
    public class OpenWifiRunnable implements Runnable {
        public OpenWifiRunnable() {}

        @Override
        public void run() {
            WifiHotspotManager.getInstance().saveWifiState();
            boolean isWifiEnabled = WifiHotspotManager.getInstance().isWifiEnabled();
            boolean isWifiState = WifiHotspotManager.getInstance().openWifi();
            if (!isWifiEnabled && isWifiState && MobileDataUtil.isWifiRestricted()) {
                MobileDataUtil.removeWifiRestrict();
            }
            Logger2.debug(TAG, "OpenWifiRunnable: isWifiState = ", isWifiState);
            Message message = OldPhoneGridSelectFragment.this.handler
                    .obtainMessage(2306, 0, 0, Boolean.valueOf(isWifiState));
            OldPhoneGridSelectFragment.this.handler.sendMessage(message);
        }
    }
}
