/*
 * Declares the client-side callbacks that DftpUiCallback fans out. Most of its dispatch methods
 * fire a notify* event and its onFtp*, onUpload* or onFile* counterpart back to back, so a
 * listener that overrides both hears each occurrence twice.
 */
package dftp;

import app.device3.UploadParameter;

/**
 * Events of a client transfer, FTP or DFTP, as DftpUiCallback delivers them. Every method has an
 * empty default, so a listener overrides only the events it follows. The notify* events are the
 * transfer's; the onFtp*, onUpload* and onFile* ones are those the upgrade package transfer
 * follows.
 */
public interface DftpNotifyEvent {
    /**
     * code 1 means the client started; other codes are failures.
     */
    default void notifyStartResult(int code, String message) {
    }

    /**
     * The channel failed or stopped with this reason.
     */
    default void notifyDftpError(int reason, String message) {
    }

    /**
     * Fired together with onFileListed for each listed transfer item.
     */
    default void notifyUploadStatus(UploadParameter parameter) {
    }

    /**
     * Overload taking a state flag and a count; DftpUiCallback.onState fires it with no
     * counterpart.
     */
    default void notifyUploadStatus(boolean state, int count) {
    }

    /**
     * Result of one file or module: code 1 success, others failure.
     */
    default void notifyUploadError(int code, String localPath, String detail) {
    }

    default void notifyModuleUploadStarted(String module, int totalCount) {
    }

    default void notifyModuleFinished(String module, String first, String second) {
    }

    /**
     * Takes module first; DftpUiCallback passes position before size.
     */
    default void notifyFileProgress(String module, String localPath, String remotePath, long position, long size) {
    }

    default void onFtpStarted(int code, String message) {
    }

    default void onFtpStopped(int code, String message) {
    }

    default void onFtpTransferDone(int code, String fileName, String detail) {
    }

    default void onUploadStarted(String localPath, String remotePath, String fileName) {
    }

    /**
     * Takes size before progressSize, the reverse of notifyFileProgress; DftpUiCallback passes the
     * total size as size and the position as progressSize.
     */
    default void onUploadProgress(String localPath, String remotePath, String fileName, long size, long progressSize) {
    }

    default void onFileStarted(String fileName, int index) {
    }

    default void onFileListed(UploadParameter parameter) {
    }
}
