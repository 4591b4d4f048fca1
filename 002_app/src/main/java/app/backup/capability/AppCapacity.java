/*
 * Holds the app-related capabilities one device reports to another during cloning, and converts
 * them between a Bundle and JSON. loadFromBundle fills the fields from a Bundle of device state.
 * toJson writes them under fixed keys, and fromJson reads those keys back. Installed apps travel
 * twice in the JSON: as a legacy list of "#"-joined strings and as a list of JSON strings. The
 * reader takes the JSON list when its key exists and otherwise falls back to the legacy one. Three
 * flags written by toJson (DH auto download, CJY entry, USB to Wi-Fi) come from the current device
 * at write time, not from the fields.
 */
package app.backup.capability;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.ClickUtils;
import app.resources.BackupAppManager;
import app.clone2.BundleAppCondition;
import app.backup2.SpaceCache;
import app.util3.NumberParser;
import app.util3.VersionUtils;
import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.hotspot.WifiHotspotManager;
import app.log.Logger2;
import app.mapping.QueryMappingManager;

public class AppCapacity implements CapacityCodec {

    /**
     * parseInstalledApps and both JSON parsers append to this list and none of them clears it, so
     * filling one instance twice duplicates every app.
     */
    public List<CloneProtDataDefine.SingleAppInfo> installedApps = new ArrayList<>();

    public boolean supportBundleApp = false;

    public boolean supportTwinApp = false;

    /**
     * Stays null until parseTwinApps or loadFromBundle assigns it; parseTwinApps replaces it only
     * when the JSON carries the key.
     */
    public ArrayList<String> twinApps;

    public boolean supportAppObb = false;

    public boolean supportAppExternalData = false;

    public boolean needSwitchUsb2Wifi;

    public boolean supportUsbToWifi;

    public boolean supportIosApp;

    public boolean supportShowAppGroupName = false;

    public boolean supportProfile;

    /**
     * Starts true, and loadFromBundle leaves it alone, so a Bundle-loaded instance writes true;
     * fromJson sets it false when the key is missing.
     */
    public boolean supportWhatsAppExternalData = true;

    public boolean supportDhAutoDownload;

    public boolean supportCjyEnterDh;

    /**
     * loadFromBundle stores -1 here when the Bundle lacks the key, as it does for appRiskFlag.
     */
    public int appDataFlag;

    public int appRiskFlag;

    public BundleAppCondition bundleAppCondition;

    public int privacyStatus;

    /**
     * Filled only by parseThirdPartyHmosApps, which appends.
     */
    public List<String> thirdPartyHmosApps = new ArrayList<>();

    /**
     * Without the key, the previous list (possibly null) is kept. A value under the key that is
     * not an array throws JSONException to fromJson's caller.
     */
    public final void parseTwinApps(JSONObject json) throws JSONException {
        if (!json.has("TwinApps")) {
            return;
        }
        twinApps = new ArrayList<>();
        JSONArray twinAppArray = json.getJSONArray("TwinApps");
        int size = twinAppArray.length();
        for (int j = 0; j < size; j++) {
            twinApps.add(twinAppArray.getString(j));
        }
    }

    /**
     * Each key of the nested Bundle is an app name mapped to a Bundle with its version name,
     * version code (0 when missing) and hap flag. Keys whose value is not a Bundle are skipped.
     */
    public final void parseInstalledApps(Bundle data) {
        Bundle allAppInfo = BundleUtils.getBundle(data, "InstalledAPP");
        if (allAppInfo == null) {
            return;
        }
        for (String appName : allAppInfo.keySet()) {
            Bundle singleInfo = BundleUtils.getBundle(allAppInfo, appName);
            if (singleInfo == null) {
                continue;
            }
            String appTextInfo = BundleUtils.getString(singleInfo, "VersionName");
            int verCode = BundleUtils.getInt(singleInfo, "VersionCode", 0);
            boolean isHapApp = BundleUtils.getBooleanOrDefault(singleInfo, "is_hap_app", false);
            CloneProtDataDefine.SingleAppInfo cloneSingleAppInfo = new CloneProtDataDefine.SingleAppInfo(appName,
                    appTextInfo, verCode);
            cloneSingleAppInfo.setIsHapApp(isHapApp);
            installedApps.add(cloneSingleAppInfo);
        }
    }

    /**
     * Key names here must match the ones fromJson reads. The app lists go first through
     * writeInstalledApps, which also adds the mapping info.
     */
    @Override
    public void toJson(JSONObject dest) throws JSONException {
        writeInstalledApps(dest);
        dest.put("isSupportBundleApp", supportBundleApp);
        if (bundleAppCondition != null) {
            dest.put("bundleAppCondition", bundleAppCondition.toString());
        }
        dest.put("APPDataFlag", appDataFlag);
        dest.put("AppRiskFlag", appRiskFlag);
        dest.put("SupportTwinApp", supportTwinApp);
        dest.put("TwinApps", new JSONArray(twinApps));
        dest.put("SupportAppObb", supportAppObb);
        dest.put("isSupportAppExternalData", supportAppExternalData);
        dest.put("isSupportIosApp", supportIosApp);
        dest.put("SupportShowAppGroupName", supportShowAppGroupName);
        dest.put("isSupportWhatsAppExternalData", supportWhatsAppExternalData);
        dest.put("isSupportProfile", supportProfile);

        // Always true here; the field supportDhAutoDownload is only set by fromJson and is not
        // consulted.
        dest.put("isSupportDHAutoDownload", true);
        Application application = BackupAppManager.getInstance().getApplication();
        int cjyVersion = ClickUtils.getVersionCode(application, "com.easy.abroad");
        // Worked example: an installed version code of 18270 writes true, and 18269 writes false.
        dest.put("isSupportCJYEnterDH", cjyVersion >= 18270);
        // A phone with Wi-Fi opens its hotspot when its old phone asks to go on from the cable.
        dest.put("isSupportUsbToWifi", WifiHotspotManager.isSupported());
    }

    /**
     * parseInstallInfo runs first and appends to installedApps. Flags read with
     * getBooleanOrDefault fall back to false when their key is missing.
     */
    @Override
    public void fromJson(JSONObject source) throws JSONException {
        parseInstallInfo(source);
        supportBundleApp = JsonUtils.getBooleanOrDefault(source,
                "isSupportBundleApp", false);
        // Replaced only when the key is present, so a condition already held survives JSON without
        // it.
        if (source.has("bundleAppCondition")) {
            String jsonStr = source.getString("bundleAppCondition");
            bundleAppCondition = BundleAppCondition.parseFromJson(jsonStr);
        }
        appDataFlag = JsonUtils.getInt(source, "APPDataFlag");
        appRiskFlag = JsonUtils.getInt(source, "AppRiskFlag");
        supportTwinApp = JsonUtils.getBooleanOrDefault(source,
                "SupportTwinApp", false);
        parseTwinApps(source);
        supportAppObb = JsonUtils.getBooleanOrDefault(source,
                "SupportAppObb", false);
        supportAppExternalData = JsonUtils.getBooleanOrDefault(source,
                "isSupportAppExternalData", false);
        supportShowAppGroupName = JsonUtils.getBooleanOrDefault(source,
                "SupportShowAppGroupName", false);
        supportWhatsAppExternalData = JsonUtils.getBooleanOrDefault(source,
                "isSupportWhatsAppExternalData", false);
        supportProfile = JsonUtils.getBoolean(source, "isSupportProfile");
        privacyStatus = JsonUtils.getInt(source, "privacyStatus");
        supportDhAutoDownload = JsonUtils.getBoolean(source,
                "isSupportDHAutoDownload");
        supportCjyEnterDh = JsonUtils.getBoolean(source,
                "isSupportCJYEnterDH");
        needSwitchUsb2Wifi = JsonUtils.getBoolean(source,
                "isNeedSwitchUsb2Wifi");
        supportUsbToWifi = JsonUtils.getBoolean(source,
                "isSupportUsbToWifi");
    }

    /**
     * Builds the capabilities from a Bundle. isLocalCmd is not used in this method.
     */
    @Override
    public void loadFromBundle(Bundle data, boolean isLocalCmd) {
        parseInstalledApps(data);
        supportBundleApp = BundleUtils.getBooleanOrDefault(data,
                "isSupportBundleApp", false);
        // Bundle-app support alone yields the fixed condition (true, false, false). Without
        // support, the previous condition is kept.
        if (supportBundleApp) {
            bundleAppCondition = new BundleAppCondition(true, false, false);
        }
        appDataFlag = BundleUtils.getInt(data,
                "APPDataFlag", -1);
        // The Bundle key is APPRiskFlag while the JSON key is AppRiskFlag; each form keeps its own
        // spelling.
        appRiskFlag = BundleUtils.getInt(data,
                "APPRiskFlag", -1);
        supportTwinApp = BundleUtils.getBooleanOrDefault(data,
                "isSupportTwinApp", false);
        twinApps = BundleUtils.getStringArrayList(data,
                "twinAppList");
        supportAppObb = BundleUtils.getBooleanOrDefault(data,
                "isSupportAppObb", false);

        Application application = BackupAppManager.getInstance().getApplication();
        // This flag and supportIosApp come from the device and SpaceCache, not from the Bundle.
        supportAppExternalData = VersionUtils.isEmuiAndAboveNougat(application);
        supportIosApp = SpaceCache.getInstance().isAppDataCloneAllowed();
        boolean fromMg = BundleUtils.getBooleanOrDefault(data, "isOldPhoneCmd", false);
        // Group names are shown unless both hold: the Bundle marks an old-phone command and the
        // device asks to hide them. For example, fromMg false gives true, while fromMg true with
        // hiding requested gives false.
        supportShowAppGroupName = !fromMg || !BackupUtils.shouldHideAppGroupName(application);
        supportProfile = BundleUtils.getBoolean(data, "isSupportProfile");
    }

    public int getAppDataFlag() {
        return appDataFlag;
    }

    public int getAppRiskFlag() {
        return appRiskFlag;
    }

    public BundleAppCondition getBundleAppCondition() {
        return bundleAppCondition;
    }

    public int getPrivacyStatus() {
        return privacyStatus;
    }

    public List<CloneProtDataDefine.SingleAppInfo> getInstalledApps() {
        return installedApps;
    }

    public List<String> getThirdPartyHmosApps() {
        return thirdPartyHmosApps;
    }

    public ArrayList<String> getTwinApps() {
        return twinApps;
    }

    public boolean isNeedSwitchUsb2Wifi() {
        return needSwitchUsb2Wifi;
    }

    public boolean isSupportAppExternalData() {
        return supportAppExternalData;
    }

    public boolean isSupportAppObb() {
        return supportAppObb;
    }

    public boolean isSupportBundleApp() {
        return supportBundleApp;
    }

    public boolean isSupportDhAutoDownload() {
        return supportDhAutoDownload;
    }

    public boolean isSupportProfile() {
        return supportProfile;
    }

    public boolean isSupportShowAppGroupName() {
        return supportShowAppGroupName;
    }

    public boolean isSupportTwinApp() {
        return supportTwinApp;
    }

    public boolean isSupportUsbToWifi() {
        return supportUsbToWifi;
    }

    public boolean isSupportWhatsAppExternalData() {
        return supportWhatsAppExternalData;
    }

    public boolean isSupportCjyEnterDh() {
        return supportCjyEnterDh;
    }

    // Writes both the legacy "#"-separated list and the JSON list of installed apps.
    public final void writeInstalledApps(JSONObject dest) throws JSONException {
        JSONArray old = new JSONArray();
        JSONArray current = new JSONArray();
        StringBuilder sb = new StringBuilder();
        // A null list still writes both keys as empty arrays.
        if (installedApps != null) {
            for (CloneProtDataDefine.SingleAppInfo singleAppInfo : installedApps) {
                // One builder is reused across apps: its text is copied into the legacy array,
                // then emptied so the next app does not start with the previous entry.
                sb = singleAppInfo.getStringBuilder(sb);
                old.put(sb.toString());
                sb.delete(0, sb.length());
                current.put(singleAppInfo.getAppInfoJsonString());
            }
        }
        dest.put("InstaledlAPP", old);
        dest.put("InstalledAppJson", current);
        // The mappings come from the shared QueryMappingManager, not from this object's fields.
        dest.put("appMappings",
                QueryMappingManager.getInstance().getMappingInfosJson());
    }

    /**
     * Null or empty input leaves the list unchanged. On malformed JSON or a missing
     * "thirdPartyHmosAppList" key, the error is logged and names added before the failure stay.
     */
    public void parseThirdPartyHmosApps(String obj) {
        if (TextUtils.isEmpty(obj)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(obj);
            JSONArray appJsonArray = jsonObject.getJSONArray("thirdPartyHmosAppList");
            int size = appJsonArray.length();
            for (int j = 0; j < size; j++) {
                String appName = appJsonArray.getString(j);
                thirdPartyHmosApps.add(appName);
            }
        } catch (JSONException e) {
            Logger2.error("AppCapacity", "parseThirdPartyHmosAppByJson Exception");
        }
    }

    /**
     * The JSON list wins whenever its key exists, even as an empty array; only then is the legacy
     * key ignored.
     */
    public final void parseInstallInfo(JSONObject json) throws JSONException {
        if (json.has("InstalledAppJson")) {
            parseInstalledAppJson(json);
            return;
        }
        parseLegacyInstalledApps(json);
    }

    /**
     * Each element is a JSON string that SingleAppInfo.parseAppInfo reads. A JSONException in the
     * loop stops it and is logged, and apps already added are kept.
     */
    public final void parseInstalledAppJson(JSONObject json) {
        try {
            JSONArray currentApps = json.getJSONArray("InstalledAppJson");
            int length = currentApps.length();
            for (int curIndex = 0; curIndex < length; curIndex++) {
                String appInfoJson = currentApps.getString(curIndex);
                CloneProtDataDefine.SingleAppInfo singleAppInfo = new CloneProtDataDefine.SingleAppInfo();
                singleAppInfo.parseAppInfo(appInfoJson);
                installedApps.add(singleAppInfo);
            }
        } catch (JSONException e) {
            Logger2.error("AppCapacity", "parseInstallInfoByJson Exception");
        }
    }

    // Legacy entries are "name#versionCode#versionName[#isHapApp]".
    public final void parseLegacyInstalledApps(JSONObject json) throws JSONException {
        if (!json.has("InstaledlAPP")) {
            return;
        }
        JSONArray installedArray = json.getJSONArray("InstaledlAPP");
        int oldLength = installedArray.length();
        for (int index = 0; index < oldLength; index++) {
            // Worked example: "a#12#1.0" gives name a, version code parsed from "12" and version
            // name "1.0". "a#12" splits into two parts and is skipped. "a#12#1.0#true" also sets
            // the hap flag.
            String[] infoArray = installedArray.getString(index).split("#");
            if (infoArray.length <= 2) {
                continue;
            }
            CloneProtDataDefine.SingleAppInfo info = new CloneProtDataDefine.SingleAppInfo(infoArray[0],
                    infoArray[2], NumberParser.parseInt(infoArray[1]));
            if (infoArray.length > 3) {
                info.setIsHapApp(Boolean.parseBoolean(infoArray[3]));
            }
            installedApps.add(info);
        }
    }
}
