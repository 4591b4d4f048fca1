package hotspot;

import app.hotspot.MobileDataUtil;

/**
 * The name some screens use for MobileDataUtil's Wi-Fi policy checks (isWifiRestricted,
 * removeWifiRestrict).
 */
public class WifiHotspotTool extends MobileDataUtil {
}
