/*
 * Splits an id at its first underscore only, so "ab_cd_ef" gives ["ab", "cd_ef"]; "abc", "_cd" and
 * "ab_" give null because a part is missing or empty.
 */
package com.huawei.android.backup.service.clone.protocol.util;

import android.text.TextUtils;

/**
 * Splits the id a new phone offers into its parts, "<check code>_<handshake id>". Index 1 is the
 * handshake id.
 */
public final class ShakeHandParser {
    private ShakeHandParser() {
    }

    /** null when the id has no two non-empty parts. */
    public static String[] parse(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String[] parts = id.split("_", 2);
        if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return parts;
    }
}
