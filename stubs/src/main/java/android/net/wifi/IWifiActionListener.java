package android.net.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the device maker's hidden IWifiActionListener binder interface: the result of an
 * asynchronous Wi-Fi request.
 */
public interface IWifiActionListener extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this has no asInterface and no onTransact, so incoming binder
     * calls never reach these methods.
     */
    abstract class Stub extends Binder implements IWifiActionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
