/*
 * Builds a small DER structure byte by byte and checks that CertUtil pulls the challenge out of it
 * and refuses other shapes.
 */
package app.util2;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateParsingException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertUtilTest {
    /**
     * Encodes one tag-length-value with a single length byte, which fits DER's short form only for
     * contents up to 127 bytes. The parts are concatenated in order as the value. For example,
     * tlv(0x02, {3}) gives 02 01 03.
     */
    private static byte[] tlv(int tag, byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[2 + length];
        out[0] = (byte) tag;
        out[1] = (byte) length;
        int pos = 2;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, pos, part.length);
            pos += part.length;
        }
        return out;
    }

    /**
     * A key attestation extension value: an OCTET STRING wrapping a SEQUENCE whose element 4 is
     * the challenge; anything else in its place is refused.
     */
    @Test
    public void challengeIsElementFourOfTheWrappedAttestationRecord() throws Exception {
        byte[] challenge = "challenge-0123".getBytes(StandardCharsets.UTF_8);
        // Inside the OCTET STRING is a SEQUENCE of INTEGER, ENUMERATED, INTEGER and ENUMERATED,
        // then the challenge as an OCTET STRING at index 4.
        byte[] extension = tlv(0x04, tlv(0x30, tlv(0x02, new byte[]{3}), tlv(0x0a, new byte[]{1}),
            tlv(0x02, new byte[]{4}), tlv(0x0a, new byte[]{1}), tlv(0x04, challenge)));

        assertArrayEquals(challenge, CertUtil.getOctetStringBytes(CertUtil.parseSequence(extension).getObjectAt(4)));
        try {
            // Element 0 is an INTEGER, so reading it as an OCTET STRING must throw.
            CertUtil.getOctetStringBytes(CertUtil.parseSequence(extension).getObjectAt(0));
            fail("an INTEGER is no challenge");
        } catch (CertificateParsingException expected) {
            // refused
        }
        try {
            // A bare SEQUENCE with no OCTET STRING around it is refused by parseSequence itself.
            CertUtil.parseSequence(tlv(0x30, tlv(0x02, new byte[]{3})));
            fail("the record must come wrapped in an OCTET STRING");
        } catch (CertificateParsingException expected) {
            // refused
        }
    }
}
