/*
 * Main clone screen fragment that sends the old-device path, the wait-for-connection path and the
 * settings button to LocalOldDeviceActivity, LocalWaitConnectActivity and LocalSettingsActivity.
 */
package com.brarodor.android.clone.fragment;

import android.content.Context;
import android.content.Intent;

import com.brarodor.android.clone.activity.LocalSettingsActivity;
import com.brarodor.android.clone.activity.receiver.LocalWaitConnectActivity;
import com.brarodor.android.clone.activity.sender.LocalOldDeviceActivity;
import com.huawei.android.clone.fragment.MainCloneFragment;

public class MainLocalCloneFragment extends MainCloneFragment {
    @Override
    protected void startOldDeviceActivity(Context context) {
        Intent intent = new Intent().setClass(context, LocalOldDeviceActivity.class);
        // SINGLE_TOP reuses LocalOldDeviceActivity if it is already on top instead of starting
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void startWaitConnectActivity(Context context) {
        Intent waitConnectIntent = new Intent(context, LocalWaitConnectActivity.class);
        startActivity(waitConnectIntent);
    }

    @Override
    public void openSettings() {
        Intent intentSettings = new Intent();
        // Uses the base class's activity field, as this method gets no context.
        intentSettings.setClass(activity, LocalSettingsActivity.class);
        startActivity(intentSettings);
    }
}
