/*
 * Wraps a File and totals the regular files beneath it lazily. The first call to getFileCount or
 * getSize walks the tree once, and the result is kept for both getters; -1 marks a total that has
 * not been counted yet. The check flag is plain state for the screen.
 */
package com.huawei.android.common.model;

import java.io.File;

/**
 * One entry of the storage's top folder on the other-files selection screen: a file or a folder
 * with the regular files below it, and whether the user checked it.
 */
public class FileItem {
    private final File file;

    private boolean checked;

    private int fileCount = -1;

    private long size = -1L;

    public FileItem(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    /**
     * Regular files at or below this entry: 1 for a file. Counted once and kept.
     */
    public int getFileCount() {
        if (fileCount < 0) {
            count();
        }
        return fileCount;
    }

    /**
     * Bytes of those files. Counted once and kept.
     */
    public long getSize() {
        if (size < 0L) {
            count();
        }
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * One walk fills both totals, so the second getter never walks again. A folder holding files
     * of 10 and 30 bytes gives 2 and 40.
     */
    private void count() {
        long[] totals = new long[2];
        addTotals(file, totals);
        fileCount = (int) totals[0];
        size = totals[1];
    }

    /**
     * Anything that is not a regular file is treated as a folder. A file adds one to the count and
     * its length to the size.
     */
    private static void addTotals(File entry, long[] totals) {
        if (entry.isFile()) {
            totals[0]++;
            totals[1] += entry.length();
            return;
        }
        // listFiles returns null for a folder it cannot read or for a missing entry, which then
        // adds nothing.
        File[] children = entry.listFiles();
        if (children != null) {
            for (File child : children) {
                addTotals(child, totals);
            }
        }
    }
}
