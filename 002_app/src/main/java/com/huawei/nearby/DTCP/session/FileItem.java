/*
 * Mutable holder of a received file's save path, size and temporary path, with the temporary path
 * also available as a File.
 */
package com.huawei.nearby.DTCP.session;

import java.io.File;

/**
 * One file that a receive session takes: where it is saved, its size and the temporary file it is
 * written to until the transfer ends.
 */
public class FileItem {
    private String path;

    private long size;

    private String tempPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // TransferSink replaces this path with the unique place it picks in the save folder.
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public File getTempFile() {
        // Null while no temporary path is set.
        return tempPath == null ? null : new File(tempPath);
    }
}
