/*
 * Holds the state of one phone-clone session as a single shared instance: flags and values the
 * screens set, and the capacity info each phone reported about itself. Most query methods read
 * oldPhoneCapacity and newPhoneCapacity. When a capacity they need is missing, they answer false,
 * 0, -1, an empty value or null. The methods that check both phones need the ability on both
 * sides. A few results carry state between calls: the filtered permission lists are copied once
 * and then trimmed in place, isSupportBundleAppTransfer records why it failed in
 * incompatibleReason, and isDataTransferSupported logs the capacities only on its first run.
 * Setting a capacity also passes its media info to the connection cache. clear() swaps in a fresh
 * instance for the next clone.
 */
package app.clone2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.crypto.AlgorithmFactory;
import app.device3.DeviceInfo;
import app.hotspot.WifiHotspotManager;
import app.log.Logger2;
import app.log.VersionCompat;
import app.model.AppInfo2;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;
import app.resources.R;
import app.util.UiUtils;
import app.util3.EmptyChecks;
import app.util3.VersionUtils;
import device.wifi.ConnectDataCache;

import com.huawei.android.backup.service.logic.BackupBranch;
import com.huawei.android.backup.service.logic.calendar.CalendarUtils;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.util.wallet.BaseDataCloneHmosMsg;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONObject;

/**
 * Data store class，cache clone data and state
 */
public final class DataCache {
    /**
     * Static, so every instance shares it and clear() does not reset it. The capacity log in
     * isDataTransferSupported therefore runs once per process unless setOldPhoneChecked(false) is
     * called.
     */
    public static boolean sOldPhoneChecked;
    /**
     * The object getInstance hands out. clear() assigns a new object here, so code that kept an
     * earlier reference goes on reading and writing the old one while getInstance returns the new
     * one.
     */
    public static DataCache instance = new DataCache();
    public boolean compressEnabled;
    public boolean permissionGranted;
    public int bundleCount;
    public boolean encrypted;
    public boolean mirrorEnabled;
    public boolean fileSharing;
    public boolean updateFlag;
    public boolean externalDataSupport;
    public boolean gmsEnabled;
    public boolean sharedSettings;
    public String deviceId;
    public int appCount;
    public boolean transferNotice;
    public PhoneInfo phoneInfo;
    public int versionGate;
    public int protocolVersion;
    public boolean musicSync;
    public int transferMode;
    public String backupPath;
    public boolean cloudSync;
    public boolean photoSync;
    public boolean smsSupported;
    public boolean contactsSync;
    public String cloneToken;
    /**
     * Written only by isSupportBundleAppTransfer, so it reflects that method's last failing call.
     * A call that returns true leaves the earlier value in place.
     */
    public int incompatibleReason;
    public boolean bundleSupported;
    public boolean autoRestore;
    public boolean secureTransfer;
    public boolean notificationEnabled;
    public boolean restoreEnabled;
    public boolean dataPmsSupported;
    public boolean sdcardBackup;
    public boolean twinAppSupported;
    public boolean wifiEnabled;
    public BaseDataCloneHmosMsg hmosMessage;
    public boolean forceFullBackup;
    public JSONObject extraJson;
    public boolean sdcardMounted;
    public long lastTimestamp;
    public boolean multiUser;
    public boolean cloudEnabled;
    public DeviceInfo primaryInfo;
    public boolean hasLegacyData;
    public boolean rebootRequired;
    public DeviceInfo secondaryInfo;
    public int modelCode;
    public DeviceInfo tertiaryInfo;
    public String appFilter;
    /**
     * Filled lazily by getOldAppInfo with a placeholder when nothing was set. newAppInfo below
     * works the same way through getNewAppInfo.
     */
    public CloneProtDataDefine.PhoneCloneAppInfo oldAppInfo;
    public PublicKey publicKey;
    public CloneProtDataDefine.PhoneCloneAppInfo newAppInfo;
    /**
     * Permissions that getFilteredOldPermissions strips from its cached copy. Null or empty strips
     * nothing; newExcludedPermissions plays the same part for the new phone.
     */
    public Set<String> oldExcludedPermissions;
    /**
     * Capacity reported for the new phone. Together with oldPhoneCapacity it drives most of the
     * support checks below, and a null here is read as "not supported" by those that guard it.
     */
    public CapacityInfo newPhoneCapacity;
    public Set<String> newExcludedPermissions;
    public boolean appDataSupported;
    public boolean sharedFolderEnabled;
    public CapacityInfo oldPhoneCapacity;
    public boolean shortcutSupported;
    public String model;
    public boolean remoteAuthorized;
    /**
     * Holds the copy made in setEncryptionKey. getEncryptionKey and getEncryptKeyBundle hand out
     * this stored array.
     */
    public byte[] encryptionKey;
    public boolean multiDevice;
    public int recordCount;
    public boolean fullBackupRequired;
    /**
     * Built on the first getFilteredOldPermissions call from the old capacity's ungranted list and
     * then trimmed in place. It is never rebuilt, so a later change of oldPhoneCapacity does not
     * show up in it; cachedNewPermissions behaves the same for the new phone.
     */
    public List<String> cachedOldPermissions;
    public boolean restoreSuccess;
    public List<String> cachedNewPermissions;
    public String targetPackage;
    public String sessionId;
    public long totalSize;
    public boolean ignoreBlacklist;
    public boolean finished;
    public List<String> appList;
    public String versionName;
    public List<AppInfo2> oldDataItems;
    public List<AppInfo2> newDataItems;
    public boolean upgradeRequired;
    public boolean networkAvailable;
    public String userName;
    public boolean externalStorage;
    public boolean autoUpdate;
    public boolean archived;
    /**
     * Keyed by module name; each value is the Bundle parsed from that module's ability text.
     * setModuleAbilities clears and refills it, so it only ever holds the last list given.
     */
    public Bundle moduleAbilities = new Bundle();
    /**
     * Keyed by module name, each value a Bundle with "public_key" and "certificate" strings.
     * setModuleExtras clears and refills it.
     */
    public Bundle moduleExtras = new Bundle();
    public boolean cancelled = false;
    public boolean paused = false;
    public boolean transferring = false;
    public boolean debugMode = false;
    public boolean cloneFinished = false;
    public long startTime = 0L;
    public boolean pendingResume = false;
    /**
     * Raised only by incrementCounter, one step per call, and never reset except by clear()
     * creating a new instance.
     */
    public long counter = 0L;
    public boolean hidden = false;
    public boolean syncing = false;
    public boolean cloudBackup = false;
    public boolean wifiOnly = false;
    public boolean rootAccess = false;
    public boolean lockedScreen = false;
    /**
     * Read and written only through the synchronized isExclusive and setExclusive, so threads
     * using those two see each other's writes.
     */
    public boolean exclusive = false;
    public boolean compressed = false;
    /**
     * Starts empty. setSelectedModules replaces the list object itself rather than copying into
     * it, and isSelectedModule searches whatever list is stored here.
     */
    public ArrayList<String> selectedModules = new ArrayList<>();
    public boolean backupRunning = false;
    /**
     * Returned by isDefaultAccount only while there is no old phone capacity; true until set
     * otherwise.
     */
    public boolean defaultAccount = true;
    public int stateCode = 0;
    public boolean transferAborted = false;
    /**
     * What the QR code flow of a quick setting (entry type 5) came back with: 1 the clone went
     * ahead, -1 it did not; 0 until setProtocolState is called, and again once it was read.
     */
    public int protocolState = 0;

    /** The result of a clone started from the setup wizard: 0 succeeded; -1 until setMigrateResult. */
    public int cloneResult = -1;

    /**
     * Returns whatever instance currently holds. After clear() that is a new object whose fields
     * are back at their declared defaults.
     */
    public static DataCache getInstance() {
        return instance;
    }

    public static void setOldPhoneChecked(boolean oldPhoneChecked) {
        DataCache.sOldPhoneChecked = oldPhoneChecked;
    }

    /**
     * Whether the data transfer capacities have already been logged once.
     *
     * @return true if already logged
     */
    public static boolean isOldPhoneChecked() {
        return sOldPhoneChecked;
    }

    public boolean isTransferAborted() {
        return transferAborted;
    }

    /** The account token handed to the new phone when the clone goes on after the account screen. */
    public String getAccountToken() {
        return cloneToken;
    }

    public boolean isAppDataSupported() {
        return appDataSupported;
    }

    public boolean isShortcutSupported() {
        return shortcutSupported;
    }

    public void setRestoreEnabled(boolean restoreEnabled) {
        this.restoreEnabled = restoreEnabled;
    }

    public void setPrimaryInfo(DeviceInfo primaryInfo) {
        this.primaryInfo = primaryInfo;
    }

    public int getAccountState() {
        // HwIdUtil keeps the account sign-in result as the bundle count: 1 signed in, 2 failed.
        return bundleCount;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public boolean isRootAccess() {
        return rootAccess;
    }

    public boolean isTwinAppSupported() {
        return twinAppSupported;
    }

    public void setProtocolState(int protocolState) {
        this.protocolState = protocolState;
    }

    public void setRemoteAuthorized(boolean remoteAuthorized) {
        this.remoteAuthorized = remoteAuthorized;
    }

    /**
     * Gives null, not an empty list, when no new phone capacity is set, so callers must check for
     * null before iterating.
     */
    public List<CloneProtDataDefine.SingleAppInfo> getSingleAppInfos() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity != null) {
            return newPhoneCapacity.getAppInfoList();
        }
        return null;
    }

    public boolean isCompressEnabled() {
        return compressEnabled;
    }

    public boolean isBundleSupported() {
        return bundleSupported;
    }

    public boolean isFullBackupRequired() {
        return fullBackupRequired;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSharedFolderEnabled(boolean sharedFolderEnabled) {
        this.sharedFolderEnabled = sharedFolderEnabled;
    }

    /**
     * getEmuiVersion returning -1 is taken as an unknown version. isNewPhoneOlderThanSystem relies
     * on this guard before it reads newPhoneCapacity again.
     */
    public boolean hasValidNewPhoneVersion() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.getEmuiVersion() != -1;
    }

    /**
     * Reads the switch flag from the new capacity's appInfo. Without a capacity it logs an error
     * and answers false instead of throwing.
     */
    public boolean isNewPhoneNeedUsb2Wifi() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            Logger2.error("DataCache", "isNewPhoneNeedSwitchUsb2Wifi CapacityInfo is null.");
            return false;
        } else {
            boolean flag = newPhoneCapacity.appInfo.isNeedSwitchUsb2Wifi();
            Logger2.infoValues("DataCache", "new phone is need switch usb2wifi: ", flag);
            return flag;
        }
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    public void setLockedScreen(boolean lockedScreen) {
        this.lockedScreen = lockedScreen;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSdcardBackup() {
        return sdcardBackup;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setEncryptionKey(byte[] encryptionKey) {
        // A copy of the key is kept.
        this.encryptionKey = encryptionKey.clone();
    }

    /**
     * Besides storing the old capacity, passes its media info to the connection cache through
     * setNewBandInfo. The argument must not be null, since getMediaInfo is called on it.
     */
    public void setOldPhoneCapacity(CapacityInfo oldPhoneCapacity) {
        this.oldPhoneCapacity = oldPhoneCapacity;
        ConnectDataCache.getInstance().setNewBandInfo(oldPhoneCapacity.getMediaInfo());
    }

    /**
     * True only when the old capacity and the new capacity both report isSupportSecondaryDex; the
     * new-phone side is read through isNewPhoneSupportSecureDelete.
     */
    public boolean isSecondaryDexAvailable() {
        return isOldPhoneSecondaryDex() && isNewPhoneSupportSecureDelete();
    }

    public boolean isWalletAccountUidValid() {
        // Set while the capacity info is read: false when both phones have different accounts.
        return fileSharing;
    }

    /**
     * Without a new phone capacity it logs an error and answers false; otherwise the capacity's
     * decompress-by-path flag is logged and returned.
     */
    public boolean isNewPhoneTarDecompressByPath() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            Logger2.error("DataCache", "isNewPhonePmsSupportDecompressByPath CapacityInfo is null.");
            return false;
        } else {
            boolean supported = newPhoneCapacity.isSupportDecompressByPath();
            Logger2.infoValues("DataCache", " new phone pms tar by path:", supported);
            return supported;
        }
    }

    public boolean isMultiDevice() {
        return multiDevice;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCloudBackup(boolean cloudBackup) {
        this.cloudBackup = cloudBackup;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public boolean isSharedSettings() {
        return sharedSettings;
    }

    /**
     * Checks the secondary dex capability level of the old phone capacity info.
     *
     * @return is compatible
     */
    public boolean isNewPhoneSecondaryDexCompatible() {
        // Only the old phone capacity is read here; VersionCompat decides whether its secondary
        // dex version is high enough.
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        if (oldPhoneCapacity == null) {
            Logger2.error("DataCache", "isNewPhoneSecondaryDexCompatible CapacityInfo is null.");
            return false;
        }
        return VersionCompat.isSecondaryDexSupported(oldPhoneCapacity.getSecondaryDexVersion());
    }

    public boolean isRebootRequired() {
        return rebootRequired;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * Never returns null: a placeholder app info is created on first use and stored, so later
     * calls get the same object until setNewAppInfo replaces it.
     */
    public CloneProtDataDefine.PhoneCloneAppInfo getNewAppInfo() {
        if (newAppInfo == null) {
            newAppInfo = new CloneProtDataDefine.PhoneCloneAppInfo(null, 0, 0L, null);
        }
        return newAppInfo;
    }

    /**
     * JSON risk info is used only when both phones report it; a missing capacity on either side
     * counts as false.
     */
    public boolean isAppRiskInfoUseJsonFormat() {
        boolean oldPhoneRiskInfoUseJsonFormat = oldPhoneCapacity != null && oldPhoneCapacity.isAppRiskInfoUse();
        boolean newPhoneRiskInfoUseJsonFormat = newPhoneCapacity != null && newPhoneCapacity.isAppRiskInfoUse();
        Logger2.traceValues("DataCache", "isAppRiskInfoUseJsonFormat old : ", oldPhoneRiskInfoUseJsonFormat, ", new : ", newPhoneRiskInfoUseJsonFormat);
        return oldPhoneRiskInfoUseJsonFormat && newPhoneRiskInfoUseJsonFormat;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public boolean isSmsSupported() {
        return smsSupported;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSecureTransfer(boolean secureTransfer) {
        this.secureTransfer = secureTransfer;
    }

    /**
     * Never returns null. The placeholder here is built with null strings, while getPrimaryInfo's
     * placeholder uses empty strings.
     */
    public DeviceInfo getSecondaryInfo() {
        if (secondaryInfo == null) {
            secondaryInfo = new DeviceInfo(0, null, null);
        }
        return secondaryInfo;
    }

    /**
     * App JSON format needs the flag on both capacities; either capacity missing makes the result
     * false.
     */
    public boolean isAppUseJsonFormat() {
        boolean oldPhoneAppUseJsonFormat = oldPhoneCapacity != null && oldPhoneCapacity.isAppUseJson();
        boolean newPhoneAppUseJsonFormat = newPhoneCapacity != null && newPhoneCapacity.isAppUseJson();
        Logger2.debugValues("DataCache", "isAppUseJsonFormat old : ", oldPhoneAppUseJsonFormat, ", new : ", newPhoneAppUseJsonFormat);
        return oldPhoneAppUseJsonFormat && newPhoneAppUseJsonFormat;
    }

    /**
     * A privacy status of 0 means signed and gives true; any other value, for example 1, gives
     * false, as does a missing capacity.
     */
    public boolean isNewPhoneSignedDhPrivacy() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            Logger2.error("DataCache", "isNewPhoneSignedDhPrivacy CapacityInfo is null.");
            return false;
        } else {
            int flag = newPhoneCapacity.getPrivacyStatus();
            Logger2.infoValues("DataCache", "new phone donghu privacy status: ", flag);
            return flag == 0;
        }
    }

    public boolean isDataPmsSupported() {
        return dataPmsSupported;
    }

    public void setTransferNotice(boolean transferNotice) {
        this.transferNotice = transferNotice;
    }

    /**
     * Logs only whether the model is null, not the model itself, then replaces phoneInfo with a
     * new object on every call. Note that PhoneInfo's constructor takes status third and serial
     * fourth, as here.
     */
    public void setPhoneInfo(int code, String model, int phoneStatus, String serial) {
        Logger2.infoValues("DataCache", "get info  ", model == null);
        phoneInfo = new PhoneInfo(code, model, phoneStatus, serial);
    }

    public Bundle getModuleAbilities() {
        return moduleAbilities;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Reads the single-frame flag from the new capacity's fileInfo; false without a capacity.
     */
    public boolean isNewPhoneFeatureEnabled() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.fileInfo.isSingleFrame();
    }

    public boolean isExternalDataSupport() {
        return externalDataSupport;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBackupPath(String bkPath) {
        this.backupPath = bkPath;
    }

    public Bundle getModuleExtras() {
        return moduleExtras;
    }

    /**
     * Shortcut backup needs the settings flag on both phones; each side is logged, and a missing
     * capacity counts as false.
     */
    public boolean isSupportBackupShortCut() {
        boolean newPhoneSupportShortCut = newPhoneCapacity != null && newPhoneCapacity.settingsInfo.isPmsSupportShortcut();
        boolean oldPhoneSupportShortCut = oldPhoneCapacity != null && oldPhoneCapacity.settingsInfo.isPmsSupportShortcut();
        Logger2.infoValues("DataCache", "[shortcut] isSupportBackupShortCut old : ", oldPhoneSupportShortCut, ", new : ", newPhoneSupportShortCut);
        return oldPhoneSupportShortCut && newPhoneSupportShortCut;
    }

    public boolean isNewPhoneSupportFeatureN() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.isSetupPrivacyOrSubUser();
    }

    /**
     * A module counts as selected only while isAccessibleNewPhone holds. For example, "contact" in
     * selectedModules still gives false when the old phone lacks the split-tar flag.
     */
    public boolean isSelectedModule(String module) {
        return isAccessibleNewPhone() && selectedModules.contains(module);
    }

    public void setPhotoSync(boolean photoSync) {
        this.photoSync = photoSync;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Gives an empty string without a new phone capacity; otherwise the capacity's board value is
     * logged and returned as is.
     */
    public String getBoardName() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            return "";
        } else {
            String fileName = newPhoneCapacity.getPhoneBoard();
            Logger2.debugValues("DataCache", "new phone board: ", fileName);
            return fileName;
        }
    }

    /**
     * judge install split combination pkg
     *
     * @return result
     */
    public boolean isBothSupportSplitComb() {
        // A missing capacity on either side makes that side false, so the result needs both phones
        // present and both reporting the split-combination flag.
        boolean newPhoneSupportSplitComb = newPhoneCapacity != null && newPhoneCapacity.settingsInfo.isPmsSupportSplitcomb();
        boolean oldPhoneSupportSplitComb = oldPhoneCapacity != null && oldPhoneCapacity.settingsInfo.isPmsSupportSplitcomb();
        Logger2.infoValues("DataCache", "[splitcomb] isSupportBackupSplitComb old : ", oldPhoneSupportSplitComb, ", new : ", newPhoneSupportSplitComb);
        return oldPhoneSupportSplitComb && newPhoneSupportSplitComb;
    }

    /**
     * Only the new phone is asked here; the old phone's OBB ability is not consulted.
     */
    public boolean isSupportAppObb() {
        boolean result = newPhoneCapacity != null && newPhoneCapacity.appInfo.isSupportAppObb();
        Logger2.infoValues("DataCache", "isNewPhoneSupportAppObb: ", result);
        return result;
    }

    /**
     * Requires the new phone not to be older than this system, an old phone sdk above 30
     * and the new phone capacity flag.
     *
     * @return true if support
     */
    public boolean isLegacyUpgradeSupported() {
        // The && order matters: newPhoneCapacity is checked for null before isSupportBaiduInput is
        // called on it. getOldSdkVersion gives 0 without an old capacity, which fails the > 30
        // test; an old phone at 31 passes that part.
        return !isNewPhoneOlderThanSystem() && newPhoneCapacity != null && getOldSdkVersion() > 30
            && newPhoneCapacity.isSupportBaiduInput();
    }

    /**
     * Synchronized to pair with isExclusive; both lock on this instance.
     */
    public synchronized void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public void setIgnoreBlacklist(boolean ignoreBlacklist) {
        this.ignoreBlacklist = ignoreBlacklist;
    }

    public CapacityInfo getNewPhoneCapacity() {
        return newPhoneCapacity;
    }

    /**
     * judge old new phone calendar capacity support personal account
     *
     * @return is support both
     */
    public boolean isBothCalendarSupportPersonalAccount() {
        // Both calendar ability versions go through the same CalendarUtils test, and either
        // capacity missing answers false after a log line.
        if (oldPhoneCapacity == null || newPhoneCapacity == null) {
            Logger2.info("DataCache", "isBothCalendarSupportPersonalAccount null");
            return false;
        }
        return CalendarUtils.isCalendarSupportPersonalAccount(oldPhoneCapacity.getCalendarAbilityVersion())
            && CalendarUtils.isCalendarSupportPersonalAccount(newPhoneCapacity.getCalendarAbilityVersion());
    }

    public boolean isNewPhoneSupportArk() {
        boolean isSupport = newPhoneCapacity != null && newPhoneCapacity.isSupportArk();
        Logger2.debugValues("DataCache", "new phone support ark ", isSupport);
        return isSupport;
    }

    /**
     * Reads newPhoneCapacity without a null check, so it requires a new phone capacity.
     * isDataTransferSupported checks for one before calling here. Either the data-data transfer
     * flag or the hidisk service flag is enough.
     */
    public final boolean hasDataTransferSupport() {
        return newPhoneCapacity.isSupportDataDataTrans() || newPhoneCapacity.isSupportHidiskService();
    }

    public void setCompressEnabled(boolean compressEnabled) {
        this.compressEnabled = compressEnabled;
    }

    public void setShortcutSupported(boolean shortcutSupported) {
        this.shortcutSupported = shortcutSupported;
    }

    /**
     * appCount is written only through setAppCount.
     */
    public int getNextCloneVersion() {
        // The new phone's clone app version code, stored from its capacity message (setAppCount).
        return appCount;
    }

    /**
     * Both phones must report a non-overseas media version; a missing capacity counts as false for
     * that side.
     */
    public boolean isBothChinaVersion() {
        boolean oldPhoneMediaSwitch = oldPhoneCapacity != null && !oldPhoneCapacity.mediaInfo.isOverseaVersion();
        boolean newPhoneMediaSwitch = newPhoneCapacity != null && !newPhoneCapacity.mediaInfo.isOverseaVersion();
        Logger2.traceValues("DataCache", "isBothChinaVersion old : ", oldPhoneMediaSwitch, ", new : ", newPhoneMediaSwitch);
        return oldPhoneMediaSwitch && newPhoneMediaSwitch;
    }

    /**
     * new phone is support abroad app
     */
    public boolean isNewPhoneSupportAbroadApp() {
        // Without a new phone capacity it logs an error and answers false; otherwise the
        // capacity's flag is logged and returned.
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            Logger2.error("DataCache", "isNewPhoneSupportCJY CapacityInfo is null.");
            return false;
        }
        boolean supportCJY = newPhoneCapacity.isSupportCjyEnterDh();
        Logger2.infoValues("DataCache", "new phone is support abroad app: ", supportCJY);
        return supportCJY;
    }

    /**
     * is support gms
     *
     * @return support
     */
    public boolean isGmsTransferEnabled() {
        // The value from getOldPhoneDeviceName (the old capacity's installed-signature value) is
        // uppercased in English locale and looked up in the list getNewPhonePermissions returns,
        // which is empty when there is no new capacity.
        String oldPhoneDeviceName = getOldPhoneDeviceName();
        // the old phone device name must be in the list given by the new phone
        boolean supportGms = getNewPhonePermissions().contains(oldPhoneDeviceName.toUpperCase(Locale.ENGLISH));
        Logger2.info("DataCache", "isSupportGmsCloneCase: " + supportGms);
        return supportGms;
    }

    public void setSdcardBackup(boolean sdcardBackup) {
        this.sdcardBackup = sdcardBackup;
    }

    public void setTwinAppSupported(boolean twinAppSupported) {
        this.twinAppSupported = twinAppSupported;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * External app data needs the appInfo flag on both phones; each side is logged before the two
     * are combined.
     */
    public boolean isExternalAppDataSupported() {
        boolean newPhoneSupportExternalAppData = newPhoneCapacity != null && newPhoneCapacity.appInfo.isSupportAppExternalData();
        boolean oldPhoneSupportExternalAppData = oldPhoneCapacity != null && oldPhoneCapacity.appInfo.isSupportAppExternalData();
        Logger2.debugValues("DataCache", "support external app data, new ", newPhoneSupportExternalAppData, ", old ", oldPhoneSupportExternalAppData);
        return newPhoneSupportExternalAppData && oldPhoneSupportExternalAppData;
    }

    /**
     * Checked in this order: both capacities present; then a new phone using the hidisk service
     * requires the old phone's hidisk DFTP flag; then the new phone's DFTP flag and
     * isDataTransferSupported. Example: new uses hidisk, old lacks hidisk DFTP, so false before
     * DFTP is checked.
     */
    public boolean isHidiskCompatible() {
        if (newPhoneCapacity == null || oldPhoneCapacity == null) {
            return false;
        }
        if (newPhoneCapacity.isSupportHidiskService() && !oldPhoneCapacity.isSupportHidiskDftp()) {
            Logger2.info("DataCache", "new phone is hidisk service but old phone not support");
            return false;
        }
        return newPhoneCapacity.isSupportDftp() && isDataTransferSupported();
    }

    /**
     * Both API levels must be at least 31, and a missing capacity gives 0, which fails. Example:
     * old 31, new 33 and the new capacity's flag set gives true; old 30 gives false.
     */
    public boolean isNewPhoneSupportedAbove31() {
        return getNewPhoneSdkVersion() >= 31 && getOldSdkVersion() >= 31
            && newPhoneCapacity != null && newPhoneCapacity.isSupportHiCreate();
    }

    public void setForceFullBackup(boolean forceFullBackup) {
        this.forceFullBackup = forceFullBackup;
    }

    public void setFullBackupRequired(boolean fullBackupRequired) {
        this.fullBackupRequired = fullBackupRequired;
    }

    /**
     * get new phone cpu architecture type
     *
     * @return cpu architecture type
     */
    public String getPeerCpuArch() {
        // Null without a new phone capacity; otherwise the capacity's architecture string is
        // logged and returned.
        String fileName = null;
        if (newPhoneCapacity != null) {
            fileName = newPhoneCapacity.getCpuArchitectureType();
            Logger2.infoValues("DataCache", "new phone CpuArchitectureType = ", fileName);
        }
        return fileName;
    }

    public boolean isBothPhoneSupportProfile() {
        if (oldPhoneCapacity == null || newPhoneCapacity == null) {
            Logger2.error("DataCache", "isBothPhoneSupportProfile CapacityInfo is null.");
            return false;
        }
        boolean bothCapacitySupportProfile =
            oldPhoneCapacity.appInfo.isSupportProfile() && newPhoneCapacity.appInfo.isSupportProfile();

        // Reads through getInstance(), so these checks use the current singleton rather than
        // necessarily this object.
        boolean newPhoneSupportProfile = getInstance().isNewPhoneSupportFeatureJ()
            && BackupUtils.isSupportProfile();

        // an old phone below 31 cloning to a new phone of 31 or above is not allowed
        boolean androidVersionCanClone =
            !(getInstance().getNewPhoneSdkVersion() < 31 && getInstance().getOldSdkVersion() >= 31);

        // Traced: old 31 and new 30 makes androidVersionCanClone false. Old 30 with new 31, or
        // both 31, keeps it true. The capacity flags and the new-phone feature check must also
        // hold.
        boolean result = bothCapacitySupportProfile && newPhoneSupportProfile && androidVersionCanClone;
        Logger2.infoValues("DataCache", "is support profile: ", result);
        return result;
    }

    /**
     * Reads the new capacity's app-group-name flag; false without a capacity.
     */
    public boolean isNewPhoneSupportCopy() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.appInfo.isSupportShowAppGroupName();
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    /**
     * 0 without a new phone capacity; otherwise the value from fileInfo.getAnotherPhoneEmui,
     * logged before it is returned.
     */
    public int getEmuiCode() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            return 0;
        }
        int emuiCode = newPhoneCapacity.fileInfo.getAnotherPhoneEmui();
        Logger2.infoValues("DataCache", "new phone emuiCode: ", emuiCode);
        return emuiCode;
    }

    /**
     * Each version must be above 0, so 0 or a negative value on either side means no support.
     */
    public boolean isBothSecondaryDexCompatible() {
        if (oldPhoneCapacity == null || newPhoneCapacity == null) {
            Logger2.error("DataCache", "isBothPhoneSecondaryDexCompatible CapacityInfo is null.");
            return false;
        }
        boolean result = oldPhoneCapacity.getSecondaryDexVersion() > 0 && newPhoneCapacity.getSecondaryDexVersion() > 0;
        Logger2.infoValues("DataCache", "is support secondary dex: ", result);
        return result;
    }

    public boolean isNewPhoneSupportDftpStateMonitor() {
        boolean isSupport = newPhoneCapacity != null && newPhoneCapacity.isSupportDftpStateMonitor();
        Logger2.debugValues("DataCache", "[DftpState] isNewPhoneSupportDftpStateMonitor result ", isSupport);
        return isSupport;
    }

    /**
     * old phone and new phone is support off screen
     *
     * @return the boolean
     */
    public boolean isBothSupportOffScreen() {
        // The per-side values are logged only on the failing path, and only when both capacities
        // exist.
        if (oldPhoneCapacity == null || newPhoneCapacity == null) {
            return false;
        }
        if (oldPhoneCapacity.isSupportOffScreen() && newPhoneCapacity.isSupportOffScreen()) {
            Logger2.info("DataCache", "old new phone all support off screen ");
            return true;
        } else {
            Logger2.infoValues("DataCache", "OldPhone isSupportOffScreen: ",
                oldPhoneCapacity.isSupportOffScreen(),
                "newPhone isSupportOffScreen: ", newPhoneCapacity.isSupportOffScreen());
        }
        return false;
    }

    public void setTransferAborted(boolean transferAborted) {
        this.transferAborted = transferAborted;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The new capacity's entry type, or 0 without a capacity.
     */
    public int getCapacityTypeCode() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity != null) {
            return newPhoneCapacity.getEntryType();
        }
        return 0;
    }

    /**
     * is new and old phone support bundle app transfer.
     * The reason is kept in incompatibleReason: 0 not supported, 1 cpu architecture,
     * 2 language, 3 display metrics.
     *
     * @return boolean type
     */
    public boolean isSupportBundleAppTransfer() {
        // A missing capacity and a missing bundle-app flag both record reason 0, so 0 cannot tell
        // those two cases apart.
        if (oldPhoneCapacity == null || newPhoneCapacity == null) {
            incompatibleReason = 0;
            Logger2.error("DataCache", "isSupportBundleAppTransfer: oldPhoneCapacityInfo or newPhoneCapacityInfo is null.");
            return false;
        } else if (!oldPhoneCapacity.isSupportBundleApp() || !newPhoneCapacity.isSupportBundleApp()) {
            incompatibleReason = 0;
            Logger2.info("DataCache", "not support bundle app transfer.");
            return false;
        } else {
            BundleAppCondition newPhoneBundleCondition = newPhoneCapacity.getBundleAppCondition();
            BundleAppCondition oldPhoneBundleCondition = oldPhoneCapacity.getBundleAppCondition();
            // False whenever the old architecture is null, even if the new one is null too.
            boolean sameCpuArchitecture = oldPhoneCapacity.getCpuArchitectureType() != null
                && oldPhoneCapacity.getCpuArchitectureType().equals(newPhoneCapacity.getCpuArchitectureType());
            // Checks run in this order: CPU (reason 1), display metrics (reason 3), language
            // (reason 2), and the first failure wins. Example: a CPU check enabled on either side
            // with different architectures records 1 even if the languages also differ.
            if (isAnyCpuArchDiff(newPhoneBundleCondition, oldPhoneBundleCondition) && !sameCpuArchitecture) {
                incompatibleReason = 1;
                Logger2.info("DataCache", "Not support bundle app transfer, because old phone and new phone cpu architecture is different.");
                return false;
            }
            // Display metrics are compared only when either side enables that check, and the two
            // values are compared with !=.
            if (isAnyDisplayMetricsDiff(newPhoneBundleCondition, oldPhoneBundleCondition)
                && oldPhoneCapacity.getDisplayMetrics() != newPhoneCapacity.getDisplayMetrics()) {
                incompatibleReason = 3;
                Logger2.info("DataCache", "Not support bundle app transfer, because old phone and new phone display metrics is different.");
                return false;
            }
            if (isAnyLanguageDiff(newPhoneBundleCondition, oldPhoneBundleCondition)) {
                // the old phone languages must contain the new phone language
                if (!oldPhoneCapacity.getAllLanguages().contains(newPhoneCapacity.getCurLanguage())) {
                    incompatibleReason = 2;
                    Logger2.info("DataCache",
                        "Not support bundle app transfer, because old phone languages don't contains new phone language.");
                    return false;
                }
            }
            // Success does not touch incompatibleReason, so it keeps whatever an earlier failing
            // call wrote.
            return true;
        }
    }

    /**
     * Without a new phone capacity it logs an error and answers false; otherwise the auto-download
     * flag is logged and returned.
     */
    public boolean isNewPhoneSupportDhDownload() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            Logger2.error("DataCache", "isNewPhoneSupportDhDownload CapacityInfo is null.");
            return false;
        }
        boolean supportDH = newPhoneCapacity.isSupportDhAutoDownload();
        Logger2.infoValues("DataCache", "new phone is support donghu app: ", supportDH);
        return supportDH;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setPendingResume(boolean pendingResume) {
        this.pendingResume = pendingResume;
    }

    public void setMultiDevice(boolean multiDevice) {
        this.multiDevice = multiDevice;
    }

    /**
     * 0 stands for unknown here. getSdkDiffType and isNewPhoneSdkOutdated both treat 0 as "no
     * version".
     */
    public int getNewPhoneSdkVersion() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            return 0;
        }
        return newPhoneCapacity.getApiLevel();
    }

    /**
     * Is support copy file Pms
     *
     * @return both support is true, otherwise is false
     */
    public boolean isBothSupportCopyFilePms() {
        // Copy-file PMS needs the settings flag on both phones; either capacity missing counts as
        // false.
        boolean isOldPhoneSupportCopyFilePms = oldPhoneCapacity != null && oldPhoneCapacity.settingsInfo.isSupportCopyFilePms();
        boolean isNewPhoneSupportCopyFilePms = newPhoneCapacity != null && newPhoneCapacity.settingsInfo.isSupportCopyFilePms();
        Logger2.infoValues("DataCache", "isBothSupportCopyFilePms old : ", isOldPhoneSupportCopyFilePms,
            ", new : ", isNewPhoneSupportCopyFilePms);
        return isOldPhoneSupportCopyFilePms && isNewPhoneSupportCopyFilePms;
    }

    /**
     * Reads isSupportSecondaryDex of the new capacity; false without a capacity.
     */
    public final boolean isNewPhoneSupportSecureDelete() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.isSupportSecondaryDex();
    }

    /**
     * The same test as isBothSupportSystemFlag3 and isSupportTar: both capacities present and both
     * reporting the call-log tar flag.
     */
    public boolean isBothSupportTarRestore() {
        return oldPhoneCapacity != null && newPhoneCapacity != null
            && oldPhoneCapacity.callLogInfo.isSupportTar() && newPhoneCapacity.callLogInfo.isSupportTar();
    }

    public void setBundleCount(int bundleCount) {
        this.bundleCount = bundleCount;
    }

    public void setRebootRequired(boolean rebootRequired) {
        this.rebootRequired = rebootRequired;
    }

    /**
     * Returns the capacity's own list as getUngrantedPermissions gives it, without copying, or a
     * fresh empty list when there is no new capacity.
     */
    public final List<String> getNewPhonePermissions() {
        List<String> permissionList = new ArrayList<>();
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null ? newPhoneCapacity.getUngrantedPermissions() : permissionList;
    }

    /**
     * judge ios supports dftp
     *
     * @return {@code true} has.
     */
    public boolean isIosDftpSupported() {
        // gmsEnabled alone is enough to answer true. Otherwise isOldPhoneSupportDftp and
        // isHidiskCompatible each call isDataTransferSupported again, so that check can run
        // several times in one call, but its capacity log is written only once.
        if (getInstance().isGmsEnabled()) {
            Logger2.info("DataCache", "ios support dftp");
            return true;
        }
        return isOldPhoneSupportDftp() && isHidiskCompatible() && isDataTransferSupported();
    }

    public boolean isNewPhoneSupportGms() {
        boolean isSupport = newPhoneCapacity != null && newPhoneCapacity.isSupportGms();
        Logger2.debugValues("DataCache", "new phone support gms ", isSupport);
        return isSupport;
    }

    /**
     * Both capacities must be present and both must report the show-number flag.
     */
    public boolean isBothSupportNotify() {
        return oldPhoneCapacity != null && newPhoneCapacity != null
            && oldPhoneCapacity.isSupportShowCrNum() && newPhoneCapacity.isSupportShowCrNum();
    }

    public void setGmsEnabled(boolean gmsEnabled) {
        this.gmsEnabled = gmsEnabled;
    }

    public void setSmsSupported(boolean smsSupported) {
        this.smsSupported = smsSupported;
    }

    public int getTransferMode() {
        return transferMode;
    }

    /**
     * Each side needs its data-data tar flag and its PMS flag; the PMS flags come from callLogInfo
     * through isOldPhoneSupportPms and isNewPhoneSupportPerm.
     */
    public boolean isSupportDataDataPmsTar() {
        if (oldPhoneCapacity == null || newPhoneCapacity == null) {
            Logger2.error("DataCache", "isBothSupportDataDataPmsTar oldPhoneCapacityInfo or newPhoneCapacityInfo is null.");
            return false;
        }

        boolean oldPhoneSupportDataAppSource = oldPhoneCapacity.isSupportDataDataTar() && isOldPhoneSupportPms();
        boolean newPhoneSupportDataAppSource = newPhoneCapacity.isSupportDataDataTar() && isNewPhoneSupportPerm();

        Logger2.infoValues("DataCache", "isOldPhoneSupportDataDataPmsTar = ", oldPhoneSupportDataAppSource,
            ", isNewPhoneSupportDataDataPmsTar = ", newPhoneSupportDataAppSource);
        return oldPhoneSupportDataAppSource && newPhoneSupportDataAppSource;
    }

    public boolean isNewPhoneSupportProfileG() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.appInfo.isSupportProfile();
    }

    public boolean isRestoreSdcard() {
        return oldPhoneCapacity != null && newPhoneCapacity != null
            && oldPhoneCapacity.isSupportDecompressByPath() && newPhoneCapacity.isSupportDecompressByPath();
    }

    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }

    public void setDataPmsSupported(boolean dataPmsSupport) {
        this.dataPmsSupported = dataPmsSupport;
    }

    public boolean isSdcardMounted() {
        return sdcardMounted;
    }

    /**
     * Used by getCapacityVersion, where 0 means a capacity was missing or reported no value.
     */
    public final boolean bothNonZero(int oldVersion, int newVersion) {
        return oldVersion != 0 && newVersion != 0;
    }

    public boolean isNewPhoneSupportFeatureJ() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.isSupportHos();
    }

    /**
     * True only when both capacities exist and both report the SMS chat flag; every other case
     * falls through to false.
     */
    public boolean isSmsDropDownSupported() {
        if (oldPhoneCapacity != null && newPhoneCapacity != null) {
            if (oldPhoneCapacity.isSupportSmsChat() && newPhoneCapacity.isSupportSmsChat()) {
                Logger2.info("DataCache", "old new phone all support Sms drop down");
                return true;
            }
        }
        return false;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setExternalDataSupport(boolean externalDataSupport) {
        this.externalDataSupport = externalDataSupport;
    }

    /**
     * versionGate is written only through setVersionGate.
     */
    public int getNextWalletVersion() {
        // The new phone's wallet version code, stored from its capacity message (setVersionGate).
        return versionGate;
    }

    /**
     * Is dftp tar supported
     *
     * @return true is supported
     */
    public boolean isDftpTarSupported() {
        // DFTP tar needs isSupportDftpV2 on both phones. isSupportDftpV2 below computes the same
        // result through both(...), but without logging.
        boolean isOldPhoneSupportDftpTar = oldPhoneCapacity != null && oldPhoneCapacity.isSupportDftpV2();
        boolean isNewPhoneSupportDftpTar = newPhoneCapacity != null && newPhoneCapacity.isSupportDftpV2();
        Logger2.infoValues("DataCache", "[dftpTar] support dftp tar old : ", isOldPhoneSupportDftpTar,
            ", new : ", isNewPhoneSupportDftpTar);
        return isOldPhoneSupportDftpTar && isNewPhoneSupportDftpTar;
    }

    /**
     * is new phone support pdu file optimization
     *
     * @return is Support
     */
    public boolean isSupportPduFileOptimization() {
        // Only the new phone's settings flag is consulted.
        boolean support = newPhoneCapacity != null && newPhoneCapacity.settingsInfo.isSupportPduFileOptimization();
        Logger2.infoValues("DataCache", "new phone support Pdu File Optimization:", support);
        return support;
    }

    /**
     * Both phones must have capacity info; the capacities are logged only once.
     *
     * @return whether data transfer is supported
     */
    public boolean isDataTransferSupported() {
        if (oldPhoneCapacity == null || newPhoneCapacity == null) {
            Logger2.error("DataCache", "oldPhoneCapacityInfo is null or newPhoneCapacityInfo is null.");
            return false;
        }
        // Logs the capacity flags only the first time in the process, because sOldPhoneChecked is
        // static and set to true right after.
        if (!isOldPhoneChecked()) {
            Logger2.infoValues("DataCache", "oldPhoneCapacityInfo.isSupportDataTransfer() = ", oldPhoneCapacity.isSupportDataDataTrans());
            Logger2.infoValues("DataCache", "newPhoneCapacityInfo.isSupportDataTransfer()=", newPhoneCapacity.isSupportDataDataTrans());
            Logger2.infoValues("DataCache", "newPhoneCapacityInfo.isHidiskSupportPerformance() = ", newPhoneCapacity.isSupportHidiskService());
            setOldPhoneChecked(true);
        }
        // The old phone needs data-data transfer, and the new phone needs either data-data
        // transfer or the hidisk service. Example: old true, new data-data false but hidisk true
        // gives true.
        return oldPhoneCapacity.isSupportDataDataTrans() && hasDataTransferSupport();
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up in
     * isSelectedModule and getSelectedModules.
     */
    public void setSelectedModules(ArrayList<String> selectedModule) {
        this.selectedModules = selectedModule;
    }

    /**
     * Gets the new phone permissions without the excluded ones.
     *
     * @return permissions
     */
    public final List<String> getFilteredNewPermissions() {
        // Needs newPhoneCapacity while the cache is still null; getPermissionsByPhone checks for a
        // capacity before calling here.
        if (cachedNewPermissions == null) {
            cachedNewPermissions = new ArrayList<>(newPhoneCapacity.getUngrantedPermissions());
        }
        if (EmptyChecks.isCollectionEmpty(newExcludedPermissions)) {
            return cachedNewPermissions;
        }
        // Removes the permissions in place. Example: cache [A, B, C] with excluded {B} becomes [A,
        // C], and B does not return even if the excluded set is later cleared.
        cachedNewPermissions.removeAll(newExcludedPermissions);
        return cachedNewPermissions;
    }

    /**
     * Both phones' smsInfo must report the media cache database transfer flag; a missing capacity
     * counts as false.
     */
    public boolean isBothSupportK0() {
        boolean oldPhoneSupportK0 = oldPhoneCapacity != null && oldPhoneCapacity.smsInfo.isSupportMediaCacheDbTrans();
        boolean newPhoneSupportK0 = newPhoneCapacity != null && newPhoneCapacity.smsInfo.isSupportMediaCacheDbTrans();
        return oldPhoneSupportK0 && newPhoneSupportK0;
    }

    /**
     * The PMS flag of the new capacity's callLogInfo; false without a capacity.
     */
    public boolean isNewPhoneSupportPerm() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            return false;
        }
        return newPhoneCapacity.callLogInfo.isSupportPms();
    }

    public boolean isHasLegacyData() {
        return hasLegacyData;
    }

    public void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    public void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }

    /**
     * Never returns null: a placeholder app info is created on first use and kept.
     */
    public CloneProtDataDefine.PhoneCloneAppInfo getOldAppInfo() {
        if (oldAppInfo == null) {
            oldAppInfo = new CloneProtDataDefine.PhoneCloneAppInfo(null, 0, 0L, null);
        }
        return oldAppInfo;
    }

    /**
     * Each phone needs the new memo backup method flag and its PMS flag; both sides are logged
     * before they are combined.
     */
    public boolean isMemoUsePmsTar() {
        if (oldPhoneCapacity == null || newPhoneCapacity == null) {
            Logger2.error("DataCache", "isBothSupportPms oldPhoneCapacityInfo is null or newPhoneCapacityInfo is null.");
            return false;
        }
        boolean isOldPhoneSupportPms = oldPhoneCapacity.isSupportMemoNewBackupMethod() && isOldPhoneSupportPms();
        boolean isNewPhoneSupportContactPms = newPhoneCapacity.isSupportMemoNewBackupMethod() && isNewPhoneSupportPerm();
        Logger2.infoValues("DataCache", "old phone support memo pms:",
            isOldPhoneSupportPms, " new phone support memo pms:", isNewPhoneSupportContactPms);
        return isOldPhoneSupportPms && isNewPhoneSupportContactPms;
    }

    /**
     * The new capacity's app-data split-tar flag; false without a capacity.
     */
    public final boolean isNewPhoneSupportPolicy() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.isSupportAppDataSplitTar();
    }

    public boolean isNewPhoneSupportFeatureF0() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.isSupportWechatRecordTrans();
    }

    public void setBackupRunning(boolean backupRunning) {
        this.backupRunning = backupRunning;
    }

    public void setContactsSync(boolean contactsSync) {
        this.contactsSync = contactsSync;
    }

    /**
     * Never returns null. The placeholder is built with type 0 and empty strings and stored.
     * getCloneVersion, isCloneModeSpecial and isCloneModeStandard go through here, so they never
     * see a null device info.
     */
    public DeviceInfo getPrimaryInfo() {
        if (primaryInfo == null) {
            primaryInfo = new DeviceInfo(0, "", "");
        }
        return primaryInfo;
    }

    /**
     * Both phones must report the app-data split-tar flag; isSelectedModule depends on this.
     */
    public boolean isAccessibleNewPhone() {
        return isOldPhoneSupportP() && isNewPhoneSupportPolicy();
    }

    public boolean isNewPhoneSupportSetPermission() {
        // The new capacity's set-permission flag, logged at debug level; false without a capacity.
        boolean imsSupport = newPhoneCapacity != null && newPhoneCapacity.isSetSetPermission();
        Logger2.debugValues("DataCache", "new phone support set permission ", imsSupport);
        return imsSupport;
    }

    /**
     * is support whatsapp external data
     *
     * @return is support whatsapp external data
     */
    public boolean isSupportWhatsAppExternalData() {
        // WhatsApp external data needs the flag on both phones; a missing capacity counts as
        // false.
        boolean newPhoneSupportWhatsApp = newPhoneCapacity != null && newPhoneCapacity.isSupportWhatsAppExternalData();
        boolean oldPhoneSupportWhatsApp = oldPhoneCapacity != null && oldPhoneCapacity.isSupportWhatsAppExternalData();
        Logger2.debugValues("DataCache", "support WhatsApp external data, new ", newPhoneSupportWhatsApp, ", old ", oldPhoneSupportWhatsApp);
        return newPhoneSupportWhatsApp && oldPhoneSupportWhatsApp;
    }

    public void setDefaultAccount(boolean defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public void incrementCounter() {
        counter += 1L;
    }

    public CapacityInfo getOldPhoneCapacity() {
        return oldPhoneCapacity;
    }

    /**
     * The new phone is checked first, and the old phone is checked (and logged) only when the new
     * one passes, because && short-circuits.
     */
    public boolean isCloneTwinAppSupported() {
        return isNewPhoneSupportCloneTwin() && isOldPhoneCloneTwin();
    }

    public boolean isNewPhoneSupportFeatureY0() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            return false;
        }
        return newPhoneCapacity.isSupportGalleryClone();
    }

    public boolean isCloneFinished() {
        return cloneFinished;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /**
     * Clears only the connection cache's device id, which is the key getLogPrefix and getLogSuffix
     * split. After this both return null; this object's own fields are untouched.
     */
    public void clearCacheManager() {
        ConnectDataCache.getInstance().setDeviceId(null);
    }

    /**
     * get old phone cpu architecture type
     *
     * @return cpu architecture type
     */
    public String getOldCpuArchitecture() {
        // Null without an old phone capacity; otherwise the architecture string is logged and
        // returned.
        String fileName = null;
        if (oldPhoneCapacity != null) {
            fileName = oldPhoneCapacity.getCpuArchitectureType();
            Logger2.infoValues("DataCache", "old phone CpuArchitectureType = ", fileName);
        }
        return fileName;
    }

    public boolean isCloudEnabled() {
        return cloudEnabled;
    }

    /**
     * new phone is support system tar recorder
     *
     * @return true is supported
     */
    public boolean isSupportTarRecorder() {
        boolean newPhoneSupportRecorder = newPhoneCapacity != null && newPhoneCapacity.isSupportTarRecorder();
        Logger2.infoValues("DataCache", "new phone support tar recorder:", newPhoneSupportRecorder);
        return newPhoneSupportRecorder;
    }

    public boolean isMirrorEnabled() {
        return mirrorEnabled;
    }

    public void setHasLegacyData(boolean hasLegacyData) {
        this.hasLegacyData = hasLegacyData;
    }

    public void setNewPhoneSelfName(String newPhoneSelfName) {
        // Skips parsing when there is no new capacity, when the name is empty, or when the
        // third-party list is already filled. The list is therefore parsed only while it is still
        // empty.
        if (newPhoneCapacity == null || TextUtils.isEmpty(newPhoneSelfName) || EmptyChecks.isCollectionNotEmpty(newPhoneCapacity.appInfo.getThirdPartyHmosApps())) {
            return;
        }
        newPhoneCapacity.appInfo.parseThirdPartyHmosApps(newPhoneSelfName);
    }

    /**
     * build hmac pwd
     *
     * @return hmac pwd String
     */
    public String buildCacheKey() {
        // Combines the second half of the shared key with the model field set by setModel (not
        // phoneInfo's model). getLogSuffix can pass null on when no key is set.
        return AlgorithmFactory.buildHmacPassword(getLogSuffix(), getModel(), BackupAppManager.getInstance().getApplication());
    }

    /**
     * Despite the status wording, this gives the old capacity's EMUI version, or 0 without an old
     * capacity.
     */
    public int getOldPhoneStatus() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        if (oldPhoneCapacity == null) {
            return 0;
        }
        return oldPhoneCapacity.getEmuiVersion();
    }

    public boolean isAutoRestore() {
        return autoRestore;
    }

    public boolean isNewPhoneSupportCloneCapable() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            return false;
        }
        // The new capacity's task-parallel flag; false without a capacity.
        return newPhoneCapacity.isSupportTaskParallelOptimization();
    }

    /**
     * is support Data Transfer
     *
     * @return is Support
     */
    public boolean isUseDataTrans() {
        // Only a new phone using the hidisk service turns this off. A missing capacity makes
        // isNewPhoneHiDiskService false, so this then answers true.
        if (isNewPhoneHiDiskService()) {
            Logger2.info("DataCache", "isUseDataTrans false new phone is hidisk service");
            return false;
        }
        return true;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    /**
     * Gives an empty string without an old capacity, otherwise its installed-signature value.
     * isGmsTransferEnabled looks this value up.
     */
    public String getOldPhoneDeviceName() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        return oldPhoneCapacity != null ? oldPhoneCapacity.getInstalledGmsSig() : "";
    }

    public boolean isRestoreEnabled() {
        return restoreEnabled;
    }

    public boolean isNewPhoneSupportCloneTwin() {
        boolean newPhoneSupportTwin = newPhoneCapacity != null && newPhoneCapacity.hasHiSpaceFeature();
        Logger2.infoValues("DataCache", "new phone support clone twin app:", newPhoneSupportTwin);
        return newPhoneSupportTwin;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    public void setCloneFinished(boolean cloneFinished) {
        this.cloneFinished = cloneFinished;
    }

    /**
     * Example: a primary device type of 2 gives 4; type 1, or the placeholder from getPrimaryInfo,
     * gives 2.
     */
    public int getCloneVersion() {
        return getPrimaryInfo().getDeviceType() == 2 ? 4 : 2;
    }

    /**
     * Taken from the old capacity's media info (getLastSession); an empty string without an old
     * capacity.
     */
    public String getOldPhoneSerialNo() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        return oldPhoneCapacity != null ? oldPhoneCapacity.mediaInfo.getLastSession() : "";
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    /**
     * Same result as isDataTransferSupported, including its first-call logging;
     * isDataTransferEnabled does the same.
     */
    public boolean isDataTransferAllowed() {
        return isDataTransferSupported();
    }

    public boolean isExternalStorage() {
        return externalStorage;
    }

    public void setUpgradeRequired(boolean upgradeRequired) {
        this.upgradeRequired = upgradeRequired;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * get sdk system diff result
     * 0 if a version is unknown or both are 29 or below
     * 1 if both are above 29
     * 2 if only the old phone is above 29
     * 3 if only the new phone is above 29
     *
     * @return type number
     */
    public int getSdkDiffType() {
        int oldPhoneVersion = getOldSdkVersion();
        int newPhoneVersion = getNewPhoneSdkVersion();
        Logger2.debugValues("DataCache", "oldDeviceSdkVersion ", oldPhoneVersion, " newDeviceSdkVersion ", newPhoneVersion);
        // Traced: old 30, new 29 gives 2; old 28, new 30 gives 3; both 28 passes every inner test
        // and falls through to 0; old 30 with new 0 skips the block and gives 0.
        if (oldPhoneVersion != 0 && newPhoneVersion != 0) {
            if (oldPhoneVersion > 29 && newPhoneVersion > 29) {
                return 1;
            }
            if (oldPhoneVersion > 29 && newPhoneVersion <= 29) {
                return 2;
            }
            if (oldPhoneVersion <= 29 && newPhoneVersion > 29) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * 0 without an old capacity; callers such as getSdkDiffType treat 0 as unknown.
     */
    public int getOldSdkVersion() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        if (oldPhoneCapacity == null) {
            return 0;
        }
        return oldPhoneCapacity.getApiLevel();
    }

    public final boolean isAnyCpuArchDiff(BundleAppCondition newPhoneCondition, BundleAppCondition oldPhoneCondition) {
        // True when either phone's condition turns the CPU check on. It does not compare the
        // architectures; isSupportBundleAppTransfer does that.
        return newPhoneCondition.getCpuEnable() || oldPhoneCondition.getCpuEnable();
    }

    /**
     * Without a new phone capacity it logs an error and answers false; otherwise the appInfo
     * USB-to-Wi-Fi flag is logged and returned.
     */
    public boolean isNewPhoneSupportUsb2Wifi() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            Logger2.error("DataCache", "isNewPhoneNeedSwitchUsb2Wifi CapacityInfo is null.");
            return false;
        } else {
            boolean flag = newPhoneCapacity.appInfo.isSupportUsbToWifi();
            Logger2.infoValues("DataCache", "new phone is support usb2wifi: ", flag);
            return flag;
        }
    }

    public boolean isPendingResumeFlag() {
        return pendingResume;
    }

    public void setCloudSync(boolean cloudSync) {
        this.cloudSync = cloudSync;
    }

    public void setTertiaryInfo(DeviceInfo tertiaryInfo) {
        this.tertiaryInfo = tertiaryInfo;
    }

    public List<String> getAppList() {
        return appList;
    }

    public ArrayList<String> getOldPhoneModuleList() {
        // Never returns null. When the capacity has a list, a copy of it is returned.
        List<String> list = oldPhoneCapacity != null ? oldPhoneCapacity.getSupportedModules() : null;
        return list == null ? new ArrayList<>(0) : new ArrayList<>(list);
    }

    public final boolean isAnyDisplayMetricsDiff(BundleAppCondition newPhoneCondition, BundleAppCondition oldPhoneCondition) {
        // True when either side turns the display-metrics check on. The metrics themselves are
        // compared by the caller.
        return newPhoneCondition.getDisplayMetricsEnable() || oldPhoneCondition.getDisplayMetricsEnable();
    }

    public boolean isCloneModeSpecial() {
        // Type 2 here is the same value that makes getCloneVersion return 4.
        return getPrimaryInfo().getDeviceType() == 2;
    }

    /**
     * The wechat record module cloned from an sdk of 29 or below to one above 29.
     *
     * @param module module name
     * @return boolean
     */
    public boolean isWechatRecordToHigherSdk(String module) {
        // Example: old SDK 29 and new SDK 30 give diff type 3, so the "wechat_record" module
        // answers true; any other module name answers false.
        return "wechat_record".equals(module) && getSdkDiffType() == 3;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    /**
     * Stores into mirrorEnabled, which getFtpServerMode, isSupportWalletCard and
     * isShowNotSupportedTip read.
     */
    public void setUsbConnect(boolean mirrorEnabled) {
        this.mirrorEnabled = mirrorEnabled;
    }

    public List<AppInfo2> getNewDataItems() {
        return newDataItems;
    }

    /**
     * Gets the old phone permissions without the excluded ones.
     *
     * @return permissions
     */
    public final List<String> getFilteredOldPermissions() {
        // Needs oldPhoneCapacity while the cache is still null. As on the new-phone side, excluded
        // entries are removed in place and never come back.
        if (cachedOldPermissions == null) {
            cachedOldPermissions = new ArrayList<>(oldPhoneCapacity.getUngrantedPermissions());
        }
        if (EmptyChecks.isCollectionEmpty(oldExcludedPermissions)) {
            return cachedOldPermissions;
        }
        cachedOldPermissions.removeAll(oldExcludedPermissions);
        return cachedOldPermissions;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCloneModeStandard() {
        // Type 1; the placeholder device info from getPrimaryInfo matches neither this nor
        // isCloneModeSpecial when its type stays 0.
        return getPrimaryInfo().getDeviceType() == 1;
    }

    /**
     * The same test as isBothSupportTarRestore.
     */
    public boolean isBothSupportSystemFlag3() {
        return oldPhoneCapacity != null && newPhoneCapacity != null
            && oldPhoneCapacity.callLogInfo.isSupportTar() && newPhoneCapacity.callLogInfo.isSupportTar();
    }

    public void setMusicSync(boolean musicSync) {
        this.musicSync = musicSync;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public List<AppInfo2> getOldDataItems() {
        return oldDataItems;
    }

    public String getPhoneModel() {
        // An empty string until setPhoneInfo has run; getPhoneSerial, getPhoneCode and
        // getPhoneStatus likewise give "" or 0 until then.
        PhoneInfo info = phoneInfo;
        if (info == null) {
            return "";
        }
        return info.model;
    }

    /**
     * Reads the new capacity's app JSON flag alone; isAppUseJsonFormat needs it on both phones.
     */
    public boolean isNewPhoneMediaFlagEnabled() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.isAppUseJson();
    }

    public boolean isRemoteAuthorizedFlag() {
        return remoteAuthorized;
    }

    /**
     * Both phones need the app-data split-tar flag; this matches isOldPhoneSupportP &&
     * isNewPhoneSupportPolicy, with no logging.
     */
    public boolean isBothSupportSystemFlag4() {
        return oldPhoneCapacity != null && newPhoneCapacity != null
            && oldPhoneCapacity.isSupportAppDataSplitTar() && newPhoneCapacity.isSupportAppDataSplitTar();
    }

    public void setNewPhoneExcludedPermissions(Set<String> excludedPermissions) {
        this.newExcludedPermissions = excludedPermissions;
    }

    public void setExternalStorage(boolean externalStorage) {
        this.externalStorage = externalStorage;
    }

    public BaseDataCloneHmosMsg getHmosMessage() {
        return hmosMessage;
    }

    public String getPhoneSerial() {
        PhoneInfo info = phoneInfo;
        if (info == null) {
            return "";
        }
        return info.serial;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isDefaultAccount() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        // With an old capacity its privacy-or-sub-user flag wins; only without one does the
        // defaultAccount field (true at start) count.
        return oldPhoneCapacity != null ? oldPhoneCapacity.isSetupPrivacyOrSubUser() : defaultAccount;
    }

    public boolean isRestoreSuccess() {
        return restoreSuccess;
    }

    public void setNewAppInfo(CloneProtDataDefine.PhoneCloneAppInfo newAppInfo) {
        this.newAppInfo = newAppInfo;
    }

    public void setCloneToken(String cloneToken) {
        this.cloneToken = cloneToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getPhoneCode() {
        PhoneInfo info = phoneInfo;
        if (info == null) {
            return 0;
        }
        return info.code;
    }

    public boolean isTransferNotice() {
        return transferNotice;
    }

    public boolean isSharedFolderEnabledFlag() {
        return sharedFolderEnabled;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setSecondaryInfo(DeviceInfo secondaryInfo) {
        this.secondaryInfo = secondaryInfo;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * get phone name saved in the device info preferences
     *
     * @param context context
     * @param deviceMode 0 for the new phone, otherwise the old phone
     * @return phone name
     */
    public String getPhoneName(Context context, int deviceMode) {
        // A null context gives null rather than a name, so callers must check for null.
        if (context == null) {
            Logger2.error("DataCache", "getPhoneName: context is null.");
            return null;
        }
        NamedPrefs mCache = new NamedPrefs(context, "deviceInfo");
        String key;
        String name;
        // Mode 0 reads "n_model" with the localized new-phone label as default; any other mode,
        // for example 1, reads "o_model" with the old-phone label. The label is returned when
        // nothing is stored.
        if (deviceMode == 0) {
            name = context.getString(R.string.new_phone);
            key = "n_model";
        } else {
            name = context.getString(R.string.old_phone);
            key = "o_model";
        }
        String result = mCache.getString(key, name);
        Logger2.infoValues("DataCache", "DEVICE NAME : ", result);
        return result;
    }

    public synchronized boolean isExclusive() {
        // Synchronized to pair with setExclusive.
        return exclusive;
    }

    public boolean isLockedScreen() {
        return lockedScreen;
    }

    public boolean isXiaomiDevice() {
        // Compares the local product brand against a fixed brand constant. Uppercasing in English
        // locale keeps locale-specific case rules out of the comparison.
        return "XIAOMI".equals(BackupConstant.LocalPhoneInfo.PRODUCT_BRAND.toUpperCase(Locale.ENGLISH));
    }

    /**
     * set Module Ability Info, each entry is "moduleName<##>abilityInfo"
     *
     * @param moduleAbilities ability info
     */
    public void setModuleAbilities(List<String> moduleAbilities) {
        // Clears first, so a null or empty list leaves no entries from an earlier call.
        this.moduleAbilities.clear();

        if (EmptyChecks.isCollectionEmpty(moduleAbilities)) {
            return;
        }

        for (String abilityInfo : moduleAbilities) {
            // String.split drops trailing empty parts. "contact<##>data" gives two parts and is
            // stored under "contact". "contact<##>" gives one part, and text with two separators
            // gives three; both are skipped with a warning.
            String[] infoArrays = abilityInfo.split("<##>");
            if (infoArrays.length == 2) {
                String moduleNameAbilityInfo = infoArrays[0];
                Bundle ability = UiUtils.parseBundle(infoArrays[1]);
                // A repeated module name replaces the earlier Bundle, since putBundle overwrites
                // the key.
                this.moduleAbilities.putBundle(moduleNameAbilityInfo, ability);
            } else {
                Logger2.warnValues("DataCache", "setNewPhoneAllModuleAbilityInfo:the ability info is abnormal, abilityInfo = ", abilityInfo);
            }
        }
    }

    public void setRestoreSuccess(boolean restoreSuccess) {
        this.restoreSuccess = restoreSuccess;
    }

    public int getIncompatibleReason() {
        return incompatibleReason;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public boolean isForceFullBackup() {
        return forceFullBackup;
    }

    public boolean isNewPhoneMediaFlag2Enabled() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.isAppRiskInfoUse();
    }

    public boolean isXiaomiWlanAssistant() {
        String ssid = ConnectDataCache.getInstance().getProductKey();
        String currentSSID = WifiHotspotManager.getInstance().getCurrentSsid();
        String productBrand = BackupConstant.LocalPhoneInfo.PRODUCT_BRAND;
        // Any of the three values being empty answers false before anything is compared.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(currentSSID) || TextUtils.isEmpty(productBrand)) {
            return false;
        }
        // True only when the connection cache's product key differs from the current hotspot SSID
        // and the brand matches the fixed constant; every other case reaches the false branch
        // below.
        if (!ssid.equals(currentSSID) && "XIAOMI".equals(productBrand.toUpperCase(Locale.ENGLISH))) {
            Logger2.info("DataCache", "is xiaomi wlanassistant");
            return true;
        }
        Logger2.info("DataCache", "xiaomi check:ssid equals = true");
        return false;
    }

    /**
     * Sets forward module's extra data
     *
     * @param moduleExtraValueInfos extra data
     */
    public void setModuleExtras(List<CloneProtDataDefine.ModuleExtraValueInfo> moduleExtraValueInfos) {
        this.moduleExtras.clear();
        // Clears first, so null or an empty list leaves the extras empty.
        if (moduleExtraValueInfos == null || moduleExtraValueInfos.size() <= 0) {
            return;
        }
        for (CloneProtDataDefine.ModuleExtraValueInfo moduleExtraValueInfo : moduleExtraValueInfos) {
            Bundle module = new Bundle();
            module.putString("public_key", moduleExtraValueInfo.getPublicKey());
            module.putString("certificate", moduleExtraValueInfo.getCertificate());
            // Keyed by module name, so a module listed twice keeps only its last public key and
            // certificate.
            this.moduleExtras.putBundle(moduleExtraValueInfo.getModuleName(), module);
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getAppFilter() {
        return appFilter;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * judge new phone system is lower than this app's emui api level
     *
     * @return true - new phone system is lower
     */
    public boolean isNewPhoneOlderThanSystem() {
        // Answers false when the new phone's version is unknown. Example: new version 27 against a
        // local API level of 30 gives true.
        if (!hasValidNewPhoneVersion()) {
            return false;
        }
        return newPhoneCapacity.getEmuiVersion() < VersionUtils.getEmuiApiLevel(BackupAppManager.getInstance().getApplication());
    }

    public void assignSecondaryInfo(DeviceInfo otherInfo) {
        // Same effect as setSecondaryInfo.
        setSecondaryInfo(otherInfo);
    }

    public void setAppDataSupported(boolean appDataSupport) {
        this.appDataSupported = appDataSupport;
    }

    public int getProtocolState() {
        return protocolState;
    }

    public ArrayList<String> getSelectedModules() {
        return selectedModules;
    }

    public boolean isNewPhoneHiDiskService() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity == null) {
            return false;
        }
        return newPhoneCapacity.isSupportHidiskService();
    }

    public boolean isCloudBackup() {
        return cloudBackup;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public void setNewPhoneCapacity(CapacityInfo newPhoneCapacity) {
        this.newPhoneCapacity = newPhoneCapacity;
        // Passes the new capacity's media info to the connection cache through setOldBandInfo. A
        // null argument throws there, because getMediaInfo is called on the stored field.
        ConnectDataCache.getInstance().setOldBandInfo(this.newPhoneCapacity.getMediaInfo());
    }

    public int getCapacityTypeCodeValue() {
        // -1 if the capacity info or its media info is missing
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity != null && newPhoneCapacity.getMediaInfo() != null) {
            return this.newPhoneCapacity.getMediaInfo().getValue();
        }
        return -1;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public boolean isGmsEnabled() {
        return gmsEnabled;
    }

    /**
     * An API level of 0 is taken as unknown and answers false. Example: new phone 30 on a device
     * with SDK_INT 33 gives true.
     */
    public boolean isNewPhoneSdkOutdated() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.getApiLevel() != 0
            && this.newPhoneCapacity.getApiLevel() < Build.VERSION.SDK_INT;
    }

    public void setFileSharing(boolean fileSharing) {
        this.fileSharing = fileSharing;
    }

    public void setRootAccess(boolean rootAccess) {
        this.rootAccess = rootAccess;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isContactsSync() {
        return contactsSync;
    }

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSharedSettings(boolean sharedSettings) {
        this.sharedSettings = sharedSettings;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    /**
     * get new and old Capacity version
     *
     * @return the old phone version if both are known, otherwise 2
     */
    public int getCapacityVersion() {
        // Example: old 3 and new 5 give 3, the old phone's value; old 3 with new 0, or a capacity
        // missing, gives 2.
        int oldPhoneVersion = oldPhoneCapacity != null ? oldPhoneCapacity.getDftpStreamNum() : 0;
        int newPhoneVersion = newPhoneCapacity != null ? newPhoneCapacity.getDftpStreamNum() : 0;
        if (bothNonZero(oldPhoneVersion, newPhoneVersion)) {
            return oldPhoneVersion;
        } else {
            return 2;
        }
    }

    /**
     * Gets the first half of the key both phones share (the temporary password).
     *
     * @return the first half
     */
    public String getLogPrefix() {
        // Splits the key at length / 2. A 7-character key gives a 3-character prefix here
        // and a 4-character suffix in getLogSuffix, so odd lengths put the extra character in the
        // suffix. Both halves joined give the whole key back.
        String key = ConnectDataCache.getInstance().getDeviceId();
        if (key != null) {
            return key.substring(0, key.length() / 2);
        }
        return null;
    }

    public final boolean isAnyLanguageDiff(BundleAppCondition newBundle, BundleAppCondition oldBundle) {
        return newBundle.getLanguageEnable() || oldBundle.getLanguageEnable();
    }

    /**
     * Logs only the old phone's own DFTP flag, but also requires isDataTransferSupported, so both
     * capacities must be present.
     */
    public boolean isOldPhoneSupportDftp() {
        boolean oldPhoneSupportDftp = oldPhoneCapacity != null && oldPhoneCapacity.isSupportDftp();
        Logger2.infoValues("DataCache", "old phone support DFTP:", oldPhoneSupportDftp);
        return oldPhoneSupportDftp && isDataTransferSupported();
    }

    public void setAppList(List<String> appList) {
        this.appList = appList;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getModelCode() {
        return modelCode;
    }

    /**
     * Gets the second half of the key both phones share (the temporary password).
     *
     * @return the second half
     */
    public String getLogSuffix() {
        // Takes the characters from length / 2 to the end. This is null when no such key is set,
        // and buildCacheKey then passes null on.
        String key = ConnectDataCache.getInstance().getDeviceId();
        if (key != null) {
            return key.substring(key.length() / 2);
        }
        return null;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /**
     * The old capacity's secondary dex flag; false without a capacity.
     */
    public final boolean isOldPhoneSecondaryDex() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        return oldPhoneCapacity != null && oldPhoneCapacity.isSupportSecondaryDex();
    }

    public void setNewDataItems(List<AppInfo2> newDataItems) {
        this.newDataItems = newDataItems;
    }

    public void setBundleSupported(boolean bundleSupported) {
        this.bundleSupported = bundleSupported;
    }

    /**
     * @param entry module encrypt info
     * @return bundle with the key word, the module encrypt info and the encryption key
     */
    public Bundle getEncryptKeyBundle(String entry) {
        // The "key_word" value is the first half of the shared key and is null when no key is set.
        // The key array is read through getInstance(), so it comes from the current singleton.
        Bundle info = new Bundle();
        info.putString("key_word", getLogPrefix());
        info.putString("module_encrypt_info", entry);
        info.putByteArray("key_encrypt_key", getInstance().getEncryptionKey());
        return info;
    }

    /**
     * A fresh empty list without a new capacity; otherwise the appInfo list itself, without
     * copying here.
     */
    public List<String> getThirdPartyHmosAppList() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        if (newPhoneCapacity != null) {
            return newPhoneCapacity.appInfo.getThirdPartyHmosApps();
        }
        return new ArrayList<>();
    }

    public boolean isUpgradeRequired() {
        return upgradeRequired;
    }

    /**
     * The PMS flag of the old capacity's callLogInfo; false without a capacity.
     */
    public boolean isOldPhoneSupportPms() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        if (oldPhoneCapacity == null) {
            return false;
        }
        return oldPhoneCapacity.callLogInfo.isSupportPms();
    }

    public void setOldDataItems(List<AppInfo2> oldDataItems) {
        this.oldDataItems = oldDataItems;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public long getCounter() {
        return counter;
    }

    public boolean isTransferring() {
        return transferring;
    }

    /**
     * The old capacity's app-data split-tar flag; false without a capacity.
     */
    public final boolean isOldPhoneSupportP() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        return oldPhoneCapacity != null && oldPhoneCapacity.isSupportAppDataSplitTar();
    }

    public void setHmosMessage(BaseDataCloneHmosMsg message) {
        this.hmosMessage = message;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isCloudSync() {
        return cloudSync;
    }

    public boolean isOldPhoneSupportFeatureY0() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        if (oldPhoneCapacity == null) {
            return false;
        }
        return oldPhoneCapacity.isSupportGalleryClone();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    /**
     * The smaller of the two phones' getFekEncryptType values. Example: 2 and 1 give 1; either
     * capacity missing gives 0.
     */
    public int getMinSdkVersion() {
        CapacityInfo oldPhoneCapacity = this.oldPhoneCapacity;
        if (oldPhoneCapacity != null && newPhoneCapacity != null) {
            return Math.min(oldPhoneCapacity.getFekEncryptType(), newPhoneCapacity.getFekEncryptType());
        }
        return 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    /**
     * is old phone support clone twin
     *
     * @return is support
     */
    public boolean isOldPhoneCloneTwin() {
        // The old capacity's feature flag, logged; false without a capacity.
        boolean oldPhoneSupportTwin = oldPhoneCapacity != null && oldPhoneCapacity.hasHiSpaceFeature();
        Logger2.infoValues("DataCache", "old phone support clone twin app:", oldPhoneSupportTwin);
        return oldPhoneSupportTwin;
    }

    public void setCloudEnabled(boolean cloudEnabled) {
        this.cloudEnabled = cloudEnabled;
    }

    public void setSdcardMounted(boolean sdcardMounted) {
        this.sdcardMounted = sdcardMounted;
    }

    public String getModel() {
        return model;
    }

    /**
     * Gets the permissions of the old or the new phone.
     *
     * @param isOldPhone true for the old phone
     * @return the permissions
     */
    public List<String> getPermissionsByPhone(boolean isOldPhone) {
        CapacityInfo phoneCapacity = isOldPhone ? oldPhoneCapacity : newPhoneCapacity;
        if (phoneCapacity == null) {
            return Collections.emptyList();
        }
        // With either flag set, this returns the cached filtered list object itself, so a caller
        // that changes it also changes later results. Otherwise it returns the capacity's own
        // list.
        if (getInstance().isSharedFolderEnabledFlag() || getInstance().isAppDataSupported()) {
            // the excluded permissions are removed from the result
            return isOldPhone ? getFilteredOldPermissions() : getFilteredNewPermissions();
        } else {
            return phoneCapacity.getUngrantedPermissions();
        }
    }

    public boolean isMusicSync() {
        return musicSync;
    }

    public boolean isDataTransferEnabled() {
        return isDataTransferSupported();
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionGate(int versionGate) {
        this.versionGate = versionGate;
    }

    public boolean isCheckSdGallery() {
        // Set while packing the clone data when an SD-card photo or video module is checked.
        return photoSync;
    }

    /**
     * Modules whose permission one of the phones has not granted
     *
     * @return string arraylist
     */
    public ArrayList<String> getPermissionModules() {
        // The ungranted permissions of both phones are merged, so one phone lacking it is enough.
        // Duplicates collapse in the set.
        Set<String> allPermission = new HashSet<>(8);
        allPermission.addAll(getPermissionsByPhone(true));
        allPermission.addAll(getPermissionsByPhone(false));
        ArrayList<String> resultModuleList = new ArrayList<>(8);
        // Example: old phone lacks READ_SMS and new lacks WRITE_CONTACTS, which gives ["sms",
        // "chatSms", "contact", "contactFA"]. The order is always calendar, calllog, sms, contact,
        // app.
        if (allPermission.contains("android.permission.READ_CALENDAR")
            || allPermission.contains("android.permission.WRITE_CALENDAR")) {
            resultModuleList.add("calendar");
        }
        if (allPermission.contains("android.permission.READ_CALL_LOG")
            || allPermission.contains("android.permission.WRITE_CALL_LOG")) {
            resultModuleList.add("calllog");
        }
        if (allPermission.contains("android.permission.READ_SMS")) {
            resultModuleList.add("sms");
            resultModuleList.add("chatSms");
        }
        if (allPermission.contains("android.permission.READ_CONTACTS")
            || allPermission.contains("android.permission.WRITE_CONTACTS")) {
            resultModuleList.add("contact");
            resultModuleList.add("contactFA");
        }
        if (allPermission.contains("com.android.permission.GET_INSTALLED_APPS")) {
            resultModuleList.add("app");
            resultModuleList.add("wechat_record");
        }
        return resultModuleList;
    }

    public boolean isNewPhoneMediaFlag3Enabled() {
        CapacityInfo newPhoneCapacity = this.newPhoneCapacity;
        return newPhoneCapacity != null && newPhoneCapacity.mediaInfo.isOverseaVersion();
    }

    public boolean isOnlySelectWalletCard() {
        // Set by the notice screen when the wallet card is the only selected module.
        return secureTransfer;
    }

    public void setAutoRestore(boolean autoRestore) {
        this.autoRestore = autoRestore;
    }

    /**
     * set old phone special permission filter
     *
     * @param excludedPermissions old phone special permission filter
     */
    public void setOldExcludedPermissions(Set<String> excludedPermissions) {
        this.oldExcludedPermissions = excludedPermissions;
    }

    public int getPhoneStatus() {
        PhoneInfo info = phoneInfo;
        if (info == null) {
            return 0;
        }
        return info.status;
    }

    public DeviceInfo getTertiaryInfo() {
        if (tertiaryInfo == null) {
            tertiaryInfo = new DeviceInfo(0, null, null);
        }
        return tertiaryInfo;
    }

    public boolean isBackupRunning() {
        return backupRunning;
    }

    public boolean isIgnoreBlacklist() {
        return ignoreBlacklist;
    }

    public void setAppFilter(String appFilter) {
        this.appFilter = appFilter;
    }

    public void setOldAppInfo(CloneProtDataDefine.PhoneCloneAppInfo oldAppInfo) {
        this.oldAppInfo = oldAppInfo;
    }

    /**
     * Plain holder built by setPhoneInfo. The constructor takes status third and serial fourth.
     */
    public static class PhoneInfo {
        public int code;
        public int status;
        public String model;
        public String serial;

        /**
         * Instantiates a new Phone info.
         *
         * @param code phone code
         * @param model phone model
         * @param status phone status
         * @param serial phone serial
         */
        public PhoneInfo(int code, String model, int status, String serial) {
            this.code = code;
            this.status = status;
            this.model = model;
            this.serial = serial;
        }
    }
    // ---- What the screens keep and ask for during one clone. The peer's abilities come from its
    // capacity info (newPhoneCapacity on the old phone, oldPhoneCapacity on the new one).

    /** The clone's settings chosen when it starts: the grid mode of the selection screen (0 normal). */
    public static class CloneConfig {
        private int gridMode;

        public int getGridMode() {
            return gridMode;
        }
    }

    private final CloneConfig cloneConfig = new CloneConfig();
    private int entryType;
    private boolean backupEnabled;
    private boolean usbReceiverRegistered;
    private boolean chatChecked;
    private boolean chatSelectChanged;
    private long continueTaskSize;
    private boolean displayWallet;
    private long estimatedMigrateTime;
    private boolean gallerySupportClone;
    private boolean hwidLoginSuccess;
    private boolean needDisplayWalletPolicy;
    private boolean needMigrateTransCard;
    private Set<String> newPhoneExcludedPermissions = new HashSet<>();
    private boolean newPhonePermissionChanged;
    private boolean oldPermissionChanged;
    private boolean permissionChanged;
    private boolean permissionFromOldPhone;
    private boolean newPhoneVerifying;
    private boolean verifyingNewPhone;
    private boolean notNeedBlacklist;
    private String phoneProperties;
    private boolean retry;
    private boolean screenPasswordChecked;
    private int selectedCount;
    private int transferredCount;
    private boolean sendFinished;
    private boolean supportOobeFastClone;
    private boolean transStarted;
    private boolean transferStopped;
    private boolean walletCardChecked;
    private String walletDeviceInfo;
    private String walletPolicyUrl;
    private boolean wechatSkipped;

    /**
     * A null capacity answers false without calling the predicate, so predicates may read capacity
     * fields freely.
     */
    private static boolean test(CapacityInfo info, Predicate<CapacityInfo> ability) {
        return info != null && ability.test(info);
    }

    private boolean both(Predicate<CapacityInfo> ability) {
        // The old phone is tested first; the new phone's predicate runs only when the old one
        // passes.
        return test(oldPhoneCapacity, ability) && test(newPhoneCapacity, ability);
    }

    /** Forgets the last clone: the next getInstance gives a fresh cache. */
    public void clear() {
        // Only the static instance is replaced. sOldPhoneChecked and the connection cache keep
        // their values, and references taken before this call still point at the old object.
        instance = new DataCache();
    }

    public CloneConfig getCloneConfig() {
        return cloneConfig;
    }





    public boolean isHwIdLogin() {
        return hwidLoginSuccess;
    }

    public void setHwidLoginSuccess(boolean hwidLoginSuccess) {
        this.hwidLoginSuccess = hwidLoginSuccess;
    }

    /** Accounts move along when the new phone can sync them. */
    public boolean isAccountMigrationEnabled() {
        // Reads the account-sync field of the new capacity's fileInfo; false without a capacity.
        return test(newPhoneCapacity, info -> info.fileInfo.supportAccountSync);
    }





    public boolean isShowHwidLoginDialog() {
        // True until setHwidLoginSuccess(true) is called, because hwidLoginSuccess starts false.
        return !hwidLoginSuccess;
    }

    public boolean isNewPhoneLoginHwid() {
        // Reads the logged-in field of the new capacity's fileInfo; false without a capacity.
        return test(newPhoneCapacity, info -> info.fileInfo.accountLoggedIn);
    }


    public int getEntryType() {
        return entryType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    /** 1 when the new phone was started from its first-boot setup (entry type 1). */
    public int getNewPhoneStartType() {
        // Example: entry type 1 gives 1; 0, 5 or any other value gives 0.
        return entryType == 1 ? 1 : 0;
    }







    public boolean isResumeSupported() {
        // Both phones must report transfer-continue support.
        return both(CapacityInfo::isTransContinueSupport);
    }





    public boolean isBackupEnabled() {
        return backupEnabled;
    }

    public void setBackupEnabled(boolean backupEnabled) {
        this.backupEnabled = backupEnabled;
    }

    public boolean isUsbReceiverRegistered() {
        return usbReceiverRegistered;
    }

    public void setUsbReceiverRegistered(boolean usbReceiverRegistered) {
        this.usbReceiverRegistered = usbReceiverRegistered;
    }



    public void setChatChecked(boolean chatChecked) {
        this.chatChecked = chatChecked;
    }

    public void setChatSelectChanged(boolean chatSelectChanged) {
        this.chatSelectChanged = chatSelectChanged;
    }


    /** The chat modules chosen so far. */
    public List<String> getChatList() {
        // A fresh list each call, holding "chatSms" when chatChecked is set and otherwise empty.
        List<String> chats = new ArrayList<>();
        if (chatChecked) {
            chats.add("chatSms");
        }
        return chats;
    }



    public void setContinueTaskSize(long continueTaskSize) {
        this.continueTaskSize = continueTaskSize;
    }

    public long getOldDataTotalSize() {
        // The value given to setContinueTaskSize, returned unchanged.
        return continueTaskSize;
    }

    public void setDisplayWallet(boolean displayWallet) {
        this.displayWallet = displayWallet;
    }

    public boolean isShowWalletCard() {
        return displayWallet;
    }

    public boolean isSupportWalletCard() {
        // The wallet card is offered only when it should be displayed and the USB connection
        // (mirrorEnabled) is off.
        return displayWallet && !isMirrorEnabled();
    }

    public void setWalletCardChecked(boolean walletCardChecked) {
        this.walletCardChecked = walletCardChecked;
    }

    public boolean isSelectWalletCard() {
        return walletCardChecked;
    }






    public void setWalletDeviceInfo(String walletDeviceInfo) {
        this.walletDeviceInfo = walletDeviceInfo;
    }

    /** The wallet request kept for sending along with the clone. */
    public String getWalletTarget() {
        return walletDeviceInfo;
    }

    public void setWalletPolicyUrl(String walletPolicyUrl) {
        this.walletPolicyUrl = walletPolicyUrl;
    }

    public void setNeedDisplayWalletPolicy(boolean needDisplayWalletPolicy) {
        this.needDisplayWalletPolicy = needDisplayWalletPolicy;
    }

    public void setNeedMigrateTransCard(boolean needMigrateTransCard) {
        this.needMigrateTransCard = needMigrateTransCard;
    }

    /** Transport cards need the wallet's own step on the new phone. */
    public boolean isPriraFenNeeded() {
        return needMigrateTransCard;
    }



    public void setEstimatedMigrateTime(long estimatedMigrateTime) {
        this.estimatedMigrateTime = estimatedMigrateTime;
    }

    public void setGallerySupportClone(boolean gallerySupportClone) {
        this.gallerySupportClone = gallerySupportClone;
    }

    public boolean isGalleryFullClone() {
        return gallerySupportClone;
    }

    public boolean isSupportGalleryModule() {
        // Needs the local flag set through setGallerySupportClone and the new capacity's gallery
        // flag; isMediaSeparated is its negation.
        return gallerySupportClone && test(newPhoneCapacity, CapacityInfo::isSupportGalleryClone);
    }



    public boolean isTarMode() {
        // Reads updateFlag, the same field as isUpdateFlag.
        return updateFlag;
    }

    public boolean isTarCompatMode() {
        // Needs both gmsEnabled and updateFlag, so it is never true unless isTarMode is.
        return gmsEnabled && updateFlag;
    }

    public void setMigrateResult(int migrateResult) {
        this.cloneResult = migrateResult;
    }

    public int getCloneResult() {
        return cloneResult;
    }

    public boolean isCloneSucceeded() {
        // False until setMigrateResult(0), since cloneResult starts at -1.
        return cloneResult == 0;
    }


    public void setNewPhonePermissionChanged(boolean changed) {
        this.newPhonePermissionChanged = changed;
    }

    public void setOldPermissionChanged(boolean changed) {
        this.oldPermissionChanged = changed;
    }

    public void setPermissionChanged(boolean changed) {
        this.permissionChanged = changed;
    }

    public void setPermissionFromOldPhone(boolean fromOldPhone) {
        this.permissionFromOldPhone = fromOldPhone;
    }

    /** The permissions this phone's apps lack, as its capacity lists them. */
    public ArrayList<String> getUngrantedPermissions() {
        // A new list on every call, copied from the old capacity's list or empty, so callers may
        // change it freely.
        List<String> list = oldPhoneCapacity == null ? null : oldPhoneCapacity.getUngrantedPermissions();
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public boolean isCloneReAuthorized() {
        // Any one of the three permission-changed flags is enough.
        return permissionChanged || newPhonePermissionChanged || oldPermissionChanged;
    }

    public boolean isNewPhoneSupportPermissionCheck() {
        // Same capacity flag as isNewPhoneSupportSetPermission, but without logging.
        return test(newPhoneCapacity, CapacityInfo::isSetSetPermission);
    }

    public boolean isPermissionCheckNeeded() {
        // True until setPermissionFromOldPhone(true).
        return !permissionFromOldPhone;
    }

    public void setNewPhoneVerifying(boolean newPhoneVerifying) {
        this.newPhoneVerifying = newPhoneVerifying;
    }

    public void setVerifyingNewPhone(boolean verifyingNewPhone) {
        this.verifyingNewPhone = verifyingNewPhone;
    }

    public boolean isNeedVerifyNewPhone() {
        // Reads newPhoneVerifying, while isVerifyMode reads the separate verifyingNewPhone flag;
        // each has its own setter.
        return newPhoneVerifying;
    }

    public boolean isVerifyMode() {
        return verifyingNewPhone;
    }

    public boolean isSupportNewPhoneVerify() {
        // Reads the new-phone-verify field of the new capacity's fileInfo; false without a
        // capacity.
        return test(newPhoneCapacity, info -> info.fileInfo.supportNewPhoneVerify);
    }


    /** The new phone is verified only when it has a screen lock password. */
    public boolean isNewPhoneVerifyEnabled() {
        // Reads the password field of the new capacity's fileInfo; false without a capacity.
        return test(newPhoneCapacity, info -> info.fileInfo.hasPassword);
    }

    public boolean isNewPhoneSupportCertChain() {
        return test(newPhoneCapacity, info -> info.fileInfo.supportVerifyCert);
    }

    /** The capacity this phone sent with its password check. */
    public CapacityInfo getVerifyInfo() {
        // Returns the oldPhoneCapacity object itself.
        return oldPhoneCapacity;
    }

    public void setScreenPasswordChecked(boolean checked) {
        this.screenPasswordChecked = checked;
    }

    public boolean isSkipPassword() {
        // Reads the flag stored by setScreenPasswordChecked.
        return screenPasswordChecked;
    }

    public void setNotNeedBlacklist(boolean notNeedBlacklist) {
        this.notNeedBlacklist = notNeedBlacklist;
    }

    public void setPhoneProperties(String phoneProperties) {
        this.phoneProperties = phoneProperties;
    }

    public void setRetryFlag(boolean retry) {
        this.retry = retry;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setTransferredCount(int transferredCount) {
        this.transferredCount = transferredCount;
    }

    public void setSendFinished(boolean sendFinished) {
        this.sendFinished = sendFinished;
    }

    public boolean isConnectFinished() {
        // Reads the flag stored by setSendFinished.
        return sendFinished;
    }

    public void setSupportOobeFastClone(boolean supportOobeFastClone) {
        this.supportOobeFastClone = supportOobeFastClone;
    }

    public boolean isQuickUpgrade() {
        // Reads the flag stored by setSupportOobeFastClone.
        return supportOobeFastClone;
    }


    public void setTransStarted(boolean transStarted) {
        this.transStarted = transStarted;
    }

    public void setTransferStopped(boolean transferStopped) {
        this.transferStopped = transferStopped;
    }





    /** The FTP server runs on the USB network with a cable (2), else on the hotspot (1). */
    public int getFtpServerMode() {
        // Reads the mirrorEnabled flag, which setUsbConnect writes.
        return mirrorEnabled ? 2 : 1;
    }


    public void setWechatSkipped(boolean wechatSkipped) {
        this.wechatSkipped = wechatSkipped;
    }

    /** The chat records of a WeChat app go along unless the user skipped them. */
    public boolean isWechatRecordEnabled(String module) {
        // The skip flag overrides both module names; any other module name is always false.
        return !wechatSkipped && ("wechat_record".equals(module) || "com.tencent.mm".equals(module));
    }

    public boolean isWeChatRecordInApp() {
        // Also needs isSelectedModule, so both phones must support app-data split tar.
        return !wechatSkipped && isSelectedModule("com.tencent.mm");
    }

    public long getCloneStartTime() {
        // Same field as getStartTime.
        return startTime;
    }

    /** How long the clone has run, as h:mm:ss. */
    public String getTransferTimeText(Context context, int offsetSeconds) {
        // A start time of 0 counts as no elapsed time, so the offset alone is formatted.
        // formatElapsedTime gives "MM:SS" under an hour and "H:MM:SS" from one hour on. Example:
        // 3725 seconds gives "1:02:05", and 65 gives "01:05".
        long seconds = startTime == 0L ? 0L : (System.currentTimeMillis() - startTime) / 1000L;
        return android.text.format.DateUtils.formatElapsedTime(seconds + offsetSeconds);
    }

    /** The bandwidth the peer was reached with at the end: its Wi-Fi band (0 unknown). */
    public int getEndBandwidth() {
        // The new capacity is preferred, and the old one is used only when the new one is missing.
        // No capacity, or one without media info, gives 0.
        CapacityInfo peer = newPhoneCapacity != null ? newPhoneCapacity : oldPhoneCapacity;
        return peer == null || peer.getMediaInfo() == null ? 0 : peer.getMediaInfo().getBandId();
    }

    public int getMigrationExitType() {
        // 1 once setTransferAborted(true) was called, otherwise 0.
        return transferAborted ? 1 : 0;
    }


    /** What the new phone's Bluetooth server tells a connecting old phone: its entry type. */
    public int getVersionCode() {
        return recordCount;
    }







    /** Modules restored as apps: packages, not data modules. */
    public boolean isAppRestoreModule(String module) {
        // Decided by BackupBranch from the module name alone.
        return BackupBranch.isAppModule(module);
    }






    public boolean isSupportDH() {
        // The new capacity's feature flag; false without a capacity.
        return test(newPhoneCapacity, CapacityInfo::isSupportDh);
    }



    /** The twin apps of the old phone whose data comes along. */
    public ArrayList<String> getOldAppDataList() {
        // Returns what getHiSpacePkgList gives, not copied here, or a fresh empty list when the
        // capacity or its list is missing.
        ArrayList<String> list = oldPhoneCapacity == null ? null : oldPhoneCapacity.getHiSpacePkgList();
        return list == null ? new ArrayList<>() : list;
    }







    /** The support state an app bundle gets when it cannot move: why the phones differ (0 none). */
    public int getBundleState() {
        // Calls isSupportBundleAppTransfer, which overwrites incompatibleReason whenever it fails,
        // so this has that side effect. Success gives 0 no matter what the field holds.
        return isSupportBundleAppTransfer() ? 0 : getIncompatibleReason();
    }





    public boolean isSupportTar() {
        // Equivalent to isBothSupportTarRestore.
        return both(info -> info.callLogInfo.isSupportTar());
    }







    public boolean isSupportRecorderModule() {
        // The new capacity's recorder flag; false without a capacity.
        return test(newPhoneCapacity, CapacityInfo::isSupportRecorder);
    }


    public boolean isSupportDftpV2() {
        // Both phones must report isSupportDftpV2; the same result as isDftpTarSupported, without
        // its log line.
        return both(CapacityInfo::isSupportDftpV2);
    }






    public boolean isNewPhoneSupportProfileU() {
        // The new capacity's show-number flag; false without a capacity.
        return test(newPhoneCapacity, CapacityInfo::isSupportShowNum);
    }

    public boolean isFilterHiddenAlbumNoMedia() {
        // Reads the settings flag of the new capacity; false without a capacity.
        return test(newPhoneCapacity, info -> info.settingsInfo.isFilterHiddenAlbumNoMedia());
    }

    public boolean isWechatUsePmsFile() {
        return test(newPhoneCapacity, CapacityInfo::isWechatUsePmsFile);
    }

    public boolean isWechatTwinUsePmsFile() {
        return test(newPhoneCapacity, CapacityInfo::isWechatTwinUsePmsFile);
    }



    /** Long names are sent under a code name to a new phone that takes files by code name. */
    public boolean isNewPhoneSupportB0() {
        return test(newPhoneCapacity, info -> info.smsInfo.isSupportTransferByCodeName());
    }


    /** Calendars move to a new phone that reports its calendar ability. */
    public boolean isCalendarTransSupported() {
        // A new capacity whose calendar ability version is null or empty answers false, as does a
        // missing capacity.
        return newPhoneCapacity != null && !TextUtils.isEmpty(newPhoneCapacity.getCalendarAbilityVersion());
    }

    /** The old phone is no phone of this maker. */
    public boolean isOldDeviceOtherAndroid() {
        // Decided by BackupUtils from the running application, not from oldPhoneCapacity.
        return !BackupUtils.isHwPhone(BackupAppManager.getInstance().getApplication());
    }



    public boolean isOldPhoneVersionHigher() {
        // True only for diff type 2: both versions known, the old one above 29 and the new one at
        // or below 29.
        return getSdkDiffType() == 2;
    }

    /** The peer runs as the device owner (not a sub user or privacy space). */
    public boolean isPeerOwnerUser() {
        CapacityInfo peer = newPhoneCapacity != null ? newPhoneCapacity : oldPhoneCapacity;
        // Prefers the new capacity. With no capacity at all it answers true.
        return peer == null || !peer.isSetupPrivacyOrSubUser();
    }


    public boolean isArkCheckSkipped() {
        // The negation of isNewPhoneSupportArk, so a missing new capacity skips the check.
        return !isNewPhoneSupportArk();
    }


    public boolean isRestrictedAppAllowed() {
        // True until setNotNeedBlacklist(true).
        return !notNeedBlacklist;
    }



    /** Photos and videos are their own modules unless the gallery module takes them together. */
    public boolean isMediaSeparated() {
        return !isSupportGalleryModule();
    }

    public boolean isShowNotSupportedTip() {
        // True until setUsbConnect(true) sets mirrorEnabled.
        return !isMirrorEnabled();
    }


    /** Google accounts stay when the new phone cannot take GMS. */
    public boolean isSkipGoogleAccount() {
        // A missing new capacity also counts as no GMS support, so the account is skipped.
        return !isNewPhoneSupportGms();
    }

    public boolean isUnauthenticatedDevice() {
        // True until setRemoteAuthorized(true).
        return !isRemoteAuthorizedFlag();
    }


}
