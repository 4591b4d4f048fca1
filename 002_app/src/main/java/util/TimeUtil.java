package util;

/**
 * Time values the clone handshake puts into its nonces.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * The current time in milliseconds since the epoch, as decimal text.
     */
    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
