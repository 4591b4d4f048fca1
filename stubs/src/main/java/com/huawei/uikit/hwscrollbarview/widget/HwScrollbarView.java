package com.huawei.uikit.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Stand-in for the UI kit's scrollbar view: a thin bar beside a bound list whose thumb shows
 * which part of the list is on screen.
 */
public class HwScrollbarView extends View {
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AbsListView listView;

    public HwScrollbarView(Context context) {
        this(context, null);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPaint.setColor(Color.GRAY);
    }

    void bind(AbsListView list) {
        listView = list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listView == null || listView.getCount() == 0) {
            return;
        }
        int count = listView.getCount();
        int visible = Math.max(1, listView.getChildCount());
        if (visible >= count) {
            return;
        }
        float top = getHeight() * listView.getFirstVisiblePosition() / (float) count;
        float length = Math.max(getWidth(), getHeight() * visible / (float) count);
        canvas.drawRect(0, top, getWidth(), Math.min(getHeight(), top + length), thumbPaint);
    }
}
