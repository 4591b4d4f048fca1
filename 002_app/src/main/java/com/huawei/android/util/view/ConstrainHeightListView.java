/*
 * A list view that caps its measured height at 35% of the screen height left after the action bar
 * and status bar, so a long list scrolls inside a bounded box.
 */
package com.huawei.android.util.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.ui.UiUtil;

public class ConstrainHeightListView extends ListView {
    public int maxHeight;

    public ConstrainHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstrainHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The product is rounded up, then truncated to int. For example, a 2000 px screen with
            // a 150 px action bar and a 50 px status bar gives ceil(1800 × 0.35) = 630. With a
            // non-Activity context, maxHeight keeps its default of 0.
            this.maxHeight = Double.valueOf(Math.ceil(((double) ((UiUtil.getScreenHeight(activity) - UiUtil.getActionBarHeight(activity)) - UiUtil.getStatusBarHeight(activity))) * 0.35d)).intValue();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only an offered height at or above the cap is replaced, by an AT_MOST spec of maxHeight
        // (Integer.MIN_VALUE is that mode's bit). A smaller offer, such as 400 against 630, passes
        // through with its original mode.
        if (heightSize >= this.maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Float.valueOf((float) this.maxHeight).intValue(), Integer.MIN_VALUE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
