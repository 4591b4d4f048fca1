package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.common.model.ProgressModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Job: a migration cancelled midway, from either phone. This JVM is the new phone; the old phone
 * (PeerPhone "cancelling", a second JVM) sends three pictures over a slow Wi-Fi link. Once a
 * picture has arrived whole, the old phone cancels on its sending screen: the sending stops, the
 * old phone leaves its sending screen for its report of a cancelled migration, and this phone
 * reports the pictures as not transferred, holding the picture that arrived. Then the old phone
 * continues what is left, and this phone cancels once the next picture has arrived: the old phone
 * again shows its cancelled report, and this phone holds the two that arrived, the third never sent.
 * The old phone, now with a screen lock, continues once more: offered the one picture still missing,
 * its user leaves the lock screen, is offered it again and confirms the lock; it sends only that, and
 * this phone holds each picture once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class CancelTest {
    static final List<String> PICTURES = List.of("DCIM/Camera/IMG_1.jpg", "DCIM/Camera/IMG_2.jpg", "DCIM/Camera/IMG_3.jpg");

    /** Each of the old phone's pictures, whole or part, in this phone's storage and app folders. */
    private static List<File> pictures(File folder, List<File> found) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                pictures(file, found);
            } else if (file.getName().startsWith("IMG_")) {
                found.add(file);
            }
        }
        return found;
    }

    private static List<File> pictures() {
        return pictures(AppHost.application().getDataDir(), pictures(Environment.getExternalStorageDirectory(),
                new ArrayList<>()));
    }

    /** The names of the pictures that have arrived whole. */
    private static List<String> whole() {
        return pictures().stream().filter(file -> file.getName().endsWith(".jpg")
                && file.length() == PICTURES.get(0).length() * 3000).map(File::getName).sorted()
                .collect(Collectors.toList());
    }

    /** This phone holds the pictures that arrived whole, each where it stood on the old phone, and nothing else of them. */
    private static void holdsOnly(List<String> arrived) {
        List<File> held = pictures();
        assertEquals(held.toString(), arrived.size(), held.size());
        for (String name : arrived) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
            assertTrue(held.toString(), held.contains(file) && file.length() == PICTURES.get(0).length() * 3000);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void cancelledFromEitherPhone() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("cancelling", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Resources app = AppHost.application().getResources();
            String notTransferred = app.getString(R.string.clone_not_transfered_one, app.getString(R.string.item_gallery));
            String cancelled = "== OldMigrationReportActivity ==\n  " + app.getString(R.string.clone_has_been_cancel);
            File screens = new File(dir, "screens");

            // the old phone cancels once a picture has arrived
            Activity receiving = AppHost.followUntil(AppHost.showCode(dir, ""), screen -> screen instanceof NewPhoneExecuteActivity
                    && whole().size() == 1, 300000);
            List<String> arrived = whole();
            new File(dir, "cancel").createNewFile();
            Activity report = AppHost.followUntil(receiving, screen -> screen instanceof MigrationReportActivity, 60000);
            assertTrue(AppHost.describe(report), AppHost.shown(report).stream().anyMatch(t -> t.endsWith(notTransferred)));
            holdsOnly(arrived);
            assertTrue(read(screens), AppHost.await(() -> read(screens).contains(cancelled), 60000));

            // the old phone continues what is left; this phone cancels once the next picture has arrived
            NewPhoneExecuteActivity receiving2 = (NewPhoneExecuteActivity) AppHost.followUntil(AppHost.showCode(dir, "2"),
                    screen -> screen instanceof NewPhoneExecuteActivity && whole().size() == 2, 300000);
            arrived = whole();
            AppHost.click(receiving2.findViewById(R.id.btn_cancel));
            AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            Activity report2 = AppHost.followUntil(receiving2, screen -> screen instanceof MigrationReportActivity, 60000);
            assertTrue(AppHost.describe(report2), AppHost.shown(report2).stream().anyMatch(t -> t.endsWith(notTransferred)));
            holdsOnly(arrived);
            assertTrue(read(screens), AppHost.await(() -> read(screens).indexOf(cancelled)
                    < read(screens).lastIndexOf(cancelled), 60000));

            // the old phone, now with a screen lock, continues a second time: offered the one picture
            // still missing, its user leaves the lock screen, is offered it again and confirms the
            // lock, and it sends only that
            NewPhoneExecuteActivity receiving3 = (NewPhoneExecuteActivity) AppHost.followUntil(AppHost.showCode(dir, "3"),
                    screen -> screen instanceof NewPhoneExecuteActivity, 300000);
            AppHost.followUntil(receiving3, screen -> screen instanceof MigrationReportActivity, 120000);
            int sent = 0;
            for (ProgressModule module : receiving3.moduleManager.getModuleMap().values()) {
                sent += module.getTotal();
            }
            assertEquals("only what was missing", 1, sent);
            holdsOnly(PICTURES.stream().map(path -> new File(path).getName()).collect(Collectors.toList()));
            String offer = app.getString(R.string.item_gallery) + "\n  [dialog] "
                    + app.getQuantityString(R.plurals.clone_one_undone_items_new, 1, 1) + "\n";
            String seen = read(screens);
            int left = seen.indexOf("[screen lock left]");
            assertTrue(seen, left > seen.indexOf(offer) && seen.lastIndexOf(offer) > left
                    && seen.indexOf("[screen lock confirmed]") > seen.lastIndexOf(offer));
        } finally {
            new File(dir, "stop").createNewFile();
            old.waitFor();
        }
    }
}
