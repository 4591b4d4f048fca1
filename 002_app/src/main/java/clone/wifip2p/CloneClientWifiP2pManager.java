/*
 * Client side of a Wi-Fi P2P link, reached through one shared instance held in Holder. sendData
 * starts P2P when there is no channel or it was released, then passes the remote device bytes to
 * setRemoteDeviceName. The base-class callbacks drive the rest: enabling P2P or initPlatform
 * starts discovery, onConnected asks for group info, and onGroupInfoReceived stores the group
 * owner's address before calling handleP2pConnected. That method caches the address and posts a
 * message to OldDeviceLogic once per link. reset clears both connection flags and restarts
 * discovery.
 */
package clone.wifip2p;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.log.Logger2;
import app.transfer.OldDeviceLogic;

import device.wifi.ConnectDataCache;

/**
 * Wifip2p client.
 */
public class CloneClientWifiP2pManager extends CloneWifiP2pManager {
    /**
     * Set on the first handleP2pConnected of a link. Only reset and initPlatform clear it.
     */
    public boolean socketConnected = false;

    public static CloneClientWifiP2pManager getInstance() {
        return Holder.getInstance();
    }

    public final void handleP2pConnected() {
        // Both onGroupOwnerReady and onGroupInfoReceived reach this method, so the flag keeps the
        // address caching and the posted message from repeating.
        if (socketConnected) {
            Logger2.log("CloneClientWifiP2pManage", "hasConnectSocket");
            return;
        }
        socketConnected = true;
        Logger2.log("CloneClientWifiP2pManage", "connect wifip2p success");
        ConnectDataCache.getInstance().setVendor(mGroupOwnerAddress);
        Logger2.log("CloneClientWifiP2pManage", "old phone shake hand begin");
        OldDeviceLogic.getInstance().postMessage(2309, 0, 0, null);
    }

    public void disconnect() {

        Logger2.log("CloneClientWifiP2pManage", "disconnect start");
        // Without a manager or a channel, nothing is cancelled, stopped or released.
        if (mWifiP2pManager != null && mChannel != null) {
            mWifiP2pManager.cancelConnect(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Logger2.log("CloneClientWifiP2pManage", "cancelConnect onSuccess");
                }

                @Override
                public void onFailure(int reason) {
                    Logger2.log("CloneClientWifiP2pManage", "cancelConnect onFailure:" + reason);
                }
            });

            stopDiscovery();
            release();
        }
    }

    /**
     * The new phone's P2P device came over Bluetooth: P2P starts here unless it runs, and the
     * device is joined once discovery finds it.
     */
    public void sendData(byte[] remoteDevice) {
        // A null channel or a released manager is set up again before the remote device is
        // recorded.
        if (mChannel == null || mReleased) {
            init();
        }
        setRemoteDeviceName(remoteDevice);
    }

    public String getRemoteIpAddress() {
        return mGroupOwnerAddress;
    }

    /**
     * The socket over the P2P link failed: the link is set up again.
     */
    public void onConnectFail() {
        Logger2.log("CloneClientWifiP2pManage", "socket connect fail, reset");
        reset();
    }

    public void reset() {
        // Clearing mConnected as well as socketConnected lets the next connection run
        // handleP2pConnected again.
        mConnected = false;
        socketConnected = false;
        startDiscovery();
    }

    @Override
    public void onGroupOwnerReady() {
        handleP2pConnected();
    }

    @Override
    public void onConnected() {
        requestGroupInfo();
    }

    @Override
    public void onGroupInfoReceived(WifiP2pInfo wifiP2pInfo) {
        if (wifiP2pInfo == null) {
            return;
        }
        // InetAddress.toString gives "hostname/address", so with no host name it starts with "/".
        // substring(1) drops that slash and keeps the bare address.
        mGroupOwnerAddress = wifiP2pInfo.groupOwnerAddress.toString().substring(1);
        Logger2.log("CloneClientWifiP2pManage", "processWifiP2pConnected remoteIpAddress");
        handleP2pConnected();
    }

    @Override
    public void onDisconnected() {
        // send disconnect message to state
        if (!mConnected) {
            // The message is posted only when no link is up and mConnectKeyTime is positive.
            if (mConnectKeyTime > 0L) {
                OldDeviceLogic.getInstance().postMessage(2315, 0, 0, null);
            }
        }
    }

    @Override
    public void onP2pEnabled() {
        mWifiP2pEnabled = true;
        startDiscovery();
    }

    @Override
    public void initPlatform() {
        // clear state
        socketConnected = false;
        startDiscovery();
    }

    public static class Holder {
        /**
         * Created when Holder is first initialised, which happens on the first getInstance call.
         */
        public static CloneClientWifiP2pManager instance = new CloneClientWifiP2pManager();

        public static CloneClientWifiP2pManager getInstance() {
            return instance;
        }
    }
}
