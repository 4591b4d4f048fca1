/*
 * Draws a circular percentage indicator: a ring of short radial strokes, one every angleStep
 * degrees, with the filled part tracking progress and the number plus a percent sign in the
 * middle. onMeasure sizes the view, fixes the centre, clamps the radius and, once, precomputes
 * stroke endpoints in points for two full turns. onDraw draws the whole ring in progressPaint,
 * then the strokes up to the progress angle in ringPaint, then the text. Both arcs index the same
 * points array, so it must exist before the first draw. setProgress clamps the value and triggers
 * a redraw.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.slf4j.LogUtil;
import com.huawei.android.backup.base.R;
import app.backup2.FormatUtils;
import app.backup2.LocaleUtils;

public class RoundProgressBar extends ImageView {
    /**
     * Degrees between strokes; points and every offset into it are computed with this value, so it
     * has to match the value in use when points was built.
     */
    public float angleStep = 3.0f;

    private float bigTextSize;

    private String bigTextStr;

    private float centerX;

    private float centerY;

    private Context context;

    private float defaultRadius;

    private float defaultStrokeWidth;

    private Paint progressPaint;

    // Line segment endpoints (inner x, inner y, outer x, outer y) for each angle step
    protected float[] points;

    private int progress;

    private Paint ringPaint;

    private int roundBgColor = -7829368;

    /**
     * The ring starts at 90 degrees; with screen y pointing down, that is the bottom of the
     * circle, and growing angles run clockwise.
     */
    private float startAngle = 90.0f;

    private float smallTextSize;

    private String smallTextStr;

    /**
     * End angle of the progress arc, recomputed on every draw before use.
     */
    private float sweepAngle = 90.0f;

    private Paint textPaint;

    /**
     * Pixel gap between the number and the percent sign.
     */
    private float textGap;

    private int bigTextColor;

    private int smallTextColor;

    private float radius;

    private float strokeWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initDefaults must run first so defaultRadius and defaultStrokeWidth are ready as attribute
     * fallbacks, and initPaints last so progressPaint takes the styled roundBgColor. Text sizes
     * fall back to 60 and 26 pixels.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults(context);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        this.roundBgColor = mTypedArray.getColor(R.styleable.RoundProgressBar_clone_roundBgColor, -7829368);
        this.radius = mTypedArray.getDimension(R.styleable.RoundProgressBar_clone_radius, this.defaultRadius);
        this.bigTextColor = mTypedArray.getColor(R.styleable.RoundProgressBar_clone_bigTextColor, -1);
        this.smallTextColor = mTypedArray.getColor(R.styleable.RoundProgressBar_clone_smallTextColor, -1);
        setBigTextSize(mTypedArray.getDimension(R.styleable.RoundProgressBar_clone_bigTextSize, 60.0f));
        setSmallTextSize(mTypedArray.getDimension(R.styleable.RoundProgressBar_clone_smallTextSize, 26.0f));
        this.strokeWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_clone_strokeWidth, this.defaultStrokeWidth);
        mTypedArray.recycle();
        initPaints();
    }

    /**
     * Both progress accessors synchronize on the view, so a value set from another thread is
     * visible to the next draw.
     */
    private synchronized int getProgress() {
        return this.progress;
    }

    /**
     * Negative values throw; values over 100 are stored as 100. Each accepted call schedules a
     * redraw.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    public int getBigTextColor() {
        return this.bigTextColor;
    }

    public void setBigTextColor(int bigTextColor) {
        this.bigTextColor = bigTextColor;
        invalidate();
    }

    public int getSmallTextColor() {
        return this.smallTextColor;
    }

    public void setSmallTextColor(int smallTextColor) {
        this.smallTextColor = smallTextColor;
        invalidate();
    }

    public int getRoundBgColor() {
        return this.roundBgColor;
    }

    public void setRoundBgColor(int roundBgColor) {
        this.roundBgColor = roundBgColor;
        invalidate();
    }

    public float getRadius() {
        return this.radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Without a context, only the text gap is set, to 12 px, and the default radius and stroke
     * width stay 0.
     */
    private void initDefaults(Context context) {
        this.smallTextStr = "%";
        this.context = context;
        if (this.context != null) {
            this.textGap = this.context.getResources().getDisplayMetrics().density * 4.0f;
            this.defaultRadius = this.context.getResources().getDimension(R.dimen.round_radius);
            this.defaultStrokeWidth = this.context.getResources().getDimension(R.dimen.round_stroke_width);
            return;
        }
        this.textGap = 12.0f;
    }

    /**
     * Any exception while loading the font file yields null, which initPaints replaces with the
     * serif typeface.
     */
    private Typeface getRobotLightType() {
        Typeface typeface = null;
        try {
            return Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
        } catch (Exception e) {
            LogUtil.d("RoundProgressBar", "getRobotLightType error:" + e.getMessage());
            return typeface;
        }
    }

    /**
     * ringPaint draws the progress strokes 4 px wide, and progressPaint draws the background
     * strokes 2 px wide in roundBgColor. textPaint's color and size are reset for each string in
     * drawCenterText.
     */
    private void initPaints() {
        this.ringPaint = new Paint();
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setStrokeWidth(4.0f);
        this.ringPaint.setColor(-1);
        this.progressPaint = new Paint();
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStrokeWidth(2.0f);
        this.progressPaint.setColor(this.roundBgColor);
        this.textPaint = new Paint();
        this.textPaint.setStrokeWidth(0.0f);
        Typeface tf = getRobotLightType();
        if (tf != null) {
            this.textPaint.setTypeface(tf);
        } else {
            this.textPaint.setTypeface(Typeface.SERIF);
        }
        this.textPaint.setStyle(Paint.Style.STROKE);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(this.bigTextColor);
    }

    protected void onDraw(Canvas canvas) {
        drawBackgroundArc(canvas);
        drawProgressArc(canvas);
    }

    /**
     * The centre is the middle of the measured box, and a radius wider than half the width is cut
     * down to it. Example: measured width 200 with radius 120 gives centreX 100 and radius 100.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        this.centerX = ((float) getMeasuredWidth()) / 2.0f;
        this.centerY = ((float) getMeasuredHeight()) / 2.0f;
        if (this.radius > this.centerX) {
            this.radius = this.centerX;
        }
        if (this.points == null) {
            // The range 0 to 720 degrees covers two turns, so any range starting at 90 and ending
            // as late as 450 is one contiguous slice of the array without wrapping. Points are
            // built only while still null, so the strokes keep the centre and radius of the first
            // measure.
            buildArcPoints(0.0f, 720.0f);
        }
    }

    /**
     * EXACTLY (1073741824) takes the spec size. Otherwise the wanted size is padding plus twice
     * the truncated radius and twice the truncated stroke width, capped by the spec size under
     * AT_MOST (Integer.MIN_VALUE). Example: radius 100.7, stroke 10.2 and no padding give 200 + 20
     * = 220.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specWidth = View.MeasureSpec.getSize(measureSpec);
        if (specMode == 1073741824) {
            result = specWidth;
        } else {
            result = getPaddingLeft() + (((int) this.radius) * 2) + (((int) this.strokeWidth) * 2);
            result += getPaddingRight();
            if (specMode == Integer.MIN_VALUE) {
                result = Math.min(result, specWidth);
            }
        }
        return result;
    }

    /**
     * Same rule as measureWidth, using top and bottom padding.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specHeight = View.MeasureSpec.getSize(measureSpec);
        if (specMode == 1073741824) {
            result = specHeight;
        } else {
            result = getPaddingTop() + (((int) this.radius) * 2) + (((int) this.strokeWidth) * 2);
            result += getPaddingBottom();
            if (specMode == Integer.MIN_VALUE) {
                result = Math.min(result, specHeight);
            }
        }
        return result;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void drawProgressArc(Canvas canvas) {
        // Maps progress 0..100 onto 90..450 degrees; progress 50 gives 50 * 360 / 100 + 90 = 270.
        this.sweepAngle = ((((float) getProgress()) * 360.0f) / 100.0f) + this.startAngle;
        // Caps the end at one full turn from the start.
        if (Float.compare(this.sweepAngle, 450.0f) >= 0) {
            this.sweepAngle = 450.0f;
        }
        // The end is snapped to the stroke grid so drawArc's float count covers whole strokes. 270
        // stays 270, giving (270 - 90) / 3 * 4 = 240 floats, or 60 strokes, which is half the
        // ring.
        drawArc(canvas, this.startAngle, roundToStep(this.sweepAngle), this.ringPaint);
        drawCenterText(canvas);
    }

    private void drawCenterText(Canvas canvas) {
        // Color and size are set again for each string because one paint draws both.
        this.textPaint.setColor(this.bigTextColor);
        this.textPaint.setTextSize(this.bigTextSize);
        int nProgress = getProgress();
        // Overwrites bigTextStr on every draw, so a value from setBigTextStr lasts only until the
        // next redraw.
        this.bigTextStr = FormatUtils.formatNumber(nProgress);
        float measure = this.textPaint.measureText(this.bigTextStr);
        float bigHalfWidth = measure / 2.0f;
        float bigWidthStartX = (((float) getWidth()) / 2.0f) - bigHalfWidth;
        // The baseline sits a third of the text size below centre, which roughly centres the
        // digits vertically.
        float bigWidthStartY = (((float) getHeight()) / 2.0f) + (this.bigTextSize / 3.0f);
        canvas.drawText(this.bigTextStr, bigWidthStartX, bigWidthStartY, this.textPaint);
        this.textPaint.setColor(this.smallTextColor);
        this.textPaint.setTextSize(this.smallTextSize);
        int junkSize = 0;
        // A localized number string also needs a localized percent sign
        if (!(this.bigTextStr == null || this.bigTextStr.equals(String.valueOf(nProgress)))) {
            junkSize = 1;
            // The formatted sign replaces smallTextStr and stays there for later draws.
            this.smallTextStr = LocaleUtils.formatPercentStripped(nProgress, this.bigTextStr);
        }
        // The sign goes left of the number, a further 20 px out, only when the number was
        // localized and the full localized percent string begins with the sign. Otherwise it sits
        // just right of the number, textGap away.
        float smallWidthStartX = (junkSize != 0 && LocaleUtils.formatPercent(nProgress).startsWith(this.smallTextStr)) ? ((this.centerX - (measure / 2.0f)) - this.textGap) - 20.0f : (this.centerX + (measure / 2.0f)) + this.textGap;
        // The sign's baseline sits half a big-text size plus 10 px above the number's baseline, so
        // it reads as raised.
        canvas.drawText(this.smallTextStr, smallWidthStartX, (bigWidthStartY - (this.bigTextSize / 2.0f)) - 10.0f, this.textPaint);
    }

    /**
     * Returns the multiple of angleStep nearest to angle, choosing the lower one on a tie. Example
     * with step 3: 93.6 lies between 93 and 96 and returns 93; 94.5 is equidistant and also
     * returns 93.
     */
    public float roundToStep(float angle) {
        int leftValue = (int) ((((float) ((int) Math.floor((double) (angle / this.angleStep)))) * this.angleStep));
        int rightValue = (int) ((((float) ((int) Math.ceil((double) (angle / this.angleStep)))) * this.angleStep));
        if (Math.abs(((float) leftValue) - angle) > Math.abs(((float) rightValue) - angle)) {
            leftValue = rightValue;
        }
        return (float) leftValue;
    }

    /**
     * Fills four floats per step: the point on the circle at radius and the point one stroke width
     * further out along the same angle, so each quadruple is one radial stroke for
     * Canvas.drawLines. The array holds 720 / angleStep * 4 floats, 960 at step 3, whatever range
     * is passed.
     */
    public void buildArcPoints(float startAngle, float sweepAngle) {
        int idx = 0;
        this.points = new float[(int) (720.0f / this.angleStep * 4.0f)];
        for (float angle = startAngle; angle < sweepAngle; angle += this.angleStep) {
            int idx2 = idx + 1;
            this.points[idx] = this.centerX + ((float) (((double) this.radius) * Math.cos(Math.toRadians((double) angle))));
            idx = idx2 + 1;
            this.points[idx2] = this.centerY + ((float) (((double) this.radius) * Math.sin(Math.toRadians((double) angle))));
            idx2 = idx + 1;
            this.points[idx] = this.centerX + ((float) (((double) (this.radius + this.strokeWidth)) * Math.cos(Math.toRadians((double) angle))));
            idx = idx2 + 1;
            this.points[idx2] = this.centerY + ((float) (((double) (this.radius + this.strokeWidth)) * Math.sin(Math.toRadians((double) angle))));
        }
    }

    /**
     * Draws every stroke from 90 to 450 degrees, the full ring, as the background beneath the
     * progress strokes.
     */
    protected void drawBackgroundArc(Canvas canvas) {
        drawArc(canvas, this.startAngle, 450.0f, this.progressPaint);
    }

    /**
     * Offset and count are in floats, four per stroke; from 90 to 450 at step 3, the offset is 120
     * and the count 480, which is 120 strokes. Both angles must lie inside the range points was
     * built for.
     */
    public void drawArc(Canvas canvas, float startAngle, float sweepAngle, Paint paint) {
        if (sweepAngle <= 0.0f) {
            canvas.drawLines(null, 0, Math.abs((int) ((sweepAngle / this.angleStep) * 4.0f)), paint);
            return;
        }
        canvas.drawLines(this.points, (int) ((startAngle / this.angleStep) * 4.0f), (int) (((sweepAngle - startAngle) / this.angleStep) * 4.0f), paint);
    }

    public String getBigTextStr() {
        return this.bigTextStr;
    }

    public void setBigTextStr(String bigTextStr) {
        this.bigTextStr = bigTextStr;
    }

    public String getSmallTextStr() {
        return this.smallTextStr;
    }

    public void setSmallTextStr(String smallTextStr) {
        this.smallTextStr = smallTextStr;
    }

    public float getBigTextSize() {
        return this.bigTextSize;
    }

    public void setBigTextSize(float bigTextSize) {
        this.bigTextSize = bigTextSize;
    }

    public float getSmallTextSize() {
        return this.smallTextSize;
    }

    public void setSmallTextSize(float smallTextSize) {
        this.smallTextSize = smallTextSize;
    }

    /**
     * Joins the last drawn or set number and sign, for example the number followed by the percent
     * sign.
     */
    public String getProgressMsg() {
        return this.bigTextStr + this.smallTextStr;
    }
}
