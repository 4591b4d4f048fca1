/*
 * Plain JUnit with no Android runner; each assertion pairs one input string with the result
 * expected from a_2.b.
 */
package sd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IpCheckTest {
    /** The link manager accepts only dotted IPv4 addresses with parts 0..255. */
    @Test
    public void onlyDottedIpv4AddressesPass() {
        assertTrue(a_2.b("192.168.47.11"));
        assertTrue(a_2.b("0.0.0.0"));
        assertFalse(a_2.b("192.168.1"));
        assertFalse(a_2.b("192.168.1.256"));
        assertFalse(a_2.b("a.b.c.d"));
        assertFalse(a_2.b("1.2.3.4."));
        assertFalse(a_2.b(null));
    }
}
