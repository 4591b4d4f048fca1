/*
 * Shares zero-length int and Object arrays among empty containers and rounds a requested capacity
 * up to at least one.
 */
package android.support.v4.b;

/**
 * Container helpers of the integer-keyed map h beside it: the shared empty arrays and the array
 * size to allocate.
 */
public class c {
    public static final int[] a = new int[0];
    public static final Object[] c = new Object[0];

    /**
     * The capacity to allocate for need entries; never below one.
     */
    public static int a(int need) {
        // Any request of zero or below, e.g. 0 or -3, becomes 1, so an allocation never has size
        // zero.
        return Math.max(need, 1);
    }
}
