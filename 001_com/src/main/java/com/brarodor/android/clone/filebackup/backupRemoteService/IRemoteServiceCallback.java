package com.brarodor.android.clone.filebackup.backupRemoteService;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way interface the service uses to push progress. It carries Message-like fields, an optional
 * Bundle and an optional client callback for answers.
 */
public interface IRemoteServiceCallback extends IInterface {
    void callback(int what, int arg1, int arg2, String obj, Bundle bundle, IRemoteClientCallback iRemoteClientCallback) throws RemoteException;

    abstract class ServiceCallbackStub extends Binder implements IRemoteServiceCallback {

        private static class ServiceCallbackProxy implements IRemoteServiceCallback {
            private IBinder remote;

            ServiceCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void callback(int what, int arg1, int arg2, String obj, Bundle data, IRemoteClientCallback msgcb) throws RemoteException {
                IBinder iBinder = null;
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback");
                    obtain.writeInt(what);
                    obtain.writeInt(arg1);
                    obtain.writeInt(arg2);
                    obtain.writeString(obj);
                    // A nullable Bundle goes as a 1 or 0 presence flag followed by its contents;
                    // onTransact reads both back in that order.
                    if (data != null) {
                        obtain.writeInt(1);
                        data.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (msgcb != null) {
                        iBinder = msgcb.asBinder();
                    }
                    // When msgcb is null a null binder is written, and asInterface on the
                    // receiving side turns it back into null.
                    obtain.writeStrongBinder(iBinder);
                    // One-way call, so the service never blocks on a slow or dead client.
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }

        public static IRemoteServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteServiceCallback)) ? new ServiceCallbackProxy(iBinder) : (IRemoteServiceCallback) queryLocalInterface;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            boolean z = true;
            Bundle bundle = null;
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback");
                    int what = parcel.readInt();
                    int arg1 = parcel.readInt();
                    int arg2 = parcel.readInt();
                    String obj = parcel.readString();
                    // Fields are read in exactly the order the proxy wrote them; any change on one
                    // side shifts every later value.
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    callback(what, arg1, arg2, obj, bundle, IRemoteClientCallback.ClientCallbackStub.asInterface(parcel.readStrongBinder()));
                    break;
                case INTERFACE_TRANSACTION:
                    parcel2.writeString("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback");
                    break;
                default:
                    z = super.onTransact(i, parcel, parcel2, i2);
                    break;
            }
            return z;
        }
    }
}
