/*
 * Robolectric test of MarketDownloadActivity when the store provides no download. It reports the
 * active network as having internet and opens the screen for a package name. It then accepts the
 * dialog the screen shows and polls until the screen finishes. Finally it checks for the
 * install-failed toast and a cancelled result.
 */
package com.huawei.appgallery.agd.internal.framework.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.brarodor.android.clone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * Installing the app market: the store gives no download here, so the screen reports a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketDownloadActivityTest {
    @Test
    public void installEndsInFailureWhenStoreGivesNoDownload() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The active network gets the internet capability, so the screen sees a connected network.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);

        Intent intent = new Intent().putExtra("taskPackageName", "com.example.app");
        MarketDownloadActivity activity =
            Robolectric.buildActivity(MarketDownloadActivity.class, intent).setup().get();
        // The latest dialog is taken to be the one the screen showed during setup; the test
        // accepts it by pressing its positive button.
        AlertDialog inquiry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        inquiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure arrives asynchronously. The loop waits up to 50 rounds of 20 ms, about one
        // second, and idles the main looper each round to run work posted from other threads. It
        // stops as soon as the screen is finishing.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // The expected text comes from the screen's own string resource, so the check holds
        // whatever locale is active.
        assertEquals(activity.getString(R.string.agdsdk_install_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
