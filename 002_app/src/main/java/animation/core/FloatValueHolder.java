/*
 * Stores only a name, which toString returns. Equality is Object's, so each holder equals only
 * itself.
 */
package animation.core;

/**
 * A named float property of objects of type T, such as a view's alpha. The animation code compares
 * holders by identity (see AnimationProperty) to pick the smallest change worth showing.
 */
public abstract class FloatValueHolder<T> {
    private final String name;

    public FloatValueHolder(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
