/*
 * Each message handled here animates one circle of the ScaleAnimalView and advances that view's
 * shared pulseCount; whether the pulse ends depends on the view's autoRepeat flag.
 */
package com.brarodor.android.clone.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Animates the three circles of a ScaleAnimalView in turn, one per pulse. Without auto repeat the
 * pulse stops after each circle has run once.
 */
class AnimationHandler extends Handler {
    private final ScaleAnimalView view;

    AnimationHandler(ScaleAnimalView view) {
        // Bound to the main looper, so handleMessage and the view calls it makes always run on the
        // UI thread.
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Example without auto repeat: counts 0, 1 and 2 animate circles 1, 2 and 3, and the
        // message at count 3 stops the animation.
        if (!view.autoRepeat && view.pulseCount >= 3) {
            view.stopAnimation();
            return;
        }
        ImageView[] circles = {view.searchCircle1, view.searchCircle2, view.searchCircle3};
        // The modulo cycles the circles under auto repeat, so count 4 animates circle 2 again.
        view.animateCircle(circles[view.pulseCount % circles.length]);
        view.pulseCount++;
    }
}
