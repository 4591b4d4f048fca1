/*
 * Sends the messages a MessageDispatcher leaves unhandled to its callback: 15 goes to
 * onStopMessage, 67 and 1057 to onDataMessage, and every other value to onMessage. Messages are
 * dropped while the callback is null.
 */
package app.backup.task;

import android.os.Message;

public class ModuleMessageDispatcher extends MessageDispatcher {
    @Override
    public void handleUnknownMessage(Message msg) {
        if (msg == null) {
            return;
        }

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

            default:
                if (this.callback != null) {
                    this.callback.onMessage(msg);
                }
                break;
        }
    }
}
