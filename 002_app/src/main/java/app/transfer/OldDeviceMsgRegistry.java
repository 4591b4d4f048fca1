/*
 * Keeps one registry that subscribes a shared LogicHandler to a fixed list of message ids in
 * ChangeManager and keeps the UI-side handler that outgoing messages go to. registerMsgs and
 * unregisterMsgs use isMsgRegistered so each id is registered or unregistered only once per cycle.
 * The handlers list is read and changed only while holding lock.
 */
package app.transfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.quavalix.ChangeManager;
import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class OldDeviceMsgRegistry {
    public static final int[] messageIds = {0, 1, 2, 4, 6, 9, 10, 11, 12, 13, 14, 21, 23, 24, 38, 19, 20, 26, 27,
            28, 32, 29, 35, 36, 44, 45, 47, 49, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63};
    public static OldDeviceMsgRegistry instance = new OldDeviceMsgRegistry();
    public static final Object lock = new Object();
    public List<Handler> handlers = new ArrayList<>();
    public boolean isMsgRegistered = false;
    /**
     * The handler is created when the singleton is built during class loading, so it is bound to
     * the looper of the thread that first loads this class.
     */
    public Handler logicHandler = new LogicHandler(Looper.myLooper());

    public static OldDeviceMsgRegistry getInstance() {
        return instance;
    }

    public void registerMsgs() {
        Logger2.i("OldDeviceMsgDefine", "Register old phone message,the handler is logicHandler.");
        // Repeated calls do nothing until unregisterMsgs resets the flag.
        if (!this.isMsgRegistered) {
            for (int messageId : OldDeviceMsgRegistry.messageIds) {
                ChangeManager.getInstance().register(messageId, this.logicHandler);
            }
            this.isMsgRegistered = true;
        }
    }

    /**
     * Replaces any previous handler, so the list holds at most one entry; a null entry is kept but
     * skipped by dispatch.
     */
    public void setHandler(Handler handler) {
        synchronized (lock) {
            this.handlers.clear();
            this.handlers.add(handler);
        }
    }

    /**
     * Builds a message for each stored handler from the given fields and attaches the bundle
     * before sending it.
     */
    public void dispatch(int what, int arg1, int arg2, Object obj, Bundle bundle) {
        synchronized (lock) {
            for (Handler handler : this.handlers) {
                if (handler != null) {
                    Message obtainMessage = handler.obtainMessage(what, arg1, arg2, obj);
                    obtainMessage.setData(bundle);
                    handler.sendMessage(obtainMessage);
                }
            }
        }
    }

    public void unregisterMsgs() {
        Logger2.i("OldDeviceMsgDefine", "mLogicHandler start unregisterOldPhoneMsg the mIsMsgRegistered : ", Boolean.valueOf(this.isMsgRegistered));
        if (this.isMsgRegistered) {
            for (int messageId : OldDeviceMsgRegistry.messageIds) {
                ChangeManager.getInstance().unregister(messageId, this.logicHandler);
            }
            this.isMsgRegistered = false;
            // Unregistering also drops the stored handler, so dispatch sends nothing until
            // setHandler is called again.
            synchronized (lock) {
                this.handlers.clear();
            }
        }
    }
}
