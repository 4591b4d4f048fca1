package nearby;

/**
 * Reports of a clone hotspot opened or joined through the nearby adapter.
 */
public interface ConnectionListener {
    /**
     * The hotspot (or, when joining, the Wi-Fi radio) changed state: 0 means it is up, 3 that it
     * failed to come up, any other value another failure.
     */
    void onStateChange(int state);

    /**
     * A link changed: connect 0 means connected, 1 and 2 failed, 3 lost. band is 1 for 2.4 GHz and
     * 2 for 5 GHz; address is the peer (the gateway address when joining, the station when
     * hosting); channel is the Wi-Fi channel when known, else 0.
     */
    void onConnectionChange(int connect, int band, String address, int channel);
}
