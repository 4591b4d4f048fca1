/*
 * Wraps Collection.stream in a static method so it can be passed as a method reference to flatMap.
 */
package com.huawei.codevalueplatform.auth;

import java.util.Collection;
import java.util.stream.Stream;

public final class CollectionStreams {
    public static <T> Stream<T> toStream(Collection<T> collection) {
        return collection.stream();
    }
}
