package com.huawei.appmarket.service.appprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the app market app-process service's result callback binder.
 */
public interface ICallBack extends IInterface {
    void onResult(boolean result) throws RemoteException;

    /**
     * Unlike an AIDL-generated stub, it dispatches no incoming transactions.
     */
    abstract class Stub extends Binder implements ICallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
