/*
 * Holds a generic Java type with its type arguments as a value, such as a list of strings. A token
 * comes either from an anonymous direct subclass, whose type argument is read by reflection, or
 * from an explicit Type. In both cases the type is canonicalized with Gson's internal helpers, and
 * the raw class and hash are derived once.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {

    public final Type type;

    public final Class<? super T> rawType;

    public final int hash;

    /**
     * Only works inside an anonymous direct subclass, as in new TypeToken<List<String>>() {};
     * otherwise captureType throws.
     */
    public TypeToken() {
        type = this.captureType();
        rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        hash = type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> cls) {
        return new TypeToken<>(cls);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<>(type);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    public final Type captureType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // A deeper subclass, or one whose parameterized superclass is some other class, falls
            // through to the error below.
            if (parameterized.getRawType() == TypeToken.class) {
                return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
            }
        } else if (superclass == TypeToken.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: "
                    + "new TypeToken<...>() {}; " + "When using code shrinkers (ProGuard, R8, ...) make sure that "
                    + "generic signatures are preserved.");
        }

        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    @Override
    public final boolean equals(Object other) {
        // Compares canonical types rather than identity, so two tokens built separately for the
        // same type are equal, which matches the cached hash.
        return other instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) other).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    public TypeToken(Type type) {
        Objects.requireNonNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }
}
