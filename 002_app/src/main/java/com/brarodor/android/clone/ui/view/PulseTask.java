package com.brarodor.android.clone.ui.view;

/**
 * One tick of the circle pulse, run off the main thread: the view's handler animates the next
 * circle on the main thread.
 */
class PulseTask implements Runnable {
    private final ScaleAnimalView view;

    PulseTask(ScaleAnimalView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animationHandler.sendEmptyMessage(0);
    }
}
