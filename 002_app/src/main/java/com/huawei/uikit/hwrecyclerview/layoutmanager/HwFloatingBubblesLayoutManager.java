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
     * Half of A() minus half the bubble size, truncated to int. For example, A() of 1000 and
     * bubbleSize of 300 give 350.
     */
    public final int getBubbleCenterOffset() {
        return (int) (A() * 0.5f - bubbleSize * 0.5f);
    }

    protected HwFloatingBubblesLayoutManager() {
        super(null, null, 0 , 0);
    }

    @Override
    public final boolean b() {
        return false;
    }

    @Override
    public final boolean c() {
        return true;
    }

    /**
     * Pads the superclass value by the centre offset. G() does the same, so both ends grow by the
     * same amount.
     */
    @Override
    public int D() {
        return super.D() + getBubbleCenterOffset();
    }

    @Override
    public int G() {
        return super.G() + getBubbleCenterOffset();
    }

    /**
     * Returns the span from the smallest child top to the largest child bottom, skipping null
     * children. With no children it returns 0. For children covering 40 to 560 it returns 520.
     */
    @Override
    public int i(RecyclerView.o_2 state) {
        int scrollRangeTop = layoutHeight;
        int scrollRangeBottom = 0;
        if (t() == 0) {
            return 0;
        }
        for (int i = 0; i < t(); i++) {
            View childView = s(i);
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
    public int j(RecyclerView.o_2 state) {
        if (t() == 0) {
            return 0;
        }
        return scrollOffset;
    }

    /**
     * layoutHeight minus both padded values from G() and D().
     */
    @Override
    public int k(RecyclerView.o_2 state) {
        return layoutHeight - G() - D();
    }

    @Override
    public RecyclerView.LayoutParams n() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void Z(int firstVisibleCard) {
        super.Z(firstVisibleCard);
        // Records the requested position after the superclass has handled it.
        pendingPosition = firstVisibleCard;
    }

    /**
     * Empties both caches and zeroes the scroll state. a0() runs after bubbleCache is cleared and
     * before bubbleRects is cleared.
     */
    public final void clearBubbles(RecyclerView recyclerView) {
        bubbleCache.clear();

        recyclerView.getAdapter();
        a0();

        bubbleRects.clear();
        scrollOffset = 0;
        layoutHeight = 0;
    }

    /**
     * Scrolling is refused when t() is 0 or the view's range equals its extent. A positive dy
     * needs content below the window: scrollOffset 200, A() 800 and layoutHeight 1200 allow it. A
     * dy of 0 or less needs a positive scrollOffset.
     */
    public boolean canScrollBubbles(RecyclerView recyclerView, int dy) {
        if (t() == 0) {
            return false;
        }
        if (recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent() == 0) {
            return false;
        }

        if (dy > 0) {
            return scrollOffset + A() < layoutHeight;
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
