/*
 * Estimates a progress percentage for a single app's data and finds which selected package comes
 * right before a fixed package name in the selection order. Both estimate methods add a step that
 * shrinks as progress passes 35, 55 and 75 and is inversely proportional to the app's data total,
 * then cap the result at 95. findPackageBeforeWechat also sets the shared static wechatFirst flag,
 * which isWechatFirst reads back.
 */
package app.backup.util;

import android.text.TextUtils;

import java.util.List;

import app.log.Logger2;

public abstract class BackupScheduleUtil {
    public static boolean wechatFirst;

    /**
     * A zero total returns progress unchanged. For example, progress 10 with a total of 5.24288E9
     * adds 10 and gives 20. At 94.6 the rounded value is already 95, so 95 is returned.
     */
    public static float estimateProgress(float progress, long singleAppDataTotal) {
        if (0 == singleAppDataTotal) {
            return progress;
        }
        if (progress < 35.0f) {
            progress += 5.24288E10f / ((float) singleAppDataTotal);
        } else if (progress < 55.0f) {
            progress += 2.62144E10f / ((float) singleAppDataTotal);
        } else if (progress < 75.0f) {
            progress += 4.369067E9f / ((float) singleAppDataTotal);
        } else if (progress <= 95.0f) {
            progress += 2.1845335E9f / ((float) singleAppDataTotal);
        } else {
            // Above 95 nothing is added; the value is only logged and then capped below.
            Logger2.debugValues("BackupScheduleUtil", "percent = ", Float.valueOf(progress));
        }
        // progress is capped at 95 percent
        return Math.round(progress) >= 95.0f ? 95.0f : progress;
    }

    public static boolean isWechatFirst() {
        return wechatFirst;
    }

    /**
     * Returns the element just before the first match of the package name compared in the loop. It
     * returns the last element when there is no match and an empty string for a null list. When
     * packName is still empty at the match, as when the match is the first element, wechatFirst
     * becomes true. Nothing here resets the flag to false.
     */
    public static String findPackageBeforeWechat(List<String> selectApp) {
        if (selectApp == null) {
            return "";
        }
        String packName = "";
        for (String appName : selectApp) {
            if ("com.tencent.mm".equals(appName)) {
                if (TextUtils.isEmpty(packName)) {
                    wechatFirst = true;
                }
                return packName;
            }
            packName = appName;
        }
        return packName;
    }

    /**
     * Uses the same bands and 95 cap as estimateProgress with smaller numerators. For example,
     * progress 40 with a total of 9.437184E8 adds 10 and gives 50.
     */
    public static float estimateProgressAlt(float progress, long singleAppDataTotal) {
        if (progress < 35.0f) {
            progress += 1.88743680E10F / ((float) singleAppDataTotal);
        } else if (progress < 55.0f) {
            progress += 9.437184E9F / ((float) singleAppDataTotal);
        } else if (progress < 75.0f) {
            progress += 1.179648E9F / ((float) singleAppDataTotal);
        } else if (progress <= 95.0f) {
            progress += 3.93216E8F / ((float) singleAppDataTotal);
        } else {
            Logger2.debugValues("BackupScheduleUtil", "percent = ", Float.valueOf(progress));
        }
        return Math.round(progress) >= 95.0f ? 95.0f : progress;
    }
}
