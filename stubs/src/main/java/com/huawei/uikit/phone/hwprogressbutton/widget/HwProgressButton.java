package com.huawei.uikit.phone.hwprogressbutton.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 * Stand-in for the UI kit's progress button: a FrameLayout whose first child is a frame holding a
 * horizontal progress bar (the button's fill) with a text view (the label or percentage) centred
 * over it. Corners are rounded by the given radius.
 */
public class HwProgressButton extends FrameLayout {
    private static final int DEFAULT_RADIUS_DP = 16;

    private final ProgressBar progressBar;
    private final HwTextView percentage;
    private int cornerRadius;

    public HwProgressButton(Context context) {
        this(context, null);
    }

    public HwProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout frame = new FrameLayout(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        frame.addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        percentage = new HwTextView(context);
        percentage.setGravity(Gravity.CENTER);
        frame.addView(percentage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cornerRadius = (int) (DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density);
        setProgressButtonBackgroundDrawable(n(cornerRadius));
    }

    /**
     * The button's resting background for a corner radius.
     */
    public Drawable n(int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFE0E0E0);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public HwTextView getPercentage() {
        return percentage;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Back to no progress shown.
     */
    public void resetUpdate() {
        progressBar.setProgress(0);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void incrementProgressBy(int diff) {
        progressBar.incrementProgressBy(diff);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        roundCorners(getBackground());
        roundCorners(progressBar.getBackground());
    }

    public void setProgressButtonBackgroundDrawable(Drawable drawable) {
        setBackground(drawable);
        roundCorners(drawable);
    }

    public void setProgressBarBackgroundDrawable(Drawable drawable) {
        progressBar.setBackground(drawable);
        roundCorners(drawable);
    }

    public Drawable getProgressBarBackgroundDrawable() {
        return progressBar.getBackground();
    }

    private void roundCorners(Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setCornerRadius(cornerRadius);
        }
    }
}
