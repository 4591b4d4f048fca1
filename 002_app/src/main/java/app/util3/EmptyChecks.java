package app.util3;

import android.os.Bundle;

import java.util.Collection;
import java.util.Map;

/**
 * EmptyChecks class
 *
 * Functions for checking empty objects---Collection, Map, Bundle
 * All are static methods
 */
public final class EmptyChecks {
    /**
     * Check for null or zero-length Collection
     *
     * @param collect Collection object to be checked
     * @return true if collect is null or has no elements, or else false
     */
    public static boolean isCollectionEmpty(Collection<?> collect) {
        // Null counts as empty, so callers need no separate null check.
        return collect == null || collect.isEmpty();
    }

    /**
     * Check for null or zero-length Map
     *
     * @param map Map object to be checked
     * @return true if map is null or has no key-val pairs, or else false
     */
    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Check for null or zero-length Bundle
     *
     * @param bd Bundle object to be checked
     * @return true if bd is null or has no key-val pairs, or else false
     */
    public static boolean isBundleEmpty(Bundle bd) {
        // Same null-as-empty rule as for collections and maps.
        return bd == null || bd.isEmpty();
    }

    /**
     * Check for not null
     *
     * @param collect Collection object to be checked
     * @return true if collect is not null and has elements, or else false
     */
    public static boolean isCollectionNotEmpty(Collection<?> collect) {
        // False for null as well as for an empty collection.
        return !isCollectionEmpty(collect);
    }

    public static boolean isEmpty(Collection<?> collect) {
        return isCollectionEmpty(collect);
    }

    public static boolean isNotEmpty(Collection<?> collect) {
        return isCollectionNotEmpty(collect);
    }

    /**
     * True for a null or empty map.
     *
     * @param map the map
     * @return whether it is empty
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
