/*
 * The flag is evaluated once, at class load, from the default locale's language. Being public and
 * non-final, it can be reassigned by any caller.
 */
package ical;

import java.util.Locale;

/**
 * Calendar files of Japanese phones carry their text in Shift_JIS when they name no charset.
 */
public final class CharsetConfig {
    public static boolean useShiftJis = "ja".equals(Locale.getDefault().getLanguage());

    private CharsetConfig() {
    }
}
