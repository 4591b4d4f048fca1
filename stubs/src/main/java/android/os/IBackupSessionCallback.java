package android.os;

/**
 * Stand-in for the device maker's hidden IBackupSessionCallback binder interface, through which
 * the package manager reports the status of a backup session task.
 */
public interface IBackupSessionCallback extends IInterface {
    void onTaskStatusChanged(int sessionId, int taskId, int statusCode, String appendData) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this has no asInterface and no onTransact, so incoming binder
     * calls never reach onTaskStatusChanged.
     */
    abstract class Stub extends Binder implements IBackupSessionCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
