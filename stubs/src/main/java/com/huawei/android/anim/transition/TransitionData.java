package com.huawei.android.anim.transition;

import android.graphics.Bitmap;

/**
 * Stand-in for the device maker's page-transition data holder, which hands the anchor location and
 * the screenshot to the system's page transition. This system has no such transition, so neither
 * is kept (a kept screenshot would only hold its memory).
 */
public class TransitionData {
    public static void setLocation(int[] value) {
    }

    public static void setBitmap(Bitmap value) {
    }
}
