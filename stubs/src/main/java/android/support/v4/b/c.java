package android.support.v4.b;

/**
 * Stand-in for the support library's obfuscated container helper that android.support.v4.b.h (an
 * integer-keyed map) uses: the shared empty arrays and the array size to allocate.
 */
public class c {
    public static final int[] a = new int[0];
    public static final Object[] c = new Object[0];

    /**
     * The capacity to allocate for need entries; never below one.
     */
    public static int a(int need) {
        return Math.max(need, 1);
    }
}
