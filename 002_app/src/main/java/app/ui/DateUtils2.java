/*
 * Formats a date with the given formatter, falling back to yyyy-MM-dd in the US locale when the
 * formatter is null.
 */
package app.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {
    public static String format2(Date date, SimpleDateFormat simpleDateFormat) {
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
        return simpleDateFormat.format(date);
    }
}
