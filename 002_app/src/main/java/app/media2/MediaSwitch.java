/*
 * Keeps one process-wide flag that says whether the media scan reads the SD card or the internal
 * storage, and sorts media items into album kinds and viewer MIME patterns. setSdcardMode and
 * setState both write that same flag, so the last call wins whichever name it used. Only code in
 * app.media2 can read the flag, through isSdcardMode. getLocationType compares a file's parent
 * folder with fixed folders under each storage root. getMimeType maps pairs of module type numbers
 * to wildcard patterns.
 */
package app.media2;

import java.io.File;

/**
 * Switch of the media scan between the internal storage and the SD card, with the album kind and
 * MIME type of media items.
 */
public final class MediaSwitch {
    /** kind of the camera's album: named Camera, listed first */
    public static final int LOCATION_CAMERA = 2;

    /** kind of the screenshots' album: named Screenshots, listed next */
    public static final int LOCATION_SCREENSHOT = 3;

    /** kind of any other album: named by its folder */
    public static final int LOCATION_OTHER = 4;

    /**
     * Volatile, so a write from a UI thread is seen by a scan on another thread without any
     * locking.
     */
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

    /**
     * Package-private, so only classes in app.media2 can read the mode.
     */
    static boolean isSdcardMode() {
        return sdcardMode;
    }

    /**
     * The kind of album a media file lies in, by its folder under a storage root (roots):
     * DCIM/Camera the camera's (2), Pictures/Screenshots or DCIM/Screenshots the screenshots' (3),
     * any other 4. The kind orders the albums and names the first two.
     */
    public static int getLocationType(int moduleType, String path, String[] roots) {
        // Only the direct parent folder counts. For "/r/DCIM/Camera/a.jpg" it is "/r/DCIM/Camera",
        // but a file in "/r/DCIM/Camera/x/" does not match. moduleType is never read.
        String folder = path == null ? null : new File(path).getParent();
        // A null path, null roots or an empty roots array skip the loop and give LOCATION_OTHER.
        // Roots are tried in order and the first match wins.
        for (int i = 0; folder != null && roots != null && i < roots.length; i++) {
            if (roots[i] == null) {
                continue;
            }
            // The test is exact string equality, so a root that ends in "/" gives "//DCIM/Camera"
            // and never matches. With root "/storage/emulated/0", the path
            // "/storage/emulated/0/DCIM/Camera/a.jpg" gives 2.
            if (folder.equals(roots[i] + "/DCIM/Camera")) {
                return LOCATION_CAMERA;
            }
            if (folder.equals(roots[i] + "/Pictures/Screenshots") || folder.equals(roots[i] + "/DCIM/Screenshots")) {
                return LOCATION_SCREENSHOT;
            }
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
