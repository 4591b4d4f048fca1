/*
 * Declares the two password-based operations for backup streams: encrypting one stream into
 * another, and decrypting a StreamPair.
 */
package app.crypto;

import app.json2.UtilException;

import java.io.InputStream;
import java.io.OutputStream;

public interface BackupCrypto {
    void decryptStream(String backupPassword, StreamPair in, String salt, String iv, String nonce) throws UtilException;

    void encryptStream(String backupPassword, InputStream in, OutputStream out, String salt, String iv) throws UtilException;
}
