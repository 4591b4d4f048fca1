package com.huawei.nearbysdk;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for the nearby SDK's connection to the device's nearby service. That service is not on
 * this system: no adapter is handed out and no socket connects.
 */
public class NearbyServiceConnector {
    /** Told the adapter once the nearby service is bound. */
    public interface NearbyAdapterCallback {
        void onAdapterGet(NearbyServiceConnector adapter);
    }

    public static void createNearbyAdapter(Context context, NearbyAdapterCallback callback) {
    }

    public static void releaseNearbyAdapter(Context context) {
    }

    public boolean connectSocket(SecurityUtil.ChannelType channelType, int businessId, int channelId, String tag,
            NearbyDevice device, int timeout, ConnectListener listener, Looper looper) {
        return false;
    }

    public void cancelConnect(ConnectListener listener) {
    }
}
