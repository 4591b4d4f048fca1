/*
 * Builds preconfigured property animators: each one shares the interpolator from Interpolators and
 * a fixed 250 ms duration. The fade helper is a thin layer over the int animator. The scale helper
 * pairs X and Y animators in one AnimatorSet. Every method returns an animator that has not been
 * started, so the caller adds listeners and calls start().
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import app.interpolator.Interpolators;

public class AnimUtils {
    public static ValueAnimator createIntAnimator(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // Each call fetches the interpolator again, so every animator built here follows whatever
        // Interpolators currently returns.
        animator.setInterpolator(Interpolators.getInterpolator());
        animator.setDuration(250);
        return animator;
    }

    public static ValueAnimator createFadeAnimator(int from, boolean hide) {
        // The end value is 0 when hiding and 255 otherwise. For example, from 128 with hide true
        // animates 128 to 0.
        return createIntAnimator(from, hide?0:255);
    }

    public static Animator createScaleAnimator(View v, float scale) {
        Interpolator ti = Interpolators.getInterpolator();

        // Starting from the view's current scale lets an interrupted scale carry on smoothly
        // rather than jumping back first.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), scale);
        scaleX.setInterpolator(ti);
        scaleX.setDuration(250);
        // With auto-cancel on, starting another ObjectAnimator on the same view and property
        // cancels this one, so scale animations that overlap do not fight.
        scaleX.setAutoCancel(true);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), scale);
        scaleY.setInterpolator(ti);
        scaleY.setDuration(250);
        scaleY.setAutoCancel(true);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(scaleX, scaleY);
        return as;
    }
}
