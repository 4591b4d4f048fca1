/*
 * Turns the start page's clone-start step into clearing the app's idle state through ClickUtils.
 * It holds only the application context, so the listener does not keep an activity alive.
 */
package com.brarodor.android.clone;

import android.content.Context;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

import app.util2.ClickUtils;

/**
 * Told by the start page when the user starts a clone: the app is then no longer idle.
 */
public class CloneEventListener implements InitializeBaseActivity.StepListener {
    private final Context context;

    public CloneEventListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCloneStart() {
        ClickUtils.setIdleState(false, context);
    }
}
