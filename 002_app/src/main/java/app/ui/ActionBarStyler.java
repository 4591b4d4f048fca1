/*
 * Picks a pair of window animations by transition style and, when the theme resource package
 * provides both, makes them the activity's pending transition. applyStyle maps the style to an
 * enter and an exit animation name and looks both up by name. It overrides the transition only
 * when both lookups succeed, and the caller must invoke it immediately after the switch it is
 * meant to animate.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;

import app.log.Logger2;

/**
 * Applies the device's themed window transition to an activity. Called right after finish() (or
 * startActivity) so the transition of that switch uses the system theme's animations; on a system
 * without the themed animations the platform default transition stays.
 */
public class ActionBarStyler {
    /** Transition of a screen being opened. */
    public static final int STYLE_OPEN = 1;

    /** Transition of a screen being closed. */
    public static final int STYLE_CLOSE = 2;

    private static final String TAG = "ActionBarStyler";
    /**
     * Resource package the animation names are looked up in; it is not the app's own package, so
     * the lookup finds them only where the system provides those resources.
     */
    private static final String THEME_PACKAGE = "androidhwext";

    private final Activity activity;

    public ActionBarStyler(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param style STYLE_OPEN or STYLE_CLOSE; other values change nothing
     */
    public void applyStyle(int style) {
        if (activity == null) {
            return;
        }
        String enterName;
        String exitName;
        if (style == STYLE_OPEN) {
            enterName = "activity_open_enter";
            exitName = "activity_open_exit";
        } else if (style == STYLE_CLOSE) {
            enterName = "activity_close_enter";
            exitName = "activity_close_exit";
        } else {
            Logger2.warn(TAG, "unknown transition style ", style);
            return;
        }
        Resources resources = activity.getResources();
        // getIdentifier returns 0 for a name it cannot find, which the check below relies on.
        int enterId = resources.getIdentifier(enterName, "anim", THEME_PACKAGE);
        int exitId = resources.getIdentifier(exitName, "anim", THEME_PACKAGE);
        if (enterId == 0 || exitId == 0) {
            // No themed animations on this system: keep the platform's transition.
            return;
        }
        // The platform applies this only to the start or finish call made just before it, which is
        // why callers run applyStyle right after that call.
        activity.overridePendingTransition(enterId, exitId);
    }
}
