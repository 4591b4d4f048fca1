/*
 * Holds one device's capability and identity values for a backup session and converts them among
 * three forms through CapacityCodec. loadFromBundle fills the fields for the local device from a
 * Bundle plus system queries such as the SDK level, the board property, installed package
 * signatures and permission state. toJson writes them under fixed keys and leaves out sentinel or
 * empty values; fromJson fills them back from such an object. The two JSON directions are not
 * mirror images: some keys are written but never read, and others are read but never written. Both
 * toJson and fromJson also push values into the shared DataCache singleton, so calling them
 * changes state beyond this instance.
 */
package app.backup.capability;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;

import app.clone2.DataCache;
import app.log.Logger2;
import app.util2.PermissionUtils;
import app.resources.BackupAppManager;
import app.util3.EmptyChecks;
import app.util3.PasswordUtils;
import app.util3.RuntimePermissionUtils;
import app.util3.VersionUtils;
import app.util2.OsVersionUtils;
import app.clone.SignatureReader;
import app.system.SystemProperties2;
import app.json2.BundleUtils;
import app.json2.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端能力：设备信息
 *
 */
public class DeviceCapacity implements CapacityCodec {
    private static final String TAG = "DeviceCapacity";

    public boolean supportGms;

    /**
     * 支持的GMS签名列表
     */
    public List<String> supportGmsSigList;

    /**
     * First entry of the signature list read in loadFromBundle, or the empty string when that list
     * is empty; fromJson only replaces it when the installedGmsSig key is present.
     */
    public String installedGmsSig;

    public boolean supportArk;

    public boolean supportSetPermission;

    /**
     * -1 means unknown and makes toJson leave the key out; loadFromBundle only sets it when the
     * bundle's isSupportBundleApp flag is true.
     */
    public int displayMetrics;

    public String curLanguage;

    public List<String> allLanguages;

    public int sdkVersion;

    public String cpuArchitectureType;

    /**
     * Set from the local API level in loadFromBundle; fromJson stores -1 when EMUI_VERSION is
     * absent instead of keeping the previous value.
     */
    public int emuiVersion;

    /**
     * Filled in loadFromBundle from this device's OS version code and carried under
     * another_phone_emui in both JSON directions.
     */
    public int anotherPhoneEmui;

    /**
     * Starts true, unlike the other flags, and fromJson also falls back to true when the key is
     * missing.
     */
    public boolean setupPrivacyOrSubUser;

    public boolean supportHos;

    public boolean supportHap;

    /**
     * supportNewPhoneVerify, hasPassword and supportVerifyCert are set only by fromJson; toJson
     * writes two constants and a live password check in their place.
     */
    public boolean supportNewPhoneVerify;

    public boolean hasPassword;

    public boolean supportVerifyCert;

    /**
     * loadFromBundle replaces this with a list view over the array from the runtime-permission
     * check, and parseUngrantedPermissions appends to whatever list is present.
     */
    public List<String> ungrantedPermissions;

    /**
     * singleFrame, supportDh and networkAvailable are set only by fromJson; toJson never writes
     * them.
     */
    public boolean singleFrame;

    public boolean supportDh;

    public String phoneBoard;

    /**
     * Stays -1 until a value arrives; loadFromBundle reads it from the bundle key guideType, and
     * fromJson only when guideTypeOld is present.
     */
    public int guideTypeOld;

    /**
     * Written by toJson as isAccountLoggedIn but never read back by fromJson.
     */
    public boolean accountLoggedIn ;

    public boolean supportAccountSync ;

    public boolean networkAvailable;

    public String defaultInput;

    /**
     * Lists start empty rather than null, so the toXxxJson helpers can iterate and the parse
     * methods can append without null checks; -1 and null mark values that toJson skips.
     */
    public DeviceCapacity() {
        supportGms = false;
        supportGmsSigList = new ArrayList<>();
        installedGmsSig = "";
        supportArk = false;
        supportSetPermission = false;
        displayMetrics = -1;
        curLanguage = null;
        allLanguages = new ArrayList<>();
        cpuArchitectureType = null;

        setupPrivacyOrSubUser = true;
        supportHos = false;
        supportHap = false;

        guideTypeOld = -1;
        supportNewPhoneVerify = false;
        hasPassword = false;
        supportVerifyCert = false;
        ungrantedPermissions = new ArrayList<>();
        singleFrame = false;
        supportDh = false;
        accountLoggedIn = false;
        supportAccountSync = false;
        networkAvailable = false;
    }

    /**
     * Copies the list into a new JSONArray in the same order; an empty list gives an empty array,
     * though toJson only attaches the array when the list is non-empty.
     */
    public final JSONArray toUngrantedPermissionsJson() {
        if (EmptyChecks.isCollectionEmpty(ungrantedPermissions)) {
            return new JSONArray();
        }
        JSONArray permissionArray = new JSONArray();
        for (String permission : ungrantedPermissions) {
            permissionArray.put(permission);
        }
        return permissionArray;
    }

    /**
     * Same copy as toUngrantedPermissionsJson, applied to supportGmsSigList.
     */
    public final JSONArray toSupportGmsSigListJson() {
        if (EmptyChecks.isCollectionEmpty(supportGmsSigList)) {
            return new JSONArray();
        }
        JSONArray gmsAppSignature = new JSONArray();
        for (String signature : supportGmsSigList) {
            gmsAppSignature.put(signature);
        }
        return gmsAppSignature;
    }

    /**
     * Same copy as toUngrantedPermissionsJson, applied to allLanguages.
     */
    public final JSONArray toAllLanguagesJson() {
        if (EmptyChecks.isCollectionEmpty(allLanguages)) {
            return new JSONArray();
        }
        JSONArray languageArray = new JSONArray();
        for (String language : allLanguages) {
            languageArray.put(language);
        }
        return languageArray;
    }

    /**
     * Appends each string of the ungrantedPermissions array to the current list without clearing
     * it, so entries from an earlier call remain. A missing key is logged and ignored. A
     * JSONException, such as the key not holding an array, is logged and ends the loop, and
     * entries added before it are kept.
     */
    public final void parseUngrantedPermissions(JSONObject json) {
        if (!json.has("ungrantedPermissions")) {
            Logger2.info(TAG, "json has no ungranted permissions");
            return;
        }
        try {
            JSONArray permissionArray = json.getJSONArray("ungrantedPermissions");
            for (int i = 0; i < permissionArray.length(); i++) {
                ungrantedPermissions.add(permissionArray.getString(i));
            }
        } catch (JSONException exception) {
            Logger2.warn(TAG, "get UngrantedPermissions error");
        }
    }

    /**
     * Same pattern as parseUngrantedPermissions for supportGmsSigList: an absent key is skipped,
     * and errors are logged and swallowed, keeping partial results.
     */
    public final void parseSupportGmsSigList(JSONObject json) {
        if (!json.has("supportGmsSigList")) {
            Logger2.info(TAG, "json has no support gms signature list");
            return;
        }
        try {
            JSONArray gmsSigListArray = json.getJSONArray("supportGmsSigList");
            for (int i = 0; i < gmsSigListArray.length(); i++) {
                supportGmsSigList.add(gmsSigListArray.getString(i));
            }
        } catch (JSONException exception) {
            Logger2.warn(TAG, "get SupportGmsSignatures error");
        }
    }

    /**
     * Unlike the other two parsers, this one lets JSONException propagate, so a malformed
     * allLanguages array aborts fromJson before the fields after it are read.
     */
    public final void parseAllLanguages(JSONObject json) throws JSONException {
        if (!json.has("allLanguages")) {
            Logger2.warn(TAG, "json has no ALL_LANGUAGES.");
            return;
        }
        JSONArray languagesArray = json.getJSONArray("allLanguages");
        int languageAmount = languagesArray.length();
        for (int index = 0; index < languageAmount; index++) {
            String language = languagesArray.getString(index);
            allLanguages.add(language);
        }
    }

    /**
     * Returns false without asking for the password state when the vendor check fails; otherwise
     * it asks PasswordUtils using the application held by BackupAppManager. toJson calls it twice,
     * once for the JSON value and once for DataCache.
     */
    public final boolean isPasswordSet() {
        if (!isHuaweiPhone()) {
            Logger2.info(TAG, "This phone is not Huawei Phone, so needn't to check password!");
            return false;
        }
        return PasswordUtils.hasPassword(BackupAppManager.getInstance().getApplication());
    }

    public boolean isHuaweiPhone() {
        return BackupUtils.isHuaweiDevice(BackupAppManager.getInstance().getApplication());
    }

    /**
     * Skips displayMetrics when it is -1, curLanguage and cpuArchitectureType when null, and each
     * list when empty. In org.json, put with a null value removes the key, so a null defaultInput
     * or phoneBoard also leaves its key out. The two verify flags are written as constant true,
     * and the password flag comes from a live check rather than from the stored fields.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("isSupportGms", supportGms);
        json.put("installedGmsSig", installedGmsSig);
        json.put("isSupportARK", supportArk);
        json.put("isSupportSetPermission", supportSetPermission);
        if (displayMetrics != -1) {
            json.put("displayMetrics", displayMetrics);
        }
        if (curLanguage != null) {
            json.put("curLanguage", curLanguage);
        }

        JSONArray ungrantedPermissionArray = this.toUngrantedPermissionsJson();
        if (EmptyChecks.isCollectionNotEmpty(ungrantedPermissions)) {
            json.put("ungrantedPermissions", ungrantedPermissionArray);
        }

        JSONArray supportGmsSigArray = this.toSupportGmsSigListJson();
        if (EmptyChecks.isCollectionNotEmpty(supportGmsSigList)) {
            json.put("supportGmsSigList", supportGmsSigArray);
        }

        JSONArray allLangArray = this.toAllLanguagesJson();
        if (EmptyChecks.isCollectionNotEmpty(allLanguages)) {
            json.put("allLanguages", allLangArray);
        }

        json.put("SDK_VERSION", sdkVersion);
        // These two values come from DataCache, not from this instance, and fromJson does not read
        // them back.
        json.put("dualAccountId", DataCache.getInstance().getTargetPackage());
        json.put("dualUdid", DataCache.getInstance().getSessionId());
        // 华为版本
        json.put("EMUI_VERSION", emuiVersion);
        if (cpuArchitectureType != null) {
            // cpu类型
            json.put("cpuArchitectureType", cpuArchitectureType);
        }

        // 另一个设备emui版本
        json.put("another_phone_emui", anotherPhoneEmui);
        // 是否完成隐私空间设置或当前为多用户下子用户
        json.put("isSetupPrivacyOrSubUser", setupPrivacyOrSubUser);
        json.put("isSupportHos", supportHos);
        json.put("isSupportHap", supportHap);
        json.put("guideTypeOld", guideTypeOld);

        // 是否登录帐号
        json.put("isAccountLoggedIn", accountLoggedIn);
        json.put("isSupportAccountSync", supportAccountSync);
        json.put("defaultInput", defaultInput);

        // 老手机的厂商名称
        String brand = BackupConstant.LocalPhoneInfo.PRODUCT_BRAND;
        if (!TextUtils.isEmpty(brand)) {
            json.put("OldPhoneBrandInfo", brand);
        }
        // 是否支持新设备验证
        json.put("isSupportNewPhoneVerify", true);
        // 是否有手机密码
        json.put("isHasPassword", isPasswordSet());
        // 是否支持证书验证
        json.put("isSupportVerifyCert", true);
        json.put("phoneBoard", phoneBoard);

        // Side effect: sets DataCache's force-full-backup flag from the password check, so every
        // toJson call updates shared state.
        DataCache.getInstance().setForceFullBackup(isPasswordSet());
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        this.supportGms = JsonUtils.getBooleanOrDefault(json, "isSupportGms", false);
        if (json.has("installedGmsSig")) {
            this.installedGmsSig = json.getString("installedGmsSig");
        }
        this.supportArk = JsonUtils.getBooleanOrDefault(json, "isSupportARK", false);
        this.supportSetPermission = JsonUtils.getBooleanOrDefault(json,
            "isSupportSetPermission", false);
        this.displayMetrics = JsonUtils.getInt(json, "displayMetrics");
        this.singleFrame = JsonUtils.getBoolean(json, "isSingleFrame");
        this.supportDh = JsonUtils.getBoolean(json, "isSupportDH");
        if (json.has("curLanguage")) {
            this.curLanguage = json.getString("curLanguage");
        }
        parseUngrantedPermissions(json);
        parseAllLanguages(json);
        parseSupportGmsSigList(json);

        if (json.has("EMUI_VERSION")) {
            this.emuiVersion = json.getInt("EMUI_VERSION");
        } else {
            this.emuiVersion = -1;
        }
        this.sdkVersion = JsonUtils.getInt(json, "SDK_VERSION");
        if (json.has("cpuArchitectureType")) {
            this.cpuArchitectureType = json.getString("cpuArchitectureType");
        }
        if (json.has("guideTypeOld")) {
            this.guideTypeOld = json.getInt("guideTypeOld");
        }
        this.anotherPhoneEmui = JsonUtils.getInt(json, "another_phone_emui");
        this.setupPrivacyOrSubUser = JsonUtils.getBooleanOrDefault(json,
            "isSetupPrivacyOrSubUser", true);
        this.supportHos = JsonUtils.getBooleanOrDefault(json, "isSupportHos", false);
        this.supportHap = JsonUtils.getBooleanOrDefault(json, "isSupportHap", false);
        // The received brand is not stored on this instance; it is handed to
        // DataCache.setDeviceId.
        if (json.has("OldPhoneBrandInfo")) {
            String oldPhoneBrand = json.getString("OldPhoneBrandInfo");
            DataCache.getInstance().setDeviceId(oldPhoneBrand);
        }
        // Each of these three flags is copied into DataCache right after it is read, through
        // setWifiEnabled, setSdcardBackup and setHasLegacyData in that order.
        this.supportNewPhoneVerify = JsonUtils.getBooleanOrDefault(json, "isSupportNewPhoneVerify", false);
        DataCache.getInstance().setWifiEnabled(supportNewPhoneVerify);
        this.hasPassword = JsonUtils.getBooleanOrDefault(json, "isHasPassword", false);
        DataCache.getInstance().setSdcardBackup(hasPassword);
        this.supportVerifyCert = JsonUtils.getBooleanOrDefault(json, "isSupportVerifyCert", false);
        DataCache.getInstance().setHasLegacyData(supportVerifyCert);

        // The model code in DataCache is only updated when the verify-cert flag is true, and it
        // uses the emuiVersion parsed above, which may be -1, so this step must follow the
        // EMUI_VERSION read.
        if (supportVerifyCert) {
            DataCache.getInstance().setModelCode(emuiVersion);
        }

        this.phoneBoard = JsonUtils.getString(json, "phoneBoard");

        this.supportAccountSync = JsonUtils.getBoolean(json, "isSupportAccountSync");

        this.networkAvailable = JsonUtils.getBoolean(json, "isNetworkAvailable");

        this.defaultInput = JsonUtils.getString(json, "defaultInput");
    }

    @Override
    public void loadFromBundle(Bundle bundle, boolean supportBundleApp) {
        Application application = BackupAppManager.getInstance().getApplication();
        this.supportGms = BackupUtils.isGmsSupported(application);

        // The signature list for the named package replaces supportGmsSigList. installedGmsSig
        // takes its first entry, and keeps its current value, the constructor's empty string on a
        // new instance, when the list is empty.
        List<String> signatures = SignatureReader.getSignatures("com.google.android.gms");
        this.supportGmsSigList = signatures;
        if (!signatures.isEmpty()) {
            this.installedGmsSig = signatures.get(0);
        }

        this.supportArk = BackupUtils.isArkSupported();
        this.supportSetPermission = BundleUtils.getBoolean(bundle,
            "isSupportSetPermission", false);
        this.ungrantedPermissions = Arrays.asList(RuntimePermissionUtils.getUngrantedPermissions());

        // Display and language data are read only when the bundle's isSupportBundleApp flag is
        // true. Otherwise displayMetrics stays -1, curLanguage stays null and allLanguages keeps
        // its current list, so toJson leaves them out.
        if (BundleUtils.getBoolean(bundle, "isSupportBundleApp", false)) {
            this.displayMetrics = BundleUtils.getInt(bundle, "displayMetrics", -1);
            this.curLanguage = BundleUtils.getString(bundle, "curLanguage");
            this.allLanguages = BundleUtils.getStringList(bundle, "allLanguages");
        }
        // This device's Build.VERSION.SDK_INT, for example 29 on Android 10.
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.emuiVersion = VersionUtils.getEmuiApiLevel(application);
        this.cpuArchitectureType = BundleUtils.getString(bundle, "cpuArchitectureType");
        this.anotherPhoneEmui = OsVersionUtils.getEmuiVersionCode();
        this.setupPrivacyOrSubUser = PermissionUtils.isSetupPrivacyOrSubUser(application);
        this.supportHos = BackupUtils.isHosSupported();
        this.supportHap = BackupUtils.isHapSupported();
        this.guideTypeOld = BundleUtils.getInt(bundle, "guideType");

        // Read from the ro.product.board system property, with an empty string if it is unset;
        // TransferCapacity reads the same property to pick a stream count.
        this.phoneBoard = SystemProperties2.getProperty("ro.product.board", "");

        // Bundle keys differ from the JSON keys here: isLogin feeds accountLoggedIn and
        // isSupportHwid feeds supportAccountSync.
        this.accountLoggedIn = BundleUtils.getBoolean(bundle, "isLogin");

        this.supportAccountSync = BundleUtils.getBoolean(bundle, "isSupportHwid");

        this.defaultInput = BundleUtils.getString(bundle, "defaultInput");
    }

    public boolean isSupportGms() {
        return supportGms;
    }

    public boolean isSupportArk() {
        return supportArk;
    }

    public boolean isSupportSetPermission() {
        return supportSetPermission;
    }

    public int getDisplayMetrics() {
        return displayMetrics;
    }

    public String getCurLanguage() {
        return curLanguage;
    }

    public List<String> getAllLanguages() {
        // Returns the live list, not a copy, so changes made by callers show up in what toJson
        // writes.
        return allLanguages;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getCpuArchitectureType() {
        return cpuArchitectureType;
    }

    public int getEmuiVersion() {
        return emuiVersion;
    }

    public int getAnotherPhoneEmui() {
        return anotherPhoneEmui;
    }

    public boolean isSetupPrivacyOrSubUser() {
        return setupPrivacyOrSubUser;
    }


    /**
     * get SupportGmsSig List when supporting Gms
     *
     * @return Gms Signature List
     */
    public List<String> getSupportGmsSigList() {
        return supportGmsSigList;
    }

    /**
     * get InstalledGmsSig when supporting gms
     *
     * @return signature
     */
    public String getInstalledGmsSig() {
        return installedGmsSig;
    }

    public List<String> getUngrantedPermissions() {
        return ungrantedPermissions;
    }

    public boolean isSingleFrame() {
        return singleFrame;
    }

    public boolean isSupportDh() {
        return supportDh;
    }

    public String getPhoneBoard() {
        return phoneBoard;
    }

    public boolean isSupportHos() {
        return supportHos;
    }

    public boolean isSupportHap() {
        return supportHap;
    }
}
