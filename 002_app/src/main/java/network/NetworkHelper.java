/*
 * Forwards default network changes from ConnectivityManager to the caller's handler as empty
 * messages, so the caller handles them on the handler's own thread.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

/**
 * Tells a handler when the phone's default network comes (message 1) or goes (message 0); when
 * created enabled it starts listening at once.
 */
public class NetworkHelper {
    private static final int MSG_NETWORK_LOST = 0;

    private static final int MSG_NETWORK_AVAILABLE = 1;

    private final Handler handler;

    /**
     * Runs on ConnectivityManager's callback thread and only posts a message, with what set to 1
     * when a network is available and 0 when it is lost.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            handler.sendEmptyMessage(MSG_NETWORK_AVAILABLE);
        }

        @Override
        public void onLost(Network network) {
            handler.sendEmptyMessage(MSG_NETWORK_LOST);
        }
    };

    public NetworkHelper(Context context, Handler handler, boolean enabled) {
        this.handler = handler;
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // Nothing is registered when disabled, without a handler or without the service, so no
        // message ever arrives in those cases.
        if (enabled && manager != null && handler != null) {
            manager.registerDefaultNetworkCallback(callback);
        }
    }
}
