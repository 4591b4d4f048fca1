package com.google.gson;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Hand-on for gson's Gson under the short names that the callers use: g reads a tree into a
 * type, p gives the adapter of a type. Gson's parse errors come out as s_2 or n_2.
 */
public class e_2 {
    private final Gson gson = new Gson();

    public <T> T g(JsonElement json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw s_2.of(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> x_2<T> p(v0.a_2<T> type) {
        return x_2.of((TypeAdapter<T>) gson.getAdapter(TypeToken.get(type.d())));
    }
}
