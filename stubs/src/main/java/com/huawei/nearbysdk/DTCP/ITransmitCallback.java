package com.huawei.nearbysdk.DTCP;

import android.os.RemoteException;

import com.huawei.nearbysdk.NearbyDevice;

/**
 * Stand-in for the nearby SDK's file transfer callback, a binder callback of the client: each call
 * may fail with RemoteException when the client's process is gone.
 */
public interface ITransmitCallback {
    void onStatus(int status) throws RemoteException;

    void onSuccess(String[] paths) throws RemoteException;

    void onError(int error) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    void onHwIDHeadImageReceive(NearbyDevice device, byte[] image) throws RemoteException;
}
