package com.huawei.android.backup.backupremoteservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;

/**
 * Binder interface of the backup service that the clone screens bind: each client registers a
 * callback under its client id, then asks for module information, backups, restores and aborts.
 * Progress and results come back through the client's IRemoteServiceCallback.
 */
public interface IRemoteService extends IInterface {
    String DESCRIPTOR = "com.huawei.android.backup.backupremoteservice.IRemoteService";

    /**
     * Returns 0 when the callback is registered for the client.
     */
    int registerCallback(int clientId, int type, IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(int clientId, IRemoteServiceCallback callback) throws RemoteException;

    void abortDoing(int clientId) throws RemoteException;

    void startPreloadModuleInfo(int clientId) throws RemoteException;

    void stopPreloadModuleInfo() throws RemoteException;

    void stopLoadModuleData() throws RemoteException;

    boolean getBackupModuleInfo(int clientId, String[] modules, Bundle extras) throws RemoteException;

    /**
     * Returns 0 when the size query for the packages has started.
     */
    int getAppsSize(int clientId, String[] packageNames) throws RemoteException;

    boolean getNewDeviceInfo(int clientId, Bundle extras) throws RemoteException;

    boolean checkAppRiskInfo(int clientId, Bundle extras) throws RemoteException;

    boolean doBackup(int clientId, String path, String key, String[] modules, Bundle extras)
        throws RemoteException;

    boolean doRestoreOneModule(int dataVersion, String deviceKey, String token, String module, Bundle extras)
        throws RemoteException;

    /**
     * Service side: a subclass implements the methods; calls from another process arrive through
     * onTransact in the order the Proxy writes them.
     */
    abstract class Stub extends Binder implements IRemoteService {
        static final int TRANSACTION_REGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UNREGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_ABORT_DOING = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_START_PRELOAD = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_STOP_PRELOAD = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_STOP_LOAD = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_MODULE_INFO = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_APPS_SIZE = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_NEW_DEVICE_INFO = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_APP_RISK_INFO = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_DO_BACKUP = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_RESTORE_MODULE = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * An object of this process is returned as it is; a binder of another process, or of
         * another interface, is wrapped in a Proxy that parcels each call.
         */
        public static IRemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteService) {
                return (IRemoteService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static Bundle readBundle(Parcel data) {
            return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        private static void writeBoolean(Parcel reply, boolean value) {
            reply.writeNoException();
            reply.writeInt(value ? 1 : 0);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_REGISTER_CALLBACK || code > TRANSACTION_RESTORE_MODULE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_REGISTER_CALLBACK: {
                    int clientId = data.readInt();
                    int type = data.readInt();
                    int result = registerCallback(clientId, type,
                        IRemoteServiceCallback.ServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_UNREGISTER_CALLBACK: {
                    int clientId = data.readInt();
                    unregisterCallback(clientId,
                        IRemoteServiceCallback.ServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ABORT_DOING:
                    abortDoing(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_START_PRELOAD:
                    startPreloadModuleInfo(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_STOP_PRELOAD:
                    stopPreloadModuleInfo();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_STOP_LOAD:
                    stopLoadModuleData();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_MODULE_INFO: {
                    int clientId = data.readInt();
                    String[] modules = data.createStringArray();
                    Bundle extras = readBundle(data);
                    writeBoolean(reply, getBackupModuleInfo(clientId, modules, extras));
                    return true;
                }
                case TRANSACTION_APPS_SIZE: {
                    int clientId = data.readInt();
                    int result = getAppsSize(clientId, data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_NEW_DEVICE_INFO: {
                    int clientId = data.readInt();
                    writeBoolean(reply, getNewDeviceInfo(clientId, readBundle(data)));
                    return true;
                }
                case TRANSACTION_APP_RISK_INFO: {
                    int clientId = data.readInt();
                    writeBoolean(reply, checkAppRiskInfo(clientId, readBundle(data)));
                    return true;
                }
                case TRANSACTION_DO_BACKUP: {
                    int clientId = data.readInt();
                    String path = data.readString();
                    String key = data.readString();
                    String[] modules = data.createStringArray();
                    writeBoolean(reply, doBackup(clientId, path, key, modules, readBundle(data)));
                    return true;
                }
                default: {
                    int dataVersion = data.readInt();
                    String deviceKey = data.readString();
                    String token = data.readString();
                    String module = data.readString();
                    writeBoolean(reply, doRestoreOneModule(dataVersion, deviceKey, token, module, readBundle(data)));
                    return true;
                }
            }
        }

        /**
         * Client side of a binder in another process. Each call writes the interface token and its
         * arguments, waits for the reply and rethrows an exception the service reported.
         */
        private static class Proxy implements IRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private interface Writer {
                void write(Parcel data);
            }

            private Parcel call(int code, Writer writer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.write(data);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int callInt(int code, Writer writer) throws RemoteException {
                Parcel reply = call(code, writer);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private void callVoid(int code, Writer writer) throws RemoteException {
                call(code, writer).recycle();
            }

            private static void writeBundle(Parcel data, Bundle bundle) {
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public int registerCallback(int clientId, int type, IRemoteServiceCallback callback)
                throws RemoteException {
                return callInt(TRANSACTION_REGISTER_CALLBACK, data -> {
                    data.writeInt(clientId);
                    data.writeInt(type);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                });
            }

            @Override
            public void unregisterCallback(int clientId, IRemoteServiceCallback callback) throws RemoteException {
                callVoid(TRANSACTION_UNREGISTER_CALLBACK, data -> {
                    data.writeInt(clientId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                });
            }

            @Override
            public void abortDoing(int clientId) throws RemoteException {
                callVoid(TRANSACTION_ABORT_DOING, data -> data.writeInt(clientId));
            }

            @Override
            public void startPreloadModuleInfo(int clientId) throws RemoteException {
                callVoid(TRANSACTION_START_PRELOAD, data -> data.writeInt(clientId));
            }

            @Override
            public void stopPreloadModuleInfo() throws RemoteException {
                callVoid(TRANSACTION_STOP_PRELOAD, data -> { });
            }

            @Override
            public void stopLoadModuleData() throws RemoteException {
                callVoid(TRANSACTION_STOP_LOAD, data -> { });
            }

            @Override
            public boolean getBackupModuleInfo(int clientId, String[] modules, Bundle extras) throws RemoteException {
                return callInt(TRANSACTION_MODULE_INFO, data -> {
                    data.writeInt(clientId);
                    data.writeStringArray(modules);
                    writeBundle(data, extras);
                }) != 0;
            }

            @Override
            public int getAppsSize(int clientId, String[] packageNames) throws RemoteException {
                return callInt(TRANSACTION_APPS_SIZE, data -> {
                    data.writeInt(clientId);
                    data.writeStringArray(packageNames);
                });
            }

            @Override
            public boolean getNewDeviceInfo(int clientId, Bundle extras) throws RemoteException {
                return callInt(TRANSACTION_NEW_DEVICE_INFO, data -> {
                    data.writeInt(clientId);
                    writeBundle(data, extras);
                }) != 0;
            }

            @Override
            public boolean checkAppRiskInfo(int clientId, Bundle extras) throws RemoteException {
                return callInt(TRANSACTION_APP_RISK_INFO, data -> {
                    data.writeInt(clientId);
                    writeBundle(data, extras);
                }) != 0;
            }

            @Override
            public boolean doBackup(int clientId, String path, String key, String[] modules, Bundle extras)
                throws RemoteException {
                return callInt(TRANSACTION_DO_BACKUP, data -> {
                    data.writeInt(clientId);
                    data.writeString(path);
                    data.writeString(key);
                    data.writeStringArray(modules);
                    writeBundle(data, extras);
                }) != 0;
            }

            @Override
            public boolean doRestoreOneModule(int dataVersion, String deviceKey, String token, String module,
                Bundle extras) throws RemoteException {
                return callInt(TRANSACTION_RESTORE_MODULE, data -> {
                    data.writeInt(dataVersion);
                    data.writeString(deviceKey);
                    data.writeString(token);
                    data.writeString(module);
                    writeBundle(data, extras);
                }) != 0;
            }
        }
    }
}
