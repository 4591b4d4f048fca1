/*
 * Holds the value types that the two ends of a device-to-device clone session exchange. Most of
 * them write themselves out as JSON objects or as NUMBER_SIGN-joined strings, and read JSON text
 * back into their own fields. Every parser catches JSONException and only logs it, so a bad
 * message leaves an object holding whatever fields were set before the failing key. Shared state
 * is limited to the static MONITOR flag map and to reads from the DataCache singleton.
 * ShakehandInfo also writes handshake details into a named preference store and report
 * preferences, arranging them by old and new phone.
 */
package com.huawei.android.clone.cloneprotocol.model;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;

import app.backup.IosDeviceNameParser;

import config.ConfigPreferences;

import app.clone2.DataCache;

import app.backup.util.ReportPrefUtil;

import app.json2.JsonUtils;

import app.log.Logger2;

import app.model.AppInfo2;
import app.model.ModuleItem;

import app.prefs.NamedPrefs;

import app.resources.BackupAppManager;

import app.util3.EmptyChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的数据结构定义
 */
public final class CloneProtDataDefine {
    public static final String SDCARD_LOGIC_NAME_SUFFIX = "_sd";

    /**
     * Field separator used by the summary builders of SingleAppInfo, CloneDataItem and
     * CloneDataAppItem. None of them add it before or after a whole record.
     */
    public static final String NUMBER_SIGN = "#";

    /**
     * 一个应用的安全信息的概要
     */
    public static class AppRiskInfoQuery {
        /**
         * AppRiskInfoQuery is a package name and version pair that round-trips through
         * getAppRiskJsonString and parseAppRiskInfo with the two FieldName keys.
         */
        public String pkgName;
        public int version;

        public AppRiskInfoQuery(String pkgName, int version) {
            this.pkgName = pkgName;
            this.version = version;
        }

        public AppRiskInfoQuery() {
        }

        /**
         * json数据定义
         */
        public static class FieldName {
            private static final String PACKAGE_NAME = "package_name";
            private static final String VERSION = "version";

            private FieldName() {
            }
        }

        /**
         * Builds {"package_name": ..., "version": ...}. A null pkgName leaves its key out, because
         * JSONObject.put with a null value removes the key. A JSONException is only logged, and
         * the text built so far is still returned.
         */
        public String getAppRiskJsonString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(FieldName.PACKAGE_NAME, pkgName);
                jsonObject.put(FieldName.VERSION, version);
            } catch (JSONException e) {
                Logger2.error(TAG, "getAppRiskJsonString error");
            }
            return jsonObject.toString();
        }

        /**
         * Invalid JSON text throws in the JSONObject constructor before any field is assigned, so
         * both fields keep their previous values and only the log records the failure.
         */
        public void parseAppRiskInfo(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                pkgName = JsonUtils.getString(jsonObject, FieldName.PACKAGE_NAME);
                version = JsonUtils.getInt(jsonObject, FieldName.VERSION);
            } catch (JSONException e) {
                Logger2.errorWithDetail(TAG, "parse app risk info json error ", jsonString);
            }
        }
    }

    /**
     * app信息的全部描述
     */
    public static class SingleAppInfo {
        /**
         * SingleAppInfo describes one app as package name, version code, version name and a HAP
         * flag. It is serialised either as JSON with the FieldName keys or as a NUMBER_SIGN-joined
         * string whose positions are given by the INDEX_ constants.
         */
        private String pkgName;

        private int verCode;

        private String verName;

        // 是否是鸿蒙应用
        private boolean isHapApp;

        public static class FieldName {
            private static final String PACKAGE_NAME = "package_name";

            private static final String VERSION_CODE = "version_code";

            private static final String VERSION_NAME = "version_name";

            private static final String IS_HAP_APP = "is_hap_app";

            private FieldName() {
            }
        }

        /**
         * Positions of the fields in the string built by getStringBuilder. For example,
         * "p#5#1.0#false" splits into index 0 "p", index 1 "5", index 2 "1.0" and index 3 "false".
         */
        public static final int INDEX_PACKAGE_NAME = 0;

        public static final int INDEX_VERSION_CODE = 1;

        public static final int INDEX_VERSION_NAME = 2;

        public static final int INDEX_IS_HAP_APP = 3;

        public SingleAppInfo(String packageName, String versionName, int versionCode) {
            this.pkgName = packageName;
            this.verName = versionName;
            this.verCode = versionCode;
        }

        /**
         * Calls equals on pkgName, so pkgName must be set; a null argument simply gives false.
         */
        public boolean comparePackageName(String packageName) {
            return pkgName.equals(packageName);
        }

        public int getVerCode() {
            return verCode;
        }

        /**
         * Copies this record's version code into appInfo as the other side's version and stores a
         * compare result there: -1 when this code is lower, 0 when equal, 1 when higher. For
         * example, verCode 5 against an appInfo version of 7 gives -1. Returns false and leaves
         * appInfo untouched when appInfo is null or its package name differs. Otherwise it returns
         * true.
         */
        public boolean setVersionCompareInfo(AppInfo2 appInfo) {
            if (appInfo == null) {
                return false;
            }
            if (!pkgName.equals(appInfo.getPkgName())) {
                return false;
            }
            int duplicateVerCode = verCode;
            appInfo.setOtherVersionCode(duplicateVerCode);
            if (!appInfo.isHapApp() && isHapApp) {
                appInfo.setHapApp(false);
            }
            // When appInfo is marked HAP but this record is not, the flag is kept only if the new
            // phone's SDK level is above API_VERSION_THIRTY. SDK 31 keeps it; SDK 30 clears it.
            if (appInfo.isHapApp() && !isHapApp) {
                appInfo.setHapApp(DataCache.getInstance().getNewPhoneSdkVersion() > API_VERSION_THIRTY);
            }
            // For this one literal package name the result is forced to 1, whatever the two
            // version codes are.
            if ("com.baidu.input_huawei".equals(appInfo.getPkgName())) {
                // 需要特殊处理百度输入法
                appInfo.setVersionCompareResult(1);
            } else if (duplicateVerCode < appInfo.getVersionCode()) {
                appInfo.setVersionCompareResult(-1);
            } else if (duplicateVerCode == appInfo.getVersionCode()) {
                appInfo.setVersionCompareResult(0);
            } else {
                appInfo.setVersionCompareResult(1);
            }
            return true;
        }

        /**
         * Appends pkgName#verCode#verName#isHapApp to the given builder and returns that same
         * builder. A null builder yields a fresh empty builder and nothing is written anywhere.
         */
        public StringBuilder getStringBuilder(StringBuilder strB) {
            if (strB == null) {
                return new StringBuilder(0);
            }
            strB.append(pkgName);
            strB.append(NUMBER_SIGN);
            strB.append(verCode);
            strB.append(NUMBER_SIGN);
            strB.append(verName);
            strB.append(NUMBER_SIGN);
            strB.append(isHapApp);
            return strB;
        }

        public SingleAppInfo() {
        }

        public void setVerCode(int verCode) {
            this.verCode = verCode;
        }

        /**
         * Fills all four fields from JSON. Text that is not valid JSON throws before any
         * assignment, so the old values remain.
         */
        public void parseAppInfo(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                pkgName = JsonUtils.getString(jsonObject, FieldName.PACKAGE_NAME);
                verCode = JsonUtils.getInt(jsonObject, FieldName.VERSION_CODE);
                verName = JsonUtils.getString(jsonObject, FieldName.VERSION_NAME);
                isHapApp = JsonUtils.getBoolean(jsonObject, FieldName.IS_HAP_APP);
            } catch (JSONException e) {
                Logger2.errorWithDetail(TAG, "parse app info json error ", jsonString);
            }
        }

        /**
         * Inverse of parseAppInfo with the same four keys, so its output parses back into an equal
         * set of fields.
         */
        public String getAppInfoJsonString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(FieldName.PACKAGE_NAME, pkgName);
                jsonObject.put(FieldName.VERSION_CODE, verCode);
                jsonObject.put(FieldName.VERSION_NAME, verName);
                jsonObject.put(FieldName.IS_HAP_APP, isHapApp);
            } catch (JSONException e) {
                Logger2.error(TAG, "getAppInfoString error.");
            }
            return jsonObject.toString();
        }

        public boolean isHapApp() {
            return isHapApp;
        }

        public void setIsHapApp(boolean isHapApp) {
            this.isHapApp = isHapApp;
        }
    }

    /**
     * 本端应用的版本、大小及校验信息
     */
    public static class PhoneCloneAppInfo {
        /**
         * PhoneCloneAppInfo is an immutable snapshot of a local APK's version, size and digests.
         * The numeric getters return decimal strings; for example, apkSize 2048 gives "2048".
         */
        private String verName;
        private int verCode;
        private long apkSize;
        private String md5;
        private String sha256;

        public PhoneCloneAppInfo(String verName, int verCode, long apkSize, String md5) {
            // The four-argument form leaves sha256 null.
            this(verName, verCode, apkSize, md5, null);
        }

        public PhoneCloneAppInfo(String verName, int verCode, long apkSize, String md5, String sha256) {
            this.verName = verName;
            this.verCode = verCode;
            this.apkSize = apkSize;
            this.md5 = md5;
            this.sha256 = sha256;
        }

        public String getApkSize() {
            return String.valueOf(apkSize);
        }

        public String getVerCode() {
            return String.valueOf(verCode);
        }

        public String getMd5() {
            return md5;
        }

        public String getSha256() {
            return sha256;
        }

        public String getVerName() {
            return verName;
        }
    }

    /**
     * UncompleteTaskInfo records which modules of a session were left unfinished and whether
     * resuming is supported. It is serialised as JSON under the keys UncompleteTask,
     * UncompleteSession and UncompleteIsSupport.
     */
    public static class UncompleteTaskInfo {
        /**
         * 会话标识
         */
        private String sessionString;

        /**
         * 未完成任务的module列表
         */
        private List<String> uncompleteTaskList;

        /**
         * 是否支持
         */
        private boolean isSupport;

        public UncompleteTaskInfo(String session, List<String> uncompleteTaskList, boolean isSupport) {
            this.sessionString = session;
            this.uncompleteTaskList = uncompleteTaskList;
            this.isSupport = isSupport;
        }

        public UncompleteTaskInfo() {
        }

        /**
         * Treats a null list as zero tasks, so getUncompleteTasks can size its array without a
         * null check.
         */
        private int getUncompleteTaskSize() {
            if (uncompleteTaskList != null) {
                return uncompleteTaskList.size();
            }
            return 0;
        }

        /**
         * 封装未完成的任务和支持情况到json格式
         *
         * @return json字符串
         */
        public String convertToJson() {
            // Builds the JSON for parseJsonData to read back. The result is text, unlike the
            // JSONObject returned by the smaller holders below.
            JSONObject jsonData = new JSONObject();
            try {
                // A null list stays null, and putting null removes the key. parseJsonData then
                // finds no UncompleteTask and restores null rather than an empty list, so null and
                // empty stay distinct across a round trip.
                JSONArray uncompleteArray = null;
                if (uncompleteTaskList != null) {
                    uncompleteArray = new JSONArray();
                    for (String data : uncompleteTaskList) {
                        uncompleteArray.put(data);
                    }
                }
                jsonData.put("UncompleteTask", uncompleteArray);
                // A null session is likewise left out, and parsing resets sessionString to null.
                jsonData.put("UncompleteSession", sessionString);
                jsonData.put("UncompleteIsSupport", isSupport);
            } catch (JSONException e) {
                Logger2.error(TAG, "[packUncompleteTaskInfo] catch Exception !");
            }
            return jsonData.toString();
        }

        /**
         * Copies the list into an array of exactly its size; a null list gives an empty array. For
         * example, ["a","b"] yields a two-element array {"a","b"}.
         */
        public String[] getUncompleteTasks() {
            int size = getUncompleteTaskSize();
            String[] result = new String[size];
            if (uncompleteTaskList == null) {
                return result;
            }
            int i = 0;
            for (String data : uncompleteTaskList) {
                // Keeps every write inside the array that was sized before the loop.
                if (i >= 0 && i < size) {
                    result[i] = data;
                }
                i++;
            }
            return result;
        }

        /**
         * 判断是否含有本次会话的未完成任务
         *
         * @param session 会话标识
         * @return 是否存在
         */
        public boolean hasUncompleteTaskInfo(String session) {
            // True only when the stored session equals the given one and at least one module is
            // listed. A null stored session, a null list or an empty list always gives false.
            boolean sameSession = false;
            boolean hasTaskFiles = false;
            if (sessionString != null && sessionString.equals(session)) {
                sameSession = true;
            }

            if (uncompleteTaskList != null && uncompleteTaskList.size() != 0) {
                hasTaskFiles = true;
            }

            return sameSession && hasTaskFiles;
        }

        /**
         * 解析json对象，将其还原为UncompleteTaskInfo对象属性
         *
         * @param jsonContent json字符串
         */
        public void parseJsonData(String jsonContent) {
            // Reads the list, the session and the support flag in that order. The list is
            // collected here and assigned only after every element is read, so a bad array entry
            // leaves the previous list in place.
            List<String> tmpTaskList = new ArrayList<>();
            try {
                JSONObject jsonData = new JSONObject(jsonContent);
                if (jsonData.has("UncompleteTask")) {
                    JSONArray array = jsonData.getJSONArray("UncompleteTask");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        tmpTaskList.add(array.getString(i));
                    }
                    uncompleteTaskList = tmpTaskList;
                } else {
                    uncompleteTaskList = null;
                }
                if (jsonData.has("UncompleteSession")) {
                    sessionString = jsonData.getString("UncompleteSession");
                } else {
                    sessionString = null;
                }
                // The support flag is required and read last. If the key is missing, getBoolean
                // throws after the list and session have already been replaced, and isSupport
                // keeps its old value.
                isSupport = jsonData.getBoolean("UncompleteIsSupport");
            } catch (JSONException e) {
                Logger2.error(TAG, "[procUncompleteTask] catch Exception !");
            }
        }
    }

    /**
     * OpenHotSpot的数据结构
     */
    public static class OpenHotSpotInfo {
        /**
         * 是否支持160频段
         */
        private boolean isWifi160;

        /**
         * 构造OpenHotSpot结构数据
         *
         * @param flag 是否支持160频段
         */
        public OpenHotSpotInfo(boolean flag) {
            // OpenHotSpotInfo carries a single flag, sent as {"isWifi160": true|false}.
            isWifi160 = flag;
        }

        /**
         * Returns the JSONObject itself rather than text, so the caller can nest it or add keys
         * before sending.
         */
        public JSONObject convertToJson() {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("isWifi160", isWifi160);
            } catch (JSONException e) {
                Logger2.error(TAG, "convertToJson Catch JSONException");
            }
            return jsonData;
        }
    }

    /**
     * OneFileTransfed的属性结构表
     */
    public static class OneFileTransfedInfo {
        /**
         * 本次备份module信息
         */
        public String module;

        /**
         * ftp Path情况
         */
        public String ftpPath;

        /**
         * 此次ftp传输信息
         */
        public String fileInfo;

        /**
         * 当前备份文件的数目
         */
        public int total;

        /**
         * 当前备份成功文件的数目
         */
        public int successCount;

        /**
         * 当前备份失败文件的数目
         */
        public int failCount;

        /**
         * moduleComplete module完成标志
         */
        public boolean isModuleCompleted;

        /**
         * 是否备份成功标志
         */
        public boolean isBackupSuccess;

        /**
         * 是否传输成功
         */
        public boolean isSuccess;

        /**
         * APK文件包的版本
         */
        public int versionCode;

        /**
         * APK文件的版本名
         */
        public String versionName;

        /**
         * 文件长度
         */
        public long length;

        /**
         * 失败的原因
         */
        private int failReason;

        /**
         * 如果失败包含的信息，一般是存储不足需要的最小空间
         */
        private long oldPhoneMinNeedSize;

        /**
         * 对应路径（多路径时使用）
         */
        private String originalPath;

        /**
         * 路径类型（多路径时使用）
         */
        private int pathType;

        /**
         * OneFileTransfedInfo is the report for one transferred item of a module. It is built
         * either through the constructors and setters or from a peer message via parseContentJson.
         * The counts and flags reflect the module's progress when the report was made.
         */
        public OneFileTransfedInfo() {

        }

        /**
         * setCountInfo
         *
         * @param sucess 成功个数
         * @param fail 失败个数
         * @param total 总数
         */
        public void setCountInfo(int sucess, int fail, int total) {
            // Overwrites the three counters together as given. It does not check that success plus
            // fail equals total.
            this.successCount = sucess;
            this.failCount = fail;
            this.total = total;
        }

        /**
         * setSuccessInfo
         *
         * @param isSuccess 是否传输成功
         * @param isBackupSuccess 是否备份成功
         */
        public void setSuccessInfo(boolean isSuccess, boolean isBackupSuccess) {
            this.isSuccess = isSuccess;
            this.isBackupSuccess = isBackupSuccess;
        }

        public OneFileTransfedInfo(String module, String ftpPath, String fileInfo, boolean isComplete, int versionCode,
                                   String versionName) {
            this.module = module;
            this.ftpPath = ftpPath;
            this.fileInfo = fileInfo;
            this.isModuleCompleted = isComplete;
            this.versionCode = versionCode;
            this.versionName = versionName;
        }

        /**
         * 获取模块信息，主要用于日志
         *
         * @return 模块名称
         */
        public String getModuleLogInfo(String jobName) {
            // Prefixes jobName with no separator: jobName "job-" and module "m" give "job-m". An
            // empty or null jobName returns the module name alone.
            if (TextUtils.isEmpty(jobName)) {
                return module;
            } else {
                return new StringBuilder(jobName).append(module).toString();
            }
        }

        public boolean isCurrentModule(String moduleName) {
            // An empty or null name never matches. Otherwise the match is exact and
            // case-sensitive.
            if (TextUtils.isEmpty(moduleName)) {
                return false;
            }
            if (moduleName.equals(module)) {
                return true;
            }
            return false;
        }

        /**
         * 是否为媒体库等需要整体备份的模块
         *
         * @return true：备份完成
         */
        public boolean isMediaOrCompleteModule() {
            // True when the report marks the module complete, or when BackupObject classes the
            // module name as a media module, whatever the completion flag says.
            return this.isModuleCompleted || BackupObject.isMediaModule(this.module);
        }

        /**
         * 判断是否是同一个模块
         *
         * @param otherInfo 其他备份信息
         * @return boolean
         */
        public boolean isSameModule(OneFileTransfedInfo otherInfo) {
            // Detects a repeated report. A null other report or a different module name gives
            // false. Because equals is called on this object's module, module must be set.
            if (otherInfo == null) {
                return false;
            }
            if (!module.equals(otherInfo.module)) {
                return false;
            }

            // A repeated media-restore module always counts as the same. As a side effect, this
            // report takes the other's success and fail counts, so it keeps the later figures.
            if (BackupObject.isMediaRestoreModule(otherInfo.module)) {
                Logger2.info(TAG, "push to queue but media module repeat: ", otherInfo.module);
                this.successCount = otherInfo.successCount;
                this.failCount = otherInfo.failCount;
                return true;
            }
            // For other modules, a match also needs equal ftpPath values. This object's ftpPath
            // must be set here, because equals is called on it.
            if (ftpPath.equals(otherInfo.ftpPath)) {
                Logger2.warn(TAG, "push to queue but module repeat: ", otherInfo.module);
                return true;
            }
            return false;
        }

        /**
         * Reads the required keys module, filepath, result, total, success, fail and state, then
         * the optional ones. A JSONException stops parsing at the failing key and is only logged.
         * Fields read before that key keep their new values, and the rest keep their old ones.
         */
        public void parseContentJson(String pJsonString, int protVer) {
            JSONObject jsonContent = null;
            try {
                jsonContent = new JSONObject(pJsonString);
                module = jsonContent.getString("module");
                this.ftpPath = jsonContent.getString("filepath");
                // Normally only a result of 1 means success. Under protocol version 2 any positive
                // result does. For example, result 2 is a failure for version 1 but a success for
                // version 2.
                isSuccess = jsonContent.getInt("result") == 1 ? true : false;

                // 协议版本为2时，result大于0即视为成功
                if (protVer == 2) {
                    isSuccess = jsonContent.getInt("result") > 0 ? true : false;
                }
                total = jsonContent.getInt("total");
                successCount = jsonContent.getInt("success");
                failCount = jsonContent.getInt("fail");
                // A state of 1 marks the module complete; any other value clears the flag.
                isModuleCompleted = jsonContent.getInt("state") == 1 ? true : false;

                if (jsonContent.has("fileinfo")) {
                    fileInfo = jsonContent.getString("fileinfo");
                }
                // A message without backupSuccess is treated as backed up successfully, so only an
                // explicit value other than 1 marks a backup failure.
                if (jsonContent.has("backupSuccess")) {
                    isBackupSuccess = jsonContent.getInt("backupSuccess") == 1 ? true : false;
                } else {
                    isBackupSuccess = true;
                }

                // Each optional field below is assigned only when its key is present. A value
                // already on the object survives a message that lacks that key.
                if (jsonContent.has("versionCode")) {
                    versionCode = jsonContent.getInt("versionCode");
                }
                if (jsonContent.has("versionName")) {
                    versionName = jsonContent.getString("versionName");
                }
                if (jsonContent.has("length")) {
                    length = jsonContent.getLong("length");
                }

                /*
                 * 如果失败包含的信息
                 */
                if (jsonContent.has("failReason")) {
                    failReason = jsonContent.getInt("failReason");
                }

                if (jsonContent.has("moduleOldPhoneMinNeedSize")) {
                    oldPhoneMinNeedSize = jsonContent.getLong("moduleOldPhoneMinNeedSize");
                }

                if (jsonContent.has("pathType")) {
                    pathType = jsonContent.getInt("pathType");
                }
                if (jsonContent.has("originalPath")) {
                    originalPath = jsonContent.getString("originalPath");
                }
            } catch (JSONException e) {
                Logger2.error(TAG, "[parseContentJson] catch Exception !");
            }
        }

        public int getFailReason() {
            return failReason;
        }

        public void setFailReason(int failReason) {
            this.failReason = failReason;
        }

        public long getOldPhoneMinNeedSize() {
            return oldPhoneMinNeedSize;
        }

        public void setOldPhoneMinNeedSize(long oldPhoneMinNeedSize) {
            this.oldPhoneMinNeedSize = oldPhoneMinNeedSize;
        }

        public String getOriginalPath() {
            return originalPath;
        }

        public void setOriginalPath(String originalPath) {
            this.originalPath = originalPath;
        }

        public int getPathType() {
            return pathType;
        }

        public void setPathType(int pathType) {
            this.pathType = pathType;
        }
    }

    /**
     * OneFileTransfProgress的属性结构表
     */
    public static class OneFileTransfProgress {
        /**
         * OneFileTransfProgress holds byte-level progress for one file of a module. It travels as
         * JSON under the keys uploaded, totalSize, module and filepath.
         */
        private long byteTransferred;

        private long byteTotal;

        private String moduleName;

        private String filePath;

        public OneFileTransfProgress(long trasnfered, long total, String name, String url) {
            byteTransferred = trasnfered;
            byteTotal = total;
            moduleName = name;
            filePath = url;
        }

        public OneFileTransfProgress() {
        }

        public long getByteTransferred() {
            return byteTransferred;
        }

        public long getByteTotal() {
            return byteTotal;
        }

        public String getFileModuleName() {
            return moduleName;
        }

        public String getFilePath() {
            return filePath;
        }

        public JSONObject convertToJson() {
            // A null moduleName or filePath leaves that key out of the object, because put with
            // null removes the key.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("uploaded", byteTransferred);
                jsonData.put("totalSize", byteTotal);
                jsonData.put("module", moduleName);
                jsonData.put("filepath", filePath);
            } catch (JSONException e) {
                Logger2.error(TAG, "[OneFileTransfProgress] convertToJson catch Exception !");
            }
            return jsonData;
        }

        /**
         * 解析json数据
         *
         * @param jsonContent json数据
         */
        public void parseJson(String jsonContent) {
            // Null or empty text returns with every field unchanged.
            if (jsonContent == null || jsonContent.isEmpty()) {
                return;
            }
            try {
                JSONObject jsonData = new JSONObject(jsonContent);
                // totalSize and uploaded are required, and totalSize is read first. A message
                // missing uploaded updates byteTotal only. The module and filepath keys are
                // optional and are kept from before when absent.
                byteTotal = jsonData.getLong("totalSize");
                byteTransferred = jsonData.getLong("uploaded");
                if (jsonData.has("module")) {
                    moduleName = jsonData.getString("module");
                }
                if (jsonData.has("filepath")) {
                    filePath = jsonData.getString("filepath");
                }
            } catch (JSONException e) {
                Logger2.error(TAG, "[OneFileTransfProgress] parseJson catch Exception !");
            }
        }

        @Override
        public String toString() {
            return "OneFileTransfProgress [byteTrasnfed=" + byteTransferred + ", byteTotal=" + byteTotal
                    + ", modulename=" + moduleName + ", filePath=" + filePath + "]";
        }
    }

    /**
     * SendProgressInfo的属性结构表
     */
    public static class SendProgressInfo {
        /**
         * remainTimes
         */
        private long remainTimes;

        /**
         * progress
         */
        private int progress;

        /**
         * sendDataSize
         */
        private long sentSize;

        /**
         * transSpeed
         */
        private long transSpeed;

        /**
         * SendProgressInfo is a snapshot of overall sending: remaining time, a progress value,
         * bytes sent and speed, exchanged as JSON.
         */
        public SendProgressInfo() {
        }

        /**
         * SendProgressInfo
         *
         * @param time 时间
         * @param progress 进度
         * @param size 发送大小
         * @param speed 传输速度
         */
        public SendProgressInfo(long time, int progress, long size, long speed) {
            remainTimes = time;
            this.progress = progress;
            sentSize = size;
            transSpeed = speed;
        }

        public int getProgress() {
            return progress;
        }

        public long getRemainTimes() {
            return remainTimes;
        }

        public long getSentSize() {
            return sentSize;
        }

        public long getTransSpeed() {
            return transSpeed;
        }

        /**
         * convertToJson
         *
         * @return JSONObject
         */
        public JSONObject convertToJson() {
            // sentSize travels under the key sendDataSize, which parseJson reads back into the
            // same field. The other keys match their field names.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("remainTimes", remainTimes);
                jsonData.put("progress", progress);
                jsonData.put("transSpeed", transSpeed);
                jsonData.put("sendDataSize", sentSize);
            } catch (JSONException e) {
                Logger2.error(TAG, "convertToJson Catch JSONException");
            }
            return jsonData;
        }

        /**
         * 解析json数据
         *
         * @param jsonContent json数据
         */
        public void parseJson(String jsonContent) {
            Logger2.debug(TAG, "parseJson");
            // Null or empty text changes nothing.
            if (jsonContent == null || jsonContent.isEmpty()) {
                return;
            }
            try {
                JSONObject jsonData = new JSONObject(jsonContent);
                // All four keys are required and are read in this order. A missing key stops
                // parsing there, leaving earlier fields updated and later ones unchanged.
                remainTimes = jsonData.getLong("remainTimes");
                progress = jsonData.getInt("progress");
                transSpeed = jsonData.getLong("transSpeed");
                sentSize = jsonData.getLong("sendDataSize");
            } catch (JSONException e) {
                Logger2.error(TAG, "Catch Exception !");
            }
        }

        @Override
        public String toString() {
            return "SendProgressInfo [remainTimes=" + remainTimes + ", progress=" + progress + ", sentSize="
                    + sentSize + ", transSpeed=" + transSpeed + "]";
        }
    }

    /**
     * CloneDataItem的属性结构表
     */
    public static class CloneDataItem {
        /**
         * 2^32, the replacement size that updateSize writes.
         */
        private static final long SIZE_4G = 4294967296L;

        /**
         * dataModuleName
         */
        private String dataModuleName;

        /**
         * dataModuleType
         */
        private int dataModuleType;

        /**
         * count
         */
        private int count;

        /**
         * size
         */
        private long size;

        /**
         * isChecked
         */
        private boolean isChecked = false;

        /**
         * uncheckCount
         */
        private int uncheckCount;

        /**
         * uncheckSize
         */
        private long uncheckSize;

        /**
         * CloneDataItem
         *
         * @param name module name
         * @param type module type
         * @param count module count
         * @param size module size
         */
        public CloneDataItem(String name, int type, int count, long size) {
            init(name, type, count, size);
        }

        public CloneDataItem() {
        }

        /**
         * CloneDataItem
         *
         * @param moduleItem ModuleItem
         * @param type module type
         */
        public CloneDataItem(ModuleItem moduleItem, int type) {
            // Treats moduleItem's count and size as the selected part and derives the unselected
            // part as total minus selected. For example, a total of 10 items and 500 bytes with 4
            // items and 200 bytes selected gives count 4, size 200, uncheckCount 6 and uncheckSize
            // 300. A null moduleItem leaves every field at its default.
            if (moduleItem == null) {
                return;
            }
            init(moduleItem.getDataModuleName(), type, moduleItem.getCount(), moduleItem.getSize());
            isChecked = moduleItem.isChecked();
            uncheckCount = moduleItem.getTotalCount() - moduleItem.getCount();
            uncheckSize = moduleItem.getTotalSize() - moduleItem.getSize();
        }

        /**
         * CloneDataItem
         *
         * @param moduleItem ModuleItem
         */
        public CloneDataItem(ModuleItem moduleItem) {
            // Takes the module's totals and its own type. A null moduleItem leaves every field at
            // its default.
            if (moduleItem == null) {
                return;
            }
            init(moduleItem.getDataModuleName(), moduleItem.getDataModuleType(), moduleItem.getTotalCount(),
                    moduleItem.getTotalSize());
            isChecked = moduleItem.isChecked();
            // The unselected counters equal the totals only when the item is unchecked. A checked
            // item keeps 0 for both, so all of it counts as selected.
            if (!moduleItem.isChecked()) {
                uncheckCount = moduleItem.getTotalCount();
                uncheckSize = moduleItem.getTotalSize();
            }
        }

        private void init(String name, int type, int count, long size) {
            dataModuleName = name;
            dataModuleType = type;
            this.count = count;
            this.size = size;
        }

        public int getCount() {
            return count;
        }

        public String getDataModuleName() {
            return dataModuleName;
        }

        public int getDataModuleType() {
            return dataModuleType;
        }

        public long getSize() {
            return size;
        }

        public int getUncheckCount() {
            return uncheckCount;
        }

        public long getUncheckSize() {
            return uncheckSize;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean ischeck) {
            this.isChecked = ischeck;
        }

        public void setDataModuleType(int moduleType) {
            this.dataModuleType = moduleType;
        }

        /**
         * 根据获取到的大小来看是否需要判断溢出
         *
         * @param operationSize 操作的size
         * @param isIos 是否为ios，为true且操作的size为负数时，size置为4G
         */
        public void updateSize(Long operationSize, boolean isIos) {
            // Changes size only when operationSize is negative and isIos is true, setting it to
            // SIZE_4G. For example, (-1, true) sets 4294967296, while (-1, false) or (5, true)
            // change nothing.
            if (operationSize < 0 && isIos) {
                size = SIZE_4G;
            }
        }

        public void setUncheckCount(int uncheckCount) {
            this.uncheckCount = uncheckCount;
        }

        public void setUncheckSize(long uncheckSize) {
            this.uncheckSize = uncheckSize;
        }

        /**
         * 把自己以字符串方式增加到StringBuilder里
         *
         * @param strB StringBuilder
         * @return StringBuilder
         */
        public StringBuilder getStringBuilder(StringBuilder strB) {
            // Appends name#type#count#size, for example "m#3#5#1024", and returns the same
            // builder. No separator goes before the record, so callers place their own between
            // items. A null builder yields a fresh empty builder.
            if (strB == null) {
                return new StringBuilder(0);
            }
            // A module with zero count and zero size is skipped, except the one named contactFA,
            // which is always written.
            if (count > 0 || size > 0 || "contactFA".equals(dataModuleName)) {
                strB.append(dataModuleName);
                strB.append(NUMBER_SIGN);
                strB.append(dataModuleType);
                strB.append(NUMBER_SIGN);
                strB.append(count);
                strB.append(NUMBER_SIGN);
                strB.append(size);
            }
            return strB;
        }

        /**
         * Uses the same layout as getStringBuilder, but with the unselected count and size.
         * Nothing is appended when uncheckCount is 0, even if uncheckSize is not, or when the
         * module type is 517.
         */
        public StringBuilder getUncheckStringBuilder(StringBuilder strB) {
            if (strB == null) {
                return new StringBuilder(0);
            }
            /*
             * 没有未选中的数据
             */
            if (uncheckCount == 0) {
                return strB;
            }

            /*
             * 类型为517的模块不拼接未选中信息
             */
            if (dataModuleType == 517) {
                return strB;
            }
            strB.append(dataModuleName);
            strB.append(NUMBER_SIGN);
            strB.append(dataModuleType);
            strB.append(NUMBER_SIGN);
            strB.append(uncheckCount);
            strB.append(NUMBER_SIGN);
            strB.append(uncheckSize);
            return strB;
        }
    }

    /**
     * 对端恢复完成，回调的最终结果
     */
    public static class QuavaLixFinalResult {
        /**
         * Holds the final result text as a public field, with no parsing or formatting of its own.
         */
        public String result;
    }

    /**
     * ErrorCode常量
     *
     */
    public static class ErrorCode {
        /**
         * 未知错误
         */
        public static final int UNKNOWN_ERROR = -1;

        /**
         * 连接被拒绝
         */
        public static final int CONNECT_REFUSED = -2;

        /**
         * 写本地文件失败
         */
        public static final int WRITE_LOCAL_FILE_FAILED = -3;

        /**
         * 本地存储空间不足
         */
        public static final int LOCAL_INSUFFICIENT_STORAGE = -4;

        /**
         * 文件数据无效
         */
        public static final int FILE_DATA_INVALID = -5;

        /**
         * 无异常
         */
        public static final int NO_ERROR = 0;
    }

    /**
     * StorageAvailable
     *
     */
    public static class StorageAvailable {
        /**
         * StorageAvailable holds two free-space figures as public fields. getJsonData copies them
         * unchanged into the keys inSD and exSD.
         */
        public long inSD;

        public long exSD;

        /**
         * getJsonData
         *
         * @return JSONObject
         */
        public JSONObject getJsonData() {
            // Returns a JSONObject rather than text, like the other small holders here.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("inSD", inSD);
                jsonData.put("exSD", exSD);
            } catch (JSONException e) {
                Logger2.error(TAG, "[sendStorageAvailableInfo] catch Exception!");
            }
            return jsonData;
        }
    }

    /**
     * SDK threshold used in SingleAppInfo.setVersionCompareInfo: only a new-phone SDK level
     * strictly above 30 keeps the HAP flag.
     */
    private static final int API_VERSION_THIRTY = 30;

    /**
     * The private constructor means the outer class is only a namespace for the nested types,
     * constants and the shared monitor map.
     */
    private CloneProtDataDefine() {
    }

    /**
     * CloneDataInfo
     *
     */
    public static class CloneDataInfo {
        // 已选的module信息集合
        public List<CloneDataItem> modulesInfo = new ArrayList<>();

        // 已选的app信息集合
        public List<CloneDataAppItem> appsInfo = new ArrayList<>();

        // 拆分tar包的module列表
        private ArrayList<String> splitTarModules = new ArrayList<>();

        // 应用使用时长
        private List<String> appUseDuration = new ArrayList<>();

        // 是否为断点续传
        private boolean isBreakPoint;

        // 剩余时间
        private long remainTimes;

        /**
         * CloneDataInfo collects the selected modules and apps for one transfer, along with
         * split-tar module names, app usage durations, a resume flag and the remaining time. Its
         * lists start empty and are handed out directly: the public fields and getters expose the
         * live lists, and the setters replace them by reference.
         */
        public void addAppsInfo(CloneDataAppItem singleAppInfo) {
            appsInfo.add(singleAppInfo);
        }

        public void addModulesInfo(CloneDataItem singleModuleInfo) {
            modulesInfo.add(singleModuleInfo);
        }

        /**
         * Appends every element of the given list in order. Duplicates are kept, because nothing
         * here checks for them.
         */
        public void addAppsInfo(List<CloneDataAppItem> appsInfo) {
            this.appsInfo.addAll(appsInfo);
        }

        public void addModulesInfo(List<CloneDataItem> modulesInfo) {
            this.modulesInfo.addAll(modulesInfo);
        }

        /**
         * Returns the stored list itself, so changes made by the caller affect this object.
         */
        public ArrayList<String> getSplitTarModules() {
            return splitTarModules;
        }

        public void setSplitTarModules(ArrayList<String> splitTarModules) {
            this.splitTarModules = splitTarModules;
        }

        public List<String> getAppUseDuration() {
            return appUseDuration;
        }

        public void setAppUseDuration(List<String> appUseDuration) {
            this.appUseDuration = appUseDuration;
        }

        public boolean isBreakPoint() {
            return isBreakPoint;
        }

        public void setBreakPoint(boolean breakPoint) {
            isBreakPoint = breakPoint;
        }

        public long getRemainTimes() {
            return remainTimes;
        }

        public void setRemainTimes(long remainTimes) {
            this.remainTimes = remainTimes;
        }
    }

    /**
     * CloneDataAppItem
     *
     */
    public static class CloneDataAppItem {
        /**
         * CloneDataAppItem summarises one app offered for cloning: name, package, execution type,
         * APK and data sizes, selection and compatibility flags, a grey display type and an abroad
         * flag.
         */
        private String appName;
        private String pkgName;
        private int exeType;

        // apk文件大小
        private long apkSize;

        // 数据文件大小
        private long dataSize;
        private boolean checkedApp;
        private boolean compatibleApp;

        // 灰度显示类型
        private int greyDisplayAppType;

        // 是否为海外应用
        private boolean abroadApp = false;

        /**
         * Short JSON keys shared by getJsonString and parse.
         */
        public static class FieldName {
            private static final String APP_NAME = "name";
            private static final String PKG_NAME = "pkg";
            private static final String EXE_TYPE = "exe";
            private static final String APK_SIZE = "apk";
            private static final String DATA_SIZE = "data";
            private static final String GREY_TYPE = "grey";
            private static final String ABROAD_APP = "abroadApp";

            private FieldName() {
            }
        }

        public String getAppName() {
            return appName;
        }

        public String getPkgName() {
            return pkgName;
        }

        public int getExeType() {
            return exeType;
        }

        public long getApkSize() {
            return apkSize;
        }

        public long getDataSize() {
            return dataSize;
        }

        /**
         * Total size is APK plus data; for example, 100 plus 200 gives 300.
         */
        public long getTotalSize() {
            return apkSize + dataSize;
        }

        public int getGreyDisplayAppType() {
            return greyDisplayAppType;
        }

        public boolean isCheckedApp() {
            return checkedApp;
        }

        public boolean isCompatibleApp() {
            return compatibleApp;
        }

        /**
         * 构造函数
         *
         * @param pName 应用名
         * @param pPkgName 应用包名
         * @param pExeType 执行类型
         */
        public CloneDataAppItem(String pName, String pPkgName, int pExeType) {
            appName = pName;
            pkgName = pPkgName;
            exeType = pExeType;
        }

        public CloneDataAppItem() {
        }

        public void updateSize(long apkSize, long dataSize) {
            this.apkSize = apkSize;
            this.dataSize = dataSize;
        }

        public boolean isAbroadApp() {
            return abroadApp;
        }

        public void setAbroadApp(boolean abroadApp) {
            this.abroadApp = abroadApp;
        }

        public void setGreyDisplayAppType(int greyDisplayAppType) {
            this.greyDisplayAppType = greyDisplayAppType;
        }

        public void setCheckedApp(boolean checkedApp) {
            this.checkedApp = checkedApp;
        }

        public void setCompatibleApp(boolean compatibleApp) {
            this.compatibleApp = compatibleApp;
        }

        /**
         * 以#拼接的概要字符串
         *
         * @return 概要字符串
         */
        private String getCombinationString() {
            // Joins the fields in the order name, package, exe type, an empty field, apk size,
            // data size, grey type, abroad flag. For example: "n#p#1##100#200#0#false".
            return appName + NUMBER_SIGN + pkgName + NUMBER_SIGN + exeType + NUMBER_SIGN + "#" + apkSize
                    + NUMBER_SIGN + dataSize + NUMBER_SIGN + greyDisplayAppType + NUMBER_SIGN + abroadApp;
        }

        /**
         * Writes all seven FieldName keys. A null name or package leaves its key out, because put
         * with null removes the key.
         */
        private String getJsonString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(FieldName.APP_NAME, appName)
                    .put(FieldName.PKG_NAME, pkgName)
                    .put(FieldName.EXE_TYPE, exeType)
                    .put(FieldName.APK_SIZE, apkSize)
                    .put(FieldName.DATA_SIZE, dataSize)
                    .put(FieldName.GREY_TYPE, greyDisplayAppType)
                    .put(FieldName.ABROAD_APP, abroadApp);
            } catch (JSONException e) {
                Logger2.errorWithDetail(TAG, "getDataSummary error ", e.getMessage());
            }
            return jsonObject.toString();
        }

        /**
         * 返回cloneDataAppItem的概要信息
         *
         * @return cloneDataAppItem的概要信息
         */
        public String getDataSummary() {
            // Picks JSON when DataCache reports isAppUseJsonFormat and the '#'-joined text
            // otherwise. parse reads only the JSON form.
            if (DataCache.getInstance().isAppUseJsonFormat()) {
                return getJsonString();
            } else {
                return getCombinationString();
            }
        }

        /**
         * 解析json格式，并为cloneDataAppItem赋值
         *
         * @param jsonString json格式
         */
        public void parse(String jsonString) {
            // Reads name, package, both sizes and the grey type. The abroad key is not read here,
            // so abroadApp keeps its current value. Invalid text throws before any field changes.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                appName = JsonUtils.getString(jsonObject, FieldName.APP_NAME);
                pkgName = JsonUtils.getString(jsonObject, FieldName.PKG_NAME);
                apkSize = JsonUtils.getLong(jsonObject, FieldName.APK_SIZE);
                dataSize = JsonUtils.getLong(jsonObject, FieldName.DATA_SIZE);
                greyDisplayAppType = JsonUtils.getInt(jsonObject, FieldName.GREY_TYPE);
                // A positive grey display type forces exeType to 0 and ignores the sent exe value.
                // For example, grey 2 with exe 3 stores exeType 0.
                if (greyDisplayAppType > 0) {
                    exeType = 0;
                } else {
                    exeType = JsonUtils.getInt(jsonObject, FieldName.EXE_TYPE);
                }
            } catch (JSONException e) {
                Logger2.errorWithDetail(TAG, "parse json error ", jsonString);
            }
        }

        /**
         * Copies the app's details from appInfo, splitting its total size into APK and data parts.
         * For example, a total of 300 with an APK of 100 gives dataSize 200. A null appInfo leaves
         * every field unchanged.
         */
        public void setData(AppInfo2 appInfo) {
            if (appInfo == null) {
                return;
            }
            abroadApp = appInfo.isAbroadApp();
            appName = appInfo.getAppName();
            pkgName = appInfo.getPkgName();
            exeType = appInfo.getExeType();
            dataSize = appInfo.getTotalSize() - appInfo.getApkSize();
            apkSize = appInfo.getApkSize();
            this.checkedApp = appInfo.isCheckedApp();
            this.compatibleApp = appInfo.isCompatibleApp();
            this.greyDisplayAppType = appInfo.getGreyDisplayAppType();
        }

        @Override
        public String toString() {
            // Prints only the type and size fields. The app name and package are left out of this
            // text.
            return "{exe : " + this.exeType + ", apk : " + this.apkSize + ", data : " + this.dataSize
                    + ", grey : " + this.greyDisplayAppType + "}";
        }
    }

    /**
     * ClientInfo, the client info
     *
     */
    public static class ClientInfo {
        /**
         * ClientInfo is an immutable description of the peer device: a device type from the
         * DEVICE_TYPE_ constants, a name and a photo id.
         */
        private final int deviceType;
        private final String name;
        private final String photoId;

        /**
         * ClientInfo
         *
         * @param deviceType 机型
         * @param name 设备名称
         * @param photoId 照片id
         */
        public ClientInfo(int deviceType, String name, String photoId) {
            this.deviceType = deviceType;
            this.name = name;
            this.photoId = photoId;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public String getName() {
            return name;
        }

        public String getPhotoId() {
            return photoId;
        }

        /**
         * Matches device type 0 only. Types -1 and 1 fail both this test and isIphone.
         */
        public boolean isHwAndroid() {
            return this.deviceType == DEVICE_TYPE_ANDROID_PHONE_HUAWEI;
        }

        public boolean isIphone() {
            return this.deviceType == DEVICE_TYPE_IPHONE;
        }
    }

    /**
     * ShakehandInfo
     *
     */
    public static class ShakehandInfo {
        /**
         * session唯一id
         */
        public String session;

        /**
         * ftpSaltString
         */
        public String ftpSalt;

        /**
         * 设备信息是否兼容
         */
        public boolean isCompatible;

        /**
         * 本端的协议版本号
         */
        public int selfProtVer;

        /**
         * 对端的协议版本号
         */
        public int anotherProtVer;

        /**
         * 本端的协议版本号（字符串）
         */
        public String selfNewProtVer;

        /**
         * 对端的协议版本号（字符串）
         */
        public String anotherNewProtVer;

        /**
         * 对端的client信息，包含设备类型、名称和照片id
         */
        public ClientInfo anotherClientInfo;

        /**
         * 对端的apk版本号
         */
        public String anotherversioncode;

        /**
         * 对端的apk版本名
         */
        public String anotherversionname;

        /**
         * 对端的apk大小（字节）
         */
        public String anotherapksize;

        /**
         * 对端的apk的md5值
         */
        public String anotherMd5;

        /**
         * 对端的apk的Sha256值
         */
        public String anotherSha256;

        /**
         * 对端的系统版本
         */
        public String anotherOsver;

        /**
         * 对端的sdk版本
         */
        public String anothersdkVer;

        /**
         * 对端设备型号
         */
        public String anotherDeviceModel;

        /**
         * 对端apk是否支持自升级
         */
        public String anotherisSupportQuavaLix;

        /**
         * 对端设备类型名称
         */
        public String anotherDeviceTypeName;

        /**
         * 对端系统软件版本名称
         */
        public String anotherDeviceOsSoftName;

        /**
         * Local device details that saveAttrToPref places in the new-phone or old-phone preference
         * slots according to its argument.
         */
        public String selfDeviceOsSoftName;
        public String selfDeviceModel;
        public String selfDeviceTypeName;

        /**
         * 本端的apk版本号
         */
        public String selfversioncode;

        /**
         * 本端的apk版本名
         */
        public String selfversionname;

        /**
         * 本端的apk大小（字节）
         */
        public String selfapksize;

        /**
         * 本端的apk的md5值
         */
        public String selfMd5;

        /**
         * 本端的apk的sha256值
         */
        public String selfSha256;

        /**
         * 本端的系统版本
         */
        public String selfOsver;

        /**
         * 本端的sdk版本
         */
        public String selfsdkVer;

        /**
         * 本端apk是否支持自升级
         */
        public String selfisSupportQuavaLix;

        /**
         * 升级结果
         */
        public String upgradeResut;

        /**
         * 应用包名
         */
        public String packagename;

        /**
         * auth校验的hash值
         */
        public String authHash;

        /**
         * auth校验的salt值
         */
        public String authSalt;

        /**
         * 对端是否支持sender验证
         */
        public boolean anotherIsSupportSenderAuth;

        /**
         * 新的auth hash值
         */
        private String authHashNew;

        /**
         * 本端是否支持ark
         */
        public boolean isSelfSupportArk;

        /**
         * 本端ark版本及最低版本
         */
        public long selfArkVersion;
        public long selfArkMinVersion;

        /**
         * 对端是否支持ark，及其版本和最低版本
         */
        public boolean isAnotherSupportArk;
        public long anotherArkVersion;
        public long anotherArkMinVersion;

        /**
         * Turns the old phone's model string into the name that gets stored. An empty model or a
         * null context returns the input unchanged.
         */
        private String getOldDeviceModel(String oldDeviceModel, Context context) {
            String deviceModelName = oldDeviceModel;
            if (TextUtils.isEmpty(oldDeviceModel) || context == null) {
                return deviceModelName;
            }
            // A model containing a comma is looked up in the device-name table that
            // IosDeviceNameParser loads from the asset at CONTROL_STRATEGY_ASSETS_PATH. If loading
            // fails, the result is not a List, or nothing matches, the input is returned
            // unchanged.
            if (oldDeviceModel.contains(",")) {
                IosDeviceNameParser iosDeviceNameParser = new IosDeviceNameParser();
                boolean isSuccess = iosDeviceNameParser
                    .parseDevices(context, iosDeviceNameParser, CONTROL_STRATEGY_ASSETS_PATH);
                Object deviceNameResult = iosDeviceNameParser.getResult();
                if (isSuccess && (deviceNameResult instanceof List)) {
                    List<IosDeviceNameParser.IosDeviceModel> iosDeviceModelList = objectToList(deviceNameResult);
                    deviceModelName = getIosDeviceName(oldDeviceModel, iosDeviceModelList);
                }
            } else if (oldDeviceModel.contains(IPHONE)) {
                // Otherwise, a model containing IPHONE is cut to start at its first occurrence.
                // For example, "ab" + IPHONE + " x" becomes IPHONE + " x".
                deviceModelName = oldDeviceModel.substring(oldDeviceModel.indexOf(IPHONE));
            }
            return deviceModelName;
        }

        /**
         * Returns the device model of the first table entry whose show name equals the input
         * exactly. Null entries are skipped, and an empty input or table returns the input.
         */
        private String getIosDeviceName(String oldDeviceModel,
            List<IosDeviceNameParser.IosDeviceModel> iosDeviceModelList) {
            String deviceModelName = oldDeviceModel;
            if (TextUtils.isEmpty(oldDeviceModel) || EmptyChecks.isCollectionEmpty(iosDeviceModelList)) {
                return deviceModelName;
            }
            for (IosDeviceNameParser.IosDeviceModel iosDeviceModel : iosDeviceModelList) {
                if (iosDeviceModel != null && oldDeviceModel.equals(iosDeviceModel.getShowName())) {
                    deviceModelName = iosDeviceModel.getDeviceModel();
                    break;
                }
            }
            return deviceModelName;
        }

        /**
         * Keeps only the elements of the raw list that are IosDeviceModel instances, so the lookup
         * works on a typed list. The caller checks beforehand that the object is a List.
         */
        private List<IosDeviceNameParser.IosDeviceModel> objectToList(Object object) {
            List<IosDeviceNameParser.IosDeviceModel> resultList = new ArrayList<>();
            for (Object obj : (List) object) {
                if (obj instanceof IosDeviceNameParser.IosDeviceModel) {
                    resultList.add((IosDeviceNameParser.IosDeviceModel) obj);
                }
            }
            return resultList;
        }

        /**
         * 处理收到的握手信息
         *
         * @param ftpSalt ftp salt信息
         */
        public void procRecvShakehand(String ftpSalt) {
            // Saves the handshake with this device as the old phone, then stores the salt on the
            // object only. The salt is not written to preferences.
            saveAttrToPref(false);
            this.ftpSalt = ftpSalt;
        }

        /**
         * 保存信息到pref中
         *
         * @param ismNew 是否为新手机
         */
        public void saveAttrToPref(boolean ismNew) {
            // Each n_ and new_ entry describes the new phone, and each o_ and old_ entry the old
            // phone. When ismNew is false, the local self* fields fill the old-phone slots and the
            // another* fields the new-phone slots; when ismNew is true it is the reverse.
            // isNewDevice records which case applied, as the text "true" or "false".
            String selfOsName;
            String anotherOsName;
            String selfModel;
            String anotherModel;
            String selfTypeName;
            String anotherTypeName;
            String selfDeviceVer;
            String anotherDeviceVer;
            String oldVersion;
            String newVersion;
            boolean selfIsSupportArk;
            long selfArkVersionCode;
            long selfArkMinVersionCode;

            // Local variables named self* here always mean the new phone, so the swap below lets
            // one set of put calls serve both roles.
            if (!ismNew) {
                // 说明老手机是self机，而不是another机
                selfTypeName = this.anotherDeviceTypeName;
                anotherTypeName = this.selfDeviceTypeName;
                selfOsName = this.anotherDeviceOsSoftName;
                anotherOsName = this.selfDeviceOsSoftName;
                selfModel = this.anotherDeviceModel;
                anotherModel = this.selfDeviceModel;
                selfDeviceVer = this.anotherOsver;
                anotherDeviceVer = this.selfOsver;
                oldVersion = this.selfversionname;
                newVersion = this.anotherversionname;
                selfIsSupportArk = isAnotherSupportArk;
                selfArkVersionCode = anotherArkVersion;
                selfArkMinVersionCode = anotherArkMinVersion;
            } else {
                selfTypeName = this.selfDeviceTypeName;
                anotherTypeName = this.anotherDeviceTypeName;
                selfOsName = this.selfDeviceOsSoftName;
                anotherOsName = this.anotherDeviceOsSoftName;
                selfModel = this.selfDeviceModel;
                anotherModel = this.anotherDeviceModel;
                selfDeviceVer = this.selfOsver;
                anotherDeviceVer = this.anotherOsver;
                oldVersion = this.anotherversionname;
                newVersion = this.selfversionname;
                selfIsSupportArk = isSelfSupportArk;
                selfArkVersionCode = selfArkVersion;
                selfArkMinVersionCode = selfArkMinVersion;
            }

            // The deviceInfo store takes the session, models, OS versions, app version names and
            // the new phone's ark support and versions.
            ConfigPreferences deviceInfoPref = new NamedPrefs(BackupAppManager.getInstance().getApplication(),
                "deviceInfo");
            deviceInfoPref.putString("cloneSession", session);
            deviceInfoPref.putString("o_model", anotherModel);
            deviceInfoPref.putString("n_model", selfModel);
            deviceInfoPref.putString("n_os", selfDeviceVer);
            deviceInfoPref.putString("o_os", anotherDeviceVer);
            deviceInfoPref.putString("isNewDevice", String.valueOf(ismNew));
            deviceInfoPref.putString("o_versionname", oldVersion);
            deviceInfoPref.putString("n_versionname", newVersion);
            deviceInfoPref.putBoolean("n_ark", selfIsSupportArk);
            deviceInfoPref.putLong("n_ark_version", selfArkVersionCode);
            deviceInfoPref.putLong("n_ark_min_version", selfArkMinVersionCode);

            Application context = BackupAppManager.getInstance().getApplication();

            // 老手机类型名为空时，取老手机型号
            String oldDeviceModel = getOldDeviceModel(anotherModel, context);
            // The old phone's brand falls back to its resolved model when the type name is empty.
            // The new phone's brand falls back to its raw model without lookup. For example, an
            // empty old type name with model "A,1" stores whatever getOldDeviceModel maps "A,1"
            // to.
            String oldBrand = TextUtils.isEmpty(anotherTypeName)
                    ? oldDeviceModel
                    : anotherTypeName;

            // 新手机类型名为空时，取新手机型号
            String newBrand = TextUtils.isEmpty(selfTypeName) ? selfModel : selfTypeName;
            ReportPrefUtil.putStringPref(context, "old_phone_brand", oldBrand);
            ReportPrefUtil.putStringPref(context, "new_phone_brand", newBrand);
            ReportPrefUtil.putStringPref(context, "old_phone_os_version", anotherOsName);
            ReportPrefUtil.putStringPref(context, "new_phone_os_version", selfOsName);
        }

        @Override
        public String toString() {
            // Replaces session, ftpSalt, authHash and authSalt with asterisks. authHashNew and the
            // remaining peer details are not printed at all.
            return "ShakehandInfo{" + "isCompatible=" + isCompatible + ", selfProtVer=" + selfProtVer
                    + ", anotherProtVer=" + anotherProtVer + ", anotherClientInfo=" + anotherClientInfo
                    + ", anotherversioncode='" + anotherversioncode + '\'' + ", anotherversionname='"
                    + anotherversionname + '\'' + ", anotherapksize='" + anotherapksize + '\'' + ", anotherMd5='"
                    + anotherMd5 + '\'' + ", anotherSha256='" + anotherSha256 + '\'' + ", anotherDeviceModel='"
                    + anotherDeviceModel + '\'' + ", anotherOsver='" + anotherOsver + '\'' + ", anothersdkVer='"
                    + anothersdkVer + '\'' + ", anotherisSupportQuavaLix='" + anotherisSupportQuavaLix + '\''
                    + ", anotherNewProtVer='" + anotherNewProtVer + '\'' + ", selfversioncode='" + selfversioncode
                    + '\'' + ", selfversionname='" + selfversionname + '\'' + ", selfapksize='" + selfapksize + '\''
                    + ", selfMd5='" + selfMd5 + '\'' + ", selfSha256='" + selfSha256 + '\'' + ", selfDeviceModel='"
                    + selfDeviceModel + '\'' + ", selfDeviceTypeName='" + selfDeviceTypeName + '\''
                    + ", anotherDeviceTypeName='" + anotherDeviceTypeName + '\'' + ", selfOsver='" + selfOsver + '\''
                    + ", selfsdkVer='" + selfsdkVer + '\'' + ", selfisSupportQuavaLix='" + selfisSupportQuavaLix + '\''
                    + ", selfNewProtVer='" + selfNewProtVer + '\'' + ", upgradeResut='" + upgradeResut + '\''
                    + ", session='******'" + ", ftpSalt='******'" + ", packagename='" + packagename + '\''
                    + ", isSupportSenderAuth='" + anotherIsSupportSenderAuth + '\''
                    + ", selfIsSupportArk='" + isSelfSupportArk + '\'' + ", anotherIsSupportArk='"
                    + isAnotherSupportArk + '\'' + ", selfArkVersion='" + selfArkVersion + '\''
                    + ", anotherArkVersion='" + anotherArkVersion + '\'' + ", selfArkMinVersion='"
                    + selfArkMinVersion + '\'' + ", anotherArkMinVersion='" + anotherArkMinVersion + '\''
                    + ", authHash='******'" + ", authSalt='******'" + '}';
        }

        public String getAuthHashNew() {
            return authHashNew;
        }

        public void setAuthHashNew(String authHashNew) {
            this.authHashNew = authHashNew;
        }

        /**
         * Compares the numeric protocol versions only. For example, self 3 against peer 2 gives
         * true, and equal versions give false.
         */
        public boolean isHighVersion() {
            return this.selfProtVer > this.anotherProtVer;
        }
    }

    /**
     * 已登录的账户信息
     *
     */
    public static class LoginedAccountInfo {
        /**
         * LoginedAccountInfo pairs an account name and type as public fields. Only the name is
         * used for comparison.
         */
        public String name;
        public String type;

        /**
         * 构造函数，保存账户的名字和类型
         *
         * @param name 账户名
         * @param type 账户类型
         */
        public LoginedAccountInfo(String name, String type) {
            this.name = name;
            this.type = type;
        }

        /**
         * 判断账户名是否与当前账户一致
         *
         * @param name 帐号名称
         * @return 比较结果
         */
        public boolean checkAccountName(String name) {
            // An empty or null argument gives false, even if the stored name is also empty.
            // Otherwise the match is exact and case-sensitive.
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            return name.equals(this.name);
        }
    }

    /**
     * 设备类型
     */
    public static final int DEVICE_TYPE_UNKNOWN = -1;
    /**
     * ClientInfo.isHwAndroid tests for 0 and isIphone tests for 2. DEVICE_TYPE_UNKNOWN is -1.
     */
    public static final int DEVICE_TYPE_ANDROID_PHONE_HUAWEI = 0;
    public static final int DEVICE_TYPE_ANDROID_PHONE_NOT_HUAWEI = 1;
    public static final int DEVICE_TYPE_IPHONE = 2;

    /**
     * 判断对端设备是ios的关键字
     */
    private static final String IPHONE = "iPhone";

    /**
     * ios设备型号标识中的分隔符
     */
    private static final String IPHONE_DEVICE_TYPE = ",";
    /**
     * These three strings are the keys of the MONITOR map.
     */
    public static final String HANDLE_ONE_DATA_FINISH = "isHandleOneDataTransFinish";
    public static final String ONE_MODULE_RESTORE_FAIL = "isOneModuleRestoreFail";
    public static final String UPLOAD_ONE_MODULE_FINISH = "isUploadOneModuleFinish";
    /**
     * Process-wide flag map shared by every caller of getMonitor. Its initial capacity of 3
     * matches the three keys added below.
     */
    private static final Map<String, Boolean> MONITOR = new HashMap<>(3);

    /**
     * Asset read by IosDeviceNameParser in ShakehandInfo.getOldDeviceModel.
     */
    private static final String CONTROL_STRATEGY_ASSETS_PATH = "configParam/ios_device_name.xml";
    private static final String TAG = "CloneProtDataDefine";

    static {
        // All three flags start as false when the class is first loaded.
        final boolean isHandleOneDataTransFinish = false;
        final boolean isOneModuleRestoreFail = false;
        final boolean isUploadOneModuleFinish = false;
        MONITOR.put(HANDLE_ONE_DATA_FINISH, isHandleOneDataTransFinish);
        MONITOR.put(ONE_MODULE_RESTORE_FAIL, isOneModuleRestoreFail);
        MONITOR.put(UPLOAD_ONE_MODULE_FINISH, isUploadOneModuleFinish);
    }

    /**
     * Returns the map instance itself, not a copy, so a change made by one caller is seen by every
     * other.
     */
    public static Map<String, Boolean> getMonitor() {
        return MONITOR;
    }

    /**
     * 用于记录一个module的额外信息的结构
     *
     */
    public static class ModuleExtraValueInfo {
        /**
         * 每个变量是为了记录，每个module的关键字段。
         */
        public static final int MODULE_NAME_INDEX = 0;
        /**
         * Give positions 0, 1 and 2 to module name, public key and certificate, in that order,
         * matching the constructor's parameter order.
         */
        public static final int PUBLIC_KEY_INDEX = 1;
        public static final int CERTIFICATE_INDEX = 2;
        public String publicKey;
        public String moduleName;
        public String certificate;

        /**
         * 构造其他字段
         *
         * @param moduleName moduleName
         * @param publicKey publicKey
         * @param certificate certificate
         */
        public ModuleExtraValueInfo(String moduleName, String publicKey, String certificate) {
            this.moduleName = moduleName;
            this.publicKey = publicKey;
            this.certificate = certificate;
        }

        public String getCertificate() {
            return certificate;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getPublicKey() {
            return publicKey;
        }
    }
}
