/*
 * Builds and parses the JSON strings the old phone exchanges during a clone session: it reads the
 * peer's storage report and serializes the chosen modules and apps, app risk queries and
 * single-file transfer results. packCloneDataInfo is the main path. It walks every module and then
 * every app, and private helpers sort each one into checked or unchecked JSON arrays. Unchecked
 * type-508 modules and unchecked apps are folded into single summary strings. The DataCache
 * singleton is shared state: this code reads feature flags and the total size from it and writes
 * the photo-sync flag. The module, risk-query and file-result packers catch JSONException, log it
 * and return whatever JSON was built before the failure.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.AppRiskInfoQuery;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataAppItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.StorageAvailable;

import app.clone2.DataCache;

import app.log.Logger2;

import app.resources.BackupAppManager;

import app.util3.EmptyChecks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloneProtOldPhoneUtil {
    /**
     * Initial capacity of the builder reused for every entry in the old-format risk query; it
     * grows for longer entries.
     */
    private static final int CAPACITY = 16;

    private static final String TAG = "CloneProtOldPhoneUtil";

    private CloneProtOldPhoneUtil() {
    }

    /**
     * inSD is required and exSD is optional; exSD is set to -1 when the key is absent. Returns
     * null when info cannot be parsed as a JSON object.
     */
    public static StorageAvailable getStorageAvailable(String info) {
        JSONObject obj;
        StorageAvailable sta = null;
        try {
            obj = new JSONObject(info);
            sta = new StorageAvailable();
            sta.inSD = obj.getLong("inSD");
            if (obj.has("exSD")) {
                sta.exSD = obj.getLong("exSD");
            } else {
                sta.exSD = -1;
            }
        } catch (JSONException e) {
            Logger2.error("CloneProtOldPhoneUtil", "[procStorageAvailable] JSONException");
        }
        return sta;
    }

    public static String packCloneDataInfo(CloneDataInfo cloneInfo) {
        List<CloneDataItem> uncheckSetting = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            StringBuilder checkStringBuilder = new StringBuilder();
            StringBuilder unCheckBuilder = new StringBuilder();
            JSONArray checkedModule = new JSONArray();
            JSONArray uncheckedModule = new JSONArray();
            // Reset before the loop so the flag reflects only this request. It turns true only for
            // a video_sd or photo_sd module that was already checked when examined here, which
            // happens before breakpoint mode forces the module checked.
            DataCache.getInstance().setPhotoSync(false);
            for (CloneDataItem module : cloneInfo.modulesInfo) {
                if (module == null) {
                    continue;
                }
                if ("video_sd".equals(module.getDataModuleName()) || "photo_sd".equals(module.getDataModuleName())) {
                    if (module.isChecked()) {
                        DataCache.getInstance().setPhotoSync(true);
                    }
                }

                // In breakpoint mode every module is sent as checked, whatever its earlier state.
                if (cloneInfo.isBreakPoint()) {
                    module.setChecked(true);
                }
                // Unchecked modules of type 508 skip the per-module builders and are collected, so
                // that after the loop they are reported together as one settings summary.
                if (!module.isChecked() && module.getDataModuleType() == 508) {
                    uncheckSetting.add(module);
                    continue;
                }
                // The checked helper writes only checked modules. The unchecked helper runs for
                // every module, and the module's own builder method decides whether it adds an
                // unchecked entry. The builders are passed in and handed back, so one instance
                // serves every iteration.
                checkStringBuilder = getCheckedJSONString(checkStringBuilder, checkedModule, module);
                unCheckBuilder = getUncheckedJSONString(unCheckBuilder, uncheckedModule, module);
            }
            // Example: two unchecked type-508 modules of sizes 100 and 250 become the single entry
            // "setting#518#2#350".
            if (uncheckSetting.size() != 0) {
                StringBuilder sBuilder = getSettingModuleString(uncheckSetting);
                uncheckedModule.put(sBuilder.toString());
            }
            json.put("module", checkedModule);

            JSONArray installedApp = new JSONArray();
            JSONArray compatibleApp = new JSONArray();
            List<CloneDataAppItem> uncheckApp = new ArrayList<>();
            // Fills both app arrays and collects the unchecked apps. Those apps are then
            // summarized into one string that goes into the same uncheckedModule array as the
            // module entries.
            getAppJSONString(cloneInfo, installedApp, compatibleApp, uncheckApp);
            if (uncheckApp.size() != 0) {
                StringBuilder sBuilder = getAppUncheck(uncheckApp);
                uncheckedModule.put(sBuilder.toString());
            }
            putExtraInfo(json, cloneInfo);
            json.put("uncheckedModule", uncheckedModule);
            // Logged before the App and compatibleApp arrays are added, so this line shows the
            // module lists and extra fields but not the app lists.
            Logger2.info("CloneProtOldPhoneUtil", "startClone: ", json.toString());
            json.put("App", installedApp);
            json.put("compatibleApp", compatibleApp);
        } catch (JSONException e) {
            Logger2.error("CloneProtOldPhoneUtil", "[packCloneDataInfo] JSONException");
        }

        // Also reached after a JSONException; the string then holds only the keys put before the
        // failure.
        String s = json.toString();
        return s;
    }

    /**
     * splitTarModule is always written, as an empty array when there are no split tar modules.
     * appUseDuration is written only when the new-phone feature flag is set and BackupUtils
     * reports support for this application; otherwise the key is absent.
     */
    private static void putExtraInfo(JSONObject json, CloneDataInfo cloneInfo) throws JSONException {
        json.put("remainTimes", cloneInfo.getRemainTimes());
        json.put("breakPoint", cloneInfo.isBreakPoint());
        json.put("splitTarModule", getSplitTarJsonArray(cloneInfo));
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()
                && BackupUtils.isSupportAppUseDuration(BackupAppManager.getInstance().getApplication())) {
            json.put("appUseDuration", getAppUseDurationJsonArray(cloneInfo));
        }
        json.put("StartCloneTime", DataCache.getInstance().getTotalSize());
    }

    /**
     * Each non-null app goes to one of the three outputs through getAppInfo. In breakpoint mode
     * every app is first forced to checked and compatible, so every app ends up in installedApp.
     */
    private static void getAppJSONString(CloneDataInfo cloneInfo, JSONArray installedApp, JSONArray compatibleApp,
            List<CloneDataAppItem> uncheckApp) {
        for (CloneDataAppItem appItem : cloneInfo.appsInfo) {
            if (appItem == null) {
                continue;
            }
            if (cloneInfo.isBreakPoint()) {
                appItem.setCompatibleApp(true);
                appItem.setCheckedApp(true);
            }
            getAppInfo(installedApp, compatibleApp, uncheckApp, appItem, appItem.getDataSummary());
        }
        Logger2.info("CloneProtOldPhoneUtil", "checkedApp num ", installedApp.length(), ", incompatibleApp num ", compatibleApp.length(),
                ", uncheckApp num", uncheckApp);
    }

    /**
     * With the new-phone feature on, compatibility is ignored: checked apps go to checkedApp and
     * the rest to uncheckedApp. Otherwise, an app whose isCompatibleApp is false goes to
     * incompatibleApp if checked and is dropped if unchecked. A compatible app goes to checkedApp
     * or uncheckedApp by its checked state. The caller passes its compatibleApp array as
     * incompatibleApp, so the "compatibleApp" key carries these incompatible checked apps.
     */
    private static void getAppInfo(JSONArray checkedApp, JSONArray incompatibleApp, List<CloneDataAppItem> uncheckedApp, CloneDataAppItem appItem,
            String strAppItem) {
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            if (appItem.isCheckedApp()) {
                Logger2.info("CloneProtOldPhoneUtil", "checkedApp: ", appItem.toString());
                checkedApp.put(strAppItem);
            } else {
                uncheckedApp.add(appItem);
            }
        } else if (appItem.isCompatibleApp() == false) {
            if (appItem.isCheckedApp()) {
                Logger2.info("CloneProtOldPhoneUtil", "incompatibleApp ", appItem.toString());
                incompatibleApp.put(strAppItem);
            }
        } else if (appItem.isCheckedApp()) {
            Logger2.info("CloneProtOldPhoneUtil", "checkedApp ", appItem.toString());
            checkedApp.put(strAppItem);
        } else {
            uncheckedApp.add(appItem);
        }
    }

    /**
     * Produces "setting#518#count#totalSize", where totalSize is the sum of every module's
     * getSize.
     */
    private static StringBuilder getSettingModuleString(List<CloneDataItem> uncheckSetting) {
        StringBuilder sBuilder;
        Long size = 0L;
        for (CloneDataItem module : uncheckSetting) {
            size += module.getSize();
        }
        sBuilder = new StringBuilder();
        sBuilder.append("setting").append("#").append(518).append("#").append(uncheckSetting.size()).append("#")
                .append(size);
        return sBuilder;
    }

    /**
     * Asks the module to append its unchecked description. A non-empty result becomes one array
     * element, and the builder is then cleared so the next module starts from empty.
     */
    private static StringBuilder getUncheckedJSONString(StringBuilder unCheckBuilder, JSONArray uncheckedModule, CloneDataItem module) {
        unCheckBuilder = module.getUncheckStringBuilder(unCheckBuilder);
        if (unCheckBuilder.length() != 0) {
            uncheckedModule.put(unCheckBuilder.toString());
            unCheckBuilder.delete(0, unCheckBuilder.length());
        }
        return unCheckBuilder;
    }

    /**
     * Same pattern for checked modules only; an unchecked module leaves both the builder and the
     * array untouched.
     */
    private static StringBuilder getCheckedJSONString(StringBuilder checkStringBuilder, JSONArray checkedModule, CloneDataItem module) {
        if (module.isChecked()) {
            checkStringBuilder = module.getStringBuilder(checkStringBuilder);
            if (checkStringBuilder.length() != 0) {
                checkedModule.put(checkStringBuilder.toString());
                checkStringBuilder.delete(0, checkStringBuilder.length());
            }
        }
        return checkStringBuilder;
    }

    /**
     * Produces "app#510#count#totalSize" with a long sum. Example: three apps totalling 900 give
     * "app#510#3#900".
     */
    private static StringBuilder getAppUncheck(List<CloneDataAppItem> uncheckApp) {
        long size = 0L;
        for (CloneDataAppItem app : uncheckApp) {
            size += app.getTotalSize();
        }
        return new StringBuilder().append("app").append("#").append(510).append("#").append(uncheckApp.size()).append("#")
                .append(size);
    }

    /**
     * The DataCache flag picks the wire format: one JSON string per app, or one "pkgName#version"
     * string per app. Both formats wrap the list under "AppList".
     */
    public static String packAppRiskQuery(ArrayList<AppRiskInfoQuery> appRiskInfoQueries) {
        if (DataCache.getInstance().isAppRiskInfoUseJsonFormat()) {
            return packAppRiskQueryByJson(appRiskInfoQueries);
        } else {
            return packAppRiskQueryByOldWay(appRiskInfoQueries);
        }
    }

    /**
     * Each element is the string returned by getAppRiskJsonString, stored as a string element
     * rather than a nested object; null queries are skipped.
     */
    private static String packAppRiskQueryByJson(ArrayList<AppRiskInfoQuery> appRiskInfoQueries) {
        JSONObject json = new JSONObject();
        try {
            JSONArray appList = new JSONArray();
            for (AppRiskInfoQuery query : appRiskInfoQueries) {
                if (query != null) {
                    String appRiskInfo = query.getAppRiskJsonString();
                    appList.put(appRiskInfo);
                }
            }
            json.put("AppList", appList);
        } catch (JSONException e) {
            Logger2.error("CloneProtOldPhoneUtil", "[packAppRiskQueryByJson] JSONException");
        }
        return json.toString();
    }

    /**
     * Example: package "a.b" at version 5 gives "a.b#5". The builder is cleared after each entry
     * so entries do not run together.
     */
    private static String packAppRiskQueryByOldWay(ArrayList<AppRiskInfoQuery> appRiskInfoQueries) {
        JSONObject json = new JSONObject();
        try {
            StringBuilder builder = new StringBuilder(CAPACITY);
            JSONArray appList = new JSONArray();
            for (AppRiskInfoQuery query : appRiskInfoQueries) {
                if (query != null) {
                    builder.append(query.pkgName);
                    builder.append("#");
                    builder.append(query.version);
                    appList.put(builder.toString());
                    builder.delete(0, builder.length());
                }
            }
            json.put("AppList", appList);
        } catch (JSONException e) {
            Logger2.error("CloneProtOldPhoneUtil", "[packAppRiskQuery] JSONException");
        }
        return json.toString();
    }

    /**
     * An empty list yields an empty array, so the caller can always put the key.
     */
    private static JSONArray getAppUseDurationJsonArray(CloneDataInfo cloneInfo) {
        List<String> appUseDurationList = cloneInfo.getAppUseDuration();
        if (EmptyChecks.isCollectionEmpty(appUseDurationList)) {
            return new JSONArray();
        }
        return new JSONArray(appUseDurationList);
    }

    private static JSONArray getSplitTarJsonArray(CloneDataInfo cloneInfo) {
        ArrayList<String> splitTarList = cloneInfo.getSplitTarModules();
        if (EmptyChecks.isCollectionEmpty(splitTarList)) {
            return new JSONArray();
        }
        return new JSONArray(splitTarList);
    }

    /**
     * The booleans isModuleCompleted, isSuccess and isBackupSuccess are sent as 1 or 0 under
     * state, result and backupSuccess. A null info yields an empty string instead of JSON.
     */
    public static String packOneFileTransfedInfo(OneFileTransfedInfo info) {
        if (info == null) {
            Logger2.error("CloneProtOldPhoneUtil", "[packOneFileTransfedInfo] fail:info is null");
            return "";
        }

        JSONObject json = new JSONObject();
        try {
            int state = 0;
            if (info.isModuleCompleted) {
                state = 1;
            }
            int result = 0;
            if (info.isSuccess) {
                result = 1;
            }
            int backupSuccess = 0;
            if (info.isBackupSuccess) {
                backupSuccess = 1;
            }
            json.put("state", state);
            json.put("module", info.module);
            json.put("total", info.total);
            json.put("success", info.successCount);
            json.put("backupSuccess", backupSuccess);
            json.put("fail", info.failCount);
            json.put("result", result);
            json.put("filepath", info.ftpPath);
            json.put("fileinfo", info.fileInfo);
            json.put("versionCode", info.versionCode);
            json.put("versionName", info.versionName);
            json.put("failReason", info.getFailReason());
            json.put("moduleOldPhoneMinNeedSize", info.getOldPhoneMinNeedSize());
            json.put("pathType", info.getPathType());
            json.put("originalPath", info.getOriginalPath());
        } catch (JSONException e) {
            Logger2.error("CloneProtOldPhoneUtil", "[packOneFileTransfedInfo] JSONException");
        }
        return json.toString();
    }
}
