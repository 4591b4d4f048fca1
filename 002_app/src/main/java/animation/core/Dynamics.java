/*
 * Holds the state that motion models share (start value and velocity, end value, thresholds) and
 * derives position, velocity, settling and duration from the subclass's getDisplacement alone.
 * Every setter clears the cached duration, so getEstimatedDuration searches again after any
 * change.
 */
package animation.core;

/**
 * A motion model: where a value is at a time (in seconds) after it starts moving from its start
 * value toward its end value, and when it has settled.
 */
public abstract class Dynamics {
    protected float startValue;

    protected float startVelocity;

    protected float endValue;

    protected long startTime = -1L;

    protected float valueThreshold;

    protected float velocityThreshold;

    /**
     * -1 means not yet computed.
     */
    private float estimatedDuration = -1f;

    protected Dynamics(float valueThreshold) {
        this.valueThreshold = valueThreshold;
        // Subclasses may set their own velocity threshold afterwards, as SpringForce does.
        this.velocityThreshold = valueThreshold;
    }

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public Dynamics setEndValue(float endValue) {
        this.endValue = endValue;
        this.estimatedDuration = -1f;
        return this;
    }

    /**
     * Sets the start value and velocity (units per second); startTime is kept for the caller, -1
     * meaning "not started yet".
     */
    public Dynamics setInitialState(float value, float velocity, long startTime) {
        this.startValue = value;
        this.startVelocity = velocity;
        this.startTime = startTime;
        this.estimatedDuration = -1f;
        return this;
    }

    public Dynamics setVelocityThreshold(float velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
        this.estimatedDuration = -1f;
        return this;
    }

    /**
     * Offset of the value from the end value at time t (seconds).
     */
    protected abstract float getDisplacement(float t);

    /**
     * Distance travelled from the start value toward the end value at time t (seconds): 0 at the
     * start, (start - end) once settled.
     */
    public float getPosition(float t) {
        // Example with start 100 and end 0: at t 0 the displacement is 100 and the position 0;
        // once settled the displacement is near 0 and the position near 100.
        return (startValue - endValue) - getDisplacement(t);
    }

    public float getVelocity(float t) {
        float h = 0.0005f;
        // Central difference over 0.5 ms either side. Before t reaches h the lower sample is
        // clamped to 0, so at t 0 it is (d(0.0005) - d(0)) / 0.0005.
        return (getDisplacement(t + h) - getDisplacement(Math.max(0f, t - h))) / (t < h ? h + t : 2 * h);
    }

    public boolean isAtEquilibrium(float t) {
        // Settled only when both the offset and the speed are under their thresholds, so a value
        // that passes the end point quickly does not count.
        return Math.abs(getDisplacement(t)) < valueThreshold && Math.abs(getVelocity(t)) < velocityThreshold;
    }

    /**
     * Milliseconds until the value settles, searched in 1 ms steps up to 10 s.
     */
    public float getEstimatedDuration() {
        if (estimatedDuration < 0) {
            // A value that has not settled within 10 s is reported as 10000 ms.
            estimatedDuration = 10000f;
            for (int ms = 0; ms <= 10000; ms++) {
                if (isAtEquilibrium(ms / 1000f)) {
                    estimatedDuration = ms;
                    break;
                }
            }
        }
        return estimatedDuration;
    }
}
