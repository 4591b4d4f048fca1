package app.notification;

/**
 * Performs no version check itself; callers still guard with SDK_INT.
 */
public final class ApiCompat {
    // No-op; called before Oreo-only notification APIs are used.
    public static void ensureOreo() {}
}
