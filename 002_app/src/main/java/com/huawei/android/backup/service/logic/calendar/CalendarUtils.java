/*
 * Helpers that decide calendar restore features from version numbers. One method compares a
 * backup's version string against 1.1. Another reads a float from the calendar provider's manifest
 * metadata and returns it as a string, falling back to 0.0 whenever that value cannot be read.
 */
package com.huawei.android.backup.service.logic.calendar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.context.BackupServiceContext;

import com.huawei.android.backup.service.utils.BackupUtils;

import app.log.Logger2;

import app.util3.VersionUtils;
import app.util3.NumberParser;

/**
 * util interface for calendar backup and restore.
 */
public class CalendarUtils {

    private static final String TAG = "CalendarUtils";
    /**
     * The comparison is strict, so a parsed backup version of exactly 1.1 is not supported, while
     * 1.2 is.
     */
    private static final float CALENDAR_SUPPORT_PERSONAL_ACCOUNT_VERSION = 1.1F;

    private CalendarUtils() {
    }

    /**
     * Returns 0.0 for a null context, when calendar access is not allowed, when the API level is
     * not above R, when the provider package is not found, or when it has no metadata.
     */
    private static float getCalendarAbilityVersion(Context context) {
        float version = 0.0F;
        if (context == null || !BackupUtils.isAllowedCalendar(context)) {
            return version;
        }
        if (!VersionUtils.isApiAboveR()) {
            return version;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                "com.android.providers.calendar", PackageManager.GET_META_DATA);
            Bundle bundle = appInfo == null ? null : appInfo.metaData;
            if (bundle != null) {
                // Bundle.getFloat returns 0.0 when the key is absent, so a missing entry looks the
                // same as an unavailable version.
                version = bundle.getFloat("calendar_ability_version");
                Logger2.debug(TAG, "getCalendarAbilityVersion, version = ", version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getCalendarAbilityVersion, package is not exist!");
        }
        return version;
    }

    /**
     * decide if to support backup and restore calendar of personal account.
     *
     * @return true if info exists and version > 1.1 else false
     */
    public static boolean isCalendarSupportPersonalAccount(String backupVersionInfo) {
        // Empty or null version info counts as unsupported without being parsed.
        if (TextUtils.isEmpty(backupVersionInfo)) {
            return false;
        }
        float backupVersion = NumberParser.parseVersion(backupVersionInfo);
        return backupVersion > CALENDAR_SUPPORT_PERSONAL_ACCOUNT_VERSION;
    }

    /**
     * get calendar ability version
     *
     * @return calendar ability version in string format
     */
    public static String getCalendarAbilityVersion() {
        float version = getCalendarAbilityVersion(BackupServiceContext.getContext());
        // With no readable version, the result is the string "0.0".
        return String.valueOf(version);
    }
}
