/*
 * Both sendFile overloads read the current nearby adapter and refuse when there is none; otherwise
 * they start a new SendSession under a random id. Sessions stay in a map until they report
 * onReleased, so release can cancel every one still running. release also drops the adapter, so
 * later sends are refused until setNearbyAdapter is called again.
 */
package com.huawei.nearby.DTCP;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;

import com.huawei.nearby.DTCP.session.SendSession;
import com.huawei.nearby.util.Logger;
import com.huawei.nearbysdk.DTCP.ITransmitCallback;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.NearbyServiceConnector;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The binder that HwDTCPService hands to its clients: each send of files to a nearby device runs
 * in its own SendSession over the sockets of the nearby service, and reports to the client's
 * callback. Without the nearby service no send starts.
 */
public class DTCPBinder extends Binder {
    private static final String TAG = "DTCPBinder";

    private final Context context;

    /**
     * A concurrent map, because sends and session releases may come from different threads, and
     * release can iterate while sessions remove themselves without a
     * ConcurrentModificationException.
     */
    private final Map<String, SendSession> sendSessions = new ConcurrentHashMap<>();

    /**
     * volatile, so a change by setNearbyAdapter or release is seen by the next send on any thread.
     */
    private volatile NearbyServiceConnector nearbyAdapter = null;

    public DTCPBinder(Context context) {
        this.context = context;
    }

    public void setNearbyAdapter(NearbyServiceConnector adapter) {
        nearbyAdapter = adapter;
    }

    /**
     * Sends the file at path, or the files of the folder at path.
     */
    public boolean sendFile(NearbyDevice device, String path, ITransmitCallback callback, int timeout) {
        // Read once, so the adapter checked for null is the one handed to the session.
        NearbyServiceConnector adapter = nearbyAdapter;
        if (adapter == null) {
            return refuse(callback);
        }
        String sessionId = UUID.randomUUID().toString();
        return start(sessionId, new SendSession(sessionId, context, path, adapter, device, callback, timeout));
    }

    /**
     * Sends the files behind the Uris.
     */
    public boolean sendFile(NearbyDevice device, Uri[] uris, ITransmitCallback callback, int timeout) {
        NearbyServiceConnector adapter = nearbyAdapter;
        if (adapter == null) {
            return refuse(callback);
        }
        String sessionId = UUID.randomUUID().toString();
        return start(sessionId, new SendSession(sessionId, context, uris, adapter, device, callback, timeout));
    }

    /**
     * Cancels every send; the service is going away.
     */
    public void release() {
        for (SendSession session : sendSessions.values()) {
            session.cancel();
        }
        nearbyAdapter = null;
    }

    private boolean start(final String sessionId, SendSession session) {
        // Stored before the callback is set and the send starts, so a session released at once
        // still finds its entry to remove.
        sendSessions.put(sessionId, session);
        session.setCallback(new SendSession.SendCallback() {
            @Override
            public void onReleased() {
                sendSessions.remove(sessionId);
            }
        });
        // The client gets startSend's own result.
        return session.startSend();
    }

    private boolean refuse(ITransmitCallback callback) {
        Logger.error(TAG, "Nearby service not connected, can not send");
        try {
            // The refusal reaches the client as error code -2001. A RemoteException means the
            // client process is gone, and the call still returns false.
            callback.onError(-2001);
        } catch (RemoteException e) {
            Logger.error(TAG, "notify error case remote exception, maybe remote process died");
        }
        return false;
    }
}
