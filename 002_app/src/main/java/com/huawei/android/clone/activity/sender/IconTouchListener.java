/*
 * Gives a found phone's icon a pressed look and opens that phone's password dialog on release. The
 * phone is found by the icon's tag, which indexes the activity's device list.
 */
package com.huawei.android.clone.activity.sender;

import android.view.MotionEvent;
import android.view.View;

import app.transfer.OldDeviceLogic;

/**
 * Touch on a found new phone's icon: the icon dims while pressed, and lifting the finger on it
 * asks for that phone's hotspot password. The icon's tag is the phone's index in the list.
 */
class IconTouchListener implements View.OnTouchListener {
    private static final float PRESSED_ALPHA = 0.5f;

    private final OldDeviceActivity activity;

    IconTouchListener(OldDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for ACTION_DOWN is what lets this listener receive the matching
        // ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(PRESSED_ALPHA);
                return true;
            case MotionEvent.ACTION_UP:
                view.setAlpha(1.0f);
                Object tag = view.getTag();
                // The tag may point past the end when the list shrank after the icon was drawn.
                // For example, a tag of 2 with only 2 devices opens nothing.
                if (tag instanceof Integer && activity.devices != null
                        && (Integer) tag < activity.devices.size()) {
                    activity.showPasswordDialog((OldDeviceLogic.HostInfo) activity.devices.get((Integer) tag));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1.0f);
                return true;
            default:
                // Moves and other actions are consumed too, so nothing else handles touches on the
                // icon.
                return true;
        }
    }
}
