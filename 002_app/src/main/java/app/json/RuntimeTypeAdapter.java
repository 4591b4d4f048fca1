/*
 * Serializes a value with the adapter for its runtime class instead of its declared type, and
 * reads only through the declared-type delegate. write resolves the runtime type and asks Gson for
 * that type's adapter. It falls back to the delegate when that lookup returns Gson's reflective
 * adapter and the delegate, once isReflectiveAdapter unwraps it, is not reflective.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.internal.bind.SerializationDelegatingTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
    public final TypeAdapter<T> delegate;
    public final Gson gson;
    public final Type type;

    public RuntimeTypeAdapter(Gson gson, TypeAdapter<T> delegate, Type type) {
        this.gson = gson;
        this.delegate = delegate;
        this.type = type;
    }

    /**
     * Switches to obj.getClass() only when obj is non-null and the declared type is a plain Class
     * or a TypeVariable; parameterized types such as List<String> are kept as declared, so their
     * type arguments are not lost.
     */
    public static Type resolveRuntimeType(Type type, Object obj) {
        return (obj == null || !(type instanceof Class) && !(type instanceof TypeVariable)) ? type : obj.getClass();
    }

    @Override
    public void write(JsonWriter writer, T t) throws IOException {
        TypeAdapter adapter = this.delegate;
        Type resolveRuntimeType = resolveRuntimeType(this.type, t);
        if (resolveRuntimeType != this.type) {
            adapter = this.gson.getAdapter(TypeToken.get(resolveRuntimeType));
            // A subclass with no registered adapter would otherwise get reflective output; a
            // specific delegate for the declared type takes precedence over that.
            if ((adapter instanceof ReflectiveTypeAdapterFactory.Adapter) && !isReflectiveAdapter(this.delegate)) {
                adapter = this.delegate;
            }
        }
        adapter.write(writer, t);
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        // The runtime class cannot be known before parsing, so reading always goes through the
        // declared-type delegate.
        return this.delegate.read(reader);
    }

    public static boolean isReflectiveAdapter(TypeAdapter<?> adapter) {
        // Unwraps serialization-delegating wrappers. A wrapper that returns itself ends the loop.
        while (adapter instanceof SerializationDelegatingTypeAdapter) {
            TypeAdapter<?> next = ((SerializationDelegatingTypeAdapter<?>) adapter).getSerializationDelegate();
            if (next == adapter) {
                break;
            }
            adapter = next;
        }
        return adapter instanceof ReflectiveTypeAdapterFactory.Adapter;
    }
}
