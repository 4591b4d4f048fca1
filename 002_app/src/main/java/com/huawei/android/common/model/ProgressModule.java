/*
 * Tracks the backup or transfer progress of one module or app and builds reports from those
 * counts. Callers fill the counters and sizes through the setters or addSuccess, then read them
 * back as a display name, a JSON progress or report string, or statistics JSON from getBiResult.
 * Identity in equals and hashCode uses only logicName and isNormal, so two records for the same
 * module in the same category match however far each has progressed. The copy constructor carries
 * over only the identity, counter and size fields, and every other field starts from its default.
 */
package com.huawei.android.common.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.service.logic.BackupObject;

import app.resources.BackupAppManager;

import app.log.Logger2;

import app.backup2.SpaceCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.clone2.CloneUiUtil;
import app.clone2.FileHelper;

/**
 * Serializable, so the field set affects serialized form; serialVersionUID is pinned so that
 * adding fields does not change it.
 */
public class ProgressModule implements Serializable {
    public static final int APP_TYPE_ADD = 1;
    public static final int APP_TYPE_UPDATE = 0;
    /**
     * Default for installTime, assigned by both constructors.
     */
    public static final long INSTALL_TIME = 0L;
    private static final String TAG = "ProgressModule";
    private static final long serialVersionUID = 435626111207073944L;
    private String appName;
    private int versionCode;
    private String versionName;
    private String drawable;
    private int appInstallStatus;
    private boolean isNormal;
    private boolean isDataDamaged;
    private IRemoteClientCallback msgCallback;
    private boolean isGrantPermission;
    private boolean is32BitApp;
    private boolean isInstallSuc;
    private long transportedSize;
    private long transTime;
    private long totalTransTime;
    private long restoreTime;
    private long totalRestoreTime;
    private long restoreSize;
    private long realAppDataCurSize;
    private long realAppDataTotalSize;

    private long installTime;
    private int appExeType;
    private int errorCode;
    private String encryptInfo;
    private int greyDisplayAppType;
    private long twinDataSize;
    private long systemMediaSize;
    private boolean isStartDownload;
    private long startTransTime;
    private boolean isAddToWish;
    private long decryptCurNum;
    private long decryptTotalNum;
    private int backuped;
    private long dataSize;
    private int state;
    private int total;
    private int success;
    private long realSize;
    private String logicName;
    private int displayNameStrId;
    private int type;
    private int uncheckNum;
    private long uncheckSize;
    private int drawableId;
    private int tarSuccess;
    private int newApp;
    private int completed;
    private int received;
    private int receiveFileNum;
    private long appDataSize;
    private String ftpPath;
    private ArrayList<String> uploadList;

    /**
     * Sets the same defaults as the field initial values would, except for drawable, isNormal and
     * isGrantPermission, which start as "" and true rather than null and false.
     */
    public ProgressModule() {
        drawable = "";
        isNormal = true;
        isDataDamaged = false;
        msgCallback = null;
        isGrantPermission = true;
        is32BitApp = false;
        transportedSize = 0;
        transTime = 0;
        totalTransTime = 0;
        restoreTime = 0;
        totalRestoreTime = 0;
        restoreSize = 0;
        realAppDataCurSize = 0;
        realAppDataTotalSize = 0;
        installTime = INSTALL_TIME;
    }

    /**
     * Repeats the no-arg defaults first, then copies only logicName, type, state, completed,
     * total, success, displayNameStrId, drawableId, realSize and isNormal. Fields such as appName,
     * errorCode, ftpPath, uploadList and msgCallback keep their defaults and must be set again if
     * the copy needs them.
     */
    public ProgressModule(ProgressModule copy) {
        drawable = "";
        isNormal = true;
        isDataDamaged = false;
        msgCallback = null;
        isGrantPermission = true;
        is32BitApp = false;
        transportedSize = 0;
        transTime = 0;
        totalTransTime = 0;
        restoreTime = 0;
        totalRestoreTime = 0;
        restoreSize = 0;
        realAppDataCurSize = 0;
        realAppDataTotalSize = 0;
        installTime = INSTALL_TIME;
        logicName = copy.logicName;
        type = copy.type;
        state = copy.state;
        completed = copy.completed;
        total = copy.total;
        success = copy.success;
        displayNameStrId = copy.displayNameStrId;
        drawableId = copy.drawableId;
        realSize = copy.realSize;
        isNormal = copy.isNormal;
    }

    /**
     * Counts one more success with no upper bound against total or completed; getBiResult clamps
     * the value when it builds its report.
     */
    public void addSuccess() {
        success++;
    }

    public void addSuccess(int num) {
        success += num;
    }

    /**
     * Passes ftpPath as it stands, so a path that was never set reaches FileHelper as null.
     */
    public void deleteFtpFile() {
        FileHelper.deleteFile(ftpPath);
    }

    @Override
    public boolean equals(Object o) {
        // Returns false whenever this logicName is null, even for the same object. Otherwise two
        // records match when logicName and isNormal are both equal, whatever their progress
        // counters hold.
        if (o instanceof ProgressModule) {
            ProgressModule copy = (ProgressModule) o;
            if (logicName != null && logicName.equals(copy.logicName) && isNormal == copy.isNormal) {
                return true;
            }
        }
        return false;
    }

    public long getAppDataSize() {
        return appDataSize;
    }

    public void setAppDataSize(long appDataSize) {
        this.appDataSize = appDataSize;
    }

    public int getAppExeType() {
        return appExeType;
    }

    public void setAppExeType(int appExeType) {
        this.appExeType = appExeType;
    }

    public int getAppInstallStatus() {
        return appInstallStatus;
    }

    public void setAppInstallStatus(int appInstallStatus) {
        this.appInstallStatus = appInstallStatus;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The path is derived from logicName on each call rather than stored.
     */
    public String getAppPath() {
        return CloneUiUtil.getApkPath(getLogicName());
    }

    public int getBackuped() {
        return backuped;
    }

    public void setBackuped(int backuped) {
        this.backuped = backuped;
    }

    public String getBiResult() {
        // Holds exactly five keys. Because a HashMap gives no key order, the order of keys in the
        // JSON output is not fixed.
        HashMap<String, String> result = new HashMap<>(5);
        result.put("TYPE", String.valueOf(type));
        // SUC is success capped at completed. For example, success 7 and completed 5 gives SUC 5.
        int suc = success > completed ? completed : success;
        result.put("SUC", String.valueOf(suc));
        result.put("CPLD", String.valueOf(completed));
        // FAIL is completed minus success, floored at 0. With success 3 and completed 5 this gives
        // FAIL 2; with success 7 and completed 5 it gives 0, not -2.
        int fail = completed - success > 0 ? completed - success : 0;
        result.put("FAIL", String.valueOf(fail));
        result.put("ERR", String.valueOf(errorCode));
        // Gson writes the map as a JSON object whose values are all strings, for example numbers
        // written as "5" rather than 5.
        Gson gson = new Gson();
        return gson.toJson(result);
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getDecryptCurNum() {
        return decryptCurNum;
    }

    public void setDecryptCurNum(long decryptCurNum) {
        this.decryptCurNum = decryptCurNum;
    }

    public long getDecryptTotalNum() {
        return decryptTotalNum;
    }

    public void setDecryptTotalNum(long decryptTotalNum) {
        this.decryptTotalNum = decryptTotalNum;
    }

    public int getDisplayNameStrId() {
        return displayNameStrId;
    }

    public void setDisplayNameStrId(int displayNameStrId) {
        this.displayNameStrId = displayNameStrId;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getEncryptInfo() {
        return encryptInfo;
    }

    public void setEncryptInfo(String encryptInfo) {
        this.encryptInfo = encryptInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public int getGreyDisplayAppType() {
        return greyDisplayAppType;
    }

    public void setGreyDisplayAppType(int greyDisplayAppType) {
        this.greyDisplayAppType = greyDisplayAppType;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /**
     * Types 507 and 526 take their name from appName, which may be null if it was never set. Every
     * other type goes through the resource lookup below.
     */
    public String getItemDisplayName() {
        int typeItem = type;
        if (typeItem == 507 || typeItem == 526) {
            return appName;
        }
        // logicName is the fallback, returned unchanged when the string resource displayNameStrId
        // does not exist.
        String displayName = logicName;
        try {
            // Reads the resource through the application singleton, so BackupAppManager must hold
            // an application before this is called.
            displayName = SpaceCache.getModuleDisplayName(logicName, BackupAppManager.getInstance().getApplication().getResources().getString(displayNameStrId));
        } catch (Resources.NotFoundException ex) {
            Logger2.warn(TAG, "getItemDisplayName fail NotFoundException");
        }
        return displayName;
    }

    /**
     * Builds a JSON object with the app name and grey display type. If put throws, the error is
     * logged and whatever was already added is still returned, so the caller always gets a JSON
     * string and never an empty one.
     */
    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", appName).put("grey_display_type", greyDisplayAppType);
        } catch (JSONException jsonError) {
            Logger2.error(TAG, "getJsonString error ", appName);
        }
        return json.toString();
    }

    public String getLogicName() {
        return logicName;
    }

    public void setLogicName(String logicName) {
        this.logicName = logicName;
    }

    public IRemoteClientCallback getMsgCallback() {
        return msgCallback;
    }

    public void setMsgCallback(IRemoteClientCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    /**
     * Despite the is prefix, this returns the int stored by setNewApp, not a boolean.
     */
    public int isNewApp() {
        return newApp;
    }

    public void setNewApp(int newApp) {
        this.newApp = newApp;
    }

    public long getRealAppDataCurSize() {
        return realAppDataCurSize;
    }

    public void setRealAppDataCurSize(long realAppDataCurSize) {
        this.realAppDataCurSize = realAppDataCurSize;
    }

    public long getRealAppDataTotalSize() {
        return realAppDataTotalSize;
    }

    public void setRealAppDataTotalSize(long realAppDataTotalSize) {
        this.realAppDataTotalSize = realAppDataTotalSize;
    }

    public long getRealSize() {
        return realSize;
    }

    public void setRealSize(long realSize) {
        this.realSize = realSize;
    }

    /**
     * Builds a JSON object with the logic name, success count, completed count and real size.
     * Unlike getJsonString and getWishInfoJsonString, a JSONException here returns "" instead of a
     * partly filled object, so callers must handle an empty result.
     */
    public String getReportInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", logicName);
            // Reads the raw success count, which is not clamped to completed as it is in
            // getBiResult.
            json.put("suc", getSuccess());
            json.put("completed", completed);
            json.put("size", realSize);
            return json.toString();
        } catch (JSONException jsonError) {
            Logger2.info(TAG, "wrong get report.");
            return "";
        }
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public int getReceiveFileNum() {
        return receiveFileNum;
    }

    public void setReceiveFileNum(int receiveFileNum) {
        this.receiveFileNum = receiveFileNum;
    }

    public long getRestoreSize() {
        return restoreSize;
    }

    public void setRestoreSize(long restoreSize) {
        this.restoreSize = restoreSize;
    }

    public long getRestoreTime() {
        return restoreTime;
    }

    public void setRestoreTime(long restoreTime) {
        this.restoreTime = restoreTime;
    }

    public long getStartTransTime() {
        return startTransTime;
    }

    public void setStartTransTime(long startTransTime) {
        this.startTransTime = startTransTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public long getSystemMediaSize() {
        return systemMediaSize;
    }

    public void setSystemMediaSize(long systemMediaSize) {
        this.systemMediaSize = systemMediaSize;
    }

    public int getTarSuccess() {
        return tarSuccess;
    }

    public void setTarSuccess(int tarSuccess) {
        this.tarSuccess = tarSuccess;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getTotalRestoreTime() {
        return totalRestoreTime;
    }

    public void setTotalRestoreTime(long totalRestoreTime) {
        this.totalRestoreTime = totalRestoreTime;
    }

    public long getTotalTransTime() {
        return totalTransTime;
    }

    public void setTotalTransTime(long totalTransTime) {
        this.totalTransTime = totalTransTime;
    }

    public long getTransTime() {
        return transTime;
    }

    public void setTransTime(long transTime) {
        this.transTime = transTime;
    }

    public long getTransportedSize() {
        return transportedSize;
    }

    public void setTransportedSize(long transportedSize) {
        this.transportedSize = transportedSize;
    }

    public long getTwinDataSize() {
        return twinDataSize;
    }

    public void setTwinDataSize(long twinDataSize) {
        this.twinDataSize = twinDataSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUncheckNum() {
        return uncheckNum;
    }

    public void setUncheckNum(int uncheckNum) {
        this.uncheckNum = uncheckNum;
    }

    public long getUncheckSize() {
        return uncheckSize;
    }

    public void setUncheckSize(long uncheckSize) {
        this.uncheckSize = uncheckSize;
    }

    public ArrayList<String> getUploadList() {
        return uploadList;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show through getUploadList.
     */
    public void setUploadList(ArrayList<String> uploadList) {
        this.uploadList = uploadList;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Built the same way as getJsonString, with the wish flag in place of the grey display type,
     * and on a JSONException it likewise logs the error and returns the partly filled object.
     */
    public String getWishInfoJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", appName).put("is_add_to_wish", isAddToWish);
        } catch (JSONException jsonError) {
            Logger2.error(TAG, "getJsonString error ", appName);
        }
        return json.toString();
    }

    @Override
    public int hashCode() {
        // Matches equals: equal records share logicName and isNormal, so they hash alike. When
        // isNormal is true the hash is shifted right by one, for example 10 becomes 5, while false
        // keeps 10. A null logicName hashes to 0.
        return logicName == null ? 0 : logicName.hashCode() >> (isNormal ? 1 : 0);
    }

    public boolean is32BitApp() {
        return is32BitApp;
    }

    public void setIs32BitApp(boolean is32Bit) {
        is32BitApp = is32Bit;
    }

    public boolean isAddToWish() {
        return isAddToWish;
    }

    public void setAddToWish(boolean isAdded) {
        isAddToWish = isAdded;
    }

    /**
     * Returns true when both counters are still 0, so a module that has not started yet reads as
     * all completed.
     */
    public boolean isAllCompleted() {
        return total == completed;
    }

    public boolean isAppModule() {
        return getType() == 507;
    }

    /**
     * Returns false for a null or empty argument before comparing. A record whose own logicName is
     * null therefore never matches.
     */
    public boolean isCurrentModule(String logicName) {
        if (TextUtils.isEmpty(logicName)) {
            return false;
        }
        return logicName.equals(this.logicName);
    }

    public boolean isDataDamaged() {
        return isDataDamaged;
    }

    public void setDataDamaged(boolean isDamaged) {
        isDataDamaged = isDamaged;
    }

    public boolean isGrantPermission() {
        return isGrantPermission;
    }

    public void setGrantPermission(boolean isGrant) {
        isGrantPermission = isGrant;
    }

    public boolean isInstallSuc() {
        return isInstallSuc;
    }

    public void setInstallSuc(boolean isSuc) {
        isInstallSuc = isSuc;
    }

    /**
     * Media classification is decided by BackupObject from logicName alone.
     */
    public boolean isMediaModule() {
        return BackupObject.isMediaModule(getLogicName());
    }

    public boolean isNormal() {
        return isNormal;
    }

    /**
     * isNormal is part of equals and hashCode, so changing it on a record already stored in a
     * HashSet or used as a HashMap key puts it in the wrong bucket.
     */
    public void setNormal(boolean normalCategory) {
        isNormal = normalCategory;
    }

    public boolean isStartDownload() {
        return isStartDownload;
    }

    public void setStartDownload(boolean isStartDownload) {
        this.isStartDownload = isStartDownload;
    }
}
