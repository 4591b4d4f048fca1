package com.huawei.android.content;

import android.content.Intent;

/**
 * Stand-in for the device maker's IntentExEx. The vendor flags live in an extra of the intent,
 * since this system's Intent has no field for them.
 */
public class IntentExEx {
    public static final String EXTRA_HW_FLAGS = "com.huawei.android.content.hwFlags";

    public static void addHwFlags(Intent intent, int flags) {
        if (intent != null) {
            intent.putExtra(EXTRA_HW_FLAGS, intent.getIntExtra(EXTRA_HW_FLAGS, 0) | flags);
        }
    }
}
