/*
 * Defines one shared FloatValueHolder per view property. Each is an anonymous subclass because the
 * holder class is abstract, and its string is the property name that toString returns.
 */
package animation.core;

import android.view.View;

/**
 * The view properties that the spring animations know by name.
 */
public final class AnimationProperty {
    /**
     * Holders are not compared by name: a new holder named alpha is a different object from this
     * one.
     */
    public static final FloatValueHolder<View> ALPHA = new FloatValueHolder<View>("alpha") { };

    public static final FloatValueHolder<View> ROTATION = new FloatValueHolder<View>("rotation") { };

    public static final FloatValueHolder<View> ROTATION_X = new FloatValueHolder<View>("rotationX") { };

    public static final FloatValueHolder<View> ROTATION_Y = new FloatValueHolder<View>("rotationY") { };

    public static final FloatValueHolder<View> SCALE_X = new FloatValueHolder<View>("scaleX") { };

    public static final FloatValueHolder<View> SCALE_Y = new FloatValueHolder<View>("scaleY") { };

    private AnimationProperty() {
    }
}
