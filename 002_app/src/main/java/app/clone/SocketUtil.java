/*
 * Backs up and restores a twin app copy as a ConfigManager module, storing its data under the
 * parent's data path with "#TwinApp" appended so it stays apart from the main copy.
 */
package app.clone;

import android.content.Context;
import android.os.Handler;

import app.store.BackupSession;

/**
 * The module of an app's twin (second space) copy: like {@link ConfigManager}, with the data kept
 * apart in the store under "#TwinApp" and the external data of the twin user.
 */
public class SocketUtil extends ConfigManager {
    @Override
    public String getDataPath() {
        String path = super.getDataPath();
        // A null parent path stays null instead of becoming the text "null#TwinApp".
        return path == null ? null : path + "#TwinApp";
    }

    @Override
    public void backupExternalData(Context context, BackupSession backupSession, Handler.Callback callback,
        Object lock) {
        ExternalDataTask task = new ExternalDataTask(context, backupSession, callback, lock, moduleInfo);
        // Restore configures its task with the same arguments, so it reads from the path that
        // backup wrote to.
        task.configure(true, getDataPath(), false, "999");
        ExternalDataUtil.backupIfSupported(task);
    }

    @Override
    public void restoreExternalData(Context context, BackupSession backupSession, Handler.Callback callback,
        Object lock) {
        ExternalDataTask task = new ExternalDataTask(context, backupSession, callback, lock, moduleInfo);
        task.configure(true, getDataPath(), false, "999");
        ExternalDataUtil.restoreIfSupported(task);
    }
}
