/*
 * stop writes a log line and, when AppContext has a context, sets the idle state through
 * ClickUtils.setIdleState(true, context). With no context, only the log line is written.
 */
package monitor;

import android.content.Context;

import app.log.Logger2;
import app.util2.ClickUtils;
import appcontext.AppContext;

/**
 * Follows the link of a running clone: when it stops, the clone no longer runs, so the app is
 * idle again (see ClickUtils).
 */
public final class ConnectionMonitor {
    private ConnectionMonitor() {
    }

    public static void stop() {
        Context context = AppContext.getContext();
        Logger2.info("ConnectionMonitor", "connection stopped");
        if (context != null) {
            ClickUtils.setIdleState(true, context);
        }
    }
}
