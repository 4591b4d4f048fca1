package com.a.a;

import com.google.gson.JsonParseException;

/**
 * Hand-on for gson's JsonSyntaxException under the short name that the older callers use.
 */
public class ac extends JsonParseException {
    public ac(String message, Throwable cause) {
        super(message, cause);
    }
}
