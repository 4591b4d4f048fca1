/*
 * Robolectric test of UpdateChecker on a system without the market's update service. A check posts
 * MSG_CHECK_FAILED to the handler it was given, and after release another check posts nothing.
 */
package com.huawei.android.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.resources.BackupAppManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screen's update check, against an app market update service that is not on this
 * system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckerTest {
    @Test
    public void checkWithoutUpdateServiceSaysItCannotCheck() {
        BackupAppManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        List<Integer> seen = new ArrayList<>();
        // The handler is bound to the main looper, so its messages wait until the looper is idled
        // below, and seen is only filled on this thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                seen.add(msg.what);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateChecker checker = new UpdateChecker(activity, handler);

        // This first check runs before release and should be the only one that posts a message.
        checker.checkUpdate(0);
        checker.release();
        checker.checkUpdate(0);
        // Idling after both checks delivers whatever either check posted, so a message from the
        // second check would also be counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Released, the checker tells the settings screen nothing more.
        assertEquals(1, seen.size());
        assertEquals(UpdateChecker.MSG_CHECK_FAILED, (int) seen.get(0));
    }
}
