/*
 * One eagerly created instance holds a list of module names. clearTasks locks the instance's
 * monitor, so any other code that touches the list must lock the same monitor.
 */
package tasks;

import java.util.ArrayList;

/**
 * The record of the clone's modules still to send. A finished clone leaves nothing to resume.
 */
public final class CloneTaskManager {
    private static final CloneTaskManager INSTANCE = new CloneTaskManager();

    /**
     * Guarded by this instance's monitor.
     */
    private final ArrayList<String> tasks = new ArrayList<>();

    private CloneTaskManager() {
    }

    public static CloneTaskManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the clone: nothing is left to resume. */
    public synchronized void clearTasks() {
        tasks.clear();
    }
}
