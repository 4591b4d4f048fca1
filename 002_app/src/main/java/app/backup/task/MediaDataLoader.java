/*
 * Runs a media query on a loader thread and caches the result, so a restart redelivers the cached
 * list without querying again. onStartLoading either redelivers loadedItems or forces a load.
 * loadInBackground queries only when loadType has been set to 106 first, then sorts the result in
 * its natural order. onFilesDelivered is a hook called with lists that are delivered, cancelled or
 * released on reset, and it does nothing here.
 */
package app.backup.task;

import android.content.AsyncTaskLoader;
import android.content.Context;

import app.log.Logger2;
import app.media2.MediaFileManager;
import app.model.ModuleNode;

import java.util.Collections;
import java.util.List;

/**
 * Loads a sorted list of media items in the background and keeps the last delivered list.
 */
public class MediaDataLoader extends AsyncTaskLoader<List<ModuleNode>> {
    public int sourceId;

    public String sourcePath;

    public List<ModuleNode> loadedItems;

    /**
     * Defaults to 0, for which loadInBackground returns null, so setLoadType must be called before
     * loading starts.
     */
    public int loadType;

    public MediaDataLoader(Context context, int sourceId, String sourcePath) {
        super(context);
        this.sourceId = sourceId;
        this.sourcePath = sourcePath;
    }

    @Override
    public void deliverResult(List<ModuleNode> data) {
        Logger2.info("MediaDataLoader", " deliverResult files");
        // After a reset the list is handed to the hook before it is cached.
        if (isReset() && data != null) {
            onFilesDelivered(data);
        }
        this.loadedItems = data;
        // Delivered to the client only while started, but cached either way.
        if (isStarted()) {
            super.deliverResult(data);
        }

        if (data != null) {
            onFilesDelivered(data);
        }
    }

    @Override
    public List<ModuleNode> loadInBackground() {
        Logger2.info("MediaDataLoader", " loadInBackground");
        List<ModuleNode> results = null;

        switch (this.loadType) {
            case 106:
                results = MediaFileManager.queryFolderList(getContext(), this.sourceId, this.sourcePath);
                break;
            default:
                break;
        }

        if (results != null) {
            Collections.sort(results);
        }
        return results;
    }

    @Override
    public void onCanceled(List<ModuleNode> data) {
        super.onCanceled(data);
        // A cancelled result is still passed to the hook, so the hook must accept null.
        onFilesDelivered(data);
    }

    public void onFilesDelivered(List<ModuleNode> data) {
        // Override in child
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Any running load is cancelled before the cached list goes to the hook and is cleared, so
        // the next start queries again.
        onStopLoading();

        if (this.loadedItems != null) {
            onFilesDelivered(this.loadedItems);
            this.loadedItems = null;
        }
    }

    @Override
    public void onStartLoading() {
        Logger2.info("MediaDataLoader", " onStartLoading");
        if (this.loadedItems != null) {
            deliverResult(this.loadedItems);
        } else {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        Logger2.info("MediaDataLoader", " onStopLoading");
        cancelLoad();
    }
}
