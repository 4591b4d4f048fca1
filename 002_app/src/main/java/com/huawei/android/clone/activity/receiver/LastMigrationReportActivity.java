/*
 * Displays the report of one earlier migration, picked by the record id in the launch intent. The
 * record is loaded through a DbCommand, and its result is handed to applyMigrationReport. That
 * step parses the stored module lists and attaches display names and icons from SpaceCache. It
 * then fills the shared caches: FailListCache, ProgressModuleCache and the DataCache flags. The
 * inherited views are bound only after that. The list screen reads those caches back, and
 * onDestroy clears the failure cache and the cancel flag.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.common.activity.MigrationBaseActivity;
import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import clone.adapter.MigrationCompleteAdapter;
import app.backup2.FailListCache;
import app.backup2.FailureRecord;
import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.db.DbCommand;
import app.db.MigrateReportDbHelper;
import app.device3.DeviceInfo;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.util3.IntentHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LastMigrationReportActivity extends MigrationBaseActivity {
    /**
     * Created in onCreate before the load starts, then replaced by a new helper inside the
     * background query; applyReportModule and applyMigrationReport use it to parse the stored
     * module lists.
     */
    public MigrateReportDbHelper dbHelper;

    @Override
    public String getCustomTitle() {
        // A single space rather than a real title; initLayout also hides the action bar title, so
        // the report header carries no text.
        return " ";
    }

    @Override
    public void initLayout() {
        Logger2.info("LastMigrationReportActivity", "Init title view.");
        this.actionBar = getActionBar();
        if (this.actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this.actionBar, this);
            // On EMUI 5.0 widgets no custom start icon is set, and DISPLAY_HOME_AS_UP is enabled
            // through the mask-and-value form of setDisplayOptions.
            if (WidgetBuilder.isEmui50()) {
                actionBarHelper.setStartIcon(false, null, this);
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                actionBarHelper.setStartIcon(true, getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue), this);
            }
            actionBarHelper.setTitle(getCustomTitle());
            this.actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void finish() {
        Logger2.info("LastMigrationReportActivity", "finish");
        super.finish();
    }

    @Override
    public void initData() {
        // The base class must set up its views first, because the fields hidden below are only
        // assigned there.
        super.initData();
        // These views are GONE, so they take no space in the report layout.
        this.completeButton.setVisibility(View.GONE);
        this.completeLayout.setVisibility(View.GONE);
        this.topLayout.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate so the base class already sees the immersive
        // flag and record id; a missing id defaults to 0.
        Intent intent = getIntent();
        if (intent != null) {
            this.isImmersive = IntentHelper.getSafeBoolean(intent, "new_phone_migration_report", false);
            this.migrateRecordId = IntentHelper.getSafeLong(intent, "migrate_record_id", 0L);
        }
        this.dbHelper = new MigrateReportDbHelper(this);
        // Started before super.onCreate; the result is applied later in onResult, so the report
        // views are bound only once the record has arrived.
        loadMigrationReport();
        super.onCreate(savedInstanceState);
        loadMigrationHistory(this.migrateRecordId);
    }

    @Override
    public void onDestroy() {
        // Clears the failures this screen put into the shared caches and resets the cancel flag,
        // so neither carries over to a later migration screen.
        FailListCache.getInstance().clear();
        DataCache.getInstance().setRootAccess(false);
        super.onDestroy();
    }

    /**
     * Turns the JSON stored by getFailListCache into a map from module logic name to
     * FailureRecord. A null history or null or empty JSON returns an empty map. So does any parse
     * failure: for example, "[1]" is not an object, so getAsJsonObject throws
     * IllegalStateException and the empty map is returned. Callers therefore never need to catch
     * exceptions here.
     */
    public final Map<String, FailureRecord> parseFailItemMap(MigrationHistoryModule moduleHistory) {
        Map<String, FailureRecord> failedModules = new HashMap(0);
        String jsonMap = null;
        if (moduleHistory != null) {
            jsonMap = moduleHistory.getFailListCache();
        }
        if (jsonMap == null || jsonMap.isEmpty()) {
            return failedModules;
        }
        Gson gson = new Gson();
        try {
            return (Map) gson.fromJson(JsonParser.parseString(jsonMap).getAsJsonObject(), new app.reflect.TypeToken<Map<String, FailureRecord>>() {
            }.getType());
        } catch (ClassCastException e1) {
            Logger2.error("LastMigrationReportActivity", "getFailItemModuleMap exception");
            return failedModules;
        } catch (NumberFormatException e2) {
            Logger2.error("LastMigrationReportActivity", "getFailItemModuleMap exception");
            return failedModules;
        } catch (IllegalStateException e3) {
            Logger2.error("LastMigrationReportActivity", "getFailItemModuleMap exception");
            return failedModules;
        } catch (JsonParseException e4) {
            Logger2.error("LastMigrationReportActivity", "getFailItemModuleMap exception");
            return failedModules;
        } catch (Exception e5) {
            Logger2.error("LastMigrationReportActivity", "getFailItemModuleMap exception.");
            return failedModules;
        }
    }

    public final void loadMigrationReport() {
        // The history query runs in runInBackground; onResult passes its result, which may be
        // null, to applyMigrationReport, and that method ignores null.
        new DbCommand<MigrationHistoryModule>() {
            @Override
            public MigrationHistoryModule runInBackground() {
                LastMigrationReportActivity.this.dbHelper = new MigrateReportDbHelper(LastMigrationReportActivity.this);
                return LastMigrationReportActivity.this.dbHelper.getMigrationHistory(LastMigrationReportActivity.this.migrateRecordId);
            }

            @Override
            public void onResult(MigrationHistoryModule moduleHistory) {
                LastMigrationReportActivity.this.applyMigrationReport(moduleHistory);
            }
        }.execute();
    }

    /**
     * Fills the report state from one history record; a null record changes nothing. Unmigrated
     * apps are parsed but get no display ids. The two storage-shortage lists and the pending list
     * do get names and icons, and the shortage lists are kept as sets for old and new device
     * failures.
     */
    public final void applyReportModule(MigrationHistoryModule moduleHistory) {
        if (moduleHistory != null) {
            this.unmigratedApps = this.dbHelper.parseProgressModules(moduleHistory.getNotMigratedAppModules());
            this.pendingModules = this.dbHelper.parseProgressModules(moduleHistory.getIncompatibleApps());
            List<ProgressModule> newException = this.dbHelper.parseProgressModules(moduleHistory.getNewPhoneStorageNotEnoughModules());
            List<ProgressModule> oldException = this.dbHelper.parseProgressModules(moduleHistory.getOldPhoneStorageNotEnoughModules());
            applyModuleDisplayInfo(newException);
            applyModuleDisplayInfo(oldException);
            applyModuleDisplayInfo(this.pendingModules);
            this.oldFailedModules = new HashSet(oldException);
            this.newFailedModules = new HashSet(newException);
            this.migrationMode = moduleHistory.getPhoneType();
            int deviceType = moduleHistory.getOldDeviceType();
            DataCache.getInstance().setPrimaryInfo(new DeviceInfo(deviceType, "", ""));
            // Any nonzero stored value counts as cancelled. The flag is kept in DataCache's
            // root-access field, which the list screen's getFailureMessage reads to show the
            // cancelled text.
            this.isCancelled = moduleHistory.getClickCancel() != 0;
            DataCache.getInstance().setRootAccess(this.isCancelled);
            this.isOldDevicePrivacyOrSubUser = moduleHistory.getOldDeviceSetupPrivacyOrSubUser() != 0;
            DataCache.getInstance().setDefaultAccount(this.isOldDevicePrivacyOrSubUser);
            this.entryType = moduleHistory.getEntryType();
            this.oldPhoneMinNeedSize = moduleHistory.getOldPhoneMinNeedSize();
            Map<String, FailureRecord> failedModules = parseFailItemMap(moduleHistory);
            // Media modules, as judged by BackupObject.isMediaModuleExceptWechatRecord, are cached
            // with their failed file names. Other modules are cached as one failure with a
            // directory and reason. Entries with a null record are skipped.
            if (failedModules != null) {
                for (Map.Entry<String, FailureRecord> entry : failedModules.entrySet()) {
                    if (entry.getValue() != null) {
                        FailureRecord failItemModule = (FailureRecord) entry.getValue();
                        if (BackupObject.isMediaModuleExceptWechatRecord((String) entry.getKey())) {
                            FailListCache.getInstance().addFailureFiles((String) entry.getKey(), failItemModule.getDirectory(), failItemModule.getFileNames(), failItemModule.getReason());
                        } else {
                            FailListCache.getInstance().putFailure((String) entry.getKey(), failItemModule.getDirectory(), failItemModule.getReason());
                        }
                    }
                }
            }
            // The caches are filled before classifyModules runs; the unmigrated-app list is stored
            // under the key "not_migrated_app_modules".
            ProgressModuleCache.getInstance().putNamedModules("not_migrated_app_modules", this.unmigratedApps);
            Logger2.info("LastMigrationReportActivity", "Migration report has been read.");
            classifyModules();
            SpaceCache.getInstance().mergeGalleryModules(this.oldFailedModules);
            SpaceCache.getInstance().mergeGalleryModules(this.newFailedModules);
        }
    }

    /**
     * Builds one lookup of main and SD module maps; SD entries are added second, so they overwrite
     * a main entry with the same key. A null list is skipped.
     */
    public final void applyModuleDisplayInfo(List<ProgressModule> modules) {
        if (modules != null) {
            Map<String, Integer[]> allModules = new HashMap(16);
            allModules.putAll(SpaceCache.getInstance().getMainModuleMap());
            allModules.putAll(SpaceCache.getInstance().getSdModuleMap());
            applyDisplayIds(modules, allModules);
        }
    }

    // Looks up the display name (and, where known, the icon) of each module by its logic name.
    public final void applyDisplayIds(List<ProgressModule> modules, Map<String, Integer[]> allModules) {
        Map<String, Integer[]> settingsModules = SpaceCache.getInstance().getSettingsModuleMap();
        Map<String, Integer[]> smsModules = SpaceCache.getInstance().getSmsModuleMap();
        Map<String, Integer[]> contactModules = SpaceCache.getInstance().getContactModuleMap();
        Map<String, Integer[]> recorderModules = SpaceCache.getInstance().getRecorderModuleMap();
        // Lookup order is the merged main/SD map, then settings, SMS, recorder and contacts, and
        // the first map containing the key wins. Only the first two maps also supply a drawable id
        // at index 1; the others set just the name. An unmatched module is logged unless its type
        // is 507, which the list screen names by getAppName.
        for (ProgressModule module : modules) {
            if (module != null) {
                String key = module.getLogicName();
                Integer[] ids;
                if (allModules.containsKey(key)) {
                    ids = (Integer[]) allModules.get(key);
                    if (ids != null && ids.length > 0) {
                        module.setDisplayNameStrId(ids[0].intValue());
                        module.setDrawableId(ids[1].intValue());
                    }
                } else if (settingsModules.containsKey(key)) {
                    ids = (Integer[]) settingsModules.get(key);
                    if (ids != null && ids.length > 0) {
                        module.setDisplayNameStrId(ids[0].intValue());
                        module.setDrawableId(ids[1].intValue());
                    }
                } else if (smsModules.containsKey(key)) {
                    ids = (Integer[]) smsModules.get(key);
                    if (ids != null && ids.length > 0) {
                        module.setDisplayNameStrId(ids[0].intValue());
                    }
                } else if (recorderModules.containsKey(key)) {
                    ids = (Integer[]) recorderModules.get(key);
                    if (ids != null && ids.length > 0) {
                        module.setDisplayNameStrId(ids[0].intValue());
                    }
                } else if (contactModules.containsKey(key)) {
                    ids = (Integer[]) contactModules.get(key);
                    if (ids != null && ids.length > 0) {
                        module.setDisplayNameStrId(ids[0].intValue());
                    }
                } else if (module.getType() != 507) {
                    Logger2.warn("LastMigrationReportActivity", "unknown module type - ", key);
                }
            }
        }
    }

    /**
     * Parses every module of the record, names them, and builds the completion adapter with the
     * stored total size. applyReportModule runs before bindFinishViews and the two update calls,
     * so the fields and caches they read are already set.
     */
    public final void applyMigrationReport(MigrationHistoryModule moduleHistory) {
        if (moduleHistory != null) {
            this.allModules = this.dbHelper.parseProgressModules(moduleHistory.getProgressModules());
            applyModuleDisplayInfo(this.allModules);
            this.transferInfo = new MigrationCompleteAdapter(this);
            long totalSize = moduleHistory.getTotalSize();
            this.transferInfo.setData(this.allModules, totalSize);
            applyReportModule(moduleHistory);
            bindFinishViews();
            updateResultViews();
            updateUnmigratedAppTitle();
        }
    }
}
