/*
 * Holds b, a stateless check for dotted four-part IPv4 text.
 */
package sd;

/**
 * Checks addresses the link manager is handed.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * Whether the text is a dotted IPv4 address, four numbers from 0 to 255: "192.168.47.11" is
     * one, "192.168.1" and "a.b.c.d" are not.
     *
     * @param ip the text
     * @return true for an IPv4 address
     */
    public static boolean b(String ip) {
        if (ip == null) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3." yields four parts, the last one
        // empty, and is rejected.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            // The three-digit limit above keeps parseInt in range; for example "256" fails here
            // and "255" passes.
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
