/*
 * Checks the channel and callback, returning null if either is null, then wraps them in a
 * TopSession and starts it on the shared SessionMonitor.
 */
package app.net;

import app.log.Logger2;
import java.nio.channels.SocketChannel;

public class SessionStarter {

    public static String tag = "TopAdapter";

    /**
     * Synchronized on the class, so concurrent starts reach getInstance and startSession one at a
     * time.
     */
    public static synchronized Session start(SocketChannel sc, SessionCallback sCallback)  {
        if (sc == null) {
            Logger2.debug(tag, "startup : sc == null");
            return null;
        }
        if (sCallback == null) {
            Logger2.debug(tag, "startup : callback == null");
            return null;
        }
        TopSession topSession = new TopSession(sc, sCallback);
        return SessionMonitor.getInstance().startSession(topSession);
    }
}
