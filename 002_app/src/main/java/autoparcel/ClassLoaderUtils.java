/*
 * Chooses a loader by falling back from the class to the current thread.
 */
package autoparcel;

/**
 * The class loader that parcelled values of a class are read with.
 */
public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    /**
     * The class's own loader, or the thread's when the class has none (a system class).
     */
    public static ClassLoader getClassLoader(Class<?> type) {
        // A null type is handled like a system class and gets the thread's context loader.
        ClassLoader loader = type == null ? null : type.getClassLoader();
        return loader != null ? loader : Thread.currentThread().getContextClassLoader();
    }
}
