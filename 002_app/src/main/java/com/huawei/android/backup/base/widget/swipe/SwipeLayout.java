/*
 * A drag helper moves only the surface child horizontally. It travels between the closed position
 * at the left padding and the open position, which is offset by the bottom view's measured width
 * away from the drag edge. Every move re-places the bottom view, and the layout pass restores an
 * open offset that the frame layout would otherwise reset. Status is worked out from the surface's
 * left edge, and listeners only hear of changes into OPEN or CLOSE.
 */
package com.huawei.android.backup.base.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * List row that slides sideways to reveal an action view (for example a delete button) lying
 * under it. The surface is the last child; the bottom view is the child given to setDragEdge,
 * revealed from that edge. With ShowMode.PULL_OUT the bottom view moves in with the surface,
 * with LAY_DOWN it stays in place under it. A drag past half the bottom view's width, or a
 * fling, opens the row; anything less closes it again.
 */
public class SwipeLayout extends FrameLayout {
    public enum DragEdge {
        LEFT, RIGHT
    }

    public enum ShowMode {
        LAY_DOWN, PULL_OUT
    }

    public enum Status {
        CLOSE, MIDDLE, OPEN
    }

    /**
     * Told when a row has fully opened or closed.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;

    private final List<SwipeListener> listeners = new ArrayList<>();

    private DragEdge dragEdge = DragEdge.RIGHT;

    /**
     * NO_ID means the first child is used as the bottom view when there is more than one child.
     */
    private int bottomViewId = View.NO_ID;

    private ShowMode showMode = ShowMode.PULL_OUT;

    /**
     * Read in onLayout to keep an open row open across layout passes.
     */
    private Status status = Status.CLOSE;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setDragEdge(DragEdge edge, int bottomViewId) {
        this.dragEdge = edge;
        this.bottomViewId = bottomViewId;
        requestLayout();
    }

    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        // Null and duplicate listeners are ignored, so each one is told once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public View getBottomView() {
        View bottom = bottomViewId != View.NO_ID ? findViewById(bottomViewId) : null;
        if (bottom == null && getChildCount() > 1) {
            bottom = getChildAt(0);
        }
        // With a single child, the fallback would be the surface itself, so null is returned and
        // the row cannot be dragged.
        return bottom == getSurfaceView() ? null : bottom;
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    /**
     * Left position of the surface when the row is open.
     */
    private int getOpenLeft() {
        // With no left padding and a bottom view 200 px wide, the open left is 200 for LEFT and
        // -200 for RIGHT.
        return dragEdge == DragEdge.LEFT ? getPaddingLeft() + getDragDistance() : getPaddingLeft() - getDragDistance();
    }

    public void close() {
        View surface = getSurfaceView();
        if (surface != null) {
            // Jumps straight to closed with no animation, then fires onClose if the row was not
            // closed before.
            surface.offsetLeftAndRight(getPaddingLeft() - surface.getLeft());
            layoutBottom(surface.getLeft());
            updateStatus();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        int surfaceLeft = getPaddingLeft();
        // The status is read before super.onLayout, which puts every child back at its frame
        // layout position and would otherwise lose the open offset.
        if (surface != null && status == Status.OPEN) {
            surfaceLeft = getOpenLeft();
        }
        super.onLayout(changed, left, top, right, bottom);
        if (surface != null) {
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
            layoutBottom(surface.getLeft());
        }
    }

    /**
     * Places the bottom view at its edge: PULL_OUT follows the surface, LAY_DOWN stays put.
     */
    private void layoutBottom(int surfaceLeft) {
        View bottom = getBottomView();
        View surface = getSurfaceView();
        if (bottom == null || surface == null) {
            return;
        }
        int width = bottom.getMeasuredWidth();
        int targetLeft;
        if (dragEdge == DragEdge.LEFT) {
            targetLeft = showMode == ShowMode.PULL_OUT ? surfaceLeft - width : getPaddingLeft();
        } else {
            // Example for RIGHT with surface width 1080 and bottom width 200: PULL_OUT with the
            // surface at -200 puts the bottom at 880 to 1080, and LAY_DOWN keeps it there at all
            // times.
            targetLeft = showMode == ShowMode.PULL_OUT ? surfaceLeft + surface.getMeasuredWidth()
                : getPaddingLeft() + surface.getMeasuredWidth() - width;
        }
        // Only the horizontal position changes; top and height are kept.
        bottom.layout(targetLeft, bottom.getTop(), targetLeft + width, bottom.getTop() + bottom.getMeasuredHeight());
    }

    private void updateStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        Status now;
        if (surface.getLeft() == getPaddingLeft()) {
            now = Status.CLOSE;
        } else if (surface.getLeft() == getOpenLeft()) {
            now = Status.OPEN;
        } else {
            now = Status.MIDDLE;
        }
        if (now != status) {
            status = now;
            // A copy is iterated so a listener may add listeners during the callback. MIDDLE is
            // recorded but not reported.
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                if (now == Status.OPEN) {
                    listener.onOpen(this);
                } else if (now == Status.CLOSE) {
                    listener.onClose(this);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Always claims the event so the drag helper keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs as the view draws. While settling it asks for another frame; otherwise it refreshes
        // the status, which also covers positions reached by a plain drag.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else {
            updateStatus();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the surface can be dragged, and only when there is a bottom view of nonzero
            // width to reveal.
            return child == getSurfaceView() && getDragDistance() > 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int closed = getPaddingLeft();
            int open = getOpenLeft();
            // Keeps left between the smaller and larger of closed and open, e.g. -200 to 0 for
            // RIGHT with a 200 px bottom view.
            return Math.max(Math.min(closed, open), Math.min(Math.max(closed, open), left));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            layoutBottom(left);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int closed = getPaddingLeft();
            int open = getOpenLeft();
            boolean towardsOpen = dragEdge == DragEdge.LEFT ? xvel > 0 : xvel < 0;
            boolean pastHalf = Math.abs(releasedChild.getLeft() - closed) > getDragDistance() / 2;
            // Without horizontal velocity the position decides. Released at -120 with a 200 px
            // distance, the surface is 120 past closed, which is over 100, so the row opens. A
            // fling decides by its direction alone.
            boolean opening = xvel == 0 ? pastHalf : towardsOpen;
            dragHelper.settleCapturedViewAt(opening ? open : closed, releasedChild.getTop());
            invalidate();
        }
    }
}
