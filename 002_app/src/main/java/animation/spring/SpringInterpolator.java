/*
 * Builds spring-driven interpolators. Every constructor creates a SpringForce with end value 0 and
 * an initial value and velocity taken from the arguments or from defaults, then installs it.
 * getInterpolation normalises the sampled position by the start-to-end range, or by the range plus
 * the overshoot when that range is nearly zero.
 */
package animation.spring;

import android.util.Log;

import animation.core.AnimationValue;
import animation.core.FloatValueHolder;
import animation.core.SpringForce;
import animation.util.FloatUtils;

public class SpringInterpolator extends AnimationInterpolator<SpringInterpolator> {
    public SpringInterpolator(AnimationValue value) {
        super(value, null);
        // Stiffness 800 and damping 15, with a threshold of 0.00075, because the value-based base
        // constructor sets MIN_THRESHOLD.
        SpringForce dynamics = new SpringForce(800f, 15f, getThreshold());
        dynamics.setVelocityThreshold(Math.abs(1f) * SpringForce.VELOCITY_MULTIPLIER);
        dynamics.setEndValue(0f);
        // The spring starts at 1 with no velocity and travels toward the end value 0.
        dynamics.setInitialState(1f, 0f, -1L);
        setDynamics(dynamics);
    }

    public SpringInterpolator() {
        this(new AnimationValue(0f));
    }

    public SpringInterpolator(AnimationValue value, float stiffness, float dampingRatio, float value0, float velocity0, float minimumVisibleChange) {
        super(value, null);
        // Scales the caller's minimum visible change by 0.75, the same factor getThreshold applies
        // to property thresholds.
        SpringForce dynamics = new SpringForce(stiffness, dampingRatio, minimumVisibleChange * 0.75f);
        dynamics.setEndValue(0f);
        dynamics.setInitialState(value0, velocity0, -1L);
        setDynamics(dynamics);
    }

    public SpringInterpolator(float stiffness, float dampingRatio, float value0, float velocity0, float minimumVisibleChange) {
        this(new AnimationValue(0f), stiffness, dampingRatio, value0, velocity0, minimumVisibleChange);
    }

    public <K> SpringInterpolator(FloatValueHolder<K> property, float stiffness, float dampingRatio, float value0) {
        super(property, null);
        // Here the threshold follows the property; for example, a rotation property yields 0.1 *
        // 0.75 = 0.075.
        SpringForce dynamics = new SpringForce(stiffness, dampingRatio, getThreshold());
        dynamics.setEndValue(0f);
        dynamics.setInitialState(value0, 0f, -1L);
        setDynamics(dynamics);
    }

    public <K> SpringInterpolator(FloatValueHolder<K> property, float stiffness, float dampingRatio, float value0, float velocity0) {
        super(property, null);
        SpringForce dynamics = new SpringForce(stiffness, dampingRatio, getThreshold());
        dynamics.setEndValue(0f);
        dynamics.setInitialState(value0, velocity0, -1L);
        setDynamics(dynamics);
    }

    @Override
    public float getInterpolation(float input) {
        super.getInterpolation(input);
        float delta = 1f;
        // An input of exactly 1 skips sampling and returns 1, so the last frame lands exactly on
        // 1.
        if (Float.compare(input, 1f) != 0) {
            float time = input * getDuration() / 1000f;
            float y = getDynamics().getPosition(time);
            if (getDynamics().isAtEquilibrium(time)) {
                Log.i("SpringInterpolator", "done at" + time);
            }

            float range = getDynamics().getStartValue() - getDynamics().getEndValue();
            float max = range;
            if (getDynamics() instanceof SpringForce) {
                max += Math.abs(((SpringForce) getDynamics()).getOvershoot());
            }
            // With a start of 1 and an end of 0 the range is 1, so the result equals the position.
            // A near-zero range instead shifts the position by the range plus the absolute
            // overshoot and divides by that sum.
            delta = FloatUtils.isNearlyZero(range) ? (y + max) / max : y / range;

        }

        return delta;
    }
}
