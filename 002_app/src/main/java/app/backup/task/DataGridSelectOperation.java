/*
 * Keeps the state behind a data-clone selection screen: a top-level grid of data modules, the
 * child lists under some of those modules, and the lists of apps, with their counts, checked sizes
 * and check flags kept in step as data arrives. Grids are built from SpaceCache module maps
 * filtered by phone and peer capabilities, then filled through remote-service queries whose
 * replies come back through handleMessage and the public setters. App info loads in two halves:
 * sizes through AppSizeRunnable tasks counted against packageCount, and other info through
 * LoadInfoThread. checkAppInfoLoaded classifies the apps, recounts the app module and posts
 * message 3 to the handler only once both halves have arrived, plus the risk result where that is
 * required. The app lists are shared between worker threads and callers under the static LOCK, and
 * cacheCheckedExeItems prepares the checked selection for SpaceCache before transfer.
 */
package app.backup.task;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.backup.common.module.AppMappingModule;
import com.huawei.android.backup.filelogic.appdata.model.AppSizeBean;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.CapabilityChecker;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.common.model.ProgressModule;

import app.manager.AppManager;
import app.resources.BackupAppManager;
import app.resources.R;
import app.log.ConfigHelper;
import app.log.Logger2;
import app.backup.MarketAppListParser;
import h2.TaskInfo;
import app.ui.AppListParser;
import app.backup2.SpaceCache;
import m5.TaskCallback;
import app.media2.WeChatLoadManager;
import app.json2.BundleUtils;
import app.model.AppInfo2;
import app.model.ContactModuleItem;
import app.model.ModuleItem;
import app.util2.AppFilterConfig;
import app.util3.EmptyChecks;
import app.util3.PasswordUtils;
import app.clone2.AppRiskHelper;
import app.clone2.DataCache;
import com.huawei.android.backup.core.util.FeatureUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 列表选择时的功能操作类.
 *
 * Class for functional operations during list selection.
 */
public class DataGridSelectOperation extends RemoteOperation implements TaskCallback {
    /**
     * Static monitor around reads and writes of the app lists (allAppLeafModules,
     * riskAppLeafModules and the classification lists). Because it is static, all instances share
     * it, and AppSizeRunnable on the executor thread and LoadInfoThread both go through it.
     */
    public static final Object LOCK = new Object();

    /**
     * Package names that markWhatsAppRisk flags with risk type 3 when they are checked. The list
     * is static and mutable, so a change made through it is seen by every instance.
     */
    public static final List<String> WHATSAPP_PACKAGES =
        new ArrayList<>(Arrays.asList(new String[]{"com.whatsapp", "com.whatsapp.w4b"}));

    private static final String TAG = "DataGridSelectOperation";

    /**
     * Static flag. checkAppModuleLoaded sets it to false while the app module must still wait for
     * media modules, and sets it to true when it goes on to update the app module;
     * addWeChatRecordSize also sets it to true.
     */
    public static boolean sModulesLoading = false;

    /**
     * Static flag with only this setter and isBundleSupport as accessors here. App classification
     * in calcAppLeafModules reads bundle support from DataCache instead.
     */
    public static boolean sSupportBundle = false;

    public int selectMode;

    /**
     * Package names passed to the remote size query in queryAppsSize; the size of this list
     * becomes packageCount.
     */
    public List<String> packageList;

    public Handler handler;

    /**
     * Number of packages asked for in the last size query. AppSizeRunnable compares
     * appsLoadedCount with it to decide that every size reply has arrived.
     */
    public int packageCount;

    /**
     * Single-thread pool that handleMessage creates when this field is null or shut down.
     * shutdownExecutor sets it back to null, so the next message builds a new pool.
     */
    public ThreadPoolExecutor executor;

    /**
     * Set after the first updateAppModuleInfo call, so setAllAppsChecked with the module's default
     * state runs only on that first call.
     */
    public boolean appModuleInited;

    public String sdCardState;

    /**
     * Apps of app type 1 collected by classifyAppLeaf, or a list handed in through
     * setRiskAppLeafModules. removeDuplicateApps takes these apps out of allAppLeafModules, so an
     * app sits in one list or the other.
     */
    public List<AppInfo2> riskAppLeafModules;

    /**
     * Package names matched by BackupUtils.isNoDataApp. calcAppLeafModules replaces the set on
     * every run.
     */
    public Set<String> noDataAppNames;

    /**
     * Apps that calcAppLeafModules puts in category 5. updateAppModuleInfo counts them in the app
     * module total and makes them selectable.
     */
    public List<AppInfo2> unsupportedApps;

    /**
     * Twin apps whose total size equals their APK size; classifyAppLeaf gives them filter type 7.
     * They are counted in the app module total.
     */
    public List<AppInfo2> grayApps;

    /**
     * Top-level modules built by loadGridModules or loadSpaceGridModules. findModuleByName,
     * hasCheckedGridModule and both estimate-size sums read it directly, so it must be built
     * before those are called.
     */
    public List<ModuleItem> gridModules;

    /**
     * SD-card modules built by loadSdGridModules. The field is null until then, and most readers
     * here check for null before using it.
     */
    public List<ModuleItem> sdGridModules;

    /**
     * Child items of the "other" module, appended by setMoreModules. updateOtherModule derives the
     * other module's count from this list.
     */
    public List<ContactModuleItem> moreModules;

    public List<ContactModuleItem> smsModules;

    public List<ContactModuleItem> recorderModules;

    public List<ContactModuleItem> contactModules;

    /**
     * Every app leaf from the source phone. updateAppModuleCount replaces the list with its
     * filtered version, and removeDuplicateApps removes the risk apps from it.
     */
    public List<AppInfo2> allAppLeafModules;

    /**
     * Worker started by loadAllAppsInfo. stopLoadThread stops it and clears this field.
     */
    public LoadInfoThread loadThread;

    /**
     * When true, applyAppInfo reclassifies the apps at once, and on the risk-capable path
     * checkAppInfoLoaded is allowed to finish.
     */
    public boolean appRiskResult;

    /**
     * Set by applyAppInfo after the other app info has been merged. Together with sizeInfoLoaded
     * it makes isAppsAndRiskLoaded true.
     */
    public boolean riskLoaded;

    public boolean overseasFlag;

    /**
     * Apps classifyAppLeaf puts in category 7. updateAppModuleInfo counts them but makes them
     * unselectable.
     */
    public List<AppInfo2> lockedApps = new ArrayList<>();

    /**
     * Volatile because LoadInfoThread writes it through setOtherInfoLoaded while other threads
     * read it in checkAppInfoLoaded.
     */
    public volatile boolean otherInfoLoaded = false;

    /**
     * Volatile because AppSizeRunnable writes it on the executor thread through setAppsSizeLoaded.
     */
    public volatile boolean sizeInfoLoaded = false;

    /**
     * Makes loadAllAppsInfo run its body once. Nothing in this class clears it again.
     */
    public boolean loadStarted = false;

    public boolean isHwPhone = false;

    public int loadStep = 1;

    public boolean mediaLoaded = false;

    /**
     * Whether this phone's app package info allows app data (APPDataFlag 1).
     */
    public boolean appRiskFlag = false;

    /**
     * Size taken from the module of type 517 by addWeChatRecordSize and put back by
     * removeWeChatRecordSize. A value of zero is the condition that lets addWeChatRecordSize move
     * the size again.
     */
    public long wechatRecordSize = 0L;

    /**
     * Names loadSpaceGridModules uses when ConfigHelper reports phone mode.
     */
    public String[] galleryModuleNames = {"contact", "sms", "calllog", "gallery", "photo", "audio", "video", "doc"};

    /**
     * Names loadSpaceGridModules uses when phone mode is off: the gallery list without sms and
     * calllog.
     */
    public String[] spaceCloneNames = {"contact", "gallery", "photo", "audio", "video", "doc"};

    /**
     * Candidate grid modules, in display order. loadGridModules keeps this order, and
     * getQueriedItems derives the remote query list from it on Huawei phones.
     */
    public String[] gridModuleNames =
        {"contact", "sms", "calllog", "gallery", "photo", "audio", "video", "doc", "app", "other",
            "wechat_record", "app_non_harmony"};

    /**
     * Fixed list that getQueriedItems returns, as a copy, when the phone is not a Huawei phone.
     */
    public String[] queriedItemNames =
        {"contact", "calllog", "sms", "calendar", "photo", "video", "audio", "doc", "app"};

    /**
     * Target order used by sortModuleNames. Its last three names are never moved to the front of
     * the list.
     */
    public String[] sortedModuleNames =
        {"sms", "chatSms", "calllog", "contact", "video", "photo", "galleryData", "doc", "audio", "app",
            "wechat_record", "other"};

    /**
     * SD-card module names. loadSdGridModules filters them and setSdMediaModulesNum refreshes
     * them.
     */
    public String[] sdModuleNames = {"gallery_sd", "photo_sd", "audio_sd", "video_sd", "doc_sd"};

    public String[] chatModuleNames = {"sms", "chatSms"};

    public String[] contactModuleNames = {"contactFA"};

    public String[] recorderModuleNames = {"soundrecorder", "callRecorder"};

    /**
     * Initial "other" child names. loadMoreModuleNames replaces the array with a sorted order, and
     * setMoreModules and getQueriedItems read the current order.
     */
    public String[] moreModuleNames = BackupConstant.getMoreModuleNames().toArray(new String[0]);

    public boolean appUpdateEnabled = false;

    public boolean gridLoaded = false;

    public boolean mediaModulesInited = false;

    public boolean sdMediaModulesInited = false;

    /**
     * Atomic because AppSizeRunnable tasks increment it on the executor thread. queryAppsSize
     * resets it to zero before each size query.
     */
    public AtomicInteger appsLoadedCount = new AtomicInteger();

    /**
     * Non-meta-service app mappings appended by classifyAppMappings and returned by
     * getMetaAppList.
     */
    public ArrayList<AppMappingModule> appModules = new ArrayList<>();

    /**
     * Meta-service app mappings appended by classifyAppMappings.
     */
    public ArrayList<AppMappingModule> metaServiceModules = new ArrayList<>();

    /**
     * Names passed to AppShowFilter.filterShowApps in updateAppModuleCount.
     */
    public ArrayList<String> selectedAppNames = new ArrayList<>();

    public ArrayList<String> recorderNames = new ArrayList<>();

    /**
     * Reads the Huawei-phone check once. isHwPhone then gates query lists, keychain cloning,
     * WeChat record moves and which grid modules are shown.
     */
    public DataGridSelectOperation() {
        this.isHwPhone = BackupUtils.isHwPhone(BackupAppManager.getInstance().getApplication());
    }

    public static void setBundleSupport(boolean isSupport) {
        sSupportBundle = isSupport;
    }

    public static void setModulesLoading(boolean loading) {
        sModulesLoading = loading;
    }

    public static boolean isBundleSupport() {
        return sSupportBundle;
    }

    /**
     * Does nothing until setSdMediaModulesNum has set sdMediaModulesInited. The use size is
     * overwritten only with a positive selectable SD gallery total, so a zero total keeps the
     * earlier value. The checked names then fix the checked count and checked state through
     * updateBaseModuleItems.
     */
    private void refreshSdGalleryModule(ModuleItem moduleItem) {
        if (this.sdMediaModulesInited) {
            setSdGalleryChecked(moduleItem.isDefaultChecked());
            if (getSdGallerySize() > 0L) {
                moduleItem.setUseSize(getSdGallerySize());
            }
            updateBaseModuleItems(moduleItem, getCheckedSdGallerySize(), getCheckedSdGalleryNames());
        }
    }

    /**
     * Changes the caller's map in place: it adds or removes the WalletCard entry (label, icon,
     * type 528) depending on DataCache peer support. loadGridModules passes it the main map
     * returned by SpaceCache.
     */
    public static void addWalletCardModule(Map<String, Integer[]> map) {
        if (DataCache.getInstance().isSupportWalletCard()) {
            map.put("WalletCard", new Integer[]{R.string.clone_wallet_card, R.drawable.ic_wallet_card, 528});
        } else {
            map.remove("WalletCard");
        }
    }

    public ArrayList<AppMappingModule> getMetaServiceModules() {
        return this.metaServiceModules;
    }

    /**
     * Adds the estimated use size of each checked grid module, then of each checked SD module when
     * that list exists. For example, checked contact 100 and photo 400 plus checked photo_sd 50
     * give 550. gridModules must be built first.
     */
    public long getEstimateUseSize() {
        long size = 0L;
        for (ModuleItem moduleItem : this.gridModules) {
            if (moduleItem.isChecked()) {
                size += moduleItem.getEstimateUseSize();
            }
        }
        List<ModuleItem> sdModules = this.sdGridModules;
        if (sdModules == null) {
            Logger2.logDebug(TAG, "getTotalEstimateUseSize end: ", size);
            return size;
        }
        for (ModuleItem moduleItem : sdModules) {
            if (moduleItem.isChecked()) {
                size += moduleItem.getEstimateUseSize();
            }
        }
        Logger2.logDebug(TAG, "getTotalEstimateUseSize end: ", size);
        return size;
    }

    /**
     * Looks up contactFA through createContactModule and, if that item is available, adds it to
     * contactModules and adds its size to size; count is not increased for it. When contactModules
     * is null, the passed resultBundle is returned unchanged, which is null when called from
     * parseContactBundle. Otherwise the list is sorted by ContactModuleItem's natural order and a
     * new bundle carries ModuleCount and ModuleSize. For example, accounts of 10 and 5 contacts
     * sized 100 and 50, plus a contactFA item of size 20, give ModuleCount 15 and ModuleSize 170.
     */
    public final Bundle buildContactBundle(Bundle bundle, Bundle resultBundle, int count, long size) {
        for (String name : this.contactModuleNames) {
            ContactModuleItem contactModuleItem = createContactModule(name, bundle);
            if (this.contactModules != null && contactModuleItem != null && contactModuleItem.isAvailable()) {
                contactModuleItem.setSelectable(true);
                this.contactModules.add(contactModuleItem);
                size += contactModuleItem.getSize();
            }
        }
        if (this.contactModules != null) {
            Collections.sort(this.contactModules);
            resultBundle = new Bundle();
            resultBundle.putInt("ModuleCount", count);
            resultBundle.putLong("ModuleSize", size);
        }
        return resultBundle;
    }

    public List<AppInfo2> getRiskAppLeafModules() {
        return this.riskAppLeafModules;
    }

    /**
     * Adds the sizes of the checked peer modules, then one size per app chosen by exe type: 1 uses
     * the APK size, 2 the data size, 3 the total size, and any other type is skipped. For example,
     * checked modules of 30, an app of type 1 with APK 40 and an app of type 3 with total 100 give
     * 170. A null info gives 0.
     */
    public long getEstimateUseSize(CloneProtDataDefine.CloneDataInfo info) {
        long size = 0L;
        if (info == null) {
            Logger2.logDebug(TAG, "getTotalEstimateUseSize end: ", 0L);
            return 0L;
        }
        for (CloneProtDataDefine.CloneDataItem item : info.modulesInfo) {
            if (item.isChecked()) {
                size += item.getSize();
            }
        }
        for (CloneProtDataDefine.CloneDataAppItem item : info.appsInfo) {
            int exeType = item.getExeType();
            long totalSize;
            if (exeType == 1) {
                totalSize = item.getApkSize();
            } else if (exeType == 2) {
                totalSize = item.getDataSize();
            } else if (exeType == 3) {
                totalSize = item.getTotalSize();
            } else {
                continue;
            }
            size += totalSize;
        }
        Logger2.logDebug(TAG, "getTotalEstimateUseSize end: ", size);
        return size;
    }

    /**
     * Skips the load when the gallery module has already loaded its media. Otherwise it hands the
     * module to GalleryModuleOperation, even when the lookup found nothing and the module is null.
     */
    public void loadGalleryModule() {
        ModuleItem moduleItem = findModuleByName("gallery");
        if (moduleItem != null && moduleItem.isMediaLoaded()) {
            Logger2.logInfo(TAG, "gallery media has loaded.");
            return;
        }
        GalleryModuleOperation.getInstance().setMediaModuleTotals(moduleItem);
    }

    /**
     * Searches allAppLeafModules, then the risk list, but the risk list only when DataCache
     * reports the new-phone feature; the first package-name match wins. The lookup runs under LOCK
     * because AppSizeRunnable calls it from the executor thread. It returns null when both lists
     * are null or packageName is null.
     */
    public final AppInfo2 findAppModule(String packageName) {
        synchronized (LOCK) {
            if ((this.allAppLeafModules != null || this.riskAppLeafModules != null) && packageName != null) {
                List<AppInfo2> apps = new ArrayList<>();
                if (this.allAppLeafModules != null) {
                    apps.addAll(this.allAppLeafModules);
                }
                if (DataCache.getInstance().isNewPhoneFeatureEnabled() && this.riskAppLeafModules != null) {
                    apps.addAll(this.riskAppLeafModules);
                }
                for (AppInfo2 appInfo2 : apps) {
                    if (packageName.equals(appInfo2.getPackageName())) {
                        return appInfo2;
                    }
                }
                return null;
            }
            Logger2.logInfo(TAG, "getAppSubModule appLeafModules is null");
        }
        return null;
    }

    /**
     * Gives the same sum as getEstimateUseSize() with no argument, over checked grid modules and
     * then checked SD modules.
     */
    public long getCheckedEstimateSize() {
        Logger2.logInfo(TAG, "getTotalEstimateUseSizeChecked start");
        long size = 0L;
        for (ModuleItem moduleItem : this.gridModules) {
            if (moduleItem.isChecked()) {
                size += moduleItem.getEstimateUseSize();
            }
        }
        if (this.sdGridModules != null) {
            for (ModuleItem moduleItem : this.sdGridModules) {
                if (moduleItem.isChecked()) {
                    size += moduleItem.getEstimateUseSize();
                }
            }
        }
        Logger2.logDebug(TAG, "getTotalEstimateUseSizeChecked end:", size);
        return size;
    }

    /**
     * The SD gallery module is refreshed only when GalleryModuleOperation ends up with an SD
     * module list after loading.
     */
    public void loadSdGalleryModules() {
        ModuleItem moduleItem = findModuleByName("gallery_sd");
        GalleryModuleOperation.getInstance().loadSdModules(moduleItem);
        if (GalleryModuleOperation.getInstance().sdModules != null) {
            refreshSdGalleryModule(moduleItem);
        }
    }

    public Set<String> getNoDataAppNames() {
        return this.noDataAppNames;
    }

    /**
     * Adds the total counts of recorder items that are available, have a positive count and have
     * sync data; the items' checked state is not looked at. A null list gives 0.
     */
    public int getCheckedRecorderCount() {
        int count = 0;
        if (this.recorderModules == null) {
            return 0;
        }
        for (ModuleItem moduleItem : this.recorderModules) {
            if (!(moduleItem instanceof ContactModuleItem)) {
                continue;
            }
            ContactModuleItem contactModuleItem = (ContactModuleItem) moduleItem;
            if (contactModuleItem.isAvailable() && moduleItem.getTotalCount() > 0 && contactModuleItem.hasSyncData()) {
                count += moduleItem.getTotalCount();
            }
        }
        return count;
    }

    /**
     * Contact type 0 gets the phone icon and label, type 1 the SIM icon and label. Any other type
     * is logged and the builder keeps whatever icon it had.
     */
    public final void setAccountDrawable(ContactModuleItem.ContactInfoBuilder contactInfoBuilder) {
        if (contactInfoBuilder.getContactType() == 0) {
            contactInfoBuilder.setAccountIcon(
                BackupAppManager.getInstance().getApplication().getResources().getDrawable(R.drawable.contact_phone));
            contactInfoBuilder.setAccountLabelRes(R.string.phone_text);
        } else if (contactInfoBuilder.getContactType() == 1) {
            contactInfoBuilder.setAccountIcon(
                BackupAppManager.getInstance().getApplication().getResources().getDrawable(R.drawable.contact_sim));
            contactInfoBuilder.setAccountLabelRes(R.string.sim_card);
        } else {
            Logger2.logError(TAG, "accountInfo get type error");
        }
    }

    /**
     * Builds one ProgressModule in state 14 with type 507 for each checked app in
     * allAppLeafModules; the risk list is handled by getRiskAppProgressModules. The real size is
     * app data plus APK, so 200 plus 50 gives 250. It returns an empty list when there are no
     * apps.
     */
    public ArrayList<ProgressModule> getAppProgressModules() {
        synchronized (LOCK) {
            if (this.allAppLeafModules != null) {
                ArrayList<ProgressModule> progressModules = new ArrayList<>();
                for (AppInfo2 appInfo2 : this.allAppLeafModules) {
                    if (appInfo2.isChecked()) {
                        ProgressModule progressModule = new ProgressModule();
                        progressModule.setState(14);
                        progressModule.setType(507);
                        progressModule.setLogicName(appInfo2.getPackageName());
                        progressModule.setAppName(appInfo2.getAppName());
                        progressModule.setAppDataSize(appInfo2.getAppDataSize());
                        progressModule.setRealSize(appInfo2.getAppDataSize() + appInfo2.getApkSize());
                        progressModule.setAppExeType(appInfo2.getAppExeType());
                        progressModule.setDataSize(appInfo2.getDataSize());
                        progressModule.setTwinDataSize(appInfo2.getTwinDataSize());
                        progressModules.add(progressModule);
                    }
                }
                return progressModules;
            }
            return new ArrayList<>();
        }
    }

    /**
     * Reads each key of the bundle as one account's sub-bundle. Keys that are not bundles, and
     * Google accounts ruled out by isGmailAccount, are skipped. Each kept account becomes a
     * contact item whose count and size add to the running totals, and buildContactBundle then
     * adds contactFA and wraps the totals. A null bundle gives null.
     */
    public Bundle parseContactBundle(Bundle bundle, Bundle resultBundle) {
        if (bundle == null) {
            return null;
        }
        long size = 0L;
        int count = 0;
        for (String key : bundle.keySet()) {
            Bundle accountBundle = BundleUtils.getBundle(bundle, key);
            if (accountBundle == null) {
                continue;
            }
            if (isGmailAccount(accountBundle)) {
                Logger2.logInfo(TAG, "need ignore contact of gmail account.");
                continue;
            }
            ContactModuleItem contactModuleItem = new ContactModuleItem(500);
            contactModuleItem.setLoaded(true);
            contactModuleItem.setModuleName("contact");
            int moduleCount = BundleUtils.getInt(accountBundle, "ModuleCount");
            contactModuleItem.setTotalCount(moduleCount);
            contactModuleItem.setSelectable(true);
            count += moduleCount;
            long moduleSize = BundleUtils.getLong(accountBundle, "ModuleSize");
            contactModuleItem.setSize(moduleSize);
            contactModuleItem.setModuleSize(moduleSize);
            size += moduleSize;
            ContactModuleItem.ContactInfoBuilder contactInfoBuilder = new ContactModuleItem.ContactInfoBuilder();
            fillContactInfo(accountBundle, contactInfoBuilder);
            contactModuleItem.setContactInfo(contactInfoBuilder);
            setAccountDrawable(contactInfoBuilder);
            if (this.contactModules == null) {
                this.contactModules = new ArrayList<>();
            }
            this.contactModules.add(contactModuleItem);
        }
        return buildContactBundle(resultBundle, null, count, size);
    }

    /**
     * Adds the estimated use size of the checked apps in allAppLeafModules only; risk apps are
     * summed separately by getRiskAppSize. It returns 0 when there is no list.
     */
    public long getAppDataSize() {
        synchronized (LOCK) {
            long size = 0L;
            if (this.allAppLeafModules != null) {
                int count = this.allAppLeafModules.size();
                for (int i = 0; i < count; i++) {
                    ModuleItem moduleItem = this.allAppLeafModules.get(i);
                    if (moduleItem.isChecked()) {
                        size += moduleItem.getEstimateUseSize();
                    }
                }
                return size;
            }
        }
        return 0L;
    }

    /**
     * An excluded module is marked excluded and made unselectable. Otherwise the item is
     * selectable when it is available and has either a positive count or sync data.
     */
    public final void updateModuleCheckState(ContactModuleItem contactModuleItem) {
        if (AppShowFilter.getExcludedModules().contains(contactModuleItem.getModuleName())) {
            contactModuleItem.setExcluded(true);
            contactModuleItem.setSelectable(false);
        } else {
            contactModuleItem.setExcluded(false);
            if (contactModuleItem.isAvailable()
                && (contactModuleItem.getTotalCount() > 0 || contactModuleItem.hasSyncData())) {
                contactModuleItem.setSelectable(true);
            } else {
                contactModuleItem.setSelectable(false);
            }
        }
    }

    public void setSelectMode(int mode) {
        this.selectMode = mode;
    }

    public ArrayList<String> getCheckedAppNames() {
        synchronized (LOCK) {
            if (this.allAppLeafModules != null) {
                ArrayList<String> names = new ArrayList<>();
                int size = this.allAppLeafModules.size();
                for (int i = 0; i < size; i++) {
                    AppInfo2 appInfo2 = this.allAppLeafModules.get(i);
                    if (appInfo2.isChecked() && appInfo2.isSupported()) {
                        names.add(appInfo2.getPackageName());
                    }
                }
                Logger2.logDebug(TAG, "totalAppLeafModules size = ", size, ";checkSize = ", names.size());
                return names;
            }
        }
        return null;
    }

    public boolean isAppsAndRiskLoaded() {
        return this.riskLoaded && this.sizeInfoLoaded;
    }

    /**
     * Before media loads, only the flag changes. After media loads, checking needs a positive
     * total count; a check request on an empty module falls into the uncheck branch. Checking sets
     * the estimate to the total size and registers the type with ModuleCheckManager, while
     * unchecking keeps the size and sets the estimate to 0.
     */
    public void setModuleChecked(ModuleItem moduleItem, boolean checked) {
        if (moduleItem == null) {
            return;
        }
        if (!moduleItem.isMediaLoaded()) {
            moduleItem.setChecked(checked);
        } else {
            ModuleCheckManager checkManager = ModuleCheckManager.getInstance();
            if (checked && moduleItem.getTotalCount() > 0) {
                moduleItem.setChecked(true);
                moduleItem.setCheckedCount(moduleItem.getTotalCount());
                checkManager.addCheckedType(moduleItem.getType());
                updateModuleInfo(moduleItem, moduleItem.getTotalCount(), moduleItem.getTotalSize(), moduleItem.getTotalSize());
            } else {
                moduleItem.setChecked(false);
                moduleItem.setCheckedCount(0);
                checkManager.removeCheckedType(moduleItem.getType());
                updateModuleInfo(moduleItem, moduleItem.getTotalCount(), moduleItem.getSize(), 0L);
            }
        }
    }

    public int getSelectedAppCount() {
        return countSelectedApps();
    }

    public boolean isAppRiskResult() {
        return this.appRiskResult;
    }

    public boolean isNewPhoneAppDataSupported() {
        return this.appRiskFlag;
    }

    /**
     * Marks media modules ready, then for each grid name that BackupObject treats as media, flags
     * the module for refresh and asks GalleryModuleOperation to recompute its totals. Names with
     * no built module are only logged.
     */
    public void setMediaModulesNum() {
        Logger2.logInfo(TAG, "Set media modules num and size.");
        this.mediaModulesInited = true;
        // The flag the app side waits for before moving the WeChat record size (applyMediaModule);
        // buildProgressModules clears it again.
        this.mediaLoaded = true;
        for (String name : this.gridModuleNames) {
            if (BackupObject.isMediaModule(name)) {
                ModuleItem moduleItem = findModuleByName(name);
                if (moduleItem == null) {
                    Logger2.logError(TAG, "mediaModule is null.");
                } else {
                    moduleItem.setNeedRefresh(true);
                    GalleryModuleOperation.getInstance().updateModuleTotals(moduleItem);
                }
            }
        }
    }

    /**
     * Counts checked modules, not the items inside them; SD modules are included when present.
     */
    public int getCheckedGridCount() {
        int count = 0;
        if (this.gridModules != null) {
            for (ModuleItem moduleItem : this.gridModules) {
                if (moduleItem.isChecked()) {
                    count++;
                }
            }
        }
        if (this.sdGridModules != null) {
            for (ModuleItem moduleItem : this.sdGridModules) {
                if (moduleItem.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * True when lockedApps holds at least one app; calcAppLeafModules rebuilds that list.
     */
    public boolean isExistLockedApp() {
        boolean exist;
        if (this.lockedApps != null && this.lockedApps.size() != 0) {
            exist = true;
        } else {
            exist = false;
        }
        Logger2.logDebug(TAG, "isExistLockedApp:", exist);
        return exist;
    }

    /**
     * Caps the setting module's count at 1, so a count of 5 becomes 1 and the module counts as one
     * item.
     */
    public final void adjustSettingCount(ContactModuleItem contactModuleItem) {
        if ("setting".equals(contactModuleItem.getModuleName()) && contactModuleItem.getTotalCount() > 1) {
            contactModuleItem.setTotalCount(1);
        }
    }

    /**
     * Checked grid modules come first, then checked SD modules; empty or null lists add nothing.
     */
    public List<ModuleItem> getCheckedGridModules() {
        ArrayList<ModuleItem> list = new ArrayList<>();
        if (!EmptyChecks.isEmpty(this.gridModules)) {
            for (ModuleItem moduleItem : this.gridModules) {
                if (moduleItem.isChecked()) {
                    list.add(moduleItem);
                }
            }
        }
        if (!EmptyChecks.isEmpty(this.sdGridModules)) {
            for (ModuleItem moduleItem : this.sdGridModules) {
                if (moduleItem.isChecked()) {
                    list.add(moduleItem);
                }
            }
        }
        return list;
    }

    /**
     * True only when the combined app lists contain com.tencent.mm and a module of type 517 exists
     * in the grids; the risk list is included only under the new-phone feature.
     */
    public boolean hasWeChatRecord() {
        synchronized (LOCK) {
            if (this.allAppLeafModules != null || this.riskAppLeafModules != null) {
                List<AppInfo2> apps = new ArrayList<>();
                if (this.allAppLeafModules != null) {
                    apps.addAll(this.allAppLeafModules);
                }
                if (DataCache.getInstance().isNewPhoneFeatureEnabled() && this.riskAppLeafModules != null) {
                    apps.addAll(this.riskAppLeafModules);
                }
                for (AppInfo2 appInfo2 : apps) {
                    if (!"com.tencent.mm".equals(appInfo2.getPackageName()) || findModuleByType(517) == null) {
                        continue;
                    }
                    Logger2.logInfo(TAG, "exist WeChat Record");
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * A null bundle does nothing. An empty bundle only recounts the other module. Otherwise each
     * name in moreModuleNames order that ModuleBuilder turns into an item is appended, except
     * bookmark unless the phone is a Huawei phone in the China region, and gallerySettting during
     * a full gallery clone. The list is appended to, not cleared.
     */
    public void setMoreModules(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.size() <= 0) {
            updateOtherModule();
            return;
        }
        if (this.moreModules == null) {
            this.moreModules = new ArrayList<>();
        }
        for (String name : this.moreModuleNames) {
            ContactModuleItem moreModule = createMoreModule(name, bundle);
            if (moreModule != null) {
                adjustSettingCount(moreModule);
                if ("bookmark".equals(moreModule.getModuleName())
                    && (!this.isHwPhone || !BackupUtils.isChinaRegion())) {
                    Logger2.logInfo(TAG,
                        "setMoreModulesNumAndSize this is oversea phone, dont need bookmark. ");
                } else if ("gallerySettting".equals(moreModule.getModuleName())
                    && DataCache.getInstance().isGalleryFullClone()) {
                    Logger2.logInfo(TAG,
                        "setMoreModulesNumAndSize this is gallery full clone, dont need gallery setting.");
                } else {
                    updateModuleCheckState(moreModule);
                    this.moreModules.add(moreModule);
                }
            }
        }
        updateOtherModule();
    }

    /**
     * Adds the total counts of the checked contact items; a null list gives 0.
     */
    public int getContactCheckedCount() {
        int count = 0;
        if (this.contactModules == null) {
            return 0;
        }
        for (ModuleItem moduleItem : this.contactModules) {
            if (moduleItem.isChecked()) {
                count += moduleItem.getTotalCount();
            }
        }
        return count;
    }

    /**
     * Returns false for any other package, so calcAppLeafModules goes on with its normal checks;
     * true means this app has been handled. The app is classified only when the peer is the owner
     * user, AppShowFilter finds it transferable, and either nothing blocks cloning or it is a twin
     * whose size differs from its APK size. Otherwise it gets filter type 5 and category 6. For
     * example, a main-user app, with owner status equal on both phones and capability supported,
     * is classified if transferable.
     */
    public final boolean handleMeetime(AppInfo2 appInfo2, boolean supportBundle, Set<String> supportSet,
        Set<String> archSet, int cpuArchResult) {
        if (!"com.huawei.meetime".equals(appInfo2.getPackageName())) {
            return false;
        }
        // A twin with a real twin index and extra data beyond its APK is not "normal"; any other
        // app is.
        boolean isNormalApp = !(appInfo2.isTwinApp() && appInfo2.getTwinIndex() != -1
            && appInfo2.getSize() != appInfo2.getApkSize());
        // Cloning is blocked by an owner-user mismatch between the phones, by a twin index, or by
        // missing capability support.
        boolean cannotClone = BackupUtils.isOwnerUser() != DataCache.getInstance().isPeerOwnerUser()
            || appInfo2.isTwinApp() && appInfo2.getTwinIndex() != -1
            || !CapabilityChecker.isSupported(BackupAppManager.getInstance().getApplication());
        if (DataCache.getInstance().isPeerOwnerUser() && (!cannotClone || !isNormalApp)
            && AppShowFilter.isTransferable(appInfo2, supportBundle, supportSet, archSet, cpuArchResult)) {
            classifyAppLeaf(appInfo2);
            return true;
        }
        appInfo2.setFilterType(5);
        appInfo2.setCategory(6);
        return true;
    }

    /**
     * Type 526 is the type loadGridModules gives the app_non_harmony entry.
     */
    public void refreshNonHarmonyModule() {
        ModuleItem moduleItem = findModuleByType(526);
        if (moduleItem != null) {
            moduleItem.setNeedRefresh(true);
        }
    }

    public long getCheckedContactSize() {
        long checkedSize = getCheckedSize(this.contactModules);
        Logger2.logDebug(TAG, "getCheckedContactLeafModuleSize is:", checkedSize);
        return checkedSize;
    }

    /**
     * The key chain can be cloned only on a Huawei phone that has a lock password. getQueriedItems
     * drops hwKeyChain from the query otherwise.
     */
    public final boolean canCloneKeyChain() {
        if (!this.isHwPhone) {
            Logger2.logWarn(TAG, "The hwKeyChain is not support Non-HwPhone!");
            return false;
        }
        if (PasswordUtils.hasLockPassword(BackupAppManager.getInstance().getApplication())) {
            Logger2.logInfo(TAG, "Phone has password, so hwKeyChain can clone!");
            return true;
        }
        Logger2.logInfo(TAG, "Phone has no password, so hwKeyChain can't clone!");
        return false;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns an empty list in this class, so buildProgressModules produces nothing unless a
     * subclass overrides this method.
     */
    public ArrayList<ProgressModule> getProgressModules(ModuleItem moduleItem) {
        return new ArrayList<>(0);
    }

    /**
     * Returns on the first checked module. gridModules must be non-null.
     */
    public final boolean hasCheckedGridModule() {
        for (ModuleItem moduleItem : this.gridModules) {
            if (moduleItem.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same steps as setMediaModulesNum, but for the SD module names and the SD init flag.
     */
    public void setSdMediaModulesNum() {
        Logger2.logInfo(TAG, "Set sd media modules num and size.");
        this.sdMediaModulesInited = true;
        for (String name : this.sdModuleNames) {
            if (BackupObject.isMediaModule(name)) {
                ModuleItem moduleItem = findModuleByName(name);
                if (moduleItem == null) {
                    Logger2.logError(TAG, "sdMediaModule is null.");
                } else {
                    moduleItem.setNeedRefresh(true);
                    GalleryModuleOperation.getInstance().updateModuleTotals(moduleItem);
                }
            }
        }
    }

    public long getCheckedGallerySize() {
        long checkedSize = getCheckedSize(GalleryModuleOperation.getInstance().galleryModules);
        Logger2.logDebug(TAG, "getCheckedGalleryLeafModuleSize is:", checkedSize);
        return checkedSize;
    }

    public boolean isMediaModulesInited() {
        return this.mediaModulesInited;
    }

    /**
     * Only the kind "mediasdmodule" has an effect, and only after setSdMediaModulesNum. Only SD
     * modules of types 512 to 515 are reset to their default check state; other kinds and types
     * are left as they are.
     */
    public void setSdCardModulesChecked(String kind) {
        Logger2.logInfo(TAG, "Set SdCard modules checked.");
        if (TextUtils.isEmpty(kind)) {
            Logger2.logInfo(TAG, "setSdModulesChecked kind is null");
            return;
        }
        if (EmptyChecks.isEmpty(this.sdGridModules)) {
            Logger2.logInfo(TAG, "setSdModulesChecked gridSdModules is null");
            return;
        }
        for (ModuleItem moduleItem : this.sdGridModules) {
            switch (moduleItem.getType()) {
                case 512:
                case 513:
                case 514:
                case 515:
                    if ("mediasdmodule".equals(kind) && this.sdMediaModulesInited) {
                        setModuleChecked(moduleItem, moduleItem.isDefaultChecked());
                    }
                    continue;
                default:
                    continue;
            }
        }
    }

    public ArrayList<String> getCheckedGalleryNames() {
        return collectCheckedNames(GalleryModuleOperation.getInstance().getGalleryModules());
    }

    /**
     * True only for non-Huawei phones whose peer supports WhatsApp external data; markWhatsAppRisk
     * depends on it.
     */
    public final boolean isNotHwPhoneWithSupport() {
        return !this.isHwPhone && DataCache.getInstance().isSupportWhatsAppExternalData();
    }

    /**
     * Reclassifies every app from scratch under LOCK. The no-data set and the unsupported, gray
     * and locked lists are replaced, while the risk list is created only if it is missing. For
     * each app not already filtered and not Meetime: a package in the no-transfer set under the
     * new-phone feature, or an unsupported app type, gets category 6. A transferable app goes to
     * classifyAppLeaf. An app that AppShowFilter.classifyApp accepts gets category 5 and joins
     * unsupportedApps, and any other app gets category 6. Risk apps are then pulled out of the
     * main list.
     */
    public void calcAppLeafModules() {
        synchronized (LOCK) {
            if (this.riskAppLeafModules == null) {
                this.riskAppLeafModules = new ArrayList<>();
            }
            this.noDataAppNames = new HashSet<>();
            this.unsupportedApps = new ArrayList<>();
            this.grayApps = new ArrayList<>();
            this.lockedApps = new ArrayList<>();
            if (this.allAppLeafModules != null) {
                // The filter config must be in place before the AppShowFilter checks in the loop
                // use it.
                AppShowFilter.setFilterConfig(AppFilterConfig.getConfig());
                Set<String> supportSet = BackupUtils.getSupportAppSet();
                Set<String> limitedSet = AppListParser.parseAppSet(BackupUtils.getAppListConfigPath(),
                    BackupUtils.getAppListConfigName(), false);
                // The CPU-arch comparison and its support set are computed once for the whole
                // loop, not once per app.
                int cpuArchResult = BackupUtils.compareCpuArch(BackupUtils.getCpuArch(),
                    DataCache.getInstance().getPeerCpuArch());
                Set<String> archSet = BackupUtils.getArchSupportSet(cpuArchResult);
                boolean supportBundle = DataCache.getInstance().isSupportBundleAppTransfer();
                for (AppInfo2 appInfo2 : this.allAppLeafModules) {
                    if (appInfo2.isFiltered()
                        || handleMeetime(appInfo2, supportBundle, supportSet, archSet, cpuArchResult)) {
                        continue;
                    }
                    // Under the new-phone feature, packages in BackupObject.NO_TRANS_APP_SET fall
                    // through to category 6 even when their type is supported.
                    boolean noTransApp = DataCache.getInstance().isNewPhoneFeatureEnabled()
                        && BackupObject.NO_TRANS_APP_SET.contains(appInfo2.getPackageName());
                    if (AppShowFilter.isAppTypeSupported(appInfo2) && !noTransApp) {
                        if (AppShowFilter.isTransferable(appInfo2, supportBundle, supportSet, archSet,
                            cpuArchResult)) {
                            classifyAppLeaf(appInfo2);
                            continue;
                        }
                        if (AppShowFilter.classifyApp(appInfo2, limitedSet, archSet, supportBundle,
                            cpuArchResult)) {
                            appInfo2.setCategory(5);
                            this.unsupportedApps.add(appInfo2);
                            continue;
                        }
                        appInfo2.setCategory(6);
                        continue;
                    }
                    appInfo2.setCategory(6);
                }
                removeDuplicateApps();
            }
        }
    }

    /**
     * Adds the sizes of the checked SD gallery children held by GalleryModuleOperation.
     */
    public long getCheckedSdGallerySize() {
        long checkedSize = getCheckedSize(GalleryModuleOperation.getInstance().sdModules);
        Logger2.logDebug(TAG, "getCheckedGallerySdLeafModuleSize is:", checkedSize);
        return checkedSize;
    }

    public boolean isSdMediaModulesInited() {
        return this.sdMediaModulesInited;
    }

    /**
     * Type 528 is the type addWalletCardModule gives the WalletCard entry.
     */
    public void refreshWalletCardModule() {
        ModuleItem moduleItem = findModuleByType(528);
        if (moduleItem != null) {
            moduleItem.setNeedRefresh(true);
        }
    }

    public ArrayList<String> getCheckedSdGalleryNames() {
        return collectCheckedNames(GalleryModuleOperation.getInstance().getSdModules());
    }

    /**
     * sdGridModules must be non-null. getCheckedBaseModules calls it only after its EmptyChecks
     * test.
     */
    public final boolean hasCheckedSdModule() {
        for (ModuleItem moduleItem : this.sdGridModules) {
            if (moduleItem.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the display list of checked modules with section headers. The internal-storage header
     * appears only when both the grid and the SD list have checked modules, and the SD header
     * appears whenever the SD list has a checked module. Type 517 is left out. For example,
     * checked contact and photo_sd give [internal header, contact, SD header, photo_sd].
     */
    public List<ModuleItem> getCheckedBaseModules() {
        List<ModuleItem> list = new ArrayList<>();
        if (EmptyChecks.isNotEmpty(this.gridModules)) {
            if (EmptyChecks.isNotEmpty(this.sdGridModules) && hasCheckedGridModule() && hasCheckedSdModule()) {
                list.add(new ModuleItem(R.string.internal_storage));
            }
            for (ModuleItem moduleItem : this.gridModules) {
                if (moduleItem.isChecked() && moduleItem.getType() != 517) {
                    list.add(moduleItem);
                }
            }
        }
        if (EmptyChecks.isNotEmpty(this.sdGridModules)) {
            if (hasCheckedSdModule()) {
                list.add(new ModuleItem(R.string.clone_sd_card_alias));
            }
            for (ModuleItem moduleItem : this.sdGridModules) {
                if (moduleItem.isChecked()) {
                    list.add(moduleItem);
                }
            }
        }
        if (EmptyChecks.isNotEmpty(list)) {
            Logger2.logDebug(TAG, "getCheckedListBaseModule size: ", list.size());
        }
        return list;
    }

    public boolean isOverseas() {
        return this.overseasFlag;
    }

    public final void processAppLeafModules(List<AppInfo2> list) {
        SortUtils.sortAppModulesByName(list);
    }

    /**
     * A null list gives null, not an empty list; callers such as updateBaseModuleItems then skip
     * their update.
     */
    public final ArrayList<String> collectCheckedNames(List<? extends ModuleItem> list) {
        if (list == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (ModuleItem moduleItem : list) {
            if (moduleItem.isChecked()) {
                names.add(moduleItem.getModuleName());
            }
        }
        return names;
    }

    /**
     * Moves the names in sortedModuleNames order to the front by swapping, in place, and leaves
     * the other names where the swaps put them. For example, [photo, sms, contact] becomes [sms,
     * photo, contact] and then [sms, contact, photo]; photo is already at the next position, so it
     * stays.
     */
    public void sortModuleNames(List<String> list) {
        if (list == null) {
            return;
        }
        int length = this.sortedModuleNames.length;
        int position = 0;
        // The last three names are not moved to the front
        for (int i = 0; i < length - 3; i++) {
            String name = this.sortedModuleNames[i];
            int indexOf = list.indexOf(name);
            if (indexOf != -1) {
                if (position != indexOf) {
                    String current = list.get(position);
                    list.set(position, name);
                    list.set(indexOf, current);
                }
                position++;
            }
        }
    }

    /**
     * Uses each item's size, not its estimated use size; a null list gives 0.
     */
    public final long getCheckedSize(List<? extends ModuleItem> list) {
        long size = 0L;
        if (list == null) {
            return 0L;
        }
        for (ModuleItem moduleItem : list) {
            if (moduleItem.isChecked()) {
                size += moduleItem.getSize();
            }
        }
        return size;
    }

    public boolean isGridLoaded() {
        return this.gridLoaded;
    }

    /**
     * buildModuleMap reads the current moreModuleNames, so each call sorts the order left by the
     * previous call.
     */
    public final void loadMoreModuleNames() {
        this.moreModuleNames = SortUtils.sortMoreModules(buildModuleMap());
    }

    public long getCheckedMoreSize() {
        long checkedSize = getCheckedSize(this.moreModules);
        Logger2.logDebug(TAG, "getCheckedMoreLeafModuleSize is:", checkedSize);
        return checkedSize;
    }

    /**
     * Only the first call does anything. It asks for sizes unless they have already arrived, and
     * starts the info thread unless the info has arrived or a thread already exists. The two
     * halves finish independently and each ends in checkAppInfoLoaded.
     */
    public void loadAllAppsInfo() {
        Logger2.logInfo(TAG, "loadAllAppsInfo start");
        if (this.loadStarted) {
            return;
        }
        this.loadStarted = true;
        if (!this.sizeInfoLoaded) {
            queryAppsSize();
        }
        if (!this.otherInfoLoaded && this.loadThread == null) {
            this.loadThread = new LoadInfoThread();
            this.loadThread.start();
        }
        Logger2.logInfo(TAG, "loadAllAppsInfo end");
    }

    /**
     * Only flags the thread to stop; it is not joined, so an applyAppsInfo pass already under way
     * can still finish.
     */
    public void stopLoadThread() {
        LoadInfoThread thread = this.loadThread;
        if (thread != null) {
            thread.stopLoading();
            this.loadThread = null;
        }
    }

    public ArrayList<String> getCheckedMoreNames() {
        return collectCheckedNames(this.moreModules);
    }

    /**
     * Returns false only for "appmodule" when updates are enabled and both load flags are set. In
     * that case it marks loading true and updates the app module. If WeChat is among the apps
     * while media modules are not ready, it marks loading false and returns true, the same result
     * as the not-ready case.
     */
    public boolean checkAppModuleLoaded(String name, ModuleItem moduleItem) {
        boolean ready = this.appUpdateEnabled && this.otherInfoLoaded && this.sizeInfoLoaded;
        if ("appmodule".equals(name) && ready) {
            synchronized (LOCK) {
                for (AppInfo2 appInfo2 : this.allAppLeafModules) {
                    if ("com.tencent.mm".equals(appInfo2.getPackageName()) && !this.mediaModulesInited) {
                        Logger2.logInfo(TAG, " mediaModule is not all Loaded ");
                        setModulesLoading(false);
                        return true;
                    }
                }
            }
            setModulesLoading(true);
            updateAppModuleInfo(moduleItem);
            return false;
        }
        return true;
    }

    /**
     * A RemoteException only gets logged, so the local media worker cleanup and the check-state
     * reset still run.
     */
    public void stopLoadModuleData() {
        Logger2.logInfo(TAG, "stopLoadModuleData");
        IRemoteService service = this.remoteService;
        if (service != null) {
            try {
                service.stopLoadModuleData();
            } catch (RemoteException e) {
                Logger2.logError(TAG, "stopLoadModuleData RemoteException");
            }
        }
        MediaModuleWorker.getInstance().cleanup();
        ModuleCheckManager.getInstance().reset();
    }

    /**
     * Same as getAppProgressModules but over the risk list, with progress type 526.
     */
    public ArrayList<ProgressModule> getRiskAppProgressModules() {
        synchronized (LOCK) {
            if (this.riskAppLeafModules != null) {
                ArrayList<ProgressModule> progressModules = new ArrayList<>();
                for (AppInfo2 appInfo2 : this.riskAppLeafModules) {
                    if (appInfo2.isChecked()) {
                        ProgressModule progressModule = new ProgressModule();
                        progressModule.setState(14);
                        progressModule.setType(526);
                        progressModule.setLogicName(appInfo2.getPackageName());
                        progressModule.setAppName(appInfo2.getAppName());
                        progressModule.setAppDataSize(appInfo2.getAppDataSize());
                        progressModule.setRealSize(appInfo2.getAppDataSize() + appInfo2.getApkSize());
                        progressModule.setAppExeType(appInfo2.getAppExeType());
                        progressModule.setDataSize(appInfo2.getDataSize());
                        progressModule.setTwinDataSize(appInfo2.getTwinDataSize());
                        progressModules.add(progressModule);
                    }
                }
                return progressModules;
            }
            return new ArrayList<>();
        }
    }

    /**
     * Interrupts the workers and waits at most 100 ms. The finally block clears the field even
     * when the wait is interrupted, so handleMessage builds a new pool next time.
     */
    public void shutdownExecutor() {
        try {
            ThreadPoolExecutor pool = this.executor;
            if (pool != null) {
                pool.shutdownNow();
                this.executor.awaitTermination(100L, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Logger2.logError(TAG, "stop ThreadPool InterruptedException error: ");
        } finally {
            this.executor = null;
        }
    }

    /**
     * Unlike getAppDataSize, this adds each checked risk app's size, not its estimated use size.
     */
    public long getRiskAppSize() {
        synchronized (LOCK) {
            long size = 0L;
            if (this.riskAppLeafModules != null) {
                int count = this.riskAppLeafModules.size();
                for (int i = 0; i < count; i++) {
                    ModuleItem moduleItem = this.riskAppLeafModules.get(i);
                    if (moduleItem.isChecked()) {
                        size += moduleItem.getSize();
                    }
                }
                return size;
            }
        }
        return 0L;
    }

    /**
     * Counts are refreshed only once the module's media has loaded.
     */
    public void updateRiskAppModule(ModuleItem moduleItem) {
        if (moduleItem.isMediaLoaded()) {
            refreshRiskAppModule(moduleItem);
        }
    }

    /**
     * For each app, the loaded entry is looked up by module name, and its data flag, version, data
     * count, app name and install source are copied over; apps with no entry are skipped. The list
     * is then sorted by name and riskLoaded is set. If the risk result is already known, the apps
     * are reclassified at once; it runs on LoadInfoThread under LOCK.
     */
    public final void applyAppInfo(Map<String, AppInfo2> map) {
        synchronized (LOCK) {
            if (this.allAppLeafModules != null) {
                for (AppInfo2 appInfo2 : this.allAppLeafModules) {
                    AppInfo2 loadedInfo = map.get(appInfo2.getModuleName());
                    if (loadedInfo == null) {
                        continue;
                    }
                    appInfo2.setDataIncluded(loadedInfo.isDataIncluded());
                    appInfo2.setVersionName(loadedInfo.getVersionName());
                    appInfo2.setDataCount(loadedInfo.getDataCount());
                    appInfo2.setAppName(loadedInfo.getAppName());
                    appInfo2.setInstallSource(loadedInfo.getInstallSource());
                }
                processAppLeafModules(this.allAppLeafModules);
                setRiskLoaded(true);
                if (isAppRiskResult()) {
                    calcAppLeafModules();
                }
            }
        }
    }

    /**
     * Package names of the checked risk apps, or null when there is no risk list.
     */
    public ArrayList<String> getRiskAppNamesChecked() {
        synchronized (LOCK) {
            if (this.riskAppLeafModules != null) {
                ArrayList<String> names = new ArrayList<>();
                int size = this.riskAppLeafModules.size();
                for (int i = 0; i < size; i++) {
                    AppInfo2 appInfo2 = this.riskAppLeafModules.get(i);
                    if (appInfo2.isChecked()) {
                        names.add(appInfo2.getPackageName());
                    }
                }
                Logger2.logDebug(TAG, "totalRiskAppLeafModules size = ", size, ";checkSize = ", names.size());
                return names;
            }
        }
        return null;
    }

    /**
     * Only accounts of type com.google are candidates. They are ignored when the phone cannot back
     * up Google contacts or DataCache asks to skip Google accounts; missing or other account types
     * are kept.
     */
    public final boolean isGmailAccount(Bundle bundle) {
        if (!bundle.containsKey("AccountType")) {
            return false;
        }
        String accountType = BundleUtils.getString(bundle, "AccountType");
        if (!TextUtils.isEmpty(accountType) && "com.google".equals(accountType)) {
            return !BackupUtils.isSupportGoogleContact(BackupAppManager.getInstance().getApplication())
                || DataCache.getInstance().isSkipGoogleAccount();
        }
        return false;
    }

    /**
     * The total shown is checked apps plus unsupported, gray, locked and risk apps. For example,
     * 10 checked, 2 unsupported, 1 gray, 1 locked and 3 risk apps give 17. The count is set only
     * when a checked list exists, and the use size only when the checked size is positive. The
     * OOBE check runs last so it can undo the check state.
     */
    public final void updateAppModuleInfo(ModuleItem moduleItem) {
        Logger2.logDebug(TAG, "updateAppModuleInfo isAppEnable = ", AppManager.getInstance().isAppEnable());
        if (moduleItem == null) {
            return;
        }
        if (!this.appModuleInited) {
            setAllAppsChecked(moduleItem.isDefaultChecked());
            this.appModuleInited = true;
        }
        updateWeChatRecord();
        long size = getAppDataSize();
        ArrayList<String> checkedNames = getCheckedAppNames();
        if (checkedNames != null) {
            int checkedCount = checkedNames.size();
            int unsupportedCount;
            // Unsupported and gray apps become selectable here, while locked apps are made
            // unselectable below and countRiskApps does the same to risk apps.
            if (this.unsupportedApps != null) {
                unsupportedCount = this.unsupportedApps.size();
                for (AppInfo2 appInfo2 : this.unsupportedApps) {
                    appInfo2.setSelectable(true);
                }
            } else {
                unsupportedCount = 0;
            }
            int grayCount;
            if (this.grayApps != null) {
                grayCount = this.grayApps.size();
                for (AppInfo2 appInfo2 : this.grayApps) {
                    appInfo2.setSelectable(true);
                }
            } else {
                grayCount = 0;
            }
            int lockedCount;
            if (this.lockedApps != null) {
                lockedCount = this.lockedApps.size();
                for (AppInfo2 appInfo2 : this.lockedApps) {
                    appInfo2.setSelectable(false);
                }
            } else {
                lockedCount = 0;
            }
            Logger2.logDebug(TAG, "appLockedGray=", lockedCount);
            int riskCount = countRiskApps();
            Logger2.logDebug(TAG, "appRiskNum = ", riskCount);
            moduleItem.setTotalCount(checkedCount + unsupportedCount + grayCount + lockedCount + riskCount);
        }
        if (size > 0L) {
            moduleItem.setUseSize(size);
        }
        updateBaseModuleItems(moduleItem, size, checkedNames);
        handleOobeAppModule(moduleItem);
    }

    /**
     * Returns the checked apps in category 2 and, as a side effect, sets their mark type to 1. It
     * returns null only when both app lists are null.
     */
    public ArrayList<AppInfo2> getNotSupportDataApps() {
        if (this.allAppLeafModules == null && this.riskAppLeafModules == null) {
            return null;
        }
        List<AppInfo2> apps = new ArrayList<>();
        if (this.allAppLeafModules != null) {
            apps.addAll(this.allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled() && this.riskAppLeafModules != null) {
            apps.addAll(this.riskAppLeafModules);
        }
        ArrayList<AppInfo2> checkedApps = new ArrayList<>();
        for (AppInfo2 appInfo2 : apps) {
            if (!appInfo2.isChecked() || appInfo2.getCategory() != 2) {
                continue;
            }
            appInfo2.setMarkType(1);
            checkedApps.add(appInfo2);
        }
        Logger2.logDebug(TAG, "not support app data totalApp size = ", apps.size(),
            " ;checkAppSize = ", checkedApps.size());
        return checkedApps;
    }

    /**
     * For entry type 1 an unchecked app module makes all apps unchecked; a checked module is only
     * logged.
     */
    public final void handleOobeAppModule(ModuleItem moduleItem) {
        if (DataCache.getInstance().getEntryType() == 1) {
            if (!moduleItem.isChecked()) {
                Logger2.logInfo(TAG, "new phone entry type is OOBE, set app module unchecked");
                uncheckAppModule();
            } else {
                Logger2.logInfo(TAG, "new phone entry type is OOBE, loading change app module checked");
            }
        }
    }

    public void setModuleSize(String name, long size, int count) {
        applyModuleSize(findModuleByName(name), size, count);
    }

    /**
     * Copies the message because the framework may recycle the original after this method returns.
     * Work runs on a one-thread pool, so size replies are applied in arrival order and off the
     * handler thread. Messages without a TaskInfo object or data are ignored.
     */
    @Override
    public void handleMessage(Message message) {
        Message copy = Message.obtain(message);
        Bundle data = copy.getData();
        Object obj = copy.obj;
        TaskInfo taskInfo;
        if (obj instanceof TaskInfo) {
            taskInfo = (TaskInfo) obj;
        } else {
            taskInfo = null;
        }
        if (taskInfo != null && data != null) {
            String name = taskInfo.getName();
            try {
                ExecutorService service = Executors.newFixedThreadPool(1);
                ThreadPoolExecutor current = this.executor;
                // The pool is replaced only when none exists or it has been shut down, so queued
                // size tasks keep their order on one thread.
                if ((current == null || current.isShutdown()) && service instanceof ThreadPoolExecutor) {
                    this.executor = (ThreadPoolExecutor) service;
                }
                ThreadPoolExecutor pool = this.executor;
                if (pool != null) {
                    pool.execute(new AppSizeRunnable(name, data));
                }
            } catch (InvalidParameterException e) {
                Logger2.logError(TAG, "setAppDataSize fail InvalidParameterException!");
            } catch (Exception e) {
                Logger2.logError(TAG, "setAppDataSize fail Exception!");
            }
        }
    }

    /**
     * Returns the checked apps in category 5 or 1 and sets their mark type to 1. It returns null
     * only when both app lists are null.
     */
    public ArrayList<AppInfo2> getNotSupportApps() {
        if (this.allAppLeafModules == null && this.riskAppLeafModules == null) {
            return null;
        }
        List<AppInfo2> apps = new ArrayList<>();
        if (this.allAppLeafModules != null) {
            apps.addAll(this.allAppLeafModules);
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled() && this.riskAppLeafModules != null) {
            apps.addAll(this.riskAppLeafModules);
        }
        ArrayList<AppInfo2> checkedApps = new ArrayList<>();
        for (AppInfo2 appInfo2 : apps) {
            if (!appInfo2.isChecked() || appInfo2.getCategory() != 5 && appInfo2.getCategory() != 1) {
                continue;
            }
            appInfo2.setMarkType(1);
            checkedApps.add(appInfo2);
        }
        Logger2.logDebug(TAG, "not support apps totalApp size = ", apps.size(),
            " ;checkAppSize = ", checkedApps.size());
        return checkedApps;
    }

    /**
     * Before media loads, the module takes its default check state. After it loads, a positive
     * count checks it and zero unchecks it; the estimate and checked count are set either way.
     */
    public void applyModuleSize(ModuleItem moduleItem, long size, int count) {
        if (moduleItem != null) {
            moduleItem.setEstimateUseSize(size);
            moduleItem.setCheckedCount(count);
            if (moduleItem.isMediaLoaded()) {
                if (count > 0) {
                    moduleItem.setChecked(true);
                } else {
                    moduleItem.setChecked(false);
                }
            } else {
                moduleItem.setChecked(moduleItem.isDefaultChecked());
            }
        }
    }

    @Override
    public void onBundleReady(Bundle bundle) {
        Logger2.logInfo(TAG, "setGridModulesNumAndSize start");
    }

    public long getCheckedRecorderSize() {
        long checkedSize = getCheckedSize(this.recorderModules);
        Logger2.logDebug(TAG, "getCheckedRecorderLeafModuleSize is:", checkedSize);
        return checkedSize;
    }

    public final void applyAppsInfo() {
        applyAppInfo(AppShowFilter.toAppMap(this.allAppLeafModules));
    }

    public void updateGridDbItem(ModuleItem moduleItem, boolean isRecord) {
        Logger2.logInfo(TAG, "Update grid db item info.");
        if (moduleItem == null) {
            Logger2.logError(TAG, "Base module is null.");
            return;
        }
        moduleItem.updateGridRecord(moduleItem.isMediaLoaded(), isRecord);
    }

    public ArrayList<String> getCheckedRecorderNames() {
        return collectCheckedNames(this.recorderModules);
    }

    /**
     * Resets the loaded counter before the call so AppSizeRunnable counts only replies to this
     * query. It returns true only when the service accepts the request with 0, and false when
     * there is no service, no package list or a remote failure.
     */
    public final boolean queryAppsSize() {
        IRemoteService service = this.remoteService;
        if (service != null) {
            List<String> packages = this.packageList;
            if (packages != null) {
                try {
                    this.packageCount = packages.size();
                    this.appsLoadedCount.set(0);
                    Logger2.logDebug(TAG, "queryAppsSize start, packageList size: ", this.packageCount);
                    String[] packageNames = this.packageList.toArray(new String[0]);
                    return this.remoteService.getAppsSize(this.taskId, packageNames) == 0;
                } catch (RemoteException e) {
                    Logger2.logError(TAG, " queryAppsSize occur remote exceptions ");
                    return false;
                }
            }
        }
        return false;
    }

    public void setModuleCount(ModuleItem moduleItem, int count) {
        if (moduleItem != null) {
            moduleItem.setTotalCount(count);
        }
    }

    public long getCheckedSmsSize() {
        long checkedSize = getCheckedSize(this.smsModules);
        Logger2.logDebug(TAG, "getCheckedSmsLeafModuleSize is:", checkedSize);
        return checkedSize;
    }

    /**
     * State 2 is ignored; any other state queries the module counts and sizes again.
     */
    public void onAppStateChanged(int state) {
        if (state == 2) {
            return;
        }
        queryItemNumAndSize(getQueriedItems());
    }

    public void updateItemInfo(String name, long size, ArrayList<String> names) {
        updateBaseModuleItems(findModuleByName(name), size, names);
    }

    public ArrayList<String> getCheckedSmsNames() {
        return collectCheckedNames(this.smsModules);
    }

    /**
     * Sends action flag 3 with the peer's abilities and feature flags. isCpuArchTypeSame carries
     * the integer result of comparing the two phones' CPU architectures. Only RemoteException is
     * caught, and without a service nothing is sent.
     */
    public void queryItemNumAndSize(String[] items) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("ActionFlag", 3);
            bundle.putBundle("AllModulesAbility", DataCache.getInstance().getModuleAbilities());
            putSingleFrameInfo(bundle);
            bundle.putBundle("ModuleExtraValue", DataCache.getInstance().getModuleExtras());
            bundle.putBoolean("isSupportTwinApp", DataCache.getInstance().isCloneTwinAppSupported());
            bundle.putStringArrayList("twinAppList", DataCache.getInstance().getOldAppDataList());
            bundle.putBoolean("isSupportAppObb", DataCache.getInstance().isSupportAppObb());
            bundle.putBoolean("isMemoUsePmsTar", DataCache.getInstance().isMemoUsePmsTar());
            bundle.putBoolean("isSupportDataDataPmsTar", DataCache.getInstance().isSupportDataDataPmsTar());
            bundle.putBoolean("isNewPhonePmsSupportDecompressTarByPath",
                DataCache.getInstance().isNewPhoneTarDecompressByPath());
            bundle.putInt("isCpuArchTypeSame",
                BackupUtils.compareCpuArch(BackupUtils.getCpuArch(), DataCache.getInstance().getPeerCpuArch()));
            bundle.putBoolean("isSupportBundleApp", DataCache.getInstance().isSupportBundleAppTransfer());
            bundle.putBoolean("isSupportAppExternalData", DataCache.getInstance().isExternalAppDataSupported());
            bundle.putBoolean("isBothCalendarSupportPersonalAccount",
                DataCache.getInstance().isBothCalendarSupportPersonalAccount());
            bundle.putStringArrayList("ungranted_permissions", DataCache.getInstance().getUngrantedPermissions());
            bundle.putBoolean("clone_re_authorized", DataCache.getInstance().isCloneReAuthorized());
            if (this.remoteService != null) {
                Logger2.logDebug(TAG, "QueryItemNumAndSize: ", TextUtils.join(", ", items));
                Logger2.logDebug(TAG, "Call getBackupModuleInfo result= ",
                    this.remoteService.getBackupModuleInfo(this.taskId, items, bundle));
            }
        } catch (RemoteException e) {
            Logger2.logError(TAG, " QueryItemNumAndSize occur remote exceptions ");
        }
    }

    /**
     * Does nothing when the module or names are null. Before media loads the default check state
     * is used; afterwards the number of names sets the checked count and state. An existing name
     * list in the item map is cleared and refilled in place, so code holding that list sees the
     * new names.
     */
    public void updateBaseModuleItems(ModuleItem moduleItem, long size, ArrayList<String> names) {
        Logger2.logInfo(TAG, "Update item info in base modules.");
        if (moduleItem != null && names != null) {
            moduleItem.setEstimateUseSize(size);
            if (moduleItem.isMediaLoaded()) {
                int count = names.size();
                moduleItem.setCheckedCount(count);
                if (count > 0) {
                    moduleItem.setChecked(true);
                } else {
                    moduleItem.setChecked(false);
                }
            } else {
                moduleItem.setChecked(moduleItem.isDefaultChecked());
            }
            Map<String, List<String>> itemMap = moduleItem.getItemMap();
            if (itemMap == null) {
                itemMap = new HashMap<>();
            }
            if (itemMap.containsKey(moduleItem.getModuleName())) {
                List<String> list = itemMap.get(moduleItem.getModuleName());
                list.clear();
                list.addAll(names);
            } else {
                itemMap.put(moduleItem.getModuleName(), names);
            }
        }
    }

    /**
     * The remote task is aborted before the loader thread is told to stop.
     */
    public void clearCache() {
        super.abortTask();
        stopLoadThread();
    }

    /**
     * Keys each checked account by name followed by type, so account "a" of type "b" is stored
     * under "ab". Two accounts whose strings join to the same key keep only the last one. A null
     * contact list gives null.
     */
    public Bundle getContactBundle() {
        if (this.contactModules == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (ContactModuleItem contactModuleItem : this.contactModules) {
            if (contactModuleItem.isChecked()) {
                ContactModuleItem.ContactInfoBuilder contactInfo = contactModuleItem.getContactInfo();
                if (contactInfo != null) {
                    Bundle accountBundle = new Bundle();
                    accountBundle.putString("AccountName", contactInfo.getAccountName());
                    accountBundle.putString("AccountType", contactInfo.getAccountType());
                    accountBundle.putInt("ContactType", contactInfo.getContactType());
                    bundle.putBundle(contactInfo.getAccountName() + contactInfo.getAccountType(), accountBundle);
                }
            }
        }
        return bundle;
    }

    /**
     * Gives risk type 3 to checked WhatsApp packages, but only on non-Huawei phones whose peer
     * supports WhatsApp external data.
     */
    public final void markWhatsAppRisk() {
        synchronized (LOCK) {
            if ((this.allAppLeafModules != null || this.riskAppLeafModules != null) && isNotHwPhoneWithSupport()) {
                List<AppInfo2> apps = new ArrayList<>();
                if (this.allAppLeafModules != null) {
                    apps.addAll(this.allAppLeafModules);
                }
                if (DataCache.getInstance().isNewPhoneFeatureEnabled() && this.riskAppLeafModules != null) {
                    apps.addAll(this.riskAppLeafModules);
                }
                for (AppInfo2 appInfo2 : apps) {
                    if (!appInfo2.isChecked() || !WHATSAPP_PACKAGES.contains(appInfo2.getPackageName())) {
                        continue;
                    }
                    appInfo2.setRiskType(3);
                }
            }
        }
    }

    public void updateModuleInfo(ModuleItem moduleItem, int count, long size, long estimateUseSize) {
        if (moduleItem != null) {
            moduleItem.setTotalCount(count);
            moduleItem.setSize(size);
            moduleItem.setEstimateUseSize(estimateUseSize);
        }
    }

    public List<ContactModuleItem> getContactModules() {
        return this.contactModules;
    }

    /**
     * Undoes addWeChatRecordSize before transfer. For example, with a stored 300 and the app at
     * 1300, the app goes back to 1000 when the record lives in the app, and the record module gets
     * 300 again. It needs a checked WeChat app on a Huawei phone, a non-zero stored size and a
     * record module whose size is still 0.
     */
    public final void removeWeChatRecordSize() {
        Logger2.logInfo(TAG, "removeWeChatRecordSizeFromApp");
        ModuleItem appModule = findAppModule("com.tencent.mm");
        ModuleItem recordModule = findModuleByType(517);
        if (recordModule != null && appModule != null && appModule.isChecked() && this.isHwPhone
            && this.wechatRecordSize != 0L && recordModule.getSize() == 0L) {
            if (DataCache.getInstance().isWeChatRecordInApp()) {
                appModule.setSize(appModule.getSize() - this.wechatRecordSize);
                appModule.setEstimateUseSize(appModule.getEstimateUseSize() - this.wechatRecordSize);
            }
            recordModule.setSize(this.wechatRecordSize);
            recordModule.setEstimateUseSize(this.wechatRecordSize);
        }
    }

    /**
     * Counts and sizes the risk apps; the use size is replaced only by a positive size. The WeChat
     * record's check state is refreshed last, from the merged checked names.
     */
    public final void refreshRiskAppModule(ModuleItem moduleItem) {
        int riskCount = countRiskApps();
        Logger2.logDebug(TAG, "appNonHarmonyRiskNum = ", riskCount);
        moduleItem.setTotalCount(riskCount);
        long size = getRiskAppSize();
        if (size > 0L) {
            moduleItem.setUseSize(size);
        }
        updateBaseModuleItems(moduleItem, size, getRiskAppNamesChecked());
        updateWeChatRecordRisk();
    }

    /**
     * Turns the peer's clone data into display modules. Calendar, doc, memo, audio, calllog and
     * contact entries are added in the order they appear. Recorder, sms and gallery entries add up
     * into one item each, and those combined items go after them in the fixed order gallery, sms,
     * other, recorder, non-harmony, then app when app info exists. For example, photo 10 plus
     * video 5 gives gallery a total of 15. Null or empty info gives an empty list.
     */
    public List<ModuleItem> buildConvertingModules(CloneProtDataDefine.CloneDataInfo info) {
        if (info == null) {
            Logger2.logInfo(TAG, "getConvertingBaseModule:info == null ");
            return new ArrayList<>();
        }
        if (info.modulesInfo.isEmpty() && info.appsInfo.isEmpty()) {
            Logger2.logInfo(TAG, "getConvertingBaseModule:new ArrayList");
            return new ArrayList<>();
        }
        ModuleItem contactItem = new ModuleItem("contact", R.string.contact, R.drawable.ic_list_contacts, 500);
        ModuleItem smsItem = new ModuleItem("sms", R.string.sms, R.drawable.ic_list_sms, 502);
        ModuleItem callLogItem = new ModuleItem("calllog", R.string.calllog, R.drawable.ic_list_calllog, 501);
        ModuleItem calendarItem = new ModuleItem("calendar", R.string.calendar, R.drawable.ic_list_calendar, 521);
        ModuleItem memoItem = new ModuleItem("Memo", R.string.notepad, R.drawable.ic_list_memo, 522);
        ModuleItem recorderItem = new ModuleItem("recorder", R.string.record, R.drawable.ic_list_audio, 523);
        ModuleItem docItem = new ModuleItem("doc", R.string.doc, R.drawable.ic_list_doc, 506);
        ModuleItem audioItem = new ModuleItem("audio", R.string.media_music, R.drawable.ic_music, 504);
        ModuleItem galleryItem = new ModuleItem("gallery", R.string.item_gallery, R.drawable.ic_list_pic, 524);
        ModuleItem otherItem = new ModuleItem("other", R.string.clone_system_data_group_optimization,
            R.drawable.ic_list_system_data, 508);
        ModuleItem nonHarmonyItem = new ModuleItem("app_non_harmony", R.string.clone_apps_will_released,
            R.drawable.ic_list_app_data, 526);
        List<ModuleItem> list = new ArrayList<>();
        Logger2.logInfo(TAG, "getConvertingBaseModule:info" + info);
        if (EmptyChecks.isNotEmpty(info.modulesInfo)) {
            boolean hasGallery = false;
            boolean hasSms = false;
            boolean hasOther = false;
            int galleryCount = 0;
            int smsCount = 0;
            int recorderCount = 0;
            boolean hasRecorder = false;
            boolean hasNonHarmony = false;
            for (CloneProtDataDefine.CloneDataItem item : info.modulesInfo) {
                String dataModuleName = item.getDataModuleName();
                int dataModuleType = item.getDataModuleType();
                Logger2.logInfo(TAG,
                    "getConvertingBaseModule: module is " + item + ", module.getCount is " + item.getCount());
                switch (dataModuleName) {
                    case "callRecorder":
                    case "soundrecorder":
                        recorderCount += item.getCount();
                        recorderItem.setCheckedCount(recorderCount);
                        hasRecorder = true;
                        break;
                    case "calendar":
                        calendarItem.setCheckedCount(item.getCount());
                        list.add(calendarItem);
                        break;
                    case "doc":
                        docItem.setCheckedCount(item.getCount());
                        list.add(docItem);
                        break;
                    case "sms":
                    case "chatSms":
                        smsCount += item.getCount();
                        // A feature switch picks whether the sms sum shows as total count or as
                        // checked count.
                        if (FeatureUtil.isShowTotalCount()) {
                            smsItem.setTotalCount(smsCount);
                        } else {
                            smsItem.setCheckedCount(smsCount);
                        }
                        hasSms = true;
                        break;
                    case "Memo":
                        memoItem.setCheckedCount(item.getCount());
                        list.add(memoItem);
                        break;
                    case "audio":
                        audioItem.setCheckedCount(item.getCount());
                        list.add(audioItem);
                        break;
                    case "photo":
                    case "video":
                    case "galleryData":
                        galleryCount += item.getCount();
                        galleryItem.setTotalCount(galleryCount);
                        hasGallery = true;
                        break;
                    case "calllog":
                        callLogItem.setCheckedCount(item.getCount());
                        list.add(callLogItem);
                        break;
                    case "contact":
                        contactItem.setTotalCount(item.getCount());
                        list.add(contactItem);
                        break;
                    default:
                        break;
                }
                // The type is tested after the switch, so any entry of type 508 or 526 sets its
                // flag whatever its name.
                if (dataModuleType == 508) {
                    hasOther = true;
                }
                if (dataModuleType == 526) {
                    hasNonHarmony = true;
                }
            }
            if (hasGallery) {
                list.add(galleryItem);
            }
            if (hasSms) {
                list.add(smsItem);
            }
            if (hasOther) {
                list.add(otherItem);
            }
            if (hasRecorder) {
                list.add(recorderItem);
            }
            if (hasNonHarmony) {
                list.add(nonHarmonyItem);
            }
        }
        if (EmptyChecks.isNotEmpty(info.appsInfo) && !info.appsInfo.isEmpty()) {
            list.add(new ModuleItem("app", R.string.item_app_and_data_group, R.drawable.ic_app_icon, 507));
        }
        return list;
    }

    /**
     * Message 3 to the handler signals that app loading has finished; checkAppInfoLoaded posts it.
     */
    public void sendLoadedMessage() {
        Handler loadedHandler = this.handler;
        if (loadedHandler != null) {
            loadedHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Besides counting, makes every risk app unselectable; a null list gives 0.
     */
    public final int countRiskApps() {
        if (this.riskAppLeafModules == null) {
            return 0;
        }
        for (AppInfo2 appInfo2 : this.riskAppLeafModules) {
            appInfo2.setSelectable(false);
        }
        return this.riskAppLeafModules.size();
    }

    /**
     * Counts apps in the main list that are both selectable and supported.
     */
    public final int countSelectedApps() {
        int count = 0;
        if (this.allAppLeafModules == null) {
            return 0;
        }
        for (AppInfo2 appInfo2 : this.allAppLeafModules) {
            if (appInfo2.isSelectable() && appInfo2.isSupported()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only logs in this class; the check states are not changed here.
     */
    public void setAllAppsChecked(boolean checked) {
        Logger2.logDebug(TAG, "setAllAppLeafModuleChecked to ", checked);
    }

    /**
     * Sets the other module's count to the number of child items, then zeroes it and makes it
     * unselectable when no child is selectable. For example, 4 children with none selectable give
     * count 0.
     */
    public final void updateOtherModule() {
        if (this.moreModules == null) {
            return;
        }
        ModuleItem otherModule = findModuleByName("other");
        int selectableCount = getOtherSelectableCount();
        if (otherModule == null) {
            return;
        }
        otherModule.setSelectable(true);
        otherModule.setNeedRefresh(true);
        setModuleCount(otherModule, this.moreModules.size());
        if (selectableCount == 0) {
            otherModule.setSelectable(false);
            otherModule.setTotalCount(0);
        }
    }

    public final int countSelectable(List<ContactModuleItem> list) {
        int count = 0;
        if (list == null) {
            return 0;
        }
        for (ModuleItem moduleItem : list) {
            if (moduleItem.isSelectable()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets both flags without calling checkAppInfoLoaded, so nothing is classified or announced by
     * this call.
     */
    public void markLoaded() {
        this.otherInfoLoaded = true;
        this.sizeInfoLoaded = true;
    }

    /**
     * Under the new-phone feature the checked risk names are merged in. The record module is
     * checked with its full size and count only if WeChat is checked, the phone is a Huawei phone
     * and the record is available; otherwise its estimate and count are zeroed.
     */
    public void updateWeChatRecord() {
        ModuleItem recordModule = findModuleByName("wechat_record");
        ArrayList<String> checkedNames = getCheckedAppNames();
        if (checkedNames != null && recordModule != null) {
            ArrayList<String> riskNames = getRiskAppNamesChecked();
            if (DataCache.getInstance().isNewPhoneFeatureEnabled() && riskNames != null) {
                checkedNames.addAll(riskNames);
            }
            if (checkedNames.contains("com.tencent.mm") && this.isHwPhone && recordModule.isRecordAvailable()) {
                recordModule.setChecked(true);
                recordModule.setEstimateUseSize(recordModule.getSize());
                recordModule.setCheckedCount(recordModule.getTotalCount());
            } else {
                recordModule.setChecked(false);
                recordModule.setEstimateUseSize(0L);
                recordModule.setCheckedCount(0);
            }
        }
    }

    /**
     * Runs only on a Huawei phone while no size has been moved yet. It moves the record module's
     * size into the WeChat app and leaves the record at 0. For example, a record of 300 and an app
     * of 1000 give an app of 1300 when the record lives in the app. The app module is then updated
     * whether or not a move happened.
     */
    public void addWeChatRecordSize() {
        Logger2.logInfo(TAG, "addWeChatRecordSizeToApp start");
        if (this.wechatRecordSize == 0L && this.isHwPhone) {
            synchronized (LOCK) {
                if (this.allAppLeafModules == null && this.riskAppLeafModules == null) {
                    return;
                }
                List<AppInfo2> apps = new ArrayList<>();
                if (this.allAppLeafModules != null) {
                    apps.addAll(this.allAppLeafModules);
                }
                if (DataCache.getInstance().isNewPhoneFeatureEnabled() && this.riskAppLeafModules != null) {
                    apps.addAll(this.riskAppLeafModules);
                }
                for (AppInfo2 appInfo2 : apps) {
                    if (!"com.tencent.mm".equals(appInfo2.getPackageName())) {
                        continue;
                    }
                    ModuleItem recordModule = findModuleByType(517);
                    if (recordModule == null) {
                        return;
                    }
                    this.wechatRecordSize = recordModule.getSize();
                    Logger2.logDebug(TAG, "weChatModuleSize = ", this.wechatRecordSize);
                    recordModule.setSize(0L);
                    recordModule.setEstimateUseSize(0L);
                    if (DataCache.getInstance().isWeChatRecordInApp()) {
                        applyAppDataSize(appInfo2);
                    }
                }
            }
            setModulesLoading(true);
            updateAppModuleInfo(findModuleByName("app"));
            Logger2.logInfo(TAG, "addWeChatRecordSizeToApp end");
        }
    }

    public int getOtherSelectableCount() {
        return countSelectable(this.moreModules);
    }

    public void setSdGalleryChecked(boolean checked) {
    }

    /**
     * Mirrors updateWeChatRecord, but starts from the risk names, needs a risk list, and merges in
     * the main checked names without checking the new-phone feature.
     */
    public void updateWeChatRecordRisk() {
        ModuleItem recordModule = findModuleByName("wechat_record");
        ArrayList<String> riskNames = getRiskAppNamesChecked();
        if (riskNames != null && recordModule != null) {
            ArrayList<String> checkedNames = getCheckedAppNames();
            if (checkedNames != null) {
                riskNames.addAll(checkedNames);
            }
            if (riskNames.contains("com.tencent.mm") && this.isHwPhone && recordModule.isRecordAvailable()) {
                recordModule.setChecked(true);
                recordModule.setEstimateUseSize(recordModule.getSize());
                recordModule.setCheckedCount(recordModule.getTotalCount());
            } else {
                recordModule.setChecked(false);
                recordModule.setEstimateUseSize(0L);
                recordModule.setCheckedCount(0);
            }
        }
    }

    /**
     * The record size is moved back and WhatsApp risk is marked before the progress modules are
     * built, so SpaceCache receives the sizes and flags the transfer will use.
     */
    public void cacheCheckedExeItems() {
        Logger2.logInfo(TAG, "cacheCheckedExeItems");
        removeWeChatRecordSize();
        markWhatsAppRisk();
        ArrayList<ProgressModule> progressModules = buildProgressModules();
        SpaceCache.getInstance().setSelectedModules(progressModules);
        SpaceCache.getInstance().applyModuleList(progressModules);
    }

    public int getRecorderSelectableCount() {
        return countSelectable(this.recorderModules);
    }

    public void setRecorderNames(ArrayList<String> names) {
        this.recorderNames = names;
    }

    /**
     * On API 26 and above, the WeChat main and external data sizes are taken out of the app's data
     * and twin data, and the estimate is reset to the base estimate. The record size is then added
     * to both the size and the estimate, so an app of 1000 with a record of 300 reaches 1300.
     */
    public final void applyAppDataSize(AppInfo2 appInfo2) {
        if (Build.VERSION.SDK_INT >= 26) {
            Application application = BackupAppManager.getInstance().getApplication();
            appInfo2.setDataSize(
                appInfo2.getDataSize() - WeChatLoadManager.getInstance(application).getMainDataSize());
            appInfo2.setTwinDataSize(
                appInfo2.getTwinDataSize() - WeChatLoadManager.getInstance(application).getExternalDataSize());
            appInfo2.setEstimateUseSize(appInfo2.getBaseEstimateSize());
        }
        appInfo2.setSize(appInfo2.getSize() + this.wechatRecordSize);
        appInfo2.setEstimateUseSize(appInfo2.getEstimateUseSize() + this.wechatRecordSize);
    }

    /**
     * The keys are added only under the new-phone feature; otherwise the bundle has no
     * single-frame flags at all.
     */
    public final void putSingleFrameInfo(Bundle bundle) {
        boolean isSingleFrame = DataCache.getInstance().isNewPhoneFeatureEnabled();
        boolean isSupportDh = DataCache.getInstance().isSupportDH();
        Logger2.logDebug(TAG, "[single]:isSingleFrame = ", isSingleFrame);
        if (isSingleFrame) {
            Logger2.logDebug(TAG, "[single]:ThirdPartyHmosAppList = ",
                DataCache.getInstance().getThirdPartyHmosAppList());
            bundle.putBoolean("isSingleFrame", true);
            bundle.putBoolean("isSupportDH", isSupportDh);
            bundle.putStringArrayList("thirdPartyHmosAppList",
                (ArrayList<String>) DataCache.getInstance().getThirdPartyHmosAppList());
        }
    }

    public int getSmsSelectableCount() {
        return countSelectable(this.smsModules);
    }

    public void setSelectedAppNames(ArrayList<String> names) {
        this.selectedAppNames = names;
    }

    public ContactModuleItem createContactModule(String name, Bundle bundle) {
        return ModuleBuilder.createContactDbLeafModule(name, bundle);
    }

    /**
     * Adds the sizes of the selectable items whether or not they are checked; a null list gives 0.
     */
    public long sumSelectableSize(List<? extends ModuleItem> list) {
        long size = 0L;
        if (list == null) {
            return 0L;
        }
        for (ModuleItem moduleItem : list) {
            if (moduleItem.isSelectable()) {
                size += moduleItem.getSize();
            }
        }
        return size;
    }

    /**
     * Called after each half of the app info arrives, so whichever arrives second does the work.
     * When the phone supports app risk, the risk result must also be in. Once the conditions hold,
     * each call classifies again, recounts the module and posts the loaded message.
     */
    public void checkAppInfoLoaded() {
        Logger2.logInfo(TAG, "setAppInfoLoaded start...");
        if (AppRiskHelper.isNewPhoneSupportedAppRisk()) {
            Logger2.logDebug(TAG, "isAppsOtherInfoLoaded = ", this.otherInfoLoaded,
                ", isAppsSizeLoaded = ", this.sizeInfoLoaded, ", isAppRiskResult() = ", isAppRiskResult());
            if (this.otherInfoLoaded && this.sizeInfoLoaded && isAppRiskResult()) {
                calcAppLeafModules();
                updateAppModuleCount();
                sendLoadedMessage();
            }
        } else {
            Logger2.logDebug(TAG, "isAppsSizeLoaded = ", this.sizeInfoLoaded);
            if (this.otherInfoLoaded && this.sizeInfoLoaded) {
                calcAppLeafModules();
                updateAppModuleCount();
                sendLoadedMessage();
            }
        }
        Logger2.logInfo(TAG, "setAppInfoLoaded end...");
    }

    public int getModuleState(String name) {
        return GalleryModuleOperation.getInstance().loadGridModule(name, this.mediaModulesInited);
    }

    /**
     * Clears mediaLoaded, then gathers progress modules from grid and SD modules that have a
     * positive checked count.
     */
    public ArrayList<ProgressModule> buildProgressModules() {
        this.mediaLoaded = false;
        ArrayList<ProgressModule> progressModules = new ArrayList<>();
        List<ModuleItem> modules = new ArrayList<>();
        if (this.gridModules != null) {
            modules.addAll(this.gridModules);
        }
        if (this.sdGridModules != null) {
            modules.addAll(this.sdGridModules);
        }
        for (ModuleItem moduleItem : modules) {
            if (moduleItem.getCheckedCount() > 0) {
                progressModules.addAll(getProgressModules(moduleItem));
            }
        }
        return progressModules;
    }

    public void setRiskLoaded(boolean loaded) {
        this.riskLoaded = loaded;
    }

    public ContactModuleItem createMoreModule(String name, Bundle bundle) {
        return ModuleBuilder.createBackupLeafModule(name, bundle);
    }

    public long getSdGallerySize() {
        long size = sumSelectableSize(GalleryModuleOperation.getInstance().getSdModules());
        Logger2.logDebug(TAG, "getGallerySdLeafModuleSize is:", size);
        return size;
    }

    /**
     * Every mapping gets type 1 and is appended to the meta-service list or the app list; neither
     * list is cleared first.
     */
    public void classifyAppMappings(ArrayList<AppMappingModule> list) {
        if (EmptyChecks.isEmpty(list)) {
            return;
        }
        for (AppMappingModule module : list) {
            module.setType(1);
            if (module.isMetaService()) {
                this.metaServiceModules.add(module);
                continue;
            }
            this.appModules.add(module);
        }
    }

    public ContactModuleItem createSmsModule(String name, Bundle bundle) {
        return ModuleBuilder.createSmsDbLeafModule(name, bundle);
    }

    /**
     * Searches grid modules before SD modules and returns the first module with that type, or
     * null.
     */
    public ModuleItem findModuleByType(int type) {
        List<ModuleItem> modules = new ArrayList<>();
        if (this.gridModules != null) {
            modules.addAll(this.gridModules);
        }
        if (this.sdGridModules != null) {
            modules.addAll(this.sdGridModules);
        }
        for (ModuleItem moduleItem : modules) {
            if (moduleItem.getType() == type) {
                return moduleItem;
            }
        }
        return null;
    }

    /**
     * Unchecks all apps, then refreshes the WeChat record and the app module's size and names, in
     * that order.
     */
    public final void uncheckAppModule() {
        setAllAppsChecked(false);
        updateWeChatRecord();
        updateItemInfo("app", getAppDataSize(), getCheckedAppNames());
    }

    public ContactModuleItem createRecorderModule(String name, Bundle bundle) {
        return ModuleBuilder.createRecorderDbLeafModule(name, bundle);
    }

    /**
     * Grid modules are searched before SD modules. gridModules must be non-null, while
     * sdGridModules may be null.
     */
    public ModuleItem findModuleByName(String name) {
        for (ModuleItem moduleItem : this.gridModules) {
            if (moduleItem.getModuleName().equals(name)) {
                return moduleItem;
            }
        }
        if (this.sdGridModules != null) {
            for (ModuleItem moduleItem : this.sdGridModules) {
                if (moduleItem.getModuleName().equals(name)) {
                    return moduleItem;
                }
            }
        }
        return null;
    }

    public void setRiskAppLeafModules(List<AppInfo2> list) {
        this.riskAppLeafModules = list;
    }

    /**
     * Replaces allAppLeafModules with its filtered version, and filters the risk list too under
     * the new-phone feature. The app module's count is the filtered main-list size, without the
     * risk apps.
     */
    public void updateAppModuleCount() {
        synchronized (LOCK) {
            List<AppInfo2> allApps = this.allAppLeafModules;
            if (allApps != null || this.riskAppLeafModules != null) {
                List<AppInfo2> filteredApps = this.allAppLeafModules =
                    AppShowFilter.filterShowApps(allApps, this.selectedAppNames);
                if (DataCache.getInstance().isNewPhoneFeatureEnabled() && this.riskAppLeafModules != null) {
                    this.riskAppLeafModules = AppShowFilter.filterShowApps(this.riskAppLeafModules, this.selectedAppNames);
                }
                ModuleItem appModule = findModuleByName("app");
                if (appModule != null) {
                    appModule.setSelectable(true);
                    setModuleCount(appModule, filteredApps.size());
                }
            }
        }
    }

    public String[] getGridModuleNames() {
        return this.gridModuleNames;
    }

    public void setAppRiskResult(boolean result) {
        this.appRiskResult = result;
    }

    /**
     * Counts apps that are selectable and already filtered.
     */
    public int getFilteredAppCount() {
        int count = 0;
        if (this.allAppLeafModules == null) {
            return 0;
        }
        for (AppInfo2 appInfo2 : this.allAppLeafModules) {
            if (appInfo2.isSelectable() && appInfo2.isFiltered()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rebuilds the grid in gridModuleNames order from the SpaceCache main map, which is edited in
     * place to add or remove app_non_harmony and WalletCard per the new-phone feature. Non-Huawei
     * phones drop Memo, recorder and other. Gallery support drops photo and video, its absence
     * drops gallery, and entries without exactly three values are skipped.
     */
    public List<ModuleItem> loadGridModules() {
        Logger2.logInfo(TAG, "Get grid modules.");
        if (this.gridModules == null) {
            this.gridModules = new ArrayList<>();
        } else {
            this.gridModules.clear();
        }
        Map<String, Integer[]> mainModuleMap = SpaceCache.getInstance().getMainModuleMap();
        if (!DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            mainModuleMap.remove("app_non_harmony");
            mainModuleMap.remove("WalletCard");
        } else {
            mainModuleMap.put("app_non_harmony",
                new Integer[]{R.string.clone_apps_will_released, R.drawable.ic_list_app_data, 526});
            addWalletCardModule(mainModuleMap);
        }
        for (String name : this.gridModuleNames) {
            if (mainModuleMap.containsKey(name)) {
                Integer[] values = mainModuleMap.get(name);
                if ((this.isHwPhone || !"Memo".equals(name) && !"recorder".equals(name) && !"other".equals(name))
                    && (!DataCache.getInstance().isSupportGalleryModule()
                        || !"photo".equals(name) && !"video".equals(name))
                    && (DataCache.getInstance().isSupportGalleryModule() || !"gallery".equals(name))) {
                    Logger2.logDebug(TAG, "getGridModules key:", name);
                    if (values != null && values.length == 3) {
                        ModuleItem moduleItem = new ModuleItem(name, values[0].intValue(), values[1].intValue(),
                            values[2].intValue());
                        this.gridModules.add(moduleItem);
                    }
                }
            }
        }
        return this.gridModules;
    }

    /**
     * The checks run in this order: locked apps get category 7; app type 1 goes to the risk list,
     * with category 1 when the new-phone feature is off; no-data apps get 2; apps with no data
     * beyond the APK get 4; the rest get 3. A twin with no extra data is also added to grayApps
     * and then goes on through the remaining checks. For example, an app of size 500 with APK 500
     * gets category 4.
     */
    public final void classifyAppLeaf(AppInfo2 appInfo2) {
        if (AppShowFilter.isLockedApp(appInfo2)) {
            appInfo2.setCategory(7);
            if (!this.grayApps.contains(appInfo2)) {
                this.lockedApps.add(appInfo2);
            }
            return;
        }
        if (appInfo2.isTwinApp() && appInfo2.getTwinIndex() != -1
            && appInfo2.getSize() - appInfo2.getApkSize() == 0L) {
            appInfo2.setFilterType(7);
            this.grayApps.add(appInfo2);
        }
        if (appInfo2.getAppType() == 1) {
            if (!DataCache.getInstance().isNewPhoneFeatureEnabled()) {
                if (appInfo2.getDataState() == 0) {
                    appInfo2.setFilterType(5);
                }
                appInfo2.setCategory(1);
            }
            this.riskAppLeafModules.add(appInfo2);
            return;
        }
        if (BackupUtils.isNoDataApp(appInfo2.getPackageName())) {
            appInfo2.setCategory(2);
            this.noDataAppNames.add(appInfo2.getPackageName());
            return;
        }
        if (appInfo2.getSize() - appInfo2.getApkSize() == 0L) {
            appInfo2.setCategory(4);
            return;
        }
        appInfo2.setCategory(3);
    }

    public ArrayList<String> getRecorderNames() {
        return this.recorderNames;
    }

    public List<ContactModuleItem> getMoreModules() {
        return this.moreModules;
    }

    /**
     * Risk apps are removed from the main list by AppInfo2 equality, then risk apps whose packages
     * appear in the market app map are dropped. The loop stops early at a null element.
     */
    public final void removeDuplicateApps() {
        if (this.allAppLeafModules != null) {
            this.allAppLeafModules.removeAll(this.riskAppLeafModules);
        }
        if (EmptyChecks.isEmpty(this.riskAppLeafModules)) {
            return;
        }
        Map<String, MarketAppListParser.MarketApp> marketApps = BackupUtils.getMarketApps();
        Iterator<AppInfo2> iterator = this.riskAppLeafModules.iterator();
        while (iterator.hasNext()) {
            AppInfo2 appInfo2 = iterator.next();
            if (appInfo2 == null) {
                return;
            }
            if (marketApps.containsKey(appInfo2.getPackageName())) {
                iterator.remove();
            }
        }
    }

    /**
     * Writes two keys per checked app: the package name holds its exe type, and "app_name_" plus
     * the package name holds whether data is included. It returns null when both lists are null.
     */
    public Bundle getAppsBundle() {
        synchronized (LOCK) {
            if (this.allAppLeafModules != null || this.riskAppLeafModules != null) {
                List<AppInfo2> apps = new ArrayList<>();
                if (this.allAppLeafModules != null) {
                    apps.addAll(this.allAppLeafModules);
                }
                if (DataCache.getInstance().isNewPhoneFeatureEnabled() && this.riskAppLeafModules != null) {
                    apps.addAll(this.riskAppLeafModules);
                }
                Bundle bundle = new Bundle();
                for (AppInfo2 appInfo2 : apps) {
                    if (appInfo2.isChecked()) {
                        bundle.putInt(appInfo2.getPackageName(), appInfo2.getAppExeType());
                        bundle.putBoolean("app_name_" + appInfo2.getPackageName(), appInfo2.isDataIncluded());
                    }
                }
                return bundle;
            }
        }
        return null;
    }

    /**
     * Maps each name's label string to the name. A repeated label gets the running index appended,
     * so two names labelled "X" become keys "X" and "X0". The Wallet entry is removed under the
     * new-phone feature and added otherwise, which edits SpaceCache's map.
     */
    public final Map<String, String> buildModuleMap() {
        Map<String, String> labelMap = new HashMap<>();
        Map<String, Integer[]> settingsModuleMap = SpaceCache.getInstance().getSettingsModuleMap();
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            settingsModuleMap.remove("Wallet");
        } else {
            settingsModuleMap.put("Wallet", new Integer[]{R.string.phone_text, R.drawable.ic_list_app_data, 508});
        }
        int index = 0;
        for (String name : this.moreModuleNames) {
            if (settingsModuleMap.containsKey(name)) {
                Integer[] values = settingsModuleMap.get(name);
                if (values != null && values.length == 3) {
                    String label = BackupAppManager.getInstance().getApplication().getString(values[0].intValue());
                    if (labelMap.containsKey(label)) {
                        labelMap.put(label + index, name);
                        index++;
                    } else {
                        labelMap.put(label, name);
                    }
                }
            }
        }
        return labelMap;
    }

    /**
     * Called by LoadInfoThread after applyAppsInfo, so merged info is in place before completion
     * is checked.
     */
    public void setOtherInfoLoaded(boolean loaded) {
        this.otherInfoLoaded = loaded;
        Logger2.logDebug(TAG, "time test --- isAppsOtherInfoLoaded: ", loaded, ",isAppsSizeLoaded: ",
            this.sizeInfoLoaded);
        checkAppInfoLoaded();
    }

    public ArrayList<String> getSelectedAppNames() {
        return this.selectedAppNames;
    }

    /**
     * Non-Huawei phones get a copy of queriedItemNames, so callers cannot change the field. Huawei
     * phones get the grid names without other, sms, recorder and gallery, then the freshly sorted
     * other names and galleryData, without hwKeyChain when the key chain cannot be cloned. The
     * chat names, contactFA and, when supported, the recorder names follow.
     */
    public String[] getQueriedItems() {
        Logger2.logInfo(TAG, "Get backup module list.");
        if (!this.isHwPhone) {
            Logger2.logInfo(TAG, "getQueriedItems: It isn't HwPhone.");
            String[] items = new String[this.queriedItemNames.length];
            System.arraycopy(this.queriedItemNames, 0, items, 0, this.queriedItemNames.length);
            return items;
        }
        Logger2.logInfo(TAG, "getQueriedItems: It's HwPhone.");
        List<String> list = new ArrayList<>();
        for (String name : this.gridModuleNames) {
            if (!"other".equals(name) && !"sms".equals(name) && !"recorder".equals(name) && !"gallery".equals(name)) {
                list.add(name);
            }
        }
        loadMoreModuleNames();
        list.addAll(Arrays.asList(this.moreModuleNames));
        list.addAll(Arrays.asList(new String[]{"galleryData"}));
        if (!canCloneKeyChain()) {
            list.remove("hwKeyChain");
        }
        list.addAll(Arrays.asList(this.chatModuleNames));
        list.addAll(Arrays.asList(this.contactModuleNames));
        if (DataCache.getInstance().isSupportRecorderModule()) {
            list.addAll(Arrays.asList(this.recorderModuleNames));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Gives every app the same shared-account list object.
     */
    public void setAppsGroup(List<String> list) {
        synchronized (LOCK) {
            if (this.allAppLeafModules != null) {
                for (AppInfo2 appInfo2 : this.allAppLeafModules) {
                    appInfo2.setSharedAccounts(list);
                }
            }
        }
    }

    public List<AppInfo2> getUnsupportedApps() {
        return this.unsupportedApps;
    }

    /**
     * Always starts a new list. Gallery support drops photo_sd and video_sd, its absence drops
     * gallery_sd, and entries missing from the SD map or without three values are skipped.
     */
    public List<ModuleItem> loadSdGridModules() {
        this.sdGridModules = new ArrayList<>();
        Map<String, Integer[]> sdModuleMap = SpaceCache.getInstance().getSdModuleMap();
        for (String name : this.sdModuleNames) {
            if ((DataCache.getInstance().isSupportGalleryModule() || !"gallery_sd".equals(name))
                && (!DataCache.getInstance().isSupportGalleryModule()
                    || !"photo_sd".equals(name) && !"video_sd".equals(name))
                && sdModuleMap.containsKey(name)) {
                Integer[] values = sdModuleMap.get(name);
                if (values != null && values.length == 3) {
                    ModuleItem moduleItem = new ModuleItem(name, values[0].intValue(), values[1].intValue(),
                        values[2].intValue());
                    this.sdGridModules.add(moduleItem);
                }
            }
        }
        return this.sdGridModules;
    }

    /**
     * Called by AppSizeRunnable once the counter reaches packageCount.
     */
    public void setAppsSizeLoaded(boolean loaded) {
        this.sizeInfoLoaded = loaded;
        Logger2.logDebug(TAG, "isNewPhoneSupportedAppRisk：", AppRiskHelper.isNewPhoneSupportedAppRisk());
        Logger2.logDebug(TAG, "isAppRiskResult：", isAppRiskResult());
        checkAppInfoLoaded();
    }

    public List<AppInfo2> getAllAppLeafModules() {
        synchronized (LOCK) {
            return this.allAppLeafModules;
        }
    }

    public List<ContactModuleItem> getSmsModules() {
        return this.smsModules;
    }

    public void refreshAppModule() {
        ModuleItem moduleItem = findModuleByType(507);
        if (moduleItem != null) {
            moduleItem.setNeedRefresh(true);
        }
    }

    public ArrayList<AppMappingModule> getMetaAppList() {
        return this.appModules;
    }

    /**
     * Like loadGridModules but with the phone-mode or space-clone name set and without the
     * Huawei-phone and new-phone checks.
     */
    public List<ModuleItem> loadSpaceGridModules() {
        Logger2.logInfo(TAG, "Get space clone grid modules.");
        if (this.gridModules == null) {
            this.gridModules = new ArrayList<>();
        } else {
            this.gridModules.clear();
        }
        Map<String, Integer[]> mainModuleMap = SpaceCache.getInstance().getMainModuleMap();
        String[] names;
        if (ConfigHelper.isPhoneModeEnabled()) {
            names = this.galleryModuleNames;
        } else {
            names = this.spaceCloneNames;
        }
        for (String name : names) {
            if (mainModuleMap.containsKey(name)
                && (!DataCache.getInstance().isSupportGalleryModule()
                    || !"photo".equals(name) && !"video".equals(name))
                && (DataCache.getInstance().isSupportGalleryModule() || !"gallery".equals(name))) {
                Integer[] values = mainModuleMap.get(name);
                Logger2.logDebug(TAG, "getGridModules key:", name);
                if (values != null && values.length == 3) {
                    ModuleItem moduleItem = new ModuleItem(name, values[0].intValue(), values[1].intValue(),
                        values[2].intValue());
                    this.gridModules.add(moduleItem);
                }
            }
        }
        return this.gridModules;
    }

    /**
     * Copies only the keys present, so a missing ContactType leaves the builder's default type for
     * setAccountDrawable.
     */
    public final void fillContactInfo(Bundle bundle, ContactModuleItem.ContactInfoBuilder contactInfoBuilder) {
        if (bundle.containsKey("AccountName")) {
            contactInfoBuilder.setAccountName(bundle.getString("AccountName"));
        }
        if (bundle.containsKey("AccountType")) {
            contactInfoBuilder.setAccountType(bundle.getString("AccountType"));
        }
        if (bundle.containsKey("ContactType")) {
            contactInfoBuilder.setContactType(bundle.getInt("ContactType"));
        }
    }

    /**
     * Loads the other app info once and then reports it as loaded.
     */
    public class LoadInfoThread extends Thread {
        /**
         * Volatile so that stopLoading, called from another thread, is seen by run.
         */
        public volatile boolean stopped = false;

        public LoadInfoThread() {
            super.setName("LoadInfoThread");
        }

        public void stopLoading() {
            this.stopped = true;
        }

        @Override
        public void run() {
            // The body sets stopped at its end, so it runs at most once, and not at all if
            // stopLoading came before the thread started.
            while (!this.stopped) {
                DataGridSelectOperation.this.applyAppsInfo();
                DataGridSelectOperation.this.setOtherInfoLoaded(true);
                this.stopped = true;
            }
        }
    }

    /**
     * Applies the size details of one app from the remote service.
     */
    public class AppSizeRunnable implements Runnable {
        public String packageName;

        public Bundle extras;

        public AppSizeRunnable(String packageName, Bundle extras) {
            this.packageName = packageName;
            this.extras = extras;
        }

        @Override
        public void run() {
            // The counter goes up before the lookup, so replies for packages not found still count
            // toward packageCount.
            DataGridSelectOperation.this.appsLoadedCount.incrementAndGet();
            AppInfo2 appInfo2 = DataGridSelectOperation.this.findAppModule(this.packageName);
            if (appInfo2 != null) {
                Bundle data = this.extras;
                if (data != null) {
                    // The bundle needs a class loader that knows AppSizeBean before getParcelable
                    // can rebuild it.
                    data.setClassLoader(getClass().getClassLoader());
                    AppSizeBean appSizeBean = (AppSizeBean) this.extras.getParcelable("appSizeDetail");
                    if (appSizeBean != null) {
                        Logger2.logDebug(TAG, "App size info: ", appSizeBean.toString());
                    }
                    appInfo2.setSizeDetail(appSizeBean);
                    appInfo2.setLoaded(true);
                    // Uses >= so that reaching packageCount in any task marks the sizes loaded;
                    // setAppsSizeLoaded then runs checkAppInfoLoaded.
                    if (DataGridSelectOperation.this.appsLoadedCount.get()
                        >= DataGridSelectOperation.this.packageCount) {
                        Logger2.logDebug(TAG, "all appSize loaded appSizeLoadedNum = ",
                            DataGridSelectOperation.this.appsLoadedCount.get());
                        DataGridSelectOperation.this.setAppsSizeLoaded(true);
                    }
                }
            }
        }
    }
}
