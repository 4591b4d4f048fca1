/*
 * Starts the app the way the launcher does, on a phone set up as its maker's, and prints what the
 * first screen shows. The engine service is made bindable before the screen starts, because the
 * screen binds it while starting. Setting the app.shots property also saves that screen as a PNG.
 */
package com.huawei.android.clone;

import android.app.Activity;

import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Starts the migration app as Android starts it from the launcher, on a phone of the app's maker
 * (where it is built in): the Application the manifest names (com.huawei.android.HwBackupApplication),
 * the engine service a screen binds made bindable, then the launcher screen ChooseReceiveSendActivity;
 * prints what the screen shows (its visible texts; [id] for a control without text). On a first start
 * that is the user agreement; the jobs' tests go on from there through the app's own screens.
 * Run: mvn -q -pl 002_app -am test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dapp.shots=DIR the screen is saved whole as a user sees it (its window drawn) as PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SystemActivityManager.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Prints the Application class created from the manifest before anything else touches the
        // app.
        System.out.println("application: " + AppHost.application().getClass().getName());
        AppHost.makerPhone();
        AppHost.connect(BackupLogicService.class);
        Activity screen = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        System.out.print(AppHost.describe(screen));
        String shots = System.getProperty("app.shots");
        // Without the property nothing is written; the file is named after the screen's class,
        // e.g. ChooseReceiveSendActivity.png.
        if (shots != null) {
            File file = new File(shots, screen.getClass().getSimpleName() + ".png");
            System.out.println("saved " + AppHost.savePng(AppHost.picture(screen), file));
        }
    }
}
