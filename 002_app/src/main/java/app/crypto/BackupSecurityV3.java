/*
 * Implements the backup stream cipher and a per-file 128-character check value. Both stream
 * methods turn the password and salt into a hex key through AesCipherHelper.createHash, using the
 * algorithm chosen from the shared backup service context, then run AES in CTR mode with the
 * hex-decoded IV. encryptFileKey builds the check value for an existing file and validateFile
 * recomputes it. The innerCtr flag picks one of two schemes and must be the same on both sides. A
 * static block loads three configured key parts, and deriveKey joins them to built-in prefixes.
 */
package app.crypto;

import android.content.Context;

import app.context.BackupServiceContext;
import app.json2.UtilException;
import app.log.Logger2;
import app.util3.IoUtils;

import com.huawei.android.backup.service.utils.BackupUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class BackupSecurityV3 implements BackupCrypto {
    /**
     * Filled once by the static block from the BC_1_4, BC_2_4 and BC_3_4 properties, then appended
     * to a literal prefix in deriveKey.
     */
    public static String sPart1;
    public static String sPart2;
    public static String sPart3;

    static {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            // A leading separator makes getResourceAsStream resolve the path from the classpath
            // root rather than from this class's package.
            String filePath = File.separator + "assets" + File.separator + "configParam" + File.separator + "clone.properties";
            in = BackupSecurityV3.class.getResourceAsStream(filePath);
            properties.load(in);
        } catch (IOException e) {
            Logger2.error("BackupSecurityV3", "get clone.properties failed");
        } finally {
            IoUtils.closeQuietly(in);
        }
        // When the file cannot be read the defaults apply and each part is empty, so deriveKey
        // returns null unless the prefixes alone decode to 32 bytes.
        sPart1 = properties.getProperty("BC_1_4", "");
        sPart2 = properties.getProperty("BC_2_4", "");
        sPart3 = properties.getProperty("BC_3_4", "");
    }

    @Override
    public void encryptStream(String backupPassword, InputStream in, OutputStream out, String salt, String iv) throws UtilException {
        // Encryption and decryption derive the key the same way, so a backup decrypts only when
        // the password, salt and context-selected algorithm all match the ones used here.
        AesCipher.encryptStream(in, out, "AES/CTR/NoPadding", HexConvert.hexToBytes(AesCipherHelper.createHash(backupPassword, salt, AlgorithmFactory.selectAlgorithm(BackupServiceContext.getContext()))), HexConvert.hexToBytes(iv));
    }

    @Override
    public void decryptStream(String backupPassword, StreamPair in, String salt, String iv, String nonce) throws UtilException {
        // The nonce is passed to AesCipher unchanged; every other argument is prepared exactly as
        // in encryptStream.
        AesCipher.decryptStreamTo(in, "AES/CTR/NoPadding", HexConvert.hexToBytes(AesCipherHelper.createHash(backupPassword, salt, AlgorithmFactory.selectAlgorithm(BackupServiceContext.getContext()))), HexConvert.hexToBytes(iv), nonce);
    }

    // Mixes the built-in key parts with the configured ones into the final key.
    public String deriveKey() {
        String hexStr1 = new StringBuffer("KEY_PART_1A_PLACEHOLDER").append("KEY_PART_1B_PLACEHOLDER").append("KEY_PART_1C_PLACEHOLDER").append(sPart1).toString();
        String hexStr2 = new StringBuffer("KEY_PART_2A_PLACEHOLDER").append("KEY_PART_2B_PLACEHOLDER").append("KEY_PART_2C_PLACEHOLDER").append(sPart2).toString();
        String hexStr3 = new StringBuffer("KEY_PART_3A_PLACEHOLDER").append("KEY_PART_3B_PLACEHOLDER").append("KEY_PART_3C_PLACEHOLDER").append(sPart3).toString();
        byte[] roundKey1Bytes = HexConvert.hexToBytes(hexStr1);
        byte[] roundKey2Bytes = HexConvert.hexToBytes(hexStr2);
        byte[] roundKey3Bytes = HexConvert.hexToBytes(hexStr3);
        // Each part must decode to exactly 32 bytes, because the loops below index positions 0 to
        // 31 of all three arrays.
        if (roundKey1Bytes.length != 32 || roundKey2Bytes.length != 32 || roundKey3Bytes.length != 32) {
            return null;
        }
        for (int i = 0; i < 32; i++) {
            // The byte cast drops the bit that is shifted out: 0x81 << 1 is 0x102, which is stored
            // as 0x02.
            roundKey1Bytes[i] = (byte) (roundKey1Bytes[i] << 1);
        }
        for (int i = 0; i < 32; i++) {
            roundKey1Bytes[i] = (byte) (roundKey1Bytes[i] ^ roundKey2Bytes[i]);
        }
        byte[] mixedBytes = RandomBytes.hash(roundKey1Bytes);
        if (mixedBytes == null || mixedBytes.length == 0) {
            return null;
        }
        for (int i = 0; i < 32; i++) {
            // Bytes are signed, so the shift copies the sign bit: 0x81 (-127) >> 1 gives -64,
            // which is stored as 0xC0.
            mixedBytes[i] = (byte) (mixedBytes[i] >> 1);
        }
        for (int i = 0; i < 32; i++) {
            mixedBytes[i] = (byte) (mixedBytes[i] ^ roundKey3Bytes[i]);
        }
        // The second hash, hex-encoded, is the returned key. A null from either hash returns null.
        byte[] resultBytes = RandomBytes.hash(mixedBytes);
        if (resultBytes == null) {
            return null;
        }
        return HexConvert.bytesToHex(resultBytes);
    }

    // The blob is the 64-char HMAC of the file followed by the 64-char inner value.
    public final String createKeyBlob(String backupPassword, String salt, boolean test) {
        String inner;
        // With test set, the inner half is fixed so the blob is repeatable; otherwise it is
        // random.
        if (test) {
            inner = "3dedd4b36977d3d78d32b31712362dfbf4a3042ee2d2d8ee20fbb7e07275ee82";
        } else {
            inner = RandomBytes.randomHex(32);
        }
        if (inner == null) {
            return null;
        }
        // backupPassword is hex-decoded to form the HMAC key, so this scheme expects the password
        // as a hex string. verifyKeyBlob repeats this step using the stored inner half.
        String key = HmacUtils.hmacString(inner, HexConvert.hexToBytes(backupPassword));
        if (key == null) {
            return null;
        }
        // salt receives the file path from encryptFileKey, and the result becomes the first half
        // of the blob.
        String outer = HmacUtils.hmacFile(key, salt);
        if (outer == null) {
            return null;
        }
        String blob = new StringBuffer(outer).append(inner).toString();
        // Protects the layout that verifyKeyBlob splits at character 64; if either part has any
        // other length, the method returns null.
        if (blob.length() != 128) {
            return null;
        }
        return blob;
    }

    public final String createEncryptedKey(Context context, String backupPassword, String salt) {
        // k2 is stored in clear as the second half, so verifyKeyBlobWithContext can rerun
        // createHash with it as the salt.
        String k2 = RandomBytes.randomHex(32);
        if (k2 == null) {
            return null;
        }
        // Selects the algorithm from the caller's context, unlike the stream methods, which read
        // the shared service context.
        String inner = AesCipherHelper.createHash(backupPassword, k2, AlgorithmFactory.selectAlgorithm(context));
        if (inner == null) {
            return null;
        }
        String outer = HmacUtils.hmacFile(inner, salt);
        if (outer == null) {
            return null;
        }
        String blob = new StringBuffer(outer).append(k2).toString();
        if (blob.length() != 128) {
            return null;
        }
        return blob;
    }

    public String encryptFileKey(Context context, String backupPassword, String fileName, boolean innerCtr, boolean test) {
        // Returns null for an empty password or path, a null context, or a path that is not an
        // existing regular file.
        if (BackupUtils.isAnyEmpty(backupPassword, fileName) || context == null) {
            return null;
        }
        File keyFile = new File(fileName);
        if (!keyFile.exists() || !keyFile.isFile()) {
            Logger2.error("BackupSecurityV3", "file exists.");
            return null;
        } else if (innerCtr) {
            return createEncryptedKey(context, backupPassword, fileName);
        } else {
            return createKeyBlob(backupPassword, fileName, test);
        }
    }

    public final boolean verifyKeyBlob(String backupPassword, String fileKey, String salt) {
        // Rejects any value that is not exactly 128 characters before splitting it.
        if (fileKey == null || fileKey.length() != 128) {
            return false;
        }
        String expect = fileKey.substring(0, 64);
        String kek = fileKey.substring(64, 128);
        String outKey = HmacUtils.hmacString(kek, HexConvert.hexToBytes(backupPassword));
        if (outKey == null) {
            return false;
        }
        String result = HmacUtils.hmacFile(outKey, salt);
        if (result == null) {
            return false;
        }
        // Both halves are hex-decoded and compared as bytes. A different password, file or inner
        // half gives false.
        return RandomBytes.isEqual(HexConvert.hexToBytes(expect), HexConvert.hexToBytes(result));
    }

    public final boolean verifyKeyBlobWithContext(Context context, String backupPassword, String fileKey, String salt) {
        if (fileKey == null || fileKey.length() != 128) {
            return false;
        }
        String expect = fileKey.substring(0, 64);
        // The stored second half is the random salt from createEncryptedKey, and the algorithm
        // selected from this context must match the one used then.
        String inKey = AesCipherHelper.createHash(backupPassword, fileKey.substring(64, 128), AlgorithmFactory.selectAlgorithm(context));
        if (inKey == null) {
            return false;
        }
        String result = HmacUtils.hmacFile(inKey, salt);
        if (result == null) {
            return false;
        }
        return RandomBytes.isEqual(HexConvert.hexToBytes(expect), HexConvert.hexToBytes(result));
    }

    /**
     * checkSum is the 128-character value from encryptFileKey and fileName is the same path. A
     * null context returns false before either check runs.
     */
    public boolean validateFile(Context context, String backupPassword, String fileName, String checkSum, boolean innerCtr) {
        if (context == null) {
            Logger2.error("BackupSecurityV3", "validateFile context is null");
            return false;
        } else if (innerCtr) {
            return verifyKeyBlobWithContext(context, backupPassword, checkSum, fileName);
        } else {
            return verifyKeyBlob(backupPassword, checkSum, fileName);
        }
    }
}
