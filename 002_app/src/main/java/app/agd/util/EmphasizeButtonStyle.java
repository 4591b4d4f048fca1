/*
 * Fills a ButtonStyle's normal, pressed and disabled states with a text color list and a
 * background from app resources; normal and disabled get the same color and drawable ids, while
 * pressed uses its own pair.
 */
package app.agd.util;

import android.content.Context;
import androidx.core.content.ContextCompat;
import app.resources.DrawableIds;

public class EmphasizeButtonStyle extends ButtonStyle {
    public EmphasizeButtonStyle(Context context) {
        super(context);
        // With no context the superclass constructor has already run, and the three states are
        // left as it set them.
        if (context == null) {
            return;
        }
        getNormalState().setTextColor(ContextCompat.getColorStateList(context, ColorIds.agd_foreground_inverse));
        getNormalState().setBackground(ContextCompat.getDrawable(context, DrawableIds.agddownloadbutton_emphasize_normal));
        // Pressed switches both text color and background, unlike the other two states, which
        // match each other.
        getPressedState().setTextColor(ContextCompat.getColorStateList(context, ColorIds.agd_text_color_primary));
        getPressedState().setBackground(ContextCompat.getDrawable(context, DrawableIds.agddownloadbutton_emphasize_processing_layer));
        getDisabledState().setTextColor(ContextCompat.getColorStateList(context, ColorIds.agd_foreground_inverse));
        getDisabledState().setBackground(ContextCompat.getDrawable(context, DrawableIds.agddownloadbutton_emphasize_normal));
    }
}
