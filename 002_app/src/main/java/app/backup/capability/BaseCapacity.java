/*
 * Carries the general capabilities of a device and converts them between a Bundle and JSON the
 * same way the app capabilities do. These cover supported modules, logged-in accounts, per-module
 * public keys and certificates, module ability strings, the session, and Wi-Fi band info.
 * loadFromBundle builds them from a Bundle, toJson writes them, and fromJson reads them back.
 * Besides the fields, both JSON methods touch the "deviceInfo" preferences: toJson copies the
 * stored start and band times into the JSON, and fromJson stores any times it finds back into
 * those preferences. Several list readers append without clearing, so filling one instance twice
 * duplicates entries.
 */
package app.backup.capability;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.quavalix.BreakTransManager;
import app.util3.EmptyChecks;
import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.prefs.NamedPrefs;
import band.ExtraInfo;
import app.log.Logger2;
import prefs.BasePrefs;
import app.region.RegionUtils;
import app.transfer.BreakpointManager;
import app.util.UiUtils;

public class BaseCapacity implements CapacityCodec {

    /**
     * loadFromBundle replaces this list outright; writeSupportedModules writes an empty array if
     * it is null.
     */
    public List<String> supportedModules = new ArrayList<>();

    public List<CloneProtDataDefine.LoginedAccountInfo> loginedAccounts = new ArrayList<>();

    public List<CloneProtDataDefine.ModuleExtraValueInfo> moduleExtraValues = new ArrayList<>();

    public List<String> newPhoneModuleAbilities = new ArrayList<>();

    public int entryType;

    /**
     * Stays 0 until loaded. loadFromBundle always sets 1, and fromJson takes the JSON value.
     */
    public int fekEncryptType = 0;

    /**
     * Written as its string form only when non-null, and read back through
     * ExtraInfo.parseFromJson.
     */
    public ExtraInfo wifiWideBandInfo;

    public boolean appUse;

    public boolean appRiskInfo;

    /**
     * Filled from the Bundle or JSON, but toJson writes RegionUtils.isOverseaVersion() instead of
     * this field.
     */
    public boolean overseaVersion;

    public String lastSession;

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    /**
     * writeDeviceTimes runs last and reads preferences, so the JSON carries whatever times are
     * stored at the moment of writing.
     */
    @Override
    public void toJson(JSONObject dest) throws JSONException {
        writeSupportedModules(dest);
        writeLoginedAccounts(dest);
        dest.put("entryType", entryType);
        writeModuleExtraValues(dest);
        writeNewPhoneModuleAbilities(dest);
        if (wifiWideBandInfo != null) {
            dest.put("wifiWideBandInfo", wifiWideBandInfo.toString());
        }
        dest.put("appUseJson", appUse);
        dest.put("appRiskInfoUseJson", appRiskInfo);
        dest.put("isOverSeaVersion", RegionUtils.isOverseaVersion());
        dest.put("lastSession", lastSession);
        dest.put("fekEncryptType", fekEncryptType);
        writeDeviceTimes(dest);
    }

    /**
     * Each reader returns early when its key is absent, so missing sections leave the existing
     * lists as they are.
     */
    @Override
    public void fromJson(JSONObject source) throws JSONException {
        readSupportedModules(source);
        readLoginedAccounts(source);
        readModuleExtraValues(source);
        readNewPhoneModuleAbilities(source);
        entryType = JsonUtils.getInt(source, "entryType");
        appUse = JsonUtils.getBooleanOrDefault(source, "appUseJson", false);
        appRiskInfo = JsonUtils.getBooleanOrDefault(source,
                "appRiskInfoUseJson", false);
        overseaVersion = JsonUtils.getBooleanOrDefault(source,
                "isOverSeaVersion", false);
        lastSession = JsonUtils.getString(source, "lastSession");
        fekEncryptType = JsonUtils.getInt(source, "fekEncryptType");
        if (source.has("wifiWideBandInfo")) {
            String extraInfoString = source.getString("wifiWideBandInfo");
            wifiWideBandInfo = ExtraInfo.parseFromJson(extraInfoString);
        }
        // The band times are stored only when StartTime is present; JSON holding only 5Gtime
        // leaves the preferences untouched.
        if (source.has("StartTime")) {
            writeStartTime(source);
        }
    }

    @Override
    public void loadFromBundle(Bundle data, boolean isLocalCmd) {
        // The Bundle key differs from the JSON key "supportModule"; each form keeps its own
        // spelling.
        supportedModules = BundleUtils.getStringArrayList(data,
                "SupprotedModule");
        parseLoginedAccounts(data);
        parseModuleExtraValues(data);
        parseAllModulesInfo(data);
        // isLocalCmd is passed to ExtraInfo.create and also chooses the session source below.
        wifiWideBandInfo = ExtraInfo.create(isLocalCmd);
        // Always true for a Bundle-loaded instance; fromJson defaults both to false when the keys
        // are missing.
        appUse = true;
        appRiskInfo = true;
        overseaVersion = BundleUtils.getBoolean(data, "isOverseaDevice");
        // A local command takes the last session from BreakpointManager; otherwise the own session
        // comes from BreakTransManager.
        if (isLocalCmd) {
            lastSession = BreakpointManager.getInstance().getLastSession();
        } else {
            lastSession = BreakTransManager.getInstance().getSelfSession();
        }
        fekEncryptType = 1;
    }

    public int getEntryType() {
        return entryType;
    }

    public int getFekEncryptType() {
        return fekEncryptType;
    }

    public String getLastSession() {
        return lastSession;
    }

    public List<CloneProtDataDefine.ModuleExtraValueInfo> getModuleExtraValues() {
        return moduleExtraValues;
    }

    public List<String> getNewPhoneModuleAbilities() {
        return newPhoneModuleAbilities;
    }

    public List<String> getSupportedModules() {
        return supportedModules;
    }

    public ExtraInfo getWifiWideBandInfo() {
        return wifiWideBandInfo;
    }

    /**
     * Each key is a module name mapped to a Bundle with "public_key" and "certificate" strings.
     * Values that are not Bundles are skipped, and results are appended.
     */
    public final void parseModuleExtraValues(Bundle data) {
        Bundle allValue = BundleUtils.getBundle(data, "ModuleExtraValue");
        if (allValue == null) {
            return;
        }
        for (String module : allValue.keySet()) {
            Bundle singleInfo = BundleUtils.getBundle(allValue, module);
            if (singleInfo == null) {
                continue;
            }
            String publicKey = BundleUtils.getString(singleInfo, "public_key");
            String certificate = BundleUtils.getString(singleInfo, "certificate");
            CloneProtDataDefine.ModuleExtraValueInfo mailCertInfo = new
                    CloneProtDataDefine.ModuleExtraValueInfo(module, publicKey, certificate);
            moduleExtraValues.add(mailCertInfo);
        }
    }

    /**
     * The outer keys only separate the entries; the name and type come from "AccountName" and
     * "AccountType" inside each Bundle. Results are appended.
     */
    public final void parseLoginedAccounts(Bundle data) {
        Bundle allAccount = BundleUtils.getBundle(data, "LoginedAccount");
        if (allAccount == null) {
            return;
        }
        for (String accountName : allAccount.keySet()) {
            Bundle singleAccount = BundleUtils.getBundle(allAccount, accountName);
            if (singleAccount == null) {
                continue;
            }
            String account = BundleUtils.getString(singleAccount, "AccountName");
            String type = BundleUtils.getString(singleAccount, "AccountType");
            CloneProtDataDefine.LoginedAccountInfo singleLoginedAccount = new CloneProtDataDefine.LoginedAccountInfo(
                    account, type);
            loginedAccounts.add(singleLoginedAccount);
        }
    }

    /**
     * Clears the list first, so each call replaces it. Each module's ability info comes from its
     * "ability_info" Bundle, or, for modules listed in BackupConstant.getStringAbilityModules(),
     * from a JSON string under "ability_info_z". UiUtils.getModuleAbilityInfo turns that into one
     * string, and empty results are dropped.
     */
    public final void parseAllModulesInfo(Bundle data) {
        newPhoneModuleAbilities.clear();
        Bundle allModulesInfo;
        // A missing key or a non-Bundle value both leave the list empty.
        if (data.containsKey("AllModulesInfo")) {
            allModulesInfo = BundleUtils.getBundle(data, "AllModulesInfo");
        } else {
            allModulesInfo = null;
        }
        if (allModulesInfo == null) {
            return;
        }
        Set<String> modules = allModulesInfo.keySet();
        if (modules.isEmpty()) {
            return;
        }
        for (String singleModuleName : modules) {
            Bundle moduleBundle = BundleUtils.getBundle(allModulesInfo, singleModuleName);
            if (moduleBundle == null) {
                continue;
            }
            Bundle modeAbilityNew = BundleUtils.getBundle(moduleBundle, "ability_info");
            if (modeAbilityNew == null) {
                // Some modules carry their ability info as a JSON string instead of a bundle.
                if (!BackupConstant.getStringAbilityModules().contains(singleModuleName)) {
                    continue;
                }
                String strInfo = BundleUtils.getString(moduleBundle, "ability_info_z");
                if (TextUtils.isEmpty(strInfo)) {
                    continue;
                }
                Gson gson = new Gson();
                // Worked example: {"a":"1","b":2} gives a Bundle with a="1" and b="2", since
                // getAsString renders the number as text. If parsing fails, the error is logged
                // and the module still goes to getModuleAbilityInfo with a null Bundle when the
                // text is not an object, or a partly filled one when a later entry failed.
                try {
                    JsonObject jsonObj = gson.fromJson(strInfo, JsonElement.class).getAsJsonObject();
                    modeAbilityNew = new Bundle();
                    Set<Map.Entry<String, JsonElement>> entrys = jsonObj.entrySet();
                    for (Map.Entry<String, JsonElement> entry : entrys) {
                        modeAbilityNew.putString(entry.getKey(), entry.getValue().getAsString());
                    }
                } catch (ClassCastException | NumberFormatException | IllegalStateException |
                         JsonParseException exception) {
                    Logger2.error("BaseCapacity", "initModuleAbilityData exception");
                } catch (Exception e) {
                    Logger2.error("BaseCapacity", "initModuleAbilityData exception.");
                }
            }
            String moduleInfo = UiUtils.getModuleAbilityInfo(singleModuleName, modeAbilityNew);
            if (!TextUtils.isEmpty(moduleInfo)) {
                newPhoneModuleAbilities.add(moduleInfo);
            }
        }
    }

    public boolean isAppRiskInfoUse() {
        return appRiskInfo;
    }

    public boolean isAppUseJson() {
        return appUse;
    }

    public boolean isOverseaVersion() {
        return overseaVersion;
    }

    public final void writeNewPhoneModuleAbilities(JSONObject dest) throws JSONException {
        // When the list is empty the key is omitted; readNewPhoneModuleAbilities then leaves its
        // list as it was.
        if (EmptyChecks.isEmpty(newPhoneModuleAbilities)) {
            return;
        }
        JSONArray infoArray = new JSONArray();
        for (String moduleString : newPhoneModuleAbilities) {
            infoArray.put(moduleString);
        }
        dest.put("newPhoneModuleAbilityInfo", infoArray);
    }

    /**
     * Each account becomes "name#type"; for example, name "a" and type "b" give "a#b", which
     * readLoginedAccounts splits back on '#'. A null list still writes an empty array.
     */
    public final void writeLoginedAccounts(JSONObject dest) throws JSONException {
        JSONArray infos = new JSONArray();
        StringBuilder sb = new StringBuilder();
        if (loginedAccounts != null) {
            for (CloneProtDataDefine.LoginedAccountInfo loginedAccountInfo : loginedAccounts) {
                sb.append(loginedAccountInfo.name);
                sb.append('#');
                sb.append(loginedAccountInfo.type);
                infos.put(sb.toString());
                // Emptying the shared builder keeps the next account from inheriting the previous
                // text.
                sb.delete(0, sb.length());
            }
        }
        dest.put("LoginedAccount", infos);
    }

    /**
     * The key is omitted when the list is empty. Each entry is a three-element array of module
     * name, public key and certificate, the order readModuleExtraValues reads by index.
     */
    public final void writeModuleExtraValues(JSONObject dest) throws JSONException {
        if (EmptyChecks.isEmpty(moduleExtraValues)) {
            return;
        }
        JSONArray infos = new JSONArray();
        for (CloneProtDataDefine.ModuleExtraValueInfo extraValueInfo : moduleExtraValues) {
            JSONArray item = new JSONArray();
            item.put(extraValueInfo.getModuleName());
            item.put(extraValueInfo.getPublicKey());
            item.put(extraValueInfo.getCertificate());
            infos.put(item);
        }
        dest.put("AllMoudleExtraValue", infos);
    }

    public final void writeSupportedModules(JSONObject dest) throws JSONException {
        JSONArray infoArray = new JSONArray();
        if (supportedModules != null) {
            for (String moduleInfo : supportedModules) {
                infoArray.put(moduleInfo);
            }
        }
        dest.put("supportModule", infoArray);
    }

    /**
     * Reads the same three "deviceInfo" preference names that writeStartTime stores, under the
     * JSON keys fromJson checks.
     */
    public final void writeDeviceTimes(JSONObject dest) throws JSONException {
        Logger2.info("BaseCapacity", "Decode QR text info put in start time.");
        BasePrefs sharedPreferences2 =
                new NamedPrefs("deviceInfo");
        dest.put("24Gtime",
                sharedPreferences2.getLong("time_24G"));
        dest.put("StartTime",
                sharedPreferences2.getLong("time_start"));
        dest.put("5Gtime",
                sharedPreferences2.getLong("time_5G"));
    }

    /**
     * Clears only when the key is present, so JSON without it keeps the earlier list.
     */
    public final void readNewPhoneModuleAbilities(JSONObject source) throws JSONException {
        if (!source.has("newPhoneModuleAbilityInfo")) {
            return;
        }
        JSONArray abilityList = source.getJSONArray("newPhoneModuleAbilityInfo");
        int modeCount = abilityList.length();
        newPhoneModuleAbilities.clear();
        for (int i = 0; i < modeCount; ++i) {
            newPhoneModuleAbilities.add(abilityList.getString(i));
        }
    }

    /**
     * Entries with fewer than two '#'-parts are skipped, and parts after the second are ignored;
     * for example, "a#b#c" gives name a and type b.
     */
    public final void readLoginedAccounts(JSONObject source) throws JSONException {
        if (!source.has("LoginedAccount")) {
            return;
        }
        JSONArray list = source.getJSONArray("LoginedAccount");
        int length = list.length();
        for (int index = 0; index < length; ++index) {
            String stringInfo = list.getString(index);
            String[] infoSplit = stringInfo.split("#");
            if (infoSplit.length > 1) {
                CloneProtDataDefine.LoginedAccountInfo info =
                        new CloneProtDataDefine.LoginedAccountInfo(
                        infoSplit[0], infoSplit[1]);
                loginedAccounts.add(info);
            }
        }
    }

    /**
     * Each element must be an array of at least three strings. A non-array element, or one with
     * fewer than three entries, throws JSONException out of fromJson after earlier items were
     * appended.
     */
    public final void readModuleExtraValues(JSONObject source) throws JSONException {
        if (!source.has("AllMoudleExtraValue")) {
            return;
        }
        JSONArray jasonArray = source.getJSONArray(
                "AllMoudleExtraValue");
        int length = jasonArray.length();
        for (int index = 0; index < length; ++index) {
            JSONArray item = jasonArray.getJSONArray(index);
            if (item == null) {
                continue;
            }
            CloneProtDataDefine.ModuleExtraValueInfo extraValueInfo =
                    new CloneProtDataDefine.ModuleExtraValueInfo(item.getString(0),
                    item.getString(1), item.getString(2));
            moduleExtraValues.add(extraValueInfo);
        }
    }

    /**
     * Appends to the list already held rather than replacing it.
     */
    public final void readSupportedModules(JSONObject source) throws JSONException {
        if (!source.has("supportModule")) {
            return;
        }
        JSONArray list = source.getJSONArray("supportModule");
        int length = list.length();
        for (int index = 0; index < length; ++index) {
            supportedModules.add(list.getString(index));
        }
    }

    // Stores the peer's start and Wi-Fi band times from the JSON into the device info preferences.
    public final void writeStartTime(JSONObject devTimes) {
        // StartTime is read before anything is stored, so a non-numeric value is logged and
        // nothing is saved. The two band times are optional.
        BasePrefs timeRecord = new NamedPrefs("deviceInfo");
        try {
            timeRecord.putLong("time_start",
                    devTimes.getLong("StartTime"));
            if (devTimes.has("5Gtime")) {
                timeRecord.putLong("time_5G",
                        devTimes.getLong("5Gtime"));
            }
            if (devTimes.has("24Gtime")) {
                timeRecord.putLong("time_24G",
                        devTimes.getLong("24Gtime"));
            }
        } catch (JSONException e) {
            Logger2.error("BaseCapacity", "get start time error.");
        }
    }
}
