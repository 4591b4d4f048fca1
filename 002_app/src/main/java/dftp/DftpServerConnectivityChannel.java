/*
 * Gives the DFTP server a transport that sends replies through the server-side protocol agent;
 * getName reports the local-side IP address and getAddress returns null. A single shared instance
 * is kept under a static lock and is cleared by the server manager's releaseResource, which also
 * detaches the message handler.
 */
package dftp;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;

import java.io.UnsupportedEncodingException;

import app.clone2.DataCache;
import app.hotspot.WifiHotspotManager;
import app.log.Logger2;
import clone.wifip2p.CloneServerWifiP2pManager;

public final class DftpServerConnectivityChannel extends DftpConnectivityChannel {

    public static DftpServerConnectivityChannel instance;

    public static final Object lock = new Object();

    public static void clearInstance() {
        synchronized (lock) {
            if (instance != null) {
                Logger2.info("DftpServerConnectivityChannel", "clearInstance");
                instance.unregisterHandler();
                instance = null;
            }
        }
    }

    public static DftpServerConnectivityChannel getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DftpServerConnectivityChannel();
            }
            return instance;
        }
    }

    @Override
    public String getName() {
        // A record count of exactly 5 selects the IP address from the Wi-Fi P2P manager; any other
        // count uses the hotspot's local IP address.
        if (DataCache.getInstance().getRecordCount() == 5) {
            return CloneServerWifiP2pManager.getInstance().getRemoteIpAddress();
        }
        return WifiHotspotManager.getLocalIpAddress();
    }

    @Override
    public String getAddress() {
        // Unlike the client channel, the server side returns no peer address.
        return null;
    }

    @Override
    public boolean send(byte[] data) {
        if (data == null) {
            return false;
        }
        Logger2.infoParts("DftpServerConnectivityChannel", "write data, len: ", data.length);
        try {
            // The bytes are decoded as UTF-8 and passed as text in the agent's response to the
            // channel connection.
            String msg = new String(data, "UTF-8");
            CloneProtNewPhoneAgent.getInstance().responseDftpConnectChannel(msg);
            return true;
        } catch (UnsupportedEncodingException e) {
            Logger2.error("DftpServerConnectivityChannel", "UnsupportedEncodingException");
        }
        return false;
    }
}
