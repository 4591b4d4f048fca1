/*
 * Holds one file's path, bytes, duration, time taken, group id and restore label on top of the
 * ModuleItem fields, and stores the file name as the logic name. A bind method fills the file
 * fields after construction. compareTo orders the items, and isExcluded decides on each call
 * whether an item still counts toward the selection.
 */
package app.model;

import java.io.File;

/**
 * One media or document file on the media selection screens: a leaf module whose name is the
 * file name and whose type is its module type (503 photo, 505 video, 5061-5066 document
 * kinds...). Items sort newest first by the time taken, then by name.
 */
public class MediaItem extends ModuleItem implements Comparable<MediaItem> {
    private String moduleName;

    private String filePath;

    private long fileSize;

    private long duration;

    private long takenTime;

    private String groupId;

    private String restoreLabel;

    /**
     * The logic name starts null and is set from the file name by bindImage, so getName and the
     * name ordering see null until a bind method runs.
     */
    public MediaItem(int moduleType) {
        super(null, moduleType);
    }

    /**
     * Takes name, path and size from a file.
     *
     * @param moduleName the module the file belongs to
     * @param file the file
     */
    public void bindFile(String moduleName, File file) {
        bindImage(moduleName, file.getPath(), file.getName(), file.length());
    }

    /**
     * Fills name, path and size through bindFile first, then keeps the duration the caller
     * measured.
     */
    public void bindMediaFile(String moduleName, File file, long duration) {
        bindFile(moduleName, file);
        this.duration = duration;
    }

    public void bindImage(String moduleName, String path, String name, long size) {
        this.moduleName = moduleName;
        this.filePath = path;
        this.logicName = name;
        this.fileSize = size;
    }

    /** The type the thumbnail is drawn for: the module type. */
    public int getThumbType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Where the thumbnail is read from: the file's path. */
    public String getUri() {
        return filePath;
    }

    /** The file's bytes. */
    @Override
    public long getSize() {
        return fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public long getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRestoreLabel(String restoreLabel) {
        this.restoreLabel = restoreLabel;
    }

    /** A file not ticked, or gone since it was listed, is left out of the selection. */
    public boolean isExcluded() {
        // Checks the disk on every call, so a file deleted after listing is excluded without the
        // list being rebuilt.
        return !isChecked() || filePath == null || !new File(filePath).exists();
    }

    @Override
    public int compareTo(MediaItem other) {
        // Comparing other before this gives newest first: with this taken at 200 and other at 100,
        // Long.compare(100, 200) is -1, so this sorts ahead.
        int byTime = Long.compare(other.takenTime, takenTime);
        if (byTime != 0) {
            return byTime;
        }
        // A null name counts as empty, so on equal times it sorts ahead of any named item.
        String name = logicName == null ? "" : logicName;
        return name.compareTo(other.logicName == null ? "" : other.logicName);
    }
}
