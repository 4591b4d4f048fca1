/*
 * Both methods pass the collection straight to EmptyChecks, so null handling and results are
 * exactly those of EmptyChecks.
 */
package utils;

import java.util.Collection;

import app.util3.EmptyChecks;

/**
 * Empty checks under the names one screen uses: see EmptyChecks.
 */
public final class EmptyList {
    private EmptyList() {
    }

    public static boolean isEmpty(Collection<?> collect) {
        return EmptyChecks.isEmpty(collect);
    }

    public static boolean isNotEmpty(Collection<?> collect) {
        return EmptyChecks.isNotEmpty(collect);
    }
}
