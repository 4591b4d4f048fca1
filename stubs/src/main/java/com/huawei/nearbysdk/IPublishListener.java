package com.huawei.nearbysdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the nearby SDK's publish binder callback.
 */
public interface IPublishListener extends IInterface {
    void onStatusChanged(int status) throws RemoteException;

    void onLocalDeviceChange(int status) throws RemoteException;

    void onDeviceFound(NearbyDevice device) throws RemoteException;

    void onDeviceLost(NearbyDevice device) throws RemoteException;
}
