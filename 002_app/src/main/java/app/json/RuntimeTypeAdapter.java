package app.json;

import com.google.gson.x_2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Serializes with the adapter for the value's runtime class when it differs from the declared
 * type. Reading always uses the delegate.
 */
public final class RuntimeTypeAdapter<T> extends x_2<T> {
    public final x_2<T> delegate;
    public final com.google.gson.e_2 gson;
    public final Type type;

    public RuntimeTypeAdapter(com.google.gson.e_2 gson, x_2<T> delegate, Type type) {
        this.gson = gson;
        this.delegate = delegate;
        this.type = type;
    }

    public static Type resolveRuntimeType(Type type, Object obj) {
        // Only a Class or TypeVariable declaration is replaced, and only by a non-null value's
        // class. Parameterized and array types stay as declared.
        return (obj == null || !(type instanceof Class) && !(type instanceof TypeVariable)) ? type : obj.getClass();
    }

    @Override
    public void d(w0.c_2 writer, T t) throws IOException {
        x_2 adapter = this.delegate;
        Type resolveRuntimeType = resolveRuntimeType(this.type, t);
        if (resolveRuntimeType != this.type) {
            adapter = this.gson.p(v0.a_2.b(resolveRuntimeType));
            // A reflective adapter for the subclass does not override a non-reflective delegate.
            if ((adapter instanceof ReflectiveAdapterFactory.ReflectiveAdapter) && !isReflectiveAdapter(this.delegate)) {
                adapter = this.delegate;
            }
        }
        adapter.d(writer, t);
    }

    @Override
    public T b(w0.a_2 reader) throws IOException {
        return this.delegate.b(reader);
    }

    public static boolean isReflectiveAdapter(x_2<?> adapter) {
        // Unwraps HexCodec wrappers. A wrapper that returns itself ends the loop.
        while (adapter instanceof HexCodec) {
            x_2<?> next = ((HexCodec) adapter).getDelegate();
            if (next == adapter) {
                break;
            }
            adapter = next;
        }
        return adapter instanceof ReflectiveAdapterFactory.ReflectiveAdapter;
    }
}
