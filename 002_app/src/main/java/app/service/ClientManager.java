package app.service;

import app.backup.task.RemoteOperation;
import app.message.MessageCallback;
import app.message.MessageView;

/**
 * What a restore screen needs of its message dispatcher: the service to call, the progress
 * callback and the view to update.
 */
public interface ClientManager {
    void setService(RemoteOperation service);

    void setCallback(MessageCallback callback);

    void setView(MessageView view);
}
