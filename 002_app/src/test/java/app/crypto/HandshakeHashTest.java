/*
 * Checks the handshake hashes the old phone sends and the new phone recomputes. Each hash is built
 * from the serial number, a time string, a salt and the port. One variant takes an iteration count
 * and the other does not. Comparisons convert the hex strings to bytes and use
 * RandomBytes.isSameBytes, and a change to the serial or the port must produce a different hash.
 */
package app.crypto;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandshakeHashTest {
    private static final String SERIAL = "SN0123456789";
    private static final String TIME = "1700000000000";
    private static final String SALT = "k3Jd9sQ0pLmN2vB7";

    /**
     * The old phone sends both hashes in its handshake; the new phone, knowing the serial from the
     * QR code and the port, checks the 10000-round one and falls back to the default one.
     */
    @Test
    public void newPhoneAcceptsTheOldPhonesHashesOnlyForTheSameSecrets() {
        // 10000 iterations and port 48080 are the values the verifying side must use again to get
        // an equal hash.
        String sentNew = AlgorithmFactory.buildAuthHashNew(SERIAL, TIME, SALT, 48080, 10000);
        String sentOld = AlgorithmFactory.buildAuthHash(SERIAL, TIME, SALT, 48080);

        // 64 hex characters stand for a 32-byte hash.
        assertEquals(64, sentNew.length());
        assertTrue(RandomBytes.isSameBytes(HexConvert.hexToBytes(sentNew),
                HexConvert.hexToBytes(AlgorithmFactory.hashWithIterations(SERIAL, TIME, SALT, 48080, 10000))));
        assertTrue(RandomBytes.isSameBytes(HexConvert.hexToBytes(sentOld),
                HexConvert.hexToBytes(AlgorithmFactory.hashDefault(SERIAL, TIME, SALT, 48080))));
        // The two variants must differ for the same inputs, so one cannot be accepted in place of
        // the other.
        assertNotEquals(sentOld, sentNew);

        // Only the serial changes here, and the hashes must no longer match.
        assertFalse(RandomBytes.isSameBytes(HexConvert.hexToBytes(sentNew),
                HexConvert.hexToBytes(AlgorithmFactory.hashWithIterations("SN9999999999", TIME, SALT, 48080, 10000))));
        // Only the port changes here, from 48080 to 48090, and the hashes must no longer match.
        assertFalse(RandomBytes.isSameBytes(HexConvert.hexToBytes(sentNew),
                HexConvert.hexToBytes(AlgorithmFactory.hashWithIterations(SERIAL, TIME, SALT, 48090, 10000))));
    }

    @Test
    public void missingInputGivesNoHash() {
        // A null serial gives an empty string rather than an exception.
        assertEquals("", AlgorithmFactory.buildAuthHash(null, TIME, SALT, 48080));
        // A count of 0 iterations also gives an empty string.
        assertEquals("", AlgorithmFactory.hashWithIterations(SERIAL, TIME, SALT, 48080, 0));
    }
}
