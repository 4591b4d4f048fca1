/*
 * Draws a thin horizontal line along the bottom of the view, inset by its start and end padding.
 * Unless the layout fixes its height exactly, the view measures itself 1 px tall.
 */
package com.huawei.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hairline divider between list rows: a 1 px line across the bottom of the view, in the
 * platform's divider grey.
 */
public class DividingLineView extends View {
    private static final int LINE_COLOR = 0x33000000;

    private final Paint paint = new Paint();

    public DividingLineView(Context context) {
        this(context, null);
    }

    public DividingLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividingLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(LINE_COLOR);
        paint.setStrokeWidth(1.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any mode but EXACTLY, including AT_MOST with a larger size, gives 1 px, so wrap_content
        // yields just the line.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
            ? MeasureSpec.getSize(heightMeasureSpec) : 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Placing y at height - 0.5 centres the 1 px stroke on the last pixel row, so it fills
        // that row instead of straddling two.
        float y = getHeight() - 0.5f;
        canvas.drawLine(getPaddingStart(), y, getWidth() - getPaddingEnd(), y, paint);
    }
}
