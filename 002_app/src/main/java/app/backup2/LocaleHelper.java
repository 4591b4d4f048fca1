/*
 * Reports whether the current default locale is written right to left. The locale is read again on
 * each call, so a change of language is picked up.
 */
package app.backup2;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * The layout direction of the language the phone shows.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    /** Right-to-left languages such as Arabic and Hebrew are laid out from the right. */
    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
