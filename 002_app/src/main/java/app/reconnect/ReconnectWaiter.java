/*
 * Keeps a shared reconnect flag and a count of blocked threads behind one lock, so the protocol
 * thread and upload threads see the same state. begin sets the flag, and await blocks a caller for
 * one timed round while the flag is set. end, cancel and cancelWait wake the blocked threads, and
 * isWaiting tells whether any are still parked.
 */
package app.reconnect;

import app.log.Logger2;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;

/**
 * Process-wide state of a socket reconnect on the old phone. The protocol calls begin() when the
 * link is lost and end() when it is back or given up; uploads blocked meanwhile wait here and are
 * woken by end(), cancelWait() or cancel().
 */
public final class ReconnectWaiter {
    private static final String TAG = "ReconnectWaiter";

    /**
     * The longest single wait, so a waiter rechecks its own stop flags now and then.
     */
    private static final long WAIT_MS = 1000;

    /**
     * Guards both fields below and is the monitor every waiter sleeps on.
     */
    private static final Object LOCK = new Object();
    private static boolean reconnecting;
    private static int waiters;

    private ReconnectWaiter() {
    }

    public static void begin() {
        synchronized (LOCK) {
            Logger2.info(TAG, "reconnect begin");
            reconnecting = true;
        }
    }

    public static void end() {
        synchronized (LOCK) {
            Logger2.info(TAG, "reconnect end");
            reconnecting = false;
            LOCK.notifyAll();
        }
    }

    /**
     * The link could not be rejoined: the reconnect is given up, and the old phone's protocol ends
     * it as a failed reconnect, which its screens report.
     */
    public static void stopReconnect() {
        end();
        CloneProtOldPhoneAgent.getInstance().abortReconnecting();
        CloneProtOldPhoneAgent.getInstance().startReconnect();
    }

    /**
     * Ends the reconnect state and wakes every waiter, as when the transfer is abandoned.
     */
    public static void cancel() {
        end();
    }

    /**
     * Wakes the waiters without changing the state; each then checks its own conditions.
     */
    public static void cancelWait() {
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    public static boolean isReconnecting() {
        synchronized (LOCK) {
            return reconnecting;
        }
    }

    public static boolean isWaiting() {
        synchronized (LOCK) {
            return waiters > 0;
        }
    }

    /**
     * Waits while a reconnect is in progress, one round of at most a second.
     */
    public static void await() throws InterruptedException {
        synchronized (LOCK) {
            // A call made after end returns at once and is not counted as a waiter.
            if (!reconnecting) {
                return;
            }
            waiters++;
            try {
                // Returns on a notify, on the timeout or spuriously, and the flag may still be
                // set; a caller that must wait out the whole reconnect calls again in a loop.
                LOCK.wait(WAIT_MS);
            } finally {
                // Runs in finally, so an interrupted wait still lowers the count that isWaiting
                // reads.
                waiters--;
            }
        }
    }

    public static void waitForReconnect() throws InterruptedException {
        await();
    }
}
