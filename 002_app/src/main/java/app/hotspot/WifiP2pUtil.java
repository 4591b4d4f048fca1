/*
 * Hides the shared CloneClientWifiP2pManager from hotspot code: isP2pConnected reads its
 * mConnected field directly, and disconnectP2p asks it to disconnect.
 */
package app.hotspot;

import clone.wifip2p.CloneClientWifiP2pManager;

/**
 * The old phone's Wi-Fi P2P link, seen from the hotspot screens: it must go before Wi-Fi joins a
 * hotspot.
 */
public class WifiP2pUtil {
    public static boolean isP2pConnected() {
        return CloneClientWifiP2pManager.getInstance().mConnected;
    }

    public static void disconnectP2p() {
        CloneClientWifiP2pManager.getInstance().disconnect();
    }
}
