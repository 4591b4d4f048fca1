/*
 * Tracks the modules of one run, copied from the shared SpaceCache module list when the object is
 * built, and keeps their progress, totals and icons current as remote messages arrive. The
 * constructor copies the cached list, records each logic name and applies drawable ids, so every
 * later lookup by name or position works on that snapshot. findModuleByMessage takes progress and
 * total from a Message's arg1 and arg2, and the logic name and callback from a ModuleRequest, then
 * passes them to updateModuleProgress. updateModuleProgress caches each name lookup in moduleMap.
 * The completion checks and the final counts all rest on each module's isNormal.
 */
package app.backup.task;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.backup.util.ReportPrefUtil;
import app.backup2.SpaceCache;
import app.clone.report.BiTranUtil;
import app.log.Logger2;
import app.remote.ModuleRequest;
import app.ui.UiUtil;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.common.model.ProgressModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecuteOperation extends RemoteOperation {
    /**
     * Logic names in the same order as modules, filled by collectModuleNames from the constructor.
     */
    public List<String> moduleNames = new ArrayList<String>();

    /**
     * Snapshot of the cached modules, empty when the cache returns null; its index order drives
     * getFirstModule and getNextModule.
     */
    public final List<ProgressModule> modules = new ArrayList<ProgressModule>(0);

    // key is module logic name, value is module object
    public Map<String, ProgressModule> moduleMap = new HashMap<String, ProgressModule>();

    public ExecuteOperation() {
        List<ProgressModule> list = SpaceCache.getInstance().getAllModules();
        if (list != null) {
            this.modules.addAll(list);
        }
        // Both helpers walk this.modules, so they must run after addAll; run earlier, they would
        // see an empty list and record nothing.
        collectModuleNames();
        applyDrawableIds();
    }

    // update module from data message
    public ProgressModule findModuleByMessage(Message msg) {
        int progress = msg.arg1;
        int total = msg.arg2;
        Object obj = msg.obj;

        String logicName = null;
        IRemoteClientCallback callback = null;
        // Any other obj, null included, leaves logicName null, so the method returns null without
        // touching a module.
        if (obj != null && obj instanceof ModuleRequest) {
            ModuleRequest module = (ModuleRequest) obj;
            logicName = module.getLogicName();
            callback = module.getCallback();
        }

        ProgressModule module = null;
        if (!TextUtils.isEmpty(logicName)) {
            module = updateModuleProgress(progress, total, logicName, callback);
        }
        return module;
    }

    /**
     * Key for this operation.
     *
     * @return operation key
     */
    public String getOperationKey() {
        // Computed on every call rather than stored in the object.
        return UiUtil.getTimeStampForFileName();
    }

    public Map<String, ProgressModule> getModuleMap() {
        return this.moduleMap;
    }

    public String[] getModuleNames() {
        return this.moduleNames.toArray(new String[this.moduleNames.size()]);
    }

    /**
     * Return execute result. 数组的第一个值是完成的模块数量,第二个值是未完成的模块数量
     * <p>
     * return: Array[]: The first value is completed module count,
     * the second value is not completed module count
     *
     * @return result of array type
     */
    public Integer[] countCompletedAndPending(Context ctx) {
        Logger2.info("ExecuteOperation", "begin to get exe total result");
        int completed = 0;
        int pending = 0;

        ProgressModule theModule;
        // Index 0 counts modules whose isNormal is true and index 1 counts all the others; for
        // example, three modules with one not normal give {2, 1}.
        Integer[] result = new Integer[2];
        for (ProgressModule module : this.modules) {
            if (module.isNormal()) {
                Logger2.debugArgs("ExecuteOperation", module.getLogicName(), " is completed");
                completed++;
            } else {
                // a failed module of type 507 sets the app status to false
                theModule = module;
                if (theModule.getType() == 507) {
                    ReportPrefUtil.putBooleanPref(ctx, "key_app_status", false);
                }
                Logger2.infoArgs("ExecuteOperation", module.getLogicName(), " not completed");
                pending++;
            }
        }
        result[0] = completed;
        result[1] = pending;
        Logger2.infoArgs("ExecuteOperation", "result is: ", result[0], result[1]);

        // Reporting happens after the loop, so it always receives the final counts that are also
        // returned.
        BiTranUtil.reportRestoreFail(ctx, result[0], result[1]);
        return result;
    }

    public ProgressModule getFirstModule() {
        // Null for an empty list.
        if (this.modules.size() > 0) {
            return this.modules.get(0);
        }
        return null;
    }

    public ProgressModule findModuleByName(String name) {
        // A null name is logged and rejected; an unknown name also yields null, but only after
        // every module has been scanned.
        if (name == null) {
            Logger2.error("ExecuteOperation", "logicName is null");
            return null;
        }

        for (ProgressModule module : this.modules) {
            // If two modules share a logic name, the first in list order wins.
            if (name.equals(module.getLogicName())) {
                return module;
            }
        }
        return null;
    }

    public ProgressModule getNextModule(String logicName) {
        if (logicName == null) {
            return null;
        }

        int count = this.modules.size();
        // The loop stops one short of the end, so the last module, or a name that is not found,
        // yields null; with modules [a, b, c], "b" returns c and "c" returns null.
        for (int i = 0; i < count - 1; i++) {
            if (logicName.equals(this.modules.get(i).getLogicName())) {
                return this.modules.get(i + 1);
            }
        }

        return null;
    }

    public final ProgressModule updateModuleProgress(int progress, int total, String logicName, IRemoteClientCallback callback) {
        ProgressModule module;
        // The first lookup of a name is cached even when it finds nothing, so a name missing from
        // modules maps to null and later calls return null without scanning the list again.
        if (this.moduleMap.containsKey(logicName)) {
            module = this.moduleMap.get(logicName);
        } else {
            module = findModuleByName(logicName);
            this.moduleMap.put(logicName, module);
        }
        if (module == null) {
            return null;
        }
        // The callback is replaced on every call, so the null passed by loadModule clears any
        // callback set earlier.
        module.setMsgCallback(callback);
        // For these three names only completed is ever updated and total is left alone; every
        // other name follows the rules inside this branch.
        if (!"callRecorder".equals(logicName) && !"soundrecorder".equals(logicName)
            && !"galleryData".equals(logicName)) {
            // A progress of zero or less never changes completed, and media modules take neither
            // completed nor total here.
            if (!BackupObject.isMediaModule(logicName) && progress > 0) {
                // For these two names, completed and success advance together, and only when the
                // same message also carries a nonzero total.
                if ("chatSms".equals(logicName) || "sms".equals(logicName)) {
                    if (total != 0) {
                        module.setCompleted(progress);
                        module.setSuccess(progress);
                    }
                } else {
                    module.setCompleted(progress);
                }
            }
            // A zero total keeps the previous total, so the (0, 0) passed by loadModule leaves
            // every count as it was.
            if (!BackupObject.isMediaModule(logicName) && total != 0) {
                module.setTotal(total);
            }
        } else if (progress > 0) {
            module.setCompleted(progress);
        }
        return module;
    }

    // update module status for view
    public ProgressModule loadModule(String logicName) {
        // Zero progress and zero total change no counts, so this call only resolves the module,
        // caches it in moduleMap and clears its callback.
        return updateModuleProgress(0, 0, logicName, null);
    }

    public List<ProgressModule> getModules() {
        return this.modules;
    }

    /**
     * 计算模块恢复总容量大小
     * <p>
     * Calculate the total capacity of the module recovery
     *
     * @return The total recover size
     */
    public long getTotalRealSize() {
        // Sum of getRealSize over all modules; 0 when the list is empty.
        long totalSize = 0;
        for (ProgressModule module : modules) {
            totalSize += module.getRealSize();
        }

        return totalSize;
    }

    /**
     * Get the Icon drawableIds for the ProgressModule
     */
    public final void applyDrawableIds() {
        // SD entries are added second, so a name found in both maps takes its values from the SD
        // map.
        Map<String, Integer[]> combined = new HashMap<>();
        combined.putAll(SpaceCache.getInstance().getMainModuleMap());
        combined.putAll(SpaceCache.getInstance().getSdModuleMap());
        for (ProgressModule module : modules) {
            String logicName = module.getLogicName();
            if (!TextUtils.isEmpty(logicName) && combined.containsKey(logicName)) {
                Integer[] values = combined.get(logicName);
                // Index 1 of the cached array is read as the drawable id, so each matching entry
                // needs at least two values.
                module.setDrawableId(values[1]);
            }
        }
    }

    public final void collectModuleNames() {
        // get module names
        for (ProgressModule module : this.modules) {
            // Calling this again appends duplicate names, because the list is never cleared here.
            moduleNames.add(module.getLogicName());
        }
    }

    public final boolean isModulePairCompleted(ProgressModule prefModule, ProgressModule suffModule) {
        // With one side null the result is the other side's isNormal; with both null it is false.
        if (prefModule == null || suffModule == null) {
            if (null != prefModule) {
                return prefModule.isNormal();
            }
            if (null != suffModule) {
                return suffModule.isNormal();
            }
            return false;
        }
        return prefModule.isNormal() && suffModule.isNormal();
    }

    public final boolean isModulePairDone(ProgressModule moduleOne, ProgressModule moduleTwo) {
        // A null argument defers to the other module's isNormal; both null gives false, and two
        // modules must both be normal.
        if (moduleOne == null || moduleTwo == null) {
            if (null != moduleOne) {
                return moduleOne.isNormal();
            }
            if (null != moduleTwo) {
                return moduleTwo.isNormal();
            }
            return false;
        }
        return moduleOne.isNormal() && moduleTwo.isNormal();
    }

    public boolean hasSdCardModule() {
        boolean contain = false;
        for (ProgressModule module : modules) {
            // Each module's logic name must be non-null here; a name ending in "_sd" counts as an
            // SD-card module, and the loop stops at the first one.
            if (module.getLogicName().endsWith("_sd")) {
                contain = true;
                break;
            }
        }
        Logger2.infoArgs("ExecuteOperation", "isContainSdCardModule ", contain);
        return contain;
    }

    public boolean isPhotoBackupReady() {
        ProgressModule gallerySetting = findModuleByName("gallerySettting");
        ProgressModule photoSd = findModuleByName("photo_sd");
        ProgressModule photo = findModuleByName("photo");
        // False when neither photo module exists; otherwise every photo module present must be
        // normal, and the gallery setting module as well when it exists.
        if (photoSd == null && photo == null) {
            return false;
        }
        if (gallerySetting == null) {
            return isModulePairCompleted(photoSd, photo);
        } else {
            return gallerySetting.isNormal() && isModulePairCompleted(photoSd, photo);
        }
    }

    /**
     * 判断录音和录音机数据是否处理成功
     * <p>
     * (recorder)判断录音机备份恢复的数据是否处理完成
     *
     * @return is recorder data all completed
     */
    public boolean isRecorderReady() {
        ProgressModule callRecorder = findModuleByName("callRecorder");
        ProgressModule soundRecorder = findModuleByName("soundrecorder");
        // False when neither recorder module exists; when only one exists, its status alone
        // decides.
        if (callRecorder == null && soundRecorder == null) {
            return false;
        }
        return isModulePairDone(callRecorder, soundRecorder);
    }
}
