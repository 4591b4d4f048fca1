/*
 * Encrypts and decrypts with AES, either on hex strings or by streaming from an input to an
 * output. One family of methods takes the transformation name from the caller, asks the JCA
 * provider named "BC" for it, and passes the IV as an IvParameterSpec. The other family uses a
 * fixed "AES/GCM/NoPadding" from the default provider with a 128-bit tag. The stream methods pull
 * 8192-byte chunks through a CipherInputStream and write each chunk out. They stop early whenever
 * BackupSession.isCancelled() is true, and only the decrypting ones send cumulative byte counts to
 * ProgressListener. Every failure is rethrown as a UtilException carrying only a message, so the
 * original cause is not kept.
 */
package app.crypto;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.store.BackupSession;
import app.json2.UtilException;
import app.log.Logger2;
import app.util3.IoUtils;

public class AesCipher {
    /**
     * Hex-decodes the input, decrypts it with the caller's transformation, key and IV, and returns
     * the plaintext read as UTF-8. It reverses encryptString when given the same transformation,
     * key and IV.
     */
    public static String decryptBase64(String hexStr, String curTransformation, byte[] key, byte[] vecByte) throws UtilException {
        try {
            byte[] enBytes = HexConvert.hexToBytes(hexStr);
            Cipher cipher = Cipher.getInstance(curTransformation, "BC");
            IvParameterSpec ivSpec = new IvParameterSpec(vecByte);
            // Mode 2 is Cipher.DECRYPT_MODE. The key length picks the AES variant (16, 24 or 32
            // bytes), and any other length fails here; that failure surfaces as "decrypt fail".
            cipher.init(2, new SecretKeySpec(key, "AES"), ivSpec);
            return new String(cipher.doFinal(enBytes), StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            throw new UtilException("decrypt fail, NoSuchAlgorithmException");
        } catch (Exception e) {
            throw new UtilException("decrypt fail");
        }
    }

    /**
     * Streams ciphertext from ioStream's input to its output and reports progress under
     * decryptImportantTag. A null pair is only logged and returns without an exception. A cancel
     * ends the loop quietly, leaving the output holding only the bytes written so far.
     */
    public static void decryptStreamTo(StreamPair ioStream, String curTransformation, byte[] key, byte[] initVector, String decryptImportantTag) throws UtilException {
        if (ioStream == null) {
            Logger2.info("AESHandler", "encryptStreamInfo is null");
            return;
        }
        // Declared outside the try so that the outer handler can close it if anything fails.
        CipherInputStream cipherInputStream = null;
        try {
            try {
                Cipher cipher = Cipher.getInstance(curTransformation, "BC");
                IvParameterSpec ivSpec = new IvParameterSpec(initVector);
                cipher.init(2, new SecretKeySpec(key, "AES"), ivSpec);
                cipherInputStream = new CipherInputStream(ioStream.getInput(), cipher);
                byte[] buffer = new byte[8192];
                long progress = 0;
                // bytes written since the last progress report
                int unreported = 0;
                while (true) {
                    int len = cipherInputStream.read(buffer);
                    if (len < 0 || BackupSession.isCancelled()) {
                        break;
                    }
                    ioStream.getOutput().write(buffer, 0, len);
                    progress += len;
                    unreported += len;
                    // Reports at most once per 8192 bytes written. For example, three reads of
                    // 4000 bytes give one report, after the third read, at progress 12000, and
                    // then reset the counter.
                    if (unreported >= 8192) {
                        ProgressListener.sendDecryptProgress(progress, decryptImportantTag);
                        unreported = 0;
                    }
                }
                // Closing the CipherInputStream also closes ioStream's input stream. The output
                // stream is left open for the caller.
                IoUtils.closeQuietly(cipherInputStream);
            } catch (NoSuchAlgorithmException e) {
                throw new UtilException("decrypt fail, NoSuchAlgorithmException");
            } catch (Exception e) {
                throw new UtilException("decrypt fail");
            }
        } catch (Throwable throwable) {
            IoUtils.closeQuietly(cipherInputStream);
            throw throwable;
        }
    }

    /**
     * Decrypts an AES-GCM stream into outputStream. Null streams, a null key or a null IV are only
     * logged, and the method then returns without an exception.
     */
    public static void decryptGcmStream(InputStream inputStream, OutputStream outputStream, String decryptImportantTag, byte[] key, byte[] initVector) throws UtilException {
        Logger2.info("AESHandler", "decrypt gcm enter");
        if (inputStream == null || outputStream == null) {
            Logger2.warn("AESHandler", "decrypt file, has null parameter");
        } else if (key == null || initVector == null) {
            Logger2.warn("AESHandler", "decrypt file, key == null || vector == null");
        } else {
            CipherInputStream cipherInputStream = null;
            try {
                try {
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // The 128-bit tag length must match the one encryptGcmStream uses. Otherwise,
                    // authentication of data written by that method fails.
                    GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, initVector);
                    cipher.init(2, new SecretKeySpec(key, "AES"), gcmParameterSpec);
                    cipherInputStream = new CipherInputStream(inputStream, cipher);
                    byte[] buffer = new byte[8192];
                    int index = 0;
                    while (true) {
                        int len = cipherInputStream.read(buffer);
                        if (len < 0 || BackupSession.isCancelled()) {
                            break;
                        }
                        outputStream.write(buffer, 0, len);
                        index += len;
                        // Unlike decryptStreamTo, this sends the running total after every chunk,
                        // whatever its size.
                        ProgressListener.sendDecryptProgress((long) index, decryptImportantTag);
                    }
                    Logger2.info("AESHandler", "decrypt gcm success");
                } catch (NoSuchAlgorithmException e) {
                    throw new UtilException("no such algorithm!!");
                } catch (IOException e) {
                    throw new UtilException("IOException happen.");
                } catch (Exception e) {
                    throw new UtilException("decrypt failed.");
                }
            } finally {
                // Runs on success, failure and cancel alike; it closes inputStream through the
                // cipher stream but never closes outputStream.
                IoUtils.closeQuietly(cipherInputStream);
            }
        }
    }

    /**
     * A null or empty input returns "" without touching the cipher. Otherwise, the UTF-8 bytes are
     * encrypted and the ciphertext is returned as hex.
     */
    public static String encryptString(String needEncrypt, String curTransformation, byte[] key, byte[] vecByte) throws UtilException {
        if (TextUtils.isEmpty(needEncrypt)) {
            return "";
        }
        try {
            byte[] plainBytes = needEncrypt.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(curTransformation, "BC");
            IvParameterSpec ivSpec = new IvParameterSpec(vecByte);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, new SecretKeySpec(key, "AES"), ivSpec);
            return HexConvert.bytesToHex(cipher.doFinal(plainBytes));
        } catch (NoSuchAlgorithmException e) {
            throw new UtilException("encrypt fail, NoSuchAlgorithmException");
        } catch (Exception e) {
            throw new UtilException("encrypt fail");
        }
    }

    /**
     * Same copy loop as decryptStreamTo, but encrypting, taking separate streams, and sending no
     * progress.
     */
    public static void encryptStream(InputStream inputStream, OutputStream outputStream, String curTransformation, byte[] key, byte[] initVector) throws UtilException {
        if (inputStream == null || outputStream == null) {
            Logger2.info("AESHandler", "inputStream or outputStream is null");
            return;
        }
        CipherInputStream cipherInputStream = null;
        try {
            try {
                Cipher cipher = Cipher.getInstance(curTransformation, "BC");
                IvParameterSpec ivSpec = new IvParameterSpec(initVector);
                cipher.init(1, new SecretKeySpec(key, "AES"), ivSpec);
                cipherInputStream = new CipherInputStream(inputStream, cipher);
                byte[] buffer = new byte[8192];
                while (true) {
                    int len = cipherInputStream.read(buffer);
                    // With a cancel, the end of the input is not reached, so the cipher's final
                    // block is never written to the output.
                    if (len < 0 || BackupSession.isCancelled()) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                }
                IoUtils.closeQuietly(cipherInputStream);
            } catch (NoSuchAlgorithmException e) {
                throw new UtilException("encrypt fail, NoSuchAlgorithmException");
            } catch (Exception e) {
                throw new UtilException("encrypt fail");
            }
        } catch (Throwable throwable) {
            IoUtils.closeQuietly(cipherInputStream);
            throw throwable;
        }
    }

    /**
     * Encrypts a stream with AES-GCM and a 128-bit tag. Through CipherInputStream, the tag is
     * added after the last ciphertext bytes when the input runs out.
     */
    public static void encryptGcmStream(InputStream inputStream, OutputStream outputStream, byte[] key, byte[] initVector) throws UtilException {
        Logger2.info("AESHandler", "encrypt gcm enter");
        if (inputStream == null || outputStream == null) {
            Logger2.warn("AESHandler", "inputStream or outputStream is null");
            return;
        }
        // Returns silently with nothing written, rather than throwing.
        if (key == null || initVector == null) {
            Logger2.warn("AESHandler", "decrypt file, key == null || vector == null");
            return;
        }
        CipherInputStream cipherInputStream = null;
        try {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, initVector);
                cipher.init(1, new SecretKeySpec(key, "AES"), gcmParameterSpec);
                cipherInputStream = new CipherInputStream(inputStream, cipher);
                byte[] buffer = new byte[8192];
                while (true) {
                    int len = cipherInputStream.read(buffer);
                    if (len < 0 || BackupSession.isCancelled()) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                }
                Logger2.info("AESHandler", "encrypt gcm success");
            } catch (NoSuchAlgorithmException e) {
                Logger2.error("AESHandler", "encrypt NoSuchAlgorithmException! ");
                throw new UtilException("no such algorithm!!");
            } catch (Exception e) {
                Logger2.error("AESHandler", "encrypt Exception! ");
                throw new UtilException("IOException happen.");
            }
        } finally {
            IoUtils.closeQuietly(cipherInputStream);
        }
    }
}
