/*
 * A LinearLayout that creates a BlurHelper for itself in each of its three constructors and asks
 * that helper to update the blur after a layout pass in which the view's bounds changed.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class CustBlurLinearLayout extends LinearLayout {
    private BlurHelper mBlurHelper;

    public CustBlurLinearLayout(Context context) {
        super(context);
        initBlurHelper(context);
    }

    public CustBlurLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlurHelper(context);
    }

    public CustBlurLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBlurHelper(context);
    }

    private void initBlurHelper(Context context) {
        this.mBlurHelper = new BlurHelper(context, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Only passes with changed bounds refresh the blur, so repeated layouts at the same
            // size leave it as it is.
            this.mBlurHelper.updateBlur(new WeakReference<>(this).get());
        }
    }
}
