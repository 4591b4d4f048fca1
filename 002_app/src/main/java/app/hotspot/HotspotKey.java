/*
 * Identifies a scanned hotspot by SSID and BSSID only, so when a key is used in a map or set, a
 * repeated sighting matches the first entry.
 */
package app.hotspot;

import java.util.Objects;

/**
 * A clone hotspot seen in a scan. Two keys are equal when SSID and BSSID match, whatever their
 * timestamps, so a hotspot seen again keeps the time it was first seen.
 */
public class HotspotKey {
    public String ssid;
    public long timestamp;
    public String bssid;
    public boolean secured;

    public HotspotKey(String ssid, long timestamp, String bssid, boolean secured) {
        this.ssid = ssid;
        this.timestamp = timestamp;
        this.bssid = bssid;
        this.secured = secured;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HotspotKey)) {
            return false;
        }
        HotspotKey key = (HotspotKey) other;
        return Objects.equals(ssid, key.ssid) && Objects.equals(bssid, key.bssid);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys land in one bucket; null
        // fields are allowed.
        return Objects.hash(ssid, bssid);
    }
}
