/*
 * Two stateless string helpers for the calendar import: an RFC 5545 duration counted in whole
 * seconds, and a cap on text length.
 */
package ical;

/**
 * Text helpers of the calendar import.
 */
public final class ConfigManager {
    private ConfigManager() {
    }

    /** The RFC 5545 duration from start to end in seconds, e.g. "P3600S"; "P0S" when end is not later. */
    public static String calculateDuration(long startMillis, long endMillis) {
        // Integer division drops the remainder, so start 1000 and end 3500 give 2 seconds, "P2S",
        // and a negative span is clamped to zero.
        long seconds = Math.max(0L, (endMillis - startMillis) / 1000L);
        return "P" + seconds + "S";
    }

    /** The text cut to at most maxLength characters; null stays null. */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }
}
