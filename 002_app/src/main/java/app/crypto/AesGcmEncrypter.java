/*
 * Packs AES-GCM encryptions of text into one Base64 string and unpacks them again.
 * encryptGcmBase64 prepends a 12-byte header of three 4-byte ints to the IV and ciphertext.
 * decryptGcmBase64 reads those fields back, slices out the IV, AAD and data, and hands them to
 * decryptGcm. None of these methods throws: failures are logged and give "" or an empty byte
 * array.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.log.Logger2;

public class AesGcmEncrypter {
    // Layout: iv length, tag length, aad length (4 bytes each), then iv, aad and ciphertext.
    public static String decryptGcmBase64(String encrypted, byte[] key) {
        // Null input, bad Base64 and inconsistent lengths all return "", just as a decrypt failure
        // does.
        if (encrypted == null || key == null) {
            Logger2.error("AesGcmEncrypter", "decrypt, invalid param");
            return "";
        }
        byte[] decoded;
        try {
            // Flag 2 is Base64.NO_WRAP, which matches the encoder used in encryptGcmBase64.
            decoded = Base64.decode(encrypted, 2);
        } catch (IllegalArgumentException e) {
            Logger2.error("AesGcmEncrypter", "decrypt error, bad base64");
            return "";
        }
        // At least the 12-byte header has to be present before the three lengths can be read.
        if (decoded.length < 12) {
            Logger2.error("AesGcmEncrypter", "decrypt, data length is wrong 1");
            return "";
        }
        byte[] ivLengthBytes = new byte[4];
        System.arraycopy(decoded, 0, ivLengthBytes, 0, 4);
        int ivLength = HexConvert.byteArrayToInt(ivLengthBytes);
        byte[] tagLengthBytes = new byte[4];
        System.arraycopy(decoded, 4, tagLengthBytes, 0, 4);
        int tagLength = HexConvert.byteArrayToInt(tagLengthBytes);
        byte[] aadLengthBytes = new byte[4];
        System.arraycopy(decoded, 8, aadLengthBytes, 0, 4);
        int aadLength = HexConvert.byteArrayToInt(aadLengthBytes);
        int aadOffset = ivLength + 12;
        int dataOffset = aadOffset + aadLength;
        // The sum is done in long so that large length fields cannot overflow int and pass the
        // check. Negative lengths are refused because they would break the array copies below.
        if (ivLength < 0 || aadLength < 0 || (long) ivLength + 12 + aadLength > decoded.length) {
            Logger2.error("AesGcmEncrypter", "decrypt, data length is wrong 2");
            return "";
        }
        byte[] iv = new byte[ivLength];
        System.arraycopy(decoded, 12, iv, 0, ivLength);
        byte[] aad;
        if (aadLength != 0) {
            aad = new byte[aadLength];
            System.arraycopy(decoded, aadOffset, aad, 0, aadLength);
        } else {
            aad = null;
        }
        // Everything after the AAD is ciphertext plus tag. For example, 49 bytes with ivLength 12
        // and aadLength 0 give dataOffset 24 and 25 data bytes.
        int dataLength = decoded.length - dataOffset;
        byte[] data = new byte[dataLength];
        System.arraycopy(decoded, dataOffset, data, 0, dataLength);
        return decryptGcm(data, key, tagLength, iv, aad);
    }

    /**
     * tagLength is in bytes and becomes bits for GCMParameterSpec, so 16 gives 128. Tag
     * mismatches, bad keys and other errors all return "", which is also what an empty plaintext
     * decrypts to.
     */
    public static String decryptGcm(byte[] data, byte[] key, int tagLength, byte[] iv, byte[] aad) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(2, new SecretKeySpec(key, "AES"), new GCMParameterSpec(tagLength * 8, iv));
            // AAD has to be fed in before doFinal so that it is covered by the tag check.
            if (aad != null) {
                cipher.update(aad);
            }
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            Logger2.error("AesGcmEncrypter", "decryptData error");
            return "";
        } catch (Exception e) {
            Logger2.error("AesGcmEncrypter", "decryptData exception happen");
            return "";
        }
    }

    /**
     * Encrypts without AAD and frames the result. For example, a 12-byte IV and 5 bytes of text
     * give 21 bytes of ciphertext plus tag, so the result is 12 + 12 + 21 = 45 bytes before
     * Base64. If encryption fails, the frame holds only the header and the IV.
     */
    public static String encryptGcmBase64(String plainText, byte[] key, byte[] iv) {
        if (plainText == null || key == null || iv == null) {
            Logger2.error("AesGcmEncrypter", "encrypt, invalid param");
            return "";
        }
        byte[] encrypted = encryptGcm(plainText, key, iv, null);
        byte[] ivLengthBytes = HexConvert.intToBytes(iv.length);
        // 16 bytes matches the 128-bit tag set in encryptGcm, and decryptGcm turns it back into
        // bits.
        byte[] tagLengthBytes = HexConvert.intToBytes(16);
        byte[] aadLengthBytes = HexConvert.intToBytes(0);
        byte[] result = new byte[iv.length + 12 + encrypted.length];
        System.arraycopy(ivLengthBytes, 0, result, 0, 4);
        System.arraycopy(tagLengthBytes, 0, result, 4, 4);
        System.arraycopy(aadLengthBytes, 0, result, 8, 4);
        System.arraycopy(iv, 0, result, 12, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length + 12, encrypted.length);
        return Base64.encodeToString(result, 2);
    }

    /**
     * Returns the ciphertext with its 16-byte tag appended, or an empty array on any error.
     */
    public static byte[] encryptGcm(String plainText, byte[] key, byte[] iv, byte[] aad) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(1, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            if (aad != null) {
                cipher.update(aad);
            }
            return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            Logger2.error("AesGcmEncrypter", "encryptData error");
            return new byte[0];
        } catch (Exception e) {
            Logger2.error("AesGcmEncrypter", "encryptData exception happen");
            return new byte[0];
        }
    }
}
