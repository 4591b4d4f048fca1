/*
 * Returns RandomBytes.randomString for the given length and adds nothing of its own.
 */
package random;

import app.crypto.RandomBytes;

/**
 * Random passwords for the clone hotspot and the P2P group: see RandomBytes.
 */
public final class RandomStringUtil {
    private RandomStringUtil() {
    }

    public static String generate(int length) {
        return RandomBytes.randomString(length);
    }
}
