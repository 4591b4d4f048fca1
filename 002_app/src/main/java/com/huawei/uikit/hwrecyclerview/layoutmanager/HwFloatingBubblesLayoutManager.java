package com.huawei.uikit.hwrecyclerview.layoutmanager;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * HwFloatingBubblesLayoutManager
 *
 */
public class HwFloatingBubblesLayoutManager extends LinearLayoutManager {

    public static final int[] BUBBLE_PATTERN = {1, 2, 0, 1, 0, 2};

    public SparseArray<Rect> bubbleRects;
    public SparseArray<Object> bubbleCache;

    public int bubbleSize;
    public int layoutHeight;

    public int scrollOffset;
    public int pendingPosition;

    /**
     * Half of getHeight() minus half the bubble size, truncated to int. For example, a height of
     * 1000 and bubbleSize of 300 give 350.
     */
    public final int getBubbleCenterOffset() {
        return (int) (getHeight() * 0.5f - bubbleSize * 0.5f);
    }

    protected HwFloatingBubblesLayoutManager() {
        super(null, null, 0 , 0);
    }

    @Override
    public final boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public final boolean canScrollVertically() {
        return true;
    }

    /**
     * Pads the superclass value by the centre offset. getPaddingTop() does the same, so both ends
     * grow by the same amount.
     */
    @Override
    public int getPaddingBottom() {
        return super.getPaddingBottom() + getBubbleCenterOffset();
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop() + getBubbleCenterOffset();
    }

    /**
     * Returns the span from the smallest child top to the largest child bottom, skipping null
     * children. With no children it returns 0. For children covering 40 to 560 it returns 520.
     */
    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        int scrollRangeTop = layoutHeight;
        int scrollRangeBottom = 0;
        if (getChildCount() == 0) {
            return 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (childView.getTop() < scrollRangeTop) {
                scrollRangeTop = childView.getTop();
            }
            if (childView.getBottom() > scrollRangeBottom) {
                scrollRangeBottom = childView.getBottom();
            }
        }
        return scrollRangeBottom - scrollRangeTop;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        return scrollOffset;
    }

    /**
     * layoutHeight minus both padded values from getPaddingTop() and getPaddingBottom().
     */
    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return layoutHeight - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void scrollToPosition(int firstVisibleCard) {
        super.scrollToPosition(firstVisibleCard);
        // Records the requested position after the superclass has handled it.
        pendingPosition = firstVisibleCard;
    }

    /**
     * Empties both caches and zeroes the scroll state. removeAllViews() runs after bubbleCache is
     * cleared and before bubbleRects is cleared.
     */
    public final void clearBubbles(RecyclerView recyclerView) {
        bubbleCache.clear();

        recyclerView.getAdapter();
        removeAllViews();

        bubbleRects.clear();
        scrollOffset = 0;
        layoutHeight = 0;
    }

    /**
     * Scrolling is refused when getChildCount() is 0 or the view's range equals its extent. A
     * positive dy needs content below the window: scrollOffset 200, getHeight() 800 and
     * layoutHeight 1200 allow it. A dy of 0 or less needs a positive scrollOffset.
     */
    public boolean canScrollBubbles(RecyclerView recyclerView, int dy) {
        if (getChildCount() == 0) {
            return false;
        }
        if (recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent() == 0) {
            return false;
        }

        if (dy > 0) {
            return scrollOffset + getHeight() < layoutHeight;
        } else {
            return scrollOffset > 0;
        }
    }

    /**
     * resetBubbles
     *
     * @param recyclerView recyclerView
     */
    public void resetBubbles(RecyclerView recyclerView) {
        clearBubbles(recyclerView);
    }

}
