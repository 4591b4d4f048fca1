/*
 * Every public request method goes through send. If the shared client is already connected, send
 * hands the request to it at once. Otherwise send queues the request and starts one connect. The
 * Connection callbacks then empty that queue: on connect each queued Request is sent as a
 * PendingCall, and on failure each one gets fail with the failure code. Each Request passes the
 * service's answer to its StoragePathUtil callback when one was given. The static client, queue
 * and connecting flag are changed only under the class lock, and disconnect clears them so the
 * next send builds a new client.
 */
package com.huawei.android.backup.service.logic;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.huawei.appgallery.agd.api.AgdApiClient;
import com.huawei.appgallery.agd.api.ConnectionResult;
import com.huawei.appgallery.agd.internal.support.log.AgdLog;
import com.huawei.appgallery.coreservice.api.PendingCall;
import com.huawei.appgallery.coreservice.internal.framework.ipc.transport.data.BaseIPCResponse;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.bireport.request.BiReportRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.CancelTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.PauseTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.QueryTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.RegisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.ResumeTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.UnregisterDownloadCallbackIPCRequest;

import app.agd.util.StoragePathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the download requests of the app market download button (start, pause, resume, cancel,
 * query, (un)registering the status callback, BI reports) to the app market's distribution
 * service over one shared client. Requests wait while the client connects; a failed connection
 * answers each waiting request with its code and no response. A request that the user started
 * (resolve) and that fails with a resolution on an activity starts that resolution.
 */
public final class DownloadIpcSender {
    private static final String TAG = "DownloadIpcSender";

    /**
     * Requests that arrived while no connected client existed; send adds to it and takeWaiting
     * empties it when the connection succeeds or fails.
     */
    private static final List<Request> WAITING = new ArrayList<>();

    private static AgdApiClient client;

    /**
     * True from the start of a connect until a connection result, a suspension or disconnect, so
     * concurrent sends queue instead of calling connect again.
     */
    private static boolean connecting;

    private DownloadIpcSender() {
    }

    public static void registerCallback(Context context, RegisterDownloadCallbackIPCRequest request,
            StoragePathUtil callback, Boolean resolve) {
        send(context, request, callback, resolve);
    }

    public static void unregisterCallback(Context context, UnregisterDownloadCallbackIPCRequest request,
            StoragePathUtil callback) {
        send(context, request, callback, false);
    }

    public static void queryTask(Context context, QueryTaskIPCRequest request, Boolean resolve) {
        send(context, request, null, resolve);
    }

    /**
     * Start, cancel, pause and resume pass resolve as true, so a non-zero answer can start the
     * service's resolution when the context is an Activity.
     */
    public static void startDownloadV2(Context context, StartDownloadV2IPCRequest request) {
        send(context, request, null, true);
    }

    public static void cancelTask(Context context, CancelTaskIPCRequest request) {
        send(context, request, null, true);
    }

    public static void pauseTask(Context context, PauseTaskIPCRequest request) {
        send(context, request, null, true);
    }

    public static void resumeTask(Context context, ResumeTaskIPCRequest request) {
        send(context, request, null, true);
    }

    /**
     * BI reports never start a resolution and carry no callback, so their outcome appears only in
     * the log.
     */
    public static void biReport(Context context, BiReportRequest request) {
        send(context, request, null, false);
    }

    /**
     * Drops the client; the next request connects a new one.
     */
    public static void disconnect() {
        AgdApiClient old;
        // The client is detached under the lock but disconnected after the lock is released.
        synchronized (DownloadIpcSender.class) {
            old = client;
            client = null;
            // Clearing connecting lets the next send start a connect on the client it builds.
            connecting = false;
        }
        if (old != null) {
            AgdLog.LOG.i(TAG, "disconnect");
            old.disconnect();
        }
    }

    private static void send(Context context, Object request, StoragePathUtil callback, Boolean resolve) {
        // A null resolve counts as false.
        Request pending = new Request(context, request, callback, Boolean.TRUE.equals(resolve));
        // Without a context no client can be built, so the request fails at once with
        // SERVICE_MISSING. A request without a callback gives no notice beyond the log.
        if (context == null) {
            AgdLog.LOG.e(TAG, "context is null, request not sent: " + request);
            pending.fail(ConnectionResult.SERVICE_MISSING);
            return;
        }
        AgdApiClient connected = null;
        AgdApiClient toConnect = null;
        synchronized (DownloadIpcSender.class) {
            // A client that exists but is not connected, for example after a suspension, is kept,
            // and the request is queued behind its reconnect.
            if (client != null && client.isConnected()) {
                connected = client;
            } else {
                WAITING.add(pending);
                if (client == null) {
                    // The client lives in a static field across requests, so it is built on the
                    // application context rather than on the caller's context.
                    client = new AgdApiClient.Builder(context.getApplicationContext())
                            .addConnectionCallbacks(new Connection()).build();
                }
                if (!connecting) {
                    connecting = true;
                    toConnect = client;
                }
            }
        }
        // The call or the connect runs after the lock is released. A request that only joined the
        // queue is sent later by Connection.
        if (connected != null) {
            pending.call(connected);
        } else if (toConnect != null) {
            toConnect.connect();
        }
    }

    private static List<Request> takeWaiting() {
        synchronized (DownloadIpcSender.class) {
            // Clearing the flag and taking the queue under one lock means a request queued after
            // the copy starts a new connect instead of waiting on one that has already ended.
            connecting = false;
            List<Request> requests = new ArrayList<>(WAITING);
            WAITING.clear();
            return requests;
        }
    }

    /**
     * Sends the waiting requests once connected, or fails them.
     */
    private static class Connection implements AgdApiClient.ConnectionCallbacks {
        @Override
        public void onConnected() {
            AgdLog.LOG.i(TAG, "onConnected");
            AgdApiClient connected = client;
            for (Request request : takeWaiting()) {
                request.call(connected);
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A missing result is reported as SERVICE_MISSING, the same code a null context gets.
            int code = result == null ? ConnectionResult.SERVICE_MISSING : result.getStatusCode();
            AgdLog.LOG.w(TAG, "onConnectionFailed, code: " + code);
            for (Request request : takeWaiting()) {
                request.fail(code);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            AgdLog.LOG.w(TAG, "onConnectionSuspended, cause: " + cause);
            // Only the flag is reset. Queued requests stay in WAITING until a later connect result
            // empties it, and the next send starts that connect.
            synchronized (DownloadIpcSender.class) {
                connecting = false;
            }
        }
    }

    private static class Request {
        private final Context context;
        private final Object body;
        private final StoragePathUtil callback;
        private final boolean resolve;

        Request(Context context, Object body, StoragePathUtil callback, boolean resolve) {
            this.context = context;
            this.body = body;
            this.callback = callback;
            this.resolve = resolve;
        }

        void call(AgdApiClient apiClient) {
            // The answer arrives later through answer; the PendingCall object itself is not kept.
            new PendingCall<BaseIPCResponse>(apiClient, body).setCallback(this::answer);
        }

        /**
         * The callback gets a null response together with the connection code.
         */
        void fail(int code) {
            if (callback != null) {
                callback.onResponse(null, code);
            }
        }

        private void answer(Status<BaseIPCResponse> status) {
            // A null status is mapped to SERVICE_MISSING and still reaches the callback, with a
            // null response.
            int code = status == null ? ConnectionResult.SERVICE_MISSING : status.getStatusCode();
            AgdLog.LOG.i(TAG, body.getClass().getSimpleName() + " answered, status: " + code);
            // A resolution starts only with a non-zero code, a resolve request, a non-null status
            // and an Activity context. The callback is told the outcome either way, even when
            // starting the resolution throws.
            if (code != 0 && resolve && status != null && context instanceof Activity) {
                try {
                    status.startResolutionForResult((Activity) context, code);
                } catch (IntentSender.SendIntentException e) {
                    AgdLog.LOG.e(TAG, "startResolutionForResult failed");
                }
            }
            if (callback != null) {
                callback.onResponse(status == null ? null : status.getResponse(), code);
            }
        }
    }
}
