/*
 * Computes HMAC-SHA256 over a byte array, over a file's contents, or with a raw byte key. The
 * first two take the key as UTF-8 text and return lower-case hex through HexConvert.bytesToHex;
 * the raw form returns the MAC bytes directly. Each method logs the crypto and I/O exceptions it
 * catches and returns null for the hex forms or an empty array for the raw form, so callers must
 * check the result.
 */
package app.crypto;

import android.text.TextUtils;

import app.log.Logger2;
import app.util3.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    private static final String TAG = "HMACHash";

    public static String hmacString(String key, byte[] source) {
        // TextUtils.isEmpty covers both null and "" keys, so either returns null before any MAC
        // work.
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            try {
                SecretKeySpec localSecretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
                Mac localMac = Mac.getInstance("HmacSHA256");
                localMac.init(localSecretKeySpec);
                // The 32-byte SHA-256 MAC becomes a 64-character hex string.
                return HexConvert.bytesToHex(localMac.doFinal(source));
            } catch (NoSuchAlgorithmException e) {
                Logger2.error(TAG, "byte NoSuchAlgorithmException.");
            } catch (InvalidKeyException e) {
                Logger2.error(TAG, "byte InvalidKeyException.");
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "byte IllegalStateException.");
            } catch (UnsupportedEncodingException e) {
                Logger2.error(TAG, "byte UnsupportedEncodingException.");
            }
        }
        return null;
    }

    public static String hmacFile(String key, String filePath) {
        if (key == null || filePath == null) {
            Logger2.error(TAG, "key or filePath is null");
            return null;
        }

        File file = new File(filePath);
        // Checking up front lets a missing path or a directory fail with a log line before any
        // stream is opened.
        if (!file.exists() || !file.isFile()) {
            Logger2.error(TAG, "file not exists or not file");
            return null;
        }

        FileInputStream inputStream = null;
        byte[] bytes = new byte[8192];
        int length;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);

            inputStream = new FileInputStream(filePath);
            // Feeding the MAC chunk by chunk keeps memory at one 8192-byte buffer whatever the
            // file size; only the first length bytes of each read are valid, and -1 marks end of
            // file.
            while (true) {
                length = inputStream.read(bytes, 0, 8192);
                if (length == -1) {
                    break;
                }
                mac.update(bytes, 0, length);
            }
            return HexConvert.bytesToHex(mac.doFinal());
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(TAG, "file NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Logger2.error(TAG, "file InvalidKeyException.");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "file IllegalStateException.");
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "file UnsupportedEncodingException.");
        } catch (FileNotFoundException e) {
            Logger2.error(TAG, "file FileNotFoundException.");
        } catch (IOException e) {
            Logger2.error(TAG, "file IOException.");
        } finally {
            // Runs on every path, including the successful return, so the file stream is closed
            // once the digest has been computed.
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    public static byte[] hmacRaw(byte[] key, byte[] value) {
        // 空数组
        byte[] bytes = new byte[0];
        if (key == null || value == null) {
            // A null key or value returns this empty array, the same value returned for any caught
            // failure below.
            return bytes;
        }
        try {
            // Unlike the hex methods, the key bytes are used as given, with no text encoding step.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);

            return mac.doFinal(value);
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Logger2.error(TAG, "InvalidKeyException.");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "IllegalStateException.");
        }
        return bytes;
    }
}
