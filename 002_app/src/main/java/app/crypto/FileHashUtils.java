/*
 * Computes SHA-256 hex digests either of a file's bytes, read as a stream, or of a string's UTF-8
 * bytes; each alias method maps to one of these two.
 */
package app.crypto;

import app.log.Logger2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests as lowercase hex, of a file's content or of a string's UTF-8 bytes.
 */
public class FileHashUtils {
    private static final String TAG = "FileHashUtils";

    /**
     * Returns null when the file cannot be read.
     */
    public static String getFileHash(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Reads in 8 KB chunks so a large file is hashed without being held in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return HexConvert.bytesToHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger2.error(TAG, "getFileHash failed");
            return null;
        }
    }

    public static String getSha256(String filePath) {
        return getFileHash(filePath);
    }

    /**
     * Returns an empty string for null input.
     */
    public static String hashString(String value) {
        if (value == null) {
            // An empty string is hashed like any other text and gives a full digest, so callers
            // can tell it apart from null.
            return "";
        }
        return HexConvert.bytesToHex(CryptoUtils.sha256(value.getBytes(StandardCharsets.UTF_8)));
    }

    public static String computeSha256(String value) {
        return hashString(value);
    }

    public static String getPathHash(String path) {
        // Hashes the path text itself, not the file's content; getFileHash hashes content.
        return hashString(path);
    }
}
