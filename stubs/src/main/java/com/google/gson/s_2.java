package com.google.gson;

/**
 * Hand-on for gson's JsonSyntaxException under the short name that the callers use; the short
 * named gson classes throw it where gson throws JsonSyntaxException.
 */
public class s_2 extends n_2 {
    public s_2(String message, Throwable cause) {
        super(message, cause);
    }

    static n_2 of(JsonParseException e) {
        return e instanceof JsonSyntaxException ? new s_2(e.getMessage(), e) : new n_2(e.getMessage(), e);
    }
}
