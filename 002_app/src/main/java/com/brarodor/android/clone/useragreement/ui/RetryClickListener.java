package com.brarodor.android.clone.useragreement.ui;

import android.view.View;

import com.huawei.android.useragreement.PolicyFetcher;

/**
 * "Retry" after the policy could not be loaded: it is loaded again.
 */
class RetryClickListener implements View.OnClickListener {
    private final PolicyActivity activity;

    RetryClickListener(PolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retryLayout.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        new PolicyFetcher(activity, activity.handler, "", activity.policyType).fetch();
    }
}
