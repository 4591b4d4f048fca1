/*
 * An immutable value holding the local and remote path of an upload that started. Both paths are
 * public final fields, and the getters return them unchanged, nulls included.
 */
package upload.dftp;

/**
 * A file upload that began: its local path and the path it takes on the receiver.
 */
public class UploadStartEvent {
    public final String localPath;
    public final String remotePath;

    public UploadStartEvent(String localPath, String remotePath) {
        this.localPath = localPath;
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }
}
