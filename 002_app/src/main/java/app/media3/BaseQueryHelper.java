/*
 * Holds the context, module id and name shared by the media query helpers, and gives them the
 * storage root, the global stop flag and an empty-cursor test.
 */
package app.media3;

import android.content.Context;
import android.database.Cursor;

import com.huawei.android.backup.service.logic.BackupObject;

import app.media2.MediaFileManager;

import app.util3.MediaFileUpdater;
import app.util3.StorageUtils;

public abstract class BaseQueryHelper {
    public MediaFileUpdater store;
    public Context context;
    public int moduleId;
    public String name;

    public BaseQueryHelper(Context context, int moduleId, String name) {
        this.context = context;
        this.moduleId = moduleId;
        this.name = name;
    }

    public String getStorageRoot() {
        if (BackupObject.isSdCardMediaModule(this.moduleId)) {
            return StorageUtils.getStoragePath(this.context, 3);
        }
        return StorageUtils.getStoragePath(this.context, 2);
    }

    public boolean isStopRequested() {
        return MediaFileManager.isQueryStopped();
    }

    /**
     * A null cursor, zero rows or zero columns all count as empty, so callers can move to the
     * first row without further checks.
     */
    public boolean isEmpty(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0 || cursor.getColumnCount() == 0;
    }
}
