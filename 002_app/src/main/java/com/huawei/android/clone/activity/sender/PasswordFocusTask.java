/*
 * Focuses the password field and asks for the soft keyboard. It is scheduled on a Timer and does
 * its work on the UI thread.
 */
package com.huawei.android.clone.activity.sender;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * Runs shortly after the password dialog shows: puts the cursor into the password field and opens
 * the keyboard, on the UI thread.
 */
class PasswordFocusTask extends TimerTask {
    private final OldDeviceActivity activity;

    PasswordFocusTask(OldDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // TimerTask runs on the Timer's own thread, and views and the input method may only be
        // used from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditText edit = activity.passwordEdit;
                // The dialog may have closed, or the screen may be finishing, by the time the
                // timer fires.
                if (edit == null || activity.isFinishing()) {
                    return;
                }
                edit.requestFocus();
                InputMethodManager manager =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is only a request, so the keyboard may still stay hidden. A
                // missing service is skipped.
                if (manager != null) {
                    manager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
