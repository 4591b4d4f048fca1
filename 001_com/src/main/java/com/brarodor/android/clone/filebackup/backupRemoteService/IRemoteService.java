/*
 * Server side of the binder interface through which a client starts backup or restore, aborts a
 * run, passes parameters and registers event callbacks. RemoteServiceStub attaches itself under
 * its descriptor, and onTransact maps transaction codes 1 to 6 onto the abstract methods. Each
 * case reads its arguments in the order the caller wrote them. Callback arguments arrive as raw
 * binders and are wrapped by IRemoteServiceCallback.ServiceCallbackStub.asInterface before the
 * implementation sees them.
 */
package com.brarodor.android.clone.filebackup.backupRemoteService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IRemoteService extends IInterface {
    void abortDoing() throws RemoteException;

    boolean doBackupNew(String txid, String devName, String[] moduleName) throws RemoteException;

    boolean doRestoreNew(String txid, String devName, String[] moduleName) throws RemoteException;

    void registerCallback(IRemoteServiceCallback iRemoteServiceCallback) throws RemoteException;

    boolean setParameter(Map param) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback iRemoteServiceCallback) throws RemoteException;

    abstract class RemoteServiceStub extends Binder implements IRemoteService {
        public RemoteServiceStub() {
            // attachInterface makes queryLocalInterface on this binder return the stub itself, so
            // a caller in the same process can use the object without parceling.
            attachInterface(this, "com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch (code) {
                case 1:
                    data.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService");
                    // A null binder becomes a null callback, because asInterface returns null for
                    // null; the implementation decides what to do with it.
                    registerCallback(IRemoteServiceCallback.ServiceCallbackStub.asInterface(data.readStrongBinder()));
                    // writeNoException writes the status header that the caller reads before any
                    // result, so it must come before writeInt in the value-returning cases.
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService");
                    unregisterCallback(IRemoteServiceCallback.ServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 3:
                    data.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService");
                    abortDoing();
                    reply.writeNoException();
                    break;
                case 4:
                    boolean value;
                    data.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService");
                    // readHashMap uses this class's loader to rebuild any custom values in the
                    // map. The boolean result travels as 1 or 0.
                    value = setParameter(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(value ? 1 : 0);
                    break;
                case 5:
                    data.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService");
                    // Arguments are read as txid, device name, then module array, matching the
                    // declared parameter order. createStringArray yields null when a null array
                    // was written.
                    value = doRestoreNew(data.readString(), data.readString(), data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt(value ? 1 : 0);
                    break;
                case 6:
                    data.enforceInterface("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService");
                    // Same wire layout as code 5, but dispatched to doBackupNew.
                    value = doBackupNew(data.readString(), data.readString(), data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt(value ? 1 : 0);
                    break;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService");
                    break;
                default:
                    // Codes other than 1 to 6 and the interface query go to Binder.onTransact.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }
    }
}
