package com.huawei.android.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationFailActivity;
import com.huawei.android.clone.activity.receiver.MigrationFailAppActivity;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.NoSupportMigrationThirdActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job: a migration from another maker's Android phone in which a kind fails. This new phone, the
 * old phone's kind chosen as Android (its install reminder accepted), shows its code; the old
 * phone (the other JVM, PeerPhone "oldApps") sends Notes and Weather; this phone, without the app
 * market, installs Notes, and its installer refuses Weather's package. The report shows the fail
 * card, which opens the failed kinds with their counts, whose row opens the apps that failed;
 * the link to the data that a migration from another maker's phone does not take shows (only
 * for such an old phone) and opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
        AppHost.DeviceInstaller.class})
public class OtherAndroidPhoneTest {
    @Test
    public void failedKindAndUnsupportedData() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("oldApps", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_new_phone));
            assertTrue(AppHost.await(home, () -> AppHost.isSeen(home.findViewById(R.id.android_layout)), 10000));
            AppHost.click(home.findViewById(R.id.android_layout));
            AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            ShowQRCodeActivity qr = AppHost.handCode(AppHost.follow(home, ShowQRCodeActivity.class), dir, "");

            MigrationReportActivity report = AppHost.awaitScreen(qr, MigrationReportActivity.class, 400000);
            assertNotNull("no report; the old phone saw " + PeerPhone.await(dir, "screens", 1000), report);
            String apps = report.getString(R.string.application);
            String failed = items(report, 1) + " " + report.getString(R.string.clone_not_transfered_one, apps);
            assertTrue(AppHost.shown(report).toString(), AppHost.await(report, () ->
                    AppHost.isSeen(report.findViewById(R.id.fail_card_layout))
                    && failed.equals(((TextView) report.findViewById(R.id.tv_migration_fail_num)).getText().toString())
                    && AppHost.isSeen(report.findViewById(R.id.tv_unmigration)), 30000));

            AppHost.click(report.findViewById(R.id.fail_card_layout));
            MigrationFailActivity kinds = AppHost.follow(report, MigrationFailActivity.class);
            List<String> shown = AppHost.shown(kinds);
            int at = shown.indexOf(apps);
            assertTrue(shown.toString(), at >= 0 && shown.get(at + 1).contains(" 1 "));
            ListView rows = kinds.findViewById(R.id.list_lv);
            AppHost.click(rows.getChildAt(0).findViewById(R.id.module));
            MigrationFailAppActivity failedApps = AppHost.follow(kinds, MigrationFailAppActivity.class);
            assertTrue(AppHost.shown(failedApps).toString(), AppHost.await(failedApps,
                    () -> AppHost.shown(failedApps).contains("Weather"), 5000));

            AppHost.click(report.findViewById(R.id.tv_unmigration));
            NoSupportMigrationThirdActivity unsupported = AppHost.follow(report, NoSupportMigrationThirdActivity.class);
            assertTrue(AppHost.shown(unsupported).contains(report.getString(R.string.clone_migration_no_support)));
        } finally {
            new File(dir, "stop").createNewFile();
            if (!old.waitFor(30, TimeUnit.SECONDS)) {
                old.destroy();
            }
        }
    }

    private static String items(Activity screen, int n) {
        return screen.getResources().getQuantityString(R.plurals.clone_items, n, String.valueOf(n));
    }
}
