/*
 * Runs the receiving side of a quick device-to-device transfer during first-time setup, then
 * restores what arrives and records the outcome in Settings.Global oobe_clone_* flags.
 * DataImportManager delivers socket events to transferHandler, which tracks each module's receive
 * progress on RestoreOperation. Restore-service results come back through onExeResult, which marks
 * modules done or failed and starts the next restore. The shared flags transFinished and stopping,
 * plus successModuleCount, decide when to write the finish flag and call refreshFinishUi, which
 * ends the activity. onInitViews must run first: it resets the flags, builds the module list,
 * registers the handler before confirming the clone start, and posts a 180-second timeout.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.backup2.DialogHelper;
import app.backup2.SpaceCache;
import clone.listener.ExeEventCallback;
import clone.listener.WeakExeListener;
import app.message.MessageCallback;
import app.clone2.DataCache;
import app.clone2.DeleteThread;
import app.clone2.FtpServerUtil;
import app.clone2.RingUtil;
import config.ConfigPreferences;
import app.dialog.HideNavigationAlertDialog;
import log.LogSwitch;
import app.log.Logger;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.util3.StorageUtils;
import app.backup.task.MessageDispatcher;
import app.backup.task.ModuleMessageDispatcher;
import app.backup.tasks.BackupCacheManager;
import tasks.BackupTaskManager;
import app.progress.DataImportManager;
import upper.crypto.UpperEncryptManager;
import app.progress.RestoreOperation;
import app.ui.UiUtil;
import app.util2.ClickUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.HwIdBackupUtils;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restore-service results arrive through the ExeEventCallback method onExeResult, and taps on the
 * cancel button arrive through onClick. Socket and transfer events are handled separately by
 * transferHandler.
 */
public class NewPhoneQuickTransActivity extends BindServiceBaseActivity implements ExeEventCallback, View.OnClickListener {
    private MessageCallback messageCallback;
    /**
     * Logical names of the modules this screen expects, filled by initModules. Its size is the
     * target for the finish flag: in compressed mode it holds three names, so all three must count
     * as successes.
     */
    private List<String> moduleNames = new ArrayList<>();
    private TextView transNameView;
    private HwButton cancelButton;
    // 模块私有信息：名字，状态、进度等
    private List<ProgressModule> progressModules = new ArrayList<>();
    /**
     * Module currently being received. It starts as RestoreOperation's first module, follows each
     * 1411 event, and is cleared when a completed module has no successor or when restore starts.
     */
    private ProgressModule currentModule;
    private HideNavigationAlertDialog exitDialog;
    private RestoreOperation restoreOperation;
    private DataImportManager dataImportManager;
    private CloseThread closeThread;
    private DeleteThread deleteThread;

    // 数据是否已接收完成。
    private boolean transFinished = false;
    private boolean pendingFileTrans = false;
    private boolean restoreStarted = false;
    /**
     * Set by closeFtp so that onDestroy does not start the close a second time.
     */
    private boolean closeFtpDone = false;
    /**
     * Set by stopTransport. It turns a second cancel or a timeout into deleting received files and
     * aborting the restore, instead of stopping the transport again.
     */
    private boolean stopping = false;
    /**
     * Counts modules restored normally that either have a settings key or are HwSettingOobe.
     * onTransCompleted compares it with moduleNames.size().
     */
    private int successModuleCount = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * every transfer message is handled on that thread.
     */
    private Handler transferHandler = new TransferMessageHandler();
    /**
     * Retry counter for sendHwIdInfo. It allows at most six Wi-Fi scans two seconds apart before
     * the info is sent anyway.
     */
    private int wifiScanCount = 0;

    /**
     * Maps module logic names to their Settings.Global keys and writes the oobe_clone_* values
     * that this screen publishes.
     */
    private static class OobeSettingsHelper {
        private static final Map<String, String> settingKeys = new HashMap<>(10);

        static {
            settingKeys.put("HwIdOobe", "oobe_clone_sns");
            settingKeys.put("hidisk", "oobe_clone_cloud");
        }

        /**
         * Returns an empty string for modules without a key, such as HwSettingOobe.
         * isModuleOobeSet treats the empty string as meaning "no flag to write".
         */
        static String getSettingKey(String moduleLogicName) {
            if (settingKeys.containsKey(moduleLogicName)) {
                return settingKeys.get(moduleLogicName);
            }
            return "";
        }

        /**
         * Clears the flags at the start of a session so that values from an earlier run do not
         * remain. The cloud and sns keys are cleared only in compressed mode, the only mode in
         * which initModules adds their modules.
         */
        static void resetSettings(Context context) {
            if (DataCache.getInstance().isCompressed()) {
                Settings.Global.putInt(context.getContentResolver(), "oobe_clone_cloud", 0);
                Settings.Global.putInt(context.getContentResolver(), "oobe_clone_sns", 0);
            }
            Settings.Global.putInt(context.getContentResolver(), "oobe_clone_wifi", 0);
            Settings.Global.putInt(context.getContentResolver(), "oobe_clone_guide", 0);
            Settings.Global.putInt(context.getContentResolver(), "oobe_clone_finish", 0);
        }

        /**
         * Copies DataCache's phone status into oobe_clone_guide. It is rewritten after every
         * module that finishes restoring.
         */
        static void saveGuideState(Context context) {
            int guideState = DataCache.getInstance().getPhoneStatus();
            Settings.Global.putInt(context.getContentResolver(), "oobe_clone_guide", guideState);
        }
    }

    /**
     * Holds the activity through a WeakReference, so a dialog that outlives the activity does not
     * keep it in memory. After the activity is collected, clicks do nothing.
     */
    private static class ExitConfirmListener implements DialogInterface.OnClickListener {
        private WeakReference<NewPhoneQuickTransActivity> activityRef;

        public ExitConfirmListener(NewPhoneQuickTransActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Logger.logArgs("NewPhoneQuickTransActivity", "ExitConfirmDialogClickListener click: ", which);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            NewPhoneQuickTransActivity activity = activityRef.get();
            switch (which) {
                // Import is marked as in progress first. The first confirmation stops the
                // transport, which sets stopping. A confirmation made while already stopping
                // deletes the received files and aborts the restore.
                case DialogInterface.BUTTON_POSITIVE:
                    activity.dataImportManager.setImporting(true);
                    if (activity.stopping) {
                        activity.startDeleteThread();
                        activity.abortRestore();
                    } else {
                        activity.stopTransport();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only once transFinished is set, meaning all data was received or the transport was
     * stopped. It writes oobe_clone_finish as 1 only when every expected module counted as a
     * success; for example, 2 successes out of 3 names gives 0. It then ends through
     * refreshFinishUi.
     */
    private void onTransCompleted() {
        if (transFinished) {
            Logger.info("NewPhoneQuickTransActivity", "transCompleted and restore finished");
            transFinished = true;
            refreshFinishUi();
            Logger.info("NewPhoneQuickTransActivity", "clone oobe set all info success, writing in db.");
            int finish = successModuleCount == moduleNames.size() ? 1 : 0;
            Settings.Global.putInt(getContentResolver(), "oobe_clone_finish", finish);
            Logger.info("NewPhoneQuickTransActivity", "restore finish openNewReportPage");
        }
    }

    /**
     * Dispatches DataImportManager event codes to the helpers below. Codes that are not listed are
     * ignored.
     */
    public class TransferMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Object obj = msg.obj;
            Logger.infoArgs("NewPhoneQuickTransActivity", "handle Message from socket,msg.what: ", msg.what);
            switch (msg.what) {
                // stopTransport also posts this code itself, so stopping always ends in
                // handleStartRestore, which finishes the activity.
                case 1404:
                    handleStartRestore();
                    break;
                case 1402:
                    handleOneFileFinished(obj);
                    break;
                case 1403:
                    handleAllFilesFinished();
                    break;
                case 1411:
                    handleOneDataTransStart(obj);
                    break;
                // This is the timeout message that onInitViews posts 180 seconds after
                // initialisation. onDestroy removes it if it is still pending.
                case 51556:
                    handleTimeout();
                    break;
                case 1107:
                    stopTransportIfRunning();
                    break;
                case 1106:
                    closeFtp();
                    break;
                case 1408:
                case 2117:
                    stopTransportIfIdle();
                    break;
                case 1444:
                    sendHwIdInfo();
                    break;
                case 1104:
                    checkTransportState();
                    break;
                default:
            }
        }

        /**
         * Does the same as the positive button of the exit dialog. The first timeout stops the
         * transport; if stopping is already set, the received files are deleted and the restore is
         * aborted.
         */
        private void handleTimeout() {
            dataImportManager.setImporting(true);
            if (stopping) {
                startDeleteThread();
                abortRestore();
            } else {
                stopTransport();
            }
        }

        /**
         * Marks reception as complete. If no restore work is queued, the activity finishes at
         * once. Otherwise onTransCompleted finishes it later, when updateRestoreState finds the
         * queues empty.
         */
        private void handleAllFilesFinished() {
            Logger.info("NewPhoneQuickTransActivity", " receive all file trans finish");
            transFinished = true;
            if (restoreOperation.isAllQueuesEmpty()) {
                transNameView.setText(getString(StringResources.setting_now));
                DataCache.getInstance().setProtocolState(1);
                refreshFinishUi();
            }
        }

        /**
         * Progress counts failed files as well as successful ones: 7 successes and 1 failure set
         * completed to 8 out of info.total. Module bookkeeping runs before onTransferCompleted, so
         * a finished module is already in state 16 when RestoreOperation sees it.
         */
        private void handleOneFileFinished(Object obj) {
            if (!(obj instanceof CloneProtDataDefine.OneFileTransfedInfo)) {
                return;
            }
            CloneProtDataDefine.OneFileTransfedInfo info = (CloneProtDataDefine.OneFileTransfedInfo) obj;
            Logger.infoArgs("NewPhoneQuickTransActivity", " receive one file trans finish ", info.ftpPath, ",",
                info.successCount, ",", info.failCount, " length = ", info.length);
            ProgressModule moduleInfo = restoreOperation.findModuleByName(info.module);
            if (moduleInfo == null) {
                Logger.error("NewPhoneQuickTransActivity", "moduleInfo is NULL");
                return;
            }
            moduleInfo.setCompleted(info.successCount + info.failCount);
            moduleInfo.setTotal(info.total);
            if (info.isModuleCompleted) {
                handleModuleCompleted(moduleInfo, info);
            }
            restoreOperation.onTransferCompleted(info);
        }

        /**
         * Stores the encryption info and FTP path the restore needs, and puts the module into
         * state 16. The module is added to the module map only if it is absent, so an existing
         * entry is kept.
         */
        private void handleModuleCompleted(ProgressModule moduleInfo, CloneProtDataDefine.OneFileTransfedInfo info) {
            if (!BackupObject.isMediaModule(info.module) && pendingFileTrans) {
                pendingFileTrans = false;
            }
            moduleInfo.setEncryptInfo(info.fileInfo);
            moduleInfo.setFtpPath(info.ftpPath);
            moduleInfo.setState(16);
            if (restoreOperation.getNextModule(moduleInfo.getLogicName()) == null) {
                currentModule = null;
            }
            Map<String, ProgressModule> moduleMap = restoreOperation.getModuleMap();
            if (!moduleMap.containsKey(info.module)) {
                moduleMap.put(info.module, moduleInfo);
            }
            moduleInfo.setReceiveFileNum(info.successCount);
            Logger.infoArgs("NewPhoneQuickTransActivity", "module receive completed, module name: ", info.module,
                ", receive total num: ", info.total, ", receive success num: ", info.successCount);
        }

        /**
         * obj carries the module name. currentModule is replaced whenever the name differs, even
         * when the lookup returns null; the module is moved to state 15 only if it was found.
         */
        private void handleOneDataTransStart(Object obj) {
            if (obj instanceof String) {
                String currentModuleName = (String) obj;
                Logger.infoArgs("NewPhoneQuickTransActivity", "handleOneDataTransStart ", currentModuleName,
                    ", left space size is ",
                    Logger.formatSize(StorageUtils.getAvailableSpace(NewPhoneQuickTransActivity.this)));
                ProgressModule currentModuleInfo = restoreOperation.findModuleByName(currentModuleName);
                if (currentModule == null) {
                    currentModule = currentModuleInfo;
                } else if (!currentModule.getLogicName().equals(currentModuleName)) {
                    Logger.infoArgs("NewPhoneQuickTransActivity", " refresh module = ", currentModuleName);
                    currentModule = currentModuleInfo;
                } else {
                    Logger.info("NewPhoneQuickTransActivity", "not care");
                }
                if (currentModuleInfo == null) {
                    Logger.error("NewPhoneQuickTransActivity", "moduleInfo is null");
                    return;
                }
                currentModuleInfo.setState(15);
                Map<String, ProgressModule> moduleMap = restoreOperation.getModuleMap();
                if (!moduleMap.containsKey(currentModuleName)) {
                    moduleMap.put(currentModuleName, currentModuleInfo);
                }
            }
        }

        /**
         * Treats reception as over: refreshFinishUi finishes the activity. The socket is closed,
         * the current module is dropped, and UpperEncryptManager state is reset.
         */
        private void handleStartRestore() {
            Logger.info("NewPhoneQuickTransActivity", "start restore with already received data");
            transFinished = true;
            refreshFinishUi();
            if (dataImportManager != null) {
                dataImportManager.closeSocket();
            }
            currentModule = null;
            UpperEncryptManager.getInstance().reset();
        }
    }

    /**
     * Keeps one DeleteThread for the external storage path and starts it only while it is still in
     * state NEW. The timeout, the dialog and onDestroy can all call this, but the thread starts at
     * most once.
     */
    private void startDeleteThread() {
        String externalStoragePath = FtpServerUtil.getInstance().getExternalPath(true);
        ArrayList<String> list = new ArrayList<>();
        list.add(externalStoragePath);
        if (deleteThread == null) {
            deleteThread = new DeleteThread(this, list, true, true);
        }
        if (deleteThread.getState() == Thread.State.NEW) {
            deleteThread.start();
        }
    }

    /**
     * While Wi-Fi is not connected, it scans and re-posts 1444 every 2 seconds, up to six times
     * (about 12 seconds). After that, or once Wi-Fi connects, it sends the info regardless. The
     * log records only whether the info string is empty.
     */
    private void sendHwIdInfo() {
        if (!ClickUtils.isWifiConnected(this) && wifiScanCount < 6) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            transferHandler.sendEmptyMessageDelayed(1444, 2000L);
            wifiScanCount++;
            return;
        }
        String hwIdInfo = HwIdBackupUtils.getAbilityInfoJson(this, false);
        Logger.warn("NewPhoneQuickTransActivity", "get info = ", hwIdInfo.isEmpty());
        JSONObject json = new JSONObject();
        try {
            // The payload is {"name":"HwIdOobe","value":<info>} and is sent through the new-phone
            // protocol agent. A JSON failure is only logged, and nothing is sent.
            json.put("name", "HwIdOobe");
            json.put("value", hwIdInfo);
            CloneProtNewPhoneAgent.getInstance().tellOneModuleDone(json.toString());
        } catch (JSONException e) {
            Logger.error("NewPhoneQuickTransActivity", "JSON EXCEPTION ");
        }
    }

    /**
     * Cancels the import, re-enables Wi-Fi and sets root access in DataCache. The handlers for
     * 1104, 1408 and 2117 then skip stopping. If the service is disconnected, RestoreOperation is
     * reattached before abortTask.
     */
    private void abortRestore() {
        if (dataImportManager != null) {
            dataImportManager.cancelImport2();
        }
        ClickUtils.setWifiEnabled(true, getApplicationContext());
        DataCache.getInstance().setRootAccess(true);
        if (restoreOperation.isDisconnected()) {
            Logger.debug("NewPhoneQuickTransActivity", "set mOperation service");
            restoreOperation.attach(this.clientId, this.service);
        }
        restoreOperation.abortTask();
    }

    /**
     * Both flags are set before anything else, so handler messages that arrive during the stop see
     * them. Posting 1404 queues handleStartRestore, which finishes the activity. Backup caches and
     * tasks are cleared only when data transfer is allowed or the update flag is set.
     */
    private void stopTransport() {
        Logger.info("NewPhoneQuickTransActivity", "do stopping transport task ");
        transFinished = true;
        stopping = true;
        if (dataImportManager != null) {
            dataImportManager.cancelImport2();
        }
        DataCache.getInstance().setRootAccess(true);
        transferHandler.sendEmptyMessage(1404);
        if (DataCache.getInstance().isDataTransferAllowed() || DataCache.getInstance().isUpdateFlag()) {
            BackupCacheManager.getInstance(this).clear();
            BackupTaskManager.getInstance().stop();
        }
        closeFtp();
    }

    /**
     * The CloseThread is created only on the first call; later calls only set closeFtpDone again.
     * The FTP server and socket are closed on that background thread rather than on the handler's
     * thread.
     */
    private void closeFtp() {
        Logger.info("NewPhoneQuickTransActivity", "closeFtp");
        closeFtpDone = true;
        if (closeThread == null) {
            closeThread = new CloseThread();
            closeThread.startIfNew();
        }
    }

    public class CloseThread extends Thread {
        public CloseThread() {
            this.setName("CloseThread");
        }

        /**
         * Synchronized and guarded by the NEW state, so start is never called twice on this
         * thread, which would throw IllegalThreadStateException.
         */
        public synchronized void startIfNew() {
            if (getState() == State.NEW) {
                Logger.info("NewPhoneQuickTransActivity", "begin close clone service");
                start();
            }
        }

        @Override
        public void run() {
            Logger.info("NewPhoneQuickTransActivity", "close thread start");
            if (dataImportManager != null) {
                dataImportManager.closeFtp();
                dataImportManager.closeSocket();
            }
        }
    }

    /**
     * Marks the module as damaged with error 1067, the same code as the message. Because it is no
     * longer normal, it is not counted as a success when its restore completes.
     */
    private void onBackupFileMissing(ProgressModule moduleInfo) {
        Logger.info("NewPhoneQuickTransActivity", "Process backup file not exist.");
        if (moduleInfo != null) {
            moduleInfo.setDataDamaged(true);
            moduleInfo.setErrorCode(1067);
            moduleInfo.setNormal(false);
        }
    }

    /**
     * Used for codes 1408 and 2117. It does nothing once reception has finished or root access is
     * set; otherwise it dismisses any dialog and stops the transport if that has not already
     * begun.
     */
    private void stopTransportIfIdle() {
        if (transFinished || DataCache.getInstance().isRootAccess()) {
            return;
        }
        DialogHelper.dismissDialog(this);
        if (!stopping) {
            stopTransport();
        }
    }

    /**
     * Used for code 1104. When reception has finished, it only closes FTP. When only root access
     * is set, it does nothing. Otherwise it stops the transport, at most once.
     */
    private void checkTransportState() {
        if (transFinished || DataCache.getInstance().isRootAccess()) {
            if (transFinished) {
                closeFtp();
            }
            return;
        }
        if (!stopping) {
            stopTransport();
        }
    }

    private void stopTransportIfRunning() {
        if (!stopping) {
            stopTransport();
        }
    }

    /**
     * Marks the module as restored (state 12). If it is shown as a transfer system module and
     * still normal, it is counted as a success. Completing HwSettingOobe in compressed mode
     * schedules the HwId info send for 2 seconds later. A normal HwIdOobe records device-auth
     * success in config_info.
     */
    private void onModuleRestoreDone(ProgressModule moduleInfo) {
        if (moduleInfo == null) {
            Logger.error("NewPhoneQuickTransActivity", "procCommonMsgOneModuleRestoreDone progressInfo is null");
            return;
        }
        Logger.infoArgs("NewPhoneQuickTransActivity", "procCommonMsgOneModuleRestoreDone ", moduleInfo.getLogicName());
        moduleInfo.setState(12);
        if (BackupObject.isShowTransSysModule(moduleInfo.getLogicName()) && moduleInfo.isNormal()) {
            moduleInfo.addSuccess();
        }
        String logicName = moduleInfo.getLogicName();
        Logger.infoArgs("NewPhoneQuickTransActivity", "module restore complete, module name: ", logicName,
            ",restore total num: ", moduleInfo.getTotal(), ",restore success num : ", moduleInfo.getSuccess());
        restoreOperation.removeFollowingModule(logicName);

        OobeSettingsHelper.saveGuideState(this);
        if (logicName.equals("HwSettingOobe") && DataCache.getInstance().isCompressed()) {
            transferHandler.sendEmptyMessageDelayed(1444, 2000L);
        }
        if (logicName.equals("HwIdOobe") && moduleInfo.isNormal()) {
            ConfigPreferences config = new ConfigPreferences(this, "config_info");
            config.putBoolean("oobe_device_auth_success", true);
        }
        restoreOperation.cleanupBreakpoint(DataCache.getInstance().isRootAccess(), restoreStarted, moduleInfo.isNormal(),
            logicName);
        // Modules with a settings key write it and count toward successModuleCount; HwSettingOobe
        // has no key and is counted on its own.
        if (moduleInfo.isNormal() && isModuleOobeSet(logicName)) {
            Logger.infoArgs("NewPhoneQuickTransActivity", "clone oobe set ", logicName, " success, writing in db.");
            Settings.Global.putInt(getContentResolver(), OobeSettingsHelper.getSettingKey(logicName), 1);
            successModuleCount++;
        } else if (moduleInfo.isNormal() && "HwSettingOobe".equals(logicName)) {
            successModuleCount++;
        }
        // Counting happens before this call, so onTransCompleted sees the final count. In
        // compressed mode, HwSettingOobe, HwIdOobe and hidisk all normal give 3, which equals the
        // 3 names, so the finish flag is 1.
        updateRestoreState(moduleInfo);
    }

    /**
     * Used for codes 7, 11 and 13. The state is left unchanged, but a module that is no longer
     * normal is neither counted nor given its settings key when its restore completes.
     */
    private void handleModuleFail(ProgressModule module) {
        if (module != null) {
            Logger.warn("NewPhoneQuickTransActivity", "module restore fail: ", module.getLogicName());
            module.setNormal(false);
        }
    }

    /**
     * Resets the module to state 14 with zero completed items and shows the "setting now" text.
     * Nothing happens if the module or restoreOperation is missing.
     */
    private void onModuleStart(ProgressModule progress) {
        Logger.info("NewPhoneQuickTransActivity", "One module start restore.");
        if (progress == null || restoreOperation == null) {
            return;
        }
        restoreOperation.getNextModule(progress.getLogicName());
        progress.setState(14);
        progress.setCompleted(0);
        if (transNameView != null) {
            transNameView.setText(getString(StringResources.setting_now));
        }
    }

    /**
     * Logs only when LogSwitch enables the arg1/arg2 pair. It then moves the module to state 11
     * only when the module exists and is not supported on this device.
     */
    private void onServiceMessage(Message msg, ProgressModule progress) {
        if (LogSwitch.getInstance().isEnabled(msg.arg1, msg.arg2)) {
            Logger.infoArgs("NewPhoneQuickTransActivity", "recv service msg: ", msg.what, " ,arg1: ", msg.arg1,
                " ,arg2: ", msg.arg2);
        }

        if (progress == null || BackupUtils.isModuleSupported(this, progress.getLogicName())) {
            return;
        }
        progress.setState(11);
    }

    /**
     * Final step for every exit path. It deletes leftover transfer files, stops backup tasks,
     * shows the completed text and clears the device-auth failure flag. It then drops
     * registerListener so a late bind does nothing, marks the activity as exiting and finishes it.
     */
    private void refreshFinishUi() {
        // 结束数据恢复
        FtpServerUtil.deleteOldFiles(this, DataCache.getInstance().isUseDataTrans());
        BackupTaskManager.getInstance().stop();
        if (transNameView != null) {
            transNameView.setText(getString(StringResources.completed_msg));
        }

        ConfigPreferences config = new ConfigPreferences(this, "config_info");
        config.putBoolean("oobe_device_auth_fail", false);
        registerListener = null;
        isExiting = true;
        Logger.info("NewPhoneQuickTransActivity", "refreshFinishUi openNewReportPage");
        finish();
    }

    // 通过progress相关状态判断当前模块恢复是否完成
    private boolean updateRestoreState(ProgressModule progress) {
        // The module is removed from the finished and transfer-complete lists before the queues
        // are checked, so it is not picked up again.
        restoreOperation.removeFinishedModule(progress);
        restoreOperation.removeTransferComplete(progress.getLogicName());

        // 如果还有待恢复的数据则继续恢复
        boolean isMediaOrAppExist = false;
        if (!restoreOperation.isAllQueuesEmpty()) {
            isMediaOrAppExist = restoreOperation.startRestore();
        }
        // Emptiness is checked again after startRestore, so the last module to finish leads to
        // onTransCompleted.
        if (restoreOperation.isAllQueuesEmpty()) {
            onTransCompleted();
        }
        return isMediaOrAppExist;
    }

    /**
     * HwSettingOobe is always expected; compressed mode adds HwIdOobe and hidisk. Each module
     * starts in state 14 with type 508. If SpaceCache has an entry for it, the display string
     * comes from the first element of that array. requireNonNull throws if the key maps to null.
     */
    private void initModules() {
        moduleNames.add("HwSettingOobe");
        if (DataCache.getInstance().isCompressed()) {
            Logger.info("NewPhoneQuickTransActivity", "support total data.");
            moduleNames.add("HwIdOobe");
            moduleNames.add("hidisk");
        }
        Map<String, Integer[]> settingsModuleMap = SpaceCache.getInstance().getSettingsModuleMap();
        for (String item : moduleNames) {
            ProgressModule progress = new ProgressModule();
            progress.setLogicName(item);
            progress.setState(14);
            progress.setType(508);
            if (settingsModuleMap.containsKey(item)) {
                Objects.requireNonNull(settingsModuleMap.get(item));
                progress.setDisplayNameStrId(settingsModuleMap.get(item)[0]);
            }
            progressModules.add(progress);
        }
        wifiScanCount = 0;
    }

    /**
     * True only for a module in moduleNames that has a settings key. For example, hidisk in
     * compressed mode gives true, while HwSettingOobe always gives false.
     */
    private boolean isModuleOobeSet(String moduleName) {
        if ("HwSettingOobe".equals(moduleName)) {
            return false;
        }
        for (String name : moduleNames) {
            if (name.equals(moduleName)) {
                return !OobeSettingsHelper.getSettingKey(moduleName).isEmpty();
            }
        }
        return false;
    }

    /**
     * Hides the bottom navigation again whenever the system UI visibility changes, so it does not
     * stay visible after the user reveals it.
     */
    private void onUiVisibilityChanged(int visibility) {
        UiUtil.hideBottomUiMenu(getWindow());
    }

    /**
     * Installs onBindSucceed as registerListener, so the next successful service bind reattaches
     * restoreOperation.
     */
    @Override
    public void clearRegisterListener() {
        registerListener = this::onBindSucceed;
    }

    /**
     * Attaches only when restoreOperation exists, then clears the listener so it runs once per
     * installation.
     */
    private void onBindSucceed() {
        if (restoreOperation != null) {
            Logger.info("NewPhoneQuickTransActivity", "setServiceBindListener onBindSucceed");
            restoreOperation.attach(clientId, service);
            registerListener = null;
        }
    }

    /**
     * DataCache's protocol state is set first, then the module list is built and the flags and
     * count are reset before the restore bundle is built. The UI handler is registered before
     * sendConfirmStartClone so replies reach transferHandler. The 180000 ms (three-minute) timeout
     * is posted last.
     */
    @Override
    public void onInitViews() {
        DataCache.getInstance().setProtocolState(1);
        initModules();
        OobeSettingsHelper.resetSettings(this);
        successModuleCount = 0;
        SpaceCache.getInstance().setAllModules(progressModules);
        restoreOperation = RestoreOperation.getInstance();
        restoreOperation.setActivity(this);

        restoreOperation.buildRestoreBundle(FtpServerUtil.getInstance().getLocationType2(), 2);
        this.currentModule = restoreOperation.getFirstModule();
        dataImportManager = DataImportManager.getInstance();
        dataImportManager.registerUIHandler(transferHandler);
        dataImportManager.registerObserver();
        dataImportManager.sendConfirmStartClone();
        restoreOperation.setWifiRecovered(true);
        Logger.info("NewPhoneQuickTransActivity", "init data.");
        transferHandler.sendEmptyMessageDelayed(51556, 180000L);
    }

    /**
     * Shows the home-as-up arrow with an empty title. Pressing it opens the exit confirmation
     * through onOptionsItemSelected.
     */
    @Override
    public void initLayout() {
        Logger.info("NewPhoneQuickTransActivity", "Init title view.");
        actionBar = getActionBar();
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar, this);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            actionBarHelper.setTitle("");
            actionBar.show();
        }
    }

    /**
     * Inflates the layout, wires the cancel button to onClick, and keeps the navigation bar
     * hidden, including after system UI visibility changes.
     */
    @Override
    public void initData() {
        setContentView(LayoutIds.quick_recive);
        RingUtil.adjustMarginById(this,ResourceIds.quick_receive_base);
        UiUtil.hideBottomUiMenu(getWindow());
        transNameView = (TextView) findViewById(ResourceIds.show_trans_name);
        cancelButton = findViewById(ResourceIds.btn_oobe_cancel);
        cancelButton.setOnClickListener(this);
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(i -> onUiVisibilityChanged(i));
        ViewUtil.hideBottomUiMenu(getWindow());
    }

    /**
     * Creates a new dispatcher on each call and stores it in clientManager, which
     * onServiceBindHook then configures.
     */
    @Override
    public MessageDispatcher getClientManager() {
        clientManager = new ModuleMessageDispatcher();
        return clientManager;
    }

    /**
     * A service timeout dismisses any dialog and aborts the restore task but does not finish the
     * activity here.
     */
    @Override
    public void onServiceTimeOut() {
        DialogHelper.dismissDialog(this);
        restoreOperation.abortTask();
    }

    /**
     * The menu item and the cancel button both open the same exit confirmation; other views are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.exe_menu) {
            Logger.info("NewPhoneQuickTransActivity", "behavior:onClick exe_menu");
            showExitConfirmDialog();
        } else if (id == ResourceIds.btn_oobe_cancel) {
            Logger.info("NewPhoneQuickTransActivity", "behavior:onClick btn_cancel");
            showExitConfirmDialog();
        } else {
            Logger.debug("NewPhoneQuickTransActivity", "not care");
        }
    }

    /**
     * The handler is unregistered and its queue is emptied first, which drops the pending timeout
     * and any HwId retries. The RestoreOperation singleton is reset, but the local reference is
     * kept so the running task can still be reattached and aborted. The delete thread is started
     * on every destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataImportManager != null) {
            dataImportManager.unregisterUIHandler(transferHandler);
        }
        DialogHelper.dismissDialog(this);
        transferHandler.removeCallbacksAndMessages(null);
        if (!closeFtpDone) {
            closeFtp();
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        DataCache.getInstance().clearCacheManager();
        RestoreOperation.resetInstance();
        startDeleteThread();
        if (restoreOperation != null) {
            if (restoreOperation.isDisconnected()) {
                Logger.debug("NewPhoneQuickTransActivity", "set mOperation service");
                restoreOperation.attach(this.clientId, this.service);
            }
            restoreOperation.abortTask();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            showExitConfirmDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new dialog is built on each call, and exitDialog keeps the latest one for onDestroy. The
     * message changes once reception has finished. The window is non-focusable while it is shown
     * and the navigation bar is hidden, and focusable again after that, so showing it does not
     * bring the system bars back.
     */
    private void showExitConfirmDialog() {
        Logger.info("NewPhoneQuickTransActivity", "showExitConfirmDialog");
        exitDialog = new HideNavigationAlertDialog(this);
        ExitConfirmListener listener = new ExitConfirmListener(this);
        final String tips = getResources().getString(StringResources.cancel_alart_tips);
        String cancelValue = tips;
        if (transFinished) {
            cancelValue = getResources().getString(StringResources.clone_dialog_cancel_import_device);
        }
        exitDialog.setMessage(cancelValue);
        exitDialog.setPositiveButton(getResources().getString(StringResources.btn_ok),
            listener);
        exitDialog.setNegativeButton(getResources().getString(StringResources.cancel),
            listener);
        exitDialog.onFlagChanged(entryType);
        if (exitDialog.getWindow() != null) {
            exitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        exitDialog.show();
        ViewUtil.hideBottomUiMenu(exitDialog.getWindow());
        exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Reapplies the transfer's CPU affinity every time the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info("NewPhoneQuickTransActivity", "life_cycle:onResume clearNotify");
        if (dataImportManager != null) {
            dataImportManager.setDftpCpuAffinity();
        }
    }

    /**
     * Wires the dispatcher to restoreOperation, to a WeakExeListener for this activity and to this
     * view before the base hook runs. If getClientManager was never called, clientManager is null
     * and this wiring is skipped.
     */
    @Override
    public void onServiceBindHook() {
        messageCallback = new WeakExeListener(this);
        if (clientManager != null) {
            clientManager.setService(restoreOperation);
            clientManager.setCallback(messageCallback);
            clientManager.setView(this);
        }
        super.onServiceBindHook();
    }

    /**
     * Every module not yet in state 12 is marked as not normal, so it is not counted as a success,
     * and then the activity finishes.
     */
    @Override
    public void onServiceCleanup() {
        Logger.info("NewPhoneQuickTransActivity", "onServiceAbort");
        for (ProgressModule progressModule : restoreOperation.getModules()) {
            if (progressModule.getState() != 12) {
                progressModule.setNormal(false);
            }
        }
        refreshFinishUi();
    }

    /**
     * Each branch copes with a null module, since the lookup from the message can fail.
     */
    @Override
    public void onExeResult(Message msg) {
        ProgressModule progress = restoreOperation.findModuleByMessage(msg);
        Logger.infoArgs("NewPhoneQuickTransActivity", "recv service msg: ", msg.what, " ,arg1: ", msg.arg1,
                " ,arg2: ", msg.arg2);
        switch (msg.what) {
            case 29:
                onModuleStart(progress);
                break;
            case 1:
                onServiceMessage(msg, progress);
                break;
            case 3:
                onModuleRestoreDone(progress);
                break;
            case 7:
            case 11:
            case 13:
                handleModuleFail(progress);
                break;
            case 1067:
                onBackupFileMissing(progress);
                break;
            default:
                break;
        }
    }

    /**
     * Aborts the restore when memory is reported unavailable. Any exception is logged and
     * swallowed, so the callback never throws.
     */
    @Override
    public void onMemoryDisable(Message msg) {
        try {
            restoreOperation.abortTask();
        } catch (InvalidParameterException e) {
            Logger.error("NewPhoneQuickTransActivity", "operation.abortDoing, InvalidParameterException");
        } catch (Exception e) {
            Logger.error("NewPhoneQuickTransActivity", "operation.abortDoing");
        }
    }

    /**
     * No action is taken on low memory.
     */
    @Override
    public void onMemoryLow(Message msg) {
    }
}
