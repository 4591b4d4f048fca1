/*
 * Wraps a KvClient for reading and writing JSON values in the com.huawei.nb.service data service.
 * Static helpers check that the package is installed and compare the service's API version with
 * "2.8.0". An instance connects on a background thread, gets and puts VJson values by
 * KCompositeString key, and disconnects. connect2 never sets the connected flag itself: it changes
 * only through setConnected and disconnect. If disconnect runs before the flag is set, it drops
 * the client, and from then on getJson returns null and putJson returns false.
 */
package app.progress;

import android.content.Context;

import app.log.Logger2;
import app.ui.UiUtil;
import com.huawei.nb.client.DataServiceProxy;
import com.huawei.nb.client.ServiceConnectCallback;
import com.huawei.nb.client.kv.KvClient;
import com.huawei.nb.kv.KCompositeString;
import com.huawei.nb.kv.VJson;

import java.security.InvalidParameterException;

public class OdmfManager {
    public KvClient kvClient;
    /**
     * Volatile, so a value written through setConnected on another thread is seen by connect2 and
     * disconnect; while it is true, connect2 does nothing.
     */
    public volatile boolean connected = false;

    public OdmfManager(Context ctx) {
        kvClient = new KvClient(ctx);
    }

    public static boolean isApiCompatible(Context context) {
        String apiVersion = getApiVersion2(context);
        // getApiVersion2 yields null for a null context, and that null is passed to
        // UiUtil.isVersionNewer as it is.
        boolean isNewer = UiUtil.isVersionNewer(apiVersion, "2.8.0", 3);
        return isNewer;
    }

    public static String getApiVersion2(Context context) {
        if (context == null) {
            Logger2.error("ODMFManager", "context is null.");
            return null;
        }

        DataServiceProxy proxy = new DataServiceProxy(context);
        String version = proxy.getApiVersion();
        Logger2.infoParts("ODMFManager", "ODMF Api Version:", version);
        return version;
    }

    public static boolean isOdmfInstalled(Context context) {
        return UiUtil.isPackageInstalled(context, "com.huawei.nb.service");
    }

    public void connect2(final ServiceConnectCallback callback) {
        Logger2.info("ODMFManager", "Start to connect ODMF...");
        if (this.connected) {
            return;
        }

        // The connect call runs on its own named thread so the caller does not wait for it; any
        // exception is only logged here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // kvClient is null once disconnect has run while not connected, and then the
                    // thread ends without connecting.
                    if (kvClient != null) {
                        kvClient.connect(callback);
                    }
                } catch (InvalidParameterException e) {
                    Logger2.error("ODMFManager", "InvalidParameterException:connectODMFService");
                } catch (Exception e) {
                    Logger2.error("ODMFManager", "Exception:connectODMFService");
                }
            }
        }, "ConnectODMFThread").start();
    }

    public void disconnect() {
        Logger2.info("ODMFManager", "Start to disconnect ODMF...");
        // Never marked connected: the client is dropped rather than disconnected, so later
        // connect2, getJson and putJson calls find it null.
        if (!this.connected) {
            if (kvClient != null) {
                kvClient = null;
            }
            return;
        }

        if (kvClient != null) {
            try {
                kvClient.disconnect();
            } catch (IllegalArgumentException e) {
                Logger2.errorParts("ODMFManager", "disconnectODMF error ", e.getMessage());
            }
            // The flag is cleared even when disconnect threw, and the client object itself is
            // kept.
            this.connected = false;
        }
    }

    public String getJson(KCompositeString key) {
        if (kvClient == null) {
            Logger2.error("ODMFManager", "clientAgent init unsuccessfully!");
            return null;
        }

        VJson json = null;
        // A value that is not a VJson, null included, counts as missing and gives null after the
        // error log.
        if (kvClient.get(key) instanceof VJson) {
            json = (VJson) kvClient.get(key);
        }

        if (json != null) {
            return json.toString();
        }

        Logger2.error("ODMFManager", "get <key, value> unsuccessfully!");
        return null;
    }

    public boolean putJson(KCompositeString key, VJson json) {
        if (kvClient == null) {
            Logger2.error("ODMFManager", "clientAgent init unsuccessfully!");
            return false;
        }

        if (!kvClient.put(key, json)) {
            Logger2.error("ODMFManager", "put <key, value> unsuccessfully");
            return false;
        }

        return true;
    }

    public void setConnected(boolean flag) {
        this.connected = flag;
    }
}
