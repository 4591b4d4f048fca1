package com.brarodor.android.clone.util;

/**
 * Module names shared by the older clone screens.
 */
public final class CloneConstants {
    /**
     * Modules that are sent as their files (one upload per file) rather than as a backup archive.
     */
    public static final String[] FILE_MODULES = {"picture", "video", "audio", "document"};

    private CloneConstants() {
    }
}
