/*
 * Wraps one float given at construction, for animations that drive a bare number rather than an
 * object property.
 */
package animation.core;

/**
 * A plain float that an animation drives when no object property is involved.
 */
public class AnimationValue {
    private float value;

    public AnimationValue(float value) {
        this.value = value;
    }
}
