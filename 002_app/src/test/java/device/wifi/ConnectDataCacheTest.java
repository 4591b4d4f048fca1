/*
 * Exercises the process-wide ConnectDataCache under Robolectric, so that system property reads can
 * be overridden. The vendor address passed to setVendor decides the wired flag, and a peer address
 * property, once set, wins over that address.
 */
package device.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The peer address the old phone connects to: a clone whose peer is no longer the USB tethering
 * address has switched from the cable to Wi-Fi, and a set peer address property sends every
 * connection to this machine instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectDataCacheTest {
    @After
    public void tearDown() {
        // Property overrides are static in Robolectric, and the cache is a singleton that outlives
        // each test. Both must be reset here, or a later test would start with the loopback
        // override still set or with wired mode still on.
        ShadowSystemProperties.reset();
        ConnectDataCache.getInstance().clearConnectMode();
    }

    @Test
    public void hotspotPeerAfterTheCableIsSwitchedAndThePropertyPointsAtLoopback() {
        ConnectDataCache cache = ConnectDataCache.getInstance();
        // This address is expected to leave wired mode off, and with no property set the server
        // address is just this vendor address.
        cache.setVendor("192.168.47.11");
        assertFalse(cache.isWiredMode());
        assertEquals("192.168.47.11", cache.getServerAddress());

        // With the override set, both getServerAddress and getServerIp return it, even though the
        // vendor address has not changed.
        ShadowSystemProperties.override(ConnectDataCache.PROP_PEER_ADDRESS, "127.0.0.1");
        assertEquals("127.0.0.1", cache.getServerAddress());
        assertEquals("127.0.0.1", cache.getServerIp());

        // This vendor address is expected to turn wired mode on, and clearConnectMode is expected
        // to turn it off again.
        cache.setVendor("192.168.43.1");
        assertTrue(cache.isWiredMode());
        cache.clearConnectMode();
        assertFalse(cache.isWiredMode());
    }
}
