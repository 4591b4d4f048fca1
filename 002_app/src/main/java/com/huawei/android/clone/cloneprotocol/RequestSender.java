/*
 * Owns one lazily started thread with a Looper and hands every queued Message to the callback on
 * that thread, in sending order. The first sendInnerReq starts the thread and blocks until its
 * Handler exists.
 */
package com.huawei.android.clone.cloneprotocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.slf4j.LogUtil;

public class RequestSender {
    private static final String TAG = "RequestSender";

    final Handler.Callback mCallback;
    Handler mReqHandler;
    private volatile Thread mReqThread = null;

    public RequestSender(Handler.Callback callback) {
        mCallback = callback;
    }

    void sendInnerReq(final Message msg) {
        waitInnerReqThreadStared();
        if (mReqHandler != null) {
            mReqHandler.sendMessage(msg);
        }
    }

    // Starts the request thread if needed and blocks until its handler exists.
    private synchronized void waitInnerReqThreadStared() {
        // These checks run under this object's lock, so racing first callers create and start the
        // thread only once; calling start on a thread that is not NEW would throw.
        if (mReqThread == null) {
            mReqThread = getInnerReqThread();
        }

        if (Thread.State.NEW == mReqThread.getState()) {
            mReqThread.start();
        }

        synchronized (this) {
            while (mReqHandler == null) {
                try {
                    // wait releases the lock so the new thread can enter its synchronized block
                    // and call notifyAll. After an interrupt the loop logs and waits again.
                    wait();
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "[waitInnerReqThreadStared]", e);
                }
            }
        }
    }

    private Thread getInnerReqThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // The no-argument Handler binds to this thread's Looper, which Looper.prepare has
                // just created.
                mReqHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (mCallback != null) {
                            mCallback.handleMessage(msg);
                        }
                    }
                };

                synchronized (RequestSender.this) {
                    RequestSender.this.notifyAll();
                }

                // loop blocks here and dispatches messages for as long as the Looper runs.
                Looper.loop();
            }
        });
    }
}
