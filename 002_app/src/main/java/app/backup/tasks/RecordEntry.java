/*
 * Immutable pair of a recorded file's path and its size in bytes; the constructor sets both values
 * once and they are only read afterwards.
 */
package app.backup.tasks;

/**
 * One file recorded in a media cache database: its path and its size in bytes.
 */
public class RecordEntry {
    private final String filePath;

    private final long size;

    public RecordEntry(String filePath, long size) {
        this.filePath = filePath;
        this.size = size;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }
}
