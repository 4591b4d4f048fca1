/*
 * A Drawable that fills its bounds with a translucent black rounded panel. Alpha and colour filter
 * changes go to its one paint and trigger a redraw.
 */
package com.huawei.android.common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of the tips over the camera preview: a translucent dark rounded panel, so white
 * text stays readable on any picture.
 */
public class ScanBackgroundDrawable extends Drawable {
    private static final int PANEL_COLOR = 0x99000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    public ScanBackgroundDrawable() {
        paint.setColor(PANEL_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Half the height as radius turns the short ends into full semicircles, a pill shape; a 40
        // px tall panel gets 20 px corners.
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the panel colour carries partial alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
