/*
 * Declares the calls a client transfer manager answers. The three default methods are extra names
 * that forward to getChannelType, setListener and start, so an implementation supplies only the
 * abstract methods.
 */
package dftp;

/**
 * A client-side transfer manager, DFTP (channel type 1) or FTP (2), as the old phone drives it:
 * init, set the listener, start with a context, upload, stop.
 */
public interface DftpClientCallback {
    void init();

    void start(DftpClientEvent event);

    void stop();

    void setListener(DftpNotifyEvent listener);

    /**
     * 1 for DFTP, 2 for FTP.
     */
    int getChannelType();

    boolean isRunning();

    void uploadFile(String localPath, String remotePath, String itemName, String module);

    /**
     * Queues the upload of a whole module; priority orders the queued modules.
     */
    void uploadMultiFiles(String module, int type, int versionCode, String versionName, int priority, long size);

    void onError(int errorCode);

    void releaseResource();

    default int getMode() {
        return getChannelType();
    }

    default void setNotifyEvent(DftpNotifyEvent listener) {
        setListener(listener);
    }

    /**
     * Setting the client event starts the transfer at once, because the context is handed to start
     * rather than stored.
     */
    default void setClientEvent(DftpClientEvent event) {
        start(event);
    }
}
