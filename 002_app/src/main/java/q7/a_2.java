/*
 * Reads two flags of the shared ConnectDataCache on each call and keeps neither itself; f returns
 * the one instance.
 */
package q7;

import device.wifi.ConnectDataCache;

/**
 * The Wi-Fi link of a clone, next to the USB link in {@link c_2}: b whether the Wi-Fi link (the
 * clone hotspot connection) is up, M whether the clone wants the 160 MHz Wi-Fi channel.
 */
public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 f() {
        return INSTANCE;
    }

    /**
     * The Wi-Fi link is connected (set when the hotspot connection succeeds, cleared on reset).
     *
     * @return whether it is up
     */
    public boolean b() {
        // Read straight from the cache, so the answer reflects the current state, not one taken
        // earlier.
        return ConnectDataCache.getInstance().apConnected;
    }

    /**
     * The clone uses (needs) the 160 MHz Wi-Fi channel.
     *
     * @return whether Wi-Fi 160 is used
     */
    public boolean M() {
        return ConnectDataCache.getInstance().isUseWifi160();
    }
}
