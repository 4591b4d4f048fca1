/*
 * Binder plumbing for a callback that carries one int code back to a client. asInterface either
 * returns a local implementation or wraps the remote IBinder in ClientCallbackProxy. The proxy
 * writes the interface token and the int into a Parcel and sends transaction 1. On the receiving
 * side, a subclass of ClientCallbackStub reads the same token and int in onTransact and calls its
 * own callback.
 */
package com.brarodor.android.clone.filebackup.backupRemoteService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteClientCallback extends IInterface {

    void callback(int i) throws RemoteException;

    abstract class ClientCallbackStub extends Binder implements IRemoteClientCallback {

        private static class ClientCallbackProxy implements IRemoteClientCallback {
            private IBinder remote;

            ClientCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void callback(int msgCode) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback");
                    obtain.writeInt(msgCode);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting; that is
                    // why no reply parcel is passed and nothing is read back.
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    obtain.recycle();
                }
            }
        }

        public static IRemoteClientCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback");
            // A local object implementing the interface is returned directly, with no parceling.
            // Any other binder, including one whose local interface has a different type, is
            // wrapped in a proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteClientCallback)) ? new ClientCallbackProxy(iBinder) : (IRemoteClientCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch (code) {
                case 1:
                    // enforceInterface rejects a parcel whose token differs from the one the proxy
                    // writes, so both sides must use the same descriptor string.
                    data.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback");
                    callback(data.readInt());
                    break;
                // The answer to INTERFACE_TRANSACTION is the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback");
                    break;
                default:
                    // Unknown codes fall through to Binder.onTransact, which returns false for
                    // codes it does not handle.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }
    }
}
