/*
 * A ClickableSpan that starts PolicyActivity from the given activity, with the policy type under
 * the extra key "policytype".
 */
package com.brarodor.android.clone.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brarodor.android.clone.useragreement.ui.PolicyActivity;

/**
 * A link in a text that opens one of the policies: the user agreement (0) or the privacy
 * statement (3).
 */
public class AgreementClickSpan extends ClickableSpan {
    private final Activity activity;

    /**
     * Passed through unchanged; 0 and 3 are the values the class comment names.
     */
    private final int policyType;

    public AgreementClickSpan(Activity activity, int policyType) {
        this.activity = activity;
        this.policyType = policyType;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PolicyActivity.class);
        intent.putExtra("policytype", policyType);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // The super call applies the link colour and underline; only the underline is removed
        // afterwards, so the link keeps its colour.
        paint.setUnderlineText(false);
    }
}
