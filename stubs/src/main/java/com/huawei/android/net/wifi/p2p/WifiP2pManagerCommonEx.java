package com.huawei.android.net.wifi.p2p;

import android.content.Context;
import android.net.wifi.IWifiActionListener;
import android.os.RemoteException;

/**
 * Stand-in for the device maker's Wi-Fi P2P extension. DFS channels and the group configuration
 * need the vendor Wi-Fi service, which this system lacks: DFS answers "not supported" and the
 * group configuration is empty.
 */
public class WifiP2pManagerCommonEx {
    public static boolean updateDfsStatus(Context context, int status, int speed) {
        return false;
    }

    public static void requestDfsStatus(Context context, int frequency, int bandwidth, IWifiActionListener listener) {
        if (listener == null) {
            return;
        }
        try {
            listener.onFailure(-1);
        } catch (RemoteException e) {
            // the listener lives in this process
        }
    }

    public static String getGroupConfigInfo() {
        return "";
    }
}
