/*
 * Stateless static helpers: a row key, a region test and a screen-size test.
 */
package com.huawei.android.backup.service.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;

/**
 * Keys that compare backed-up rows with local ones, and two region and screen checks.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /**
     * The same key BackupObject.getHash builds from a row: the joined values' String hash.
     */
    public static int hash(String joinedValues) {
        // Null yields -1 instead of throwing.
        return joinedValues == null ? -1 : joinedValues.hashCode();
    }

    public static boolean isChinaVersion() {
        // Case is ignored, and a missing property reads as empty and gives false.
        return "CN".equalsIgnoreCase(SystemProperties.get("ro.product.locale.region", ""));
    }

    /** Phones (not tablets or TVs) draw their content under the status bar. */
    public static boolean isImmersiveDevice(Context context) {
        if (context == null) {
            return false;
        }
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Small and normal sizes pass; large (3) exceeds normal (2) and fails, while an undefined
        // size (0) passes.
        return layout <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
}
