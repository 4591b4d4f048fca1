/*
 * Runs an elliptic-curve Diffie-Hellman exchange on the brainpoolp256r1 curve through the
 * BouncyCastle provider to produce a shared secret. A single lazily created instance holds its own
 * key pair and the peer's public key. Callers call initDhKey, publish getMyPublicKey, pass the
 * peer's Base64 string to setPeerPublicKey, then call generateSecretKey. initDhKey clears any peer
 * key set earlier. Errors are logged and give empty results or leave fields unset instead of
 * throwing.
 */
package app.crypto;

import android.text.TextUtils;
import android.util.Base64;

import app.log.Logger2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreement;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

public class EcdhHandler {
    /**
     * Created together with the instance, so it is non-null only after getInstance has run. Every
     * key operation below names it explicitly.
     */
    public static BouncyCastleProvider sProvider;
    public static EcdhHandler sInstance;
    public static final Object sLock = new Object();
    public PublicKey mPublicKey;
    public PrivateKey mPrivateKey;
    /**
     * Set only when setPeerPublicKey succeeds, and cleared by resetKey.
     */
    public PublicKey mPeerPublicKey;

    public static EcdhHandler getInstance() {
        EcdhHandler ecdhHandler;
        // The lock makes creation of the instance and provider happen once, even when several
        // threads make the first call at the same time.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new EcdhHandler();
                sProvider = new BouncyCastleProvider();
            }
            ecdhHandler = sInstance;
        }
        return ecdhHandler;
    }

    public byte[] generateSecretKey() {
        // Needs both our private key and the peer key. An empty array signals any failure, so
        // callers must check the length.
        if (this.mPrivateKey == null || this.mPeerPublicKey == null) {
            Logger2.info("EcdhHandler", "generateSecretKey error, param is null");
            return new byte[0];
        }
        Logger2.info("EcdhHandler", "generateSecretKey begin");
        try {
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH", sProvider);
            keyAgreement.init(this.mPrivateKey);
            // true marks the last phase, since two-party ECDH has only one.
            keyAgreement.doPhase(this.mPeerPublicKey, true);
            Logger2.info("EcdhHandler", "generateSecretKey end");
            // The ECDH secret is the x-coordinate of the shared point, which is 32 bytes on this
            // curve.
            return keyAgreement.generateSecret();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Logger2.error("EcdhHandler", "generateSecretKey error");
            return new byte[0];
        } catch (Exception e) {
            Logger2.error("EcdhHandler", "generateSecretKey error, exception happen");
            return new byte[0];
        }
    }

    public String getMyPublicKey() {
        Logger2.info("EcdhHandler", "getMyPublicKey");
        PublicKey publicKey = this.mPublicKey;
        if (publicKey == null) {
            Logger2.error("EcdhHandler", "getMyPublicKey, key is null");
            return "";
        } else if (!(publicKey instanceof ECPublicKey)) {
            Logger2.error("EcdhHandler", "getMyPublicKey, type is wrong");
            return "";
        } else {
            // Compressed encoding of the public point
            return Base64.encodeToString(((ECPublicKey) publicKey).getQ().getEncoded(true), 2);
        }
    }

    public void initDhKey() {
        Logger2.info("EcdhHandler", "initDhKey begin");
        // Clearing first means a failure below leaves all three keys null, and it drops any peer
        // key from an earlier exchange.
        resetKey();
        try {
            // Adding a provider that is already installed has no effect, so calling this again
            // does not add a second copy.
            Security.addProvider(sProvider);
            ECParameterSpec dhParameterSpec = ECNamedCurveTable.getParameterSpec("brainpoolp256r1");
            if (dhParameterSpec == null) {
                Logger2.error("EcdhHandler", "setPeerPublicKey error, parameterSpec is null");
                return;
            }
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("ECDH", sProvider);
            // Keys are generated with the secure random source from RandomBytes.
            keyGen.initialize(dhParameterSpec, RandomBytes.getSecureRandom());
            KeyPair keyPair = keyGen.generateKeyPair();
            this.mPublicKey = keyPair.getPublic();
            this.mPrivateKey = keyPair.getPrivate();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            Logger2.error("EcdhHandler", "init DH error, no such algorithm");
        } catch (Exception e) {
            Logger2.error("EcdhHandler", "init DH error, exception happen");
        }
        Logger2.info("EcdhHandler", "initDhKey end");
    }

    public final void resetKey() {
        Logger2.info("EcdhHandler", "resetKey");
        this.mPeerPublicKey = null;
        this.mPublicKey = null;
        this.mPrivateKey = null;
    }

    public void setPeerPublicKey(String publicKey) {
        Logger2.info("EcdhHandler", "setPeerPublicKey");
        if (TextUtils.isEmpty(publicKey)) {
            Logger2.error("EcdhHandler", "setPeerPublicKey, key is null");
            return;
        }
        try {
            // Decodes with the same NO_WRAP flag that getMyPublicKey uses. A malformed string
            // throws IllegalArgumentException, which is caught below.
            byte[] publicKeyByte = Base64.decode(publicKey, 2);
            ECParameterSpec dhParameterSpec = ECNamedCurveTable.getParameterSpec("brainpoolp256r1");
            if (dhParameterSpec == null) {
                Logger2.error("EcdhHandler", "setPeerPublicKey error, parameterSpec is null");
                return;
            }
            // decodePoint accepts compressed or uncompressed encodings and rejects bytes that do
            // not form a point on the curve.
            ECPublicKeySpec keySpec = new ECPublicKeySpec(dhParameterSpec.getCurve().decodePoint(publicKeyByte), dhParameterSpec);
            // Assigned only on success, so after any failure the previous peer key, if there was
            // one, stays in place.
            this.mPeerPublicKey = KeyFactory.getInstance("ECDH", sProvider).generatePublic(keySpec);
        } catch (IllegalArgumentException e) {
            Logger2.error("EcdhHandler", "setPeerPublicKey error, bad base64");
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Logger2.error("EcdhHandler", "setPeerPublicKey error");
        } catch (Exception e) {
            Logger2.error("EcdhHandler", "setPeerPublicKey error, exception happen");
        }
    }
}
