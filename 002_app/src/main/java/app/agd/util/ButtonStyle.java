/*
 * Gives WidgetInfo's three styles the names normal, pressed and disabled. Each getter returns the
 * same Style object, so a change made under either name shows under both.
 */
package app.agd.util;

import android.content.Context;

/**
 * The look of a download button of one type, filled from the context's resources by the
 * subclasses. Its normal, pressed and disabled states are the normal, processing and waiting
 * styles of WidgetInfo.
 */
public class ButtonStyle extends WidgetInfo {
    public ButtonStyle(Context context) {
    }

    public Style getNormalState() {
        return getNormalStyle();
    }

    public Style getPressedState() {
        return getProcessingStyle();
    }

    public Style getDisabledState() {
        return getWaitingStyle();
    }
}
