/*
 * Both checks read system properties directly and cache nothing.
 */
package com.huawei.android.backup.service.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Reads whether the phone runs the maker's EMUI system and its API level.
 */
public final class EmuiUtils {
    private EmuiUtils() {
    }

    /**
     * The context is unused; an absent or empty version property gives false.
     */
    public static boolean isEmui(Context context) {
        return !TextUtils.isEmpty(SystemProperties.get("ro.build.version.emui", ""));
    }

    /** 0 when the system gives no level. */
    public static int getEmuiApiLevel() {
        return SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
    }
}
