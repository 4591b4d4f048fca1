/*
 * Builds a new SpringInterpolator on every call, so each animation gets its own instance; the
 * private constructor keeps the holder itself from being created.
 */
package app.interpolator;

import android.view.animation.Interpolator;

import animation.spring.SpringInterpolator;

/**
 * The interpolator that the app's short scale and fade animations share: a spring that runs from
 * 0 to 1, overshooting a little before it settles.
 */
public final class Interpolators {
    private Interpolators() {
    }

    public static Interpolator getInterpolator() {
        return new SpringInterpolator();
    }
}
