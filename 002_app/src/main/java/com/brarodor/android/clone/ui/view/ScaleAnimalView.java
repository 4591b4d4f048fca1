/*
 * A pulsing search animation made of three circle images plus a device portrait and name, inflated
 * from one of two layouts chosen by the scale-animation attribute. A single-thread scheduler runs
 * a PulseTask every 700 ms, starting at once. animateCircle plays a 2.1 s scale-and-fade on one
 * circle, so animations started on successive ticks overlap. playEntrance shifts the view up and
 * starts pulsing. stopAnimation shuts the scheduler down, and start replaces a shut-down scheduler
 * before scheduling again.
 */
package com.brarodor.android.clone.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarodor.android.clone.R;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScaleAnimalView extends LinearLayout implements View.OnFocusChangeListener {

    ImageView searchCircle1;
    ImageView searchCircle2;
    ImageView searchCircle3;
    private ImageView portrait;
    private TextView deviceName;
    private View contentView;
    private float density;
    /**
     * Base upward shift in dp, multiplied by density in playEntrance.
     */
    private int translationBase = 72;
    private int counter = 0;
    /**
     * A shut-down executor rejects new tasks, which is why start creates a fresh one after
     * stopAnimation.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    int pulseCount = 0;
    Handler animationHandler = new AnimationHandler(this);
    private boolean scaleAnimation;
    boolean autoRepeat = true;
    /**
     * Size of the growing circles; the default 8 makes them grow to 2.5 times their size.
     */
    private int scaleSize = 8;

    public ScaleAnimalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDensity(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwAnima);
            if (a != null) {
                // The default of true applies only when attrs is given; with null attrs the field
                // stays false and the narrow layout is inflated.
                scaleAnimation = a.getBoolean(0, true);
                a.recycle();
            }
        }
        // Must run after the attribute is read, because the chosen layout depends on
        // scaleAnimation.
        inflateLayout();
    }

    public ScaleAnimalView(Context context) {
        this(context, null);
    }

    public ScaleAnimalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initDensity(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        density = dm.density;
    }

    public void setDeviceName(String name) {
        deviceName.setText(name);
    }

    public void setPortraitVisibility(int visibility) {
        portrait.setVisibility(visibility);
        deviceName.setVisibility(visibility);
    }

    private void inflateLayout() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (scaleAnimation) {
            // Each layout's root must be a RelativeLayout, or this cast throws.
            contentView = (RelativeLayout) inflater.inflate(R.layout.scale_animation, null);
        } else {
            contentView = (RelativeLayout) inflater.inflate(R.layout.narrow_animation, null);
        }
        // Both layouts need these ids; a missing one leaves its field null, and later calls that
        // use it fail.
        searchCircle1 = (ImageView) contentView.findViewById(R.id.iv_serach_circle1);
        searchCircle2 = (ImageView) contentView.findViewById(R.id.iv_serach_circle2);
        searchCircle3 = (ImageView) contentView.findViewById(R.id.iv_serach_circle3);
        portrait = (ImageView) contentView.findViewById(R.id.device_portrait);
        deviceName = (TextView) contentView.findViewById(R.id.device_name);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(contentView, params);
    }

    public void playEntrance() {
        if (scaleAnimation) {
            // A 1 ms duration makes the shift practically immediate; at density 2 it moves 72 * 2
            // / 4 = 36 px up, while the narrow branch moves 72 px.
            ObjectAnimator.ofFloat(this, "translationY", -translationBase * density / 4).setDuration(1).start();
        } else {
            ObjectAnimator.ofFloat(this, "translationY", -translationBase * density / 2).setDuration(1).start();
        }
        // Each call adds another repeating task to the same scheduler.
        schedulePulse();
    }

    public void stopAnimation() {
        clearCircleAnimations();
        // shutdownNow cancels the repeating task, so nothing further is scheduled until start
        // replaces the executor.
        scheduler.shutdownNow();
    }

    private void schedulePulse() {
        // Zero initial delay, so the first pulse fires right away and then every 700 ms.
        scheduler.scheduleAtFixedRate(new PulseTask(this), 0, 700, TimeUnit.MILLISECONDS);
    }

    private void clearCircleAnimations() {
        searchCircle1.clearAnimation();
        searchCircle2.clearAnimation();
        searchCircle3.clearAnimation();
    }

    void animateCircle(final ImageView view) {
        AnimatorSet set = new AnimatorSet();
        if (scaleAnimation) {
            // In scale mode the circle shrinks from twice its size to 0.8, fading in to 0.4 and
            // back out to 0.
            set.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 2f, 0.8f),
                    ObjectAnimator.ofFloat(view, "scaleY", 2f, 0.8f),
                    ObjectAnimator.ofFloat(view, "alpha", 0f, 0.4f, 0.3f, 0f));
        } else {
            // The end scale is scaleSize times 0.3125, so a scaleSize of 4 ends at 1.25; the value
            // is read each time a circle is animated.
            set.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 1f, scaleSize * 0.3125f),
                    ObjectAnimator.ofFloat(view, "scaleY", 1f, scaleSize * 0.3125f),
                    ObjectAnimator.ofFloat(view, "alpha", 0f, 0.4f, 0.2f, 0f));
        }

        // 2100 ms is three 700 ms periods, so animations started on successive ticks run over one
        // another.
        set.setDuration(2100);
        set.start();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * With autoRepeat false the circles pulse once each and stop.
     */
    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
    }

    public void setScaleSize(int scaleSize) {
        this.scaleSize = scaleSize;
    }

    /**
     * Starts the circles pulsing in place.
     */
    public void start() {
        // Only a shut-down scheduler is replaced; a running one is reused as it is.
        if (scheduler.isShutdown()) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
        // Calling start while pulses are already scheduled adds a second repeating task.
        schedulePulse();
    }

    public void stop() {
        stopAnimation();
    }

    public void setScaleAnimation(boolean scaleAnimation) {
        // After construction this changes only later circle animations and the entrance shift, not
        // the layout that was already inflated.
        this.scaleAnimation = scaleAnimation;
    }
}
