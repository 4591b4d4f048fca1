package compat;

import app.system.WifiReflect;

/**
 * The Wi-Fi checks that older Android reaches by reflection, under the name the Wi-Fi unit uses:
 * see WifiReflect.
 */
public final class WifiCompat extends WifiReflect {
    private WifiCompat() {
    }
}
