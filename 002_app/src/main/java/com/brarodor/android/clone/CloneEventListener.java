package com.brarodor.android.clone;

import android.content.Context;

import app.util2.ClickUtils;

/**
 * Told by the start page when the user starts a clone: the app is then no longer idle.
 */
public class CloneEventListener {
    private final Context context;

    public CloneEventListener(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onCloneStart() {
        ClickUtils.setIdleState(false, context);
    }
}
