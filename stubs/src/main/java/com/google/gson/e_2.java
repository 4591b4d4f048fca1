package com.google.gson;

import java.lang.reflect.Type;

/**
 * Hand-on for gson's Gson under the short names that the callers use: g reads a tree into a
 * type. Gson's parse errors come out as s_2 or n_2.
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
}
