/*
 * Robolectric test of CheckIdentityActivity on a system without the account service. With internet
 * reported available and a user id and login flag in the intent, setup and a drained main looper
 * leave the screen finishing with a cancelled result.
 */
package com.huawei.hwid.ui.common.checkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * With no account service on the system, the identity check ends cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckIdentityActivityTest {
    @Test
    public void checkEndsCancelledWithoutAccountService() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network gets the internet capability, so the screen sees a connected network
        // rather than none.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);

        // userId and isLogin are given as intent extras for the screen to read when it starts.
        Intent intent = new Intent().putExtra("userId", "10086").putExtra("isLogin", true);
        CheckIdentityActivity activity =
            Robolectric.buildActivity(CheckIdentityActivity.class, intent).setup().get();
        // Idling runs the work that setup posted to the main looper, so a finish posted there has
        // happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
