/*
 * Messages arrive through handleMessage and the finished bundle through onBundleReady, so
 * implementations must handle both.
 */
package m5;

import android.os.Bundle;
import android.os.Message;

/**
 * Hears the results of a module query task: its messages, and the bundle it produced.
 */
public interface TaskCallback {
    void handleMessage(Message message);

    void onBundleReady(Bundle bundle);
}
