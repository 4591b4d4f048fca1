/*
 * Keeps the backup sessions a restore opens in one static list so that release can close them all
 * at once.
 */
package app.data;

import app.store.BackupSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The backup stores a restore has opened to read from; they stay open while the restore screen
 * lives and are closed together when it goes.
 */
public final class BackupInputSource {
    private static final List<BackupSession> OPEN = new ArrayList<>();

    private BackupInputSource() {
    }

    public static void add(BackupSession session) {
        // Adding and releasing lock the same list, so a session added during a release waits and
        // then lands in the cleared list.
        synchronized (OPEN) {
            OPEN.add(session);
        }
    }

    /** Closes every store opened for the restore. */
    public static void release() {
        synchronized (OPEN) {
            for (BackupSession session : OPEN) {
                session.close();
            }
            OPEN.clear();
        }
    }
}
