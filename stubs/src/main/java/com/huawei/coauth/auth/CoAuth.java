package com.huawei.coauth.auth;

import android.content.Context;

/**
 * Stand-in for the device maker's collaborative authentication service. The service connects,
 * but this system has no collaborative authentication: each operation reports failure (-1) to
 * its callback.
 */
public class CoAuth {
    private static final int NOT_AVAILABLE = -1;
    private static final CoAuth INSTANCE = new CoAuth();

    /** Told how connecting to the service went. */
    public interface IConnectServiceCallback {
        void onConnected();

        void onDisconnect();

        void onConnectFailed();
    }

    /** Told the outcome of creating a pair group. */
    public interface ICreateCallback {
        void onSuccess(CoAuthGroup group);

        void onFailed(int error);
    }

    /** Told the outcome of destroying a pair group. */
    public interface IDestroyCallback {
        void onSuccess();

        void onFailed(int error);
    }

    /** Told the executor properties, or an error. */
    public interface IGetPropCallback {
        void onGetResult(int error, byte[] props);
    }

    public static CoAuth getInstance() {
        return INSTANCE;
    }

    public void connectService(Context context, IConnectServiceCallback callback) {
        if (callback != null) {
            callback.onConnected();
        }
    }

    public void disconnectService(Context context) {
    }

    public void createCoAuthPairGroup(String packageName, CoAuthDevice device, ICreateCallback callback) {
        if (callback != null) {
            callback.onFailed(NOT_AVAILABLE);
        }
    }

    public void destroyCoAuthPairGroup(CoAuthGroup group, IDestroyCallback callback) {
        if (callback != null) {
            callback.onFailed(NOT_AVAILABLE);
        }
    }

    public void getExecutorProp(CoAuthContext context, byte[] attributes, IGetPropCallback callback) {
        if (callback != null) {
            callback.onGetResult(NOT_AVAILABLE, null);
        }
    }
}
