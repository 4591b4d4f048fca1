/*
 * Divides by 100.0 because the percent format multiplies by 100, so 150 prints as 150% in the
 * locale's style.
 */
package support;

import java.text.NumberFormat;

/**
 * A whole percentage in the user's locale: 42 gives "42%".
 */
public final class PercentFormatter {
    private PercentFormatter() {
    }

    public static String format(int percent) {
        return NumberFormat.getPercentInstance().format(percent / 100.0);
    }
}
