/*
 * getKeySeed is synchronized, so concurrent first calls still create only one seed. Its 16 bytes
 * from CryptoHash.randomBytes encode to a 24-character Base64 string without line breaks.
 * copyArray passes straight to System.arraycopy and throws as that does.
 */
package nearby.common;

import android.util.Base64;

/**
 * Array copies and the third root key seed of AesCfbCipher. The seed is made at random once per
 * process, so data encrypted with it can be decrypted by this process only.
 */
public class ScrollOffsetCalculator {
    private static String keySeed;

    public static synchronized String getKeySeed() {
        if (keySeed == null) {
            keySeed = Base64.encodeToString(CryptoHash.randomBytes(16), Base64.NO_WRAP);
        }
        return keySeed;
    }

    public static void copyArray(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
