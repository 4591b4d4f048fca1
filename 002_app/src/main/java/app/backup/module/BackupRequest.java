package app.backup.module;

import android.content.Context;
import android.os.Handler;

import app.store.BackupSession;

/**
 * Description: a parameter object of a data type to be backed up.
 */
public class BackupRequest {
    /**
     * {@link Handler.Callback}
     */
    public Handler.Callback callback;

    /**
     * object
     */
    public Object owner;

    /**
     * context
     */
    public Context context;

    /**
     * file name
     */
    public String fileName;

    /**
     * session
     */
    public BackupSession session;

    /**
     * data type
     */
    public int dataType;

    /**
     * storage location
     */
    public int location;

    /**
     * dataType and location stay 0 until setTypeAndLocation is called. Every module here calls it
     * right after construction.
     */
    public BackupRequest(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        this.callback = callback;
        this.owner = owner;
        this.context = context;
        this.fileName = fileName;
        this.session = session;
    }

    /**
     * Each module passes the same type as its restore call, and usually the same location source.
     */
    public void setTypeAndLocation(int dataType, int location){
        this.dataType = dataType;
        this.location = location;
    }
}
