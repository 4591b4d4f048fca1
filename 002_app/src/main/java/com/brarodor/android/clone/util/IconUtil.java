package com.brarodor.android.clone.util;

import com.brarodor.android.clone.R;

/**
 * The portrait a device shows itself with on the connect screens (the code the other phone sent).
 */
public final class IconUtil {
    private IconUtil() {
    }

    /**
     * The drawable of a portrait name; every name shows the phone picture.
     */
    public static int getIconRes(String iconName) {
        return R.drawable.contact_phone;
    }
}
