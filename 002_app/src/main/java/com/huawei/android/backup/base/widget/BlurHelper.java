/*
 * Keeps one translucent colour drawable per instance and uses it as the background of the given
 * view. updateBlur is meant to be called when the view's size changes: it fits the drawable to the
 * view and puts it back if something else replaced it.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Frosted background of a blurred bar. Android offers no public way to blur what lies behind a
 * view of the same window, so the view gets the translucent light tint that the blur ends in,
 * set again whenever its bounds change.
 */
public class BlurHelper {
    private static final int FROSTED_TINT = 0xE6F1F3F5;

    private final ColorDrawable tint = new ColorDrawable(FROSTED_TINT);

    public BlurHelper(Context context, View view) {
        if (view != null) {
            view.setBackground(tint);
        }
    }

    public void updateBlur(View view) {
        if (view == null) {
            return;
        }
        tint.setBounds(0, 0, view.getWidth(), view.getHeight());
        if (view.getBackground() != tint) {
            view.setBackground(tint);
        }
        view.invalidate();
    }
}
