/*
 * Offers errors only: error hands the tag and message unchanged to Logger2.error. The private
 * constructor leaves LOG as the single instance.
 */
package logging;

import app.log.Logger2;

/**
 * The log of the app-market request classes: one shared instance, LOG, that writes through
 * Logger2.
 */
public final class AppLog {
    public static final AppLog LOG = new AppLog();

    private AppLog() {
    }

    public void error(String tag, String message) {
        Logger2.error(tag, message);
    }
}
