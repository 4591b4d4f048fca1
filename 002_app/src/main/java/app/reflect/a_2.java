package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for gson, like TypeToken: create it as an anonymous subclass,
 * new a_2&lt;List&lt;String&gt;&gt;() {}, and d gives the type argument.
 *
 * @param <T> the type to capture
 */
public abstract class a_2<T> {
    private final Type type;

    protected a_2() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("a_2 must be created with a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type d() {
        return type;
    }
}
