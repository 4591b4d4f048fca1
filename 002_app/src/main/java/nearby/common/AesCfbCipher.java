/*
 * AES-CFB encryption without padding, so output length equals input length. encrypt and decrypt
 * derive a fresh 16-byte key and IV by HMAC-SHA256 of the caller's bytes under a root key built
 * from two constant Base64 seeds and one from ScrollOffsetCalculator.getKeySeed(). They then hand
 * these to the *AesCfb methods, which wipe the key and IV arrays when done. Every failure after
 * the null check surfaces as CryptoException.
 */
package nearby.common;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCfbCipher {
    private static final String AES_ALGORITHM = "AES";
    private static final String TAG = "EncryptCFB";
    /**
     * Both AES-128 key length and block length; the 32-byte HMAC output supplies one key and one
     * IV of this size.
     */
    private static final int AES_CFB_BLOCK_SIZE = 16;

    // Define seeds to generate rootKey.
    private static final String KEY_SEEDS_1 = "AnIqp+OQ+x5omVY49B1a1w==";
    /**
     * generateRootKey requires each seed to Base64-decode to at least 16 bytes.
     */
    private static final String KEY_SEEDS_2 = "V/a52QXvI4ujFDi+rSKiSA==";

    /**
     * The rootKey parameter is used as the HMAC message (salt) in deriveKeyAndIv, not as a key.
     */
    public static byte[] decrypt(byte[] encBytes, byte[] rootKey) throws CryptoException {
        byte[] iv = new byte[AES_CFB_BLOCK_SIZE];
        byte[] keyBytes = new byte[AES_CFB_BLOCK_SIZE];
        deriveKeyAndIv(rootKey, iv, keyBytes);
        return decryptAesCfb(encBytes, keyBytes, iv);
    }

    /**
     * Null input returns null and wipes nothing. Otherwise finally zeroes the caller's keyBytes
     * and iv arrays, so they cannot be reused for another call.
     */
    public static byte[] decryptAesCfb(byte[] encBytes, byte[] keyBytes, byte[] iv) throws CryptoException {
        if (encBytes == null || keyBytes == null || iv == null) {
            NearbyLog.error(TAG, "decrypt Key is null");
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, AES_ALGORITHM);
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            return cipher.doFinal(encBytes);
        } catch (Exception e) {
            throw new CryptoException("decrypt fail");
        } finally {
            java.util.Arrays.fill(keyBytes, (byte) 0);
            java.util.Arrays.fill(iv, (byte) 0);
        }
    }

    public static byte[] encrypt(byte[] plainData, byte[] rootKey) throws CryptoException {
        byte[] iv = new byte[AES_CFB_BLOCK_SIZE];
        byte[] keyBytes = new byte[AES_CFB_BLOCK_SIZE];
        deriveKeyAndIv(rootKey, iv, keyBytes);
        return encryptAesCfb(plainData, keyBytes, iv);
    }

    /**
     * Same contract as decryptAesCfb: null on null input, CryptoException on cipher failure, and
     * key and IV arrays zeroed afterwards.
     */
    public static byte[] encryptAesCfb(byte[] plainData, byte[] keyBytes, byte[] iv) throws CryptoException {
        if (plainData == null || keyBytes == null || iv == null) {
            NearbyLog.error(TAG, "encrypt Key null");
            return null;
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, AES_ALGORITHM);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            return cipher.doFinal(plainData);
        } catch (Exception e) {
            throw new CryptoException("encrypt fail");
        } finally {
            java.util.Arrays.fill(keyBytes, (byte) 0);
            java.util.Arrays.fill(iv, (byte) 0);
        }
    }

    /**
     * hmacSha256 takes (data, key), so salt is the message and the derived root key is the HMAC
     * key. Bytes 0 to 15 of the digest become the key and bytes 16 to 31 the IV, so both output
     * arrays need at least 16 bytes.
     */
    public static void deriveKeyAndIv(byte[] salt, byte[] iv, byte[] keyBytes) throws CryptoException {
        byte[] rootKey = generateRootKey(KEY_SEEDS_1, KEY_SEEDS_2, ScrollOffsetCalculator.getKeySeed());
        byte[] baseBytes = CryptoHash.hmacSha256(salt, rootKey);
        ScrollOffsetCalculator.copyArray(baseBytes, 0, keyBytes, 0,
                AES_CFB_BLOCK_SIZE);
        ScrollOffsetCalculator.copyArray(baseBytes, AES_CFB_BLOCK_SIZE, iv, 0,
                AES_CFB_BLOCK_SIZE);
        // Zeroes the root key copy once the digest is taken.
        Arrays.fill(rootKey, (byte)0);
    }

    /**
     * Rotates the first seed left by 3 bytes, XORs it with the second, rotates that right by 5
     * bytes, and XORs with the third. The result is as long as the longest input. Any null
     * argument returns null, and a seed shorter than 16 bytes throws.
     */
    public static byte[] generateRootKey(String key1, String key2, String key3) throws CryptoException {
        if (key1 == null || key2 == null || key3 == null) {
            NearbyLog.error(TAG, "rootKey is null!");
            return null;
        }
        byte[] keyBytes1 = Base64.decode(key1, Base64.DEFAULT);
        byte[] keyBytes2 = Base64.decode(key2, Base64.DEFAULT);
        byte[] keyBytes3 = Base64.decode(key3, Base64.DEFAULT);
        if (keyBytes1.length < 16 || keyBytes2.length < 16 || keyBytes3.length < 16) {
            NearbyLog.error(TAG, "generateRootKey root key is invalid value");
            throw new CryptoException("invalid value");
        }
        byte[] tempFirstKey = rotateLeft(keyBytes1, 3);
        byte[] tempSecondKey = rotateRight(xorBytes(tempFirstKey, keyBytes2), 5);
        byte[] rootKey = xorBytes(tempSecondKey, keyBytes3);
        return rootKey;
    }

    /**
     * Returns 16 bytes from CryptoHash.randomBytes.
     */
    public static byte[] generateRandomKey() {
        return CryptoHash.randomBytes(16);
    }



    /**
     * Moves the first count bytes to the end, e.g. [1,2,3,4,5] with count 2 gives [3,4,5,1,2].
     * count must not exceed the length.
     */
    public static byte[] rotateLeft(byte[] bytes, int count) {
        byte[] rotatedBytes = new byte[bytes.length];
        ScrollOffsetCalculator.copyArray(bytes, count, rotatedBytes, 0,
                bytes.length - count);
        ScrollOffsetCalculator.copyArray(bytes, 0, rotatedBytes, bytes.length - count, count);
        return rotatedBytes;
    }

    /**
     * Moves the last count bytes to the front, e.g. [1,2,3,4,5] with count 2 gives [4,5,1,2,3].
     */
    public static byte[] rotateRight(byte[] bytes, int count) {
        byte[] rotatedBytes = new byte[bytes.length];
        ScrollOffsetCalculator.copyArray(bytes, 0, rotatedBytes, count, bytes.length - count);
        ScrollOffsetCalculator.copyArray(bytes, bytes.length - count, rotatedBytes, 0, count);
        return rotatedBytes;
    }

    /**
     * XORs the common prefix and copies the longer array's tail unchanged, e.g. [0x0F,0xF0,0xAA]
     * with [0xFF] gives [0xF0,0xF0,0xAA]. Equal lengths copy nothing.
     */
    public static byte[] xorBytes(byte[] bytesOne, byte[] bytesTwo) {
        int commonLen;
        byte[] longBytes, result;
        commonLen = Math.min(bytesOne.length, bytesTwo.length);
        result = new byte[Math.max(bytesOne.length, bytesTwo.length)];

        for (int i = 0; i < commonLen; i++) {
            result[i] = (byte) (bytesOne[i] ^ bytesTwo[i]);
        }

        longBytes = bytesOne.length > bytesTwo.length ? bytesOne : bytesTwo;
        ScrollOffsetCalculator.copyArray(longBytes, commonLen, result, commonLen,
                longBytes.length - commonLen);
        return result;
    }

    public static class CryptoException extends Exception {
        public CryptoException(String message) {
            super(message);
        }
    }
}
