package com.a.a;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Hand-on for gson's Gson under the short names that the older callers use: a(json, class) reads,
 * a(object, type) writes. Gson's parse errors come out as ac.
 */
public class g {
    private final Gson gson = new Gson();

    public <T> T a(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new ac(e.getMessage(), e);
        }
    }

    public String a(Object src, Type type) {
        return gson.toJson(src, type);
    }
}
