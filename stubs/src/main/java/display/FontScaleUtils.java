package display;

import android.content.Context;

/**
 * Stand-in for the app market SDK's font scale helper: the user's font scale from the context's
 * configuration.
 */
public final class FontScaleUtils {
    private FontScaleUtils() {
    }

    public static float getFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }
}
