/*
 * Reacts to platform network-interface events for the wwan0 and ncm0 USB interfaces; most
 * callbacks only log. A newly added interface, or one that reports a /24 address other than the
 * fixed tethering address, is handed to UsbUtil.setupTethering. The first link-up of either
 * interface posts message 2109 to OldDeviceLogic. Depending on autoTether, it then either drops
 * the registered observer and starts a reconnect thread, or calls UsbUtil.resetTethering.
 */
package app.melretec;

import android.net.LinkAddress;
import android.net.RouteInfo;

import com.huawei.android.server.net.BaseNetworkObserverEx;

import app.log.Logger2;
import app.transfer.OldDeviceLogic;

public class UsbNetworkObserver extends BaseNetworkObserverEx {
    /**
     * Chooses the action after the first qualifying link-up: true unregisters and starts a
     * reconnect thread, false resets tethering.
     */
    public boolean autoTether;
    /**
     * Gate for the one-time link-up handling; it is cleared after the first qualifying event, and
     * constructing with false makes interfaceLinkStateChanged return before acting.
     */
    public boolean isFirstIn;

    public UsbNetworkObserver(boolean autoTether, boolean isFirstIn) {
        this.autoTether = autoTether;
        this.isFirstIn = isFirstIn;
    }

    public void interfaceStatusChanged(String iface, boolean isUp) {
        Logger2.infoValues("BaseNetworkObserverExImp", "interfaceStatusChanged: ", iface, "; is up: ", isUp);
    }

    public void interfaceLinkStateChanged(String iface, boolean isUp) {
        Logger2.infoValues("BaseNetworkObserverExImp", "interfaceLinkStateChanged, iface: ", iface, "up: ", isUp);
        if (!isUp) {
            Logger2.infoValues("BaseNetworkObserverExImp", "interface is not up:", iface);
            return;
        }
        if (!"wwan0".equals(iface) && !"ncm0".equals(iface)) {
            Logger2.info("BaseNetworkObserverExImp", "iface is not wwan0 or ncm0");
            return;
        }
        // Only the first qualifying link-up acts. The flag is cleared right after posting, so any
        // later link-up of either interface is logged and ignored.
        if (!this.isFirstIn) {
            Logger2.infoValues("BaseNetworkObserverExImp", "isFirstIn is:", this.isFirstIn);
            return;
        }
        OldDeviceLogic.getInstance().postMessage(2109, 0, 0, null);
        this.isFirstIn = false;
        // The observer unregistered here is the one held in UsbUtil.observer, which is this
        // instance when it was registered through UsbUtil.registerObserver.
        if (this.autoTether) {
            UsbUtil.unregisterObserver();
            UsbUtil.startReconnectThread();
            return;
        }
        UsbUtil.resetTethering();
    }

    /**
     * Both names are accepted here, whichever one UsbUtil chose from DeviceSerial.
     */
    public void interfaceAdded(String iface) {
        Logger2.infoValues("BaseNetworkObserverExImp", "interfaceAdded: ", iface);
        if ("wwan0".equals(iface) || "ncm0".equals(iface)) {
            UsbUtil.setupTethering(iface);
        }
    }

    /**
     * setupTethering assigns the fixed /24 address itself, so the update it causes is filtered out
     * here and does not start another setup. For example, ncm0 reporting a different address with
     * prefix 24 triggers setup, while the fixed address or any prefix other than 24 is only
     * logged.
     */
    public void addressUpdated(String iface, LinkAddress address) {
        Logger2.infoValues("BaseNetworkObserverExImp", "addressUpdated, iface: ", iface, "; address: ", address.toString());
        // Re-apply the fixed tethering address when the interface got a different /24 address
        if (("wwan0".equals(iface) || "ncm0".equals(iface)) && !"192.168.47.110/24".equals(address.toString()) && address.getPrefixLength() == 24) {
            UsbUtil.setupTethering(iface);
        }
    }

    public void interfaceDnsServerInfo(String iface, long lifetime, String[] addresses) {
        Logger2.infoValues("BaseNetworkObserverExImp", "interfaceDnsServerInfo: ", iface);
    }

    public void routeUpdated(RouteInfo routeInfo) {
        Logger2.infoValues("BaseNetworkObserverExImp", "routeUpdated: ", routeInfo.toString());
    }

    public void routeRemoved(RouteInfo routeInfo) {
        Logger2.infoValues("BaseNetworkObserverExImp", "routeRemoved: ", routeInfo.toString());
    }

    public void interfaceClassDataActivityChanged(int transportType, boolean isActive, long tsNanos, int uid) {
        Logger2.info("BaseNetworkObserverExImp", "interfaceClassDataActivityChanged");
    }

    public void interfaceRemoved(String iface) {
        Logger2.infoValues("BaseNetworkObserverExImp", "interfaceRemoved\uFF1A ", iface);
    }

    public void limitReached(String limitName, String iface) {
        Logger2.infoValues("BaseNetworkObserverExImp", "limitReached: ", iface);
    }
}
