/*
 * setContext stores the application context of whatever it is given, so an Activity passed in is
 * not kept alive. getContext reads the volatile field once and falls back to AppContext when
 * nothing was set.
 */
package nearby.common;

import android.content.Context;

import appcontext.AppContext;

/**
 * The application context for the nearby classes: the one set here, else the one the
 * application registered at start.
 */
public class AppContextHolder {
    private static volatile Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        Context ctx = context;
        return ctx != null ? ctx : AppContext.getContext();
    }
}
