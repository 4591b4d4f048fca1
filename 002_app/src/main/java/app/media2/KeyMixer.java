/*
 * Static settings for the media queries: the choice of root follows MediaSwitch's SD card mode,
 * text documents are included from API 29 on, and two fixed folders, relative to a storage root,
 * are left out.
 */
package app.media2;

import android.content.Context;
import android.os.Build;

/**
 * Settings of the media queries: which storage root they scan and which folders they leave out.
 */
final class KeyMixer {
    /** folder, under a storage root, that the clone itself writes to */
    private static final String PRIMARY_EXCLUDED_DIR = "/Huawei/CloudClone";

    /** folder of the system's own backups */
    private static final String SECONDARY_EXCLUDED_DIR = "/Huawei/Backup";

    private KeyMixer() {
    }

    /** The queries scan the SD card root (paths[1]) instead of the internal one (paths[0]). */
    static boolean useSecondaryRoot() {
        // The value is read on every call, so a mode change takes effect on the next query.
        return MediaSwitch.isSdcardMode();
    }

    /** Plain text and HTML files count as documents where the media store types them (Android Q on). */
    static boolean isTextIncluded(Context context) {
        // Only the running OS level counts: 29 and above gives true.
        return Build.VERSION.SDK_INT >= 29;
    }

    static String getPrimaryExcludedDir() {
        return PRIMARY_EXCLUDED_DIR;
    }

    static String getSecondaryExcludedDir() {
        return SECONDARY_EXCLUDED_DIR;
    }
}
