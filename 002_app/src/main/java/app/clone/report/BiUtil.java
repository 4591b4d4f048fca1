/*
 * Sends general analytics events for app start, device model, clicks, entry and connection types,
 * and resolves the app version code that BiTranUtil's builders also use. Each report method fills
 * a new ParamBuilder with a few keys and sends it with a numeric event id; none of them returns
 * early on a null Context. initBi and stopBi pass the context to HiAnalyticsReporter, the first to
 * configHiAnalytics and the second to reportToServer.
 */
package app.clone.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateUtils;

import config.ConfigPreferences;
import app.log.Logger2;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;

/**
 * 埋点上报工具类
 *
 */
public class BiUtil {
    private static final String TAG = "BiUtil";

    // 机型
    public static final String model;

    static {
        // The model is read once, when the class loads, and shared by the three model reports.
        model = Build.MODEL;
    }

    /**
     * 初始化BI
     *
     * @param context 上下文
     */
    public static void initBi(Context context) {
        HiAnalyticsReporter.configHiAnalytics(context);
    }

    /**
     * 上报版本信息 101
     *
     */
    public static void reportVersionInfo(Context context) {
        String versionCode = getAppVersionCode(context);
        // The version is logged only when it is non-empty and debug logging is on. It is sent
        // either way, even when null.
        if (versionCode != null && !versionCode.isEmpty() && Logger2.isDebugEnabled()) {
            Logger2.debug(TAG, "record versionCode: ", versionCode);
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("ver", versionCode)
                .put("release", Build.VERSION.RELEASE)
                .put("model", Build.MODEL);
       paramBuilder.send(context, 101);
    }

    /**
     * 当前时间 126
     *
     */
    public static void reportCurrentTime126(Context context) {
        // The time is formatted with the Application from BackupAppManager rather than the passed
        // context. The flags produce a locale-formatted date with an abbreviated month, the year
        // and the time.
        String curTime = DateUtils.formatDateTime(BackupAppManager.getInstance().getApplication(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
         ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("cur_time", curTime);
       paramBuilder.send(context, 126);
    }

    /**
     * 当前时间 136
     * 
     */
    public static void reportCurrentTime136(Context context) {
        // The formatting is identical to reportCurrentTime126; only the event id differs.
        String curTime = DateUtils.formatDateTime(BackupAppManager.getInstance().getApplication(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_MONTH);
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("cur_time", curTime);
        paramBuilder.send(context, 136);
    }

    /**
     * 获取应用版本号
     *
     * @param context 应用上下文
     * @return 应用版本号
     */
    static public String getAppVersionCode(Context context) {
        // Null is returned for a null context, a missing PackageInfo, or any exception during the
        // lookup.
        String versionCode = null;

        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                if (pi != null) {
                    // The int versionCode field is converted to a decimal string, e.g. 120 becomes
                    // "120".
                    versionCode = String.valueOf(pi.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.error(TAG, "getAppVersionCode NameNotFoundException error");
            } catch (Exception e) {
                Logger2.error(TAG, "getAppVersionCode error");
            }
        }

        return versionCode;
    }

    /**
     * 点击类型 203
     *
     */
    public static void reportClickType(Context context, String clickType) {
         ParamBuilder paramBuilder = new ParamBuilder();
        // This device's Build values go under the n_ keys here, whereas reportConnectType puts
        // them under o_.
        paramBuilder.put("n_model", Build.MODEL)
                .put("n_os", Build.VERSION.RELEASE)
                .put("TS", "TS:" + System.currentTimeMillis())
                .put("click_type", clickType);
        paramBuilder.send(context, 203);
    }

    /**
     * 入口类型 109
     *
     */
    public static void reportEntryType(Context context, String entryType) {
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("entry_type", entryType);
        paramBuilder.send(context, 109);
    }

    /**
     * 连接类型 204
     *
     */
    public static void reportConnectType(Context context, String type) {
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("o_model", Build.MODEL)
                .put("o_os", Build.VERSION.RELEASE)
                .put("TS", "TS:" + System.currentTimeMillis())
                .put("connection_type", type);
        paramBuilder.send(context, 204);
    }

    /**
     * 当前机型 102
     *
     */
    public static void reportModelStart(Context context) {
        ParamBuilder paramBuilder = new ParamBuilder();
        // "1" is sent if the cached model is null.
        String localModel = model != null ? model : "1";
        paramBuilder.put("model", localModel);
        paramBuilder.send(context, 102);
    }

    /**
     * 当前机型 129
     *
     */
    public static void reportModelSetup(Context context) {
        ParamBuilder paramBuilder = new ParamBuilder();
        String localModel = model != null ? model : "1";
        paramBuilder.put("model", localModel);
        paramBuilder.send(context, 129);
    }

    /**
     * 当前机型 103
     *
     */
    public static void reportModelResume(Context context) {
        ParamBuilder paramBuilder = new ParamBuilder();
        String localModel = model != null ? model : "1";
        paramBuilder.put("model", localModel);
        paramBuilder.send(context, 103);
    }

    /**
     * 是否本机 201
     *
     */
    public static void reportThisDevice(Context context, boolean isThis) {
        ParamBuilder paramBuilder = new ParamBuilder();
        ConfigPreferences namedPreferences = new NamedPrefs(context, "deviceInfo");
        String nModel = namedPreferences.getString("n_model", "0");
        // Peer values come from prefs under the n_ keys, this device's Build values fill o_model
        // and o_os, and the stored o_versionname is sent as o_ver.
        paramBuilder.put("TS", "TS:" + System.currentTimeMillis())
                .put("n_model", nModel)
                .put("o_model", Build.MODEL)
                .put("o_os", Build.VERSION.RELEASE)
                .put("n_os", namedPreferences.getString("n_os", "0"))
                .put("o_ver", namedPreferences.getString("o_versionname"))
                .put("n_ver", namedPreferences.getString("n_versionname"))
                .put("is_this_device", String.valueOf(isThis));
        paramBuilder.send(context, 201);
    }

    /**
     * 数据选择是否正确 202
     *
     */
    public static void reportPasswordVerify(Context context, boolean isCorrect) {
        ParamBuilder paramBuilder = new ParamBuilder();
        ConfigPreferences namedPreferences = new NamedPrefs(context, "deviceInfo");
        String nModel = namedPreferences.getString("n_model", "0");
        // The session id and new-phone model come from prefs with "0" defaults. The check result
        // is sent as "true" or "false".
        paramBuilder.put("TS", "TS:" + System.currentTimeMillis())
                .put("sid", namedPreferences.getString("cloneSession",
                        "0"))
                .put("n_model", nModel)
                .put("o_model", Build.MODEL)
                .put("is_correct", String.valueOf(isCorrect));
        paramBuilder.send(context, 202);
    }

    /**
     * ios 应用个数 137
     *
     */
    public static void reportIosAppNum(Context context, long iosAppNum) {
        ParamBuilder paramBuilder = new ParamBuilder();
        // The count is sent as a decimal string, with no null or zero check.
        paramBuilder.put("ios_app_num", Long.toString(iosAppNum));
        paramBuilder.send(context, 137);
    }

    // 停止BI
    public static void stopBi(Context context){
        HiAnalyticsReporter.reportToServer(context);
    }
}
