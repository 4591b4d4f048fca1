package com.huawei.nearbysdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the nearby SDK's socket creation (the socket handed over is the caller's binder wrapper) binder callback.
 */
public interface ICreateSocketListener extends IInterface {
    void onCreateSuccess(IInterface socket) throws RemoteException;

    void onCreateFail(int status) throws RemoteException;

    void onHwShareIRemote(IInterface socket) throws RemoteException;
}
