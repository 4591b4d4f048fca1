/*
 * Gathers the peer device's transfer abilities into seven capability objects and answers questions
 * about them through one-line delegating getters. The constructor also puts the same seven objects
 * into moduleList. packToJson, parseJsonContent and fillBundle walk that list, so each object
 * writes or reads its own part of one shared JSON object or Bundle. The static isModuleSupported
 * takes the capacity cached in DataCache for the new phone and applies special-case rules on top
 * of the module list the peer reported. applySupportFlag writes that answer onto a
 * ContactModuleItem.
 */
package app.clone2;

import android.os.Bundle;

import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.backup.capability.AppCapacity;
import app.backup.capability.BaseCapacity;
import app.backup.capability.CapacityCodec;
import app.backup.capability.DeviceCapacity;
import app.backup.capability.ModuleCapacity;
import app.backup.capability.PmsCapacity;
import app.backup.capability.TransferCapacity;
import app.backup.capability.WechatCapacity;
import band.ExtraInfo;
import app.log.Logger2;
import app.model.ContactModuleItem;

public class CapacityInfo {
    private static final String TAG = "CapacityInfo";

    /**
     * Each field answers the questions of its declared type, not of its name. For example, smsInfo
     * (a TransferCapacity) serves the DFTP, FTP port and salt getters. fileInfo (a DeviceCapacity)
     * serves languages, SDK level and CPU type. mediaInfo (a BaseCapacity) holds the reported
     * module list.
     */
    public BaseCapacity mediaInfo;
    public TransferCapacity smsInfo;
    public PmsCapacity callLogInfo;
    public WechatCapacity systemInfo;
    public DeviceCapacity fileInfo;
    public ModuleCapacity settingsInfo;
    public AppCapacity appInfo;
    public List<CapacityCodec> moduleList;

    /**
     * The order of insertion here is the order in which packToJson, parseJsonContent and
     * fillBundle visit the codecs. The fields are public, so if one is reassigned later,
     * moduleList still holds the original object and goes on serializing that one.
     */
    public CapacityInfo() {
        appInfo = new AppCapacity();
        fileInfo = new DeviceCapacity();
        smsInfo = new TransferCapacity();
        callLogInfo = new PmsCapacity();
        systemInfo = new WechatCapacity();
        mediaInfo = new BaseCapacity();
        settingsInfo = new ModuleCapacity();
        moduleList = new ArrayList<>();
        moduleList.add(appInfo);
        moduleList.add(fileInfo);
        moduleList.add(smsInfo);
        moduleList.add(callLogInfo);
        moduleList.add(systemInfo);
        moduleList.add(mediaInfo);
        moduleList.add(settingsInfo);
    }

    public boolean isSupportArkApp() {
        return fileInfo.isSupportArk();
    }

    /**
     * CloneUiUtil.isSingleModuleSupported compares this value with 1.
     */
    public int getAppDataFlag() {
        return appInfo.getAppDataFlag();
    }

    /**
     * CloneUiUtil.isSpaceCloneSupported compares this value with 1, together with a DataCache
     * feature flag.
     */
    public int getAppRiskFlag() {
        return appInfo.getAppRiskFlag();
    }

    /**
     * When the peer sent no condition, this falls back to all three enabled, so callers never
     * receive null.
     */
    public BundleAppCondition getBundleAppCondition() {
        BundleAppCondition bundleAppCondition = appInfo.getBundleAppCondition();
        if (bundleAppCondition == null) {
            bundleAppCondition = new BundleAppCondition(true, true, true);
        }
        return bundleAppCondition;
    }

    public int getPrivacyStatus() {
        return appInfo.getPrivacyStatus();
    }

    public String getInstalledGmsSig() {
        return fileInfo.getInstalledGmsSig();
    }

    public String getCpuArchitectureType() {
        return fileInfo.getCpuArchitectureType();
    }

    public boolean isSetupPrivacyOrSubUser() {
        return fileInfo.isSetupPrivacyOrSubUser();
    }

    public boolean isSetSetPermission() {
        return fileInfo.isSupportSetPermission();
    }

    public boolean isSupportArk() {
        return fileInfo.isSupportArk();
    }

    public boolean isSupportGms() {
        return fileInfo.isSupportGms();
    }

    public boolean isSupportHap() {
        return fileInfo.isSupportHap();
    }

    public boolean isSupportHos() {
        return fileInfo.isSupportHos();
    }

    public boolean isSupportDh() {
        return fileInfo.isSupportDh();
    }

    public List<String> getAllLanguages() {
        return fileInfo.getAllLanguages();
    }

    public int getApiLevel() {
        return fileInfo.getSdkVersion();
    }

    public String getCurLanguage() {
        return fileInfo.getCurLanguage();
    }

    public int getDisplayMetrics() {
        return fileInfo.getDisplayMetrics();
    }

    public int getEmuiVersion() {
        return fileInfo.getEmuiVersion();
    }

    public String getPhoneBoard() {
        return fileInfo.getPhoneBoard();
    }

    public List<String> getUngrantedPermissions() {
        return fileInfo.getUngrantedPermissions();
    }

    public List<String> getSupportGmsSigList() {
        return fileInfo.getSupportGmsSigList();
    }

    public List<String> getSupportedModules() {
        return mediaInfo.getSupportedModules();
    }

    public boolean isSupportHidiskService() {
        return smsInfo.isSupportHidiskService();
    }

    public boolean isSupportHidiskDftp() {
        return smsInfo.isSupportHidiskDftp();
    }

    public boolean isSupportMediaDbFileTrans() {
        return smsInfo.isSupportMediaDbFileTrans();
    }

    public boolean isSupportDftp() {
        return smsInfo.isSupportDftp();
    }

    public int getDftpStreamNum() {
        return smsInfo.getDftpStreamNum();
    }

    public boolean isSupportDftpStateMonitor() {
        return smsInfo.isSupportDftpStateMonitor();
    }

    public boolean isSupportDftpV2() {
        return smsInfo.isSupportDftpV2();
    }

    public boolean isSupportDataDataTrans() {
        return smsInfo.isSupportDataDataTrans();
    }

    public boolean isSupportOffScreen() {
        return smsInfo.isSupportOffScreen();
    }

    public boolean isSupportSms() {
        return settingsInfo.isSupportSms();
    }

    public boolean isTransContinueSupport() {
        return smsInfo.isTransContinueSupport();
    }

    public boolean isSupportTaskParallelOptimization() {
        return smsInfo.isSupportTaskParallelOptimization();
    }

    public boolean isAppUseJson() {
        return mediaInfo.isAppUseJson();
    }

    public boolean isSupportBaiduInput() {
        return settingsInfo.isSupportBaiduInput();
    }

    public boolean isSupportBundleApp() {
        return appInfo.isSupportBundleApp();
    }

    public ArrayList<String> getHiSpacePkgList(){
        return appInfo.getTwinApps();
    }

    public boolean hasHiSpaceFeature() {
        return appInfo.isSupportTwinApp();
    }

    public boolean isSupportDhAutoDownload() {
        return appInfo.isSupportDhAutoDownload();
    }

    public boolean isSupportHiCreate() {
        return settingsInfo.isSupportHiCreate();
    }

    public boolean isSupportCjyEnterDh() {
        return appInfo.isSupportCjyEnterDh();
    }

    public boolean isSupportWhatsAppExternalData() {
        return appInfo.isSupportWhatsAppExternalData();
    }

    public boolean isSupportSplitApk() {
        return appInfo.isSupportBundleApp();
    }

    public List<CloneProtDataDefine.SingleAppInfo> getAppInfoList() {
        return appInfo.getInstalledApps();
    }

    /**
     * Writes straight into appInfo. Because parseFromJson never returns null,
     * getBundleAppCondition stops falling back to all-true after this call, even when jsonStr was
     * malformed; malformed input leaves the flags at false.
     */
    public void setAppCondition(String jsonStr) {
        appInfo.bundleAppCondition = BundleAppCondition.parseFromJson(jsonStr);
    }

    public boolean isSupportGalleryClone() {
        return settingsInfo.isSupportGalleryClone();
    }

    public boolean isSupportShowNum() {
        return settingsInfo.isSupportShowNum();
    }

    public boolean isSupportShowCrNum() {
        return settingsInfo.isSupportShowCrNum();
    }

    public boolean isSupportSmsChat() {
        return settingsInfo.isSupportSmsChat();
    }

    public boolean isSupportTarRecorder() {
        return settingsInfo.isSupportTarRecorder();
    }

    public boolean isSupportMemoNewBackupMethod() {
        return settingsInfo.isSupportMemoNewBackupMethod();
    }

    public boolean isSupportDataDataTar() {
        return settingsInfo.isSupportDataDataTar();
    }

    public boolean isSupportCall() {
        return settingsInfo.isSupportCall();
    }

    /** The peer listed the module among those it can move. */
    public boolean supportsModule(String module) {
        // A null list from the peer counts as unsupported rather than throwing. Matching is exact
        // and case-sensitive, so "Memo" matches and "memo" does not.
        List<String> modules = mediaInfo.getSupportedModules();
        return modules != null && modules.contains(module);
    }

    public boolean isSupportMemo() {
        // Each id below is a literal string and must match the peer's spelling exactly, because
        // supportsModule uses List.contains.
        return supportsModule("Memo");
    }

    public boolean isSupportWifi() {
        return supportsModule("wifiConfig");
    }

    public boolean isSupportAlarm() {
        return supportsModule("alarm");
    }

    public boolean isSupportCalendar() {
        return supportsModule("calendar");
    }

    public boolean isSupportContact() {
        return supportsModule("contact");
    }

    public boolean isSupportRecorder() {
        return supportsModule("soundrecorder");
    }

    public boolean isSupportWallpaper() {
        return supportsModule("wallpaper");
    }

    public boolean isSupportWeather() {
        return supportsModule("weather");
    }

    public String getCalendarAbilityVersion() {
        return settingsInfo.getCalendarAbilityVersion();
    }

    public boolean isWifiWideBand() {
        // Returns false instead of throwing when the peer sent no wide-band info.
        return mediaInfo.getWifiWideBandInfo() != null && mediaInfo.getWifiWideBandInfo().isWifi160Supported();
    }

    public ExtraInfo getMediaInfo() {
        return mediaInfo.getWifiWideBandInfo();
    }

    public List<CloneProtDataDefine.ModuleExtraValueInfo> getMediaExtraList() {
        return mediaInfo.getModuleExtraValues();
    }

    public boolean isAppRiskInfoUse() {
        return mediaInfo.isAppRiskInfoUse();
    }

    public void setEntryType(int entryType) {
        mediaInfo.setEntryType(entryType);
    }

    public int getEntryType() {
        return mediaInfo.getEntryType();
    }

    public String getMediaExtra() {
        // Returns real null, not the text "null", when no wide-band info exists; otherwise returns
        // that object's string form.
        return mediaInfo.getWifiWideBandInfo() == null ? null : mediaInfo.getWifiWideBandInfo().toString();
    }

    public int getFekEncryptType() {
        return mediaInfo.getFekEncryptType();
    }

    public List<String> getMediaList() {
        return mediaInfo.getNewPhoneModuleAbilities();
    }

    public boolean isSupportAppDataSplitTar() {
        return callLogInfo.isSupportAppDataSplitTar();
    }

    public boolean isSupportDecompressByPath() {
        return callLogInfo.isSupportDecompressByPath();
    }

    public boolean isSupportSecondaryDex() {
        return callLogInfo.isSupportSecondaryDex();
    }

    public boolean isSupportPmsFileTrans() {
        return callLogInfo.isSupportPms();
    }

    public int getSecondaryDexVersion() {
        return callLogInfo.getSecondaryDexVersion();
    }

    public boolean isSupportWechatRecordTrans() {
        return systemInfo.isSupportWechatRecordTrans();
    }

    public boolean isWechatTwinUsePmsFile() {
        return systemInfo.isWechatTwinUsePmsFile();
    }

    public boolean isWechatUsePmsFile() {
        return systemInfo.isWechatUsePmsFile();
    }

    public void setFtpPort(int ftpPort) {
        // The port and salt are stored on smsInfo, and the getters below read back whatever was
        // last set there.
        smsInfo.setFtpPort(ftpPort);
    }

    public int getFtpPort() {
        return smsInfo.getFtpPort();
    }

    public void setFtpSalt(String ftpSalt) {
        smsInfo.setFtpSalt(ftpSalt);
    }

    public String getFtpSalt() {
        return smsInfo.getFtpSalt();
    }

    public String packToJson() {
        // Every codec adds its keys to the same JSONObject, so a key written by a later codec
        // overwrites an earlier one of the same name. A JSONException from any codec stops the
        // loop, but the keys already added are still returned, so the output can be partial.
        JSONObject obj = new JSONObject();
        try {
            for (CapacityCodec codec : moduleList) {
                codec.toJson(obj);
            }
        } catch (JSONException e) {
            Logger2.e(TAG, "[packCapacityInfo] catch JSONException");
        }
        return obj.toString();
    }

    public void parseJsonContent(String content) {
        try {
            // The text is parsed once and the same object goes to each codec in list order.
            // Malformed content fails here and changes nothing. A JSONException or
            // NumberFormatException thrown inside a codec skips the remaining codecs, leaving the
            // earlier ones updated and the later ones unchanged.
            JSONObject obj = new JSONObject(content);
            for (CapacityCodec codec : moduleList) {
                codec.fromJson(obj);
            }
        } catch (JSONException e) {
            Logger2.e(TAG, "[parseJsonContent] catch JSONException");
        } catch (NumberFormatException e) {
            Logger2.e(TAG, "[parseJsonContent] catch NumberFormatException");
        }
    }

    public void fillBundle(Bundle bundle, boolean flag) {
        // A null bundle is ignored. Otherwise every codec reads from the bundle, and flag is
        // passed through unchanged for each codec to interpret.
        if (bundle == null) {
            return;
        }
        for (CapacityCodec codec : moduleList) {
            codec.loadFromBundle(bundle, flag);
        }
    }

    /**
     * Tells whether the new phone supports transferring the given module.
     *
     * @param moduleId module id like calllog, sms
     * @return supported or not
     */
    public static boolean isModuleSupported(String moduleId) {
        // Reads the new phone's capacity from the DataCache singleton, so the answer is meaningful
        // only once that capacity has been stored. With no cached capacity, or a null moduleId,
        // the result is false.
        CapacityInfo info = DataCache.getInstance().getNewPhoneCapacity();
        boolean isSupport = false;
        if (info != null && moduleId != null) {
            // These two overrides are checked before the peer's module list, so each of these ids
            // is accepted on a DataCache flag alone, even when the peer did not list it.
            if ("baiduInput".equals(moduleId) && DataCache.getInstance().isLegacyUpgradeSupported()) {
                return true;
            }
            if ("HiCreate".equals(moduleId) && DataCache.getInstance().isNewPhoneSupportedAbove31()) {
                return true;
            }
            // calllog and sms are refused whenever this flag is set, even if the peer listed them.
            if ((moduleId.equals("calllog") || moduleId.equals("sms"))
                    && DataCache.getInstance().isNewPhoneSupportFeatureN()) {
                return false;
            }
            if (info.supportsModule(moduleId)) {
                // && binds tighter than ||, so this reads as (not older than system AND (valid
                // version OR SDK not outdated)) OR module not SDK-limited. A listed module outside
                // BackupConstant's SDK-limited set is always accepted. An SDK-limited one is
                // refused if the new phone is older than the system, or if its version is invalid
                // and its SDK is outdated.
                if (!DataCache.getInstance().isNewPhoneOlderThanSystem()
                        && (DataCache.getInstance().hasValidNewPhoneVersion()
                        || !DataCache.getInstance().isNewPhoneSdkOutdated())
                        || !BackupConstant.getSdkLimitedModules().contains(moduleId)) {
                    return true;
                }
                Logger2.i(TAG, "module ", moduleId,
                        " can't support transfer, because old phone SDK version is higher.");
                return false;
            }
            // Reached only for modules the peer did not list. calendar can still be enabled here
            // by a DataCache flag; every other id stays false.
            if ("calendar".equals(moduleId) && DataCache.getInstance().isCalendarTransSupported()) {
                isSupport = true;
            }
        }
        return isSupport;
    }

    public static ContactModuleItem applySupportFlag(ContactModuleItem cmi, String moduleId) {
        // Returns the same item, mutated, or null for null input. chatSms additionally needs the
        // drop-down flag, so missing either check marks it unsupported.
        if (cmi == null) {
            return cmi;
        }
        boolean isSupport = isModuleSupported(moduleId);
        if ("chatSms".equals(moduleId)) {
            Logger2.i(TAG, "smschat isSupport : ", isSupport);
            isSupport = isSupport && DataCache.getInstance().isSmsDropDownSupported();
        }
        cmi.setSupported(isSupport);
        if (!isSupport) {
            Logger2.i(TAG, "not support from CapacityInfo: ", moduleId);
        }
        return cmi;
    }

    // ---- The names the connection and transfer code reads these abilities by.

    /** The peer takes contact portraits along ("new_device_support_me"). */
    public boolean isSettingsExtra() {
        return settingsInfo.isSupportContactMeTrans();
    }

    /** The peer unpacks tars ("new_device_support_zip"). */
    public boolean isSystemFlagA() {
        return callLogInfo.isSupportTar();
    }
}
