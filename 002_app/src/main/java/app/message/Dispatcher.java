package app.message;

import android.os.Message;

/**
 * Routes task messages to the current view.
 */
public interface Dispatcher {
    void dispatchMessage(Message msg);

    void release();
}
