/*
 * Draws a circular progress ring. The constructor sets up two stroke paints, setMax and
 * setProgress keep progress within 0..max and ask for a redraw, and onDraw paints a full track
 * circle with the progress arc over it. Both paints share one stroke width, so the arc lies
 * exactly on the track.
 */
package com.huawei.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped progress: a grey track and an arc from the top, clockwise, for progress / max.
 */
public class CircleProgressBar extends View {
    private static final int TRACK_COLOR = 0x1A000000;

    private static final int PROGRESS_COLOR = 0xFF007DFF;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF arcBounds = new RectF();

    private int max = 100;

    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 4 dp turned into pixels, for example 8 px at density 2.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Only the progress arc gets round caps, so its two ends are rounded while the closed
        // track circle has none.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0, and onDraw then draws only the track.
        this.max = Math.max(max, 0);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Values outside 0..max are clamped to it.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.min(Math.max(progress, 0), max);
        invalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the view; a stroke centred on
        // the view's edge would be half cut off.
        float inset = progressPaint.getStrokeWidth() / 2;
        // The ring uses the smaller side and is anchored at the top-left, so it stays a circle in
        // a non-square view.
        float size = Math.min(getWidth(), getHeight());
        arcBounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        if (max > 0) {
            // The arc starts at -90 degrees, the top, and sweeps clockwise. Multiplying by 360f
            // first keeps the maths in float: progress 25 of 100 gives 9000f / 100 = 90 degrees,
            // where int division 25 / 100 would give 0.
            canvas.drawArc(arcBounds, -90, 360f * progress / max, false, progressPaint);
        }
    }
}
