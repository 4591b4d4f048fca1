package com.huawei.secure.android.common.intent;

import android.content.Intent;

/**
 * Stand-in for the secure SDK's SafeIntent: an intent whose extras are read without throwing on
 * bad or foreign data.
 */
public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
