package com.huawei.fileprotect;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device maker's file protection policy manager: a file's labels are kept as
 * its "user." extended attributes.
 */
public class HwSfpPolicyManager {
    private static final HwSfpPolicyManager DEFAULT = new HwSfpPolicyManager();

    public static HwSfpPolicyManager getDefault() {
        return DEFAULT;
    }

    /** The label's value, or "" when the file has none. */
    public String getLabel(Context context, String path, String name) {
        try {
            return new String(Os.getxattr(path, "user." + name), StandardCharsets.UTF_8);
        } catch (ErrnoException | RuntimeException e) {
            return "";
        }
    }

    /** 0 when the label is set, -1 otherwise. */
    public int setLabel(Context context, String path, String name, String value, int flags) {
        try {
            Os.setxattr(path, "user." + name, value.getBytes(StandardCharsets.UTF_8), flags);
            return 0;
        } catch (ErrnoException | RuntimeException e) {
            return -1;
        }
    }
}
