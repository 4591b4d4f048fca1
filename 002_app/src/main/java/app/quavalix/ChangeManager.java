/*
 * Routes Android Messages by their what code to each Handler registered for that code, with one
 * handler list per code held in a SparseArray. register, unregister and dispatch synchronize on
 * the single instance reached through a holder class, so they never interleave.
 */
package app.quavalix;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import app.log.Logger2;

import java.util.ArrayList;

public class ChangeManager {
    public SparseArray<HandlerList> listeners = new SparseArray<>();

    public static ChangeManager getInstance() {
        return InstanceHolder.getInstance();
    }

    // Forwards a copy of the message to every handler registered for its what code.
    public synchronized void dispatch(Message msg) {
        if (msg == null) {
            return;
        }
        HandlerList hl = this.listeners.get(msg.what);
        if (hl != null) {
            hl.dispatch(msg);
        } else {
            Logger2.warnJoin("ChangeManager", "not find ", msg.what);
        }
    }

    /**
     * Creates the list on first registration for a code; returns false when the handler is already
     * registered for it.
     */
    public synchronized boolean register(int what, Handler handler) {
        HandlerList hl = this.listeners.get(what);
        if (hl == null) {
            hl = new HandlerList();
            this.listeners.put(what, hl);
        }
        return hl.add(handler);
    }

    public synchronized boolean unregister(int what, Handler handler) {
        HandlerList hl = this.listeners.get(what);
        if (hl != null) {
            return hl.remove(handler);
        }
        return false;
    }

    public static class HandlerList {
        public ArrayList<Handler> handlers = new ArrayList<>();

        public HandlerList() {
        }

        public void dispatch(Message msg) {
            for (Handler handler : this.handlers) {
                // Each handler gets its own message targeted at it, because a Message can be
                // queued only once; the caller's msg is never queued and stays with the caller.
                Message newMsg = Message.obtain(handler);
                newMsg.copyFrom(msg);
                if (handler != null) {
                    handler.sendMessage(newMsg);
                }
            }
        }

        public boolean add(Handler handler) {
            if (!this.handlers.contains(handler)) {
                return this.handlers.add(handler);
            }
            return false;
        }

        public boolean remove(Handler handler) {
            if (this.handlers.contains(handler)) {
                return this.handlers.remove(handler);
            }
            return false;
        }
    }

    /**
     * The instance is created when this holder class is first loaded, and the JVM serializes class
     * initialization without explicit locking.
     */
    public static class InstanceHolder {
        public static ChangeManager instance = new ChangeManager();

        public static ChangeManager getInstance() {
            return instance;
        }
    }
}
