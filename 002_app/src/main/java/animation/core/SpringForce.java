/*
 * Gives Dynamics the closed-form motion of a damped unit-mass spring, choosing the underdamped,
 * critically damped or overdamped formula by the damping ratio. It measures overshoot by sampling
 * the curve every millisecond until the estimated settling time.
 */
package animation.core;

/**
 * A damped spring of unit mass: stiffness k pulls the value to the end value and damping c slows
 * it (damping ratio c / (2 * sqrt(k)); below 1 the value overshoots and swings back).
 */
public class SpringForce extends Dynamics {
    /**
     * Velocity threshold per unit of value threshold: one value unit per 16 ms frame.
     */
    public static final float VELOCITY_MULTIPLIER = 1000f / 16f;

    private final double naturalFrequency;

    private final double dampingRatio;

    public SpringForce(float stiffness, float damping, float valueThreshold) {
        super(valueThreshold);
        // Stiffness is floored at 0.0001 so that the frequency, and the division by it below,
        // never reach zero.
        this.naturalFrequency = Math.sqrt(Math.max(stiffness, 0.0001f));
        // Example: stiffness 100 and damping 10 give frequency 10 and ratio 0.5, an underdamped
        // spring.
        this.dampingRatio = damping / (2 * naturalFrequency);
        // A value threshold of 0.01 gives a velocity threshold of 0.625 units per second.
        setVelocityThreshold(valueThreshold * VELOCITY_MULTIPLIER);
    }

    @Override
    protected float getDisplacement(float t) {
        double x0 = startValue - endValue;
        double v0 = startVelocity;
        double w0 = naturalFrequency;
        double z = dampingRatio;
        double x;
        if (z < 1) {
            double wd = w0 * Math.sqrt(1 - z * z);
            x = Math.exp(-z * w0 * t) * (x0 * Math.cos(wd * t) + (v0 + z * w0 * x0) / wd * Math.sin(wd * t));
        } else if (z == 1) {
            x = (x0 + (v0 + w0 * x0) * t) * Math.exp(-w0 * t);
        } else {
            double root = w0 * Math.sqrt(z * z - 1);
            double r1 = -z * w0 + root;
            double r2 = -z * w0 - root;
            double a = (v0 - r2 * x0) / (r1 - r2);
            x = a * Math.exp(r1 * t) + (x0 - a) * Math.exp(r2 * t);
        }
        return (float) x;
    }

    /**
     * How far the value swings past the end value at most (0 when it never crosses it).
     */
    public float getOvershoot() {
        double x0 = startValue - endValue;
        float duration = getEstimatedDuration();
        float max = 0f;
        for (int ms = 0; ms <= duration; ms++) {
            float x = getDisplacement(ms / 1000f);
            // The end counts as crossed when the offset's sign is the reverse of the starting
            // sign. With no starting offset, any offset counts.
            boolean pastEnd = x0 == 0 || Math.signum(x) == -Math.signum(x0);
            if (pastEnd && Math.abs(x) > max) {
                max = Math.abs(x);
            }
        }
        return max;
    }
}
