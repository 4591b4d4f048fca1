/*
 * Persists, in the "unfinishInfo" preferences, which transfer items a clone left unfinished so a
 * later run can resume them. saveUnfinishedItems stores the item order as a JSON array and gives
 * each item its own entry keyed by its name. saveProgress rewrites those entries, and removeItem
 * drops finished ones. Every read goes through getLastItemsArray, which yields nothing unless the
 * stored clone version matches the running version code. saveUnfinishedItems calls clear(), which
 * also erases the stored version and session, so saveCloneVersion and saveSelfSession must run
 * after it. getUnfinishedItems then adds extra modules and removes duplicates.
 */
package app.quavalix;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;

import app.backup.util.ReportPrefUtil;
import app.backup2.SpaceCache;
import app.log.Logger2;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;
import app.transfer.BreakpointManager;
import app.ui.UiUtil;
import app.util3.EmptyChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BreakTransManager {
    /**
     * When a confirmed interruption brings the counter up to this value, the saved items are
     * discarded instead of stored.
     */
    private static final int BREAKPOINT_DEFAULT_MAX_COUNT = 3;
    private static final String KEY_CLONE_UNFINISHED_COUNT = "key_clone_unfinished_count";
    private static final String KEY_CLONE_VERSION = "key_clone_version";
    private static final String KEY_DATA_VERSION = "key_data_version";
    private static final String KEY_SEQ_ITEM = "key_seq_item";
    private static final String KEY_SESSION = "key_self_session";
    private static final String SEPARATOR = "#";
    private static final String TAG = "NewPhoneBreakTransManager";
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile BreakTransManager instance;
    public NamedPrefs unfinishStore = new NamedPrefs(BackupAppManager.getInstance().getApplication(), "unfinishInfo");

    public static BreakTransManager getInstance() {
        if (instance == null) {
            synchronized (BreakTransManager.class) {
                if (instance == null) {
                    instance = new BreakTransManager();
                }
            }
        }
        return instance;
    }

    public void clearUnfinishInfo() {
        this.unfinishStore.clear();
    }

    public void saveCloneVersion() {
        int version = UiUtil.getVersionCode();
        Logger2.infoJoin(TAG, "saveCloneVersion = ", version);
        this.unfinishStore.putInt(KEY_CLONE_VERSION, version);
    }

    public void saveUnfinishedItems(List<String> unfinishedItems) {
        if (unfinishedItems == null) {
            return;
        }
        // Read before clear() so the interruption count survives the wipe of every other key.
        int unfinishedCount = this.unfinishStore.getInt(KEY_CLONE_UNFINISHED_COUNT, 0);
        this.unfinishStore.clear();
        Logger2.infoJoin(TAG, "last unfinishedCount: ", unfinishedCount);
        // The counter only advances when the space check was confirmed; otherwise it is not
        // rewritten and reads back as 0 next time. Example: a stored 2 becomes 3, reaches the
        // maximum, is reset to 0, and no items are saved; a stored 0 becomes 1 and the items are
        // kept.
        if (SpaceCache.getInstance().isConfirmed()) {
            unfinishedCount++;
            if (unfinishedCount >= BREAKPOINT_DEFAULT_MAX_COUNT) {
                Logger2.warnJoin(TAG, "ignore when break point is more than ", BREAKPOINT_DEFAULT_MAX_COUNT);
                this.unfinishStore.putInt(KEY_CLONE_UNFINISHED_COUNT, 0);
                return;
            }
            this.unfinishStore.putInt(KEY_CLONE_UNFINISHED_COUNT, unfinishedCount);
        }
        resetDataVersion();
        // Each item's own key starts with its name as value, and saveProgress later replaces that
        // value.
        String itemSeq = new Gson().toJson(unfinishedItems.toArray(new String[0]));
        for (String item : unfinishedItems) {
            this.unfinishStore.putString(item, item);
        }
        this.unfinishStore.putString(KEY_SEQ_ITEM, itemSeq);
    }

    public final void resetDataVersion() {
        this.unfinishStore.putInt(KEY_DATA_VERSION, 10);
    }

    public void saveSelfSession() {
        String oldPhoneSession = new NamedPrefs(BackupAppManager.getInstance().getApplication(), "deviceInfo").getStringOrDefault("cloneSession", null);
        this.unfinishStore.putString(KEY_SESSION, oldPhoneSession);
    }

    public String getSelfSession() {
        if (isCloneVersionEqual()) {
            return this.unfinishStore.getStringOrDefault(KEY_SESSION, null);
        }
        Logger2.warn(TAG, "getLastUnfinishItems isCloneVersionEqual false");
        return null;
    }

    public void removeItem(String item) {
        if (this.unfinishStore.contains(item)) {
            this.unfinishStore.remove(item);
        }
    }

    /**
     * Only items already saved are updated, so progress for unknown objects is ignored. For 40 of
     * 100 done, the value becomes the object name followed by "#40#100".
     */
    public void saveProgress(String backupObject, int finish, int total) {
        if (this.unfinishStore.contains(backupObject)) {
            String value = backupObject + SEPARATOR + finish + SEPARATOR + total;
            this.unfinishStore.putString(backupObject, value);
        }
    }

    /**
     * Keeps the first occurrence of each string in order, e.g. [a, b, a] gives [a, b]; a null or
     * empty input gives a new empty list.
     */
    public final List<String> distinct(List<String> items) {
        List<String> result = new ArrayList<>();
        if (EmptyChecks.isEmpty(items)) {
            return result;
        }
        for (String item : items) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public List<String> getUnfinishedItems() {
        List<String> result = new ArrayList<>();
        String[] items = getLastItemsArray();
        if (items == null) {
            return result;
        }
        // Walks the saved order and returns the stored value, not the key, so an entry may be the
        // bare name or name#finish#total; items dropped by removeItem are skipped.
        for (String key : items) {
            if (this.unfinishStore.contains(key)) {
                result.add(this.unfinishStore.getString(key));
            }
        }
        addBreakpointModules(result);
        return distinct(result);
    }

    public List<String> getMediaUnfinishedItems() {
        String[] items = getLastItemsArray();
        if (items == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (String key : items) {
            // Unlike getUnfinishedItems, this returns the keys themselves and only those
            // BackupObject classifies as media.
            if (this.unfinishStore.contains(key) && BackupObject.isMediaModuleExceptWechatRecord(key)) {
                result.add(key);
            }
        }
        return result;
    }

    // The item sequence is stored either as a JSON array or as a "#"-separated list.
    public final String[] getLastItemsArray() {
        String[] strArr = new String[0];
        // A version mismatch yields an empty array, while an unparsable JSON sequence yields null,
        // and callers check for that null.
        if (isCloneVersionEqual()) {
            String itemSeq = this.unfinishStore.getString(KEY_SEQ_ITEM);
            if (itemSeq.startsWith("[")) {
                try {
                    return new Gson().fromJson(itemSeq, String[].class);
                } catch (JsonSyntaxException e) {
                    Logger2.warn(TAG, "getLastUnfinishItems error");
                    return null;
                }
            }
            return itemSeq.split(SEPARATOR);
        }
        Logger2.warn(TAG, "getLastUnfinishItems isCloneVersionEqual false");
        return strArr;
    }

    public final boolean isCloneVersionEqual() {
        // Defaults to 0 when no version was saved, so the comparison fails until saveCloneVersion
        // runs again.
        int oldVersionCode = this.unfinishStore.getInt(KEY_CLONE_VERSION, 0);
        int versionCode = UiUtil.getVersionCode();
        Logger2.infoJoin(TAG, "oldCloneVersion = ", oldVersionCode, ";curCloneVersion = ", versionCode);
        return oldVersionCode == versionCode;
    }

    public final void addBreakpointModules(List<String> items) {
        Application aApp = BackupAppManager.getInstance().getApplication();
        String key = "key_app_status";
        // The app-status flag is consumed once: it is read and then removed, so a second call
        // finds nothing and adds no modules.
        if (!ReportPrefUtil.containsPref(aApp, key)) {
            return;
        }
        boolean appPage = ReportPrefUtil.getBooleanPref(aApp, key, true);
        Logger2.infoJoin("NewPhoneBreakTransManager", "break trans app status: ", appPage);
        ReportPrefUtil.removePref(aApp, key);
        // Extra modules are only considered when some item reports a module count of 507 from
        // BreakpointManager.
        if (!hasConflictItem(items)) {
            Logger2.info("NewPhoneBreakTransManager", "last clone no app");
            return;
        }
        // A module from the set is appended only when the flag was false and the module was in the
        // last saved sequence; distinct in getUnfinishedItems removes repeats afterwards.
        for (String p : BackupConstant.BackupObject.getNeedBreakpointMoreModulesSet()) {
            if (!appPage && Arrays.asList(getLastItemsArray()).contains(p)) {
                items.add(p);
            }
        }
    }

    public final boolean hasConflictItem(List<String> items) {
        for (String p : items) {
            if (BreakpointManager.getInstance().getModuleCount(p) == 507) {
                return true;
            }
        }
        return false;
    }
}
