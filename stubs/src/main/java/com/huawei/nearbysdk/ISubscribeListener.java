package com.huawei.nearbysdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the nearby SDK's subscribe binder callback.
 */
public interface ISubscribeListener extends IInterface {
    void onStatusChanged(int status) throws RemoteException;
}
