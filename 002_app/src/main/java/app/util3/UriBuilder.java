/*
 * Wraps Uri.parse with an emptiness check; parse and build are aliases of parseUri.
 */
package app.util3;

import android.net.Uri;
import android.text.TextUtils;

import app.log.Logger2;

/**
 * Uri parsing that gives null for an empty text instead of an empty Uri.
 */
public final class UriBuilder {
    private UriBuilder() {
    }

    public static Uri parseUri(String text) {
        // TextUtils.isEmpty treats null and the empty string alike; a blank text such as a single
        // space still parses.
        if (TextUtils.isEmpty(text)) {
            Logger2.warn("UriBuilder", "empty uri");
            return null;
        }
        return Uri.parse(text);
    }

    public static Uri parse(String text) {
        return parseUri(text);
    }

    public static Uri build(String text) {
        return parseUri(text);
    }
}
