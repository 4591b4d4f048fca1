/*
 * Lays out a main view and a full-height panel below it, and lets a ViewDragHelper move the panel
 * between collapsed and fully open. The shared state is offset: the drag callback writes it from
 * each new panel top, and onLayout reads it back through panelTop, so a relayout during or after a
 * drag puts the panel where it was left. Touch events reach the drag helper only through the
 * intercept and touch handlers, and computeScroll drives the settle animation after release.
 */
package com.brarodor.android.clone.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Two children: the main content, and a panel laid over its lower part that can be dragged up to
 * cover it and down again. Collapsed, the panel shows its top 68 dp. A released drag settles on
 * the nearer end (or the end it was flung to). While the panel is open, touches go to its
 * scrollable view until that is scrolled back to its top, so the list scrolls before the panel
 * closes.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private static final int COLLAPSED_HEIGHT_DP = 68;

    private final ViewDragHelper dragHelper;

    private final int collapsedHeight;

    private boolean slidingEnabled = true;

    private View scrollableView;

    /**
     * 0 collapsed, 1 fully open.
     */
    private float offset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The 68 dp is turned into pixels once, at the density of the moment; at density 2 it is
        // 136 px.
        collapsedHeight = (int) (COLLAPSED_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }

    public void setScrollableView(View view) {
        this.scrollableView = view;
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * Distance the panel top travels between collapsed and open; clamped to 0 so a view shorter
     * than the collapsed strip gives no negative range.
     */
    private int range() {
        return Math.max(0, getMeasuredHeight() - collapsedHeight);
    }

    /**
     * With height 1136 and collapsedHeight 136, offset 0 gives top 1000 (collapsed) and offset 1
     * gives top 0 (open).
     */
    private int panelTop() {
        return getMeasuredHeight() - collapsedHeight - (int) (offset * range());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            // The main view is kept clear of the collapsed strip, so its content is not hidden
            // under the panel's visible top.
            getChildAt(0).measure(childWidth,
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - collapsedHeight), MeasureSpec.EXACTLY));
        }
        View panel = panel();
        if (panel != null) {
            // The panel gets the full height so that at offset 1 it covers the whole view.
            panel.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            int panelTop = panelTop();
            panel.layout(0, panelTop, panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    private boolean listWantsTouch() {
        // Only when fully open and the list is not at its top does the list keep the gesture.
        return offset >= 1f && scrollableView != null && scrollableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slidingEnabled || panel() == null || listWantsTouch()) {
            // Cancelling drops any drag the helper had begun, so the list's scroll does not also
            // move the panel.
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slidingEnabled || panel() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the move and up events coming to the helper after it captured the
        // panel.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == panel();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsedTop = getMeasuredHeight() - collapsedHeight;
            // Keeps the top between 0 (open) and the collapsed top; when range is 0 both bounds
            // equal the collapsed top.
            return Math.max(collapsedTop - range(), Math.min(top, collapsedTop));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return range();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = range();
            // With range 1000 and collapsed top 1000, a top of 636 gives offset 0.364.
            offset = range == 0 ? 0f : (float) (getMeasuredHeight() - collapsedHeight - top) / range;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling opens and a downward one closes; without a fling the panel opens
            // only past the halfway point.
            boolean open = yvel < 0 || (yvel == 0 && offset > 0.5f);
            int target = getMeasuredHeight() - collapsedHeight - (open ? range() : 0);
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), target)) {
                postInvalidateOnAnimation();
            }
        }
    }
}
