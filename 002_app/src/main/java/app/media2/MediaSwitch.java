package app.media2;

/**
 * Switch of the media scan between the internal storage and the SD card, with the location and
 * MIME type of media items.
 */
public final class MediaSwitch {
    /** location type of an album on the internal storage */
    public static final int LOCATION_INTERNAL = 2;

    /** location type of an album on the SD card */
    public static final int LOCATION_SDCARD = 3;

    /** location type of an album on neither */
    public static final int LOCATION_OTHER = 4;

    private static volatile boolean sdcardMode = false;

    private MediaSwitch() {
    }

    /** The scan now loads the SD card's media (true) or the internal storage's (false). */
    public static void setSdcardMode(boolean isSdcard) {
        sdcardMode = isSdcard;
    }

    /** The SD card selection screen was opened (true) or left (false); the scan follows it. */
    public static void setState(boolean isSdcardScreen) {
        sdcardMode = isSdcardScreen;
    }

    static boolean isSdcardMode() {
        return sdcardMode;
    }

    /**
     * Where a media file lies: 2 under the internal root (roots[0]), 3 under the SD card root
     * (roots[1]), 4 elsewhere.
     */
    public static int getLocationType(int moduleType, String path, String[] roots) {
        if (path == null || roots == null) {
            return LOCATION_OTHER;
        }
        if (roots.length > 0 && roots[0] != null && path.startsWith(roots[0])) {
            return LOCATION_INTERNAL;
        }
        if (roots.length > 1 && roots[1] != null && path.startsWith(roots[1])) {
            return LOCATION_SDCARD;
        }
        return LOCATION_OTHER;
    }

    /** The MIME type pattern a viewer is opened with for a media module type. */
    public static String getMimeType(int moduleType) {
        switch (moduleType) {
            case 503:
            case 512:
                return "image/*";
            case 504:
            case 513:
                return "audio/*";
            case 505:
            case 514:
                return "video/*";
            default:
                return "*/*";
        }
    }
}
