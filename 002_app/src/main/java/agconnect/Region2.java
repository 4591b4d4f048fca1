/*
 * Region value compared by its integer code, with five predefined constants and a two-letter
 * country code lookup.
 */
package agconnect;

import java.util.Arrays;

public final class Region2 {
    public final int code;
    public static final Region2 UNSET = new Region2(0);
    public static final Region2 CHINA = new Region2(1);
    public static final Region2 GERMANY = new Region2(2);
    public static final Region2 RUSSIA = new Region2(3);
    public static final Region2 SINGAPORE = new Region2(4);

    public Region2(int n) {
        this.code = n;
    }

    /**
     * Codes 1 to 4 map to CN, DE, RU and SG; 0 (UNSET) and any other code give UNKNOWN.
     */
    public String getCountryCode() {
        int n = this.code;
        if (n == 1) return "CN";
        if (n == 2) return "DE";
        if (n == 3) return "RU";
        if (n != 4) return "UNKNOWN";
        return "SG";
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        // Requires exactly the same class, so a subclass instance never equals a Region2 even with
        // the same code.
        if (object != null && Region2.class == object.getClass()) {
            Region2 region2 = (Region2)object;
            return this.code == region2.code;
        }
        return false;
    }

    public int hashCode() {
        // Boxes the code into a one-element array, and Arrays.hashCode gives 31 + code, so CHINA
        // hashes to 32.
        return this.hash(this.code);
    }

    public final int hash(Object ... objectArray) {
        return Arrays.hashCode(objectArray);
    }
}
