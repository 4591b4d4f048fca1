/*
 * Gives a ButtonStyle the same look in every state: one text color id and one fetched background
 * for normal, pressed and disabled alike, so a press or disable changes nothing visible through
 * this style.
 */
package app.agd.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import app.resources.DrawableIds;

public class PrimaryButtonStyle extends ButtonStyle {
    public PrimaryButtonStyle(Context context) {
        super(context);
        // A null context leaves the states as the superclass constructor set them.
        if (context == null) {
            return;
        }
        // Fetched once and the same reference is passed to all three setters, whereas
        // EmphasizeButtonStyle fetches a drawable for each state.
        Drawable mDrawableBackground = ContextCompat.getDrawable(context, DrawableIds.agddownloadbutton_text_bg);
        getNormalState().setTextColor(ContextCompat.getColorStateList(context, ColorIds.agd_primary_activated));
        getNormalState().setBackground(mDrawableBackground);
        getPressedState().setTextColor(ContextCompat.getColorStateList(context, ColorIds.agd_primary_activated));
        getPressedState().setBackground(mDrawableBackground);
        getDisabledState().setTextColor(ContextCompat.getColorStateList(context, ColorIds.agd_primary_activated));
        getDisabledState().setBackground(mDrawableBackground);
    }
}
