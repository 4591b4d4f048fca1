package com.brarodor.android.clone.util;

import com.brarodor.android.clone.R;

/**
 * The portrait a device shows itself with on the connect screens, kept as a name so it can be
 * sent to the other phone.
 */
public final class IconUtil {
    private static final String DEFAULT_ICON = "default";

    private IconUtil() {
    }

    public static String getDeviceIcon() {
        return DEFAULT_ICON;
    }

    /**
     * The drawable of a portrait name; every name shows the phone picture.
     */
    public static int getIconRes(String iconName) {
        return R.drawable.contact_phone;
    }
}
