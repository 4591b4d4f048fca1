/*
 * An unchanging carrier for the five parts of an Android Message. All values are fixed in the
 * constructor without checks, so a null payload or bundle is passed on as is. The bundle reference
 * is kept, not copied, so later changes the sender makes to it show through getData.
 */
package app.message;

import android.os.Bundle;

/**
 * A message for a MessageDispatcher's handler: what, two arguments, a payload and a bundle.
 */
public class MessageRequest {
    private final int what;
    private final int arg1;
    private final int arg2;
    private final Object payload;
    private final Bundle data;

    public MessageRequest(int what, int arg1, int arg2, Object payload, Bundle data) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.payload = payload;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getPayload() {
        return payload;
    }

    public Bundle getData() {
        return data;
    }
}
