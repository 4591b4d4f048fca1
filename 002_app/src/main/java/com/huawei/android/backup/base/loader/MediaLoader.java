/*
 * Loads one media folder's items off the main thread and sorts them into two lists by whether a
 * file of the same name is in the backup folder of the chosen storage. The folder node comes from
 * the shared media module worker. Its item list is read from the media cache only the first time
 * and is then kept on the node, so later loads reuse it. The result always holds exactly two
 * lists, even when the folder is not found.
 */
package com.huawei.android.backup.base.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import app.backup.task.MediaModuleWorker;
import app.log.Logger2;
import app.media2.MediaCacheReader;
import app.model.MediaItem;
import app.model.ModuleNode;

import com.huawei.android.backup.core.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the items of one media folder and splits them for the backup tabs: index 0 holds the
 * items not yet in the local backup folder of the storage, index 1 those already there (a file of
 * the same name is in that folder).
 */
public class MediaLoader extends AsyncTaskLoader<List<ArrayList<MediaItem>>> {
    private static final String TAG = "MediaLoader";

    private final int moduleType;

    private final String dirPath;

    private final int storage;

    /**
     * Only written into the log line after a load. It does not change which list an item goes to.
     */
    private int action = 113;

    public MediaLoader(Context context, int moduleType, String dirPath, int storage) {
        super(context);
        this.moduleType = moduleType;
        this.dirPath = dirPath;
        this.storage = storage;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    protected void onStartLoading() {
        // No result is kept between loads, so every start reloads from scratch.
        forceLoad();
    }

    @Override
    public List<ArrayList<MediaItem>> loadInBackground() {
        ArrayList<MediaItem> unbackup = new ArrayList<MediaItem>();
        ArrayList<MediaItem> backuped = new ArrayList<MediaItem>();
        List<ArrayList<MediaItem>> result = new ArrayList<ArrayList<MediaItem>>();
        result.add(unbackup);
        result.add(backuped);
        ModuleNode node = MediaModuleWorker.getInstance().findModule(moduleType, dirPath);
        if (node == null) {
            Logger2.info(TAG, "no media folder ", dirPath, " for type ", moduleType);
            return result;
        }
        ArrayList<MediaItem> items = node.getSubModules();
        // A node without items is read once from its data source, and the items are stored back on
        // it so the next load skips the read.
        if (items == null) {
            MediaCacheReader reader = new MediaCacheReader(getContext(), node.getDataSource(), false);
            items = reader.loadItems(node);
            reader.close();
            node.setSubModules(items);
        }
        String backupPath = PathUtil.getBackupPath(getContext(), storage);
        // When the storage has no backup folder, backupDir stays null and every item lands in the
        // not-backed-up list.
        File backupDir = backupPath == null ? null : new File(backupPath);
        for (MediaItem item : items) {
            String path = item.getFilePath();
            // Only the file name is compared: an item at .../Camera/IMG_1.jpg counts as backed up
            // when the backup folder holds IMG_1.jpg, whatever its size or content.
            boolean isBackuped = backupDir != null && path != null
                && new File(backupDir, new File(path).getName()).exists();
            if (isBackuped) {
                backuped.add(item);
            } else {
                unbackup.add(item);
            }
        }
        Logger2.info(TAG, "action ", action, " loaded ", unbackup.size(), " new and ", backuped.size(), " backed up");
        return result;
    }
}
