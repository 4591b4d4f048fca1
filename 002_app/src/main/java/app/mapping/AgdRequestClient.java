/*
 * Wraps one shared AgdApiClient connection and sends app-mapping requests through it.
 * getAppMappings stores a resultCallback and then calls connect3, which builds, reconnects or
 * reuses the client. The connection callbacks, or connect3 itself when already connected, hand a
 * (connected, code) pair to that callback. On success it sends an AppMappingIPCRequest through a
 * PendingCall and passes the returned Status to the caller's consumer. setDeviceInfo must succeed
 * first, because getAppMappings refuses to send without parsed harmonyInfo.
 */
package app.mapping;

import android.util.Pair;

import com.huawei.appgallery.agd.api.AgdApiClient;
import com.huawei.appgallery.agd.api.ConnectionResult;
import com.huawei.appgallery.coreservice.api.PendingCall;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.appmapping.request.AppMappingIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.appmapping.response.AppMappingIPCResponse;

import app.log.Logger2;

import app.resources.BackupAppManager;

import java.util.List;
import java.util.function.Consumer;

public class AgdRequestClient {
    /**
     * Each event is forwarded to whatever resultCallback is set at that moment; with none set, it
     * is only logged.
     */
    public final AgdApiClient.ConnectionCallbacks connectionCallbacks
            = new AgdApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected() {
            Logger2.info("AgdRequestClient", "onConnected");
            if (resultCallback != null) {
                resultCallback.accept(Pair.create(Boolean.TRUE, 0));
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Logger2.info("AgdRequestClient",
                    connectionResult == null ? "connectionResult is null"
                            : "onConnectionFailed code = " + connectionResult.getStatusCode());
            if (resultCallback != null) {
                // A null ConnectionResult is reported as code 4, so the consumer still gets a
                // failure code.
                resultCallback.accept(Pair.create(Boolean.FALSE,
                        connectionResult == null
                                ? 4
                                : connectionResult.getStatusCode()));
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Logger2.infoValues("AgdRequestClient", "onConnectionSuspended cause = ", cause);
            if (resultCallback != null) {
                // The suspension cause becomes the failure code, so a waiting mapping request ends
                // with a null status and is never sent.
                resultCallback.accept(Pair.create(Boolean.FALSE, cause));
            }
        }
    };

    /**
     * Singleton, created lazily inside the synchronized getInstance.
     */
    public static AgdRequestClient instance;

    public AgdApiClient client;

    public AppMappingIPCRequest.TargetHarmonyInfo harmonyInfo;

    /**
     * Replaced by each getAppMappings call, so connection events answer only the most recent
     * request.
     */
    public Consumer<Pair<Boolean, Integer>> resultCallback = null;

    public static synchronized AgdRequestClient getInstance() {
        if (instance == null) {
            instance = new AgdRequestClient();
        }

        return instance;
    }

    /**
     * No client yet: build one and connect. Client not connected: reconnect and wait for a
     * callback. Already connected: report success at once, with no callback round trip.
     */
    public final void connect3() {
        if (client == null) {
            AgdApiClient.Builder builder = new AgdApiClient.Builder(
                    BackupAppManager.getInstance().getApplication());
            client = builder.addConnectionCallbacks(connectionCallbacks).build();

            client.connect();
        } else {
            if (!client.isConnected()) {
                client.connect();
            } else {
                if (resultCallback != null) {
                    resultCallback.accept(Pair.create(Boolean.TRUE, 0));
                }
            }
        }
    }

    /**
     * The client object is kept after disconnecting, so the next connect3 reconnects the same
     * instance.
     */
    public void disconnect() {
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }

    /**
     * The consumer gets null for bad input, (null, code) when connecting fails, or (status, 0)
     * once the service answers. A null consumer is only logged, since there is nowhere to report
     * to.
     */
    public void getAppMappings(List<AppMappingIPCRequest.AndroidApp> allApps,
                               Consumer<Pair<Status<AppMappingIPCResponse>, Integer>> consumer) {
        if (consumer == null) {
            Logger2.error("AgdRequestClient", "consumer is null");
            return;
        }

        if (harmonyInfo == null || allApps == null || allApps.isEmpty()) {
            Logger2.error("AgdRequestClient", "getAppMappings, params error");
            consumer.accept(null);
            return;
        }

        // The closure captures this call's apps and consumer, so the connection outcome is tied to
        // this request.
        resultCallback = result -> sendMappingRequest(consumer, allApps, result);

        connect3();
    }

    private void sendMappingRequest(Consumer<Pair<Status<AppMappingIPCResponse>, Integer>> consumer,
                                    List<AppMappingIPCRequest.AndroidApp> allApps,
                                    Pair<Boolean, Integer> result) {
        // On a failed connection, the connection code goes to the consumer with a null status and
        // no request is built.
        if (!result.first) {
            consumer.accept(Pair.create(null, result.second));
            return;
        }

        Logger2.info("AgdRequestClient", "send request.");

        AppMappingIPCRequest request = new AppMappingIPCRequest();
        request.setApps(allApps);
        request.setTargetHarmonyInfo(harmonyInfo);
        request.setVerify(0);

        // The response comes back through the callback registered below, not as a return value of
        // this method.
        PendingCall<AppMappingIPCResponse> call = new PendingCall<>(client, request);

        call.setCallback(status -> acceptStatus(consumer, status));
    }

    private static void acceptStatus(Consumer<Pair<Status<AppMappingIPCResponse>, Integer>> consumer, Status<AppMappingIPCResponse> status) {
        // The second element is 0 on this path, unlike the connection-failure path, which carries
        // an error code.
        consumer.accept(Pair.create(status, 0));
    }

    /**
     * A parse failure also clears any earlier harmonyInfo, so getAppMappings fails its parameter
     * check until a valid string is set.
     */
    public void setDeviceInfo(String harmonyInfoString) {
        AppMappingIPCRequest.TargetHarmonyInfo temp = new AppMappingIPCRequest.TargetHarmonyInfo();
        if (temp.parseHarmonyInfo(harmonyInfoString)) {
            harmonyInfo = temp;
        } else {
            Logger2.error("AgdRequestClient", "parseHarmonyInfo failed.");
            harmonyInfo = null;
        }
    }
}
