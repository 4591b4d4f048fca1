/*
 * getInstance makes a new object on each call around the application context. getStorageConfig
 * asks StorageUtils for the paths of kinds 2 and 3, measures each one with StatFs into an
 * immutable Space, and puts the first in a StorageConfig as internal storage and the second as
 * external storage.
 */
package app.media2;

import android.content.Context;
import android.os.StatFs;

import app.util3.StorageUtils;

/**
 * Sizes of the phone's storages: the internal one and the SD card.
 */
final class HexCodec {
    private final Context context;

    private HexCodec(Context context) {
        this.context = context.getApplicationContext();
    }

    static HexCodec getInstance(Context context) {
        return new HexCodec(context);
    }

    StorageConfig getStorageConfig() {
        return new StorageConfig(measure(StorageUtils.getStoragePath(context, 2)),
            measure(StorageUtils.getStoragePath(context, 3)));
    }

    private static Space measure(String path) {
        // A storage with no path reports zero total and zero available bytes.
        if (path == null) {
            return new Space(0L, 0L);
        }
        try {
            StatFs stat = new StatFs(path);
            // StatFs gives the available bytes as what an app can use, which can be less than the
            // free bytes.
            return new Space(stat.getTotalBytes(), stat.getAvailableBytes());
        } catch (IllegalArgumentException e) {
            return new Space(0L, 0L);
        }
    }

    /** Total and available bytes of one storage. */
    static final class Space {
        private final long totalSize;

        private final long availableSize;

        Space(long totalSize, long availableSize) {
            this.totalSize = totalSize;
            this.availableSize = availableSize;
        }

        long getTotalSize() {
            return totalSize;
        }

        long getAvailableSize() {
            return availableSize;
        }
    }

    /** The internal storage and the SD card (zero sizes when there is none). */
    static final class StorageConfig {
        private final Space internalStorage;

        private final Space externalStorage;

        StorageConfig(Space internalStorage, Space externalStorage) {
            this.internalStorage = internalStorage;
            this.externalStorage = externalStorage;
        }

        Space getInternalStorage() {
            return internalStorage;
        }

        Space getExternalStorage() {
            return externalStorage;
        }
    }
}
