/*
 * Describes one transfer unit or a marker. The constructor stores path, count, size and file list,
 * and marker builds a unit that carries only the marker text, with zero files and zero bytes. The
 * several count getters all read the same count field, and both size getters read the same size
 * field.
 */
package app.backup.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit the transfer sends: a tar of small files (or the marker "need_wait" / "EOF" when none
 * is ready / none is left), with how many files and bytes it stands for.
 */
public class DftpFileInfo {
    public static final String NEED_WAIT = "need_wait";

    public static final String EOF = "EOF";

    private final String path;

    private final int count;

    private final long size;

    private final List<String> fileList;

    public DftpFileInfo(String path, int count, long size, List<String> fileList) {
        this.path = path;
        this.count = count;
        this.size = size;
        // A null list becomes a new empty list, so getFileList never returns null; a list that is
        // given is kept as it is, not copied.
        this.fileList = fileList == null ? new ArrayList<String>() : fileList;
    }

    /** A marker with no files. */
    public static DftpFileInfo marker(String marker) {
        return new DftpFileInfo(marker, 0, 0L, null);
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public int getFileCount() {
        return count;
    }

    public int getSuccessCount() {
        return count;
    }

    public int getRecordCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public long getFileSize() {
        return size;
    }

    public List<String> getFileList() {
        return fileList;
    }
}
