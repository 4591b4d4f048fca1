/*
 * Maps an animation fraction onto a physics model. The constructors pick a value threshold from
 * the animated property, and getInterpolation turns the fraction into elapsed time, samples the
 * dynamics' position there and divides it by the start-to-end distance. Subclasses build the
 * Dynamics and install it with setDynamics.
 */
package animation.spring;

import android.view.animation.Interpolator;

import java.math.BigDecimal;

import animation.core.AnimationValue;
import animation.core.AnimationProperty;
import animation.core.Dynamics;
import animation.core.FloatValueHolder;

public abstract class AnimationInterpolator<T extends AnimationInterpolator<T>> implements Interpolator {
    /**
     * Each constant is 1 divided by its divisor, giving 0.1, 0.00390625, 0.002 and 0.001. Every
     * one of these divisions terminates, so BigDecimal does not throw.
     */
    public static final float VALUE_THRESHOLD = (new BigDecimal(1.0)).divide(new BigDecimal("10")).floatValue();
    public static final float SCALE_THRESHOLD = (new BigDecimal(1.0)).divide(new BigDecimal("256")).floatValue();
    public static final float SMALL_THRESHOLD = (new BigDecimal(1.0)).divide(new BigDecimal("500")).floatValue();
    public static final float MIN_THRESHOLD = (new BigDecimal(1.0)).divide(new BigDecimal("1000")).floatValue();
    /**
     * The property being animated.
     */
    public final FloatValueHolder property;

    public long duration = 300L;

    public float valueThreshold;
    /**
     * The dynamics model that drives the interpolation.
     */
    public Dynamics dynamics;

    /**
     * Compared by identity with the AnimationProperty constants: rotation properties get 0.1,
     * alpha gets 1/256, scale gets 0.002 and any other property gets 1.
     */
    public <K> AnimationInterpolator(FloatValueHolder<K> property, Dynamics dynamics) {
        this.dynamics = dynamics;
        this.property = property;
        if (property == AnimationProperty.ROTATION || property == AnimationProperty.ROTATION_X || property == AnimationProperty.ROTATION_Y) {
            this.valueThreshold = VALUE_THRESHOLD;
        } else if (property == AnimationProperty.ALPHA) {
            this.valueThreshold = SCALE_THRESHOLD;
        } else if (property == AnimationProperty.SCALE_X || property == AnimationProperty.SCALE_Y) {
            this.valueThreshold = SMALL_THRESHOLD;
        } else {
            this.valueThreshold = 1f;
        }
    }

    public AnimationInterpolator(AnimationValue value, Dynamics dynamics) {
        this.dynamics = dynamics;
        this.property = new FloatValueHolder("FloatValueHolder") {
        };
        this.valueThreshold = MIN_THRESHOLD;
    }

    public float getValueRange() {
        return Math.abs(getDynamics().getStartValue() - getDynamics().getEndValue());
    }

    public float getDuration() {
        return getDynamics().getEstimatedDuration();
    }

    public final <T extends Dynamics> T getDynamics() {
        return (T) dynamics;
    }

    /**
     * Reports three quarters of the stored threshold; for example, the value-based constructor's
     * 0.001 gives 0.00075.
     */
    public final float getThreshold() {
        return valueThreshold * 0.75f;
    }

    public T setDynamics(Dynamics dynamics) {
        this.dynamics = dynamics;
        return (T) this;
    }

    @Override
    public float getInterpolation(float input) {
        // For example, input 0.5 with an estimated duration of 600 gives a time of 0.3.
        float time = input * getDuration() / 1000f;
        float y = getDynamics().getPosition(time);
        // A zero range returns 0 instead of dividing by zero.
        return getValueRange() != 0 ? (y / getValueRange()) : 0;
    }
}
