package com.huawei.appgallery.agd.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app market SDK's client. The app market service is not on this system:
 * connecting fails with "service missing" and the client never connects.
 */
public class AgdApiClient {
    private final List<ConnectionCallbacks> callbacks;

    /** Told how connecting went. */
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionFailed(ConnectionResult result);

        void onConnectionSuspended(int cause);
    }

    AgdApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }

    /** Builds a client. */
    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            if (callback != null) {
                callbacks.add(callback);
            }
            return this;
        }

        public AgdApiClient build() {
            return new AgdApiClient(callbacks);
        }
    }
}
