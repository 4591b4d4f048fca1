/*
 * Binder plumbing for the event callback the service sends to registered clients. Each event
 * carries a message code, two int arguments, a string, an optional Bundle and an optional client
 * callback for replies. ServiceCallbackProxy serializes these fields in a fixed order and sends
 * transaction 1 one-way. ServiceCallbackStub.onTransact reads them back in the same order, wraps
 * the reply binder with IRemoteClientCallback.ClientCallbackStub.asInterface and calls the
 * subclass's callback. Any change to the field order has to be made on both sides together.
 */
package com.brarodor.android.clone.filebackup.backupRemoteService;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
                    // The Bundle is prefixed with a 1 or 0 presence flag, because writeToParcel
                    // cannot be called on null; onTransact reads this flag before deciding whether
                    // to unparcel.
                    if (data != null) {
                        obtain.writeInt(1);
                        data.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (msgcb != null) {
                        iBinder = msgcb.asBinder();
                    }
                    // writeStrongBinder accepts null, so a missing client callback travels as a
                    // null binder and turns back into null on the receiving side.
                    obtain.writeStrongBinder(iBinder);
                    // Sent one-way (flag 1) with no reply parcel, so the broadcasting thread does
                    // not wait for the client to process the event.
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
            // Same resolution as the other stubs: a local implementation is returned directly, and
            // any other binder gets a proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteServiceCallback)) ? new ServiceCallbackProxy(iBinder) : (IRemoteServiceCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            Bundle bundle = null;
            switch (code) {
                case 1:
                    data.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback");
                    int what = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    String obj = data.readString();
                    // Example: a proxy call with data == null writes 0 here, so bundle stays null
                    // and the callback receives null rather than an empty Bundle.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    // The binder is read last because the proxy writes it last; reading it earlier
                    // would shift every later field.
                    callback(what, arg1, arg2, obj, bundle, IRemoteClientCallback.ClientCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback");
                    break;
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }
    }
}
