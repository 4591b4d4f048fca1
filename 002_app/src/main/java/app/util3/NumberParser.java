/*
 * Wraps the standard Java parse methods for int, long and float, and adds a version reader.
 * parseIntSafely and toInt forward to parseInt, which uses the radix form with base 10. Because
 * the lenient methods return 0 for bad text, the result alone cannot tell "0" from a failure.
 */
package app.util3;

import app.log.Logger2;

/**
 * Number parsing of text from settings, messages and files. parse throws on bad text like
 * Integer.parseInt; the other methods log it and give 0 instead. Surrounding blanks are ignored.
 */
public final class NumberParser {
    private static final String TAG = "NumberParser";

    private NumberParser() {
    }

    public static int parse(String text) {
        if (text == null) {
            // Throws NumberFormatException for null, as Integer.parseInt does, with the fixed
            // message "null".
            throw new NumberFormatException("null");
        }
        return Integer.parseInt(text.trim());
    }

    public static int parseInt(String text) {
        return parseInt(text, 10);
    }

    public static int parseInt(String text, int radix) {
        if (text == null) {
            return 0;
        }
        try {
            // " ff " with radix 16 gives 255; "1.5", or a value beyond Integer.MAX_VALUE, gives 0.
            return Integer.parseInt(text.trim(), radix);
        } catch (NumberFormatException e) {
            // Only a masked form of the text is logged.
            Logger2.warn(TAG, "not an int: ", Logger2.mask(text));
            return 0;
        }
    }

    public static int parseIntSafely(String text) {
        return parseInt(text);
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            // A value outside the long range also gives 0.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            Logger2.warn(TAG, "not a long: ", Logger2.mask(text));
            return 0L;
        }
    }

    public static float parseFloat(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            // "1e3" gives 1000.0; "NaN" and "Infinity" parse as those values and are not turned
            // into 0.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            Logger2.warn(TAG, "not a float: ", Logger2.mask(text));
            return 0f;
        }
    }

    /**
     * Reads the major and minor part of a version as a number: "1.2" gives 1.2 and "1.2.3" also
     * gives 1.2, "3" gives 3. Text that starts with no number gives 0.
     *
     * @param version the version text
     * @return major.minor as a float
     */
    public static float parseVersion(String version) {
        if (version == null) {
            return 0f;
        }
        String text = version.trim();
        int firstDot = text.indexOf('.');
        if (firstDot >= 0) {
            int secondDot = text.indexOf('.', firstDot + 1);
            // Everything from the second dot on is cut: "10.4.2" becomes "10.4" and gives 10.4; a
            // second dot always lies after the first, so the check holds whenever one is found.
            if (secondDot > 0) {
                text = text.substring(0, secondDot);
            }
        }
        try {
            // Text without a second dot is parsed whole, so "1.2-beta" fails and gives 0, as does
            // "v1.2".
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            Logger2.warn(TAG, "not a version: ", Logger2.mask(version));
            return 0f;
        }
    }
}
