/*
 * Carries everything a handler needs for one app's external data. The constructor fixes the
 * context, session, callback target and package, and configure then sets the twin flag, store
 * path, split flag and user list. configure must be called before those values are read; until
 * then they are false or null.
 */
package app.clone;

import android.content.Context;
import android.os.Handler;

import app.store.BackupSession;

/**
 * One app's external data (its Android/data and Android/obb folders) to back up or restore, with
 * the store it goes to and how it is packed.
 */
public class ExternalDataTask {
    private final Context context;

    private final BackupSession session;

    private final Handler.Callback callback;

    private final Object callbackObject;

    private final String packageName;

    private boolean twin;

    private String dataPath;

    private boolean splitTar;

    /** the data is packed as a tar (it always is here) */
    private final boolean tarFormat = true;

    private String userIdInfo;

    public ExternalDataTask(Context context, BackupSession session, Handler.Callback callback, Object callbackObject,
        String packageName) {
        this.context = context;
        this.session = session;
        this.callback = callback;
        this.callbackObject = callbackObject;
        this.packageName = packageName;
    }

    /**
     * @param isTwin the data of the app's twin (second space) copy
     * @param path where the app's data is kept in the store
     * @param isSplitTar the data comes as a tar split into slices
     * @param userIds the users the data belongs to, "0" or "0,999"
     */
    public void configure(boolean isTwin, String path, boolean isSplitTar, String userIds) {
        this.twin = isTwin;
        this.dataPath = path;
        this.splitTar = isSplitTar;
        // Stored exactly as given; only isMultiUser looks at its shape.
        this.userIdInfo = userIds;
    }

    public Context getContext() {
        return context;
    }

    public BackupSession getSession() {
        return session;
    }

    public Handler.Callback getCallback() {
        return callback;
    }

    public Object getCallbackObject() {
        return callbackObject;
    }

    /**
     * Returns the same object as getCallbackObject.
     */
    public Object getExtra() {
        return callbackObject;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isTwin() {
        return twin;
    }

    public boolean isSplitTar() {
        return splitTar;
    }

    public boolean isTarFormat() {
        return tarFormat;
    }

    public String getUserIdInfo() {
        return userIdInfo;
    }

    /** The data of more than one user goes along. */
    public boolean isMultiUser() {
        // Example: "0,999" gives true and "0" gives false; a null list, as on a task that was
        // never configured, also gives false.
        return userIdInfo != null && userIdInfo.contains(",");
    }
}
