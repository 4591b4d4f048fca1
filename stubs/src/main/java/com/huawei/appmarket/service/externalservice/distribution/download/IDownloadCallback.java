package com.huawei.appmarket.service.externalservice.distribution.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the app market SDK's download status binder callback.
 */
public interface IDownloadCallback extends IInterface {
    void refreshAppStatus(String packageName, int appType, int status, int progress) throws RemoteException;

    String getDownloadRegisterKey() throws RemoteException;

    /**
     * Unlike an AIDL-generated stub, it dispatches no incoming transactions.
     */
    abstract class Stub extends Binder implements IDownloadCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
