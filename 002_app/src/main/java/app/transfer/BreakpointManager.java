/*
 * Saves and restores the resume (breakpoint) state of a clone transfer in one preferences store
 * named "transInfo", which the lazily created singleton holds and which every method here reads or
 * writes. When sending starts, saveModules clears the store, writes a data version, and stores
 * each chosen module's breakpoint string under its logic name, or under the package name for apps;
 * other save methods add the task time, clone version, session and execution parameters. On
 * resume, prepareCloneInfo takes the unfinished item strings, reads each module's stored JSON
 * string array and rebuilds ProgressModule and CloneDataInfo entries from it, using media cache
 * files for media modules. getCloneParameter turns the stored parameter JSON into Bundles for the
 * backup side.
 */
package app.transfer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataAppItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataItem;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.clone.connect.socket.file.FileSenderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.backup.task.MediaModuleWorker;
import app.backup2.SpaceCache;
import app.log.Logger2;
import app.media2.MediaCacheReader;
import app.media2.MediaCacheUpdater;
import app.model.AppInfo2;
import app.model.ContactModuleItem;
import app.model.ModuleItem;
import app.progress.ReceiveProgressCalculator;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;
import app.clone2.DataCache;
import app.backup.util.CloneUtil;
import app.ui.UiUtil;
import app.util3.EmptyChecks;
import app.util3.MediaFileUpdater;
import app.util3.NumberParser;
import app.util3.StoragePolicyUtils;
import app.util3.StorageUtils;
import app.mediacache.CacheFileNamer;

public final class BreakpointManager {
    /**
     * Must stay volatile for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees the fully built object with its preferences field set.
     */
    public static volatile BreakpointManager instance;
    public NamedPrefs preferences;

    public BreakpointManager() {
        this.preferences = new NamedPrefs(BackupAppManager.getInstance().getApplication(), "transInfo");
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating a store wrapper.
     */
    public static BreakpointManager getInstance() {
        if (BreakpointManager.instance == null) {
            synchronized (BreakpointManager.class) {
                if (BreakpointManager.instance == null) {
                    BreakpointManager.instance = new BreakpointManager();
                }
            }
        }
        return BreakpointManager.instance;
    }

    /**
     * Picks the logic names of app modules (type 507 or 526) whose data size, weighed by
     * StoragePolicyUtils against the device's free space, calls for split tar mode. An empty list
     * comes back without checking storage when the new phone isn't accessible or the list is
     * empty.
     */
    public static ArrayList<String> querySplitTarModules(final Context context, final List<ProgressModule> list) {
        if (!DataCache.getInstance().isAccessibleNewPhone() || EmptyChecks.isEmpty(list)) {
            return new ArrayList<String>(0);
        }
        final long availableSize = StorageUtils.getAvailableSize(context);
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "[SplitTar] breakpoint queryModulesUseSplitTar availableSize is ", availableSize });
        final ArrayList<String> splitTarModules = new ArrayList<String>();
        for (final ProgressModule progressModule : list) {
            if ((progressModule.getType() == 507 || progressModule.getType() == 526) && StoragePolicyUtils.shouldUseSplitTar(progressModule.getAppDataSize(), availableSize)) {
                Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "[SplitTar] use split tar mode ", progressModule.getLogicName() });
                splitTarModules.add(progressModule.getLogicName());
            }
        }
        return splitTarModules;
    }

    /**
     * Only selected AppInfo2 entries are stored; other ModuleItem kinds and unselected apps in the
     * list are ignored, and a null list does nothing.
     */
    public final void saveAppModules(final List<ModuleItem> list) {
        if (list == null) {
            return;
        }
        for (final ModuleItem next : list) {
            if (next instanceof AppInfo2 && next.isSelected()) {
                this.saveAppItem((AppInfo2)next);
            }
        }
    }

    public final void saveAppItem(final AppInfo2 appInfo) {
        if (appInfo == null) {
            return;
        }
        // App entries are keyed by package name, while all other save methods key by logic name.
        this.preferences.putString(appInfo.getPackageName(), appInfo.getBreakpointInfo());
    }

    public final void saveContactItem(final ContactModuleItem contactModuleItem) {
        if (contactModuleItem == null) {
            return;
        }
        this.preferences.putString(contactModuleItem.getLogicName(), contactModuleItem.getBreakpointInfo());
    }

    /**
     * A ContactModuleItem is stored through its own cast; any other item falls back to the plain
     * saveItem path.
     */
    public final void saveContactModule(final ModuleItem moduleItem, final List<ModuleItem> list) {
        if (moduleItem instanceof ContactModuleItem) {
            this.saveContactItem((ContactModuleItem)moduleItem);
            return;
        }
        this.saveItem(moduleItem);
    }

    public final void saveContactModules(final List<ModuleItem> list) {
        if (list == null) {
            return;
        }
        for (final ModuleItem next : list) {
            if (next instanceof ContactModuleItem && next.isSelected()) {
                this.saveContactItem((ContactModuleItem)next);
            }
        }
    }

    public final void saveEnabledModules(final List<ModuleItem> list) {
        if (list == null) {
            return;
        }
        for (final ModuleItem next : list) {
            if (next.isSelected()) {
                this.saveItem(next);
            }
        }
    }

    public final void saveItem(final ModuleItem moduleItem) {
        if (moduleItem == null) {
            return;
        }
        this.preferences.putString(moduleItem.getLogicName(), moduleItem.getBreakpointInfo());
    }

    /**
     * If the item is itself a ContactModuleItem, only that item is stored; otherwise every
     * selected ContactModuleItem in the list is stored, and other item kinds in the list are not.
     */
    public final void saveOtherModule(final List<ModuleItem> list, final ModuleItem moduleItem) {
        if (moduleItem instanceof ContactModuleItem) {
            this.saveContactItem((ContactModuleItem)moduleItem);
            return;
        }
        this.saveContactModules(list);
    }

    public final void saveRecorderModule(final ModuleItem moduleItem, final List<ModuleItem> list) {
        if (moduleItem instanceof ContactModuleItem) {
            this.saveContactItem((ContactModuleItem)moduleItem);
            return;
        }
        this.saveContactModules(list);
    }

    /**
     * Three-way choice: a ContactModuleItem is stored directly; otherwise, with the CloneUtil
     * feature on, the selected contact items of the list are stored; otherwise the item itself
     * goes through saveItem.
     */
    public final void saveSmsModule(final ModuleItem moduleItem, final List<ModuleItem> list) {
        if (moduleItem instanceof ContactModuleItem) {
            this.saveContactItem((ContactModuleItem)moduleItem);
            return;
        }
        if (CloneUtil.isFeatureEnabled()) {
            this.saveContactModules(list);
            return;
        }
        this.saveItem(moduleItem);
    }

    public final void saveDataVersion() {
        // saveModules writes this right after clearing the store, so each fresh snapshot carries
        // version 10.
        this.preferences.putInt("key_data_version", 10);
    }

    public void saveTaskTime(final long time) {
        this.preferences.putLong("key_task_time", time);
    }

    /**
     * Removes every key, including session, versions, task time and module entries, then deletes a
     * fixed database file; a failed delete is only logged and does not stop the call.
     */
    public void clearBreakpointData() {
        Logger2.info("OldPhoneBreakTransManager", "clear old phone breakpoint sp");
        this.preferences.clear();
        final File file = new File("/data/data/com.brarodor.android.clone/databases/appInstallSourceInfo_old.db");
        if (file.exists() && !file.delete()) {
            Logger2.warn("OldPhoneBreakTransManager", "delete file fail");
        }
    }

    /**
     * Works only for media modules other than the WeChat record one (as BackupObject decides); it
     * refreshes the files through MediaFileUpdater first and then through MediaModuleWorker.
     */
    public final void clearMediaModuleCache(final String moduleName, final Context context) {
        if (!BackupObject.isMediaModuleExceptWechatRecord(moduleName)) {
            return;
        }
        new MediaFileUpdater(context, moduleName).update();
        MediaModuleWorker.updateMediaFile(context, moduleName);
    }

    public int getCloneProtocolVersion() {
        return 106;
    }

    public int getBreakpointMode() {
        return 2;
    }

    /**
     * Returns what saveNewPhoneSession stored, or null when it was never stored or the store was
     * cleared.
     */
    public String getLastSession() {
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "LastSession is null :", this.preferences.getStringOrDefault("key_new_phone_session", null) == null });
        return this.preferences.getStringOrDefault("key_new_phone_session", null);
    }

    /**
     * The cache path is the receive directory, a separator, then CacheFileNamer's name for the
     * module; getCountFromMediaCache builds the same path. Non-media modules always report false.
     */
    public final boolean isMediaCacheExists(final String moduleName) {
        if (BackupObject.isMediaModuleExceptWechatRecord(moduleName)) {
            final StringBuilder sb = new StringBuilder();
            sb.append(FileSenderManager.getInstance().getReceiveDir());
            sb.append(File.separator);
            sb.append(CacheFileNamer.getFileName(moduleName));
            return new File(sb.toString()).exists();
        }
        return false;
    }

    /**
     * Each array entry is itself a JSON string array as written by putAppExeInfo, [packageName,
     * exeType]; for example "[\"com.a\",\"3\"]" puts int 3 under key "com.a". A bad entry is
     * logged and skipped while later entries are still read; a null array gives null.
     */
    public final Bundle parseAppCloneParameter(final JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        final Bundle bundle = new Bundle();
        for (int length = jsonArray.length(), i = 0; i < length; ++i) {
            try {
                final String string = jsonArray.getString(i);
                final String[] values = new Gson().fromJson(string, String[].class);
                if (values != null && values.length > 1) {
                    bundle.putInt(values[0], Integer.parseInt(values[1]));
                }
            }
            catch (final JSONException | JsonSyntaxException ex) {
                Logger2.error("OldPhoneBreakTransManager", "[getAppCloneParameter] catch JSONException");
            }
            catch (final NumberFormatException ex) {
                Logger2.errorConcat("OldPhoneBreakTransManager", new Object[] { "[getAppCloneParameter] catch NumberFormatException:", ex.getMessage() });
            }
        }
        return bundle;
    }

    /**
     * When the stored parameter is absent or not valid JSON, the JSONException is logged and the
     * Bundle still gets the action flag, encrypt bundle, media location and file names below.
     */
    public Bundle getCloneParameter() {
        Bundle bundle = new Bundle();
        final String cloneParameter = this.preferences.getString("key_clone_parameter");
        try {
            final JSONObject jsonObject = new JSONObject(cloneParameter);
            if (jsonObject.has("key_contact_exe_info")) {
                bundle.putBundle("contact", this.parseContactCloneParameter(jsonObject.getJSONArray("key_contact_exe_info")));
            }
            if (jsonObject.has("key_app_exe_info")) {
                bundle.putBundle("app", this.parseAppCloneParameter(jsonObject.getJSONArray("key_app_exe_info")));
            }
            if (jsonObject.has("ForceStopBackgroundFlag")) {
                bundle.putInt("ForceStopBackgroundFlag", jsonObject.getInt("ForceStopBackgroundFlag"));
            }
        }
        catch (final JSONException ex) {
            Logger2.error("OldPhoneBreakTransManager", "[getCloneParameter] catch JSONException");
        }
        // Secondary-info mode 2 chooses ActionFlag 5; every other mode chooses 3.
        if (DataCache.getInstance().getSecondaryInfo().getMode() == 2) {
            bundle.putInt("ActionFlag", 5);
        }
        else {
            bundle.putInt("ActionFlag", 3);
        }
        bundle.putBundle("key_encrypt", this.buildEncryptBundle());
        bundle.putInt("key_media_backup_location", 2);
        putMediaFileNames(bundle);
        return bundle;
    }

    /**
     * Each entry must split on "#" into at least three parts, name, type and contact type; for
     * example "a#b#1" is stored under key "ab" with AccountName "a", AccountType "b" and
     * ContactType 1. Entries with fewer parts are skipped without logging; a non-numeric third
     * part is logged and skipped.
     */
    public final Bundle parseContactCloneParameter(final JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        final Bundle bundle = new Bundle();
        for (int length = jsonArray.length(), i = 0; i < length; ++i) {
            try {
                final String[] split = jsonArray.getString(i).split("#");
                if (split.length > 2) {
                    final Bundle accountBundle = new Bundle();
                    accountBundle.putString("AccountName", split[0]);
                    accountBundle.putString("AccountType", split[1]);
                    accountBundle.putInt("ContactType", Integer.parseInt(split[2]));
                    final StringBuilder sb = new StringBuilder();
                    sb.append(split[0]);
                    sb.append(split[1]);
                    bundle.putBundle(sb.toString(), accountBundle);
                }
            }
            catch (final JSONException ex) {
                Logger2.error("OldPhoneBreakTransManager", "[getContactCloneParameter] catch JSONException");
            }
            catch (final NumberFormatException ex) {
                Logger2.errorConcat("OldPhoneBreakTransManager", new Object[] { "[getContactCloneParameter] catch NumberFormatException:", ex.getMessage() });
            }
        }
        return bundle;
    }

    /**
     * No stored entry gives 0; when a media cache file exists, its row count wins over the total
     * saved in the JSON entry.
     */
    public int getModuleCount(final String moduleName) {
        final String itemInfo = this.preferences.getString(moduleName);
        if (TextUtils.isEmpty(itemInfo)) {
            return 0;
        }
        if (this.isMediaCacheExists(moduleName)) {
            return this.getCountFromMediaCache(moduleName);
        }
        return this.getCountFromJson(itemInfo);
    }

    public final int getCountFromMediaCache(final String moduleName) {
        final StringBuilder sb = new StringBuilder();
        sb.append(FileSenderManager.getInstance().getReceiveDir());
        sb.append(File.separator);
        sb.append(CacheFileNamer.getFileName(moduleName));
        final MediaCacheUpdater cacheUpdater = new MediaCacheUpdater(new File(sb.toString()).getPath());
        // The updater's count is narrowed to int, and the updater is closed before the result is
        // returned.
        final int count = (int)cacheUpdater.getCount();
        cacheUpdater.close();
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "getCountFromMediaCacheDb, module ", moduleName, ", result ", count });
        return count;
    }

    /**
     * The stored array is laid out as [type, displayNameId, logicName, total, size, ...], so index
     * 3 is the total; for example ["501","12","x","40","2048","0"] gives 40. Fewer than four
     * elements, or invalid JSON, gives 0.
     */
    public final int getCountFromJson(final String itemInfo) {
        final Gson gson = new Gson();
        String[] values;
        try {
            values = gson.fromJson(itemInfo, String[].class);
        }
        catch (final JsonSyntaxException ex) {
            Logger2.errorConcat("OldPhoneBreakTransManager", new Object[] { "get json by name error ", itemInfo });
            return 0;
        }
        if (values != null && values.length > 3) {
            return NumberParser.parseInt(values[3]);
        }
        Logger2.errorConcat("OldPhoneBreakTransManager", new Object[] { "get count fail,", itemInfo });
        return 0;
    }

    /**
     * Returns the first element of the stored array parsed as int; a missing or empty entry, an
     * empty array or a non-numeric first element gives 0.
     */
    public int getCompletedCount(final String moduleName) {
        final String itemInfo = this.preferences.getString(moduleName);
        if (TextUtils.isEmpty(itemInfo)) {
            return 0;
        }
        try {
            final String[] values = new Gson().fromJson(itemInfo, String[].class);
            if (values != null && values.length > 0) {
                return Integer.parseInt(values[0]);
            }
        }
        catch (final NumberFormatException ex) {
            Logger2.errorConcat("OldPhoneBreakTransManager", new Object[] { "parse count num error: ", itemInfo });
            return 0;
        }
        return 0;
    }

    /**
     * Needs at least six elements; index 4 holds the size. Invalid JSON, a short array or a
     * missing entry gives 0.
     */
    public long getUnCompleteItemSize(final String moduleName) {
        final String itemInfo = this.preferences.getString(moduleName);
        String[] values;
        try {
            values = new Gson().fromJson(itemInfo, String[].class);
        }
        catch (final JsonSyntaxException | ClassCastException ex) {
            values = null;
            Logger2.errorConcat("OldPhoneBreakTransManager", new Object[] { "getUnCompleteItemInfo itemInfo error, ", itemInfo });
        }
        long size;
        if (values != null && values.length >= 6) {
            final int type = NumberParser.parseInt(values[0]);
            // Both branches start from index 4; only non-app modules that are media modules (other
            // than the WeChat record one) replace it with the media cache's total size.
            if (type == 507 || type == 526) {
                size = NumberParser.parseLong(values[4]);
            }
            else {
                size = NumberParser.parseLong(values[4]);
                if (BackupObject.isMediaModuleExceptWechatRecord(moduleName)) {
                    Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "getUnCompleteItemInfo, get from media cache, ", moduleName });
                    final Application application = BackupAppManager.getInstance().getApplication();
                    size = new MediaCacheReader(application, moduleName, false).getTotalSize();
                }
            }
        }
        else {
            size = 0L;
        }
        return size;
    }

    /**
     * The bundle carries only DataCache's log prefix, under "key_word".
     */
    public final Bundle buildEncryptBundle() {
        final String keyWord = DataCache.getInstance().getLogPrefix();
        final Bundle bundle = new Bundle();
        bundle.putString("key_word", keyWord);
        return bundle;
    }

    // An unfinished item is either a module name or "name#completedNum#smallNum".
    public final boolean prepareUnFinishItem(final String unFinishItem, final Context context, final CloneDataInfo cloneDataInfo, final List<ProgressModule> list) {
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "unFinishItem : ", unFinishItem });
        int completedNum = 0;
        int smallNum = 0;
        String moduleName;
        // With "#", the name is kept only when a second part exists; "abc#" splits to ["abc"]
        // because split drops trailing empties, so the name stays "" and both counters stay 0.
        if (unFinishItem.contains("#")) {
            final String[] split = unFinishItem.split("#");
            moduleName = "";
            if (split.length > 1) {
                moduleName = split[0];
                completedNum = NumberParser.parseInt(split[1]);
            }
            if (split.length > 2) {
                smallNum = NumberParser.parseInt(split[2]);
            }
            // Media modules always restart from zero, whatever counters the item carried.
            if (BackupObject.isMediaModule(moduleName)) {
                smallNum = 0;
                completedNum = 0;
            }
            Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "prepareCloneItems completedNum = ", completedNum, ";smallNum = ", smallNum });
        }
        else {
            moduleName = unFinishItem;
        }
        // An SD-card module is skipped entirely, with nothing added to the list, when storage type
        // 3 isn't available.
        if (BackupObject.isSdCardModule(moduleName) && !StorageUtils.isStorageAvailable(context, 3)) {
            return false;
        }
        // True only for "chatSms"; prepareCloneInfo ORs these results across all items.
        final boolean equals = "chatSms".equals(moduleName);
        this.prepareCloneItem(moduleName, cloneDataInfo, list, completedNum, smallNum);
        return equals;
    }

    /**
     * The flag set on UiUtil is true when any item in the array is chatSms. That flag (UiUtil's
     * isDarkMode) is the one the sending
     * screens read for the sms module's chat part.
     */
    public CloneDataInfo prepareCloneInfo(final String[] array) {
        // The array must not be null; every entry goes through prepareUnFinishItem against the
        // same CloneDataInfo and module list.
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "prepareCloneItems, lastUnFinishItems size is ", array.length });
        final ArrayList<ProgressModule> list = new ArrayList<ProgressModule>();
        final CloneDataInfo cloneDataInfo = new CloneDataInfo();
        cloneDataInfo.setBreakPoint(true);
        final Application application = BackupAppManager.getInstance().getApplication();
        boolean chatSmsUnfinished = false;
        for (final String unFinishItem : array) {
            chatSmsUnfinished |= this.prepareUnFinishItem(unFinishItem, application, cloneDataInfo, list);
        }
        // The remaining time is worked out only after every module has been added, so it covers
        // the whole resumed list.
        cloneDataInfo.setRemainTimes(this.getRemainTimes(list));
        UiUtil.setDarkMode(chatSmsUnfinished);
        // Split tar choice must follow the loop, since it reads the app data sizes that
        // prepareAppItem sets on each ProgressModule.
        final ArrayList<String> splitTarModules = querySplitTarModules(application, list);
        DataCache.getInstance().setSelectedModules(splitTarModules);
        cloneDataInfo.setSplitTarModules(splitTarModules);
        SpaceCache.getInstance().setSelectedModules(list);
        SpaceCache.getInstance().applyModuleList(list);
        return cloneDataInfo;
    }

    /**
     * A missing entry makes Gson return null and a malformed one leaves the empty array, so in
     * both cases, or with fewer than six elements, nothing is added for this module.
     */
    public final void prepareCloneItem(final String moduleName, final CloneDataInfo cloneDataInfo, final List<ProgressModule> list, final int completedNum, final int smallNum) {
        final String itemInfo = this.preferences.getString(moduleName);
        String[] values = new String[0];
        try {
            values = new Gson().fromJson(itemInfo, String[].class);
        }
        catch (final ClassCastException | JsonSyntaxException ex) {
            Logger2.errorConcat("OldPhoneBreakTransManager", new Object[] { "itemInfo error, ", itemInfo });
        }
        if (values == null || values.length < 6) {
            return;
        }
        final int type = NumberParser.parseInt(values[0]);
        final ProgressModule progressModule = new ProgressModule();
        progressModule.setState(10);
        progressModule.setType(type);
        // App types are handled apart and return early, so they add their own ProgressModule and
        // are never remapped below.
        if (type == 507 || type == 526) {
            this.prepareAppItem(values, cloneDataInfo, progressModule, list);
            return;
        }
        final CloneDataItem cloneDataItem = this.prepareOtherItem(values, progressModule, completedNum, smallNum, moduleName);
        // The remap happens after prepareOtherItem, so the CloneDataItem keeps the original type
        // (503, 505, 512 or 514) while the ProgressModule carries 524 or 525.
        if (type == 503 || type == 505) {
            progressModule.setType(524);
        }
        if (type == 512 || type == 514) {
            progressModule.setType(525);
        }
        list.add(progressModule);
        cloneDataInfo.modulesInfo.add(cloneDataItem);
    }

    public boolean isCloneVersionCurrent() {
        // A store without a saved version reads 0, which makes the check fail unless the current
        // version code is also 0.
        final int oldVersion = this.preferences.getInt("key_clone_version", 0);
        final int curVersion = UiUtil.getVersionCode();
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "oldCloneVersion = ", oldVersion, ";curCloneVersion = ", curVersion });
        return oldVersion == curVersion;
    }

    public void saveNewPhoneSession() {
        // Copies the "cloneSession" value from the separate "deviceInfo" store; a missing value is
        // passed on as null.
        final String session = new NamedPrefs(BackupAppManager.getInstance().getApplication(), "deviceInfo").getStringOrDefault("cloneSession", null);
        this.preferences.putString("key_new_phone_session", session);
    }

    /**
     * Each selected app becomes a JSON-encoded [packageName, exeType] string, the form
     * parseAppCloneParameter reads back; a null list leaves the key out of the object.
     */
    public final void putAppExeInfo(final List<AppInfo2> list, final JSONObject jsonObject) throws JSONException {
        if (list == null) {
            return;
        }
        final JSONArray jsonArray = new JSONArray();
        for (final AppInfo2 appInfo2 : list) {
            if (appInfo2.isSelected()) {
                final String[] exeInfo = { appInfo2.getPackageName(), appInfo2.getExeType() + "" };
                jsonArray.put(new Gson().toJson(exeInfo));
            }
        }
        jsonObject.put("key_app_exe_info", jsonArray);
    }

    /**
     * One StringBuilder is reused: each builder appends into it, its text is stored, then it is
     * emptied so entries don't run together. Unselected items and items without a builder are
     * skipped.
     */
    public final void putContactExeInfo(final List<ContactModuleItem> list, final JSONObject jsonObject) throws JSONException {
        if (list == null) {
            return;
        }
        final JSONArray jsonArray = new JSONArray();
        StringBuilder sb = new StringBuilder();
        for (final ContactModuleItem contactModuleItem : list) {
            if (contactModuleItem.isSelected()) {
                final ContactModuleItem.ContactInfoBuilder infoBuilder = contactModuleItem.getInfoBuilder();
                if (infoBuilder == null) {
                    continue;
                }
                sb = infoBuilder.appendTo(sb);
                jsonArray.put(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        jsonObject.put("key_contact_exe_info", jsonArray);
    }

    /**
     * Any JSONException aborts the write, so the previously stored parameter string stays as it
     * was.
     */
    public void saveExeParameterInfo(final List<ContactModuleItem> list, final List<AppInfo2> list2, final int forceStopBackgroundFlag) {
        final JSONObject jsonObject = new JSONObject();
        try {
            this.putContactExeInfo(list, jsonObject);
            this.putAppExeInfo(list2, jsonObject);
            jsonObject.put("ForceStopBackgroundFlag", forceStopBackgroundFlag);
            this.preferences.putString("key_clone_parameter", jsonObject.toString());
        }
        catch (final JSONException ex) {
            Logger2.error("OldPhoneBreakTransManager", "saveExeParameterInfo JSONException");
        }
    }

    public void saveCloneVersion() {
        final int cloneVersion = UiUtil.getVersionCode();
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "saveCloneVersion = ", cloneVersion });
        this.preferences.putInt("key_clone_version", cloneVersion);
    }

    public void saveMediaFileDoneFlag() {
        // The stored cache version 1 is the same constant isMediaCacheVersionCurrent compares
        // against.
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "write media file done flag, db version is: ", 1 });
        this.preferences.putBoolean("key_media_file_done", true);
        this.preferences.putInt("key_media_cache_version", 1);
    }

    /**
     * The value put in the Bundle is the preference key name itself, and only when that key holds
     * non-empty breakpoint info.
     */
    public final void putMediaFileNames(final Bundle bundle) {
        if (!TextUtils.isEmpty(this.preferences.getString("photo"))) {
            bundle.putString("key_pic_file_name", "photo");
        }
        if (!TextUtils.isEmpty(this.preferences.getString("audio"))) {
            bundle.putString("key_audio_file_name", "audio");
        }
        if (!TextUtils.isEmpty(this.preferences.getString("video"))) {
            bundle.putString("key_video_file_name", "video");
        }
        if (!TextUtils.isEmpty(this.preferences.getString("doc"))) {
            bundle.putString("key_doc_file_name", "doc");
        }
        if (!TextUtils.isEmpty(this.preferences.getString("otherFile"))) {
            bundle.putString("key_other_file_name", "otherFile");
        }
        this.putSdFileNames(bundle);
    }

    public final void putSdFileNames(final Bundle bundle) {
        if (!TextUtils.isEmpty(this.preferences.getString("photo_sd"))) {
            bundle.putString("key_pic_sd_file_name", "photo_sd");
        }
        if (!TextUtils.isEmpty(this.preferences.getString("audio_sd"))) {
            bundle.putString("key_audio_sd_file_name", "audio_sd");
        }
        if (!TextUtils.isEmpty(this.preferences.getString("video_sd"))) {
            bundle.putString("key_video_sd_file_name", "video_sd");
        }
        if (!TextUtils.isEmpty(this.preferences.getString("doc_sd"))) {
            bundle.putString("key_doc_sd_file_name", "doc_sd");
        }
        if (!TextUtils.isEmpty(this.preferences.getString("otherFile_sd"))) {
            bundle.putString("key_other_sd_file_name", "otherFile_sd");
        }
    }

    public boolean isMediaFileDone() {
        final boolean done = this.preferences.getBoolean("key_media_file_done", false);
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "get media file done flag: ", done });
        return done;
    }

    public boolean isMediaCacheVersionCurrent() {
        // Defaults to 1, so a store without this key counts as current.
        final int oldVersion = this.preferences.getInt("key_media_cache_version", 1);
        Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "get media file old Version: ", oldVersion, ", cur version is: ", 1 });
        return oldVersion == 1;
    }

    // A saved task is considered expired one day after it was recorded.
    public boolean isLastTaskOverTime() {
        // 86400000 ms is 24 hours; a task saved at time T is still fresh until T + 86400000 and
        // expired from then on.
        if (this.preferences.getLong("key_task_time") + 86400000L > System.currentTimeMillis()) {
            Logger2.info("OldPhoneBreakTransManager", "isLastTaskOverTime is false  ");
            return false;
        }
        return true;
    }

    public final long getRemainTimes(final List<ProgressModule> list) {
        // Remaining time is computed in SEND mode over the rebuilt module list.
        return ReceiveProgressCalculator.create(list, ReceiveProgressCalculator.TransferMode.SEND).calculateRemainTime(true);
    }

    /**
     * Reads type, display name id, total, size and system media size from indices 0, 1, 3, 4 and 5
     * and the logic name from index 2; callers have already checked there are at least six
     * elements.
     */
    public final CloneDataItem prepareOtherItem(final String[] array, final ProgressModule progressModule, final int completedNum, final int smallNum, final String moduleName) {
        final int type = NumberParser.parseInt(array[0]);
        final int displayNameId = NumberParser.parseInt(array[1]);
        int total = NumberParser.parseInt(array[3]);
        long realSize = NumberParser.parseLong(array[4]);
        final long systemMediaSize = NumberParser.parseLong(array[5]);
        progressModule.setDisplayNameStrId(displayNameId);
        progressModule.setLogicName(array[2]);
        // For media modules other than the WeChat record one, the media cache's size and count
        // replace the stored ones and are written back, after which the cache files are refreshed.
        if (BackupObject.isMediaModuleExceptWechatRecord(moduleName)) {
            Logger2.infoConcat("OldPhoneBreakTransManager", new Object[] { "handleOtherItem, get from media cache, ", moduleName });
            final Application application = BackupAppManager.getInstance().getApplication();
            final MediaCacheReader mediaCacheReader = new MediaCacheReader(application, progressModule.getLogicName(), false);
            realSize = mediaCacheReader.getTotalSize();
            total = (int)mediaCacheReader.getCount();
            // Writing back replaces index 5 with "0"; systemMediaSize was already read above, so
            // this call still uses the old value.
            this.saveUnFinishItemInfo(type, progressModule.getDisplayNameStrId(), progressModule.getLogicName(), total, realSize);
            this.clearMediaModuleCache(moduleName, application);
        }
        progressModule.setTotal(total);
        progressModule.setRealSize(realSize);
        progressModule.setSystemMediaSize(systemMediaSize);
        return new CloneDataItem(progressModule.getLogicName(), type, total, realSize);
    }

    /**
     * App entries need eight elements: [type, appName, logicName, apkSize, realSize, exeType,
     * dataSize, twinDataSize]. With fewer, an error is logged and nothing is added to either list.
     */
    public final void prepareAppItem(final String[] array, final CloneDataInfo cloneDataInfo, final ProgressModule progressModule, final List<ProgressModule> list) {
        if (array.length < 8) {
            Logger2.error("OldPhoneBreakTransManager", "info less than expected.");
            return;
        }
        final int exeType = NumberParser.parseInt(array[5]);
        final long realSize = NumberParser.parseLong(array[4]);
        final CloneDataAppItem appItem = new CloneDataAppItem(array[1], array[2], exeType);
        final long apkSize = NumberParser.parseLong(array[3]);
        // Data size is what remains after the APK; for example realSize 5000 and apkSize 1200
        // gives 3800.
        final long appDataSize = realSize - apkSize;
        appItem.updateSize(apkSize, appDataSize);
        cloneDataInfo.appsInfo.add(appItem);
        progressModule.setAppName(array[1]);
        progressModule.setLogicName(array[2]);
        progressModule.setAppDataSize(appDataSize);
        progressModule.setRealSize(realSize);
        progressModule.setAppExeType(exeType);
        progressModule.setDataSize(NumberParser.parseLong(array[6]));
        progressModule.setTwinDataSize(NumberParser.parseLong(array[7]));
        list.add(progressModule);
    }

    // Saved as a JSON string array: type, display name id, logic name, total, size, "0".
    public final void saveUnFinishItemInfo(final int type, final int displayNameId, final String logicName, final int total, final long size) {
        // All values are stored as strings so the readers can parse them back with NumberParser.
        final List list = new ArrayList();
        list.add(type + "");
        list.add(displayNameId + "");
        list.add(logicName);
        list.add(total + "");
        list.add(size + "");
        list.add("0");
        final Gson gson = new Gson();
        this.preferences.putString(logicName, gson.toJson(list));
    }

    /**
     * A null map or a missing "all_modules" list returns before clearing, so earlier breakpoint
     * data survives; otherwise the store is cleared and rebuilt from scratch.
     */
    public void saveModules(final HashMap<String, List<ModuleItem>> hashMap) {
        if (hashMap == null) {
            return;
        }
        final List<ModuleItem> allModules = hashMap.get("all_modules");
        final List<ModuleItem> otherList = hashMap.get("other");
        final List<ModuleItem> appList = hashMap.get("app");
        final List<ModuleItem> appNonHarmonyList = hashMap.get("app_non_harmony");
        final List<ModuleItem> smsList = hashMap.get("sms");
        final List<ModuleItem> contactList = hashMap.get("contact");
        final List<ModuleItem> recorderList = hashMap.get("recorder");
        final List<ModuleItem> galleryList = hashMap.get("gallery");
        final List<ModuleItem> gallerySdList = hashMap.get("gallery_sd");
        if (allModules == null) {
            return;
        }
        this.clearBreakpointData();
        this.saveDataVersion();
        for (final ModuleItem moduleItem : allModules) {
            // Modules with a count of zero or less are not stored.
            if (moduleItem.getCount() <= 0) {
                continue;
            }
            switch (moduleItem.getType()) {
                case 500:
                    this.saveContactModule(moduleItem, contactList);
                    break;
                case 502:
                    this.saveSmsModule(moduleItem, smsList);
                    break;
                // Each 507 or 526 entry stores every selected app in its list, so more than one
                // such entry rewrites the same keys.
                case 507:
                    this.saveAppModules(appList);
                    break;
                case 508:
                    this.saveOtherModule(otherList, moduleItem);
                    break;
                case 523:
                    this.saveRecorderModule(moduleItem, recorderList);
                    break;
                case 524:
                    this.saveEnabledModules(galleryList);
                    break;
                case 525:
                    this.saveEnabledModules(gallerySdList);
                    break;
                case 526:
                    this.saveAppModules(appNonHarmonyList);
                    break;
                default:
                    this.saveItem(moduleItem);
                    break;
            }
        }
    }
}
