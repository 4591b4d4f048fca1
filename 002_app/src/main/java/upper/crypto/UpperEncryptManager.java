/*
 * Holds one session's key material in a single shared instance: three salts, a master and a
 * derived key from a PIN, a socket key and IV, and a key hashed from the QR password. Salts come
 * from init (random) or updateSalts (received). generateKeys then derives masterKey from the first
 * salt and derivedKey from the second, and initSocketKeyLowVersion derives socketKey from
 * masterKey and the third salt. setSocketKey can install a socket key directly instead.
 * hashWithKey and verify run an HMAC under derivedKey, the socket message methods use AES-GCM
 * under socketKey, and onPeerFlags merges both sides' capability bits into the switches. Missing
 * input or keys yield "" or false.
 */
package upper.crypto;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.context.BackupServiceContext;
import app.crypto.AesGcmEncrypter;
import app.crypto.AlgorithmFactory;
import app.crypto.HmacUtils;
import app.crypto.MacUtil;
import app.crypto.RandomBytes;
import app.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpperEncryptManager {

    /**
     * The fields are public and mutable, so every caller reads and writes the same state through
     * this one instance.
     */
    public static UpperEncryptManager instance = new UpperEncryptManager();

    public String firstSalt;

    public String secondSalt;

    public String thirdSalt;

    public byte[] masterKey;

    public byte[] derivedKey;

    public byte[] socketKey; // socket通道key

    public byte[] socketIv; // socket通道加密初始化向量

    public byte[] qrKey; // 二维码PWD派生的key，用于解密设备信息

    /**
     * Changed only through setEncryptSocket, and cleared again by init and reset.
     */
    public AtomicBoolean socketEncrypted = new AtomicBoolean(false);

    public AtomicBoolean socketKeyChosen = new AtomicBoolean(false);

    /**
     * Set by chooseBelbeLorSwitchKey; while true, canUseSocketEncryption also needs
     * socketKeyChosen.
     */
    public AtomicBoolean belbeLorSwitch = new AtomicBoolean(false);

    public AtomicBoolean pbkdf2Switch = new AtomicBoolean(false);

    /**
     * Computed once at construction: 11 below API 23 (3 | 8), otherwise 9 (1 | 8), because
     * supportsBelbeLor always returns false.
     */
    public int selfFlags = buildSelfFlags();

    /**
     * Zero until onPeerFlags stores the peer's bits.
     */
    public int peerFlags;

    public static UpperEncryptManager getInstance() {
        return instance;
    }

    public static boolean isLegacyVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    // 更新盐值
    public void updateSalts(ArrayList<String> salts) {
        Logger.info("UpperEncryptManager", "updateSalts");
        // Fewer than three salts leave the current salts untouched; entries past the third are
        // ignored.
        if (salts == null || salts.size() < 3) {
            Logger.error("UpperEncryptManager", "updateSalts error");
            return;
        }
        firstSalt = salts.get(0);
        secondSalt = salts.get(1);
        thirdSalt = salts.get(2);
    }

    // 用派生密钥验证
    public boolean verify(String data, String hash) {
        // Without this derivedKey check, a null key would make hashWithKey return "", which would
        // then match an empty hash.
        if (data == null || hash == null || derivedKey == null) {
            return false;
        }
        // isEqual compares the two Base64 texts as bytes, in time that does not depend on where
        // they first differ.
        return MessageDigest.isEqual(hashWithKey(data).getBytes(StandardCharsets.UTF_8),
                hash.getBytes(StandardCharsets.UTF_8));
    }

    // 用派生密钥哈希
    public String hashWithKey(String data) {
        if (data == null) {
            return "";
        }
        if (derivedKey == null) {
            return "";
        }
        // The HMAC runs over the UTF-8 bytes; NO_WRAP keeps the Base64 result on one line, so it
        // compares exactly in verify.
        byte[] hmac = HmacUtils.hmacRaw(derivedKey, data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(hmac, Base64.NO_WRAP);
    }

    // 使用socketKey解密socket消息
    public String decryptSocketMessage(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        // Only the key is checked; unlike encryptSocketMessage, decryption does not read socketIv.
        if (socketKey == null || socketKey.length == 0) {
            Logger.error("UpperEncryptManager", "decryptSocketMessage error, mSocketKey is empty");
            return "";
        }
        return AesGcmEncrypter.decryptGcmBase64(encrypted, socketKey);
    }

    // 使用socketKey加密socket消息
    public String encryptSocketMessage(String handshakeData) {
        // Only null is refused, so an empty string is still encrypted, unlike
        // decryptSocketMessage, which returns "" for empty input.
        if (handshakeData == null) {
            return "";
        }
        if (socketKey == null || socketKey.length == 0) {
            Logger.error("UpperEncryptManager", "encryptSocketMessage error, mSocketKey is empty");
            return "";
        }
        // Both socket key setters fill socketIv; the stored value is checked here but replaced
        // below, not used.
        if (socketIv == null || socketIv.length == 0) {
            Logger.error("UpperEncryptManager", "encryptSocketMessage error, mSocketIv is empty");
            return "";
        }
        // A fresh 12-byte IV for each message, kept in socketIv as the latest one used.
        byte[] iv = RandomBytes.randomBytes(12);
        socketIv = iv;
        return AesGcmEncrypter.encryptGcmBase64(handshakeData, socketKey, iv);
    }

    /**
     * Takes the password the QR code carried; the device info the other phone sends with it is
     * decrypted with its SHA-256 as the AES key.
     */
    public void setKey(String password) {
        // A null password leaves qrKey null, so decrypt then logs and returns "". The same
        // password also goes to generateKeys as the PIN, using whichever salts are current.
        qrKey = password == null ? null : RandomBytes.digest(password.getBytes(StandardCharsets.UTF_8));
        generateKeys(password);
    }

    /**
     * Decrypts a message laid out as AesGcmEncrypter writes it; "" without a key or on failure.
     */
    public String decrypt(String encrypted) {
        if (qrKey == null) {
            Logger.error("UpperEncryptManager", "decrypt error, no key");
            return "";
        }
        return AesGcmEncrypter.decryptGcmBase64(encrypted, qrKey);
    }

    // 生成派生密钥
    public void generateKeys(String pin) {
        Logger.info("UpperEncryptManager", "generateKeys begin");
        // Each salt feeds one key: the first gives masterKey, the second derivedKey, and the third
        // later gives socketKey from masterKey. All use 10000 as the count.
        masterKey = MacUtil.deriveKey(pin, firstSalt, 10000);
        derivedKey = MacUtil.expandKey(masterKey, secondSalt, 10000);
        Logger.info("UpperEncryptManager", "generateKeys end");
    }

    // 获取盐值
    public ArrayList<String> getSalts() {
        Logger.info("UpperEncryptManager", "getSalts");
        // The order matches what updateSalts reads, so this list fed to updateSalts restores the
        // same three salts; unset salts appear as null entries.
        ArrayList<String> salts = new ArrayList<>();
        salts.add(firstSalt);
        salts.add(secondSalt);
        salts.add(thirdSalt);
        return salts;
    }

    public int getSelfFlags() {
        return selfFlags;
    }

    // 标志位：2 PBKDF2，4 BelbeLor，8 PBKDF2 算法
    public final int computeSelfFlags() {
        if (supportsBelbeLor()) {
            return 5;
        } else if (isLegacyVersion()) {
            return 3;
        }
        return 1;
    }

    public void init() {
        Logger.info("UpperEncryptManager", "init");
        // Each session gets three new 32-character salts. The switches are cleared, but keys and
        // peerFlags keep their values.
        firstSalt = RandomBytes.randomString(32);
        secondSalt = RandomBytes.randomString(32);
        thirdSalt = RandomBytes.randomString(32);

        socketEncrypted.set(false);
        socketKeyChosen.set(false);
        belbeLorSwitch.set(false);
        pbkdf2Switch.set(false);
    }

    // 初始化socket key,用于socket通信的加密
    public void initSocketKeyLowVersion() {
        Logger.info("UpperEncryptManager", "initSocketKey low version");
        // masterKey exists only after generateKeys, so this does nothing until that has run.
        if (thirdSalt == null || masterKey == null) {
            Logger.error("UpperEncryptManager", "initSocketKey error, param is empty");
            return;
        }
        socketKey = MacUtil.expandKey(masterKey, thirdSalt, 10000);
        socketIv = RandomBytes.randomBytes(12);
    }

    public void setSocketKey(byte[] socketKeyBytes){
        // Null or empty input keeps the current key and IV; otherwise the array is stored by
        // reference, not copied.
        if (socketKeyBytes == null || socketKeyBytes.length == 0) {
            Logger.error("UpperEncryptManager", "initSocketKey error, param is empty");
            return;
        }
        socketKey = socketKeyBytes;
        socketIv = RandomBytes.randomBytes(12);
    }

    public boolean isBelbeLorSwitch() {
        return belbeLorSwitch.get();
    }

    public boolean isPbkdf2Switch() {
        return pbkdf2Switch.get();
    }

    public boolean isEncryptSocket() {
        // Logs the AtomicBoolean object itself, not the value read on the next line.
        Logger.debug("UpperEncryptManager", "isEncryptSocket ", socketEncrypted);
        return socketEncrypted.get();
    }

    /**
     * False only when BelbeLor was negotiated and no socket key has been chosen yet.
     */
    public boolean canUseSocketEncryption() {
        return !belbeLorSwitch.get() || socketKeyChosen.get();
    }

    public final boolean supportsBelbeLor() {
        return false;
    }

    /**
     * Only the first two salts are cleared; thirdSalt, peerFlags, selfFlags and all key arrays
     * keep their values.
     */
    public void reset() {
        Logger.info("UpperEncryptManager", "reset");
        firstSalt = null;
        secondSalt = null;
        socketEncrypted.set(false);
        socketKeyChosen.set(false);
        belbeLorSwitch.set(false);
        pbkdf2Switch.set(false);
    }

    public void setSocketKeyChosen(boolean value) {
        socketKeyChosen.set(value);
    }
    public void setEncryptSocket(boolean value) {
        Logger.infoValues("UpperEncryptManager", "setEncryptSocket ", value);
        socketEncrypted.set(value);
    }

    public final int buildSelfFlags() {
        return computeSelfFlags() | 8;
    }

    /**
     * With selfFlags as built (9 or 11), bit 4 is never set, so belbeLorSwitch ends false whatever
     * the peer sends.
     */
    public final void chooseBelbeLorSwitchKey() {
        // BelbeLor is used only if both sides set bit 4.
        boolean isSelfUseBelbeLor = (selfFlags & 4) != 0;
        boolean isPeerUseBelbeLor = (peerFlags & 4) != 0;
        belbeLorSwitch.set(isSelfUseBelbeLor && isPeerUseBelbeLor);
        Logger.infoValues("UpperEncryptManager", "isChooseBelbeLorSwitchKey, isSelfUseBelbeLor ", isSelfUseBelbeLor,
                ", isPeerUseBelbeLor ", isPeerUseBelbeLor);
    }

    /**
     * Example: self 9 with peer 1 gives false; self 11, or peer 11, gives true.
     */
    public final void choosePbkdf2SwitchKey() {
        // Unlike BelbeLor, either side setting bit 2 is enough.
        boolean isSelfUsePdkdf2 = (selfFlags & 2) != 0;
        boolean isPeerUsePdkdf2 = (peerFlags & 2) != 0;
        pbkdf2Switch.set(isSelfUsePdkdf2 || isPeerUsePdkdf2);
        Logger.infoValues("UpperEncryptManager", "isChoosePbkdf2SwitchKey, isSelfUsePdkdf2 ",
                isSelfUsePdkdf2, ", isPeerUsePdkdf2 ", isPeerUsePdkdf2);
    }

    /**
     * Both sides need bit 8, which selfFlags always has as built; if either lacks it,
     * AlgorithmFactory is not called at all.
     */
    public final void setPbkdf2Algorithm() {
        boolean self = (selfFlags & 8) != 0;
        boolean peer = (peerFlags & 8) != 0;
        Logger.infoValues("UpperEncryptManager", "setPbkdf2Algorithm, self ", self, ", peer ", peer);
        if (self && peer) {
            AlgorithmFactory.setAlgorithm(
                    BackupServiceContext.getContext(),
                    2,
                    2);
        }
    }

    //接收对方标志
    //peer: flags
    public void onPeerFlags(int flags) {
        // Store peerFlags before the choosers run, because all three read it. For example, self 9
        // and peer 11 give BelbeLor off, PBKDF2 on, and the algorithm set.
        peerFlags = flags;
        chooseBelbeLorSwitchKey();
        choosePbkdf2SwitchKey();
        setPbkdf2Algorithm();
    }

}
