/*
 * Copies an app's Android/data and Android/obb folders file by file from shared storage into a
 * folder in the store, and back again on restore. It counts the files copied and reports the count
 * through a ModuleCallback. prepareTwinSpace switches both the storage root and the store folder
 * name, so it must be called before onBackup or onRestore, and nothing switches them back.
 */
package app.clone;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import app.backup.common.CommonModule.ModuleCallback;
import app.log.Logger2;
import app.store.BackupSession;
import app.util3.FileUtils;

import java.io.File;

/**
 * External data of an app on phones below Android R, where the app's Android/data and Android/obb
 * folders can be read and written as plain files: backup copies them into the store's folder,
 * restore copies them back.
 */
public class DeviceNameUtil {
    private static final String TAG = "DeviceNameUtil";

    /** storage root of the twin (second space) user */
    private static final String TWIN_ROOT = "/storage/emulated/999";

    private static final String[] FOLDERS = {"Android/data", "Android/obb"};

    private String storageRoot = Environment.getExternalStorageDirectory().getPath();

    private String storeSuffix = "";

    /** Works on the twin user's storage and keeps the data apart in the store. */
    public void prepareTwinSpace() {
        storageRoot = TWIN_ROOT;
        storeSuffix = "#TwinApp";
    }

    /**
     * Example: session path /s and package com.a give /s/com.a, or /s/com.a#TwinApp after
     * prepareTwinSpace.
     */
    private File storeFolder(BackupSession session, String packageName) {
        return new File(session.getSessionPath(), packageName + storeSuffix);
    }

    /** @return 1 when the copy ran, 2 when there is no store */
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object extra,
        String packageName) {
        if (session == null || session.getSessionPath() == null) {
            return 2;
        }
        int copied = 0;
        for (String folder : FOLDERS) {
            // With storage root R, R/Android/data/com.a is copied to <store folder>/Android/data,
            // and the obb folder is copied the same way.
            File source = new File(storageRoot + File.separator + folder, packageName);
            copied += copyTree(source, new File(storeFolder(session, packageName), folder));
        }
        Logger2.info(TAG, "external files backed up: " + copied);
        // The count goes as the second value; the first value is 0 here and 3 on restore.
        new ModuleCallback(callback, extra).send(0, copied, 0);
        return 1;
    }

    /** @return 4 when done, 5 when there is no store */
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object extra,
        String packageName) {
        if (session == null || session.getSessionPath() == null) {
            return 5;
        }
        int copied = 0;
        for (String folder : FOLDERS) {
            File source = new File(storeFolder(session, packageName), folder);
            copied += copyTree(source, new File(storageRoot + File.separator + folder, packageName));
        }
        new ModuleCallback(callback, extra).send(3, copied, 0);
        return 4;
    }

    /**
     * Counts only files whose copy succeeded. A missing source is not a file and lists no
     * children, so it gives 0; empty folders are not recreated.
     */
    private static int copyTree(File source, File target) {
        if (source.isFile()) {
            return FileUtils.copyFile(source, target) ? 1 : 0;
        }
        int copied = 0;
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                copied += copyTree(child, new File(target, child.getName()));
            }
        }
        return copied;
    }
}
