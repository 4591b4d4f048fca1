/*
 * Defines the one-method callback a backup service uses to report status to its client, together
 * with both Binder ends. The proxy packs the callback's arguments into a Parcel and sends them as
 * a one-way transaction with code 1. The stub's onTransact unpacks them in the same order and
 * calls the local callback. asInterface chooses between the local object and a new proxy.
 */
package com.huawei.android.backup.service.filebackupRemoteService;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 备份数据远程服务接口的回调接口。
 *
 */
public interface IRemoteServiceCallback extends IInterface {
    /**
     * 远程服务的回调接口
     * @param type 类型
     * @param errroString 错误信息
     * @param exStatus 额外的参数
     * @throws RemoteException
     */
    void callback(int type, int arg1, int arg2, String errroString,
            Bundle exStatus) throws RemoteException;

/**
 * Receiving end, implemented in the client process.
 */
abstract class RemoteServiceCallbackStub extends Binder implements IRemoteServiceCallback {

        // The interface descriptor is unique.
        private static final String DESCRIPTOR =
                "com.huawei.android.backup.service.filebackupRemoteService.IRemoteServiceCallback";

        /**
         * Cast an IBinder object into an IRemoteServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IRemoteServiceCallback asInterface(IBinder binder) {
            // A null binder gives a null callback instead of a proxy around nothing.
            if (binder == null) {
                return null;
            }

            // Inside the same process the registered local object is returned, so calls skip
            // parceling; otherwise a proxy wraps the remote binder.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteServiceCallback) {
                return ((IRemoteServiceCallback) iin);
            }
            return new RemoteServiceCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // The order is type, arg1, arg2, message, then the Bundle marker; it must
                    // match the proxy's writes.
                    int type = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    String errzeString = data.readString();

                    Bundle exStatus = null;
                    if (0 != data.readInt()) {
                        exStatus = Bundle.CREATOR.createFromParcel(data);
                    }

                    this.callback(type, arg1, arg2, errzeString, exStatus);
                    // The proxy sends a one-way call and passes no reply Parcel, so nothing is
                    // written back here.
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class RemoteServiceCallbackProxy implements IRemoteServiceCallback {
            private IBinder binder;

            RemoteServiceCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void callback(int type, int arg1, int arg2, String errzeString,
                    Bundle exStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    data.writeString(errzeString);
                    if (null != exStatus) {
                        data.writeInt(1);
                        exStatus.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY lets transact return without waiting for the callee, so a slow
                    // client does not block the service, but no result comes back.
                    binder.transact(1, data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
