/*
 * Sends requests to the awareness service over Messenger IPC and matches each reply to its request
 * by an integer id carried in arg1. send registers the request under a new id. The reply thread's
 * handler removes and answers it, and failPending answers every outstanding request with null when
 * the service goes away or unbind runs. A request is removed from pending under its lock before it
 * is answered, so it gets at most one reply.
 */
package awarenessclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.huawei.hiai.awareness.client.AwarenessEnvelope;

import app.log.Logger2;

/**
 * Client of the system's awareness service (package com.huawei.hiai), which keeps the app usage
 * records. It binds at construction; requests travel as messages to the service's messenger and
 * each reply comes back to the request that asked. Without the service the client stays
 * unbound, and a request is answered at once with no envelope.
 */
public class AwarenessApiClient {
    public static final String SERVICE_PACKAGE = "com.huawei.hiai";
    public static final String SERVICE_ACTION = "com.huawei.hiai.awareness.action.AWARENESS_SERVICE";
    private static final int MSG_REQUEST = 1;
    private static final String TAG = "AwarenessApiClient";

    private final Context context;
    /**
     * Outstanding requests by id, guarded by synchronizing on the array itself, because callers,
     * the reply thread and the connection callbacks all touch it.
     */
    private final SparseArray<AwarenessRequest> pending = new SparseArray<>();
    private final Messenger replyMessenger;
    private final HandlerThread replyThread;
    private ConnectionListener connectionListener;
    /**
     * Null whenever there is no connection, and read by send without a lock.
     */
    private volatile Messenger service;
    /**
     * True only when bindService accepted the binding; unbind checks it before unbinding.
     */
    private boolean bound;
    private int nextId = 1;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // Replies to outstanding requests can no longer arrive, so each request is answered
            // with null.
            failPending();
            if (connectionListener != null) {
                connectionListener.onDisconnected();
            }
        }
    };

    public AwarenessApiClient(Context context) {
        this.context = context.getApplicationContext();
        replyThread = new HandlerThread(TAG);
        replyThread.start();
        replyMessenger = new Messenger(new Handler(replyThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AwarenessRequest request;
                synchronized (pending) {
                    // Get and remove happen under one lock, so a reply racing with failPending
                    // reaches the request once; ids that are unknown or already answered are
                    // dropped.
                    request = pending.get(msg.arg1);
                    pending.remove(msg.arg1);
                }
                if (request != null) {
                    // Delivery runs on the reply thread, outside the lock.
                    request.deliver(new AwarenessEnvelope(msg.getData()));
                }
            }
        });
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        try {
            // On refusal or a SecurityException, bound stays false and service stays null, so
            // every send is answered at once.
            bound = this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger2.warn(TAG, "bind awareness service denied");
        }
        Logger2.infoArgs(TAG, "bind awareness service ", bound);
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public boolean send(AwarenessRequest request) {
        // Read once, so a disconnect between the check and the use cannot null it.
        Messenger target = service;
        if (target == null) {
            // Answered with null on the caller's thread before send returns false.
            request.deliver(null);
            return false;
        }
        int id;
        synchronized (pending) {
            // Ids start at 1 and increase under the lock, so concurrent sends never share one.
            id = nextId++;
            pending.put(id, request);
        }
        Message msg = Message.obtain(null, MSG_REQUEST, id, 0);
        msg.setData(request.toBundle());
        msg.replyTo = replyMessenger;
        try {
            target.send(msg);
            return true;
        } catch (RemoteException e) {
            synchronized (pending) {
                // Removed again so that a later failPending does not answer the request a second
                // time.
                pending.remove(id);
            }
            request.deliver(null);
            return false;
        }
    }

    private void failPending() {
        SparseArray<AwarenessRequest> copy;
        synchronized (pending) {
            // Delivers from a copy outside the lock, so receivers run without holding it.
            copy = pending.clone();
            pending.clear();
        }
        for (int i = 0; i < copy.size(); i++) {
            copy.valueAt(i).deliver(null);
        }
    }

    public void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
        failPending();
        // After this the reply thread stops, and later replies are no longer handled.
        replyThread.quitSafely();
    }
}
