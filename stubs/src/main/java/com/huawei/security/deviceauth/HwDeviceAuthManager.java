package com.huawei.security.deviceauth;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device maker's device authentication service, which binds two devices that
 * share a PIN. Here the service lives in this process: it connects at once and registers any
 * user. A bind is a key agreement (X25519) whose transcript both ends confirm with a key derived
 * from the PIN (PBKDF2), so only devices holding the same PIN agree, and both get the same session
 * key. Its messages are text for the caller's link: the binder's onDataTransmit sends "1:key",
 * the peer (asked through onReceiveRequest for its PIN) answers "2:key:tag", the binder confirms
 * with "3:tag"; each end's processReceivedData takes what the other sent. Accepted calls answer
 * -2147483642.
 */
public class HwDeviceAuthManager {
    private static final int ACCEPTED = -2147483642;
    private static final int FAILED = -1;

    private final HwDevAuthConnectionCallback connection;
    private OperationParameter parameter;
    private KeyPair ownKey;
    private Provider provider;
    private String pin;
    private int keyLength;
    private byte[] key;

    private HwDeviceAuthManager(HwDevAuthConnectionCallback connection) {
        this.connection = connection;
    }

    public static HwDeviceAuthManager getInstance(Context context, HwDevAuthConnectionCallback callback) {
        return new HwDeviceAuthManager(callback);
    }

    public void connectDeviceAuthService() {
        if (connection != null) {
            connection.onServiceConnected();
        }
    }

    public void disconnectDeviceAuthService() {
        if (connection != null) {
            connection.onServiceDisconnected();
        }
    }

    public int registerNewUser(UserInfo userInfo, int flags, String token, String extra) {
        return 0;
    }

    public synchronized int bindPeer(OperationParameter parameter, String pinCode, int keyLength) {
        if (parameter == null || pinCode == null) {
            return FAILED;
        }
        start(parameter, pinCode, keyLength);
        transmit("1:" + encode(ownKey.getPublic().getEncoded()));
        return ACCEPTED;
    }

    public synchronized int unBindPeer(OperationParameter parameter) {
        if (parameter == null) {
            return FAILED;
        }
        key = null;
        parameter.getCallbackHandler().onOperationFinished(parameter.getSessionId(), OperationCode.UNBIND, 0, null);
        return ACCEPTED;
    }

    public synchronized int processReceivedData(OperationParameter parameter, byte[] data) {
        if (parameter == null || data == null) {
            return FAILED;
        }
        String[] parts = new String(data, StandardCharsets.UTF_8).trim().split(":");
        try {
            if ("1".equals(parts[0]) && parts.length == 2) {
                ConfirmParams answer = parameter.getCallbackHandler().onReceiveRequest(parameter.getSessionId(),
                    OperationCode.BIND);
                if (answer == null || answer.confirmation != ACCEPTED || answer.pinCode == null) {
                    return finish(parameter, FAILED);
                }
                start(parameter, answer.pinCode, answer.keyLength);
                PublicKey binderKey = decodeKey(parts[1]);
                agree(binderKey, binderKey, ownKey.getPublic());
                transmit("2:" + encode(ownKey.getPublic().getEncoded()) + ":" + encode(tag("peer")));
            } else if ("2".equals(parts[0]) && parts.length == 3 && this.parameter == parameter) {
                PublicKey peerKey = decodeKey(parts[1]);
                agree(peerKey, ownKey.getPublic(), peerKey);
                if (!MessageDigest.isEqual(tag("peer"), decode(parts[2]))) {
                    return finish(parameter, FAILED);
                }
                transmit("3:" + encode(tag("binder")));
                return finish(parameter, 0);
            } else if ("3".equals(parts[0]) && parts.length == 2 && this.parameter == parameter && key != null) {
                return finish(parameter, MessageDigest.isEqual(tag("binder"), decode(parts[1])) ? 0 : FAILED);
            } else {
                return FAILED;
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return finish(parameter, FAILED);
        }
        return ACCEPTED;
    }

    private void start(OperationParameter parameter, String pinCode, int length) {
        this.parameter = parameter;
        this.pin = pinCode;
        this.keyLength = length;
        this.key = null;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("X25519");
            provider = generator.getProvider();
            ownKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("no X25519", e);
        }
    }

    /** The shared key: the agreed secret under a key stretched from the PIN and both public keys. */
    private void agree(PublicKey peer, PublicKey binderKey, PublicKey peerKey) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("X25519", provider);
        agreement.init(ownKey.getPrivate());
        agreement.doPhase(peer, true);
        byte[] salt = concat(binderKey.getEncoded(), peerKey.getEncoded());
        byte[] pinKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 10000, 256)).getEncoded();
        key = hmac(pinKey, agreement.generateSecret());
    }

    private byte[] tag(String role) throws GeneralSecurityException {
        return hmac(key, role.getBytes(StandardCharsets.UTF_8));
    }

    private int finish(OperationParameter parameter, int result) {
        HwDevAuthCallback callback = parameter.getCallbackHandler();
        if (result == 0) {
            try {
                byte[] sessionKey = hmac(key, "session".getBytes(StandardCharsets.UTF_8));
                callback.onSessionKeyReturned(parameter.getSessionId(),
                    Arrays.copyOf(sessionKey, Math.min(keyLength, sessionKey.length)));
            } catch (GeneralSecurityException e) {
                result = FAILED;
            }
        }
        key = null;
        callback.onOperationFinished(parameter.getSessionId(), OperationCode.BIND, result, null);
        return result == 0 ? ACCEPTED : FAILED;
    }

    private void transmit(String message) {
        parameter.getCallbackHandler().onDataTransmit(parameter.getSessionId(),
            message.getBytes(StandardCharsets.UTF_8));
    }

    private PublicKey decodeKey(String text) throws GeneralSecurityException {
        return KeyFactory.getInstance("X25519", provider).generatePublic(new X509EncodedKeySpec(decode(text)));
    }

    private static byte[] hmac(byte[] secret, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
