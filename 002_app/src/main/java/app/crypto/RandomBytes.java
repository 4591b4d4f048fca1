/*
 * Offers CryptoUtils' random and digest helpers under further names; every method forwards to one
 * inherited call.
 */
package app.crypto;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random values and digests for keys, salts, session ids and signature checks. Builds on
 * CryptoUtils, whose randomBytes, randomHex, sha256 and randomString it inherits.
 */
public class RandomBytes extends CryptoUtils {

    public static byte[] generate(int len) {
        return randomBytes(len);
    }

    public static SecureRandom getSecureRandom() {
        return secureRandom();
    }

    public static Random getRandom() {
        // Returns the same SecureRandom as getSecureRandom, typed as Random for callers that ask
        // for that type.
        return secureRandom();
    }

    /**
     * SHA-256 of the data; an empty array when the digest is unavailable.
     */
    public static byte[] hash(byte[] data) {
        return sha256(data);
    }

    public static byte[] digest(byte[] data) {
        return sha256(data);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        // Both comparisons forward to the same inherited constantTimeEquals.
        return constantTimeEquals(a, b);
    }

    public static boolean isSameBytes(byte[] a, byte[] b) {
        return constantTimeEquals(a, b);
    }
}
