/*
 * Text helpers for millisecond durations, locale-grouped integers and two-digit zero padding.
 */
package app.backup2;

import java.text.NumberFormat;

public class FormatUtils {
    /**
     * time is in milliseconds: 3725000 gives 01:02:05 and 65000 gives 01:05. Hours are not wrapped
     * at 24.
     */
    public static String formatDuration(long time) {
        long seconds = time / 1000;
        long minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        long hours = time / 3600000;
        if (hours > 0) {
            return padTwoDigits(hours) + ":"
                    + padTwoDigits(minutes) + ":"
                    + padTwoDigits(seconds);
        } else {
            return padTwoDigits(minutes) + ":"
                    + padTwoDigits(seconds);
        }
    }

    public static String formatNumber(int prec) {
        return NumberFormat.getInstance().format(prec);
    }

    public static String padTwoDigits(long v) {
        // Only values below 10 get a leading zero, so 7 gives 07 and 123 stays 123.
        return v < 10 ? "0" + v : String.valueOf(v);
    }
}
