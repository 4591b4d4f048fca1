/*
 * Null-tolerant emptiness check: a null collection counts as empty.
 */
package app.util3;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
