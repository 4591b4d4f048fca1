package com.huawei.android.immersion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Stand-in for the device maker's immersion style helper: reads the theme's primary colour and
 * suggests a foreground style for it, 0 (light content) on a dark colour, 1 (dark content) on a
 * light one.
 */
public class ImmersionStyle {
    public static int getPrimaryColor(Context context) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
        try {
            return array.getColor(0, Color.WHITE);
        } finally {
            array.recycle();
        }
    }

    public static int getSuggestionForgroundColorStyle(int color) {
        return Color.luminance(color) < 0.5f ? 0 : 1;
    }
}
