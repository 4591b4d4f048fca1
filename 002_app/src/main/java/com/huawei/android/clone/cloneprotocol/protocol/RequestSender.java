/*
 * Runs requests on a private background thread. The first sendInnerReq creates and starts a thread
 * that prepares a Looper, builds a Handler on it and enters the loop. Each message is then passed
 * to the Callback on that thread. The instance monitor guards thread creation, and callers block
 * on it until the new thread calls notifyAll.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;

import app.log.Logger2;

import java.lang.Thread.State;

public class RequestSender {

    private static final String TAG = "RequestSender";

    private final Callback mCallback;

    private Handler mReqHandler;

    private volatile Thread mReqThread = null;

    public RequestSender(Callback callback) {
        this.mCallback = callback;
    }

    public void sendInnerReq(Message msg) {
        // If the wait was interrupted before the handler was set, mReqHandler is still null and
        // the message is dropped.
        waitInnerReqThreadStared();
        if (mReqHandler != null) {
            mReqHandler.sendMessage(msg);
        }
    }

    private Thread getInnerReqThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // A Handler built with no argument binds to the Looper just prepared here, so
                // callbacks run on this thread.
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
                Looper.loop();
            }

        });
        return thread;
    }

    private void waitInnerReqThreadStared() {
        synchronized (this) {
            if (mReqThread == null) {
                mReqThread = getInnerReqThread();
            }
            // start is called only while the thread is NEW, because a Thread can be started once.
            if (mReqThread.getState() == State.NEW) {
                mReqThread.start();
            }
            // The loop re-checks after each wakeup; notifyAll fires only after mReqHandler is
            // assigned.
            while (mReqHandler == null) {
                try {
                    this.wait(); // wait for reqThread start;
                } catch (InterruptedException e) {
                    Logger2.warn(TAG, "InterruptedException ", e.getMessage());
                    break;
                }
            }
        }
    }
}
