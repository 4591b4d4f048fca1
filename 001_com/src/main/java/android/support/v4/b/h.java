package android.support.v4.b;

/**
 * Maps integer keys to objects. Removed entries are marked and the
 * arrays are compacted lazily on the next read.
 */
public class h implements Cloneable {
    /**
     * Marker stored as the value of a removed entry; d() finds it by identity.
     */
    private static final Object a = new Object();
    /**
     * True when marked entries may exist, so index reads must compact first.
     */
    private boolean b = false;

    /**
     * Creates a writable clone of this map.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return a();
    }

    /**
     * Creates a new map containing no mappings.
     */
    public h() {
        this(10);
    }
    /**
     * Creates a new map containing no mappings, with room for
     * the specified number of mappings.
     */
    public h(int initialCapacity) {
        // With zero capacity the arrays come from c.a and c.c instead of new allocations.
        if (initialCapacity == 0) {
            c_3 = c.a ;
            d = c.c;
        } else {
            initialCapacity = c.a(initialCapacity);
            c_3 = new int[initialCapacity];
            d = new Object[initialCapacity];
        }
        e = 0;
    }

    /**
     * Returns a copy of this map with its own key and value arrays,
     * or null if cloning fails.
     */
    public h a() {
        h map = null;
        try {
            map = (h) super.clone();
            // super.clone copies array references only, so both arrays are cloned; the values
            // themselves stay shared.
            map.c_3 = c_3.clone();
            map.d = d.clone();
        } catch (CloneNotSupportedException cnse) {
         /* ignore */
        }
        return map;
    }

    /**
     * Compacts the arrays by dropping entries marked as removed.
     */
    private void d() {
        int n = e;
        int o = 0;
        int[] keys = c_3;
        Object[] values = d;

        // Moves live entries down over marked ones, keeping order, and nulls vacated value slots,
        // e.g. values [x, a, y] become [x, y, null] with e = 2.
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != a) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        b = false;
        e = o;
    }

    /**
     * Returns the number of key-value mappings that this map
     * currently stores.
     */
    public int b() {
        if (b) {
            d();
        }

        return e;
    }

    /**
     * Given an index in the range <code>0...size-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * map stores.
     */
    public int a(int index) {
        if (b) {
            d();
        }

        // index must be below b(); keys past that are never cleared and may be stale.
        return c_3[index];
    }

    /**
     * Given an index in the range <code>0...size-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * map stores.
     */
    public Object b(int index) {
        if (b) {
            d();
        }

        return d[index];
    }

    /**
     * Removes all key-value mappings from this map.
     */
    public void c() {
        int n = e;
        Object[] values = d;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        // Keys are left in place; e alone bounds the valid entries.
        e = 0;
        b = false;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        // b() compacts first, so e below counts live entries only.
        if (b() <= 0) {
            return "{}";
        }

        // Initial capacity guesses 28 chars per entry.
        StringBuilder buffer = new StringBuilder(e * 28);
        buffer.append('{');
        for (int i=0; i<e; i++) {
            if (i > 0) buffer.append(", ");
            int key = a(i);
            buffer.append(key);
            buffer.append('=');
            Object value = b(i);
            // A map holding itself prints a placeholder instead of recursing.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    private int[] c_3;
    private Object[] d;
    private int e;
}
