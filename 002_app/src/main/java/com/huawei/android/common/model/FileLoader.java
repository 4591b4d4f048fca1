/*
 * Copies the checked entries when it is created, then, on the loader's background thread, walks
 * each entry to list its regular files. Each entry's path maps to its list of files, and the
 * counts and sizes are summed into one LoadResult. onStartLoading always forces a new load, so
 * every start walks the disk again.
 */
package com.huawei.android.common.model;

import android.content.AsyncTaskLoader;
import android.content.Context;

import app.log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the checked entries of the other-files screen in the background and lists every regular
 * file below each of them, with their count and total size.
 */
public class FileLoader extends AsyncTaskLoader<LoadResult> {
    private static final String TAG = "FileLoader";

    private final int storageType;

    private final List<FileItem> checkedFiles;

    public FileLoader(Context context, int storageType, List<FileItem> checkedFiles) {
        super(context);
        this.storageType = storageType;
        // Copying means later changes to the caller's list do not alter a load that is already
        // running.
        this.checkedFiles = new ArrayList<FileItem>(checkedFiles);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public LoadResult loadInBackground() {
        Map<String, List<String>> selected = new HashMap<String, List<String>>();
        int totalNum = 0;
        long totalSize = 0L;
        for (FileItem item : checkedFiles) {
            List<String> files = new ArrayList<String>();
            collectFiles(new File(item.getPath()), files);
            // Two checked entries with the same path share one key: the later list replaces the
            // earlier, while both still add to the totals.
            selected.put(item.getPath(), files);
            totalNum += files.size();
            // The size comes from the item's own total, which is counted on first use and then
            // kept.
            totalSize += item.getSize();
        }
        Logger2.info(TAG, "storage ", storageType, ": ", totalNum, " files, ", totalSize, " bytes");
        return new LoadResult(selected, totalNum, totalSize);
    }

    /**
     * Walks the same way as FileItem's count: folders recurse and unreadable ones add nothing.
     */
    private static void collectFiles(File entry, List<String> files) {
        if (entry.isFile()) {
            files.add(entry.getPath());
            return;
        }
        File[] children = entry.listFiles();
        if (children != null) {
            for (File child : children) {
                collectFiles(child, files);
            }
        }
    }
}
