/*
 * Handles the messages a MessageDispatcher leaves unhandled. It treats the service as a
 * TaskCallback for bundle and item-number messages, and sends the rest to the dispatcher's
 * callback.
 */
package app.backup.task;

import android.os.Message;

import app.log.Logger2;
import m5.TaskCallback;

public class GetItemNumHandler extends MessageDispatcher {
    public TaskCallback itemNumHandler;

    @Override
    public void handleUnknownMessage(Message msg) {
        // Looked up lazily and retried on each message; while no TaskCallback is found, every
        // message is dropped, including 15, 67 and 1057.
        if (this.itemNumHandler == null) {
            this.itemNumHandler = getItemNumCallback();
        }

        if (this.itemNumHandler == null || msg == null) {
            return;
        }

        // Values 1061 and 1068 go to the TaskCallback; the other cases go to this.callback and are
        // dropped when it is null.
        switch (msg.what) {
            case 15:
                if (this.callback != null) {
                    this.callback.onStopMessage(msg);
                }
                break;

            case 67:
            case 1057:
                if (this.callback != null) {
                    this.callback.onDataMessage(msg);
                }
                break;

            case 1061:
                // Only the message's data Bundle is passed on, not the message itself.
                this.itemNumHandler.onBundleReady(msg.getData());
                break;

            case 1068:
                this.itemNumHandler.handleMessage(msg);
                break;

            case 1069:
                Logger2.info("GetItemNumRespondService", "getAppsSize end");
                if (this.callback != null) {
                    this.callback.onAppsSizeEnd();
                }
                break;

            default:
                if (this.callback != null) {
                    this.callback.onMessage(msg);
                }
                break;
        }
    }

    public final TaskCallback getItemNumCallback() {
        // Returns null unless the service also implements TaskCallback (the grid operations do).
        if (this.service == null || !(this.service instanceof TaskCallback)) {
            return null;
        }

        return (TaskCallback) this.service;
    }
}
