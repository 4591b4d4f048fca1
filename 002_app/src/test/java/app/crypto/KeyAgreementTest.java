/*
 * Checks elliptic-curve key agreement between two EcdhHandler instances that stand for the two
 * phones. Each one makes its key pair with initDhKey and is given the other's public key, and then
 * both must derive the same 32-byte secret. A peer key that cannot be parsed gives an empty array.
 */
package app.crypto;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyAgreementTest {

    @Test
    public void bothPhonesDeriveTheSameSecret() {
        // One side uses the shared instance and the other a new object, so the two key pairs are
        // separate.
        EcdhHandler oldPhone = EcdhHandler.getInstance();
        EcdhHandler newPhone = new EcdhHandler();
        oldPhone.initDhKey();
        newPhone.initDhKey();

        // The keys must be exchanged both ways before either side calls generateSecretKey.
        oldPhone.setPeerPublicKey(newPhone.getMyPublicKey());
        newPhone.setPeerPublicKey(oldPhone.getMyPublicKey());

        byte[] oldSecret = oldPhone.generateSecretKey();
        assertEquals(32, oldSecret.length);
        assertArrayEquals(oldSecret, newPhone.generateSecretKey());
    }

    @Test
    public void badPeerKeyGivesNoSecret() {
        EcdhHandler handler = EcdhHandler.getInstance();
        handler.initDhKey();
        // "AAAA" cannot be read as a public key. The secret then comes back as a zero-length array
        // rather than an exception.
        handler.setPeerPublicKey("AAAA");

        assertEquals(0, handler.generateSecretKey().length);
    }
}
