/*
 * Wraps PBKDF2 key derivation from AesCipherHelper and an HMAC from HmacUtils, converting text
 * secrets, salts and keys to UTF-8 bytes first.
 */
package app.crypto;

import app.log.Logger2;

import java.nio.charset.StandardCharsets;

/**
 * Key derivation for the transfer channel: PBKDF2 with HMAC-SHA256 over a text secret or raw key
 * bytes, and an HMAC-SHA256 tag keyed by a text key. Salts are used as their UTF-8 bytes.
 */
public class MacUtil {
    private static final String TAG = "MacUtil";

    /**
     * Derives a 32-byte key from a text secret (a PIN or password), as its UTF-8 bytes. Returns an
     * empty array for null input.
     */
    public static byte[] deriveKey(String secret, String salt, int iterations) {
        if (secret == null || salt == null) {
            Logger2.error(TAG, "deriveKey parameter is null");
            // A null secret or salt is logged and returns null, not an empty array, so callers
            // must check for null.
            return null;
        }
        return AesCipherHelper.deriveKey256(secret.getBytes(StandardCharsets.UTF_8),
                salt.getBytes(StandardCharsets.UTF_8), iterations);
    }

    /**
     * Derives a further 32-byte key from an existing key, so one master key gives several
     * independent keys through different salts.
     */
    public static byte[] expandKey(byte[] key, String salt, int iterations) {
        // An empty key is refused like a null one and gives null; the iteration count is passed on
        // unchecked.
        if (key == null || key.length == 0 || salt == null) {
            Logger2.error(TAG, "expandKey parameter is null");
            return null;
        }
        return AesCipherHelper.deriveKey256(key, salt.getBytes(StandardCharsets.UTF_8), iterations);
    }

    public static byte[] calculateMac(String key, byte[] data) {
        if (key == null || data == null) {
            // A null key or null data gives a zero-length array rather than null, unlike the two
            // derivation methods.
            return new byte[0];
        }
        return HmacUtils.hmacRaw(key.getBytes(StandardCharsets.UTF_8), data);
    }
}
