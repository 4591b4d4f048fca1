/*
 * A dispatcher is given a callback, a view, a remote service and an enabled switch, then forwards
 * Android messages, bare what codes and requests to them. release ends its use.
 */
package app.message;

import android.os.Message;

import app.backup.task.RemoteOperation;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;

/**
 * Routes task messages to the current view.
 */
public interface Dispatcher {
    void dispatchMessage(Message msg);

    void release();

    void setCallback(MessageCallback callback);

    void sendWhat(int what);

    void setService(RemoteOperation service);

    void setEnabled(boolean enabled);

    /**
     * Sends a request together with the remote client callback that the remote side answers on.
     */
    void sendRequest(MessageRequest request, IRemoteClientCallback iRemote);

    void setView(MessageView view);
}
