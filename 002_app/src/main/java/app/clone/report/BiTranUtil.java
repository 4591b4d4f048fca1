/*
 * Builds and sends analytics events for the phone-to-phone data transfer flow. Most public report
 * methods return at once on a null Context, start a fresh ParamBuilder, fill it from a shared
 * helper (fillCommonParams, buildCommonMap, buildNewDeviceMap, buildOldDeviceMap or
 * buildDeviceInfoMap), add event-specific keys, and send it with a numeric event id. Session id,
 * peer models, OS values and version names come from the "deviceInfo" NamedPrefs, so those keys
 * must be written earlier in the flow or the defaults such as "0" are sent. reportCloneSummary and
 * reportCloneError instead build a Gson JsonObject and pass it to a ReportSender.
 */
package app.clone.report;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import app.clone2.DataCache;
import config.ConfigPreferences;
import app.log.Logger2;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;
import app.sender.ReportSender;
import app.ui.UiUtil;
import com.google.gson.JsonObject;
import com.huawei.android.common.model.ProgressModule;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 迁移相关的埋点上报工具类
 * 
 */
public class BiTranUtil {
    /**
     * Log tag passed to every Logger2 call in this class.
     */
    private static final String TAG = "BiTranUtil";

    /**
     * 新机入口类型 107
     * 
     */
    public static void reportNewPhoneEntry(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // Passing true makes this the only caller that lets fillCommonParams add entry_type; every
        // other fillCommonParams caller here passes false.
        fillCommonParams(true, paramBuilder);
        paramBuilder.send(context, 107);
    }

    /**
     * 统计迁移内容 108
     * 
     */
    public static void reportTransInfo(Context context, Map<String, String> contents) {
        if (context == null) {
            return;
        }
        // A null map sends nothing, while an empty map still sends event 108 with no keys added.
        if (contents != null) {
            ParamBuilder paramBuilder = new ParamBuilder();
            // The caller's keys go in as given; no common fields such as sid or TS are added for
            // this event.
            paramBuilder.putAll(contents);
            paramBuilder.send(context, 108);
            Logger2.debug(TAG, "recordTransContent content = ", paramBuilder.toJson());
        }
    }

    /**
     * 统计 扫码成功 140
     * 
     */
    public static void reportConnectStart(Context context, String newPhoneModel,
            String cloneType) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // This device's own Build values fill the o_ keys, and the new-phone model comes from the
        // caller.
        paramBuilder.putAll(buildOldDeviceMap(context));
        paramBuilder.put("n_model", newPhoneModel);
        paramBuilder.put("CLONE_TYPE", cloneType);
        Logger2.debug(TAG, "reportScanQRSuccess report = ", paramBuilder.toJson());
        paramBuilder.send(context, 140);
    }

    /**
     * 统计 旧机提示不支持 183
     */
    public static void reportKnowClick(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildCommonMap(context));
        Logger2.debug(TAG, "reportOldPhoneTipsNotSupport report = ", paramBuilder.toJson());
        paramBuilder.send(context, 183);
    }

    /**
     * 统计 蓝牙连接成功 174
     *
     */
    public static void reportBluetoothLinkedSuccess(Context context) {
        // The prefs are opened on the Application from BackupAppManager rather than on the passed
        // context, and this happens before the null check.
        ConfigPreferences namedPreferences = new NamedPrefs(BackupAppManager.getInstance().getApplication(),
                "deviceInfo");

        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // A missing isNewDevice entry is reported as "true".
        String isNewDevice = namedPreferences.getString("isNewDevice", "true");
        paramBuilder.putAll(buildCommonMap(context));
        paramBuilder.put("is_new_device", isNewDevice);
        Logger2.debug(TAG, "reportBluetoothLinkedSuccess report = ", paramBuilder.toJson());
        paramBuilder.send(context, 174);
    }

    /**
     * 统计 单个模块加载时间 143
     * 
     */
    public static void reportOneModuleLoadTime(Context context, int module, long time) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // buildDeviceInfoMap supplies sid, both models, both OS values and TS from prefs. The time
        // and module number are added as decimal strings, e.g. 1500 becomes "1500", with no unit
        // conversion.
        paramBuilder.putAll(buildDeviceInfoMap(context));
        paramBuilder.put("TIME", String.valueOf(time));
        paramBuilder.put("TYPE", String.valueOf(module));
        Logger2.debug(TAG, "reportOneModuleLoadTime report = ", paramBuilder.toJson());
        paramBuilder.send(context, 143);
    }

    /**
     * 统计 单个模块传输时间 144
     * 
     */
    public static void reportOneModuleTransTime(Context context, String module, long time) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildDeviceInfoMap(context));
        paramBuilder.put("TIME", String.valueOf(time));
        // Unlike event 143, the module is identified by name under moduleName rather than by a
        // TYPE number.
        paramBuilder.put("moduleName", module);
        Logger2.debug(TAG, "reportOneModuleTransTime report = ", paramBuilder.toJson());
        paramBuilder.send(context, 144);
    }

    /**
     * 统计 单个模块恢复时间 145
     * 
     */
    public static void reportOneModuleRestoreTime(Context context, String module, long time) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildDeviceInfoMap(context));
        paramBuilder.put("TIME", String.valueOf(time));
        paramBuilder.put("moduleName", module);
        Logger2.debug(TAG, "reportOneModuleRestoreTime report = ", paramBuilder.toJson());
        paramBuilder.send(context, 145);
    }

    /**
     * 统计 恢复失败 146
     * 
     */
    public static void reportRestoreFail(Context context, int sucCount, int failCount) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // buildNewDeviceMap has no sid, so the session id is read from cloneSession here,
        // defaulting to "0".
        paramBuilder.putAll(buildNewDeviceMap(context));
        NamedPrefs namedPreferences = new NamedPrefs(context, "deviceInfo");
        paramBuilder.put("sid", namedPreferences.getString("cloneSession", "0"));
        paramBuilder.put("SUC", String.valueOf(sucCount));
        paramBuilder.put("FAIL", String.valueOf(failCount));
        // CPLD is the plain sum, e.g. 8 succeeded and 2 failed gives "10". An int sum above
        // Integer.MAX_VALUE wraps to a negative value.
        paramBuilder.put("CPLD", String.valueOf(sucCount + failCount));
        Logger2.debug(TAG, "reportRestoreFail report = ", paramBuilder.toJson());
        paramBuilder.send(context, 146);
    }

    /**
     * 统计 应用恢复失败 147
     * 
     */
    public static void reportAppRestoreFail(Context context, ProgressModule module) {
        // The module is null-checked here because its getters are called directly below.
        if (context == null || module == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildNewDeviceMap(context));
        // The module's logic name is sent as package_name, and its version and error codes as
        // decimal strings.
        paramBuilder.put("package_name", module.getLogicName());
        paramBuilder.put("app_version", String.valueOf(module.getVersionCode()));
        paramBuilder.put("ERR", String.valueOf(module.getErrorCode()));
        Logger2.debug(TAG, "reportAppRestoreFail report = ", paramBuilder.toJson());
        paramBuilder.send(context, 147);
    }

    /**
     * 统计 开始传输 148
     * 
     */
    public static void reportStartTransfer(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildNewDeviceMap(context));
        Logger2.debug(TAG, "reportStartTransfer report = ", paramBuilder.toJson());
        paramBuilder.send(context, 148);
    }

    /**
     * 统计 恢复取消 149
     * 
     */
    public static void reportRestoreCancel(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildNewDeviceMap(context));
        Logger2.debug(TAG, "reportRestoreCancel report = ", paramBuilder.toJson());
        paramBuilder.send(context, 149);
    }

    /**
     * 统计 成功失败个数 280
     * 
     */
    public static void reportSpeed(Context context, int sucCount, int failCount) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // Only the two counts are sent, with no device, session or timestamp fields.
        paramBuilder.put("SUC", String.valueOf(sucCount));
        paramBuilder.put("FAIL", String.valueOf(failCount));
        paramBuilder.send(context, 280);
    }

    /**
     * 获取模块迁移状态码
     */
    public static int getFailType(ProgressModule module) {
        // Only error code 2 passes through, and any other code, including 0, maps to 0.
        // fillModuleInfo uses this as FAIL for type 527. A null module throws
        // NullPointerException.
        return module.getErrorCode() == 2 ? 2
                : 0;
    }

    /**
     * get the failed count, including both error and skipped
     */
    public static int countFailed(ProgressModule module) {
        // A module reported as normal counts zero failures, whatever its counts say.
        if (module.isNormal()) {
            return 0;
        }
        // For example, completed 10 and success 7 gives 3. Success above completed gives a
        // negative difference, which is clamped to 0.
        int failed = module.getCompleted() - module.getSuccess();
        return failed > 0 ? failed : 0;
    }

    /**
     * get the error code, 10 when the module is abnormal without an error code
     */
    public static int resolveErrorCode(ProgressModule module) {
        // A normal module returns its error code as is. An abnormal one keeps a nonzero code, e.g.
        // 4 stays 4, and an abnormal one with code 0 gets 10.
        if (module.isNormal() || module.getErrorCode() != 0) {
            return module.getErrorCode();
        } else {
            return 10;
        }
    }

    /**
     * 启动上报 104
     * 
     */
    public static void reportAppLaunch() {
        // The Application from BackupAppManager is the context here, so there is no null check.
        Application application = BackupAppManager.getInstance().getApplication();
        ParamBuilder paramBuilder = new ParamBuilder();
        fillCommonParams(false, paramBuilder);
        paramBuilder.send(application, 104);
    }

    /**
     * 默认入口类型 106
     * 
     */
    public static void reportDefaultEntry(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // Passing false leaves out entry_type. The payload matches reportBasicEntry, and only the
        // event id differs.
        fillCommonParams(false, paramBuilder);
        paramBuilder.send(context, 106);
    }

    /**
     * 基础入口类型 105
     * 
     */
    public static void reportBasicEntry(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        fillCommonParams(false, paramBuilder);
        paramBuilder.send(context, 105);
    }

    /**
     * OOBE蓝牙入口类型 105
     * 
     */
    public static void reportOobeBleEntry(Context context) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        fillCommonParams(false, paramBuilder);
        // This is put after fillCommonParams has already put the session id under sid. The payload
        // differs from reportBasicEntry's, which has the same id 105, only in this sid value.
        paramBuilder.put("sid", "OobeBle");
        paramBuilder.send(context, 105);
    }

    /**
     * 模块迁移进度 115
     * 
     */
    public static void reportModuleTransProgress(Context context, ProgressModule module) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // On a null module, fillModuleInfo only logs, and the event below is still sent with no
        // module keys.
        fillModuleInfo(module, paramBuilder);
        paramBuilder.send(context, 115);
    }

    /**
     * 模块加载进度 114
     * 
     */
    public static void reportModuleLoadProgress(Context context, ProgressModule module) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // The payload is the same as reportModuleTransProgress; only the event id differs.
        fillModuleInfo(module, paramBuilder);
        paramBuilder.send(context, 114);
    }

    /**
     * 断开连接 138
     * 
     */
    public static void reportEvent(Context context, String type) {

        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // These are the four fields buildOldDeviceMap produces, put one by one, followed by the
        // failure type from the caller.
        paramBuilder.put("o_model", Build.MODEL);
        paramBuilder.put("o_os", Build.VERSION.RELEASE);
        paramBuilder.put("ver", BiUtil.getAppVersionCode(context));
        paramBuilder.put("TS", "TS:" + System.currentTimeMillis());
        paramBuilder.put("connect_fail_type", type);
        Logger2.debug(TAG, "reportDisconnect report = ", paramBuilder.toJson());
        paramBuilder.send(context, 138);
    }

    /**
     * 模块传输时断开连接 139
     * 
     */
    public static void reportModuleDisconnect(Context context, String moduleName, int msgType) {

        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // Models, OS values and version names come from prefs. The session id and isNewDevice are
        // read from the same "deviceInfo" store below.
        paramBuilder.putAll(buildNewDeviceMap(context));
        ConfigPreferences namedPreferences = new NamedPrefs(context, "deviceInfo");
        paramBuilder.put("sid", namedPreferences.getString("cloneSession", "0"));
        paramBuilder
                .put("is_new_device",
                        namedPreferences.getString("isNewDevice", "true"));
        // A null module name is sent as an empty string rather than skipped.
        if (moduleName != null) {
            paramBuilder.put("transModule", moduleName);
        } else {
            paramBuilder.put("transModule", "");
        }

        // The message type is sent as a decimal string, e.g. 3 becomes "3".
        paramBuilder.put("disconnectType", String.valueOf(msgType));
        Logger2.debug(TAG, "reportDisconnect report = ", paramBuilder.toJson());
        paramBuilder.send(context, 139);
    }

    /**
     * 连接取消 141
     * 
     */
    public static void reportCancel(Context context, String n_model) {

        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();

        // This device fills the o_ keys, and the peer model comes from the caller's n_model.
        paramBuilder.putAll(buildOldDeviceMap(context));
        paramBuilder.put("n_model", n_model);

        Logger2.debug(TAG, "reportConnectCancel report = ", paramBuilder.toJson());

        paramBuilder.send(context, 141);
    }

    /**
     * connect 时间 142
     * 
     */
    public static void reportShakeHandTime(Context context, long time) {

        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildOldDeviceMap(context));

        // The peer's stored values add sid, n_model and n_os, which are keys the old-device map
        // does not contain. Each defaults to "0".
        ConfigPreferences namedPreferences = new NamedPrefs(context, "deviceInfo");

        paramBuilder.put("sid",
                namedPreferences.getString("cloneSession", "0"));
        paramBuilder.put("n_model", namedPreferences.getString("n_model", "0"));
        paramBuilder.put("n_os", namedPreferences.getString("n_os", "0"));
        // The connect time is sent raw, with no conversion to minutes as in the transfer-time
        // events.
        paramBuilder.put("connect_time", String.valueOf(time));

        Logger2.debug(TAG, "reportConnectTime report = ", paramBuilder.toJson());
        paramBuilder.send(context, 142);
    }

    /**
     * 统计 传输时间 133
     * 
     */
    public static void reportTransTime(Context context, long transferTime, String data_totalSize) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // The quick_transfer flag is DataCache's cancelled state as "true" or "false".
        paramBuilder.put("quick_transfer", String.valueOf(DataCache.getInstance().isCancelled()));

        // For example, 90,000 ms becomes "1.50minute".
        String time = formatMinutes(transferTime);
        paramBuilder.put("transfer_time", time);
        paramBuilder.put("data_total_size", data_totalSize);
        Logger2.debug(TAG, "recordTransferTime report = ", paramBuilder.toJson());
        paramBuilder.send(context, 133);
    }

    /**
     * 统计 迁移完成时间 134
     * 
     */
    public static void reportCloneFinishTime(Context context, long time, String data_totalSize) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("quick_transfer", String.valueOf(DataCache.getInstance().isCancelled()));

        // The same conversion is used as for transfer time, e.g. 150,000 ms gives "2.50minute".
        String timing = formatMinutes(time);

        paramBuilder.put("total_time", timing);
        paramBuilder.put("data_total_size", data_totalSize);
        Logger2.debug(TAG, "recordCloneFinishTime report = ", paramBuilder.toJson());
        paramBuilder.send(context, 134);
    }


    /**
     * 统计时间转为n分钟格式
     * 
     */
    public static String formatMinutes(long time) {
        // The pattern gives at least one integer digit and exactly two decimals. The decimal
        // separator follows the default locale's DecimalFormat symbols.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // Dividing by the double 60000.0 keeps fractional minutes: 90,000 ms gives 1.5, 45,000
        // gives 0.75 and 0 gives "0.00minute".
        double timeNode = time / (1000.0 * 60);

        String minute = decimalFormat.format(timeNode) + "minute";
        return minute;
    }


    /**
     * 上报迁移错误信息
     * 
     */
    public static void reportCloneError(int errCode, Context context, ReportSender msgSender) {
        // There is no null check here. The context goes straight to NamedPrefs, and msgSender must
        // not be null.
        NamedPrefs deviceInfoPreferences = new NamedPrefs(context,
                "deviceInfo");
        JsonObject dataJson = new JsonObject();
        dataJson.addProperty("errCode", errCode);
        dataJson.addProperty(
                "session",
                deviceInfoPreferences.getString("cloneSession",
                        "0"));
        // subErrCode is 0 only when errCode is 1, and 1 for every other code.
        int subErrCode = 0;
        if (errCode == 1) {
            subErrCode = 0;
        } else {
            subErrCode = 1;
        }
        dataJson.addProperty("subErrCode", subErrCode);
        fillDeviceInfo(dataJson, deviceInfoPreferences);
        // These three fields are always sent as fixed zeros.
        dataJson.addProperty("vpnState", 0);
        dataJson.addProperty("load", 0);
        dataJson.addProperty("Chip110XInfo", 0);
        // cellState is 1 when wifi_state is stored as true; a missing entry counts as false and
        // gives 0.
        dataJson.addProperty(
                "cellState",
                deviceInfoPreferences.getBoolean("wifi_state", false) ? 1 : 0);
        Logger2.debug(TAG, "send msg to report:", dataJson.toString());
        // The report is sent under a fixed key and numeric id, with the JSON serialized to a
        // string.
        msgSender.sendReport("KEY_PHONECLONE",
                909002093, dataJson.toString());
    }

    /**
     * 上报迁移汇总信息
     * 
     */
    public static void reportCloneSummary(Context context) {
        // The summary is skipped for a null context or when UiUtil.supportsNewEmui() is false.
        // Otherwise it is also skipped when DataCache's record count is exactly 5.
        if (context == null || !UiUtil.supportsNewEmui()) {
            return;
        } else {
            int count = DataCache.getInstance().getRecordCount();
            if (count == 5) {
                return;
            }
        }
        // This placeholder is replaced by the stored clone_result before it is used.
        int errCode = 0;
        JsonObject dataJson = new JsonObject();
        NamedPrefs deviceInfoPreferences = new NamedPrefs(context,
                "deviceInfo");
        fillDeviceInfo(dataJson, deviceInfoPreferences);
        dataJson.addProperty(
                "session",
                deviceInfoPreferences.getString("cloneSession",
                        "0"));
        // total_size bytes become whole megabytes, e.g. 5,242,880 gives 5.
        dataJson.addProperty(
                "data",
                toMegabytes(deviceInfoPreferences
                        .getLong("total_size")));
        // The transfer time goes through toSeconds, so a stored time of a day or more is reported
        // as 0.
        dataJson.addProperty("time",
                toSeconds(deviceInfoPreferences.getLong("trans_time")));
        // Both band times are measured from time_start. For example, a start of 1000 and a 5G time
        // of 4500 gives 3500 ms, which is 3 s.
        long connectTime25g = deviceInfoPreferences.getLong("time_5G")
                - deviceInfoPreferences.getLong("time_start");
        long connectTime2g = deviceInfoPreferences.getLong("time_24G")
                - deviceInfoPreferences.getLong("time_start");
        // A difference of zero or less is clamped to 0 before the conversion.
        if (connectTime2g <= 0) {
            connectTime2g = 0;
        }
        dataJson.addProperty("connTime2", toSeconds(connectTime2g));
        if (connectTime25g <= 0) {
            connectTime25g = 0;
        }
        dataJson.addProperty("connTime5",
                toSeconds(connectTime25g));
        // time_160 is used as stored, not relative to time_start, and it also decides reqbw below.
        long received160Bandwidth = deviceInfoPreferences
                .getLong("time_160");
        dataJson.addProperty("connTime160",
                toSeconds(received160Bandwidth));
        dataJson.addProperty("loadTime",
                toSeconds(deviceInfoPreferences.getLong("import_time")));
        dataJson.addProperty("fileCnt",
                deviceInfoPreferences.getLong("file_count"));
        dataJson.addProperty("channel", 0);
        long requestedBandwidth = 0L;
        // reqbw is 8 when any positive time_160 is stored, and 0 otherwise.
        if (received160Bandwidth > 0) {
            requestedBandwidth = 8L;
        }
        dataJson.addProperty("reqbw", requestedBandwidth);
        dataJson.addProperty("rspbw", 0);
        dataJson.addProperty("assocTime", 0);
        dataJson.addProperty("endbw",
                deviceInfoPreferences.getInt("key_endbw"));
        // The stored clone_result is sent as ret and also decides whether a follow-up error report
        // is sent.
        errCode = deviceInfoPreferences.getInt("clone_result", 0);
        dataJson.addProperty("ret", errCode);
        dataJson.addProperty("state",
                deviceInfoPreferences.getInt("final_status", 0));

        // One sender serves both this summary and the error report below.
        ReportSender msgSender = new ReportSender(context);
        msgSender.sendReport("KEY_PHONECLONE",
                909002072, dataJson.toString());
        Logger2.debug(TAG, "send msg to report:", dataJson.toString());

        // A nonzero result sends a second report (909002093) after the summary. A zero result
        // sends only the summary.
        if (errCode != 0) {
            reportCloneError(errCode, context, msgSender);
        }
    }

    // 将ms转换为秒
    public static long toSeconds(long ms) {
        // The cutoff is one day in milliseconds (86,400,000). For example, 90,500 ms gives 90,
        // while 86,400,000 or more gives 0. A negative input truncates toward zero, so -1500 gives
        // -1.
        final long second = 24 * 60 * 60 * 1000;
        return (ms < second) ? (ms / 1000) : 0;
    }

    // 将byte转换成mb
    public static long toMegabytes(long bytes) {
        // Integer division drops the remainder, e.g. 1,048,575 bytes gives 0 and 3,145,728 gives
        // 3.
        final long megaByte = 1 * 1024 * 1024;
        return bytes / megaByte;
    }

    // 根据新旧机填充对端机型及系统
    public static void fillDeviceInfo(JsonObject dataJson, NamedPrefs deviceInfoPreferences) {
        // Only the exact string "true" marks this device as the new phone. In that case the peer
        // fields come from the o_ keys, and otherwise from the n_ keys, with missing values sent
        // as "0".
        int isNewPhone = "true".equals(deviceInfoPreferences.getString("isNewDevice")) ? 1 : 0;
        dataJson.addProperty("isNewPhone", isNewPhone);
        if (isNewPhone != 0) {
            dataJson.addProperty("model", deviceInfoPreferences.getString("o_model", "0"));
            dataJson.addProperty("peerSystem", deviceInfoPreferences.getString("o_os", "0"));
        } else {
            dataJson.addProperty("model", deviceInfoPreferences.getString("n_model", "0"));
            dataJson.addProperty("peerSystem", deviceInfoPreferences.getString("n_os", "0"));
        }
    }

    // 封装公共参数
    public static void fillCommonParams(boolean isNewPhone, ParamBuilder builder) {
        // Prefs are read through the Application from BackupAppManager, so no context parameter is
        // needed. Results go into the caller's builder.
        Application application = BackupAppManager.getInstance().getApplication();
        ConfigPreferences namedPreferences = new NamedPrefs(application, "deviceInfo");
        // put returns the builder, which lets the session, model and OS values chain. Each value
        // defaults to "0".
        builder.put("sid",
                namedPreferences.getString("cloneSession", "0"))
                .put("n_model", namedPreferences.getString("n_model", "0"))
                .put("o_model", namedPreferences.getString("o_model", "0"))
                .put("n_os", namedPreferences.getString("n_os", "0"))
                .put("o_os", namedPreferences.getString("o_os", "0"));
        String newName = "isNewDevice";
        String defValue = "true";
        // A missing isNewDevice entry counts as "true", and the raw string is sent as
        // is_new_device.
        String isNewDevice = namedPreferences.getString(newName, defValue);
        builder.put("is_new_device", isNewDevice);
        // entry_type is added only when the caller passes true and the stored flag parses as true.
        // Boolean.parseBoolean ignores case and treats anything else as false.
        if (isNewPhone && Boolean.parseBoolean(isNewDevice)) {
            int entryType = namedPreferences.getInt("entry_type",
                    0);
            builder.put("entry_type", String.valueOf(entryType));
            Logger2.infoValue(TAG, "new phone entry type: ", entryType);
        }
        // This check ignores the stored isNewDevice flag. Because it runs after the stored entry
        // type, 6 is the last value put for entry_type.
        if (isNewPhone && DataCache.getInstance().isMirrorEnabled()) {
            builder.put("entry_type", String.valueOf(6));
            Logger2.info(TAG, "entry type is usb connect");
        }
        // TS is "TS:" followed by the current epoch milliseconds, the same format every builder
        // here uses.
        builder.put("TS",
                "TS:" + System.currentTimeMillis());
    }

    // 封装结果
    public static void fillModuleInfo(ProgressModule module, ParamBuilder builder) {
        // A null module adds no keys, and the calling report still sends its event.
        if (module == null) {
            Logger2.error(TAG, "getModuleString module is null");
            return;
        }
        // Type 527 reports its raw success count and uses getFailType for FAIL. All other types go
        // through the clamping helpers below.
        if (module.getType() == 527) {
            builder.put("TYPE", String.valueOf(module.getType()))
                    .put("SUC", String.valueOf(module.getSuccess()))
                    .put("CPLD", String.valueOf(module.getCompleted()))
                    .put("FAIL", String.valueOf(getFailType(module)))
                    .put("ERR", String.valueOf(module.getErrorCode()));
        } else {
            // SUC is capped at the completed count, e.g. success 12 with completed 10 sends "10".
            // FAIL and ERR come from countFailed and resolveErrorCode.
            builder.put("TYPE", String.valueOf(module.getType()))
                    .put("SUC",
                            String.valueOf((module.getSuccess() > module.getCompleted()) ? module
                                    .getCompleted() : module.getSuccess()))
                    .put("CPLD", String.valueOf(module.getCompleted()))
                    .put("FAIL", String.valueOf(countFailed(module)))
                    .put("ERR",
                            String.valueOf(resolveErrorCode(module)));
        }
    }

    // 封装重复字段
    public static HashMap<String, String> buildCommonMap(Context context) {
        // The version code is null when the package lookup fails, and HashMap accepts that null as
        // a value.
        String appVersionCode = BiUtil.getAppVersionCode(context);
        // The capacity of 20 is only a sizing hint; four entries are added.
        HashMap<String, String> paramMap = new HashMap<>(20);
        paramMap.put("TS", "TS:" + System.currentTimeMillis());
        paramMap.put("model", Build.MODEL);
        paramMap.put("release", Build.VERSION.RELEASE);
        paramMap.put("ver", appVersionCode);
        return paramMap;
    }

    // 封装重复字段
    public static HashMap<String, String> buildNewDeviceMap(Context context) {
        // Every value comes from prefs. The two version names use getString without a default,
        // unlike the model and OS keys.
        ConfigPreferences namedPreferences = new NamedPrefs(context, "deviceInfo");
        HashMap<String, String> paramMap = new HashMap<>(20);
        paramMap.put("n_model", namedPreferences.getString("n_model", "0"));
        paramMap.put("o_model", namedPreferences.getString("o_model", "0"));
        paramMap.put("n_os", namedPreferences.getString("n_os", "0"));
        paramMap.put("o_os", namedPreferences.getString("o_os", "0"));
        paramMap.put("o_ver", namedPreferences.getString("o_versionname"));
        paramMap.put("n_ver", namedPreferences.getString("n_versionname"));
        paramMap.put("TS", "TS:" + System.currentTimeMillis());
        return paramMap;
    }

    // 封装重复字段
    public static HashMap<String, String> buildOldDeviceMap(Context context) {
        String appVersionCode = BiUtil.getAppVersionCode(context);
        HashMap<String, String> paramMap = new HashMap<>(20);
        // The current device's Build values fill the old-phone keys, and the version code is
        // resolved through BiUtil.
        paramMap.put("o_model", Build.MODEL);
        paramMap.put("o_os", Build.VERSION.RELEASE);
        paramMap.put("ver", appVersionCode);
        paramMap.put("TS", "TS:" + System.currentTimeMillis());
        return paramMap;
    }

    // 封装重复字段
    public static HashMap<String, String> buildDeviceInfoMap(Context context) {
        // These are the same model and OS keys as buildNewDeviceMap plus the session id, but
        // without version names.
        ConfigPreferences namedPreferences = new NamedPrefs(context, "deviceInfo");
        HashMap<String, String> paramMap = new HashMap<>(20);
        paramMap.put("sid",
                namedPreferences.getString("cloneSession", "0"));
        paramMap.put("n_model", namedPreferences.getString("n_model", "0"));
        paramMap.put("o_model", namedPreferences.getString("o_model", "0"));
        paramMap.put("n_os", namedPreferences.getString("n_os", "0"));
        paramMap.put("o_os", namedPreferences.getString("o_os", "0"));
        paramMap.put("TS", "TS:" + System.currentTimeMillis());
        return paramMap;
    }

    /**
     * 统计 是否同意开启蓝牙 171
     * 
     */
    public static void reportCheckIsNotAgreeBlueTooth(Context context, boolean isAgree) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildCommonMap(context));
        paramBuilder.put("is_agree", String.valueOf(isAgree));
        Logger2.debug(TAG, "reportCheckIsNotAgreeBlueTooth report = ", paramBuilder.toJson());
        paramBuilder.send(context, 171);
    }

    /**
     * 统计 是否同意开启位置服务 173
     * 
     */
    public static void reportCheckIsNotAgreePositionService(Context context, boolean isAgree) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildCommonMap(context));
        paramBuilder.put("is_agree", String.valueOf(isAgree));
        Logger2.debug(TAG, "reportCheckIsNotAgreePositionService report = ", paramBuilder.toJson());
        paramBuilder.send(context, 173);
    }

    /**
     * 统计 点击手动连接 170
     * 
     */
    public static void reportManualConnect(Context context, boolean isFast) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildCommonMap(context));
        paramBuilder.put("is_fast", String.valueOf(isFast));
        Logger2.debug(TAG, "reportClickManualSetup report = ", paramBuilder.toJson());
        paramBuilder.send(context, 170);
    }

    /**
     * 统计 所有模块加载时间 172
     * 
     */
    public static void reportAllModuleLoadTime(Context context, String dataSize, long time) {
        if (context == null) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();

        paramBuilder.putAll(buildDeviceInfoMap(context));
        paramBuilder.put("TIME", String.valueOf(time));
        paramBuilder.put("dataSize", dataSize);

        Logger2.debug(TAG, "reportAllModuleLoadTime report = ", paramBuilder.toJson());
        paramBuilder.send(context, 172);
    }

    /**
     * 统计 媒体数据选择数量 160
     * 
     */
    public static void reportMediaSelectedNumber(Context context, int module, int[] numbers) {
        // numbers[0] is the selected count and numbers[1] the total. A null or empty array sends
        // nothing.
        if (context == null || numbers == null || numbers.length == 0) {
            return;
        }
        // A selected count of zero or a total of zero also sends nothing.
        if (numbers[0] == 0 || numbers[1] == 0) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("TYPE", String.valueOf(module));
        paramBuilder.put("selected", String.valueOf(numbers[0]));
        paramBuilder.put("total", String.valueOf(numbers[1]));
        // is_all is true only when every item was selected, e.g. 30 of 30.
        paramBuilder.put("is_all",
                String.valueOf(numbers[0] == numbers[1]));
        Logger2.debug(TAG, "reportMediaSelectedNumber  report = ", paramBuilder.toJson());
        // Only these six module types send event 160. Other types still build and log the payload
        // but send nothing.
        if (module == 503 || module == 512
                || module == 505 || module == 506
                || module == 514 || module == 515) {
            paramBuilder.send(context, 160);
        }
    }

    /**
     * 统计 传输页面展示 181
     * 
     */
    public static void reportTransmissionView(Context context) {
        if (context == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        // The payload is the common device map only, with no session or peer fields.
        paramBuilder.putAll(buildCommonMap(context));
        Logger2.debug(TAG, "reportTransmissionView report = ", paramBuilder.toJson());
        paramBuilder.send(context, 181);
    }

    /**
     * 统计 传输完成 182
     * 
     */
    public static void reportTransmissionComplete(Context context) {
        if (context == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildCommonMap(context));
        Logger2.debug(TAG, "reportTransmissionComplete report = ", paramBuilder.toJson());
        paramBuilder.send(context, 182);
    }

    /**
     * 统计 点击未迁移应用 209
     *
     */
    public static void reportUnmigratedAppClick(Context context) {
        if (context == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        // The payload is a single fixed flag with no device or session fields, as in the next two
        // click events.
        paramBuilder.put("is_unmigrated_click", "true");
        Logger2.debug(TAG, "reportUnmigratedAppClick report = ", paramBuilder.toJson());
        paramBuilder.send(context, 209);
    }

    /**
     * 统计 跳转升级 210
     *
     */
    public static void reportGoToUpdate(Context context) {
        if (context == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("is_clone_update", "true");
        Logger2.debug(TAG, "reportGoToUpdate report = ", paramBuilder.toJson());
        paramBuilder.send(context, 210);
    }

    /**
     * 统计 点击不支持迁移的数据 208
     *
     */
    public static void reportNotSupportData(Context context) {
        if (context == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("not_support_click", "true");
        Logger2.debug(TAG, "reportNotSupportData report = ", paramBuilder.toJson());
        paramBuilder.send(context, 208);
    }

    /**
     * 统计 显示新功能 207
     *
     * @param showNewFeature 是否有新功能
     */
    public static void reportShowNewFeature(Context context, String showNewFeature) {
        // A null flag sends nothing; the caller's string is passed through unchanged.
        if (context == null || showNewFeature == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("show_new_feature", showNewFeature);
        Logger2.debug(TAG, "reportShowNewFeature report = ", paramBuilder.toJson());
        paramBuilder.send(context, 207);
    }

    /**
     * 统计 32位应用 211
     *
     * @param totalAppNum  应用总数
     * @param notsupport32 32位应用信息
     */
    public static void report32BitApp(Context context, int totalAppNum, String notsupport32) {
        // A zero app total or a null description sends nothing.
        if (context == null || totalAppNum == 0 || notsupport32 == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("total_num_app", String.valueOf(totalAppNum));
        paramBuilder.put("app_bit", notsupport32);
        Logger2.debug(TAG, "report32BitApp report = ", paramBuilder.toJson());
        paramBuilder.send(context, 211);
    }

    /**
     * 统计 外部跳转迁移 205
     *
     */
    public static void reportExternalJumpClone(Context context) {
        if (context == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        // This sends the same common-map payload as several other events, and only the event id
        // tells them apart.
        paramBuilder.putAll(buildCommonMap(context));
        Logger2.debug(TAG, "reportExternalJumpClone report = ", paramBuilder.toJson());
        paramBuilder.send(context, 205);
    }

    /**
     * 统计 更新本地规则 206
     *
     */
    public static void reportUpdateLocalRules(Context context) {
        if (context == null) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.putAll(buildCommonMap(context));
        Logger2.debug(TAG, "reportUpdateLocalRules report = ", paramBuilder.toJson());
        paramBuilder.send(context, 206);
    }
}
