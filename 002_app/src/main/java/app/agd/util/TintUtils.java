/*
 * Loads a drawable resource and returns it tinted, for the download button.
 */
package app.agd.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints drawables of the download button.
 */
public class TintUtils {
    /**
     * A copy of the drawable resource tinted with the colour, so other users of the resource keep
     * its own colours; null when the resource cannot be loaded.
     */
    public static Drawable tintDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // mutate gives the drawable its own state; without it the tint would land on state the
        // resource shares. wrap lets DrawableCompat apply setTint on older API levels too.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
