/*
 * Has a single abstract method, so a lambda can serve as the stop listener.
 */
package dftp.client;

/**
 * Hears that a DFTP transfer stopped: the code and message the engine stopped with (101 when the
 * stop timed out).
 */
public interface DftpClientStateListener {
    void onStopped(int code, String message);
}
