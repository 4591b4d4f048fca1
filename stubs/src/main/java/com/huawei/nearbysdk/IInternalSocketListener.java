package com.huawei.nearbysdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the nearby SDK's incoming socket (requests and sockets are the caller's binder wrappers) binder callback.
 */
public interface IInternalSocketListener extends IInterface {
    void onConnectRequest(IInterface request) throws RemoteException;

    void onHwShareIConnectRequest(IInterface socket, String cloneData) throws RemoteException;
}
