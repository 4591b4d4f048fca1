/*
 * Receives execution results and memory warnings forwarded by WeakExeListener.
 */
package clone.listener;

import android.os.Message;

/**
 * ext callback listener.
 */
public interface ExeEventCallback {
    void onExeResult(Message msg);

    void onMemoryDisable(Message msg);

    void onMemoryLow(Message msg);
}
