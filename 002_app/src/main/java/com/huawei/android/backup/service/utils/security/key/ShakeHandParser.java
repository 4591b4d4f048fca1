package com.huawei.android.backup.service.utils.security.key;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the two salts of a connection from the salt seed the phones share: index 0 for the
 * session keys, index 1 for the FTP login.
 */
public final class ShakeHandParser {
    private ShakeHandParser() {
    }

    public static String[] parseSalts(String seed) {
        String base = seed == null ? "" : seed;
        return new String[] {derive(base, 0), derive(base, 1)};
    }

    private static String derive(String seed, int index) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((seed + ":" + index).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // 16 bytes give a 32-character salt.
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02x", hash[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return TextUtils.isEmpty(seed) ? String.valueOf(index) : seed + index;
        }
    }
}
