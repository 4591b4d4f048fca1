package com.huawei.nearbysdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the nearby SDK's connection binder callback.
 */
public interface IInternalConnectionListener extends IInterface {
    void onConnectionChange(NearbyDevice device, int status) throws RemoteException;

    void onStatusChange(int status) throws RemoteException;

    void onReceive(NearbyDevice device, byte[] data) throws RemoteException;
}
