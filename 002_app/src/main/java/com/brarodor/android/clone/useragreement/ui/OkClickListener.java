package com.brarodor.android.clone.useragreement.ui;

import android.view.View;

/**
 * "OK" under the policy closes it.
 */
class OkClickListener implements View.OnClickListener {
    private final PolicyActivity activity;

    OkClickListener(PolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
