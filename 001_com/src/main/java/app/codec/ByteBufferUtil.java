/*
 * Grows a write buffer by copying its written bytes into a larger one, and escapes a char the
 * codecs cannot encode as %U plus four hex digits.
 */
package app.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Buffer helpers for the codecs: growing a buffer and escaping a character that cannot be encoded.
 */
class ByteBufferUtil {
    private static final byte[] HEX = "0123456789ABCDEF".getBytes();

    /**
     * A new buffer holding the bytes written so far, with room for at least newCapacity bytes and
     * at least double the old capacity; its position follows the copied bytes.
     */
    static ByteBuffer grow(ByteBuffer buffer, int newCapacity) {
        ByteBuffer grown = ByteBuffer.allocate(Math.max(newCapacity, buffer.capacity() * 2));
        ((Buffer) buffer).flip();
        // The flip above sets the old buffer's limit to its written bytes, so only those are
        // copied and grown's position ends right after them.
        grown.put(buffer);
        return grown;
    }

    /**
     * Writes the six bytes "%U" and four hex digits, e.g. '\u20ac' gives "%U20AC".
     */
    static void putChar(ByteBuffer buffer, char value) {
        buffer.put((byte) '%');
        buffer.put((byte) 'U');
        for (int shift = 12; shift >= 0; shift -= 4) {
            // Shifts of 12, 8, 4 and 0 take the digits high first, e.g. 'A' (0x41) gives 0, 0, 4,
            // 1 and so "%U0041".
            buffer.put(HEX[(value >> shift) & 0xf]);
        }
    }
}
