package com.huawei.appmarket.service.appprocess;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the app market's app-process service interface (app info, availability, wish
 * list). The market service is not on this system; asInterface accepts only a binder of this
 * process that implements the interface, and gives null for any other.
 */
public interface IAppProcessor extends IInterface {
    String DESCRIPTOR = "com.huawei.appmarket.service.appprocess.IAppProcessor";

    List<AppInfo> requestAppInfoList(List<String> packageNames) throws RemoteException;

    void checkIfAppAvailable(String packageName, ICallBack callback) throws RemoteException;

    int addWish(String appName, boolean add) throws RemoteException;

    void installEvent(Bundle event) throws RemoteException;

    abstract class Stub extends Binder implements IAppProcessor {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, whereas an AIDL-generated stub would wrap
         * it in a proxy.
         */
        public static IAppProcessor asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppProcessor ? (IAppProcessor) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
