package com.google.gson;

import java.io.IOException;

/**
 * Hand-on for gson's TypeAdapter under the short names that the callers use: d writes a value,
 * b reads one.
 */
public abstract class x_2<T> {
    public abstract void d(w0.c_2 writer, T value) throws IOException;

    public abstract T b(w0.a_2 reader) throws IOException;

    static <T> x_2<T> of(final TypeAdapter<T> adapter) {
        return new x_2<T>() {
            @Override
            public void d(w0.c_2 writer, T value) throws IOException {
                adapter.write(writer, value);
            }

            @Override
            public T b(w0.a_2 reader) throws IOException {
                return adapter.read(reader);
            }
        };
    }
}
