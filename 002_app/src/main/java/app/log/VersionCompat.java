/*
 * Decides from the other phone's API level whether its secondary dex files can be cloned, by one
 * comparison with a fixed minimum.
 */
package app.log;

/**
 * Version rules between the phones.
 */
public final class VersionCompat {
    /** Secondary dex files can be cloned from phones on Android 11 (API 30) or later. */
    private static final int SECONDARY_DEX_MIN_SDK = 30;

    private VersionCompat() {
    }

    /**
     * @param systemVersion the other phone's system API level
     * @return true when its secondary dex files can be cloned
     */
    public static boolean isSecondaryDexSupported(int systemVersion) {
        // The bound is inclusive: level 30 qualifies and level 29 does not.
        return systemVersion >= SECONDARY_DEX_MIN_SDK;
    }
}
