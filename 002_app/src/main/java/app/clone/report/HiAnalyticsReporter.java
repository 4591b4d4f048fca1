/*
 * Routes analytics events to two sinks: a HiAnalytics instance refreshed under the
 * "PhoneClone_Operation_Tag" tag, and HiView system events. reportEvent picks the path by region
 * and user consent. Outside the China region only codes passing isReportableCode reach HiView.
 * Inside it, both sinks are used once the consent check passes. The HiAnalytics config carries an
 * AAID that is kept in a preference store with its save time, and is regenerated when missing or
 * more than 24 hours old. reportByHiAnalytics and reportToServer look up the instance by the same
 * tag and skip reporting when the lookup returns null.
 */
package app.clone.report;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.app.HiViewEx;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;

import java.util.UUID;

import config.ConfigPreferences;
import app.log.Logger2;
import app.region.RegionUtils;
import app.resources.BackupAppManager;
import app.ui.UiUtil;
import app.util2.GrsUtil;
import com.huawei.android.backup.service.utils.BackupUtils;

public class HiAnalyticsReporter {
    public static HiAnalyticsConfig getConfig(Context context) {
        return buildConfig(context);
    }

    /**
     * Does anything only in the China region. The config is built and refreshed on a separate
     * thread named BiConfigThread, so the instance may not exist yet when this method returns. A
     * null result from refresh is only logged and is not retried.
     */
    public static void configHiAnalytics(final Context context) {
        if (RegionUtils.isChinaRegion()) {
            Logger2.info("BDReportConstant", "config HiAnalytics");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger2.info("BDReportConstant", "config bi start");
                    Context appContext = context.getApplicationContext();
                    HiAnalyticsConfig config = HiAnalyticsReporter.getConfig(appContext);
                    if (new HiAnalyticsInstance.Builder(appContext).setOperConf(config).refresh("PhoneClone_Operation_Tag") == null) {
                        Logger2.error("BDReportConstant", "config bi error, instance is null");
                    }
                    Logger2.info("BDReportConstant", "config bi end");
                }
            }, "BiConfigThread").start();
        }
    }

    public static String getUuid() {
        return getPrefs().getString("uuid");
    }

    /**
     * Each call wraps a new ConfigPreferences over the application's "clone_HiAnalytics_config"
     * store, so every caller shares the uuid and update_time keys.
     */
    public static ConfigPreferences getPrefs() {
        Application application = BackupAppManager.getInstance().getApplication();
        return new ConfigPreferences(application, "clone_HiAnalytics_config");
    }

    public static HiAnalyticsConfig buildConfig(Context defContext) {
        String url = GrsUtil.getHiAnalyticsUrl(defContext);
        String uuid = getOrCreateAaid();
        return new HiAnalyticsConfig.Builder().setCollectURL(url).setEnableUUID(true).setAAID(uuid).build();
    }

    /**
     * Returns the stored value unless it has expired or is empty. In that case a new random UUID
     * is generated, the current time is saved first and the UUID second, and the new value is
     * returned directly rather than read back.
     */
    public static String getOrCreateAaid() {
        boolean isExpired = isUuidExpired();
        String uuid = getUuid();
        if (isExpired || TextUtils.isEmpty(uuid)) {
            Logger2.info("BDReportConstant", "update HiAnalytic uuid");
            String uuidStr = UUID.randomUUID().toString();
            saveUpdateTime();
            saveUuid(uuidStr);
            return uuidStr;
        }
        String recordTime = uuid;
        return recordTime;
    }

    public static long getUpdateTime() {
        return getPrefs().getLong("update_time");
    }

    /**
     * A stored time of 0 means none was ever saved and counts as expired. Otherwise the limit is
     * 86,400,000 ms (24 hours), e.g. a time saved 25 hours ago gives 90,000,000 ms, which is over
     * the limit. The comparison is strict, so exactly 24 hours is not yet expired.
     */
    public static boolean isUuidExpired() {
        long recordTime = getUpdateTime();
        boolean isExpired = System.currentTimeMillis() - recordTime > 86400000;
        if (recordTime == 0 || isExpired) {
            Logger2.info("BDReportConstant", "HiAnalytic uuid is expired, need update");
            return true;
        }
        return false;
    }

    public static boolean isReportableCode(int code) {
        return code == 105 || code == 107;
    }

    /**
     * A null context gives false, and any package other than the one fixed name gives true. For
     * that package the secure setting user_experience_involved must equal 1. A missing setting
     * reads as -1 and counts as refused, as does any error while reading it.
     */
    public static boolean isUserExperienceAllowed(Context context) {
        if (context == null) {
            Logger2.error("BDReportConstant", "needReport context is null");
            return false;
        } else if (!"com.huawei.hidisk".equals(context.getPackageName())) {
            return true;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            try {
                return Settings.Secure.getInt(contentResolver, "user_experience_involved", -1) == 1;
            } catch (IllegalStateException | SecurityException e) {
                Logger2.error("BDReportConstant", "state wrong when get user experience.");
                return false;
            } catch (Exception e2) {
                Logger2.error("BDReportConstant", "Exception when get user experience.");
                return false;
            }
        }
    }

    public static void reportEvent(Context context, int code, String msgBody) {
        if (context == null) {
            Logger2.error("BDReportConstant", "context is null");
        } else if (!RegionUtils.isChinaRegion()) {
            if (isReportableCode(code)) {
                dispatchHiView(context, code, msgBody);
            }
        } else if (isUserExperienceAllowed(context)) {
            reportByHiAnalytics(context, code, msgBody);
            dispatchHiView(context, code, msgBody);
        } else {
            Logger2.debug("BDReportConstant", "not need report");
        }
    }

    public static void reportByHiAnalytics(Context context, int code, String msgBody) {
        HiAnalyticsInstance instance = HiAnalyticsManager.getInstanceByTag("PhoneClone_Operation_Tag");
        if (instance == null) {
            Logger2.error("BDReportConstant", "reportByHiAnalytics error, instance is null");
            return;
        }
        instance.onEvent(context, String.valueOf(code), msgBody);
    }

    /**
     * Codes 114, 115, 143, 144, 145 and 147 are passed with isImportant true, and every other code
     * with false.
     */
    public static void dispatchHiView(Context context, int code, String msgBody) {
        switch (code) {
            case 114:
            case 115:
            case 143:
            case 144:
            case 145:
            case 147:
                reportToHiView(context, code, msgBody, true);
                return;
            default:
                reportToHiView(context, code, msgBody, false);
                return;
        }
    }

    /**
     * Nothing is sent unless backup is supported and the API level is at least 24 (Android 7.0).
     * UiUtil.supportsNewEmui must also be true, otherwise only a log line is written. The event id
     * is the code plus 990410000, e.g. code 119 becomes 990410119.
     */
    public static void reportToHiView(Context context, int code, String msgBody, boolean isImportant) {
        if (BackupUtils.isBackupSupported(context) && Build.VERSION.SDK_INT >= 24) {
            if (UiUtil.supportsNewEmui()) {
                Logger2.info("BDReportConstant", "show msg: event = ", Integer.valueOf(code + 990410000), " ,msg = ", msgBody);
                HiViewEx.report(HiViewEx.byJson(code + 990410000, msgBody).putAppInfo(context));
                return;
            }
            Logger2.info("BDReportConstant", "reportToHiView->>HiEvent not support lower than EMUI_11");
        }
    }

    /**
     * Uses the same region and consent gates as reportEvent, then calls onReport(0) on the tagged
     * instance. A missing instance is logged and nothing is sent.
     */
    public static void reportToServer(Context context) {
        if (!RegionUtils.isChinaRegion()) {
            return;
        }
        if (isUserExperienceAllowed(context)) {
            Logger2.debug("BDReportConstant", "report BI to Server once");
            HiAnalyticsInstance instance = HiAnalyticsManager.getInstanceByTag("PhoneClone_Operation_Tag");
            if (instance == null) {
                Logger2.error("BDReportConstant", "reportToServer error, instance is null");
                return;
            }
            instance.onReport(0);
            return;
        }
        Logger2.debug("BDReportConstant", "not need report to Server");
    }

    public static void saveUuid(String uuid) {
        getPrefs().putString("uuid", uuid);
    }

    public static void saveUpdateTime() {
        getPrefs().putLong("update_time", System.currentTimeMillis());
    }
}
