/*
 * Finds the mounted storage roots through StorageManager. Each volume is matched to a directory,
 * either directly on Android R and later or through the app's external files folders, and
 * Environment's external storage serves as the fallback internal root. getStoragePath turns a
 * storage type into one of those roots or the app's files folder. The clone-folder, availability
 * and free-space methods are all built on it, so each of them reads the volume list again on every
 * call. Most other public methods are plain aliases of these.
 */
package app.util3;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.List;

import app.log.Logger2;

/**
 * Where the app's data lives and how much room is left there. Storage types follow the callers:
 * 2 is the internal shared storage, 3 the SD card; any other type is the app's own files folder.
 * Clone data goes under "Huawei/CloudClone/Ftp" on the chosen storage, or, when the transfer uses
 * the data partition, under "clone" in the app's files folder.
 */
public final class StorageUtils {
    private static final int TYPE_INTERNAL = 2;

    private static final int TYPE_SDCARD = 3;

    private static final String TAG = "StorageUtils";

    /**
     * The leading slash lets it be appended straight to a root path with no separator of its own.
     */
    private static final String CLONE_DIR = "/Huawei/CloudClone/Ftp";

    private static final String MARKER_FILE = ".nomedia";

    private StorageUtils() {
    }

    /**
     * The mounted storage roots: index 0 the internal shared storage, index 1 an SD card (USB
     * drives are left out). An absent one is null.
     *
     * @param context any context
     * @return the two roots
     */
    public static String[] getStorageRoots(Context context) {
        String[] roots = new String[2];
        // A null context leaves only the Environment fallback below.
        StorageManager manager = context == null ? null : context.getSystemService(StorageManager.class);
        if (manager != null) {
            List<StorageVolume> volumes = manager.getStorageVolumes();
            for (StorageVolume volume : volumes) {
                // When the volume gives no directory, it is looked up through the app's own
                // external folders; a volume still without one is skipped.
                File dir = getVolumeDirectory(volume);
                if (dir == null) {
                    dir = findVolumeDirectory(context, manager, volume);
                }
                // Volumes in any state but mounted, read-only mounted included, are skipped.
                if (dir == null || !Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    continue;
                }
                // Each match overwrites its slot, so with several removable volumes the last one
                // listed wins.
                if (volume.isPrimary()) {
                    roots[0] = dir.getPath();
                } else if (volume.isRemovable() && !dir.getPath().contains("usb")) {
                    // Removable volumes whose path contains the lowercase text usb are left out,
                    // so a USB drive never fills the SD-card slot.
                    roots[1] = dir.getPath();
                }
            }
        }
        // Used when no StorageManager is available or no mounted primary volume was found; it
        // checks only the mount state of the default external storage.
        if (roots[0] == null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            roots[0] = getInternalStoragePath();
        }
        return roots;
    }

    private static File getVolumeDirectory(StorageVolume volume) {
        // Before Android R, StorageVolume has no getDirectory, so only the primary volume's
        // directory is known directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        }
        return volume.isPrimary() ? Environment.getExternalStorageDirectory() : null;
    }

    private static File findVolumeDirectory(Context context, StorageManager manager, StorageVolume volume) {
        // getExternalFilesDirs lists one folder per shared volume and may hold null for a volume
        // that is not available, so null entries are skipped.
        for (File appDir : context.getExternalFilesDirs(null)) {
            if (appDir == null || !volume.equals(manager.getStorageVolume(appDir))) {
                continue;
            }
            String path = appDir.getPath();
            // The volume root is the part before /Android/data/, so
            // /storage/1234-5678/Android/data/app/files gives /storage/1234-5678; index > 0 also
            // rejects a path that begins with that text.
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                return new File(path.substring(0, index));
            }
        }
        return null;
    }

    public static String[] getStoragePaths(Context context) {
        return getStorageRoots(context);
    }

    /**
     * The root of the given storage type; null for an absent SD card.
     *
     * @param context any context
     * @param type 2 internal storage, 3 SD card, else the app's files folder
     * @return the root path
     */
    public static String getStoragePath(Context context, int type) {
        // The internal root is never null: without a mounted primary volume it still falls back to
        // the default external storage path.
        if (type == TYPE_INTERNAL) {
            String root = getStorageRoots(context)[0];
            return root != null ? root : getInternalStoragePath();
        }
        if (type == TYPE_SDCARD) {
            // Null when no SD card is mounted.
            return getStorageRoots(context)[1];
        }
        // Any other type, such as 0 or 1, means the app's own files folder.
        return getFilesPath(context);
    }

    public static String getStoragePath(Context context) {
        return getStoragePath(context, TYPE_INTERNAL);
    }

    public static String getStoragePath() {
        return getInternalStoragePath();
    }

    public static String getStorageRoot(Context context, int type) {
        return getStoragePath(context, type);
    }

    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getInternalRoot(Context context) {
        return getStoragePath(context, TYPE_INTERNAL);
    }

    public static String getSdcardRoot(Context context) {
        return getStoragePath(context, TYPE_SDCARD);
    }

    public static String getSdcardPath(Context context) {
        return getSdcardRoot(context);
    }

    /**
     * The clone folder in the app's own files: the data-partition place for clone data.
     *
     * @param context any context
     * @return files/clone of the app
     */
    public static String getInternalRootPath(Context context) {
        // Only builds the path; the folder is not created here.
        return new File(context.getFilesDir(), "clone").getPath();
    }

    public static String getCloneDataDir(Context context) {
        return getInternalRootPath(context);
    }

    /**
     * The folder that clone data of a transfer goes to: the app's files/clone when the transfer
     * uses the data partition, else Huawei/CloudClone/Ftp on the storage of the type (null when
     * that storage is absent).
     *
     * @param context any context
     * @param type the storage type
     * @param isUseDataTrans whether the transfer uses the data partition
     * @return the clone folder
     */
    public static String getCloneRootPath(Context context, int type, boolean isUseDataTrans) {
        // With the data partition, the storage type is ignored.
        if (isUseDataTrans) {
            return getInternalRootPath(context);
        }
        String root = getStoragePath(context, type);
        // For internal storage at /storage/emulated/0 this gives /storage/emulated/0 followed by
        // CLONE_DIR; an absent SD card gives null instead of a path starting with null.
        return root == null ? null : root + CLONE_DIR;
    }

    public static String getClonePath(Context context, int type, boolean isUseDataTrans) {
        return getCloneRootPath(context, type, isUseDataTrans);
    }

    public static String getStoragePath(Context context, int type, boolean isUseDataTrans) {
        return getCloneRootPath(context, type, isUseDataTrans);
    }

    /**
     * The key the backup service files a device's data under: its clone folder.
     */
    public static String buildStorageKey(Context context, int type, boolean isUseDataTrans) {
        return getCloneRootPath(context, type, isUseDataTrans);
    }

    public static String getDeviceIdentifier(Context context, int type, boolean isUseDataTrans) {
        return getCloneRootPath(context, type, isUseDataTrans);
    }

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * The clone folder in the app's external files, when one was left there; null otherwise.
     */
    public static String getCleanupPath(Context context) {
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is not available.
        if (external == null) {
            return null;
        }
        File dir = new File(external, "clone");
        // Null also when nothing was left there, so callers can tell there is nothing to remove.
        return dir.exists() ? dir.getPath() : null;
    }

    public static String getDatabasePath(Context context) {
        // Built from the application's data directory instead of asked from the system, so it
        // names the folder whether or not it exists.
        return new File(context.getApplicationInfo().dataDir, "databases").getPath();
    }

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * The file that keeps the media scanner out of a clone folder; deletions leave it in place.
     */
    public static String getMarkerFileName() {
        return MARKER_FILE;
    }

    /**
     * Whether the storage of the type is there and mounted.
     */
    public static boolean isStorageAvailable(Context context, int type) {
        String path = getStoragePath(context, type);
        if (path == null) {
            return false;
        }
        File root = new File(path);
        // The app's files folder has no mount state, so existence is the only check for those
        // types.
        if (type != TYPE_INTERNAL && type != TYPE_SDCARD) {
            return root.exists();
        }
        // The state is asked for the volume that holds the root; a path on no known volume is not
        // reported as mounted, so it gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root));
    }

    public static boolean isStorageMounted(Context context, int type) {
        return isStorageAvailable(context, type);
    }

    public static boolean checkStorage(Context context, int type) {
        return isStorageAvailable(context, type);
    }

    public static boolean checkStorageState(Context context, int type) {
        return isStorageAvailable(context, type);
    }

    /**
     * Bytes free for the app at the path; 0 when the path cannot be read.
     */
    public static long getPathAvailableSize(String path) {
        if (path == null) {
            return 0L;
        }
        try {
            // getAvailableBytes counts only the space usable by apps, so it can be below the raw
            // free size; StatFs throws IllegalArgumentException when the path cannot be read.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            Logger2.warn(TAG, "statfs failed");
            return 0L;
        }
    }

    public static long getFreeSize(String path) {
        return getPathAvailableSize(path);
    }

    public static long getAvailableSpace(Context context, int type) {
        return getPathAvailableSize(getStoragePath(context, type));
    }

    public static long getAvailableStorage(Context context, int type) {
        return getAvailableSpace(context, type);
    }

    public static long getAvailableSpace(Context context) {
        return getAvailableSpace(context, TYPE_INTERNAL);
    }

    public static long getAvailableSize(Context context) {
        return getAvailableSpace(context);
    }

    public static long getAvailableStorage(Context context) {
        return getAvailableSpace(context);
    }

    public static long getFreeSpace(Context context) {
        return getAvailableSpace(context);
    }

    /**
     * The whole size in bytes of the internal storage; 0 when it cannot be read.
     */
    public static long getStorageSize(Context context) {
        try {
            // The internal path is never null, so StatFs always gets a path; a path that cannot be
            // read still returns 0.
            return new StatFs(getStoragePath(context, TYPE_INTERNAL)).getTotalBytes();
        } catch (IllegalArgumentException e) {
            Logger2.warn(TAG, "statfs failed");
            return 0L;
        }
    }
}
