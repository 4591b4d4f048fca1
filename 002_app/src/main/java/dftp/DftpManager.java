/*
 * Declares the server manager calls; the default methods forward older names to the abstract ones:
 * getMode to getServerType, setListener and setData to dispatchData, and start(context) to
 * startWithContext. A caller either stores a context with setClientEvent and then calls start() to
 * get the port, or passes the context straight to startWithContext.
 */
package dftp;

/**
 * A server-side transfer manager, DFTP (type 1) or FTP (type 2), as the new phone drives it: give
 * it the app's listener and a context, start it, release it at the end.
 */
public interface DftpManager {
    int getServerType();

    /**
     * The port the server listens on; 0 while it has no context.
     */
    int getPort();

    boolean isRunning();

    /**
     * Sets the listener that hears of start, stop and errors.
     */
    void dispatchData(DftpData listener);

    /**
     * Keeps the context for the next start.
     */
    void setClientEvent(DftpClientEvent context);

    /**
     * Starts with the kept context and returns the port.
     */
    int start();

    void startWithContext(DftpClientEvent context);

    void restartDftp();

    void releaseResource();

    default int getMode() {
        return getServerType();
    }

    default void setListener(DftpData listener) {
        dispatchData(listener);
    }

    default void setData(DftpData listener) {
        dispatchData(listener);
    }

    default void start(DftpClientEvent context) {
        startWithContext(context);
    }
}
