/*
 * Measures elapsed times for loading and transferring data. Each start method sets static start
 * fields that a matching report method reads, and the difference in milliseconds goes to
 * BiTranUtil. The two per-module timers each keep one module name and report only when the ending
 * name matches the started one; the current-module pair and the trans-module pair are independent.
 * The all-data load time is reported at most once per startLoadAllDataTime call.
 */
package app.clone.report;

import android.content.Context;
import android.text.TextUtils;

import app.log.Logger2;

public class TransferTimeRecorder {
    public static long appLoadStartTime;
    public static String currentTransModuleName;
    public static long currentTransStartTime;
    /**
     * True lets the next reportLoadAllDataTime call report. It is cleared after that report and
     * set again by startLoadAllDataTime.
     */
    public static boolean loadTimeRecorded = true;
    public static long loadStartTime;
    public static long transModuleStartTime;
    public static String transModuleName;

    /**
     * Measures from the last startAppLoadTime call. If appLoadStartTime is still 0, the value
     * equals the current epoch time in ms.
     */
    public static void reportAppLoadTime(Context context, int userId) {
        BiTranUtil.reportOneModuleLoadTime(context, userId, System.currentTimeMillis() - appLoadStartTime);
    }

    /**
     * The first argument is used as the end time, e.g. loadStartTime 2000 and totalCount 5000
     * report a duration of 3000.
     */
    public static void reportLoadAllDataTime(long totalCount, long userId, Context context) {
        if (!loadTimeRecorded) {
            return;
        }
        BiTranUtil.reportAllModuleLoadTime(context, String.valueOf(userId), totalCount - loadStartTime);
        loadTimeRecorded = false;
    }

    /**
     * An empty name on either side, or a different module name, only logs a warning, e.g. starting
     * "photo" and ending "video" reports nothing.
     */
    public static void reportCurrentModuleTime(Context context, String moduleName2) {
        if (TextUtils.isEmpty(moduleName2) || TextUtils.isEmpty(currentTransModuleName)) {
            Logger2.warn("BiRecord", "printOneModuleEndTranTime module is null");
        } else if (currentTransModuleName.equals(moduleName2)) {
            BiTranUtil.reportOneModuleRestoreTime(context, moduleName2, System.currentTimeMillis() - currentTransStartTime);
        } else {
            Logger2.warn("BiRecord", "not one module currentTransModuleName = ", currentTransModuleName, ";moduleName = ", moduleName2);
        }
    }

    public static void reportTransModuleTime(Context context, String moduleName2) {
        if (TextUtils.isEmpty(moduleName2) || TextUtils.isEmpty(transModuleName)) {
            Logger2.warn("BiRecord", "printOneModuleEndTranTime module is null");
        } else if (transModuleName.equals(moduleName2)) {
            BiTranUtil.reportOneModuleTransTime(context, moduleName2, System.currentTimeMillis() - transModuleStartTime);
        } else {
            Logger2.warn("BiRecord", "not one module currentTransModuleName = ", transModuleName, ";moduleName = ", moduleName2);
        }
    }

    public static void startCurrentModuleTime(String moduleName2) {
        currentTransStartTime = System.currentTimeMillis();
        currentTransModuleName = moduleName2;
        Logger2.debug("BiRecord", "printOneModuleStartTranTime moduleName = ", moduleName2);
    }

    public static void startTransModuleTime(String moduleName2) {
        transModuleStartTime = System.currentTimeMillis();
        transModuleName = moduleName2;
        Logger2.debug("BiRecord", "printOneModuleStartTranTime moduleName = ", moduleName2);
    }

    public static void startAppLoadTime() {
        appLoadStartTime = System.currentTimeMillis();
        Logger2.info("BiRecord", "printStartLoadAppAndSystemTime start query system and app");
    }

    public static void startLoadAllDataTime(long startTime) {
        loadStartTime = startTime;
        loadTimeRecorded = true;
        Logger2.info("BiRecord", "start load all backup data time ");
    }
}
