/*
 * A horizontal menu bar that, for one to five visible children, sizes them to a fixed width and
 * lays them out as a row centred across the screen. onMeasure takes the child width from
 * itemWidthDpMap by visible count and re-measures each visible child at that exact width. onLayout
 * takes the gap from spacingDpMap, derives the left offset from the first visible child's measured
 * width, and places the children left to right, each centred vertically. With zero or more than
 * five visible children, both passes fall back to plain LinearLayout behaviour.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class HwMenuLayout extends LinearLayout {
    // Child width in dp, keyed by the number of visible children
    private static Map<Integer, Integer> itemWidthDpMap = new HashMap();

    // Gap between children in dp, keyed by the number of visible children
    private static Map<Integer, Integer> spacingDpMap = new HashMap();

    /**
     * Pixels per dp, read once in the constructor and used to turn both maps' dp values into
     * pixels.
     */
    private float density;

    /**
     * Gap in pixels, set in onLayout before computeStartOffset reads it.
     */
    private float spacing;

    private float startOffset;

    public HwMenuLayout(Context context) {
        this(context, null);
    }

    public HwMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDensity(context);
    }

    private void initDensity(Context mContext) {
        this.density = mContext.getResources().getDisplayMetrics().density;
    }

    // Left offset that centres the row of children on the screen
    private float computeStartOffset(int itemCount, int itemWidth) {
        // Uses the full screen width rather than this view's width, so the row is centred on the
        // display. Example: on a 1080 px screen, three 172 px children with 4 px gaps give (1080 -
        // 516 - 8) / 2 = 278.
        return (getContext().getResources().getDisplayMetrics().widthPixels - itemCount * itemWidth - (itemCount - 1) * this.spacing) / 2.0f;
    }

    private void layoutChild(View child, int xPosition, int yPosition, int width, int height) {
        child.layout(xPosition, yPosition, xPosition + width, yPosition + height);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int i;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // Only 1 to 5 visible children have map entries; any other count keeps the plain
        // LinearLayout measure. Example: 3 visible at density 2 give 86 * 2 + 0.5 = 172 px,
        // rounded to the nearest pixel.
        Integer itemWidthDp = itemWidthDpMap.get(Integer.valueOf(getVisisbleChildCount()));
        if (itemWidthDp == null) {
            return;
        }
        int childWidth = (int) ((((float) itemWidthDp.intValue()) * this.density) + 0.5f);
        int childHeightSpec = heightMeasureSpec;
        for (i = 0; i < count; i++) {
            View item = getChildAt(i);
            if (item.getVisibility() != 8) {
                // 1073741824 is MeasureSpec.EXACTLY, so each visible child gets exactly the
                // computed width while the parent's height spec passes through unchanged; GONE
                // children (visibility 8) are not re-measured.
                item.measure(android.view.View.MeasureSpec.makeMeasureSpec(childWidth, 1073741824), childHeightSpec);
            }
        }
    }

    /**
     * Counts children that are not GONE (visibility 8); both passes key their maps by this count.
     */
    private int getVisisbleChildCount() {
        int count = getChildCount();
        int retCount = 0;
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != 8) {
                retCount++;
            }
        }
        return retCount;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Height left between top and bottom padding, used to centre each child vertically.
        int contentHeight = ((bottom - top) - this.mPaddingTop) - this.mPaddingBottom;
        int currentChildLeft = this.mPaddingLeft;
        int count = getChildCount();
        int childWidth = 0;
        int childCount = getVisisbleChildCount();
        Integer spacingDp = spacingDpMap.get(Integer.valueOf(childCount));
        // No entry for this count, so the plain LinearLayout layout is used.
        if (spacingDp == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        this.spacing = spacingDp.intValue() * this.density;
        // Reset so the offset is computed from the first visible child of this pass.
        this.startOffset = 0.0f;
        for (int index = 0; index < count; index++) {
            View item = getChildAt(index);
            if (item != null && item.getVisibility() != 8) {
                childWidth = item.getMeasuredWidth();
                if (this.startOffset == 0.0f) {
                    this.startOffset = computeStartOffset(childCount, childWidth);
                }
                int height = item.getMeasuredHeight();
                // True only for the first placed child, which receives the centring offset; later
                // children advance from it. Continuing the example with paddingLeft 0, the lefts
                // are 278, 454 and 630.
                if (currentChildLeft == this.mPaddingLeft) {
                    currentChildLeft = (int) (((float) currentChildLeft) + this.startOffset);
                }
                layoutChild(item, currentChildLeft, this.mPaddingTop + ((contentHeight - height) / 2), childWidth, height);
                // Advances by child width plus gap, truncated to whole pixels after each step.
                currentChildLeft = (int) (((float) currentChildLeft) + (((float) childWidth) + this.spacing));
            }
        }
    }

    static {
        // The gap is 0 dp for a single child and 2 dp otherwise; widths shrink from 262 dp for one
        // child to 58 dp for four or five.
        spacingDpMap.put(Integer.valueOf(1), Integer.valueOf(0));
        spacingDpMap.put(Integer.valueOf(2), Integer.valueOf(2));
        spacingDpMap.put(Integer.valueOf(3), Integer.valueOf(2));
        spacingDpMap.put(Integer.valueOf(4), Integer.valueOf(2));
        spacingDpMap.put(Integer.valueOf(5), Integer.valueOf(2));
        itemWidthDpMap.put(Integer.valueOf(1), Integer.valueOf(262));
        itemWidthDpMap.put(Integer.valueOf(2), Integer.valueOf(106));
        itemWidthDpMap.put(Integer.valueOf(3), Integer.valueOf(86));
        itemWidthDpMap.put(Integer.valueOf(4), Integer.valueOf(58));
        itemWidthDpMap.put(Integer.valueOf(5), Integer.valueOf(58));
    }
}
