/*
 * Extends the row model with file-system and media-store fields, so media rows can still live in
 * AppListItem lists; the selection key and thumbnail source fall back when a field is unset.
 */
package com.brarodor.android.clone.ui.model;

/**
 * A module of the data screen, a media folder (with its files as children) or a single media or
 * document file. path is the folder or file path, filePath the file a thumbnail is made from,
 * mediaId the media store id.
 */
public class MediaFileItem extends AppListItem {
    public String path;

    public String filePath;

    /**
     * Stays 0 until the caller sets it.
     */
    public long mediaId;

    public MediaFileItem() {
    }

    public MediaFileItem(String name, int count, String key) {
        super(name, count, key);
    }

    public MediaFileItem(String name, int count, String key, int iconRes) {
        super(name, count, key, iconRes);
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        // Falls back to path, so a row that holds only a folder or file path still has a thumbnail
        // source.
        return filePath != null ? filePath : path;
    }

    /**
     * Folder selections are kept under the folder path.
     */
    @Override
    public String getGroupKey() {
        // Module rows usually have no path, so they are keyed by logic name as in AppListItem;
        // folder rows get a key unique per folder.
        return path != null ? path : key;
    }
}
