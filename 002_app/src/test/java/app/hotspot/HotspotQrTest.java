/*
 * Checks the round trip of hotspot details through the QR text and the clone-SSID test. The new
 * phone builds an SSID from a model name and a random session id, plus a 16-character password.
 * The QR string built from them is parsed back into a map. ConnectDataCache keeps the values, and
 * WifiHotspotManager.buildApConfig turns them into a WPA2-PSK WifiConfiguration.
 */
package app.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.wifi.WifiConfiguration;

import app.backup.util.RandomCodeUtil;
import app.clone2.CloneUiUtil;
import app.context.BackupServiceContext;
import device.wifi.ConnectDataCache;
import random.RandomStringUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The new phone's hotspot name and password travel in the QR code; the old phone reads them back
 * and builds the configuration of the hotspot it joins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotspotQrTest {
    @Before
    public void setUp() {
        // The hotspot helpers read the shared static context, so it is set before each test.
        BackupServiceContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void qrCodeCarriesTheHotspotToTheOldPhone() {
        String sessionId = RandomCodeUtil.generateRandomCode();
        String ssid = CloneUiUtil.buildWifiName("LON-AL00", sessionId);
        String password = RandomStringUtil.generate(16);

        // The parsed map is keyed "SSID", "PWD" and "SESSION_ID". The session id is read back out
        // of the SSID itself.
        Map<String, String> scanned = CloneUiUtil.parseSsidQr(CloneUiUtil.buildSsidPwdQr(ssid, password));
        ConnectDataCache cache = ConnectDataCache.getInstance();
        cache.setSsid(scanned.get("SSID"));
        cache.setPassword(scanned.get("PWD"));

        assertEquals(sessionId, scanned.get("SESSION_ID"));
        // The cache may return the SSID in another form than it was stored, and isCloneSsid must
        // still recognise it.
        assertTrue(WifiHotspotManager.isCloneSsid(cache.getConnectSsid()));
        WifiConfiguration config = WifiHotspotManager.buildApConfig(cache.getApName(), cache.getApPassword());
        assertEquals(ssid, config.SSID);
        assertEquals(password, config.preSharedKey);
        // The key-management bit for WPA2-PSK must be set so the old phone joins with the
        // password.
        assertTrue(config.allowedKeyManagement.get(app.system.WifiReflect.WPA2_PSK));
    }

    @Test
    public void onlyCloneHotspotNamesCount() {
        // An SSID wrapped in double quotes, as Android reports connected networks, still counts as
        // a clone hotspot.
        assertTrue(WifiHotspotManager.isCloneSsid("\"LON-AL00%1234%CloudClone\""));
        assertFalse(WifiHotspotManager.isCloneSsid("HomeWifi"));
        // The suffix alone, without the name and code parts before it, is not enough.
        assertFalse(WifiHotspotManager.isCloneSsid("CloudClone"));
    }
}
