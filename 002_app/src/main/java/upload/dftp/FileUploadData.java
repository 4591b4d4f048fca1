/*
 * An immutable pair of paths for each upload: remotePath is the path used in transfer, and
 * realRemotePath is the path it ends up as. getRelativePath and getRemoteDir read remotePath,
 * while getRemotePath returns realRemotePath, so the getter names do not match the field names.
 */
package upload.dftp;

import java.io.File;

/**
 * One file to upload: the local file and the path it takes on the receiving phone. When a name is
 * too long to be stored as is, the file travels under a short code path and realRemotePath keeps
 * the path it stands for.
 */
public class FileUploadData {
    public final String remotePath;
    public final String localPath;
    public final String realRemotePath;

    /** A file sent under a temporary ".hwtmp" name stands for the path without it. */
    public FileUploadData(String remotePath, String localPath) {
        // Only a trailing .hwtmp is removed. For example, a/b.txt.hwtmp becomes a/b.txt, a path
        // without the suffix is kept whole, and a null path stays null.
        this(remotePath, localPath, remotePath == null ? null : remotePath.replaceFirst("\\.hwtmp$", ""));
    }

    public FileUploadData(String remotePath, String localPath, String realRemotePath) {
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.realRemotePath = realRemotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * The path the file is sent under, relative to the receiver's root.
     */
    public String getRelativePath() {
        return remotePath;
    }

    /**
     * Returns the final path, not the path the file is sent under.
     */
    public String getRemotePath() {
        return realRemotePath;
    }

    /**
     * The directory part of the path the file is sent under, ending in a separator; empty for a
     * bare name.
     */
    public String getRemoteDir() {
        if (remotePath == null) {
            return "";
        }
        // Splits on the platform separator. For a/b/c.txt the index is 3 and the result is a/b/;
        // for c.txt the index is -1 and the result is empty.
        int index = remotePath.lastIndexOf(File.separatorChar);
        return index < 0 ? "" : remotePath.substring(0, index + 1);
    }

    @Override
    public String toString() {
        return "FileUploadData [remotePath=" + remotePath + ", realRemotePath=" + realRemotePath + "]";
    }
}
