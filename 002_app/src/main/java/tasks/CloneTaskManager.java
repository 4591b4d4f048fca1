package tasks;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The old phone's record of the clone it runs: the session, the modules still to send, the action
 * and the storage. A clone broken off can go on with the modules the new phone reports missing.
 */
public final class CloneTaskManager {
    private static final CloneTaskManager INSTANCE = new CloneTaskManager();

    /** action of the execute screen: send the selected modules */
    private static final int ACTION_CLONE = 1;

    /** storage of the execute screen: the internal storage */
    private static final int STORAGE_INTERNAL = 2;

    private String sessionId;

    private final ArrayList<String> tasks = new ArrayList<>();

    private boolean completed = true;

    private int action = ACTION_CLONE;

    private int storage = STORAGE_INTERNAL;

    private CloneTaskManager() {
    }

    public static CloneTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized int getAction() {
        return action;
    }

    public synchronized int getStorage() {
        return storage;
    }

    /** Goes on with the given modules of the current session. */
    public synchronized void resumeTasks(String[] modules) {
        tasks.clear();
        tasks.addAll(Arrays.asList(modules));
        completed = tasks.isEmpty();
    }

    /** The modules to send, for the execute screen. */
    public synchronized Bundle getTaskBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("key_module_list", new ArrayList<>(tasks));
        bundle.putString("key_session_id", sessionId);
        return bundle;
    }

    /** Forgets the clone: nothing is left to resume. */
    public synchronized void clearTasks() {
        tasks.clear();
        sessionId = null;
        completed = true;
        action = ACTION_CLONE;
        storage = STORAGE_INTERNAL;
    }
}
