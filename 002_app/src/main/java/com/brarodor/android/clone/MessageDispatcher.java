/*
 * Holds at most one target handler in a volatile field and sends it a fresh copy of each
 * dispatched message, so the sender keeps the original.
 */
package com.brarodor.android.clone;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the events of the older clone protocol (client created, handshake, capacity, progress,
 * cancel ...) to the screen that follows the clone: the handler registered last gets a copy of
 * each message. Without a handler the events are dropped.
 */
public final class MessageDispatcher {
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    private volatile Handler handler;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void removeHandler(Handler handler) {
        // Compares by identity, so a screen removing itself after another one registered leaves
        // the newer handler in place.
        if (this.handler == handler) {
            this.handler = null;
        }
    }

    public void dispatch(Message msg) {
        // Read once into a local, so a removeHandler running between the check and the send cannot
        // cause a null dereference.
        Handler target = handler;
        if (target == null || msg == null) {
            return;
        }
        Message copy = target.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
        // peekData returns null instead of creating an empty Bundle when the original carries
        // none.
        copy.setData(msg.peekData());
        target.sendMessage(copy);
    }
}
