/*
 * A single instance for the whole process maps a string key, built from module type and backup
 * state, to a list of media items. Lists are stored by reference, so a check changed on an item is
 * seen by everyone holding that list. getCheckedCount counts the checks at the moment it is
 * called. Every method synchronizes on the instance.
 */
package com.huawei.android.common.data;

import app.model.MediaItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The media lists of the backup selection tabs, kept per module type and backup state (1 backed
 * up, 2 not yet), so the tabs of one screen and a reopened screen share the items and their checks.
 */
public final class MediaSelectionCache {
    private static final MediaSelectionCache INSTANCE = new MediaSelectionCache();

    private final Map<String, List<MediaItem>> lists = new HashMap<String, List<MediaItem>>();

    private MediaSelectionCache() {
    }

    public static MediaSelectionCache getInstance() {
        return INSTANCE;
    }

    /**
     * Module type 5 with state 2 gives "5_2"; the underscore keeps different pairs from producing
     * the same key.
     */
    private static String key(int moduleType, int backupState) {
        return moduleType + "_" + backupState;
    }

    /**
     * @return the list, or null when none was loaded yet
     */
    public synchronized List<MediaItem> getDataList(int moduleType, int backupState) {
        return lists.get(key(moduleType, backupState));
    }

    /**
     * A null list forgets the entry.
     */
    public synchronized void setDataList(int moduleType, int backupState, List<MediaItem> list) {
        if (list == null) {
            lists.remove(key(moduleType, backupState));
        } else {
            lists.put(key(moduleType, backupState), list);
        }
    }

    /**
     * A missing list and null items both add nothing, so a tab that has not loaded reports 0.
     */
    public synchronized int getCheckedCount(int moduleType, int backupState) {
        List<MediaItem> list = lists.get(key(moduleType, backupState));
        int count = 0;
        if (list != null) {
            for (MediaItem item : list) {
                if (item != null && item.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }
}
