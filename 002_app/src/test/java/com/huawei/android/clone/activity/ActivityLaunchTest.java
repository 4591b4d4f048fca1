package com.huawei.android.clone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import app.resources.BackupAppManager;

import com.huawei.android.HwBackupApplication;
import com.huawei.android.clone.AppHost;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The app starts the way Android starts it: the Application the manifest names, then the
 * launcher screen; and every screen the manifest declares can be created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SystemActivityManager.class)
public class ActivityLaunchTest {
    /**
     * Binding the backup service works as on a device: the connection gets the service's
     * component name and the binder the service returns. Robolectric otherwise connects with a
     * null name.
     */
    @Before
    public void bindTheBackupServiceAsAndroidDoes() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app.getPackageName(), BackupLogicService.class.getName());
        Intent intent = new Intent().setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
            Robolectric.setupService(BackupLogicService.class).onBind(intent));
    }

    /**
     * The screens created here stay in the app's list of open screens, which outlives a test;
     * they go with the test, as they would with the process.
     */
    @After
    public void forgetTheScreens() {
        BackupAppManager.getInstance().getActivities().clear();
    }

    @Test
    public void launcherOpensTheHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HwBackupApplication);
        Activity home = Robolectric.buildActivity(ChooseReceiveSendActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertNotNull(home.findViewById(android.R.id.content));
    }

    /**
     * Screens that are opened only from a list, for an entry that list has loaded: created alone
     * they have nothing to show.
     */
    private static final List<String> OPENED_WITH_LOADED_DATA = java.util.Arrays.asList(
        "com.brarodor.android.clone.ui.activity.sender.PictureSelectActivity");

    @Test
    public void everyDeclaredActivityIsCreated() throws Exception {
        ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
            .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES)
            .activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : declared) {
            Class<?> cls = Class.forName(info.name);
            if (java.lang.reflect.Modifier.isAbstract(cls.getModifiers()) || OPENED_WITH_LOADED_DATA.contains(info.name)) {
                continue;
            }
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls.asSubclass(Activity.class));
            try {
                screen.create();
            } catch (RuntimeException | LinkageError e) {
                failed.add(info.name + ": " + e);
                continue;
            }
            // Closed again, as a screen that finishes in onCreate is, so that what it started
            // stops before the next one opens.
            try {
                screen.destroy();
            } catch (RuntimeException | LinkageError e) {
                failed.add(info.name + " (closing): " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
