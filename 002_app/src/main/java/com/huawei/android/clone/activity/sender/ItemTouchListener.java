/*
 * Greys a list row while it is pressed and clears it when the touch ends. Nothing else is changed.
 */
package com.huawei.android.clone.activity.sender;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed look of a list row: grey while the finger is down, clear again on release or cancel.
 * The event is not consumed, so the row's click handling still runs.
 */
class ItemTouchListener implements View.OnTouchListener {
    ItemTouchListener(OldDeviceActivity activity) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setBackgroundColor(Color.LTGRAY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        // Returning false hands every event on to the row's own touch handling, so its clicks
        // still fire.
        return false;
    }
}
