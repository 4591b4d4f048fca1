package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
import com.huawei.android.clone.cust.microg.MicroGInstallDetailActivity;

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
 * Job: a migration from another maker's Android phone in which a kind fails. This new phone,
 * without Google services but with their compatibility package (hsf), the old phone's kind chosen
 * as Android (its install reminder accepted), shows its code; the old phone (the other JVM,
 * PeerPhone "otherApps") sends Gmail, Notes and Weather; this phone, without the app market,
 * installs Gmail and Notes, and its installer refuses Weather's package. The report offers, in a
 * dialog, what Gmail needs here, whose link opens the details; its fail card opens the failed
 * kinds with their counts, whose row opens the apps that failed; the link to the data that a
 * migration from another maker's phone does not take shows (only for such an old phone) and
 * opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
        AppHost.DeviceInstaller.class})
public class OtherAndroidPhoneTest {
    @Test
    public void googleAppFailedKindAndUnsupportedData() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("otherApps", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            PackageInfo hsf = new PackageInfo();
            hsf.packageName = "com.huawei.android.hsf";
            hsf.applicationInfo = new ApplicationInfo();
            hsf.applicationInfo.packageName = hsf.packageName;
            hsf.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(AppHost.application().getPackageManager()).installPackage(hsf);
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

            // Gmail arrived on this phone without Google services: the dialog offers what it needs,
            // its link opens the details
            String hint = report.getString(R.string.related_app_context);
            TextView message = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                message = dialog.isShowing() && dialog.findViewById(R.id.dialog_message) != null
                        ? dialog.findViewById(R.id.dialog_message) : message;
            }
            assertTrue(AppHost.shown(report).toString(), message != null && AppHost.isSeen(message)
                    && message.getText().toString().contains(hint));
            Spanned text = (Spanned) message.getText();
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                assertEquals(hint, text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
                link.onClick(message);
            }
            MicroGInstallDetailActivity details = AppHost.follow(report, MicroGInstallDetailActivity.class);
            assertTrue(AppHost.shown(details).contains(report.getString(R.string.related_app_title)));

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
