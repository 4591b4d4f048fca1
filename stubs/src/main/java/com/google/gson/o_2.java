package com.google.gson;

/**
 * Hand-on for gson's JsonParser under the short names that the callers use: a parses a string
 * into a tree, whose c gives it as an object. Gson's parse errors come out as s_2 or n_2.
 */
public class o_2 {
    public Tree a(String json) {
        try {
            return new Tree(JsonParser.parseString(json));
        } catch (JsonParseException e) {
            throw s_2.of(e);
        }
    }

    /** A parsed JSON tree. */
    public static class Tree {
        private final JsonElement element;

        Tree(JsonElement element) {
            this.element = element;
        }

        public JsonObject c() {
            return element.getAsJsonObject();
        }
    }
}
