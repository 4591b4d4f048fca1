/*
 * Unlike DftpClientListener, it has no default methods and does not extend
 * DftpClientStateListener, so an implementation writes all seven callbacks, including its own
 * onStopped.
 */
package dftp.client;

/**
 * The sending side's view of a DFTP client run: start, errors, progress, stop, and the start,
 * progress and end of each file it uploads.
 */
public interface DftpStateListener {
    void onStarted(int code, String message);

    void onError(int errType, int errCode);

    void onProgress(long size);

    void onStopped(int code, String message);

    void onUploadOneFileStart(String localPath, String remotePath);

    void onUploadOneFileProgress(String localPath, String remotePath, long uploaded, long size);

    void onUploadOneFileFinished(int result, String localPath, String remotePath, String message);
}
