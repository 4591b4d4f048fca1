package com.huawei.android.clone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.huawei.android.HwBackupApplication;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts the way Android starts it: the Application the manifest names, then the
 * launcher screen; and every screen the manifest declares can be created.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLaunchTest {
    @Test
    public void launcherOpensTheHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HwBackupApplication);
        Activity home = Robolectric.buildActivity(ChooseReceiveSendActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertNotNull(home.findViewById(android.R.id.content));
    }

    @Test
    public void everyDeclaredActivityIsCreated() throws Exception {
        ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
            .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES)
            .activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : declared) {
            Class<?> cls = Class.forName(info.name);
            if (java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
                continue;
            }
            try {
                Robolectric.buildActivity(cls.asSubclass(Activity.class)).create();
            } catch (RuntimeException | LinkageError e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
