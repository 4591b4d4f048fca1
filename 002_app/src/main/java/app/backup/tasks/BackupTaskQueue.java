/*
 * Keeps one process-wide queue of restore task parameters, reached through getInstance. The queue
 * is unbounded, so adding to it never blocks, and clear throws away whatever is still waiting.
 */
package app.backup.tasks;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The restore tasks of a tar transfer waiting to be run, in the order their data arrived.
 */
public final class BackupTaskQueue {
    private static final BackupTaskQueue INSTANCE = new BackupTaskQueue();

    private final LinkedBlockingQueue<BackupTaskParams> queue = new LinkedBlockingQueue<>();

    private BackupTaskQueue() {
    }

    public static BackupTaskQueue getInstance() {
        return INSTANCE;
    }

    /** Drops every waiting task. */
    public void clear() {
        queue.clear();
    }
}
