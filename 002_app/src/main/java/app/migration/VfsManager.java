/*
 * One volatile flag, false until it is first set. Any thread can write it without locking, and the
 * last write wins.
 */
package app.migration;

/**
 * Whether the virtual file system share of the other phone may be used for this migration. The
 * scan screen turns it off whenever it starts a new connection.
 */
public final class VfsManager {
    private static volatile boolean vfsAvailable;

    private VfsManager() {
    }

    public static void setVfsAvailable(boolean available) {
        vfsAvailable = available;
    }
}
