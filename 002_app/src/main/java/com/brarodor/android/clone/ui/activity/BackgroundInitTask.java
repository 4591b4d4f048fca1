/*
 * Calls the two WelcomeActivity steps in a fixed order, stopping services before the installer is
 * copied, on whatever thread runs it.
 */
package com.brarodor.android.clone.ui.activity;

/**
 * Work of the splash screen off the main thread: what an earlier clone left running is stopped,
 * and on the first launch the bundled installer is copied out.
 */
class BackgroundInitTask implements Runnable {
    private final WelcomeActivity activity;

    BackgroundInitTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.shutdownServices();
        activity.copyInstallerIfFirstRun();
    }
}
