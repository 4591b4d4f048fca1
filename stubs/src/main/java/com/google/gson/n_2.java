package com.google.gson;

/**
 * Hand-on for gson's JsonParseException under the short name that the callers use.
 */
public class n_2 extends JsonParseException {
    public n_2(String message, Throwable cause) {
        super(message, cause);
    }
}
