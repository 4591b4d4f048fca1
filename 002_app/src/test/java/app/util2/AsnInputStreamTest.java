package app.util2;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsnInputStreamTest {
    private static byte[] tlv(int tag, byte[] content) {
        byte[] header;
        if (content.length < 0x80) {
            header = new byte[]{(byte) tag, (byte) content.length};
        } else {
            header = new byte[]{(byte) tag, (byte) 0x82, (byte) (content.length >> 8), (byte) content.length};
        }
        byte[] out = new byte[header.length + content.length];
        System.arraycopy(header, 0, out, 0, header.length);
        System.arraycopy(content, 0, out, header.length, content.length);
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            length += p.length;
        }
        byte[] out = new byte[length];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }

    /**
     * A key attestation extension value: an OCTET STRING wrapping a SEQUENCE whose element 4 is
     * the challenge. CertUtil.readSequence reads exactly this shape.
     */
    @Test
    public void readsTheChallengeOfAnAttestationRecord() throws Exception {
        byte[] challenge = "challenge-0123".getBytes(StandardCharsets.UTF_8);
        byte[] big = new byte[300];
        byte[] record = tlv(0x30, concat(
                tlv(0x02, new byte[]{3}),          // attestation version
                tlv(0x0a, new byte[]{1}),          // security level
                tlv(0x02, new byte[]{4}),          // keymaster version
                tlv(0x0a, new byte[]{1}),          // keymaster security level
                tlv(0x04, challenge),              // attestation challenge
                tlv(0x04, big)));                  // long-form length
        byte[] extension = tlv(0x04, record);

        AsnSequence sequence;
        try (AsnInputStream outer = new AsnInputStream(extension)) {
            AsnObject wrapper = outer.readObject();
            assertTrue(wrapper instanceof AsnOctetString);
            try (AsnInputStream inner = new AsnInputStream(((AsnOctetString) wrapper).getOctets())) {
                sequence = (AsnSequence) inner.readObject();
            }
        }
        assertEquals(6, sequence.size());
        assertArrayEquals(challenge, ((AsnOctetString) sequence.getObjectAt(4)).getOctets());
        assertEquals(300, ((AsnOctetString) sequence.getObjectAt(5)).getOctets().length);
        assertEquals(0x02, ((AsnObject) sequence.getObjectAt(0)).getTag());
    }

    @Test
    public void endOfInputGivesNull() throws IOException {
        try (AsnInputStream in = new AsnInputStream(tlv(0x04, new byte[]{1, 2}))) {
            assertTrue(in.readObject() instanceof AsnOctetString);
            assertNull(in.readObject());
        }
    }

    @Test
    public void truncatedOrIndefiniteInputIsRejected() {
        try (AsnInputStream in = new AsnInputStream(new byte[]{0x04, 0x05, 1, 2})) {
            in.readObject();
            fail("content shorter than its length");
        } catch (IOException expected) {
            // truncated
        }
        try (AsnInputStream in = new AsnInputStream(new byte[]{0x30, (byte) 0x80, 0, 0})) {
            in.readObject();
            fail("indefinite length is not DER");
        } catch (IOException expected) {
            // refused
        }
    }
}
