/*
 * Extends DftpClientStateListener, so an implementation also receives onStopped. Only the two
 * receive callbacks have empty defaults; the start, message, result, error and progress callbacks
 * must be implemented.
 */
package dftp.client;

/**
 * The receiving side's view of a DFTP server run: start, errors, progress, stop, and each file or
 * tar folder that arrived.
 */
public interface DftpClientListener extends DftpClientStateListener {
    void onMessage(String message);

    void onResult(String message);

    void onError(int errType, int errCode);

    void onProgress(long progress);

    void onStarted(int code, String message);

    /**
     * A received file, by its path under the server's root; nothing to do unless a listener
     * wants it.
     */
    default void onRecvFile(String filePath) {
    }

    /**
     * A received tar of small files, unpacked into this folder.
     */
    default void onRecvTarPath(String tarPath) {
    }
}
