/*
 * Declares the callbacks DftpServerListener forwards to. A start fires onStartResult and
 * onFtpServerStarted together, a stop fires onFtpServerStopped and onConnectionChanged(false), and
 * a status result fires onServerStatus, plus onError when the result is false.
 */
package dftp;

/**
 * The app's listener on a server manager. Every method has an empty default, so a listener
 * overrides only the events it follows: the onStart/onError/onConnection events of a transfer
 * import, or the onFtpServer* events of an upgrade package transfer.
 */
public interface DftpData {
    /**
     * code 1 means the server started.
     */
    default void onStartResult(int code, String message) {
    }

    default void onError(int code, String message) {
    }

    default void onConnectionChanged(boolean connected, int code) {
    }

    default void onFtpServerStarted(int code, String message) {
    }

    default void onFtpServerStopped(int code, String message) {
    }

    default void onServerStatus(boolean running, int code) {
    }
}
