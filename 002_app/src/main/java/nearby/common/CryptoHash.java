/*
 * Wraps JCA primitives for HMAC-SHA256, SHA-256 and random bytes. Failures are logged and turned
 * into return values instead of exceptions.
 */
package nearby.common;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHash {
    private static final String TAG = "Encrypt";

    /**
     * Argument order is (data, key). Returns the 32-byte MAC, or null when the algorithm or key is
     * rejected.
     */
    public static byte[] hmacSha256(byte[] data, byte[] key) {
        byte[] hashResult = null;
        SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HMAC/SHA256");
            mac.init(secret);
            hashResult = mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            NearbyLog.error(TAG, "HmacSHA256 fail: " +e);
        }
        return hashResult;
    }

    /**
     * Returns an empty array, not null, when no digest instance is available.
     */
    public static byte[] sha256(byte[] msg) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            NearbyLog.error(TAG, "MessageDigest getInstance fail: " + e);
        }
        if (messageDigest != null) {
            messageDigest.update(msg);
            return messageDigest.digest();
        }
        NearbyLog.error(TAG, "initMessageDigest messageDigest is null!");
        return new byte[0];
    }

    /**
     * Uses SHA1PRNG when available, otherwise the platform default SecureRandom. len 0 gives an
     * empty array, and a negative len throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int len) {
        SecureRandom secureRandom;
        try {
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            secureRandom = new SecureRandom();
        }
        byte[] bytes = new byte[len];
        secureRandom.nextBytes(bytes);
        return bytes;
    }
}
