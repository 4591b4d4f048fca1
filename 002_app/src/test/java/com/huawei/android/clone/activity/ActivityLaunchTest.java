/*
 * Robolectric tests that start the app as the platform does and create every activity its merged
 * manifest declares. Before each test, bind requests for BackupLogicService are answered with the
 * binder of a real, created service, so screens that bind it get a connection. After each test,
 * BackupAppManager's list of activities is emptied, because that list is shared across tests. The
 * declared-activity test loads each class by name and skips abstract ones. It builds each screen
 * with the intent from openedAs, creates it and destroys it, and gathers every failure into one
 * message, so a single run reports all screens that break.
 */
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

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.ui.activity.sender.PictureSelectActivity;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.MediaFileItem;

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
        // Built from the package and the service class, so it names the same component that a bind
        // request for BackupLogicService carries.
        ComponentName name = new ComponentName(app.getPackageName(), BackupLogicService.class.getName());
        Intent intent = new Intent().setComponent(name);
        // setupService runs the service's create first, so the binder handed to each later bind
        // with this intent comes from a created service.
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
        // setup() runs create, start, post-create, resume and visible. A screen that finishes
        // itself during any of these steps fails the isFinishing check.
        Activity home = Robolectric.buildActivity(ChooseReceiveSendActivity.class).setup().get();
        assertFalse(home.isFinishing());
        // android.R.id.content is the window's content frame, so finding it shows that the
        // screen's view tree was built.
        assertNotNull(home.findViewById(android.R.id.content));
    }

    /**
     * The picture screen opens from the folder list, for a folder that the media scan has loaded
     * (PictureFolderSelectActivity passes its position): one scanned folder with one picture is put
     * there as MediaScanTask does.
     */
    private static Intent openedAs(Class<?> cls) {
        // Every other screen gets a null intent, which Robolectric replaces with a default intent
        // naming the activity.
        if (cls != PictureSelectActivity.class) {
            return null;
        }
        MediaFileItem folder = new MediaFileItem("DCIM", 1, "picture", R.drawable.ic_list_pic);
        folder.path = "/sdcard/DCIM";
        MediaFileItem picture = new MediaFileItem("a.jpg", 1, "picture", R.drawable.ic_list_pic);
        picture.path = folder.path + "/a.jpg";
        folder.getChildren().add(picture);
        ArrayList<AppListItem> folders = new ArrayList<>();
        folders.add(folder);
        // The list is stored on the AppInfoManager singleton, so it outlives this call; the extra
        // 0 below indexes this one-element list.
        AppInfoManager.getInstance().setPictureFolders(folders);
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("folder_position", 0);
    }

    @Test
    public void everyDeclaredActivityIsCreated() throws Exception {
        // GET_ACTIVITIES fills activities from the manifest Robolectric loads, so a screen added
        // there is picked up without changing this test.
        ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
            .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES)
            .activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : declared) {
            // A declared name with no loadable class makes forName throw, and that ends the whole
            // test instead of being added to failed.
            Class<?> cls = Class.forName(info.name);
            // Abstract activity classes cannot be instantiated by buildActivity, so they are
            // skipped.
            if (java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
                continue;
            }
            ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(cls.asSubclass(Activity.class), openedAs(cls));
            try {
                screen.create();
            } catch (RuntimeException | LinkageError e) {
                failed.add(info.name + ": " + e);
                // A screen whose create threw is not destroyed, since its lifecycle stopped part
                // way.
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
        // The message has one line per failure, giving the class name and the exception.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
