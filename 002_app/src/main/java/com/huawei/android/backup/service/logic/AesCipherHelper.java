/*
 * Takes a Message from the pool, fills in what, arg1, arg2 and obj, and passes it straight to the
 * callback's handleMessage rather than through a Handler's queue; with a null callback nothing is
 * built or sent.
 */
package com.huawei.android.backup.service.logic;

import android.os.Handler;
import android.os.Message;

/**
 * Hands a message of the backup logic to its caller's callback, on the calling thread.
 */
final class AesCipherHelper {
    private AesCipherHelper() {
    }

    static void sendCallbackMessage(Handler.Callback callback, int what, int arg1, int arg2, Object obj) {
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        callback.handleMessage(msg);
    }
}
