package v0;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Hand-on for gson's TypeToken under the short names that the callers use: an anonymous subclass
 * captures its type argument, d gives the type.
 */
public class a_2<T> {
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
