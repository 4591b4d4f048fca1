/*
 * Base for store handlers: subclasses set the file extension, and pause and resume toggle one flag
 * shared by all handlers.
 */
package com.brarodor.android.clone.filebackup.store;

public abstract class StoreHandler {
    protected String path = null;
    protected String extension = "";
    /**
     * Volatile so a change made on one thread is seen by others.
     */
    private static volatile boolean paused;

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }
}
