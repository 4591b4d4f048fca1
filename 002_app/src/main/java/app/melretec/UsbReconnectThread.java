/*
 * Waits through up to ten one-second sleeps for requestStop. If none arrives, it reports a failed
 * reconnect to the tracker and asks every thread still queued in UsbUtil to stop.
 */
package app.melretec;

import app.log.Logger2;
import app.track.ClientTracker;

import java.util.concurrent.TimeUnit;

public class UsbReconnectThread extends Thread {
    /**
     * Set by requestStop from another thread; volatile so the loop sees it after its current
     * sleep, at most about a second later.
     */
    public volatile boolean reDey;

    public UsbReconnectThread(String name) {
        super(name);
    }

    public void requestStop() {
        reDey = true;
    }

    @Override
    public void run() {
        int reConnectionCount = 0;
        try {
            while (true) {
                int reConnectionCount2 = reConnectionCount + 1;
                // Counts 0 to 9 give ten sleeps before the failure branch; an interrupt ends the
                // thread without reporting anything.
                if (reConnectionCount < 10) {
                    TimeUnit.MILLISECONDS.sleep(1000L);
                    if (this.reDey) {
                        Logger2.info("UsbReconnectThread", "reconnect is stop");
                        return;
                    }
                    reConnectionCount = reConnectionCount2;
                } else {
                    // No stop request arrived within ten seconds
                    ClientTracker.getInstance().getTracker().onReconnectFailed();
                    UsbUtil.reconnectAll();
                    return;
                }
            }
        } catch (InterruptedException e) {
            Logger2.error("UsbReconnectThread", "reconnect error");
        }
    }
}
