/*
 * Robolectric test that the trust-circle broadcasts reach HuaweiIdManager's account id. After a
 * client sets an id, a login broadcast leaves it unchanged and a logout broadcast clears it to
 * null.
 */
package com.huawei.nearby.huaweiId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The trust circle's sign-out reaches the nearby account: the account id a client set is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HwAccountReceiverTest {
    @Test
    public void signingOutDropsTheAccountId() {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is obtained through getInstance with the application, and the assertions
        // read the same object after each broadcast.
        HuaweiIdManager account = HuaweiIdManager.getInstance(app);
        account.setUserId("20086001");

        app.sendBroadcast(new Intent("com.huawei.trustcircle.intent.action.TRUSTCIRCLE_LOGIN"));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals("20086001", account.getUserId());

        app.sendBroadcast(new Intent("com.huawei.trustcircle.intent.action.TRUSTCIRCLE_LOGOUT"));
        ShadowLooper.idleMainLooper();
        assertNull(account.getUserId());
    }
}
