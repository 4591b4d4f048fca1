/*
 * A single instance for the whole process keeps each module type's saved selection map by
 * reference; saving again for a type replaces the earlier map.
 */
package com.huawei.android.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The other-files selection of each module type (checked entry path with the files below it), so
 * a reopened selection screen shows the same checks.
 */
public final class SelectionCache {
    private static final SelectionCache INSTANCE = new SelectionCache();

    private final Map<Integer, Map<String, List<String>>> selections = new HashMap<Integer, Map<String, List<String>>>();

    private SelectionCache() {
    }

    public static SelectionCache getInstance() {
        return INSTANCE;
    }

    /**
     * Stored as given, so later changes to the map show in what getSelection returns. Saving null
     * stores null, which getSelection cannot tell apart from nothing saved.
     */
    public synchronized void saveSelection(int moduleType, Map<String, List<String>> selection) {
        selections.put(moduleType, selection);
    }

    /**
     * @return the saved selection, or null when none was saved for this type
     */
    public synchronized Map<String, List<String>> getSelection(int moduleType) {
        return selections.get(moduleType);
    }
}
