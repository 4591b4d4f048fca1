/*
 * Asks WifiManager, through the application context, whether 5 GHz is supported; a missing service
 * counts as not supported.
 */
package platform;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Whether the phone's Wi-Fi can use the 5 GHz band.
 */
public final class ChannelUtils {
    private ChannelUtils() {
    }

    public static boolean supportsDualBand(Context context) {
        WifiManager manager = context.getApplicationContext().getSystemService(WifiManager.class);
        return manager != null && manager.is5GHzBandSupported();
    }
}
