/*
 * Sums item sizes through sizeOf and turns the sum into seconds. Both public methods are static,
 * and a null or empty list gives 0.
 */
package com.brarodor.android.clone.ui.logic;

import com.brarodor.android.clone.ui.model.AppInfo;
import com.brarodor.android.clone.ui.model.AppListItem;

import java.util.List;

/**
 * Size and time of a choice of modules to send. An app counts its data only when its data is
 * picked. The time assumes the phone-to-phone Wi-Fi rate plus a fixed setup per module.
 */
public final class TransferEstimator {
    /**
     * Bytes per second over the clone hotspot.
     */
    private static final long BYTES_PER_SECOND = 4L * 1024 * 1024;

    private static final long SECONDS_PER_MODULE = 2L;

    private TransferEstimator() {
    }

    public static long getTotalSize(List<AppListItem> items) {
        long total = 0L;
        if (items == null) {
            return total;
        }
        for (AppListItem item : items) {
            total += sizeOf(item);
        }
        return total;
    }

    private static long sizeOf(AppListItem item) {
        // Data that is not picked is taken off: size 50 MB with dataSize 30 MB counts as 20 MB,
        // and the result never goes below 0.
        if (item instanceof AppInfo && !((AppInfo) item).isDataSelected()) {
            return Math.max(0L, item.size - ((AppInfo) item).dataSize);
        }
        // An app group with children counts its children through getTotalSize, so each app's own
        // data choice applies.
        if (item.type == 107 && !item.getChildren().isEmpty()) {
            return getTotalSize(item.getChildren());
        }
        return Math.max(0L, item.size);
    }

    public static long getEstimatedSeconds(List<AppListItem> items) {
        if (items == null || items.isEmpty()) {
            return 0L;
        }
        // Only the top-level items pay the setup time: 100 MiB in 3 items gives 25 + 6 = 31 s.
        return getTotalSize(items) / BYTES_PER_SECOND + SECONDS_PER_MODULE * items.size();
    }
}
