/*
 * Answers market questions under several names, all from one reading. The domestic-style names
 * return device.RegionUtils.isDomestic() as it is, and the overseas names return its negation.
 */
package app.region;

/**
 * The market the phone was sold for, under the names the code asks it by: the Chinese mainland
 * (domestic) or overseas. The phone's region is read by device.RegionUtils.
 */
public final class RegionUtils {
    private RegionUtils() {
    }

    public static boolean isDomestic() {
        // Each call asks device.RegionUtils again; nothing is cached here.
        return device.RegionUtils.isDomestic();
    }

    public static boolean isChinaRegion() {
        return isDomestic();
    }

    public static boolean isDomesticVersion() {
        return isDomestic();
    }

    /** Domestic phones call Wi-Fi "WLAN" in their texts. */
    public static boolean isWlanRegion() {
        return isDomestic();
    }

    /** The domestic-only features, such as the cloud links, are on. */
    public static boolean isEnabled() {
        return isDomestic();
    }

    public static boolean isOversea() {
        return !isDomestic();
    }

    public static boolean isOverseas() {
        return !isDomestic();
    }

    public static boolean isOverseaVersion() {
        return !isDomestic();
    }
}
