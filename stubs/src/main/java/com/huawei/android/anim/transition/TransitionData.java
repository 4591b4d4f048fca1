package com.huawei.android.anim.transition;

import android.graphics.Bitmap;

/**
 * Stand-in for the device maker's page-transition data holder: keeps the anchor location and the
 * screenshot that the next page's transition starts from.
 */
public class TransitionData {
    private static int[] location;
    private static Bitmap bitmap;

    public static void setLocation(int[] value) {
        location = value == null ? null : value.clone();
    }

    public static int[] getLocation() {
        return location == null ? null : location.clone();
    }

    public static void setBitmap(Bitmap value) {
        bitmap = value;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
