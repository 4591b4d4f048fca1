/*
 * Holds three Style objects fixed for the object's life and picks one per download status. The
 * extra getters are other names for the same objects, so a drawable set through getBackground also
 * shows through getNormalStyle and getAttributes. The styles are filled in place, never replaced.
 */
package app.agd.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * The look of a download button: one Style while it is idle or done (normal), one while it
 * downloads (processing, the progress layer) and one while it waits for the install (waiting,
 * which takes no clicks). A Style left empty, with no drawable and text colour 0, keeps the
 * button's own look.
 */
public class WidgetInfo {
    public final Style normalStyle = new Style(true);
    public final Style processingStyle = new Style(true);
    /**
     * The waiting look is the only one built disabled.
     */
    public final Style waitingStyle = new Style(false);

    public Style getNormalStyle() {
        return normalStyle;
    }

    public Style getProcessingStyle() {
        return processingStyle;
    }

    public Style getWaitingStyle() {
        return waitingStyle;
    }

    /**
     * The button's resting background.
     */
    public Style getBackground() {
        return normalStyle;
    }

    /**
     * The layer under the download progress.
     */
    public Style getProgressBarStyle() {
        return processingStyle;
    }

    /**
     * The text colour over its background that WidgetCheckUtil checks for contrast.
     */
    public Style getAttributes() {
        return normalStyle;
    }

    /**
     * Statuses 1 and 2 (download running or paused) show the processing look, 3 and 7 (installing)
     * the waiting look, every other status the normal look.
     */
    public Style getStyle(int status) {
        // Example: status 2 (paused) gives the processing look, 7 the waiting look, and 5 or an
        // unknown code the normal look.
        switch (status) {
            case 1:
            case 2:
                return processingStyle;
            case 3:
            case 7:
                return waitingStyle;
            default:
                return normalStyle;
        }
    }

    /**
     * A drawable, a text colour and whether the button takes clicks in this look.
     */
    public static class Style {
        /**
         * Fixed at construction; only the drawable and the text colour can change later.
         */
        private final boolean enabled;
        private Drawable drawable;
        private int textColor;

        public Style(boolean enabled) {
            this.enabled = enabled;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * Uses the same field as getDrawable, so the two pairs of accessors are interchangeable.
         */
        public Drawable getBackground() {
            return drawable;
        }

        public void setBackground(Drawable background) {
            this.drawable = background;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        /**
         * Keeps the list's default colour; a missing list leaves the colour at 0 (none).
         */
        public void setTextColor(ColorStateList colors) {
            // A list whose default colour is white gives white, whatever its pressed or disabled
            // entries are.
            this.textColor = colors == null ? 0 : colors.getDefaultColor();
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
