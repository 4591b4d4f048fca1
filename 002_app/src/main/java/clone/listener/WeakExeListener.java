/*
 * Forwards the first three message callbacks to an ExeEventCallback held only through a weak
 * reference, so this listener does not keep the callback alive; once it has been collected, each
 * message is dropped. First maps to onExeResult, second to onMemoryDisable, third to onMemoryLow.
 */
package clone.listener;

import android.os.Message;

import app.log.Logger2;
import app.message.MessageCallbackAdapter;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用转发回调
 */
public class WeakExeListener extends MessageCallbackAdapter {
    public WeakReference<ExeEventCallback> listenerRef;

    public WeakExeListener(ExeEventCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onFirstMessage(Message msg) {
        // Reading the reference once into a local means the null check and the call see the same
        // object.
        ExeEventCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onExeResult(msg);
        }
    }

    @Override
    public void onSecondMessage(Message msg) {
        Logger2.info("ExeListener", "onMemoryDisable");
        ExeEventCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onMemoryDisable(msg);
        }
    }

    @Override
    public void onThirdMessage(Message msg) {
        Logger2.info("ExeListener", "onMemoryLow");
        ExeEventCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onMemoryLow(msg);
        }
    }
}
