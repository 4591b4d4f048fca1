/*
 * Tells whether a float lies strictly within 1e-6 of zero, so tiny rounding leftovers count as
 * zero.
 */
package animation.util;

/**
 * Float comparisons for the animation code.
 */
public final class FloatUtils {
    private static final float EPSILON = 1.0E-6f;

    private FloatUtils() {
    }

    public static boolean isNearlyZero(float value) {
        return Math.abs(value) < EPSILON;
    }
}
