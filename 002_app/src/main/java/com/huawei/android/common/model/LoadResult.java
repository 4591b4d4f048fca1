/*
 * Hands FileLoader's result to its caller. The map is stored as given, not copied, and FileLoader
 * has already summed the totals over all entries.
 */
package com.huawei.android.common.model;

import java.util.List;
import java.util.Map;

/**
 * What FileLoader found for the checked entries: each entry's path with the files below it, their
 * number and their bytes.
 */
public class LoadResult {
    /**
     * Keyed by the path of each checked entry; each value lists the paths of the regular files
     * below it.
     */
    private final Map<String, List<String>> selectedMap;

    private final int totalNum;

    private final long estimateSize;

    public LoadResult(Map<String, List<String>> selectedMap, int totalNum, long estimateSize) {
        this.selectedMap = selectedMap;
        this.totalNum = totalNum;
        this.estimateSize = estimateSize;
    }

    public Map<String, List<String>> getSelectedMap() {
        return selectedMap;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public long getEstimateSize() {
        return estimateSize;
    }
}
