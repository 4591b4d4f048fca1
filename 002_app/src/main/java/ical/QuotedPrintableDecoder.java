/*
 * Decodes a quoted-printable byte array into a string. Plain bytes are copied, soft breaks are
 * dropped, and each escape becomes one byte; the collected bytes are then read in the given
 * charset.
 */
package ical;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Decodes quoted-printable text (RFC 2045): "=XX" is a byte in hex, "=" at a line end a soft
 * break.
 */
public final class QuotedPrintableDecoder {
    private QuotedPrintableDecoder() {
    }

    /**
     * @throws IllegalArgumentException on an "=" followed by no hex pair
     * @throws UnsupportedEncodingException when the charset is unknown
     */
    public static String decode(byte[] encoded, String charset) throws UnsupportedEncodingException {
        // Decoding never makes the data longer, so the input length is enough initial capacity.
        ByteArrayOutputStream out = new ByteArrayOutputStream(encoded.length);
        for (int i = 0; i < encoded.length; i++) {
            byte b = encoded[i];
            if (b != '=') {
                out.write(b);
                continue;
            }
            // "=\r\n", "=\n" and a lone "=\r" are each dropped whole.
            if (i + 1 < encoded.length && (encoded[i + 1] == '\r' || encoded[i + 1] == '\n')) {
                // soft break: skip "=\r\n" or "=\n"
                i++;
                if (encoded[i] == '\r' && i + 1 < encoded.length && encoded[i + 1] == '\n') {
                    i++;
                }
                continue;
            }
            if (i + 2 >= encoded.length) {
                throw new IllegalArgumentException("truncated escape");
            }
            // Character.digit accepts upper and lower case, so "=c3" and "=C3" both yield the byte
            // 0xC3. A "=C" at the very end is caught earlier as truncated.
            int high = Character.digit(encoded[i + 1], 16);
            int low = Character.digit(encoded[i + 2], 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("bad escape");
            }
            out.write((high << 4) | low);
            i += 2;
        }
        return new String(out.toByteArray(), charset);
    }
}
