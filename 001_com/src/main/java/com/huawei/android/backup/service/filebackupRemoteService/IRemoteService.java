/*
 * Defines the Binder contract for a backup and restore service and its server-side stub. A client
 * sends one of seven transaction codes; the stub checks the interface token, unpacks arguments in
 * a fixed order and calls the matching abstract method. It then writes a no-exception header and,
 * for boolean methods, a 1 or 0. Callback binders are turned into IRemoteServiceCallback objects
 * before registering or unregistering them, so the service can report progress back through them.
 */
package com.huawei.android.backup.service.filebackupRemoteService;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 备份数据远程服务接口。
 * 提供备份/恢复服务接口。
 *
 */
public interface IRemoteService extends IInterface {

    /**
     * 获取指定模块的备份预信息
     *
     * @param type 模块类型
     * @param extras 额外数据
     * @return 操作结果
     * @throws RemoteException
     */
    boolean getBackupModuleInfo(String type, Bundle extras) throws RemoteException;

    /**
     * 指定模块数据进行恢复。
     * @param extras 额外数据
     * @return 操作结果
     * @throws RemoteException
     */
    boolean doRestore(String subType, String type, Bundle extras) throws RemoteException;

    /**
     * 指定模块数据进行备份。
     * @param extras 额外数据
     * @return 操作结果
     * @throws RemoteException
     */
    boolean doBackup(String subType, String type, Bundle extras) throws RemoteException;

    /**
     * 检查是否支持socket传输文件
     *
     * @return true 支持；false 不支持
     * @throws RemoteException
     */
    boolean checkRemoteSocket() throws RemoteException;

    /**
     * 注册回调接口实例
     * @param callback 回调接口实例
     * @throws RemoteException
     */
    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    /**
     * 注销回调接口实例
     * @param callback 回调接口实例
     * @throws RemoteException
     */
    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    /**
     * 终止任务
     *
     * @throws RemoteException
     */
    void abortDoing() throws RemoteException;

/**
 * Server-side base class; subclasses supply the seven operations. Being nested in an interface, it
 * is implicitly public and static.
 */
abstract class RemoteServiceStub extends Binder implements IRemoteService {
        // The interface descriptor is unique.
        private static final String DESCRIPTOR =
                "com.huawei.android.backup.service.filebackupRemoteService.IRemoteService";

        public RemoteServiceStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface with the same
            // descriptor return it directly inside this process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Codes map as 1 register, 2 unregister, 3 abort, 4 restore, 5 backup, 6 socket check,
            // 7 module info. A caller must write each argument in the order it is read here.
            switch (code) {
                // The descriptor query is answered without enforceInterface, because the caller
                // sends no token for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Reads the caller's interface token and throws SecurityException if it
                    // differs from DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder yields a null callback, and a callback from this same process
                    // comes back as its local object rather than a proxy.
                    this.registerCallback(
                            IRemoteServiceCallback.RemoteServiceCallbackStub.asInterface(data
                                    .readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(
                            IRemoteServiceCallback.RemoteServiceCallbackStub.asInterface(data
                                    .readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    this.abortDoing();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    String subType = data.readString();
                    String type = data.readString();
                    // A Bundle travels as an int marker then its contents: 0 means null, any other
                    // value means a Bundle follows.
                    Bundle params = null;
                    if (data.readInt() != 0) {
                        params = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean ok = this.doRestore(subType, type, params);
                    reply.writeNoException();
                    // The client reads the exception header first, then this int, so the order of
                    // the two writes must hold.
                    reply.writeInt((ok ? 1 : 0));
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // The locals declared under case 4 share the switch block's scope, so this
                    // case assigns them again instead of declaring new ones.
                    subType = data.readString();
                    type = data.readString();
                    params = null;
                    if (data.readInt() != 0) {
                        params = Bundle.CREATOR.createFromParcel(data);
                    }
                    ok = this.doBackup(subType, type, params);
                    reply.writeNoException();
                    reply.writeInt((ok ? 1 : 0));
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isSupport = this.checkRemoteSocket();
                    reply.writeNoException();
                    reply.writeInt((isSupport ? 1 : 0));
                    return true;
                // The braces give moduleName and extras a scope of their own inside the shared
                // switch block.
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    String moduleName = data.readString();
                    Bundle extras = null;
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean isOk = this.getBackupModuleInfo(moduleName, extras);
                    reply.writeNoException();
                    reply.writeInt((isOk ? 1 : 0));
                    return true;
                }

            }
            // Codes not handled above go to Binder.onTransact, which handles framework codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
