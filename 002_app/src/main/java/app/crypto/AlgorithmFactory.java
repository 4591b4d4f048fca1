/*
 * Negotiates and remembers which key derivation strength a clone session uses, and derives its
 * shared secrets. initCipher keeps the lower of the two announced valid types, setAlgorithm
 * records announced algorithms, and resetCipher clears both. The values live in a static field and
 * in the "clone_crypto" preferences, and the readers prefer the preferences. selectAlgorithm and
 * isNewHashEnabled turn the stored choice into an iteration count or a flag, while the hash and
 * password builders run PBKDF2 or HMAC over values both phones already hold, so each side computes
 * the same result without sending it.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.Logger2;

import java.nio.charset.StandardCharsets;

/**
 * Chooses the key derivation both phones use and derives the shared values of a session: the
 * handshake authentication hashes, the FTP password and random ids and keys.
 *
 * The negotiated protocol valid type (the lower of the two sides') and the PBKDF2 algorithm
 * agreed through the encryption flags are kept in memory and in the "clone_crypto" preferences,
 * so the backup service reads the same choice as the protocol that made it.
 */
public final class AlgorithmFactory {
    private static final String TAG = "AlgorithmFactory";
    private static final String PREFS = "clone_crypto";
    private static final String KEY_VALID_TYPE = "valid_type";
    private static final String KEY_ALGORITHM = "algorithm_";

    /**
     * The valid type from which the stronger key derivation is used by both sides.
     */
    private static final int VALID_TYPE_NEW = 2;

    /**
     * Algorithm value for PBKDF2 with HMAC-SHA256, set once both sides have announced it.
     */
    private static final int ALGORITHM_SHA256 = 2;

    private static final int DEFAULT_ITERATIONS = 1000;
    private static final int NEW_ITERATIONS = 10000;

    /**
     * In-memory copy of the valid type, used when no Context is given; volatile so a value set on
     * one thread is seen on others.
     */
    private static volatile int validType = 0;

    private AlgorithmFactory() {
    }

    public static BackupCrypto createAlgorithm() {
        return new BackupSecurityV3();
    }

    /**
     * Old handshakes carry no valid type, so the defaults apply.
     */
    public static void initialize(Context context) {
        // Starts every session from a cleared state, so a valid type or algorithm left from an
        // earlier peer does not carry over.
        resetCipher(context);
    }

    public static void resetCipher(Context context) {
        Logger2.info(TAG, "resetCipher");
        validType = 0;
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            // Removes only the algorithm entry for type 2, the one isNewHashEnabled reads; entries
            // that setAlgorithm saved for other types stay.
            prefs.edit().remove(KEY_VALID_TYPE).remove(KEY_ALGORITHM + 2).apply();
        }
    }

    /**
     * Keeps the lower of the two valid types: each side can use only what both know.
     */
    public static void initCipher(Context context, int selfValidType, int peerValidType) {
        // Example: self 3 and peer 1 give 1, so selectAlgorithm falls back to 1000 iterations even
        // though this side knows more.
        validType = Math.min(selfValidType, peerValidType);
        Logger2.info(TAG, "initCipher, valid type " + validType);
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putInt(KEY_VALID_TYPE, validType).apply();
        }
    }

    public static void updateValidType(Context context, int peerValidType, int selfValidType) {
        // Takes the peer's type first, the reverse of initCipher's order; the result is the same
        // since only the minimum is kept.
        initCipher(context, selfValidType, peerValidType);
    }

    public static void setAlgorithm(Context context, int type, int value) {
        Logger2.info(TAG, "setAlgorithm " + type + " = " + value);
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            // Stored under "algorithm_" plus the type; without a Context nothing is kept, as
            // algorithms have no in-memory copy.
            prefs.edit().putInt(KEY_ALGORITHM + type, value).apply();
        }
    }

    public static int getValidType(Context context) {
        SharedPreferences prefs = prefs(context);
        // A saved value wins over the field; the field is only the default when the key is absent
        // or there is no Context.
        return prefs == null ? validType : prefs.getInt(KEY_VALID_TYPE, validType);
    }

    /**
     * True once both sides agreed on PBKDF2 with HMAC-SHA256 through setAlgorithm.
     */
    public static boolean isNewHashEnabled(Context context) {
        SharedPreferences prefs = prefs(context);
        // Without a Context this is always false, and any stored value for type 2 other than 2
        // also counts as not agreed.
        return prefs != null && prefs.getInt(KEY_ALGORITHM + 2, 0) == ALGORITHM_SHA256;
    }

    /**
     * The PBKDF2 iteration count for backup keys under the negotiated valid type.
     */
    public static int selectAlgorithm(Context context) {
        // Type 2 or higher gives 10000 iterations; 0 after a reset, or 1, gives 1000.
        return getValidType(context) >= VALID_TYPE_NEW ? NEW_ITERATIONS : DEFAULT_ITERATIONS;
    }

    /**
     * The old phone's handshake hash; the new phone checks it with hashDefault.
     */
    public static String buildAuthHash(String serial, String session, String salt, int band) {
        // Fixed at 1000 iterations so it matches hashDefault on the other phone whatever type was
        // negotiated.
        return hashWithIterations(serial, session, salt, band, DEFAULT_ITERATIONS);
    }

    public static String buildAuthHashNew(String serial, String session, String salt, int band, int iterations) {
        return hashWithIterations(serial, session, salt, band, iterations);
    }

    public static String hashDefault(String serial, String session, String salt, int band) {
        return hashWithIterations(serial, session, salt, band, DEFAULT_ITERATIONS);
    }

    /**
     * PBKDF2-HMAC-SHA256 over serial, session and band with the given salt, as 64 hex chars. Both
     * phones know the serial (from the QR code or hotspot) and the band (the socket port), so only
     * a peer that knows them produces the same hash. Returns an empty string on bad input.
     */
    public static String hashWithIterations(String serial, String session, String salt, int band, int iterations) {
        if (serial == null || session == null || salt == null || iterations <= 0) {
            Logger2.error(TAG, "hashWithIterations parameter is null");
            return "";
        }
        // The secret is the plain concatenation: serial "AB", session "xy" and band 5 give the
        // bytes of "ABxy5".
        byte[] secret = (serial + session + band).getBytes(StandardCharsets.UTF_8);
        return HexConvert.bytesToHex(AesCipherHelper.deriveKey256(secret, salt.getBytes(StandardCharsets.UTF_8), iterations));
    }

    /**
     * The FTP password: HMAC-SHA256 of the salt keyed by the seed, as hex. The server side builds
     * it with generatePassword from the same two values, so both phones arrive at one password.
     */
    public static String buildKey(String seed, String salt, Context context) {
        if (seed == null || salt == null) {
            Logger2.error(TAG, "buildKey parameter is null");
            return "";
        }
        // A null result from HmacUtils becomes an empty string, the same as for null input.
        String key = HmacUtils.hmacString(seed, salt.getBytes(StandardCharsets.UTF_8));
        return key == null ? "" : key;
    }

    public static String generatePassword(String seed, String salt, Context context) {
        return buildKey(seed, salt, context);
    }

    public static String buildHmacPassword(String seed, String salt, Context context) {
        return buildKey(seed, salt, context);
    }

    public static String generateDeviceInfo() {
        return RandomBytes.randomString(16);
    }

    public static String generateSessionId() {
        return RandomBytes.randomString(32);
    }

    public static String randomKey() {
        return RandomBytes.randomHex(16);
    }

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
