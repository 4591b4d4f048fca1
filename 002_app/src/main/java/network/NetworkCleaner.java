/*
 * Clears any process-wide network binding through ConnectivityManager, so sockets the app opens
 * later follow the system default network again.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;

import app.log.Logger2;
import appcontext.AppContext;

/**
 * Undoes the network binding of a transfer: the app's traffic goes over the default network
 * again instead of the clone hotspot.
 */
public final class NetworkCleaner {
    private NetworkCleaner() {
    }

    public static void clean() {
        Context context = AppContext.getContext();
        ConnectivityManager manager = context == null ? null : context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return;
        }
        // Acts only when the process is bound; passing null to bindProcessToNetwork removes the
        // binding. With no context or no service it does nothing.
        if (manager.getBoundNetworkForProcess() != null) {
            Logger2.info("NetworkCleaner", "unbind process network");
            manager.bindProcessToNetwork(null);
        }
    }
}
