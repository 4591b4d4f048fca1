/*
 * Arranges its visible children in one horizontal row centered on the screen width, with item
 * width and gap taken from tables keyed by the number of children that are not GONE. onMeasure
 * forces each visible child to exactly the table width, converted from dp with the display
 * density, while keeping LinearLayout's own measurement of this view. onLayout then reads the
 * children's measured widths, works out a centering offset and places the children left to right,
 * each centered vertically within the padding. Visible counts outside 1 to 5 fall back to plain
 * LinearLayout behaviour.
 */
package com.brarodor.android.clone.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

public class HwMenuLayout extends LinearLayout {

	private float density;
	private float startOffset;
	private float spacing;
	
	// Gap between items and item width (both in dp), keyed by the number of visible items
	private static HashMap<Integer,Integer> spacings = new HashMap<Integer, Integer>();
	private static HashMap<Integer,Integer> itemSizes = new HashMap<Integer,Integer>();
	
	static{
		spacings.put(1, 0);
		spacings.put(2, 2);
		spacings.put(3, 2);
		spacings.put(4, 2);
		spacings.put(5, 2);
		
		itemSizes.put(1, 262);
		itemSizes.put(2, 106);
		itemSizes.put(3, 86);
		itemSizes.put(4, 58);
		itemSizes.put(5, 58);
		
	}
	private void initDensity(Context c){
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		density = dm.density;
	}
	
	
	public HwMenuLayout(Context context) {
		this(context,null);
	}

	public HwMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public HwMenuLayout(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		initDensity(context);
	}
	
	// Left offset that centers the row of items on the screen
	private float computeStartOffset(int menuItemCount,int menuItemWidth){
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Worked example: at a 1080 px screen and density 3 with three items, each item is 258 px
		// and the gap is 6 px, so 1080 - 774 - 12 = 294 and the offset is 147. The screen width is
		// used, not this view's width.
		float freePixels = screenWidth - menuItemCount*menuItemWidth - (menuItemCount-1)*spacing;
		return freePixels/2;
	}
	
	private void layoutChild(View child,int left,int top,int width,int height){
		child.layout(left, top, left + width, top+height);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("Hwmenulayout ", " onMeasure");
		int count = getChildCount();
		int visibleCount = countVisibleChildren();
		final Integer itemSize = itemSizes.get(visibleCount);
		// With no table entry, such as 0 or more than 5 visible children, the measurement from
		// super stays as is.
		if (itemSize == null) return;
		// Converts dp to px with rounding, for example 58 dp at density 2.625 gives 152.25 + 0.5,
		// truncated to 152.
		final int itemWidth = (int)(itemSize*density + 0.5f);
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
	}

	private int countVisibleChildren() {
		int visibleCount = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				visibleCount++;
			}
		}
		return visibleCount;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.i("Hwmenulayout ", " onLayout");
		final int paddingTop = this.mPaddingTop;
		final int childBottom = b -t-paddingTop-this.mPaddingBottom;
		final int count = getChildCount();
		int visibleCount = countVisibleChildren();
		final Integer gap = spacings.get(visibleCount);
		// The same table bounds apply here, so counts outside 1 to 5 get LinearLayout's normal
		// layout.
		if (gap == null) { super.onLayout(changed, l, t, r, b); return; }
		// spacing must be set before computeStartOffset runs, because that method reads it.
		spacing = gap*density;
		final int styleOffsetLeft = this.mPaddingLeft;
		int offsetLeft = styleOffsetLeft;
		startOffset = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if(child!= null&&child.getVisibility()!=GONE){
				int mWidth = child.getMeasuredWidth();
				int mHeight = child.getMeasuredHeight();
				// A zero startOffset means it has not been computed yet, so it is worked out from
				// the first visible child's width, on the assumption that every child has that
				// width.
				if(startOffset==0){
					startOffset = computeStartOffset(visibleCount,mWidth);
				}
				// Centers the child within the height left after top and bottom padding.
				int childTop = paddingTop+(childBottom - mHeight)/2;
				
				// offsetLeft equals the padding only before the first child is placed, so the
				// centering offset is added once. The compound assignment truncates it to int, so
				// 147.5 becomes 147.
				if(offsetLeft == styleOffsetLeft){
					offsetLeft+=startOffset;
				}
				layoutChild(child, offsetLeft, childTop, mWidth, mHeight);
				offsetLeft+=mWidth+spacing;
			}
		}
	}

}
