/*
 * Animates two scan-line drawables across an area clipped to the stored width and height, and
 * repeats the animation without end. On screen, the first line moves from just above the top edge
 * to just below the bottom edge, and the second line moves the opposite way. init loads both
 * drawables and takes the line height from the first one. setSize records the area and builds the
 * two animators and their AnimatorSet, so it must run before startScan can move anything. Each
 * animator's update listener turns its raw 0-to-1 value into a progress field and invalidates the
 * view, and onDraw turns each progress into a vertical position through computeBounds.
 */
package com.google.zxing.client.android.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util3.NumberParser;
import app.log.Logger;
import com.brarodor.android.clone.R;

/**
 * ScanFrameView 是二维码扫描界面中的扫码动画效果。
 */
public class ScanFrameView extends ImageView {
    // 宽度
    public int width;

    // 高度
    public int height;

    // 扫描线drawable的高度
    public int scanHeight;

    // 扫描线进度1：低至高
    public float upProgress;

    // 扫描线进度2：高至低
    public float downProgress;

    // 扫描线1是否需要显示
    public boolean upVisible = false;

    // 扫描线2是否需要显示
    public boolean downVisible = false;

    // 上下扫描线的drawable
    public Drawable upDrawable;
    public Drawable downDrawable;


    // 单程动画时长（毫秒）
    public long baseDuration;

    // 动画一个周期的总时长（毫秒）
    public long totalDuration;

    /**
     * Both rectangles are allocated once in init and then overwritten on every draw, so no Rect is
     * allocated per frame.
     */
    public Rect drawBounds;
    public Rect clipBounds;

    // 低至高的扫描线的动画
    public ValueAnimator upAnimator;

    // 高至低的扫描线的动画
    public ValueAnimator downAnimator;

    // 保证两个动画同步及delay
    public AnimatorSet animatorSet;

    /**
     * The construction method of ScanFrameView.
     * @param context context
     */
    public ScanFrameView(Context context) {
        super(context);
        init();
    }

    /**
     * The construction method of ScanFrameView .
     * @param context context
     * @param attrs AttributeSet
     */
    public ScanFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Set Size.
     *
     * @param width width
     * @param height height
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // The animators are rebuilt on each call, so their durations and the start delay follow
        // the new height.
        initAnimators();
    }

    /**
     * Start scanning.
     */
    public void startScan() {
        Logger.info("ScanFrameView", "Start QRCode Animation.");
        upVisible = true;
        downVisible = true;
        upProgress = 0;
        downProgress = 1;
        // Cancelling before starting makes a repeated startScan restart the cycle from the
        // beginning. If setSize has not run, animatorSet is null and only the flags change;
        // progress 0 and 1 both place the lines fully outside the clip, so nothing shows.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    /**
     * Stop scanning.
     */
    public void stopScan() {
        Logger.info("ScanFrameView", "Stop QRCode Animation.");
        upProgress = 0;
        downProgress = 1;
        // 用于动画结束后的视图显示
        upVisible = false;
        downVisible = false;
        if (animatorSet != null)  {
            animatorSet.cancel();
        }
        if (downAnimator != null)  {
            downAnimator.cancel();
        }
        if (upAnimator != null)  {
            upAnimator.cancel();
        }
        if (downAnimator != null)  {
            downAnimator.end();
        }
    }

    /**
     * Redraw the upper boundary and lower view, the size without change needed to set.
     *
     * @param canvas Canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 保存画布状态
       canvas.save();
        // The clip keeps the lines inside the scan area while they are partly or wholly off its
        // edges.
        clipBounds.set(0, 0, width, height);
        canvas.clipRect(clipBounds);
        if (upVisible) {
            upDrawable.setBounds(computeBounds(upProgress));
            upDrawable.draw(canvas);
        }
        if (downVisible) {
            downDrawable.setBounds(computeBounds(downProgress));
            downDrawable.draw(canvas);
        }
        canvas.restore();
    }

    public final void init() {
        upDrawable = getResources().getDrawable(R.drawable.scan_up);
        downDrawable = getResources().getDrawable(R.drawable.scan_down);
        // Both lines are sized by the first drawable's height, which assumes the two images are
        // equally tall.
        scanHeight = upDrawable.getIntrinsicHeight();
        drawBounds = new Rect();
        clipBounds = new Rect();
    }

    public final void initAnimators() {
        animatorSet = new AnimatorSet();
        upAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        baseDuration = 2500L;
        // 周期 = 单程时长 + H / (H + S) 个单程时长
        totalDuration = baseDuration + (long) ((float) (height
                * 2500L) / (height + scanHeight));
        upAnimator.setDuration(totalDuration);
        upAnimator.setRepeatMode(ValueAnimator.RESTART);
        upAnimator.setRepeatCount(ValueAnimator.INFINITE);
        upAnimator.addUpdateListener(upUpdateListener);

        downAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        downAnimator.setDuration(totalDuration);
        downAnimator.setRepeatMode(ValueAnimator.RESTART);
        downAnimator.setRepeatCount(ValueAnimator.INFINITE);
        downAnimator.addUpdateListener(downUpdateListener);
        // 延迟 (H + S/2) / (H + S) 个单程时长
        downAnimator.setStartDelay((long) ((float) (height + scanHeight / 2)
                / (height + scanHeight) * 2500.0f));
        // The whole set waits a further 250 ms after start before either animator begins.
        animatorSet.setStartDelay(250);
        animatorSet.playTogether(upAnimator, downAnimator);
    }

    public final Rect computeBounds(float progress) {
        // Progress 0 puts the line's top at -scanHeight, just above the area, and progress 1 puts
        // it at height, just below it. For height 500, scanHeight 100 and progress 0.5, y = -100 +
        // 600 * 0.5 = 200.
        int y = (int) (-scanHeight + (height + scanHeight) * progress);
        // The same drawBounds object is returned on every call, so each result must be used before
        // the next call.
        drawBounds.set(0, y, width - 0, y + scanHeight);
        return drawBounds;
    }

    public ValueAnimator.AnimatorUpdateListener upUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Object obj = animation.getAnimatedValue();
            float progress = 0.0f;
            if (obj != null) {
                try {
                    // If parsing fails, progress stays 0 and the line is drawn at its start
                    // position for that frame.
                    progress = Float.parseFloat(obj.toString());
                } catch (NumberFormatException e) {
                    Logger.error("ScanFrameView", "mDownAnimatorListener NumberFormatException: ",
                            e.getMessage());
                }
            }

            // The line travels only during the first baseDuration of each cycle and then stays at
            // 1, below the area and clipped out. With a 4583 ms cycle the cutoff is about 0.545,
            // so a raw value of 0.3 gives 0.3 * 4583 / 2500 = 0.55.
            upProgress = progress < baseDuration
                    * 1.0f / totalDuration ? progress * totalDuration / baseDuration : 1.0f;
            invalidate();
        }
    };

    public ValueAnimator.AnimatorUpdateListener downUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Object obj = animation.getAnimatedValue();
            float progress = 0.0f;
            if (obj != null) {
                progress = NumberParser.parseFloat(obj.toString());
            }
            // This mirrors the first line: the progress falls from 1 to 0 during the first
            // baseDuration of the cycle and then stays at 0, above the area and clipped out.
            downProgress = progress < baseDuration
                    * 1.0f / totalDuration
                    ? 1.0f - progress * totalDuration / baseDuration : 0.0f;
            invalidate();
        }
    };
}
