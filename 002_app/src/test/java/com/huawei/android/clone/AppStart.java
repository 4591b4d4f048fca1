package com.huawei.android.clone;

import android.app.Activity;
import android.widget.ImageView;

import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Starts the migration app as Android starts it from the launcher: the Application the manifest
 * names (com.huawei.android.HwBackupApplication), the engine service a screen binds made bindable,
 * then the launcher screen ChooseReceiveSendActivity; prints what the screen shows. On a first start
 * that is the user agreement; the jobs' tests go on from there through the app's own screens.
 * Run: mvn -q -pl 002_app -am test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dapp.shots=DIR the pictures the screen shows (bitmaps of its image views) are saved as PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SystemActivityManager.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("application: " + AppHost.application().getClass().getName());
        AppHost.connect(BackupLogicService.class);
        Activity screen = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        System.out.print(AppHost.describe(screen));
        String shots = System.getProperty("app.shots");
        if (shots != null) {
            savePictures(screen.getWindow().getDecorView(), new File(shots), screen.getClass().getSimpleName());
        }
    }

    private static void savePictures(android.view.View view, File dir, String name) throws Exception {
        if (view instanceof ImageView && AppHost.bitmapOf((ImageView) view) != null && view.isShown()) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "image";
            System.out.println("saved " + AppHost.savePng(AppHost.bitmapOf((ImageView) view), new File(dir, name + "-" + id + ".png")));
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                savePictures(group.getChildAt(i), dir, name);
            }
        }
    }
}
