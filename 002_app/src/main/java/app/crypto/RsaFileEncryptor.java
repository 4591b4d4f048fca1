/*
 * Provides two kinds of encryption: static RSA-OAEP encryption of a string with a public key read
 * from an app asset, and instance methods that run a BackupCrypto algorithm from a source file
 * into a target file. initPublicKey must run before encrypt, because the key lives in the shared
 * static publicKey and encrypt returns its error string while it is null. The file methods open
 * both streams, hand them to the algorithm and report the result of closing them; the failure
 * paths that return false or rethrow close the streams too.
 */
package app.crypto;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import app.json2.UtilException;
import app.log.Logger2;
import app.util3.IoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaFileEncryptor {

    private static final String LOG_TAG = "Encrypt";
    /**
     * Shared by all callers and replaced on each initPublicKey; null until then, and also when
     * loading fails.
     */
    public static RSAPublicKey publicKey;

    /**
     * Set only when the constructor gets 11; otherwise null, which makes both file methods return
     * false at once.
     */
    public BackupCrypto algorithm;

    public RsaFileEncryptor(int algorithmSpec) {
        if (algorithmSpec == 11) {
            algorithm = AlgorithmFactory.createAlgorithm();
        }
    }

    public static void initPublicKey(Context context) {
        Logger2.info(LOG_TAG, "initRSA start ");
        publicKey = loadPublicKey(context);
    }

    public static RSAPublicKey loadPublicKey(Context context) {
        if (context == null) {
            return null;
        }
        AssetManager assetManager = context.getAssets();
        InputStream mInputStream = null;
        InputStreamReader mInputStreamReader = null;
        BufferedReader mBufferedReader = null;
        StringBuilder builder = new StringBuilder();

        try {
            // Empty lines and lines starting with '-' (such as PEM BEGIN/END markers) are skipped;
            // the remaining Base64 lines are joined with '\r' before decoding.
            mInputStream = assetManager.open("publickey.txt");
            mInputStreamReader = new InputStreamReader(mInputStream, "UTF-8");
            mBufferedReader = new BufferedReader(mInputStreamReader);
            String line;
            while ((line = mBufferedReader.readLine()) != null) {
                if (line.isEmpty() || line.charAt(0) == '-') {
                    continue;
                }
                builder.append(line);
                builder.append('\r');
            }
        } catch (IOException e) {
            // A read failure is only logged; whatever was collected so far still goes to the
            // decode step below.
            Logger2.error(LOG_TAG, "get publickey error");
        } finally {
            IoUtils.closeQuietly(mBufferedReader);
            IoUtils.closeQuietly(mInputStreamReader);
            IoUtils.closeQuietly(mInputStream);
        }

        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            // The decoded bytes are parsed as an X.509 SubjectPublicKeyInfo; malformed Base64
            // surfaces as IllegalArgumentException and is caught below.
            PublicKey key = factory.generatePublic(new X509EncodedKeySpec(
                    Base64.decode(builder.toString(), Base64.DEFAULT)));
            if (key instanceof RSAPublicKey) {
                return (RSAPublicKey) key;
            }

        } catch (NoSuchAlgorithmException e) {
            Logger2.error(LOG_TAG, "NoSuchAlgorithmException occurred");
        } catch (InvalidKeySpecException e) {
            Logger2.error(LOG_TAG, "InvalidKeySpecException occurred");
        } catch (IllegalArgumentException e) {
            Logger2.error(LOG_TAG, "illegal argument");
        }

        return null;
    }

    /**
     * On a missing key, null input or any exception this returns the literal "encrypt log error"
     * rather than throwing, so callers must compare against that string.
     */
    public static String encrypt(String logString) {
        if (publicKey == null || logString == null) {
            return "encrypt log error";
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] logByte = logString.getBytes("UTF-8");
            if (logByte == null) {
                return "encrypt log error";
            }
            // One RSA-OAEP operation can only take a limited amount of plaintext, so each doFinal
            // call handles one piece and yields one ciphertext block of the key's length; the
            // blocks are concatenated in order.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cache;
            int leftLength = logByte.length;
            int offset = 0;
            // encrypt in blocks of at most 373 bytes
            for (int i = 1; leftLength - offset > 0; i++) {
                // leftLength is the total length, not what remains, and offset is recomputed as i
                // * 373. For 800 bytes: offset 0 takes 373, offset 373 takes 373, offset 746 takes
                // 54, then offset 1119 passes 800 and the loop stops.
                if ((leftLength - offset) > 373) {
                    cache = cipher.doFinal(logByte, offset, 373);
                } else {
                    cache = cipher.doFinal(logByte, offset, leftLength - offset);
                }
                outputStream.write(cache, 0, cache.length);
                offset = i * 373;
            }
            byte[] encryptByte = outputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output, so the result may span several
            // lines.
            return Base64.encodeToString(encryptByte, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            Logger2.error(LOG_TAG, "encryptFile UnsupportedEncodingException");
            return "encrypt log error";
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(LOG_TAG, "encryptFile NoSuchAlgorithmException");
            return "encrypt log error";
        } catch (NoSuchPaddingException e) {
            Logger2.error(LOG_TAG, "encryptFile NoSuchPaddingException");
            return "encrypt log error";
        } catch (InvalidKeyException e) {
            Logger2.error(LOG_TAG, "encryptFile InvalidKeyException");
            return "encrypt log error";
        } catch (IllegalBlockSizeException e) {
            Logger2.error(LOG_TAG, "encryptFile IllegalBlockSizeException");
            return "encrypt log error";
        } catch (BadPaddingException e) {
            Logger2.error(LOG_TAG, "encryptFile BadPaddingException");
            return "encrypt log error";
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "encryptFile Exception");
            return "encrypt log error";
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Reads sourceFilePath and writes the algorithm's output to encryptFilePath, which is created
     * or truncated before decryption starts; the algorithm receives both streams in a StreamPair
     * plus that path, and iv1 and iv2 are passed through unchecked.
     */
    public boolean decryptFile(String sourceFilePath, String encryptFilePath, String key, String iv1,
            String iv2) {
        if (sourceFilePath == null || encryptFilePath == null ||
                key == null || algorithm == null) {
            Logger2
                    .error(LOG_TAG, "sourceFilePath: " + sourceFilePath + "  encryptFilePath: "
                            + encryptFilePath + "  key is null? " + (key == null)
                            + "  mAlgorithm is null? " + (algorithm == null));
            return false;
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFilePath);
            outputStream = new FileOutputStream(encryptFilePath);
            StreamPair streamPair = new StreamPair(inputStream, outputStream);
            algorithm.decryptStream(key, streamPair, iv1, iv2, encryptFilePath);
        } catch (IOException e) {
            Logger2.error(LOG_TAG, "decryptFile Exception, NoSuchAlgorithm");
            // With no finally block, each handled failure closes both streams itself and returns
            // false whatever the close reports.
            CryptoUtils.closeStreams(inputStream, outputStream);
            return false;
        } catch (UtilException e) {
            Logger2.error(LOG_TAG, "decryptFile Exception");
            CryptoUtils.closeStreams(inputStream, outputStream);
            return false;
        } catch (Throwable e) {
            CryptoUtils.closeStreams(inputStream, outputStream);
            throw e;
        }
        // the result of closing both streams is the result of the operation
        return CryptoUtils.closeStreams(inputStream, outputStream);
    }

    /**
     * Same shape as decryptFile, but the two streams go to encryptStream separately; the target
     * file is opened before encryption begins, so a failure can leave it partly written.
     */
    public boolean encryptFile(String sourceFilePath, String encryptFilePath, String key, String iv1,
            String iv2) {
        if (sourceFilePath == null || encryptFilePath == null ||
                key == null || algorithm == null) {
            Logger2
                    .error(LOG_TAG, "sourceFilePath: " + sourceFilePath + "  encryptFilePath: "
                            + encryptFilePath + "  key is null? " + (key == null)
                            + "  mAlgorithm is null? " + (algorithm == null));
            return false;
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFilePath);
            outputStream = new FileOutputStream(encryptFilePath);

            algorithm.encryptStream(key, inputStream, outputStream, iv1, iv2);
        } catch (IOException e) {
            Logger2.error(LOG_TAG, "encryptFile IOException");
            CryptoUtils.closeStreams(inputStream, outputStream);
            return false;
        } catch (UtilException e) {
            Logger2.error(LOG_TAG, "encryptFile Exception");
            CryptoUtils.closeStreams(inputStream, outputStream);
            return false;
        } catch (Throwable e) {
            CryptoUtils.closeStreams(inputStream, outputStream);
            throw e;
        }
        // the result of closing both streams is the result of the operation
        return CryptoUtils.closeStreams(inputStream, outputStream);
    }
}
