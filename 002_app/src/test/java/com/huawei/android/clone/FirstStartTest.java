/*
 * Checks the launcher's first-start agreement: before agreeing, only the agreement shows; agreeing
 * reveals the two choices and is remembered across launches; cancelling is not remembered. Each
 * launch() starts a fresh activity, so what a second launch shows comes from state the app keeps,
 * not from the screen.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 1, first start: the launcher screen shows the user agreement and nothing of the home screen;
 * agreeing through the agreement's own button opens the home screen with its two choices, new
 * phone and old phone, and a later start goes there at once. Cancelling leaves the app and asks
 * again on the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SystemActivityManager.class)
public class FirstStartTest {
    /**
     * Starts ChooseReceiveSendActivity with a launcher intent and returns the created instance;
     * two calls yield two separate activities.
     */
    private static Activity launch() {
        return AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return AppHost.isSeen(view);
    }

    @Test
    public void agreeingOpensTheHomeScreenWithTwoChoices() {
        AppHost.makerPhone();
        AppHost.connect(BackupLogicService.class);
        Activity home = launch();
        assertTrue(shown(home, R.id.agree_button));
        assertFalse(shown(home, R.id.select_new_phone));
        assertFalse(shown(home, R.id.select_old_phone));

        // Agreeing changes the same activity in place: the welcome fragment hides and the choices
        // appear without a new screen.
        AppHost.click(home.findViewById(R.id.agree_button));
        assertFalse(shown(home, R.id.welcome_fragment));
        assertTrue(shown(home, R.id.select_new_phone));
        assertTrue(shown(home, R.id.select_old_phone));

        // A fresh launch goes straight to the choices, so agreeing was stored beyond the first
        // activity.
        Activity again = launch();
        assertFalse(shown(again, R.id.agree_button));
        assertTrue(shown(again, R.id.select_new_phone));
    }

    @Test
    public void cancellingLeavesAndAsksAgain() {
        AppHost.makerPhone();
        AppHost.connect(BackupLogicService.class);
        Activity first = launch();
        AppHost.click(first.findViewById(R.id.cancel_button));
        // Cancel finishes the activity, and the next launch shows the agreement again, so nothing
        // was recorded.
        assertTrue(first.isFinishing());

        Activity again = launch();
        assertTrue(shown(again, R.id.agree_button));
        assertFalse(shown(again, R.id.select_old_phone));
    }
}
