/*
 * Produces a four-digit code from a random integer in 0 to 9999, left-padded with zeros, so 42
 * becomes 0042 and 0 becomes 0000.
 */
package app.backup.util;

import app.crypto.RandomBytes;

public abstract class RandomCodeUtil {
    public static String generateRandomCode() {
        int iCode = RandomBytes.getRandom().nextInt(10000);
        StringBuffer sbValue = new StringBuffer(4);
        String sRslt = String.valueOf(iCode);
        // left-pad with zeros to four digits
        for (int i = 0; i < 4 - sRslt.length(); i++) {
            sbValue.append("0");
        }
        sbValue.append(sRslt);
        return sbValue.toString();
    }
}
