/*
 * Builds the list from the two slots of StorageUtils.getStorageRoots and skips any absent root.
 */
package app.util3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage roots a media query looks in: the internal storage, and the SD card when asked
 * and present.
 */
public final class StoragePaths {
    private StoragePaths() {
    }

    public static List<String> getScanPaths(Context context, boolean isNeedSdCard) {
        String[] roots = StorageUtils.getStorageRoots(context);
        List<String> paths = new ArrayList<>(2);
        // The list holds zero to two paths, with internal storage first when it is mounted;
        // without it, an SD card may be the only entry.
        if (roots[0] != null) {
            paths.add(roots[0]);
        }
        if (isNeedSdCard && roots[1] != null) {
            paths.add(roots[1]);
        }
        return paths;
    }
}
