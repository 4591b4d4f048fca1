/*
 * Undoes a wrong decoding by turning the text back into bytes with the charset that misread it and
 * decoding those bytes with the right one. A null argument or an unknown charset name returns the
 * input unchanged.
 */
package ical;

import java.io.UnsupportedEncodingException;

/**
 * Re-reads text that was decoded in the wrong charset.
 */
public final class ParameterDecoder {
    private ParameterDecoder() {
    }

    /** The text's bytes in fromCharset, read as toCharset; the text itself when a charset is unknown. */
    public static String convert(String value, String fromCharset, String toCharset) {
        if (value == null || fromCharset == null || toCharset == null) {
            return value;
        }
        try {
            return new String(value.getBytes(fromCharset), toCharset);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
