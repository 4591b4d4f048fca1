/*
 * Static access to the single context held by BackupServiceContext, with no state of its own.
 */
package appcontext;

import android.content.Context;

import app.context.BackupServiceContext;

/**
 * The application context under the name most of the code uses: it is the one that
 * BackupServiceContext keeps (init, getContext), with get and getInstance as further names
 * for getContext.
 */
public class AppContext extends BackupServiceContext {
    /**
     * Protected so that subclasses such as ContextHolder can extend it.
     */
    protected AppContext() {
    }

    public static Context get() {
        return getContext();
    }

    public static Context getInstance() {
        return getContext();
    }
}
