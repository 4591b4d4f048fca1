/*
 * Three separate setters with no order fixed by the interface, so an implementation receives the
 * operation and its two callbacks independently.
 */
package m5;

import app.backup.task.RemoteOperation;
import app.host.ProgressCallback;
import app.message.MessageCallback;

/**
 * Holds the pieces of a remote operation of the scan screen: the operation, the message
 * callback and the progress callback.
 */
public interface OperationHolder {
    void setRemoteOperation(RemoteOperation operation);

    void setMessageCallback(MessageCallback callback);

    void setProgressCallback(ProgressCallback callback);
}
