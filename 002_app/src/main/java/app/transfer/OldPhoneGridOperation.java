/*
 * Tracks a grid of transfer modules and their leaf lists (apps, sms and chat, recorder, more,
 * gallery), fills their counts and sizes from query-result Bundles, and turns the selection into
 * the lists sent onward. Results enter through onBundleReady, which routes "appmodule" results to
 * handleAppModuleResult and "systemmodule" results to applySystemModules, then posts message 8 on
 * the shared handler. setModulesChecked later pushes each grid module's check state down to its
 * leaves. buildCloneDataInfo and getProgressModules turn the enabled or selected modules into
 * CloneDataItem and ProgressModule lists, and the getMax and compute methods estimate the largest
 * space a single module or app needs. Most state is inherited from DataGridSelectOperation; the
 * boolean Added fields here make some CloneDataInfo entries go in only once per instance.
 */
package app.transfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.AppRiskInfoQuery;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataAppItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.SingleAppInfo;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.model.ProgressModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.quavalix.BreakTransManager;
import app.backup.task.DataGridSelectOperation;
import app.backup.task.GalleryModuleOperation;
import app.backup.util.CloneUtil;
import app.backup2.SpaceCache;
import app.clone.IconLoader;
import app.clone2.CapacityInfo;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.model.AppInfo2;
import app.model.ContactModuleItem;
import app.model.ModuleItem;
import app.progress.ReceiveProgressCalculator;
import app.progress.ReceiveProgressCalculator.TransferMode;
import app.report.EventReporter;
import app.resources.BackupAppManager;
import app.ui.UiUtil;
import app.util3.EmptyChecks;
import app.util3.StoragePolicyUtils;
import app.util3.StorageUtils;
import backup.whatsapp.WhatsAppExternalUtils;

/**
 * Overrides the superclass's leaf factories (createContactModule, createSmsModule,
 * createMoreModule, createRecorderModule) so that every leaf gets its CapacityInfo support flag,
 * and overrides its progress and app-loading hooks.
 */
public class OldPhoneGridOperation extends DataGridSelectOperation {
    private static final String TAG = "OldPhoneGridOperation";

    /**
     * Set true by setAppsGroup; from then on loadAllAppsInfo no longer sends queryAppRiskInfo.
     */
    public boolean appListLoaded = false;

    /** The app list has come in (its other info, the names, loads after it). */
    public boolean appsOtherInfoFlag = false;

    /**
     * Guard for addMoreInfo: once true, later addModulesToInfo calls add no "more" items. Nothing
     * in this class sets it back to false.
     */
    public boolean moreInfoAdded = false;

    /**
     * Guard for addContactsOnce; it becomes true even when no sms leaf was selected, so a later
     * call adds nothing either way.
     */
    public boolean contactsInfoAdded = false;

    /**
     * Guard for addContactModuleInfo, so the type 500 item and its contactFA item are added at
     * most once per instance.
     */
    public boolean contactFaAdded = false;

    /**
     * Guard for addRecorderInfo, set after the first call whatever the recorder list held.
     */
    public boolean recorderInfoAdded = false;

    /**
     * Cleared at the start of buildProgressModules and getTotalSendTime; addMoreModules sets it
     * after adding the "more" entries, so a list holding several 508 modules gets those entries
     * once.
     */
    public boolean moreProgressAdded = false;

    /**
     * Filled with DataCache's log prefix each time buildEncryptBundle runs.
     */
    public String keyWord;

    /**
     * Maps a module type to TRUE once applySystemModules has read a sub-Bundle for it; later
     * "systemmodule" results for that type are skipped. Types whose sub-Bundle was missing never
     * get an entry, so a later result can still fill them.
     */
    public Map<Integer, Boolean> valueSetMap = new HashMap<>();

    /**
     * When non-null, getModuleKinds returns this instead of gridModuleNames, and
     * applyRemainingModules applies only the leaf groups its names ask for.
     */
    public String[] selectedModules;
    /**
     * Value 2 picks the three-name grid in the constructor and ActionFlag 5 in
     * buildBackupRequestBundle; any other value gives ActionFlag 3.
     */
    public int operationType;

    public OldPhoneGridOperation(int operationType) {
        this.operationType = operationType;
        // The gallery operation is a singleton that lives beyond this object, so its module lists
        // are cleared before this grid is set up.
        GalleryModuleOperation.getInstance().clearModules();
        // Type 2 gets a fixed three-module grid and skips initModuleLists, so moreModuleNames is
        // not set by this constructor in that case.
        if (operationType == 2) {
            gridModuleNames = new String[]{
                    "contact", "photo", "video"
            };
        } else {
            // When the capability check fails, gridModuleNames keeps whatever value the superclass
            // gave it.
            if (DataCache.getInstance().isNewPhoneSupportCloneCapable()) {
                initModuleLists();
            } else {
                Logger2.verbose(TAG, "not iphone，isNewPhoneSupportTaskParallelOptimization: false");
            }
        }
    }

    /**
     * 构建已支持模块的进度列表
     *
     * @param modules       数据源
     * @param defaultModule 模块类型
     * @return 模块列表
     */
    public final ArrayList<ProgressModule> buildModulesFromList(List<? extends ModuleItem> modules, int defaultModule) {
        // A null source gives an empty list. Every entry takes defaultModule as its type rather
        // than the leaf's own type, and starts in state 14.
        if (modules == null) {
            return new ArrayList<>(0);
        }
        ArrayList<ProgressModule> result = new ArrayList<>();

        for (ModuleItem module : modules) {
            // Unsupported leaves get no progress entry, so the result can be shorter than the
            // input: two leaves with one unsupported give one entry.
            if (!module.isSupported()) {
                continue;
            }

            ProgressModule progressModule = new ProgressModule();
            progressModule.setDisplayNameStrId(module.getDisplayNameStrId());
            progressModule.setType(defaultModule);
            progressModule.setState(14);
            progressModule.setLogicName(module.getLogicName());
            progressModule.setTotal(module.getTotal());
            progressModule.setRealSize(module.getRealSize());
            progressModule.setSystemMediaSize(module.getSystemMediaSize());
            result.add(progressModule);
        }
        return result;
    }

    /**
     * 添加模块信息
     */
    public final void addModuleInfo(ModuleItem moduleItem, CloneDataInfo cloneDataInfo) {
        // With the feature flag on, moduleItem is ignored and the selected sms leaves go in
        // instead, at most once; with it off the grid module itself becomes one CloneDataItem.
        if (CloneUtil.isFeatureEnabled()) {
            addContactsOnce(cloneDataInfo);
        } else {
            cloneDataInfo.addModulesInfo(new CloneDataItem(moduleItem, moduleItem.getType()));
        }
    }

    public final ArrayList<ProgressModule> buildGalleryModules() {
        List<ModuleItem> modules = GalleryModuleOperation.getInstance().getGalleryModules();

        // Every gallery leaf is reported under type 524, whatever type it carries itself.
        return buildModulesFromList(modules, 524);
    }

    public final ArrayList<String> collectSplitTarModules() {
        // Split mode is only considered when the new phone is accessible and at least one app list
        // exists; otherwise the result is empty.
        if (!DataCache.getInstance().isAccessibleNewPhone()
                || (allAppLeafModules == null && riskAppLeafModules == null)) {
            return new ArrayList<>(0);
        }
        // Free space is read once and every app is tested against the same figure.
        long availableSize = StorageUtils.getAvailableStorage(BackupAppManager.getInstance().getApplication());
        Logger2.debug(TAG, "[SplitTar] queryModulesUseSplitTar availableSize is ", availableSize);
        ArrayList<AppInfo2> mList = new ArrayList<>();
        if (allAppLeafModules != null) {
            mList.addAll(allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                mList.addAll(riskAppLeafModules);
            }
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (AppInfo2 leaf : mList) {
            // The test uses the raw getAppSize, not computeAppDataSize, and unsupported apps never
            // go into split mode.
            if (!leaf.isSupported() || !StoragePolicyUtils.isSplitRequired(leaf.getAppSize(), availableSize)) {
                continue;
            }
            arrayList.add(leaf.getPackageName());
            Logger2.debug(TAG, "[SplitTar] use split tar mode ", leaf.getPackageName());
        }
        return arrayList;
    }

    public final ArrayList<ProgressModule> buildGallerySdModules() {
        List<ModuleItem> modules = GalleryModuleOperation.getInstance().getSdModules();
        // SD-card gallery leaves are all reported as type 525.
        return buildModulesFromList(modules, 525);
    }

    /**
     * 对进度列表中的wechat数据大小进行修正
     *
     * @param progressModuleList 发送进度
     */
    public final void subtractWechatData(List<ProgressModule> progressModuleList) {
        // Nothing changes unless there is a recorded size to take off and isHwPhone is true.
        if (wechatRecordSize == 0 || !isHwPhone) {
            return;
        }
        for (ProgressModule progressModule : progressModuleList) {
            // Only the first "com.tencent.mm" entry is adjusted, because of the break below.
            // Example: an app data size of 500 with wechatRecordSize 200 becomes 300.
            if (!"com.tencent.mm".equals(progressModule.getLogicName())) {
                continue;
            }
            progressModule.setAppDataSize(progressModule.getAppDataSize() - wechatRecordSize);
            break;
        }
    }

    public final ArrayList<ProgressModule> buildMoreModules() {
        // "More" leaves are all reported under type 508.
        return buildModulesFromList(moreModules, 508);
    }

    public final void reportModuleGroups() {
        // Builds one list per group under fixed keys and hands the map to
        // BreakpointManager.saveModules. Each list except the two gallery ones is a new list, so a
        // null or empty source gives an empty list rather than a missing key.
        List<ModuleItem> allModules = new ArrayList<>();
        if (gridModules != null) {
            allModules.addAll(gridModules);
        }
        if (sdGridModules != null) {
            allModules.addAll(sdGridModules);
        }
        HashMap<String, List<ModuleItem>> modulesMap = new HashMap<>();
        //所有模块
        modulesMap.put("all_modules", allModules);

        //更多模块化模块
        List<ModuleItem> other = new ArrayList<>();
        if (!EmptyChecks.isCollectionEmpty(moreModules)) {
            other.addAll(moreModules);
        }
        modulesMap.put("other", other);

        //应用
        List<ModuleItem> app = new ArrayList<>();
        if (!EmptyChecks.isCollectionEmpty(allAppLeafModules)) {
            app.addAll(allAppLeafModules);
        }
        modulesMap.put("app", app);

        //非鸿蒙应用
        putNonHarmonyApps(modulesMap);

        //信息
        List<ModuleItem> sms = new ArrayList<>();
        if (!EmptyChecks.isCollectionEmpty(smsModules)) {
            sms.addAll(smsModules);
        }
        modulesMap.put("sms", sms);

        //各模块录音
        List<ModuleItem> recorder = new ArrayList<>();
        if (!EmptyChecks.isCollectionEmpty(recorderModules)) {
            recorder.addAll(recorderModules);
        }
        modulesMap.put("recorder", recorder);

        //图库数据
        modulesMap.put("gallery", GalleryModuleOperation.getInstance().getGalleryModules());

        //图库SD卡数据
        modulesMap.put("gallery_sd", GalleryModuleOperation.getInstance().getSdModules());

        BreakpointManager.getInstance().saveModules(modulesMap);
    }

    /**
     * 构建各模块录音
     *
     * @return 录音模块列表
     */
    public final ArrayList<ProgressModule> buildRecorderModules() {
        // Recorder leaves are all reported under type 523.
        return buildModulesFromList(recorderModules, 523);
    }

    public final void putNonHarmonyApps(HashMap<String, List<ModuleItem>> modulesMap) {
        // The "app_non_harmony" key is always written; its list stays empty unless the new-phone
        // feature is on and riskAppLeafModules has entries.
        List<ModuleItem> mList = new ArrayList<>();
        if (DataCache.getInstance().isNewPhoneFeatureEnabled() && !EmptyChecks.isCollectionEmpty(riskAppLeafModules)) {
            mList.addAll(riskAppLeafModules);
        }
        modulesMap.put("app_non_harmony", mList);
    }

    /**
     * 构建短信模块
     *
     * @return 短信模块列表
     */
    public final ArrayList<ProgressModule> buildSmsModules() {
        // Sms leaves are all reported under type 502.
        return buildModulesFromList(smsModules, 502);
    }

    public void refreshModules() {
        // The order is: save the module groups, then the app list and contact modules, then clear
        // the unfinished-transfer record in BreakTransManager.
        reportModuleGroups();
        notifyAppList();
        BreakTransManager.getInstance().clearUnfinishInfo();
    }

    public long getMaxTransferSize() {
        long maxAppSize = getMaxAppSize();
        long maxModuleSize = computeMaxModuleSize();
        // Gives the larger of the two maxima; on a tie the module figure is returned, which is the
        // same value.
        return maxAppSize <= maxModuleSize ? maxModuleSize : maxAppSize;
    }

    public final void notifyAppList() {
        // Copies the app leaves (plus the risk list when the new-phone feature is on) so
        // BreakpointManager gets them together with contactModules and loadStep.
        ArrayList<AppInfo2> itemList = new ArrayList<>();
        if (allAppLeafModules != null) {
            itemList.addAll(allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                itemList.addAll(riskAppLeafModules);
            }
        }
        BreakpointManager.getInstance().saveExeParameterInfo(contactModules, itemList, loadStep);
    }

    public long computeMaxModuleSize() {
        // Takes the largest required space over the enabled grid modules. gridModules must be
        // non-null here, since it is iterated without a check.
        long maxSize = 0L;
        // 其他类型沿用上一个模块的大小
        long size = 0L;
        for (ModuleItem module : gridModules) {
            if (!module.isEnabled()) {
                continue;
            }
            switch (module.getType()) {
                case 524: {
                    // The gallery figure counts only "galleryData" leaves, minus their
                    // system-media part (see sumGallerySize).
                    size = sumGallerySize(GalleryModuleOperation.getInstance().getGalleryModules());
                    break;
                }
                case 523: {
                    // For the recorder this is the largest single leaf, not a sum (see
                    // getRecorderCacheSize).
                    size = getRecorderCacheSize();
                    break;
                }
                case 500:
                case 501:
                case 502:
                case 521:
                case 522: {
                    size = module.getSize();
                    break;
                }
                case 508: {
                    size = sumMoreLeafSize();
                    break;
                }
            }
            // StoragePolicyUtils turns the raw size into required space per module type and access
            // mode. It runs for every enabled module, including types with no case above. Example:
            // an enabled 500 module giving R1 and a 524 module giving a larger R2 return R2.
            long maxTransferSize = StoragePolicyUtils.calculateRequiredSpace(module.getType(), size, DataCache.getInstance().isAccessibleNewPhone());
            if (maxTransferSize > maxSize) {
                maxSize = maxTransferSize;
            }
        }
        return maxSize;
    }

    public void setContactsChecked(boolean checked) {
        // Leaves with items are set to checked; empty leaves change only if they hold chat data;
        // any other empty leaf keeps its state.
        if (contactModules == null) {
            return;
        }
        for (ContactModuleItem contactMod : contactModules) {
            if (contactMod.getTotal() <= 0) {
                if (contactMod.hasChatData()) {
                    contactMod.setChecked(checked);
                }
            } else {
                contactMod.setChecked(checked);
            }
        }
    }

    public long computeMaxSizeExcluding(Set<String> ignorePackages) {
        // Same as getMaxTransferSize except that the app maximum leaves out the given packages.
        long appMax = getMaxAppSizeExcluding(ignorePackages);
        long moduleMax = computeMaxModuleSize();
        return appMax <= moduleMax ? moduleMax : appMax;
    }

    public void setGalleryChecked(boolean checked) {
        // Passes this grid on so the gallery operation can refresh it while setting each leaf.
        GalleryModuleOperation.getInstance().setAllModulesChecked(checked, this);
    }

    public long getTotalSendTime() {
        // Estimates the send time from the enabled grid and SD-grid modules; with no modules at
        // all it returns 0 without calling the calculator.
        List<ModuleItem> allModules = new ArrayList<>();
        if (gridModules != null) {
            allModules.addAll(gridModules);
        }
        if (sdGridModules != null) {
            allModules.addAll(sdGridModules);
        }
        if (allModules.size() == 0) {
            return 0L;
        }
        List<ProgressModule> progressModules = new ArrayList<>();
        // Cleared so this new list receives the "more" entries once, even if an earlier build set
        // the flag.
        moreProgressAdded = false;
        for (ModuleItem item : allModules) {
            if (item.isEnabled()) {
                progressModules.addAll(getProgressModules(item));
            }
        }
        // The recorded size is taken off the app entry before timing, in the same way it is for
        // the send progress list.
        subtractWechatData(progressModules);
        return ReceiveProgressCalculator.calcRemainingTime(progressModules, TransferMode.SEND);
    }

    /** Each list of the selected modules takes the system data's entries once. */
    @Override
    public ArrayList<ProgressModule> buildProgressModules() {
        // Cleared before the superclass builds, so addMoreModules adds the "more" entries to this
        // list even if a previous build set the flag.
        moreProgressAdded = false;
        return super.buildProgressModules();
    }

    public void setMoreChecked(boolean checked) {
        // Each leaf needs to be selectable, not switched on, and to have items or chat data; the
        // rest keep their state. Checking sets the selected size to the real size, and unchecking
        // sets it to 0.
        if (moreModules == null) {
            return;
        }
        for (ContactModuleItem contactModule : moreModules) {
            if (!contactModule.isSelectable()) {
                continue;
            }
            if (contactModule.isSwitchOn()) {
                continue;
            }
            if (contactModule.getTotal() <= 0 && !contactModule.hasChatData()) {
                continue;
            }
            if (checked) {
                contactModule.setSelectedSize(contactModule.getRealSize());
            } else {
                contactModule.setSelectedSize(0);
            }
            contactModule.setChecked(checked);
        }
    }

    /**
     * 构建已选中的contactFA模块信息
     *
     * @param smsModuleList 联系人子模块列表
     * @return contactFA模块信息
     */
    public final List<CloneDataItem> buildContactFaItems(List<ContactModuleItem> smsModuleList) {
        // A null list gives an empty result; otherwise at most one item is returned, for the first
        // selected leaf named "contactFA".
        if (smsModuleList == null) {
            return new ArrayList<>(0);
        }
        List<CloneDataItem> contactFaItemList = new ArrayList<>(smsModuleList.size());
        for (ContactModuleItem smsContactMod : smsModuleList) {
            if (smsContactMod.isSelected() && "contactFA".equals(smsContactMod.getLogicName())) {
                CloneDataItem contactFaItem = new CloneDataItem(smsContactMod);
                contactFaItemList.add(contactFaItem);
                break;
            }
        }
        return contactFaItemList;
    }

    public void setRecorderChecked(boolean checked) {
        // Unlike setMoreChecked, chat data is not considered here: a selectable leaf with a total
        // of 0 is skipped.
        if (recorderModules == null) {
            return;
        }
        for (ContactModuleItem recorderModule : recorderModules) {
            if (!recorderModule.isSelectable()) {
                continue;
            }
            if (recorderModule.getTotal() <= 0) {
                continue;
            }
            if (checked) {
                recorderModule.setSelectedSize(recorderModule.getRealSize());
            } else {
                recorderModule.setSelectedSize(0);
            }
            recorderModule.setChecked(checked);
        }
    }

    /**
     * 构建已经选择的模块的CloneDataItem信息
     *
     * @param selectedModules 已经选择的模块的ContactModuleItem
     * @return 包含总量和大小等模块的信息
     */
    public final List<CloneDataItem> buildCheckedItems(List<ContactModuleItem> selectedModules) {
        // Only selected leaves become CloneDataItems; a null list gives an empty result.
        if (selectedModules == null) {
            return new ArrayList<>(0);
        }
        List<CloneDataItem> cloneDataItems = new ArrayList<>(selectedModules.size());
        for (ContactModuleItem contactModule : selectedModules) {
            if (contactModule.isSelected()) {
                CloneDataItem cloneDataItem = new CloneDataItem(contactModule);
                cloneDataItems.add(cloneDataItem);
            }
        }
        return cloneDataItems;
    }

    public void setSmsChecked(boolean checked) {
        // The checked flag changes only for leaves with content: the "sms" leaf needs a positive
        // total, any other leaf a positive total or chat data. The selected count and size are set
        // for every non-null selectable leaf, content or not.
        Logger2.info(TAG, "Set all sms leaf module checked.");
        if (smsModules == null) {
            return;
        }
        for (ContactModuleItem smsContactMod : smsModules) {
            if (smsContactMod == null) {
                continue;
            }
            if (!smsContactMod.isSelectable()) {
                continue;
            }
            if (TextUtils.equals("sms", smsContactMod.getLogicName())) {
                if (smsContactMod.getTotal() > 0) {
                    smsContactMod.setChecked(checked);
                }
            } else {
                if (smsContactMod.getTotal() > 0 || smsContactMod.hasChatData()) {
                    smsContactMod.setChecked(checked);
                }
            }
            // Example: a selectable chat leaf with a total of 0, no chat data and real size 4096,
            // set with checked true, stays unchecked but gets a selected count of 0 and a selected
            // size of 4096.
            if (checked) {
                smsContactMod.setSelectedCount(smsContactMod.getTotal());
                smsContactMod.setSelectedSize(smsContactMod.getRealSize());
            } else {
                smsContactMod.setSelectedCount(0);
                smsContactMod.setSelectedSize(0);
            }
        }
    }

    @Override
    public ArrayList<ProgressModule> getProgressModules(ModuleItem mod) {
        // A null module gives an empty list. The template entry carries the module's type and
        // state 14; buildModuleList fills and uses it only for some types.
        if (mod == null) {
            return new ArrayList<>(0);
        }
        int modType = mod.getType();
        ProgressModule progressModule = new ProgressModule();
        progressModule.setType(modType);
        progressModule.setState(14);

        return buildModuleList(mod, modType, progressModule);
    }

    public Bundle buildEncryptBundle() {
        // Also updates the keyWord field, which is the same value stored under "key_word".
        keyWord = DataCache.getInstance().getLogPrefix();
        Bundle bundle = new Bundle();
        bundle.putString("key_word", keyWord);
        bundle.putByteArray("key_encrypt_key", DataCache.getInstance().getEncryptionKey());
        return bundle;
    }

    public final void handleAppModuleResult(Bundle bundle) {
        // The "app" sub-Bundle holds the package data; if the grid has no "app" module, nothing is
        // touched.
        Bundle packageInfo = BundleUtils.getBundle(bundle, "app");
        ModuleItem appModule = findModuleByName("app");
        if (appModule == null) {
            return;
        }
        // No package data counts as a finished load with 0 items, and the module stays enabled so
        // it still shows.
        if (packageInfo == null) {
            appModule.setItemCount(0);
            appModule.setEnabled(true);
            markLoaded();
            return;
        }
        applyAppPackageInfo(packageInfo, appModule);
    }

    public Bundle buildBackupRequestBundle() {
        // Collects the request: contact and app sub-Bundles, an action flag taken from
        // operationType, the encryption Bundle, selectMode, loadStep and the media file names.
        Bundle backupInfo = new Bundle();
        backupInfo.putBundle("contact", getContactBundle());
        backupInfo.putBundle("app", getAppsBundle());
        if (operationType == 2) {
            backupInfo.putInt("ActionFlag", 5);
        } else {
            backupInfo.putInt("ActionFlag", 3);
        }
        backupInfo.putBundle("key_encrypt", buildEncryptBundle());
        backupInfo.putInt("key_media_backup_location", selectMode);
        // loadStep is sent under the "ForceStopBackgroundFlag" key.
        backupInfo.putInt("ForceStopBackgroundFlag", loadStep);
        putFileNames(backupInfo);
        return backupInfo;
    }

    public void setSelectedModules(String[] modules) {
        this.selectedModules = modules;
    }

    /**
     * 计算图库数据占用的存储空间
     *
     * @return 图库占用的总大小
     */
    public final long sumGallerySize(List<? extends ModuleItem> galleryDataList) {
        // Only leaves named "galleryData" count, each as real size minus system-media size.
        // Example: real 5000 with system media 1200 adds 3800. A null list gives 0.
        long totalSize = 0L;
        if (galleryDataList == null) {
            return totalSize;
        }
        for (ModuleItem moduleItem : galleryDataList) {
            if (moduleItem.getLogicName().equals("galleryData")) {
                totalSize += moduleItem.getRealSize() - moduleItem.getSystemMediaSize();
            }
        }
        return totalSize;
    }

    public final void fillModuleInfo(ModuleItem moduleItem, ProgressModule progressModule) {
        // Takes the count and size from getCount and getSize, not getTotal and getRealSize as
        // buildModulesFromList does.
        progressModule.setDisplayNameStrId(moduleItem.getDisplayNameStrId());
        progressModule.setLogicName(moduleItem.getLogicName());
        progressModule.setTotal(moduleItem.getCount());
        progressModule.setRealSize(moduleItem.getSize());
    }

    public final long getGalleryLeafSize() {
        // Sums the selectable gallery leaves through the superclass's sumSelectableSize.
        long size = sumSelectableSize(GalleryModuleOperation.getInstance().getGalleryModules());
        Logger2.debug(TAG, "getGalleryLeafModuleSize is:", size);
        return size;
    }

    public final void fillTotalSizeForNonHuawei(Bundle bundleInfo, ModuleItem moduleData) {
        // Runs only when isHwPhone is false. count stays 0 unless "ModuleCount" is present, and it
        // gates the size fallback below.
        if (isHwPhone) {
            return;
        }
        Logger2.info(TAG, "is not Hwphone, so check the totalSize");
        int count = 0;
        if (bundleInfo.containsKey("ModuleCount")) {
            count = BundleUtils.getInt(bundleInfo, "ModuleCount");
            moduleData.setItemCount(count);
        }
        if (bundleInfo.containsKey("ModuleSize")) {
            long size = BundleUtils.getLong(bundleInfo, "ModuleSize");
            // A module with items but a reported size of 0 gets 102400 as its size. Example: count
            // 12 and size 0 give 102400; count 0 and size 0 keep 0.
            if (count > 0 && size == 0) {
                Logger2.info(TAG, "is not Hwphone, totalSize is 0; so set default size");
                moduleData.setSize(102400L);
            } else {
                moduleData.setSize(size);
            }
        }
    }

    public final String[] getModuleKinds() {
        // The user's selection, when set, takes the place of the full grid name list.
        return selectedModules == null ? gridModuleNames : selectedModules;
    }

    public final void applyGalleryBundle(Bundle bundle) {
        ModuleItem moduleItem = findModuleByName("gallery");
        // mediaModulesInited and this grid are passed so the gallery operation can tell whether
        // its leaves already exist and update the gallery module.
        GalleryModuleOperation.getInstance().loadGalleryData(bundle, mediaModulesInited, this, moduleItem);
    }

    public final long sumMoreLeafSize() {
        // Each leaf's accumulateSize gets the running total and returns the new one; a null list
        // gives 0.
        if (moreModules == null) {
            return 0L;
        }
        long totalSize = 0L;
        for (ContactModuleItem more : moreModules) {
            totalSize = more.accumulateSize(totalSize);
        }
        return totalSize;
    }

    public final void resetModuleChecked(ModuleItem moduleItem) {
        // Only switched-on modules are reset, to unchecked with transfer disabled; other modules
        // keep their state.
        if (!moduleItem.isSwitchOn()) {
            return;
        }
        moduleItem.setChecked(false);
        moduleItem.setTransferEnabled(false);
    }

    public final long getMoreLeafModuleSize() {
        // Sums the selectable "more" leaves through the superclass's sumSelectableSize.
        long size = sumSelectableSize(moreModules);
        Logger2.debug(TAG, "getMoreLeafModuleSize is:", size);
        return size;
    }

    public final void putFileNames(Bundle data) {
        // For each of types 503 to 506 and 512 to 515, the module's logic name is stored under its
        // file-name key, but only when the module exists and has a count above 0; a null Bundle is
        // left alone.
        if (data == null) {
            return;
        }
        ModuleItem modulePicture = findModuleByType(503);
        if (modulePicture != null && modulePicture.getCount() > 0) {
            data.putString("key_pic_file_name", modulePicture.getLogicName());
        }
        ModuleItem moduleAudio = findModuleByType(504);
        if (moduleAudio != null && moduleAudio.getCount() > 0) {
            data.putString("key_audio_file_name", moduleAudio.getLogicName());
        }
        ModuleItem moduleVideo = findModuleByType(505);
        if (moduleVideo != null && moduleVideo.getCount() > 0) {
            data.putString("key_video_file_name", moduleVideo.getLogicName());
        }
        ModuleItem moduleDoc = findModuleByType(506);
        if (moduleDoc != null && moduleDoc.getCount() > 0) {
            data.putString("key_doc_file_name", moduleDoc.getLogicName());
        }
        ModuleItem modulePictureSd = findModuleByType(512);
        if (modulePictureSd != null && modulePictureSd.getCount() > 0) {
            data.putString("key_pic_sd_file_name", modulePictureSd.getLogicName());
        }
        ModuleItem moduleAudioSd = findModuleByType(513);
        if (moduleAudioSd != null && moduleAudioSd.getCount() > 0) {
            data.putString("key_audio_sd_file_name", moduleAudioSd.getLogicName());
        }
        ModuleItem moduleVideoSd = findModuleByType(514);
        if (moduleVideoSd != null && moduleVideoSd.getCount() > 0) {
            data.putString("key_video_sd_file_name", moduleVideoSd.getLogicName());
        }
        ModuleItem moduleDocSd = findModuleByType(515);
        if (moduleDocSd != null && moduleDocSd.getCount() > 0) {
            data.putString("key_doc_sd_file_name", moduleDocSd.getLogicName());
        }
    }

    /**
     * 构建App数据的CloneDataAppItem信息
     *
     * @return 包含app的数据大小，数量等信息
     */
    public final List<CloneDataAppItem> buildAppItems() {
        // Only transferable apps become items. An app in NO_TRANS_APP_SET is unchecked but still
        // added, so the leaf itself changes as a side effect.
        if (allAppLeafModules == null) {
            return new ArrayList<>(0);
        }
        List<CloneDataAppItem> AppItemList = new ArrayList<>();
        for (AppInfo2 app : allAppLeafModules) {
            if (!app.isTransferable()) {
                continue;
            }
            if (BackupObject.NO_TRANS_APP_SET.contains(app.getPackageName())) {
                app.setChecked(false);
            }
            CloneDataAppItem appMod = new CloneDataAppItem();
            appMod.setData(app);
            AppItemList.add(appMod);
        }
        return AppItemList;
    }

    public final void applyRemainingModules(Bundle bundle, String[] kinds) {
        // With no selection, all four leaf groups are loaded from the Bundle.
        if (selectedModules == null || selectedModules.length <= 0) {
            applyGalleryBundle(bundle);
            setMoreModules(bundle);
            applySmsModules(bundle);
            applyRecorderBundle(bundle);
            return;
        }
        // Otherwise each group loads only if one of its names is in kinds. Example: kinds of
        // "photo" and "sms" load the gallery and sms groups but not "more" or recorder.
        List<String> targetList = Arrays.asList(kinds);
        if (targetList.contains("gallery")
                || targetList.contains("photo")
                || targetList.contains("video")) {
            applyGalleryBundle(bundle);
        }
        if (targetList.contains("other")) {
            setMoreModules(bundle);
        }
        if (targetList.contains("sms") || targetList.contains("chatSms")) {
            applySmsModules(bundle);
        }
        if (targetList.contains("soundrecorder")
                || targetList.contains("callRecorder")
                || targetList.contains("recorder")) {
            applyRecorderBundle(bundle);
        }
    }

    @Override
    public void loadAllAppsInfo() {
        // Without a package list neither the superclass load nor the risk query runs.
        if (packageList == null) {
            return;
        }
        super.loadAllAppsInfo();
        // The risk query goes out only before setAppsGroup has run and only when space clone is
        // supported; the answer arrives through setAppRiskList.
        if (CloneUiUtil.isSpaceCloneSupported() && !appListLoaded) {
            List<AppRiskInfoQuery> queryList = buildAppRiskQueries();
            if (queryList != null) {
                Logger2.info(TAG, "queryAppRiskInfo start");
                CloneProtOldPhoneAgent.getInstance().queryAppRiskInfo(queryList);
            }
        }
    }

    public CloneDataInfo buildCloneDataInfo() {
        // Gathers grid and SD-grid modules into one CloneDataInfo; the once-only guards mean the
        // contact, more, recorder and, with the feature flag on, sms entries go in only on the
        // first call.
        CloneDataInfo cloneDataInfo = new CloneDataInfo();

        List<ModuleItem> modulesList = new ArrayList<>();
        if (gridModules != null) {
            modulesList.addAll(gridModules);
        }
        if (sdGridModules != null) {
            modulesList.addAll(sdGridModules);
        }
        addModulesToInfo(modulesList, cloneDataInfo);
        ArrayList<String> splitModules = collectSplitTarModules();
        // The split list is stored in DataCache and also set on the info below, so both hold the
        // same list.
        DataCache.getInstance().setSelectedModules(splitModules);
        // App use durations go in only when the new-phone feature is on and BackupUtils reports
        // the app-use-time capability.
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()
                && BackupUtils.isAppUseTimeSupported(BackupAppManager.getInstance().getApplication())
        ) {
            cloneDataInfo.setAppUseDuration(DataCache.getInstance().getAppList());
        }
        cloneDataInfo.setSplitTarModules(splitModules);
        // Taken from SpaceCache's module list, and at least 1 (see getRemainTime).
        cloneDataInfo.setRemainTimes(getRemainTime());
        return cloneDataInfo;
    }

    /**
     * 勾选指定类型的模块
     *
     * @param checkType 查询结果类型，如systemmodule、mediamodule
     */
    public void setModulesChecked(String checkType) {
        Logger2.debug(TAG, "Set modules checked: ", checkType);
        // An empty or null kind changes nothing. gridModules must be non-null, since it is
        // iterated without a check.
        if (TextUtils.isEmpty(checkType)) {
            Logger2.info(TAG, "setModulesChecked kind is null");
            return;
        }

        for (ModuleItem gridModule : gridModules) {
            // Both resets happen before the type handler runs, so a switched-on or unavailable
            // module is pushed down to its leaves as unchecked.
            resetModuleChecked(gridModule);
            uncheckIfNotSupported(gridModule);
            int type = gridModule.getType();
            // Which handler acts depends on checkType: "systemmodule" drives 500, 501, 502, 508,
            // 521, 522 and 523 (each also needs overseasFlag); "mediamodule" drives 503 to 506;
            // 524, 525 and 526 ignore it.
            switch (type) {
                case 500: {
                    applyContactModule(checkType, gridModule);
                    break;
                }
                case 501: {
                    updateSystemModuleSize(checkType, gridModule);
                    break;
                }
                case 502: {
                    applySmsModule(checkType, gridModule);
                    break;
                }
                case 503:
                case 504:
                case 505:
                case 506: {
                    applyMediaModule(checkType, gridModule);
                    break;
                }
                case 507: {
                    checkAppModuleLoaded(checkType, gridModule);
                    break;
                }
                case 508: {
                    applyMoreModule(checkType, gridModule);
                    break;
                }
                case 521:
                case 522: {
                    updateSystemModuleSize(checkType, gridModule);
                    break;
                }
                case 523: {
                    applyRecorderModule(checkType, gridModule);
                    break;
                }
                case 524: {
                    applyGalleryModule(gridModule);
                    break;
                }
                case 525: {
                    loadSdGalleryModule(gridModule);
                    break;
                }
                case 526: {
                    updateRiskAppModule(gridModule);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * 添加图库模块信息
     */
    public final void addGalleryInfo(CloneDataInfo galleryDataCloneInfo) {
        // The gallery singleton supplies the items; what they hold is decided there.
        galleryDataCloneInfo.addModulesInfo(GalleryModuleOperation.getInstance().getCloneGalleryItems());
    }

    public final void initModuleLists() {
        // With the new-phone feature the grid also has "app_non_harmony" and "WalletCard", and
        // "app" comes first; otherwise "app" sits after "doc".
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            gridModuleNames = new String[]{
                    "app", "app_non_harmony", "contact", "sms", "calllog", "Memo", "recorder", "calendar", "gallery", "photo",
                    "audio", "video", "doc", "other", "WalletCard", "wechat_record"
            };
        } else {
            gridModuleNames = new String[]{
                    "contact", "sms", "calllog", "Memo", "recorder", "calendar", "gallery", "photo", "audio", "video", "doc",
                    "app", "other", "wechat_record"
            };
        }
        // The names removed here are handled as grid or recorder modules, so they are kept out of
        // the "more" list.
        Set<String> moduleName = BackupConstant.getOtherModuleNames();
        moduleName.remove("calendar");
        moduleName.remove("Memo");
        moduleName.remove("soundrecorder");
        moduleName.remove("callRecorder");
        moreModuleNames = moduleName.toArray(new String[0]);
    }

    public final void loadSdGalleryModule(ModuleItem gridModule) {
        // Does nothing until the SD media leaves exist. After that, the module's check state goes
        // to every SD gallery leaf.
        if (!sdMediaModulesInited) {
            return;
        }
        setSdGalleryChecked(gridModule.getChecked());
        // The estimated size is replaced only by a positive total; a 0 total keeps the previous
        // estimate.
        if (getSdGallerySize() > 0) {
            gridModule.setEstimatedSize(getSdGallerySize());
        }
        updateBaseModuleItems(gridModule, getCheckedSdGallerySize(), getCheckedSdGalleryNames());
    }

    /**
     * 添加存放在SD卡中的模块信息
     */
    public final void addGallerySdInfo(CloneDataInfo galleryDataCloneInfo) {
        galleryDataCloneInfo.addModulesInfo(GalleryModuleOperation.getInstance().getCloneSdItems());
    }

    public void setAppsChecked(boolean checked) {
        // Works only on riskAppLeafModules. isSupport is worked out once and used for every app.
        if (riskAppLeafModules == null) {
            return;
        }
        // The second argument to setCheckedState is true only when the new phone takes app data
        // and single-module transfer is supported.
        boolean isSupport = isNewPhoneAppDataSupported() && CloneUiUtil.isSingleModuleSupported();
        try {
            for (AppInfo2 app : riskAppLeafModules) {
                if (app == null) {
                    continue;
                }
                if (riskAppLeafModules != null && riskAppLeafModules.contains(app)) {
                    app.setCheckedState(checked, isSupport);
                }
            }
        } catch (ConcurrentModificationException exception) {
            Logger2.error(TAG, "ConcurrentModificationException error");
        }
    }

    /**
     * 构建非鸿蒙应用的CloneDataAppItem信息
     *
     * @return 非鸿蒙应用信息
     */
    public final List<CloneDataAppItem> buildNoTransAppItems() {
        // Unlike buildAppItems, there is no isTransferable filter: every risk app becomes an item,
        // and those in NO_TRANS_APP_SET are unchecked first.
        if (riskAppLeafModules == null) {
            return new ArrayList<>(0);
        }
        List<CloneDataAppItem> appDataItems = new ArrayList<>();
        for (AppInfo2 app : riskAppLeafModules) {
            if (BackupObject.NO_TRANS_APP_SET.contains(app.getPackageName())) {
                app.setChecked(false);
            }
            CloneDataAppItem appDataItem = new CloneDataAppItem();
            appDataItem.setData(app);
            appDataItems.add(appDataItem);
        }
        return appDataItems;
    }

    /**
     * 获取录音模块信息
     *
     * @param bundleInfo 备份请求和结果传参Bundle实例
     */
    public final void applyRecorderBundle(Bundle bundleInfo) {
        // An empty Bundle adds no leaves, but if a recorder list already exists the "recorder"
        // grid module is still refreshed, with a count of 0.
        int recorderSupportNum = 0;
        ModuleItem recorderModuleItem;
        if (bundleInfo.size() > 0) {
            if (recorderModules == null) {
                recorderModules = new ArrayList<>();
            }
            // Leaves are appended to any existing list, one per recorderModuleNames entry that
            // createRecorderModule returns non-null.
            for (String recorderName : recorderModuleNames) {
                ContactModuleItem recorderItem = createRecorderModule(recorderName, bundleInfo);
                boolean isSupported = CapacityInfo.isModuleSupported(recorderName);
                if (recorderItem != null) {
                    recorderModules.add(recorderItem);
                    recorderItem.setCapacitySupported(isSupported);
                    // A leaf is enabled only if selectable and it has items or chat data; only
                    // enabled leaves add to the count. Example: enabled leaves with totals 3 and 4
                    // plus a disabled one with 9 give 7.
                    if (recorderItem.isSelectable()
                            && (recorderItem.getTotal() > 0 || recorderItem.hasChatData())) {
                        recorderItem.setEnabled(true);
                        recorderSupportNum += recorderItem.getTotal();
                    } else {
                        recorderItem.setEnabled(false);
                    }
                }
            }
        }
        if (recorderModules != null) {
            recorderModuleItem = findModuleByName("recorder");
            // hasRecorderChecked(false) asks whether any leaf has chat data, and
            // hasRecorderChecked(true) whether any leaf is selectable.
            boolean isRecorderSupportClone = hasRecorderChecked(false);
            boolean recorderSupportBackup = hasRecorderChecked(true);
            if (recorderModuleItem != null) {
                recorderModuleItem.setEnabled(true);
                recorderModuleItem.setVisible(true);
                recorderModuleItem.setCapacitySupported(isRecorderSupportClone);
                recorderModuleItem.setAllSupported(recorderSupportBackup);
                setModuleCount(recorderModuleItem, recorderSupportNum);
                // The recorder module is disabled with 0 items when no recorder leaf is selectable,
                // as the sms module is in applySmsModules.
                if (getRecorderSelectableCount() == 0) {
                    recorderModuleItem.setEnabled(false);
                    recorderModuleItem.setItemCount(0);
                }
            }
        }
    }

    public final long getRecorderCacheSize() {
        // Takes the largest single real-size minus system-media figure, not a sum. Example: leaves
        // of 300 minus 100 and 500 minus 0 give 500. A null list, or all figures at or below 0,
        // give 0.
        if (recorderModules == null) {
            return 0L;
        }
        long cacheSize = 0L;
        for (ContactModuleItem recorder : recorderModules) {
            long size = recorder.getRealSize() - recorder.getSystemMediaSize();
            if (size > cacheSize) {
                cacheSize = size;
            }
        }

        Logger2.debug(TAG, "getRecorderCacheSize maxSize is ", cacheSize);
        return cacheSize;
    }

    /**
     * 获取信息模块及聊天数据库中的信息
     *
     * @param bundleInfo 备份请求和结果传参Bundle实例
     */
    public final void applySmsModules(Bundle bundleInfo) {
        // The list is replaced on each call, unlike the recorder list, which grows;
        // accumulateSmsCount appends each leaf.
        smsModules = new ArrayList<>();
        int smsSupportTotal = 0;
        for (String smsModulesName : chatModuleNames) {
            ContactModuleItem smsItem = createSmsModule(smsModulesName, bundleInfo);
            if (smsItem != null) {
                smsSupportTotal = accumulateSmsCount(smsSupportTotal, smsItem);
            }
        }
        ModuleItem modItem = findModuleByName("sms");
        // Leaves are processed first on purpose: accumulateSmsCount can turn on the bundle-support
        // flag that isFeatureEnabled reads below.
        int checkedCnt = getSmsSelectableCount();
        if (modItem != null) {
            // No selectable leaf disables the sms grid module with 0 items; the count is then
            // overwritten only when the feature flag is on.
            if (checkedCnt == 0) {
                modItem.setEnabled(false);
                modItem.setItemCount(0);
            }
            if (CloneUtil.isFeatureEnabled()) {
                setModuleCount(modItem, smsSupportTotal);
            }
        }
    }

    public final long getRecorderLeafSize() {
        // Sums the selectable recorder leaves through the superclass's sumSelectableSize.
        long recorderSize = sumSelectableSize(recorderModules);
        Logger2.debug(TAG, "getRecorderLeafModuleSize is:", recorderSize);
        return recorderSize;
    }

    public final void applySystemModules(Bundle backupResultInfo) {
        // Fills counts and sizes for the system-data grid modules named in the current kinds, then
        // loads the leaf groups and reports event 1001.
        String[] moduleKinds = getModuleKinds();

        for (String moduleKey : moduleKinds) {
            ModuleItem moduleDetail = findModuleByName(moduleKey);
            // Names the grid lacks, and types already filled by an earlier result, are skipped.
            if (moduleDetail == null) {
                Logger2.debug(TAG, "Not support: ", moduleKey);
                continue;
            }

            if (Boolean.TRUE.equals(valueSetMap.get(moduleDetail.getType()))) {
                Logger2.debugTag(TAG, moduleKey, " value has been set.");
                continue;
            }
            List<Integer> modulesType = new ArrayList<>();
            modulesType.add(500);
            modulesType.add(502);
            modulesType.add(501);
            modulesType.add(521);
            modulesType.add(522);
            // Only types 500, 501, 502, 521 and 522 are read here; other kinds are handled through
            // applyRemainingModules.
            if (modulesType.contains(moduleDetail.getType())) {
                Bundle basicInfoBundle = extractModuleBundle(backupResultInfo, moduleKey, moduleDetail);
                // A missing sub-Bundle has already reset the module to 0 items, enabled and
                // visible; valueSetMap stays unset, so a later result can still fill it.
                if (null != basicInfoBundle) {
                    valueSetMap.put(moduleDetail.getType(), Boolean.TRUE);
                    moduleDetail.setLoaded(true);
                    moduleDetail.setEnabled(true);
                    moduleDetail.setVisible(true);
                    boolean isModuleSupported = CapacityInfo.isModuleSupported(moduleKey);
                    moduleDetail.setCapacitySupported(isModuleSupported);
                    if (!isModuleSupported) {
                        Logger2.debug(TAG, "not support from CapacityInfo: ", moduleKey);
                    }
                    if ("contact".equals(moduleKey)) {
                        // Contact and calendar have their own parsers; every other type reads
                        // "ModuleCount" and "ModuleSize" directly.
                        applyContactInfo(basicInfoBundle, moduleDetail, backupResultInfo);
                    } else if ("calendar".equals(moduleKey)) {
                        parseCalendarInfo(basicInfoBundle, moduleDetail);
                    } else {
                        applyDefaultModuleInfo(basicInfoBundle, moduleDetail);
                    }
                    // Runs after the parser, so for isHwPhone false its count and size replace
                    // what the parser set.
                    fillTotalSizeForNonHuawei(basicInfoBundle, moduleDetail);
                }
            }
        }
        // Uses the same kinds as the loop, so a user selection also limits which leaf groups load.
        applyRemainingModules(backupResultInfo, moduleKinds);
        EventReporter.report(BackupAppManager.getInstance().getApplication(), 1001);
    }

    public final long getSmsLeafSize() {
        long size = sumSelectableSize(smsModules);
        Logger2.debug(TAG, "getSmsLeafModuleSize is:", size);
        return size;
    }

    public final void uncheckIfNotSupported(ModuleItem mod) {
        // Unavailable modules are unchecked and get transfer disabled; available ones keep their
        // state.
        if (!mod.isAvailable()) {
            mod.setChecked(false);
            mod.setTransferEnabled(false);
        }
    }

    @Override
    public void onBundleReady(Bundle data) {
        Logger2.info(TAG, "setGridModulesNumAndSize start");
        if (data == null) {
            Logger2.warn(TAG, "setGridModulesNumAndSize data is null");
            return;
        }

        String kind = BundleUtils.getString(data, "getbackupmoduleinfo");
        if (TextUtils.isEmpty(kind)) {
            Logger2.warn(TAG, "setGridModulesNumAndSize kind is empty");
            return;
        }
        Logger2.debug(TAG, "time test ", "setGridModulesNumAndSize start: ", kind);
        switch (kind) {
            case "appmodule": {
                // The flag is set before the result is handled; applyMediaModule needs it before
                // adding the recorded size.
                appsOtherInfoFlag = true;
                handleAppModuleResult(data);
                // Message 7 goes out before the general message 8 below.
                handler.sendEmptyMessage(7);
                break;
            }
            case "systemmodule": {
                // With isHwPhone true, a Bundle that holds only the type key is an empty result:
                // the method returns before overseasFlag is set and before message 8.
                if (isHwPhone && (data.size() == 1) && data.containsKey("getbackupmoduleinfo")) {
                    Logger2.info(TAG, "system module query result is null");
                    return;
                }
                // Set before applySystemModules so the systemmodule handlers called by
                // setModulesChecked, which all check overseasFlag, now act.
                overseasFlag = true;
                applySystemModules(data);
                break;
            }
            default: {
                Logger2.debug(TAG, "other module kind = ", kind);
                break;
            }
        }
        handler.sendMessage(Message.obtain(null, 8, kind));
        Logger2.debug(TAG, "time test ", "setGridModulesNumAndSize end: ", kind);
    }

    public Map<String, String> buildAppSizeMap(long targetCapacity) {
        // Lists supported apps whose required space is above targetCapacity, as package name to
        // label, in list order. With both app lists null it returns an immutable empty map.
        if (allAppLeafModules == null && riskAppLeafModules == null) {
            return Collections.emptyMap();
        }
        ArrayList<AppInfo2> mList = new ArrayList<>();
        if (allAppLeafModules != null) {
            mList.addAll(allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                mList.addAll(riskAppLeafModules);
            }
        }
        Map<String, String> appSizeMap = new LinkedHashMap<>();
        for (AppInfo2 leaf : mList) {
            if (leaf.isSupported()) {
                long appSize = computeAppDataSize(leaf);
                // Required space comes from computeAppDataSize run through the type 507 policy.
                // Example: a required space of 600 against a capacity of 500 adds the app; 500
                // against 500 does not.
                long requiredSpace = StoragePolicyUtils.calculateRequiredSpace(507, appSize, DataCache.getInstance().isAccessibleNewPhone());
                if (requiredSpace > targetCapacity) {
                    appSizeMap.put(leaf.getPackageName(), leaf.getAppLabel());
                }
            }
        }
        return appSizeMap;
    }

    public final void fillModuleBasics(ModuleItem moduleItem, ProgressModule protocolModuleInfo) {
        // Takes the count and size from getCount and getSize, the same fields fillModuleInfo uses.
        protocolModuleInfo.setDisplayNameStrId(moduleItem.getDisplayNameStrId());
        protocolModuleInfo.setLogicName(moduleItem.getLogicName());
        protocolModuleInfo.setTotal(moduleItem.getCount());
        protocolModuleInfo.setRealSize(moduleItem.getSize());
    }

    /**
     * 从Bundle中获取相应模块的数据
     *
     * @param bundle     获取的Bundle实例
     * @param moduleKey  需要获取的相应模块标识
     * @param moduleItem 待填充的模块数据实例
     * @return 相应模块的数据信息Bundle实例, 或null：未获取到相应模块数据
     */
    public final Bundle extractModuleBundle(Bundle bundle, String moduleKey, ModuleItem moduleItem) {
        Bundle hashMap = null;
        // A missing key or a null sub-Bundle resets the module to 0 items, enabled and visible,
        // and returns null so the caller skips parsing.
        if (bundle.containsKey(moduleKey)) {
            hashMap = BundleUtils.getBundle(bundle, moduleKey);
        }
        if (hashMap == null) {
            moduleItem.setItemCount(0);
            moduleItem.setEnabled(true);
            moduleItem.setVisible(true);
            return null;
        }
        return hashMap;
    }

    public void transferWechat() {
        // Returns only when both lists are null or empty.
        if (allAppLeafModules == null || allAppLeafModules.size() == 0) {
            if (riskAppLeafModules == null || riskAppLeafModules.size() == 0) {
                Logger2.error(TAG, "There is no app to transfer.");
                return;
            }
        }
        List<AppInfo2> mList = new ArrayList<>();
        if (allAppLeafModules != null) {
            mList.addAll(allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                mList.addAll(riskAppLeafModules);
            }
        }
        // Only the first leaf that isWechatApp matches is checked, with both checked-state
        // arguments true, and the "wechat_record" module is checked with it.
        for (AppInfo2 leaf : mList) {
            if (!leaf.isWechatApp()) {
                continue;
            }
            Logger2.info(TAG, "transfer wechat.");
            leaf.setCheckedState(true, true);
            ModuleItem wechatDataMod = findModuleByName("wechat_record");
            if (wechatDataMod != null) {
                wechatDataMod.setChecked(true);
            }
            break;
        }
    }

    public int accumulateSmsCount(int moduleCount, ContactModuleItem smsModule) {
        // Appends the leaf, so smsModules must already be non-null; applySmsModules creates it
        // first. Returns the running count plus this leaf's total when it is enabled.
        smsModules.add(smsModule);
        if ("sms".equals(smsModule.getLogicName())) {
            // The "sms" leaf is enabled only with a positive total and ignores chat data.
            if (smsModule.getTotal() > 0) {
                smsModule.setEnabled(true);
                moduleCount += smsModule.getTotal();
            } else {
                smsModule.setEnabled(false);
            }
        } else {
            // Any chat leaf with a total of 0 or more, or with chat data, marks SMS chat as
            // supported: the flag CloneUtil.isFeatureEnabled reads (sms sent as leaf items).
            if (smsModule.getTotal() >= 0) {
                DataGridSelectOperation.setBundleSupport(true);
            } else if (smsModule.hasChatData()) {
                DataGridSelectOperation.setBundleSupport(true);
            }
            // Each non-sms leaf sets UiUtil.setDarkMode to its own enabled result, so the last
            // such leaf processed decides the final value.
            if (smsModule.isSelectable() && (smsModule.hasChatData() || smsModule.getTotal() > 0)) {
                smsModule.setEnabled(true);
                UiUtil.setDarkMode(true);
                moduleCount += smsModule.getTotal();
            } else {
                UiUtil.setDarkMode(false);
                smsModule.setEnabled(false);
            }
            Logger2.debug(TAG, "smsChat is Support: ", smsModule.hasChatData(), " total num : ", smsModule.getTotal());
        }
        return moduleCount;
    }

    public void cancelTransferApps(Set<String> packageName) {
        // A null set or no app lists changes nothing. Matching leaves have their transfer
        // cancelled.
        if (packageName == null) {
            return;
        }
        if (allAppLeafModules == null && riskAppLeafModules == null) {
            return;
        }
        ArrayList<AppInfo2> mList = new ArrayList<>();
        if (allAppLeafModules != null) {
            mList.addAll(allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                mList.addAll(riskAppLeafModules);
            }
        }
        for (AppInfo2 leaf : mList) {
            if (!packageName.contains(leaf.getPackageName())) {
                continue;
            }
            // "com.tencent.mm" goes through cancelWechatTransfer, which also cancels the
            // "wechat_record" module.
            if ("com.tencent.mm".equals(leaf.getPackageName())) {
                cancelWechatTransfer();
                continue;
            }
            leaf.cancelTransfer();
        }
    }

    public int getWechatTipType() {
        // Returns a tip code: 0 for none, 1, 2 or 3. An empty grid gives 0.
        if (EmptyChecks.isCollectionEmpty(gridModules)) {
            Logger2.info(TAG, "gridModules is null");
            return 0;
        }
        for (ModuleItem moduleItem : gridModules) {
            // Only types 507 and 526 matter. A supported module, or any module when the new-phone
            // feature is on, returns 0 once its app list is loaded with no matching app; an
            // unsupported one with the feature off returns 0 at once.
            if (moduleItem.getType() != 507
                    && moduleItem.getType() != 526) {
                continue;
            }
            if (moduleItem.isSupported() || DataCache.getInstance().isNewPhoneFeatureEnabled()) {
                if (hasUnfinishedWechat(moduleItem)) {
                    return 0;
                }
                continue;
            }
            Logger2.info(TAG, "app Modules is not checked");
            return 0;
        }
        // With isHwPhone false no tip is shown.
        if (!isHwPhone) {
            Logger2.info(TAG, "This phone isn't huawei phone, needn't show wechat transfer tip.");
            return 0;
        }
        // The package is checked on the local device; if it is not installed the result is 0.
        if (UiUtil.isPackageInstalled(BackupAppManager.getInstance().getApplication(), "com.tencent.mm")) {
            // A new phone without feature F0 gives 1 before any version check.
            if (!DataCache.getInstance().isNewPhoneSupportFeatureF0()) {
                Logger2.info(TAG, "new phone is not support WeChat record trans, cancel transfer wechat.");
                return 1;
            }
            int oldPhoneWechatVer = getLocalWechatVersion(BackupAppManager.getInstance().getApplication());
            int newPhoneWechatVer = getNewPhoneWechatVersion();
            int resultWechat = compareWechatVersion(oldPhoneWechatVer, newPhoneWechatVer);
            // With the new-phone feature on, any result other than -2 gives 3 at once. Example:
            // versions 800 and 900 compare as 1 and give 3 with the feature on, 2 with it off.
            if (DataCache.getInstance().isNewPhoneFeatureEnabled()
                    && resultWechat != -2) {
                return 3;
            }
            return getWechatTipFromVersion(resultWechat);
        }
        return 0;
    }

    public final void updateSystemModuleSize(String modKind, ModuleItem moduleItem) {
        // The leaf-free refresh runs only for a "systemmodule" result once overseasFlag is set,
        // and uses the module's own check state.
        if ("systemmodule".equals(modKind) && overseasFlag) {
            updateGridDbItem(moduleItem, moduleItem.getChecked());
        }
    }

    /**
     * 根据微信版本比较结果获取提示类型
     *
     * @param compareResult 比较结果 0 相等  -1 老手机版本高 1 新手机版本高 -2 新手机未安装微信
     * @return 需要提示的类型 0 为不提示，2 新机微信版本过高，3 提示聊天记录会被覆盖
     */
    public final int getWechatTipFromVersion(int compareResult) {
        // -2 gives 0, 1 gives 2, and 0 or -1 give 3, unless the new phone's start type is 1, which
        // gives 0.
        int result = 0;
        if (compareResult == -2) {
            Logger2.info(TAG, "new phone don't have wechat app.");
        } else if (compareResult == 1) {
            Logger2.info(TAG, "new phone wechat version is high, the app data maybe isn't compatible.");
            result = 2;
        } else {
            if (DataCache.getInstance().getNewPhoneStartType() == 1) {
                Logger2.info(TAG, "new phone is OOBE, no need to show tips that wechat chat records will be coverd.");
            } else {
                Logger2.info(TAG, "Need to show user tips that wechat chat records will be coverd.");
                result = 3;
            }
        }
        return result;
    }

    public final int compareWechatVersion(int oldPhoneWechatVer, int newPhoneWechatVer) {
        // -2 is the sentinel from getNewPhoneWechatVersion and is tested before any comparison. A
        // local version of 0 from getLocalWechatVersion compares as lower, giving 1.
        if (newPhoneWechatVer == -2) {
            return -2;
        } else if (oldPhoneWechatVer > newPhoneWechatVer) {
            return -1;
        } else if (oldPhoneWechatVer < newPhoneWechatVer) {
            return 1;
        }
        return 0;
    }

    public final void parseAbroadApps(Bundle packageInfo) {
        // Adds one app leaf per entry of the JSON array under "abroadApp", only when the new phone
        // supports it. These are appended after the regular leaves, because applyAppPackageInfo
        // calls loadAppPackages first.
        if (!DataCache.getInstance().isNewPhoneSupportAbroadApp()) {
            return;
        }
        try {
            String apps = packageInfo.getString("abroadApp");
            JSONArray array = new JSONArray(apps);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                boolean isSupportClone = obj.getBoolean("isSupportClone");
                String label = obj.getString("pkgLableName");
                String packageName = obj.getString("pkgName");
                Long apkSize = obj.getLong("apkSize");
                Long dataSize = obj.getLong("dataSize");
                String iconFileName = obj.getString("iconFile");
                AppInfo2 abroad = new AppInfo2(507, packageName, true);
                // The icon is read from the app's files directory; if the file is absent, the
                // platform default app icon is used.
                String path = String.valueOf(BackupAppManager.getInstance().getApplication().getFilesDir())
                        + File.separator + "AppIcon/com.easy.abroad" + File.separator + iconFileName;
                if (new File(path).exists()) {
                    Bitmap bitmap = IconLoader.loadIcon(path, null);
                    abroad.setIcon(new BitmapDrawable(BackupAppManager.getInstance().getApplication()
                            .getResources(), bitmap));
                } else {
                    abroad.setIcon(Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon));
                }
                // An entry is checked exactly when it supports clone; its size is the APK size
                // plus the data size.
                abroad.setSupportedFlag(isSupportClone);
                abroad.setChecked(isSupportClone);
                abroad.setLabel(label);
                abroad.setPackageName(packageName);
                abroad.setApkSize(apkSize);
                abroad.setFromAbroad(true);
                abroad.setSize(apkSize + dataSize);
                allAppLeafModules.add(abroad);
            }
        } catch (JSONException e) {
            Logger2.error(TAG, "parse json error");
        } catch (Exception e) {
            Logger2.error(TAG, "init abroadApp error");
        }
    }

    /**
     * 加载应用程序包名，组装应用对象。
     */
    public void loadAppPackages() {
        // Appends one leaf per package name; the installed flag tells whether DataCache's
        // single-app list holds that package. Calling it twice adds each package again.
        if (packageList == null) {
            return;
        }
        if (allAppLeafModules == null) {
            allAppLeafModules = new ArrayList<>();
        }
        for (String pkg : packageList) {
            boolean installed = isInstalledPackage(pkg);
            AppInfo2 leaf = new AppInfo2(507, pkg, installed);
            allAppLeafModules.add(leaf);
        }
    }

    @Override
    public void setAllAppsChecked(boolean checked) {
        // isSupport starts as the same test setAppsChecked uses, but may grow inside the loop.
        if (allAppLeafModules == null) {
            return;
        }
        boolean isSupport = false;
        if (isNewPhoneAppDataSupported() && CloneUiUtil.isSingleModuleSupported()) {
            isSupport = true;
        }
        Logger2.debug(TAG, "setAllAppLeafModuleChecked : ",
                isNewPhoneAppDataSupported(), " / ", CloneUiUtil.isSingleModuleSupported());
        try {
            List<String> packageList = new ArrayList<>();
            for (AppInfo2 appInfo2 : allAppLeafModules) {
                if (appInfo2 == null) {
                    continue;
                }
                // Apps in lockedApps are always unchecked. System apps are unchecked whenever
                // isRestoreEnabled is true, whatever checked is.
                if (lockedApps != null && lockedApps.contains(appInfo2)) {
                    appInfo2.setCheckedState(false, isSupport);
                } else if (appInfo2.isSystemApp()) {
                    if (DataCache.getInstance().isRestoreEnabled()) {
                        appInfo2.setCheckedState(false, isSupport);
                    } else {
                        appInfo2.setCheckedState(checked, isSupport);
                    }
                } else {
                    // For isHwPhone false and packages accepted by isSupportedPackage, isSupport
                    // is ORed with the external-data flag; once true it stays true for every later
                    // app in this loop.
                    if (!isHwPhone && WhatsAppExternalUtils.isSupportedPackage(appInfo2.getPackageName())) {
                        isSupport |= DataCache.getInstance().isSupportWhatsAppExternalData();
                        appInfo2.setCheckedState(checked, isSupport);
                    } else if (packageList.contains(appInfo2.getPackageName()) && appInfo2.isDuplicate()) {
                        appInfo2.setCheckedState(false, isSupport);
                    } else {
                        appInfo2.setCheckedState(checked, isSupport);
                    }
                }
                // Recorded after deciding, so only earlier leaves count as seen. This list is
                // local and hides the packageList field.
                packageList.add(appInfo2.getPackageName());
            }
        } catch (ConcurrentModificationException exception) {
            Logger2.error(TAG, "ConcurrentModificationException happen");
        }
    }

    public final boolean isInstalledPackage(String pkg) {
        // Scans the whole list without stopping at a match; true if any entry matches.
        List<SingleAppInfo> appInfoList = DataCache.getInstance().getSingleAppInfos();
        boolean result = false;
        if (null != appInfoList) {
            for (SingleAppInfo appInfo : appInfoList) {
                if (appInfo.comparePackageName(pkg)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public final boolean hasRecorderChecked(boolean flag) {
        // true asks whether any leaf is selectable, false whether any leaf has chat data; a null
        // list gives false.
        if (recorderModules == null) {
            Logger2.warn(TAG, "isRecorderSupportClone recorderDbModules is null not support clone");
            return false;
        }
        boolean result = false;
        for (ContactModuleItem contactModule : recorderModules) {
            if (flag ? contactModule.isSelectable() : contactModule.hasChatData()) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void setSdGalleryChecked(boolean isChecked) {
        GalleryModuleOperation.getInstance().setAllSdModulesChecked(isChecked, this);
    }

    public final void applyContactModule(String moduleKind, ModuleItem moduleItem) {
        // Acts only for "systemmodule" results after overseasFlag is set: pushes the check state
        // to contacts, then sets the size and count from the checked ones.
        if ("systemmodule".equals(moduleKind) && overseasFlag) {
            setContactsChecked(moduleItem.getChecked());
            applyModuleSize(moduleItem, getCheckedContactSize(), getContactCheckedCount());
        }
    }

    public final void applyGalleryModule(ModuleItem moduleItem) {
        // Needs both the gallery leaves and overseasFlag; a positive leaf total replaces the
        // estimate, a 0 total keeps it.
        if (mediaModulesInited && overseasFlag) {
            setGalleryChecked(moduleItem.getChecked());
            if (getGalleryLeafSize() > 0) {
                moduleItem.setEstimatedSize(getGalleryLeafSize());
            }

            updateBaseModuleItems(moduleItem, getCheckedGallerySize(), getCheckedGalleryNames());
        }
    }

    /**
     * 添加信息模块信息，只添加一次
     */
    public final void addContactsOnce(CloneDataInfo cloneDataInfo) {
        // Builds from smsModules, not contactModules, and only selected leaves; an empty result
        // adds nothing but still sets the guard.
        if (contactsInfoAdded) {
            return;
        }
        List<CloneDataItem> contactsItem = buildCheckedItems(smsModules);
        if (!contactsItem.isEmpty()) {
            cloneDataInfo.addModulesInfo(contactsItem);
        }
        contactsInfoAdded = true;
    }

    public final void applyMediaModule(String moduleKind, ModuleItem moduleItem) {
        // Only "mediamodule" results with media leaves in place update the check state.
        if ("mediamodule".equals(moduleKind) && mediaModulesInited) {
            setModuleChecked(moduleItem, moduleItem.getChecked());

            // The recorded size is added only once the app info, SD media and media loads are all
            // done.
            if (appsOtherInfoFlag
                    && sdMediaModulesInited
                    && mediaLoaded) {
                addWeChatRecordSize();
            }
        }
    }

    @Override
    public ContactModuleItem createContactModule(String moduleKey, Bundle bundle) {
        // The superclass builds the leaf; CapacityInfo then sets its support flag by key.
        ContactModuleItem queriedModule = super.createContactModule(moduleKey, bundle);
        return CapacityInfo.applySupportFlag(queriedModule, moduleKey);
    }

    /**
     * 应用列表已加载完成且其中没有微信时返回true
     */
    public final boolean hasUnfinishedWechat(ModuleItem gridModule) {
        // false until the module is loaded and at least one app list exists; after that, true only
        // if no leaf in the merged list matches isWechatApp.
        if (!gridModule.isLoaded() || (allAppLeafModules == null && riskAppLeafModules == null)) {
            return false;
        }
        Logger2.info(TAG, "riskAppLeafModules is load finish");
        ArrayList<AppInfo2> mList = new ArrayList<>();
        if (allAppLeafModules != null) {
            mList.addAll(allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                mList.addAll(riskAppLeafModules);
            }
        }
        for (AppInfo2 module : mList) {
            if (module.isWechatApp()) {
                return false;
            }
        }
        Logger2.info(TAG, "riskAppLeafModules wechat is: false");
        return true;
    }

    public final void applyMoreModule(String moduleKind, ModuleItem moduleItem) {
        // Same pattern as applyRecorderModule, for the "more" leaves: push the check state, set a
        // positive estimate, then refresh from the checked leaves.
        if ("systemmodule".equals(moduleKind) && overseasFlag) {
            setMoreChecked(moduleItem.getChecked());
            if (getMoreLeafModuleSize() > 0) {
                moduleItem.setEstimatedSize(getMoreLeafModuleSize());
            }

            updateBaseModuleItems(moduleItem, getCheckedMoreSize(), getCheckedMoreNames());
        }
    }

    /**
     * 获取剩余传输时间，最小为1
     *
     * @return 剩余时间
     */
    public final long getRemainTime() {
        // Timed over SpaceCache's full module list, not this grid. Example: a computed 0 becomes
        // 1.
        long remainTime = ReceiveProgressCalculator.calcRemainingTime(SpaceCache.getInstance().getAllModules(), TransferMode.SEND);
        if (remainTime <= 0) {
            Logger2.error(TAG, "remain time <= 0");
            remainTime = 1L;
        }
        return remainTime;
    }

    public final void applyRecorderModule(String moduleKind, ModuleItem moduleItem) {
        // Acts only for "systemmodule" results after overseasFlag is set.
        if ("systemmodule".equals(moduleKind) && overseasFlag) {
            setRecorderChecked(moduleItem.getChecked());
            if (getRecorderLeafSize() > 0) {
                moduleItem.setEstimatedSize(getRecorderLeafSize());
            }

            updateBaseModuleItems(moduleItem, getCheckedRecorderSize(), getCheckedRecorderNames());
        }
    }

    @Override
    public ContactModuleItem createMoreModule(String moduleKey, Bundle bundle) {
        // CapacityInfo marks the leaf's support by the same key used to build it.
        ContactModuleItem queriedModule = super.createMoreModule(moduleKey, bundle);
        return CapacityInfo.applySupportFlag(queriedModule, moduleKey);
    }

    /**
     * 取消勾选微信相关的应用
     */
    public void cancelWechatTransfer() {
        // Returns only when both lists are null or empty; otherwise cancels the first leaf that
        // isWechatApp matches, together with the "wechat_record" module.
        if (allAppLeafModules == null || allAppLeafModules.isEmpty()) {
            if (riskAppLeafModules == null || riskAppLeafModules.isEmpty()) {
                Logger2.error(TAG, "There is no app to transfer.");
                return;
            }
        }

        ArrayList<AppInfo2> mList = new ArrayList<>();
        if (allAppLeafModules != null) {
            mList.addAll(allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                mList.addAll(riskAppLeafModules);
            }
        }
        for (AppInfo2 leaf : mList) {
            if (!leaf.isWechatApp()) {
                continue;
            }
            Logger2.info(TAG, "Cancel transfer wechat.");
            leaf.cancelTransfer();
            ModuleItem wechatDataMod = findModuleByName("wechat_record");
            if (wechatDataMod != null) {
                wechatDataMod.cancelTransfer();
            }
            break;
        }
    }

    public final void applySmsModule(String moduleKind, ModuleItem moduleItem) {
        // With the feature flag on, the check state goes to the sms leaves; with it off the module
        // is refreshed without leaves, as type 501 is.
        if ("systemmodule".equals(moduleKind) && overseasFlag) {
            if (CloneUtil.isFeatureEnabled()) {
                setSmsChecked(moduleItem.getChecked());
                if (getSmsLeafSize() > 0) {
                    moduleItem.setEstimatedSize(getSmsLeafSize());
                }

                updateBaseModuleItems(moduleItem, getCheckedSmsSize(), getCheckedSmsNames());
            } else {
                updateSystemModuleSize(moduleKind, moduleItem);
            }
        }
    }

    @Override
    public ContactModuleItem createSmsModule(String moduleKey, Bundle bundle) {
        // CapacityInfo marks the leaf's support by the same key used to build it.
        ContactModuleItem queriedModule = super.createSmsModule(moduleKey, bundle);
        return CapacityInfo.applySupportFlag(queriedModule, moduleKey);
    }

    public final void addSmsItems(ModuleItem moduleItem, ArrayList<ProgressModule> modules) {
        // Used for type 500: the merged contact entries from buildSmsLeafModules.
        modules.addAll(buildSmsLeafModules(moduleItem));
    }

    public final int getNewPhoneWechatVersion() {
        // Looks for either of two package names in DataCache's single-app list and returns the
        // first match's version code, or -2 when none matches or the list is empty.
        List<SingleAppInfo> appInfoList = DataCache.getInstance().getSingleAppInfos();
        int result = -2;
        if (EmptyChecks.isCollectionNotEmpty(appInfoList)) {
            for (SingleAppInfo appInfo : appInfoList) {
                if (appInfo.comparePackageName("com.tencent.mm") || appInfo.comparePackageName("com.tencent.wechat")) {
                    result = appInfo.getVerCode();
                    break;
                }
            }
        }
        Logger2.debug(TAG, "newPhoneWechatVersion is:", result);
        return result;
    }

    @Override
    public ContactModuleItem createRecorderModule(String recorderName, Bundle bundle) {
        // CapacityInfo marks the leaf's support by its recorder name.
        ContactModuleItem queriedModule = super.createRecorderModule(recorderName, bundle);
        return CapacityInfo.applySupportFlag(queriedModule, recorderName);
    }

    public final void addMoreModules(ArrayList<ProgressModule> moduleList) {
        // moreProgressAdded makes the "more" progress entries go in once per list being built.
        // Later 508 modules of that list add nothing.
        if (!moreProgressAdded) {
            ArrayList<ProgressModule> moduleInfo = buildMoreModules();
            moduleList.addAll(moduleInfo);
            moreProgressAdded = true;
        }
    }

    public final int getLocalWechatVersion(Context applicationContext) {
        int result = 0;
        try {
            // Any failure, including the package being absent, leaves the result at 0.
            result = applicationContext.getApplicationContext().getPackageManager()
                    .getPackageInfo("com.tencent.mm", 0).versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger2.errorCode(TAG, "getLocalWechatVersion error NameNotFoundException :", 0);
        } catch (Exception e) {
            Logger2.errorCode(TAG, "getLocalWechatVersion error Exception: ", 0);
        }
        Logger2.debug(TAG, "oldPhoneWeChatVersion is:", result);
        return result;
    }

    public final void addAppModules(ModuleItem gridModule, ArrayList<ProgressModule> progressModules, ProgressModule prgrMoudel) {
        // Used for type 502. With the feature flag on, the sms leaves are listed one by one;
        // otherwise one entry describes the whole module.
        if (CloneUtil.isFeatureEnabled()) {
            progressModules.addAll(buildSmsModules());
        } else {
            if (smsModules != null && smsModules.size() > 0) {
                // The name id comes from the first sms leaf when one exists, otherwise from the
                // grid module.
                prgrMoudel.setDisplayNameStrId(smsModules.get(0).getDisplayNameStrId());
            } else {
                prgrMoudel.setDisplayNameStrId(gridModule.getDisplayNameStrId());
            }
            prgrMoudel.setLogicName(gridModule.getLogicName());
            prgrMoudel.setTotal(gridModule.getCount());
            prgrMoudel.setRealSize(gridModule.getSize());
            progressModules.add(prgrMoudel);
        }
    }

    /**
     * 更新重要的安装包信息
     */
    public final void applyAppPackageInfo(Bundle packageInfo, ModuleItem appModule) {
        if (packageInfo == null) {
            Logger2.error(TAG, "packageInfo is null");
            return;
        }
        // The package list is replaced by the one in the Bundle and sets the module's item count.
        packageList = BundleUtils.getStringList(packageInfo, "AppPackageList");
        Logger2.info(TAG, "get appPackageList");
        if (packageList != null) {
            int appCount = packageList.size();
            appModule.setItemCount(appCount);
            // With no packages the load counts as done at once: the module is marked loaded, the
            // leaf lists are computed and message 3 is sent, all before loadAppPackages runs.
            if (appCount == 0) {
                markLoaded();
                calcAppLeafModules();
                handler.sendEmptyMessage(3);
            }
        }
        // The flag is true only for an "APPDataFlag" of exactly 1.
        appRiskFlag = BundleUtils.getInt(packageInfo, "APPDataFlag") == 1;
        loadAppPackages();
        parseAbroadApps(packageInfo);
    }

    /**
     * 返回已选应用中迁移所需的最大空间
     *
     * @return 预估迁移的最大容量
     */
    public long getMaxAppSize() {
        // No app lists give 0; otherwise the largest required space over supported apps, using
        // computeAppDataSize and the type 507 policy.
        if (allAppLeafModules == null && riskAppLeafModules == null) {
            return 0L;
        }
        ArrayList<AppInfo2> mList = new ArrayList<>();
        if (allAppLeafModules != null) {
            mList.addAll(allAppLeafModules);
        }
        // riskAppLeafModules joins the scan only when the new-phone feature is on. The same rule holds
        // in every method that merges the two app lists.
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                mList.addAll(riskAppLeafModules);
            }
        }
        long maxTmpSize = 0L;
        for (AppInfo2 leaf : mList) {
            if (!leaf.isSupported()) {
                continue;
            }
            long appSize = computeAppDataSize(leaf);
            long tmpSize = StoragePolicyUtils.calculateRequiredSpace(507, appSize, DataCache.getInstance().isAccessibleNewPhone());
            if (tmpSize > maxTmpSize) {
                maxTmpSize = tmpSize;
            }
        }
        return maxTmpSize;
    }

    /**
     * 解析日历模块信息，需要时扣除Gmail日历数量
     */
    public final void parseCalendarInfo(Bundle moduleInfo, ModuleItem moduleData) {
        // Deducts the "gmailCalendarCount" entry only when isGmailNeedCount is false. Example: 40
        // with 5 gives 35 in that case; otherwise 40 stays.
        if (moduleInfo.containsKey("ModuleCount")) {
            int count = BundleUtils.getInt(moduleInfo, "ModuleCount");
            boolean isGmailNeedCount = BackupUtils.hasGmailCalendar(BackupAppManager.getInstance().getApplication())
                    && !DataCache.getInstance().isBothCalendarSupportPersonalAccount();
            Logger2.debug(TAG, "parseCalendarInfo isGmailNeedCount:", isGmailNeedCount);
            if (!isGmailNeedCount && moduleInfo.containsKey("gmailCalendarCount")) {
                int gmailCount = BundleUtils.getInt(moduleInfo, "gmailCalendarCount");
                Logger2.debug(TAG, "parseCalendarInfo totalCount:", count, " gmailCount:", gmailCount);
                count -= gmailCount;
            }
            moduleData.setItemCount(count);
        }
        if (moduleInfo.containsKey("ModuleSize")) {
            // A missing "ModuleSize" leaves the size unchanged.
            moduleData.setSize(moduleInfo.getLong("ModuleSize"));
        }
    }

    public final long getMaxAppSizeExcluding(Set<String> ignorePackages) {
        // Unlike getMaxAppSize, unsupported apps count here too; ignorePackages must be non-null.
        if (allAppLeafModules == null && riskAppLeafModules == null) {
            return 0L;
        }
        ArrayList<AppInfo2> mList = new ArrayList<>();
        if (allAppLeafModules != null) {
            mList.addAll(allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (riskAppLeafModules != null) {
                mList.addAll(riskAppLeafModules);
            }
        }
        long maxTmpSize = 0L;
        for (AppInfo2 leaf : mList) {
            if (ignorePackages.contains(leaf.getPackageName())) {
                continue;
            }
            long appSize = computeAppDataSize(leaf);
            long tmpSize = StoragePolicyUtils.calculateRequiredSpace(507, appSize, DataCache.getInstance().isAccessibleNewPhone());
            if (tmpSize > maxTmpSize) {
                maxTmpSize = tmpSize;
            }
        }
        return maxTmpSize;
    }

    /**
     * 更新重要的联系人信息
     */
    public final void applyContactInfo(Bundle contactsInfo, ModuleItem moduleData, Bundle packageInfo) {
        // parseContactBundle gets both the contact sub-Bundle and the full result; a null answer
        // leaves the module unchanged.
        BaseBundle bundle = parseContactBundle(contactsInfo, packageInfo);
        if (bundle != null) {
            moduleData.setItemCount(bundle.getInt("ModuleCount"));
            moduleData.setSize(bundle.getLong("ModuleSize"));
        }
    }

    /**
     * 获取单个应用的数据大小，已选中且有应用数据大小时取两者的最大值
     *
     * @param appInfo 应用信息
     * @return 应用的数据大小
     */
    @SuppressLint("AvoidMax/Min")
    public final long computeAppDataSize(AppInfo2 appInfo) {
        // Starts from the app size, taking off the recorded size for the matching app.
        long appSize = appInfo.getAppSize();
        if (appInfo.isWechatApp()) {
            appSize -= wechatRecordSize;
        }
        // A supported app with positive app data size replaces the figure with the larger of the
        // raw data size and the app data size, dropping the subtraction. Example: size 1000,
        // recorded 300, raw 600, data 400 give 600; unsupported gives 700.
        if (appInfo.isSupported() && appInfo.getAppDataSize() > 0L) {
            appSize = Math.max(appInfo.getDataSizeRaw(), appInfo.getAppDataSize());
        }
        return appSize;
    }

    public final void applyDefaultModuleInfo(Bundle moduleInfo, ModuleItem moduleData) {
        // Each key is read only if present; a missing key keeps the previous value.
        if (moduleInfo.containsKey("ModuleCount")) {
            moduleData.setItemCount(moduleInfo.getInt("ModuleCount"));
        }
        if (moduleInfo.containsKey("ModuleSize")) {
            moduleData.setSize(moduleInfo.getLong("ModuleSize"));
        }
    }

    @Override
    public void setAppsGroup(List<String> packageList) {
        super.setAppsGroup(packageList);
        // Set after the superclass has taken the list, which stops later risk queries from
        // loadAllAppsInfo.
        appListLoaded = true;
    }

    /**
     * The app list and its sizes are in (the grid's onAppDataGetDone): checkAppModuleLoaded may now
     * refresh the app module, and the module counts as loaded.
     */
    public void setAppModulesNum() {
        Logger2.info(TAG, "Set app modules num and size.");
        // The enable flag is set first, then the 507 module is marked for refresh if the grid has
        // one.
        appUpdateEnabled = true;
        ModuleItem appModule = findModuleByType(507);
        if (appModule != null) {
            appModule.setNeedRefresh(true);
        }
    }

    /**
     * The non-Harmony app list is known: updateRiskAppModule refreshes the 526 module only once it
     * is loaded.
     */
    public void markNonHarmonyAppsLoaded() {
        // Only marks the 526 module, if present; the refresh itself happens elsewhere.
        ModuleItem module = findModuleByType(526);
        if (module != null) {
            module.setNeedRefresh(true);
        }
    }

    /**
     * The new phone's answer to queryAppRiskInfo: the packages it reports at risk. Each matching
     * app gets risk type 1, which calcAppLeafModules moves into riskAppLeafModules.
     *
     * @param riskPackages package names
     */
    public void setAppRiskList(List<String> riskPackages) {
        // Holds LOCK while marking, so it does not run at the same time as other code holding that
        // lock. Only allAppLeafModules is scanned; a null list or answer changes nothing.
        synchronized (LOCK) {
            if (allAppLeafModules == null || riskPackages == null) {
                return;
            }
            for (AppInfo2 app : allAppLeafModules) {
                if (riskPackages.contains(app.getPackageName())) {
                    app.setRiskType(1);
                }
            }
        }
    }

    public final List<AppRiskInfoQuery> buildAppRiskQueries() {
        // Returns null, not an empty list, when there is no package list. Otherwise each package
        // is paired with its installed version code.
        if (packageList == null) {
            return null;
        }
        List<AppRiskInfoQuery> queries = new ArrayList<>();
        for (String packageName : packageList) {
            int localVersionCode = UiUtil.getInstalledVersionCode(packageName);
            queries.add(new AppRiskInfoQuery(packageName, localVersionCode));
        }
        return queries;
    }

    public final void addModulesToInfo(List<ModuleItem> modulesList, CloneDataInfo cloneDataInfo) {
        // Apps are added for every 507 or 526 module met. Types 500, 502, 508 and 523 go through
        // once-only guards, and any type without a case, such as 528, adds nothing.
        for (ModuleItem moduleItem : modulesList) {
            switch (moduleItem.getType()) {
                case 526: {
                    cloneDataInfo.addAppsInfo(buildNoTransAppItems());
                    break;
                }
                case 507: {
                    cloneDataInfo.addAppsInfo(buildAppItems());
                    break;
                }
                case 500: {
                    addContactModuleInfo(moduleItem, cloneDataInfo);
                    break;
                }
                case 501:
                case 503:
                case 504:
                case 505:
                case 506:
                case 511:
                case 512:
                case 513:
                case 514:
                case 515:
                case 516:
                case 517:
                case 521:
                case 522: {
                    cloneDataInfo.addModulesInfo(new CloneDataItem(moduleItem, moduleItem.getType()));
                    break;
                }
                case 508: {
                    addMoreInfo(cloneDataInfo);
                    break;
                }
                case 502: {
                    addModuleInfo(moduleItem, cloneDataInfo);
                    break;
                }
                case 523: {
                    addRecorderInfo(cloneDataInfo);
                    break;
                }
                case 524: {
                    addGalleryInfo(cloneDataInfo);
                    break;
                }
                case 525: {
                    addGallerySdInfo(cloneDataInfo);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public final ArrayList<ProgressModule> buildModuleList(ModuleItem mod, int modType,
                                                           ProgressModule progressModule) {
        // Turns one grid module into progress entries: some types expand into leaf lists, others
        // use the filled template, and unknown types give an empty list.
        ArrayList<ProgressModule> modules = new ArrayList<>(10);
        switch (modType) {
            case 507: {
                modules.addAll(getAppProgressModules());
                break;
            }
            case 500: {
                addSmsItems(mod, modules);
                break;
            }
            case 501:
            case 503:
            case 504:
            case 505:
            case 506:
            case 511:
            case 512:
            case 513:
            case 514:
            case 515:
            case 516:
            case 517:
            case 521:
            case 522: {
                fillModuleInfo(mod, progressModule);
                modules.add(progressModule);
                break;
            }
            case 508: {
                // Adds nothing if this list already got the "more" entries (see addMoreModules).
                addMoreModules(modules);
                break;
            }
            case 502: {
                addAppModules(mod, modules, progressModule);
                break;
            }
            case 523: {
                modules.addAll(buildRecorderModules());
                break;
            }
            case 524: {
                modules.addAll(buildGalleryModules());
                break;
            }
            case 525: {
                modules.addAll(buildGallerySdModules());
                break;
            }
            // Type 528 gets a progress entry here but no item in addModulesToInfo.
            case 528: {
                fillModuleBasics(mod, progressModule);
                modules.add(progressModule);
                break;
            }
            case 526: {
                modules.addAll(getRiskAppProgressModules());
                break;
            }
            default: {
                break;
            }
        }
        return modules;
    }

    public final void addContactModuleInfo(ModuleItem moduleItem, CloneDataInfo cloneDataInfo) {
        // The grid item and its contactFA leaf go in together, once per instance.
        if (!contactFaAdded) {
            cloneDataInfo.addModulesInfo(new CloneDataItem(moduleItem, moduleItem.getType()));
            cloneDataInfo.addModulesInfo(buildContactFaItems(contactModules));
            contactFaAdded = true;
        }
    }

    public final ArrayList<ProgressModule> buildSmsLeafModules(ModuleItem moduleData) {
        // Built from contactModules and reported as type 500.
        return buildGroupedModules(contactModules, moduleData, 500);
    }

    public final void addRecorderInfo(CloneDataInfo cloneDataInfo) {
        // Adds the selected recorder leaves once; an empty selection still sets the guard.
        if (!recorderInfoAdded) {
            List<CloneDataItem> recorderData = buildCheckedItems(recorderModules);
            cloneDataInfo.addModulesInfo(recorderData);
            recorderInfoAdded = true;
        }
    }

    public final ArrayList<ProgressModule> buildGroupedModules(List<? extends ModuleItem> modules,
                                                               ModuleItem categoryMaster, int targetCategory) {
        // Merges supported leaves by logic name, using categoryMaster's name when a leaf has none,
        // so categoryMaster must be non-null then. A null list gives an empty result.
        if (modules == null) {
            return new ArrayList<>(0);
        }

        final int INITIAL_CAPACITY = modules.size();
        Map<String, ProgressModule> mergedModules = new LinkedHashMap<>(INITIAL_CAPACITY);

        for (ModuleItem sourceModule : modules) {
            if (!sourceModule.isSupported()) {
                continue;
            }
            String effectiveKey = (sourceModule.getLogicName() == null)
                    ? categoryMaster.getLogicName()
                    : sourceModule.getLogicName();
            ProgressModule tempModule = new ProgressModule();
            tempModule.setDisplayNameStrId(sourceModule.getDisplayNameStrId());
            tempModule.setType(targetCategory);
            tempModule.setState(14);
            tempModule.setLogicName(effectiveKey);
            tempModule.setTotal(sourceModule.getTotal());
            tempModule.setRealSize(sourceModule.getRealSize());
            tempModule.setSystemMediaSize(sourceModule.getSystemMediaSize());
            // The first leaf with a key keeps its display name id; later ones only add their
            // totals and sizes. Example: two "contact" leaves with totals 10 and 5 give one entry
            // with 15, in first-seen order.
            if (!mergedModules.containsKey(effectiveKey)) {
                mergedModules.put(effectiveKey, tempModule);
                continue;
            }
            ProgressModule existing = mergedModules.get(effectiveKey);
            existing.setTotal(existing.getTotal() + sourceModule.getTotal());
            existing.setRealSize(existing.getRealSize() + sourceModule.getRealSize());
            existing.setSystemMediaSize(existing.getSystemMediaSize() + sourceModule.getSystemMediaSize());
        }
        ArrayList<ProgressModule> output = new ArrayList<>(mergedModules.values());
        return output;
    }

    public final void addMoreInfo(CloneDataInfo cloneDataInfo) {
        // Adds the selected "more" leaves once; an empty selection still sets the guard.
        if (!moreInfoAdded) {
            List<CloneDataItem> moreItems = buildCheckedItems(moreModules);
            cloneDataInfo.addModulesInfo(moreItems);
            moreInfoAdded = true;
        }
    }
}
