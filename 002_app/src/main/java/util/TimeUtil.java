/*
 * Formats System.currentTimeMillis as a decimal string, so two calls in the same millisecond
 * return the same text.
 */
package util;

/**
 * The time part of a handshake nonce: now, in milliseconds since 1970, as text.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
