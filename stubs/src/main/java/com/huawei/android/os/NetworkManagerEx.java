/*
 * Each call fetches the network management service anew through service() and forwards its
 * arguments; a missing service throws RemoteException.
 */
package com.huawei.android.os;

import android.content.Context;
import android.net.INetworkManagementEventObserver;
import android.os.INetworkManagementService;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.huawei.android.net.InterfaceConfigurationEx;

/**
 * Stand-in for the device maker's NetworkManagerEx OS extension: hands on to the hidden
 * network management service. Where the service is absent, each call throws RemoteException.
 */
public class NetworkManagerEx {
    private static INetworkManagementService service() throws RemoteException {
        INetworkManagementService service = INetworkManagementService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE));
        if (service == null) {
            throw new RemoteException("network management service not available");
        }
        return service;
    }

    public static InterfaceConfigurationEx getInterfaceConfig(String iface) throws RemoteException {
        // A null reply is wrapped as a new configuration.
        return new InterfaceConfigurationEx(service().getInterfaceConfig(iface));
    }

    public static void setInterfaceConfig(String iface, InterfaceConfigurationEx config) throws RemoteException {
        service().setInterfaceConfig(iface, config.getInterfaceConfiguration());
    }

    public static void registerObserver(INetworkManagementEventObserver observer) throws RemoteException {
        service().registerObserver(observer);
    }

    public static void unregisterObserver(INetworkManagementEventObserver observer) throws RemoteException {
        service().unregisterObserver(observer);
    }

    public static boolean isTetheringStarted() throws RemoteException {
        return service().isTetheringStarted();
    }

    public static void startTethering(String[] dhcpRanges) throws RemoteException {
        service().startTethering(dhcpRanges);
    }

    public static void stopTethering() throws RemoteException {
        service().stopTethering();
    }

    public static void tetherInterface(String iface) throws RemoteException {
        service().tetherInterface(iface);
    }
}
