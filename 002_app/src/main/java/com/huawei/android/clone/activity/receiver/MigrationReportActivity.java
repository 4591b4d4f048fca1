/*
 * Runs the completion page shown on the receiving device after a migration. onInitViews gathers
 * failure lists, module lists and flags from SpaceCache, DataCache and RestoreOperation into
 * fields, reports counts and the clone result, starts a thread that writes a plain-text result
 * file, builds the unmigrated-app list and writes a JSON history report plus a database record.
 * Tapping complete clears the migration prefs and module cache, then takes either the 32-bit-app
 * path (auto-update message, settings flag or confirm dialog) or handleLauncherSuccess. Back,
 * finish and the RESET_UI handler choose between closing every activity, the BraroDor dialog or
 * activity, and a result broadcast, keyed on entryType, which holds the record count. When the
 * service binds, install source rows are loaded from a SQLite file into a static map and sent to
 * appProcessor for each buffered module.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.activity.MigrationBaseActivity;
import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.quavalix.NotifyAfterCloneManager;
import app.backup.util.ReportPrefUtil;
import app.backup2.AppConstants;
import app.backup2.DialogHelper;
import app.backup2.FailListCache;
import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;
import service.BindCallback;
import app.cleanup.BackupCleanupUtils;
import app.clone.report.BiTranUtil;
import app.clone.report.TraceReporter;
import app.clone2.DataCache;
import config.ConfigPreferences;
import app.db.MigrateReportDbHelper;
import app.db.VoidDbCommand;
import app.hotspot.WifiManagerExUtil;
import app.log.Logger2;
import app.migration.ui.MicroGProcessor;
import app.prefs.NamedPrefs;
import app.progress.IosAppConfigParser;
import app.progress.RestoreOperation;
import app.resources.BackupAppManager;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.util.UiUtils;
import app.util2.AppGalleryUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;
import app.util3.AppInstallSourceDb;
import app.util3.EmptyChecks;
import app.util3.FileUtils2;
import app.util3.StorageUtils;
import clone.adapter.MigrationCompleteAdapter;
import device.wifi.ConnectDataCache;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 迁移完成页面
 */
public class MigrationReportActivity extends MigrationBaseActivity {
    private static final String TAG = "MigrationReportActivity";

    /**
     * Package whose version code is checked in clearBindCallback before install events are
     * reported.
     */
    private static final String APP_MARKET_PKG_NAME = "com.huawei.appmarket";

    /**
     * Minimum version code of that package; the check uses >=, so 110201006 passes and 110201005
     * does not.
     */
    private static final int APP_MARKET_VERSION_SUPPORT_INSTALL_EVENT = 110201006;

    /**
     * Content URI and method passed to sendMessageAsync in handle32BitAppClone, used only when the
     * market is agreed and auto-updating.
     */
    private static final String APP_MARKET_URI = "content://com.huawei.appmarket.commondata";

    private static final String METHOD_APP_CLONE_FINISH = "method.cloneFinish4AutoUpdate";

    /**
     * Extension of the plain-text result file built by writeReportFile.
     */
    private static final String FILE_EXTENSION = ".report";

    /**
     * Request id given to the update dialog and matched again in onButtonClick to route the button
     * to handleConfirmUpdateResult.
     */
    private static final int REQ_CONFIRM_UPDATE_DIALOG = 549;

    /**
     * The only Message.what value the handler from initMessageHandler acts on; other values are
     * ignored.
     */
    private static final int RESET_UI = 1111;

    /**
     * Settings.Global key that setOobeCloneGuide writes the phone status to, only when the record
     * count is 1.
     */
    private static final String GUIDE_TAG = "oobe_clone_guide";

    /**
     * Action, result extra and receiver permission used by sendResultBroadcast; only receivers
     * holding KEY_PERMISSION get the broadcast.
     */
    private static final String ACTION_FINISH = "com.huawei.android.intent.action.MIGRATE_DATA";

    private static final String KEY_RESULT = "resultId";

    private static final String KEY_PERMISSION = "com.huawei.brarodor.permission.MIGRATE_DATA";

    /**
     * Key looked up in the BraroDor extra map to find the URI that receives
     * NOTIFY_BACKUP_COMPLETED.
     */
    private static final String KEY_AOD_URI = "aod";

    private static final String NOTIFY_BACKUP_COMPLETED = "backup_complete";

    /**
     * Preference keys read by writeMigrationReport and recordMigrationHistory and removed by
     * clearMigrationPrefs; after removal the reads fall back to 0 or an empty string.
     */
    private static final String MIGRATE_START_TIME = "migrate_start_time";

    private static final String MIGRATE_END_TIME = "migrate_end_time";

    private static final String OLD_PHONE_NAME = "old_phone_brand";

    private static final String NEW_PHONE_NAME = "new_phone_brand";

    private static final String OLD_PHONE_OS_VERSION = "old_phone_os_version";

    private static final String NEW_PHONE_OS_VERSION = "new_phone_os_version";

    /**
     * Absolute path opened with openOrCreateDatabase in loadAppInstallSourceInfo.
     */
    private static final String APP_INSTALL_SOURCE_INFO_DB_PATH = "/data/data/com.brarodor.android.clone/databases/appInstallSourceInfo.db";

    private static final String APP_INSTALL_SOURCE_INFO_TABLE_NAME = "appInstallSourceTable";

    /**
     * Column names read per row; the channel id column is optional and is checked with
     * getColumnIndex before reading.
     */
    private static final String APP_PACKAGE_NAME = "packageName";

    private static final String APP_SUB_SOURCE = "subSource";

    private static final String APP_VERSION = "version";

    private static final String APP_PKG_CHANNEL_ID = "pkgChannelId";

    /**
     * Static, so it lives beyond one activity instance; rows are put keyed by package name, and a
     * later row for the same package overwrites the earlier one.
     */
    public static HashMap<String, InstallSourceInfo> installSourceInfoMap = new HashMap<>(0);

    /**
     * Set only in onCreate when GMS is absent, a compatible app was migrated and microG is
     * supported; activity results and dialog dismissals are forwarded to it, and onDestroy
     * dismisses it and sets it to null.
     */
    public MicroGProcessor migrationHelper;


    /**
     * Assigned only when handle32BitAppClone shows the confirm dialog; onDestroy dismisses it so
     * the window does not outlive the activity.
     */
    public HwDialogInterface updateDialog;

    /**
     * Installs the handler for RESET_UI. A Boolean false payload shows the BraroDor confirm dialog
     * and stops there. Any other payload, including null, true or a non-Boolean, starts the
     * service thread and closes every activity.
     */
    public final void initMessageHandler() {
        // The no-argument Handler binds to the Looper of the thread that calls initMessageHandler,
        // which is onInitViews here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // only message type RESET_UI is processed
                if (msg.what == RESET_UI) {
                    if (msg.obj instanceof Boolean && !(Boolean) msg.obj) {
                        showBraroDorConfirmDialog();
                        return;
                    }
                    UiUtils.startServiceThread();
                    BackupAppManager.getInstance().finishAll();
                }
            }
        };
    }

    /**
     * 按下物理按键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. A record count of 1 closes everything directly, and any other
        // count goes through the BraroDor dialog check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DataCache.getInstance().getRecordCount() != 1) {
                checkBraroDorDialog();
                return true;
            } else {
                BackupAppManager.getInstance().finishAll();
                return true;
            }
        }
        // Keys other than Back keep the base class behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate");
        // The adapter is filled with RestoreOperation's modules and total size before
        // super.onCreate runs.
        taskManager = RestoreOperation.getInstance();
        transferInfo = new MigrationCompleteAdapter(this);
        transferInfo.setData(taskManager.getProgressModules(), taskManager.getTotalSize());

        super.onCreate(savedInstanceState);

        // The microG helper is created only when all three checks pass; otherwise migrationHelper
        // stays null and every forwarding call below skips it.
        if (!BackupUtils.isGmsInstalled(this) && hasCompatibleMigrationApps()
                && BackupUtils.isMicroGSupported(this)) {
            migrationHelper = new MicroGProcessor(this);
            migrationHelper.prepareDownload();
            migrationHelper.showHintIfNeeded();
        }

        setOobeCloneGuide();

        // migrateRecordId is assigned in writeMigrationReport from the start-time pref;
        // loadMigrationHistory receives whatever value the field holds at this point.
        loadMigrationHistory(migrateRecordId);
        bindFinishViews();
        updateResultViews();
        updateUnmigratedAppTitle();
    }

    /**
     * Writes DataCache's phone status to the global guide setting; for any record count other than
     * 1 nothing is written.
     */
    public final void setOobeCloneGuide() {
        if (DataCache.getInstance().getRecordCount() == 1) {
            int phoneStatus = DataCache.getInstance().getPhoneStatus();
            Settings.Global.putInt(getContentResolver(), GUIDE_TAG, phoneStatus);
        }
    }

    /**
     * Called from completeMigrationFlow, after onInitViews has already written the report that
     * reads these keys.
     */
    public final void clearMigrationPrefs() {
        ReportPrefUtil.removePref(this, MIGRATE_START_TIME);
        ReportPrefUtil.removePref(this, MIGRATE_END_TIME);
        ReportPrefUtil.removePref(this, OLD_PHONE_NAME);
        ReportPrefUtil.removePref(this, NEW_PHONE_NAME);
        ReportPrefUtil.removePref(this, OLD_PHONE_OS_VERSION);
        ReportPrefUtil.removePref(this, NEW_PHONE_OS_VERSION);
    }

    /**
     * Stores the end-of-clone summary in the "deviceInfo" prefs: clone_result is 1 when
     * isCancelled is true and 0 otherwise, and key_endbw holds the current AP bandwidth;
     * BiTranUtil then reports the summary.
     */
    public final void saveCloneResultInfo() {
        ConfigPreferences preference = new NamedPrefs(this, "deviceInfo");
        preference.putInt("final_status", 7);
        preference.putInt("clone_result", isCancelled ? 1 : 0);
        preference.putInt("key_endbw", WifiManagerExUtil.getApBandwidth());
        BiTranUtil.reportCloneSummary(this);
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        // NotifyAfterCloneManager is reset when the page is destroyed, before the dialogs are
        // dismissed and the base class tears down.
        NotifyAfterCloneManager.getInstance().reset();
        if (migrationHelper != null) {
            migrationHelper.dismissDialog();
            migrationHelper = null;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Returns true at the first type-510 module whose logic name is in the microG-dependent set; a
     * null or empty module list, or no match, gives false.
     */
    public final boolean hasCompatibleMigrationApps() {
        List<ProgressModule> migrationModules = ProgressModuleCache.getInstance().getModules(510, true);
        if (EmptyChecks.isCollectionEmpty(migrationModules)) {
            return false;
        }
        Set<String> installedApps = BackupUtils.getMicroGDependentApps();
        for (ProgressModule module : migrationModules) {
            if (installedApps.contains(module.getLogicName())) {
                Logger2.infoWithValues(TAG, "migration mxx app : ", module.getLogicName());
                return true;
            }
        }
        return false;
    }

    /**
     * The start-time pref becomes both migrateRecordId and the file name key, e.g. a start time of
     * 42 passes "42" to reportFilePath. An empty path or a failed prepareFile returns before
     * anything is recorded. Otherwise the database row is queued first and the JSON report is then
     * written to the same path.
     */
    public final void writeMigrationReport() {
        long start = ReportPrefUtil.getLongPref(this, MIGRATE_START_TIME, 0);
        migrateRecordId = start;
        StringBuilder filePath = MigrateReportDbHelper.reportFilePath(this, String.valueOf(start));
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!FileUtils2.prepareFile(new File(filePath.toString()))) {
            return;
        }
        recordMigrationHistory(filePath.toString());

        MigrationHistoryModule historyModule = new MigrationHistoryModule();
        historyModule.setStartTime(ReportPrefUtil.getLongPref(this, MIGRATE_START_TIME, 0));
        historyModule.setEndTime(ReportPrefUtil.getLongPref(this, MIGRATE_END_TIME, 0));
        historyModule.setOldPhoneBrand(ReportPrefUtil.getStringPref(this, OLD_PHONE_NAME, ""));
        historyModule.setNewPhoneBrand(ReportPrefUtil.getStringPref(this, NEW_PHONE_NAME, ""));
        historyModule.setOldPhoneOsVersion(ReportPrefUtil.getStringPref(this, OLD_PHONE_OS_VERSION, ""));
        historyModule.setNewPhoneOsVersion(ReportPrefUtil.getStringPref(this, NEW_PHONE_OS_VERSION, ""));

        Gson gson = new Gson();
        historyModule.setNotMigratedAppModules(gson.toJson(unmigratedApps));
        historyModule.setProgressModules(gson.toJson(allModules));
        historyModule.setIncompatibleApps(gson.toJson(pendingModules));
        // The failure lists are copied into ArrayLists before serialising; a null list leaves that
        // field of the report unset.
        if (oldFailedModules != null) {
            historyModule.setOldPhoneStorageNotEnoughModules(gson.toJson(new ArrayList<>(this.oldFailedModules)));
        }
        if (newFailedModules != null) {
            historyModule.setNewPhoneStorageNotEnoughModules(gson.toJson(new ArrayList<>(this.newFailedModules)));
        }
        // Booleans are stored as 1L or 0L because the module takes long values.
        historyModule.setOldDeviceSetupPrivacyOrSubUser(isOldDevicePrivacyOrSubUser ? 1L : 0L);
        historyModule.setPhoneType(migrationMode);
        historyModule.setEntryType(entryType);
        historyModule.setClickCancel(isCancelled ? 1L : 0L);
        historyModule.setOldPhoneMinNeedSize(oldPhoneMinNeedSize);
        historyModule.setFailListCache(gson.toJson(FailListCache.getInstance().getRecords()));
        historyModule.setOldDeviceType(DataCache.getInstance().getPrimaryInfo().getDeviceType());
        historyModule.setTotalSize(taskManager.getTotalSize());
        FileUtils2.writeString(gson.toJson(historyModule), filePath.toString());
    }

    /**
     * Builds the small record stored in the database: start time, phone brands and the path of the
     * full JSON report, with empty extra fields.
     */
    public final void recordMigrationHistory(String filePath) {
        MigrationHistoryModule historyModule = new MigrationHistoryModule();
        historyModule.setStartTime(ReportPrefUtil.getLongPref(this, MIGRATE_START_TIME, 0));
        historyModule.setOldPhoneBrand(ReportPrefUtil.getStringPref(this, OLD_PHONE_NAME, ""));
        historyModule.setNewPhoneBrand(ReportPrefUtil.getStringPref(this, NEW_PHONE_NAME, ""));
        historyModule.setReportPath(filePath);
        historyModule.setExtraOldPhone("");
        historyModule.setExtraNewPhone("");
        uploadMigrationHistory(historyModule);
    }

    /**
     * The insert runs in the command's runInBackground; historyModule is final so the anonymous
     * command can capture it.
     */
    public final void uploadMigrationHistory(final MigrationHistoryModule historyModule) {
        new VoidDbCommand() {
            @Override
            public Void runInBackground() {
                new MigrateReportDbHelper(MigrationReportActivity.this).saveMigrateRecord(historyModule);
                return null;
            }
        }.execute();
    }

    @Override
    public void finish() {
        Logger2.info(TAG, "finish");
        // The recreation flag is cleared on every finish, whichever path led here.
        NewPhoneExecuteActivity.setReCreating(false);
        // finish always reports resultId 0. For entryType 1 that is a broadcast; otherwise BraroDor
        // opens only when braroDorDialogResult is 0.
        trySendResultBroadcast(0, braroDorDialogResult);
        // SpaceCache is reset only after the result has been sent.
        SpaceCache.getInstance().reset();
        super.finish();
    }

    /**
     * entryType 1 always broadcasts and ignores choice. For any other entryType, choice 0 opens
     * BraroDor and any other choice does nothing, e.g. entryType 2 with choice 1 sends nothing.
     */
    public final void trySendResultBroadcast(int resultId, int choice) {
        Logger2.debugWithValues(TAG, "trySendBroadcast: result = ", resultId);
        if (entryType == 1) {
            sendResultBroadcast(resultId);
        } else if (choice == 0) {
            startBraroDorActivity();
        }
    }

    /**
     * Starts the BraroDor welcome screen through an explicit component, through SafeActivityUtils
     * rather than a direct startActivity.
     */
    public final void startBraroDorActivity() {
        Logger2.debug(TAG, "startBraroDorActivity");
        Intent braroDorIntent = new Intent();
        braroDorIntent.setComponent(new ComponentName("com.huawei.hidisk",
                "com.huawei.android.brarodor.ui.activity.WelcomeToBackupMainActivity"));
        SafeActivityUtils.startActivitySafely(this, braroDorIntent, TAG);
    }

    /**
     * The broadcast carries resultId and resultSrc "clone"; entrance_level is added only when
     * pendingText is non-empty.
     */
    public final void sendResultBroadcast(int resultId) {
        Logger2.debugWithValues(TAG, "send broadcast to OOBE page, resultId: ", resultId);
        Intent intent = new Intent();
        intent.setAction(ACTION_FINISH);
        intent.putExtra(KEY_RESULT, resultId);
        intent.putExtra("resultSrc", "clone");
        if (!TextUtils.isEmpty(pendingText)) {
            Logger2.debugWithValues(TAG, "send broadcast to OOBE page, entry level: ", pendingText);
            intent.putExtra("entrance_level", pendingText);
        }
        sendBroadcast(intent, KEY_PERMISSION);
    }

    /**
     * The microG download needs a network; without one the user is told so.
     */
    public void onNetworkUnavailable() {
        Toast.makeText(this, StringResources.alert_net_disconnect, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach migrationHelper first, then the base class.
        Logger2.infoWithValues(TAG, "onActivityResult:", requestCode, "-", resultCode);
        if (migrationHelper != null) {
            migrationHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // prevent click in quick succession
        if (v == null || ClickUtils.isFastClick()) {
            return;
        }
        // Only the complete button is handled here; every other view goes to the base class.
        if (v.getId() == ResourceIds.btn_complete) {
            completeMigrationFlow();
        } else {
            super.onClick(v);
        }
    }

    /**
     * hasThirtyTwoBitAppsToUpdate reads the allModules field, not ProgressModuleCache, so clearing
     * the cache just before it does not change its answer.
     */
    public final void completeMigrationFlow() {
        clearMigrationPrefs();
        ProgressModuleCache.getInstance().clearAll();
        notifyHuaweiHealthFinished();
        if (hasThirtyTwoBitAppsToUpdate()) {
            handle32BitAppClone();
        } else {
            handleLauncherSuccess();
        }
    }

    @Override
    public void onButtonClick(int dialogId, View view, int actionCode) {
        // The base class sees every button first; this class acts only on its own update dialog.
        super.onButtonClick(dialogId, view, actionCode);
        if (dialogId == REQ_CONFIRM_UPDATE_DIALOG) {
            handleConfirmUpdateResult(actionCode);
        }
    }

    @Override
    public void onDialogDismiss(int requestCode) {
        // Dismissals are forwarded only when the microG helper exists.
        if (migrationHelper != null) {
            migrationHelper.onDialogDismiss(requestCode);
        }
    }

    /**
     * The service thread starts for every action code, including unknown ones, before the switch.
     * Positive reports the choice, opens the market update page and one second later opens this
     * app's details page; negative closes every activity.
     */
    public final void handleConfirmUpdateResult(int actionCode) {
        UiUtils.startServiceThread();
        switch (actionCode) {
            case DialogInterface.BUTTON_POSITIVE:
                // go to appMarket to update
                BiTranUtil.reportGoToUpdate(this);
                AppGalleryUtils.openAppMarketUpdate(this, TAG);
                // The delayed runnable is posted to a Handler on the calling thread's Looper.
                new Handler().postDelayed(this::openPackageSettings, 1000L);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // exit Immediately
                BackupAppManager.getInstance().finishAll();
                break;
            default:
                Logger2.debug(TAG, "processConfirmUpdateDialog unKnown");
                break;
        }
    }

    /**
     * Fills installSourceInfoMap from every row of the source table. If the file cannot be opened
     * the method logs and returns. If the file did not exist it is created empty, so the query
     * fails on the missing table and the generic catch logs it. pkgChannelId is null when that
     * column is absent. The cursor and database are closed in finally once db is open.
     */
    public void loadAppInstallSourceInfo() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Any failure to open leaves db null, which the check below turns into an early
            // return.
            db = SQLiteDatabase.openOrCreateDatabase(APP_INSTALL_SOURCE_INFO_DB_PATH, null);
        } catch (SQLiteException sqliteEx) {
            Logger2.error("appInstallSourceInfoDbPathContext", "openOrCreateDatabase fail ");
        } catch (Exception e) {
            Logger2.error("appInstallSourceInfoDbPathContext", "openOrCreateDatabase fail,Exception");
        }
        if (db == null) {
            return;
        }

        try {
            cursor = db.query(APP_INSTALL_SOURCE_INFO_TABLE_NAME, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    InstallSourceInfo info = new InstallSourceInfo();
                    String appPackageName = cursor.getString(cursor.getColumnIndex(APP_PACKAGE_NAME));
                    info.subSource = cursor.getString(cursor.getColumnIndex(APP_SUB_SOURCE));
                    info.version = cursor.getInt(cursor.getColumnIndex(APP_VERSION));
                    if (cursor.getColumnIndex(APP_PKG_CHANNEL_ID) != -1) {
                        info.pkgChannelId = cursor.getString(cursor.getColumnIndex(APP_PKG_CHANNEL_ID));
                    } else {
                        info.pkgChannelId = null;
                    }
                    installSourceInfoMap.put(appPackageName, info);
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "getAppInstallInfo IllegalArgumentException");
        } catch (Exception e) {
            Logger2.error(TAG, "query appInstallInfo error.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * Loads the map before reporting because reportInstallEvents reads installSourceInfoMap; it is
     * submitted from the bind callback.
     */
    public class InstallSourceUploadThread extends Thread {
        public InstallSourceUploadThread() {
            super.setName("UploadAppInstallSourceInfoThread");
        }

        @Override
        public void run() {
            Logger2.info(TAG, "start upload app install source info");

            // load install source info from the DB and report it to the app market
            loadAppInstallSourceInfo();
            reportInstallEvents();
            Logger2.info(TAG, "upload app install source info end");
        }
    }

    /**
     * The install source info of an app
     */
    public class InstallSourceInfo {
        public int version;

        public String subSource;

        /**
         * Null when the table has no pkgChannelId column.
         */
        public String pkgChannelId;
    }

    /**
     * Installs a BindCallback whose onBound submits the install-source thread only when
     * appProcessor is set, SpaceCache's module buffer is non-empty and the market version meets
     * APP_MARKET_VERSION_SUPPORT_INSTALL_EVENT. bindCallback is set to null only after a
     * submission; when any check fails the callback stays in place and the buffer is left
     * untouched.
     */
    @Override
    public void clearBindCallback() {
        bindCallback = new BindCallback() {
            @Override
            public void onBound() {
                if (appProcessor == null) {
                    Logger2.debug(TAG, "appProcessorService is null.");
                    return;
                }
                // start report install event thread
                if (!SpaceCache.getInstance().getModuleBuffer().isEmpty()) {
                    // need market service is exist and above the specified version.
                    if (ClickUtils.getVersionCode(getApplicationContext(),
                            APP_MARKET_PKG_NAME) >= APP_MARKET_VERSION_SUPPORT_INSTALL_EVENT) {
                        NotifyAfterCloneManager.getInstance().submitThread(new InstallSourceUploadThread());
                        bindCallback = null;
                    }
                }
            }
        };
    }

    /**
     * Sends one bundle per buffered module whose logic name is in installSourceInfoMap; modules
     * without an entry are skipped. When appProcessor is null the bundle is built but not sent,
     * and a RemoteException is logged and the loop goes on. After the loop the buffer is cleared
     * and the source database file is deleted, whether or not anything was sent.
     */
    public final void reportInstallEvents() {
        for (ProgressModule module : SpaceCache.getInstance().getModuleBuffer()) {
            if (!installSourceInfoMap.containsKey(module.getLogicName())) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putString("subSource", installSourceInfoMap.get(module.getLogicName()).subSource);
            bundle.putInt("version", installSourceInfoMap.get(module.getLogicName()).version);
            bundle.putString("package", module.getLogicName());
            bundle.putString("pkgChannelId", installSourceInfoMap.get(module.getLogicName()).pkgChannelId);
            if (appProcessor != null) {
                try {
                    appProcessor.installEvent(bundle);
                } catch (RemoteException e) {
                    Logger2.error(TAG, "Remote exception");
                }
            }
        }
        SpaceCache.getInstance().clearModuleBuffer();
        AppInstallSourceDb.deleteDatabaseFile();
    }

    @Override
    public void onInitViews() {
        initMessageHandler();

        // get new and old phone failed module list
        oldFailedModules = SpaceCache.getInstance().getNotEnoughModules(1);
        // get min free space on old phone
        oldPhoneMinNeedSize = 0;
        // The old phone's minimum need is the largest per-module size, e.g. sizes 300, 800 and 500
        // give 800; a null or empty list leaves 0.
        if (oldFailedModules != null) {
            for (ProgressModule m : oldFailedModules) {
                long size = SpaceCache.getInstance().getOldPhoneMinSize(m.getLogicName());
                if (size > oldPhoneMinNeedSize) {
                    oldPhoneMinNeedSize = size;
                }
            }
        }
        newFailedModules = SpaceCache.getInstance().getNotEnoughModules(0);

        allModules = RestoreOperation.getInstance().getProgressModules();
        pendingModules = SpaceCache.getInstance().getSelectedModules();
        // entryType holds the record count, the value compared with 1 in onKeyDown,
        // trySendResultBroadcast and handle32BitAppClone.
        entryType = DataCache.getInstance().getRecordCount();

        migrationMode = ConnectDataCache.getInstance().getWifiMode();
        // isCancelled comes from DataCache.isRootAccess and isOldDevicePrivacyOrSubUser from
        // isDefaultAccount; both are read by saveCloneResultInfo and the reports below.
        isCancelled = DataCache.getInstance().isRootAccess();
        isOldDevicePrivacyOrSubUser = DataCache.getInstance().isDefaultAccount();

        // save clone result info
        saveCloneResultInfo();

        // notify the old phone
        if (!isCancelled) {
            // The old phone is notified only when isCancelled is false.
            reportBackupComplete();
        }

        // allModules must already be set, because reportProgressCounts and the report thread
        // iterate it.
        reportProgressCounts();

        // The thread reads allModules and isCancelled, both assigned above, and runs alongside the
        // rest of this method.
        startWriteReportThread();

        classifyModules();

        SpaceCache.getInstance().mergeGalleryModules(oldFailedModules);
        SpaceCache.getInstance().mergeGalleryModules(newFailedModules);

        // In the special clone mode the list comes from the hot-app config file; otherwise it is
        // gathered from pending and permission-granted modules.
        if (DataCache.getInstance().isCloneModeSpecial()) {
            restoreNotMigratedApps();
        } else {
            collectNotMigratedApps();
        }

        // put unMigrated app in modules cache
        ProgressModuleCache.getInstance().putNamedModules("not_migrated_app_modules", unmigratedApps);

        // Runs last so the report sees the final unmigratedApps and failure lists; it also sets
        // migrateRecordId.
        writeMigrationReport();
    }

    /**
     * The handler only logs, so an exception thrown in writeReportFile ends that thread without
     * reaching the default uncaught-exception handler.
     */
    public final void startWriteReportThread() {
        Thread writeReportThread = new Thread(this::writeReportFile, "writeInFileThread");
        writeReportThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Logger2.error(TAG, "writeInFile Thread is error");
            }
        });
        NotifyAfterCloneManager.getInstance().submitThread(writeReportThread);
    }

    public final void openPackageSettings() {
        // Opens the details settings page of this app's own package.
        BackupCleanupUtils.startAppDetailsActivity(this, getPackageName(), 0);
    }

    /**
     * Counts 32-bit modules of types 507 and 510, skipping one listed logic name, and reports the
     * count with the names. For example two 32-bit type-510 modules, one of them the skipped name,
     * give a count of 1 and true. An empty module list returns false before anything is reported.
     */
    public final boolean hasThirtyTwoBitAppsToUpdate() {
        if (EmptyChecks.isCollectionEmpty(allModules)) {
            return false;
        }
        int thirtyTwoBitAppsCount = 0;
        List<String> thirtyTwoBitAppNames = new ArrayList<>();
        boolean has32BitApps = false;
        for (ProgressModule mdp : allModules) {
            if (mdp.getType() != 507 && mdp.getType() != 510) {
                continue;
            }
            if (mdp.is32BitApp() && !"com.baidu.input_huawei".equals(mdp.getLogicName())) {
                has32BitApps = true;
                thirtyTwoBitAppNames.add(mdp.getLogicName());
                thirtyTwoBitAppsCount += 1;
            }
        }
        BiTranUtil.report32BitApp(this, thirtyTwoBitAppsCount,
                thirtyTwoBitAppNames.toString());
        return has32BitApps;
    }

    /**
     * Agreed and auto-updating: the service thread starts (unless entryType is 1), the market is
     * told the clone finished, and all activities close. Otherwise entryType 1 sets the secure
     * flag and closes all activities, and any other entryType shows the update dialog, e.g. agreed
     * true, auto-updating false and entryType 2 show the dialog.
     */
    public final void handle32BitAppClone() {
        Logger2.infoWithValues(TAG, "process32BitAppClone entry type is ： ", entryType);
        boolean agreed = AppGalleryUtils.isAppMarketAgreed(this);
        boolean autoUpdating = AppGalleryUtils.isAutoUpdating(this);
        if (agreed && autoUpdating) {
            if (entryType != 1) {
                UiUtils.startServiceThread();
            }
            NotifyAfterCloneManager.getInstance().sendMessageAsync(this, APP_MARKET_URI, METHOD_APP_CLONE_FINISH,
                    null);
            BackupAppManager.getInstance().finishAll();
        } else {
            if (entryType == 1) {
                // record that 32-bit apps were migrated
                Settings.Secure.putInt(getContentResolver(), "is_32bit_app_migrated", 1);
                BackupAppManager.getInstance().finishAll();
            } else {
                updateDialog = DialogHelper.showMessageDialogWithText(this,
                        getString(StringResources.clone_compatible_update_tip_title),
                        getString(TabletResolver.getTabletResId(StringResources.clone_app_update_phone_tip)),
                        getString(StringResources.clone_go_to_update), getString(StringResources.cancel), this,
                        REQ_CONFIRM_UPDATE_DIALOG, false, false);
            }
        }
    }

    /**
     * Writes one report line per non-507 module and sums the 507 modules instead. For example two
     * normal and one failed type-507 module plus one type-508 module give the 508 line, "app num 2
     * 1" and "is cancel false". The name stamps the current time down to the second in an English
     * locale.
     */
    public final void writeReportFile() {
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String currentTime = format.format(date);
        String fileStr = StorageUtils.getStoragePath(this, 2);
        StringBuilder path = new StringBuilder(fileStr).append("/Huawei/CloudClone/result_").append(currentTime)
                .append(FILE_EXTENSION);
        File file = new File(path.toString());
        boolean ret;

        try {
            // createNewFile returns false when the file already exists, such as a second call
            // within the same second, and the method then writes nothing; it throws IOException
            // when the parent directory is missing.
            ret = file.createNewFile();
        } catch (IOException e) {
            Logger2.error(TAG, "exception when create.");
            return;
        }
        if (!ret) {
            return;
        }
        List<String> data = new ArrayList<>(allModules.size());
        int normalNum = 0;
        int exceptionNum = 0;
        for (ProgressModule appModule : allModules) {
            if (appModule.getType() == 507) {
                if (appModule.isNormal()) {
                    normalNum++;
                } else {
                    exceptionNum++;
                }
            } else {
                data.add(appModule.getReportInfo());
            }
        }
        data.add("app num " + normalNum + " " + exceptionNum);

        data.add("is cancel " + isCancelled);

        FileUtils2.writeLines(data, path.toString());
    }

    /**
     * Runs only when SpaceCache reports hidden and the config file exists; it then replaces
     * unmigratedApps with the parsed modules, caches them and deletes the file, so a later call
     * falls to the log branch.
     */
    public final void restoreNotMigratedApps() {
        File hotAppConfigFile = new File(AppConstants.hotAppConfigPath);
        if (SpaceCache.getInstance().isHidden() && hotAppConfigFile.exists()) {
            unmigratedApps = new IosAppConfigParser(getApplicationContext(), hotAppConfigFile).getProgressModules();
            ProgressModuleCache.getInstance().putNamedModules("not_migrated_app_modules", unmigratedApps);
            FileUtils2.deleteFile(hotAppConfigFile);
        } else {
            Logger2.debug(TAG, "hot app fail or file is not exist");
        }
    }

    /**
     * Tallies total and normal modules for types 507 and 508 separately; a type with no modules is
     * not reported, e.g. three type-507 modules with two normal report 3 and 2 and skip the 508
     * call.
     */
    public final void reportProgressCounts() {
        int total507 = 0;
        int ok507 = 0;
        int total508 = 0;
        int ok508 = 0;
        for (ProgressModule module : allModules) {
            if (module.getType() == 507) {
                total507++;
                ok507 += module.isNormal() ? 1 : 0;
            }
            if (module.getType() == 508) {
                total508++;
                ok508 += module.isNormal() ? 1 : 0;
            }
        }
        if (total507 > 0) {
            TraceReporter.reportAppNum(this, total507, ok507);
        }
        if (total508 > 0) {
            TraceReporter.reportMoreNum(this, total508, ok508);
        }
    }

    public final void collectNotMigratedApps() {
        // Appends to unmigratedApps rather than replacing it. From allModules only types 510 and
        // 507 with isGrantPermission true are added.
        if (EmptyChecks.isCollectionNotEmpty(pendingModules)) {
            // Pending modules are added before the permission-granted ones.
            unmigratedApps.addAll(pendingModules);
        }
        if (!EmptyChecks.isCollectionEmpty(allModules)) {
            for (ProgressModule module : allModules) {
                if (module.getType() == 510 || module.getType() == 507) {
                    if (module.isGrantPermission()) {
                        unmigratedApps.add(module);
                    }
                }
            }
        }
    }

    /**
     * The URI is null when the BraroDor extra map is null or has no KEY_AOD_URI entry, and is
     * passed on to sendMessageAsync either way; the old phone's settings are notified afterwards.
     */
    public final void reportBackupComplete() {
        HashMap<String, String> braroDorExtraMap = BackupConstant.getBraroDorExtraMap();
        String oldPhoneUri = null;
        if (braroDorExtraMap != null) {
            oldPhoneUri = braroDorExtraMap.get(KEY_AOD_URI);
        }
        NotifyAfterCloneManager.getInstance().sendMessageAsync(this, oldPhoneUri, NOTIFY_BACKUP_COMPLETED, null);
        NotifyAfterCloneManager.getInstance().notifyOldPhoneSettings(this);
    }
}
