/*
 * Plays the setup wizard against the app as an outside caller. It checks that the provider and the
 * kind screen are exported, queries the provider, and starts SelectOldPhoneActivity with
 * entry_type 1 through a controller it keeps, so it can later stop and bring back that screen as
 * Android would. The hotspot settings and then the QR code are handed to the forked "old" peer
 * through files in the shared folder. The test accepts the receiving dialog, checks the report and
 * the restored contact, then reads the wizard screen's result code and the MIGRATE_DATA broadcast.
 * The peer gets 30 s to stop after the "stop" marker before it is killed.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;

import app.backup.TableProvider;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.clone.activity.receiver.SelectOldPhoneActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.fileprovider.CloneOobeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Job: a new phone set up from the phone's setup wizard (OOBE). The test does the wizard's part
 * only, as another app would: it asks the app's provider whether to offer the migration, starts
 * the old phone's kind screen (SelectOldPhoneActivity) with entry type 1, and reads the result
 * and broadcast handed back. The app goes on as in OOBE: the OOBE layout, the QR code of its
 * hotspot, which the old phone (PeerPhone "old", a second JVM on this machine) scans before it
 * sends its contact; receiving once the user accepts, the report; done, the wizard gets RESULT_OK
 * and the MIGRATE_DATA broadcast with result 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi",
        shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class SetupWizardTest {
    @Test
    public void wizardStartsMigrationAndGetsResult() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("old", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            // Registers TableProvider under the contacts authority so the restored contact can be
            // queried after the migration.
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            PackageManager packages = AppHost.application().getPackageManager();
            ProviderInfo provider = packages.getProviderInfo(new ComponentName(AppHost.application(), CloneOobeProvider.class), 0);
            ComponentName screen = new ComponentName(AppHost.application(), SelectOldPhoneActivity.class);
            assertTrue("another app may call the provider and start the screen",
                    provider.exported && packages.getActivityInfo(screen, 0).exported);
            // The provider call "oobe_query" must return a bundle whose isShow is true, the answer
            // on which a wizard offers the migration.
            assertTrue(AppHost.application().getContentResolver().call(Uri.parse("content://" + provider.authority),
                    "oobe_query", null, null).getBoolean("isShow"));

            // The controller is kept so the wizard's screen can be stopped while covered and
            // brought back at the end.
            ActivityController<SelectOldPhoneActivity> wizardStarted = AppHost.start(SelectOldPhoneActivity.class,
                    new Intent().setComponent(screen).putExtra("entry_type", 1));
            SelectOldPhoneActivity select = wizardStarted.get();
            // The test takes this view as the mark of the OOBE layout.
            assertNotNull("OOBE layout", select.findViewById(R.id.app_name_textview));
            // A tap on this kind option must open ShowQRCodeActivity, followed on the next line.
            AppHost.click(select.findViewById(R.id.textview_huawei));
            ShowQRCodeActivity qr = AppHost.follow(select, ShowQRCodeActivity.class);
            assertNotNull(qr);
            // The covered wizard-started screen is paused and stopped as Android would do;
            // restart().resume() later undoes this.
            wizardStarted.pause().stop();
            // Waits up to 30 s for a code readable from the QR image view; a null result means
            // none appeared.
            String code = AppHost.awaitQr(qr, qr.findViewById(R.id.iv_qrcode), 30000);
            assertNotNull("no QR code on the screen", code);
            WifiManager wifi = AppHost.application().getSystemService(WifiManager.class);
            // No band negotiation over Bluetooth here: the hotspot opens when its 15 s wait ends.
            assertTrue(AppHost.await(qr, () -> {
                // Each poll moves the clock on 1 s, so the 15 s wait before the hotspot opens can
                // run out within the 30 s limit.
                AppHost.letTimePass(1000);
                return wifi.isWifiApEnabled();
            }, 30000));
            WifiConfiguration hotspot = wifi.getWifiApConfiguration();
            // The code must begin with the hotspot's SSID and key in the form SSID,"…",PWD,"…".
            assertTrue(code, code.startsWith("SSID,\"" + hotspot.SSID + "\",PWD,\"" + hotspot.preSharedKey + "\""));
            // The hotspot file is written before the code, so it already exists when the peer sees
            // "qr".
            Files.write(new File(dir, "hotspot").toPath(),
                    (hotspot.SSID + "\n" + hotspot.preSharedKey).getBytes(StandardCharsets.UTF_8));
            // The code goes to "qr.part" first and is then moved atomically, so the peer never
            // reads half a code.
            Files.move(Files.write(new File(dir, "qr.part").toPath(), code.getBytes(StandardCharsets.UTF_8)),
                    new File(dir, "qr").toPath(), StandardCopyOption.ATOMIC_MOVE);

            NewPhoneExecuteActivity receiving = AppHost.awaitScreen(qr, NewPhoneExecuteActivity.class, 300000);
            assertNotNull("no receiving screen", receiving);
            String receive = receiving.getString(R.string.receive);
            // Waits up to 30 s for the reconnect dialog showing the "receive" text; its positive
            // button stands for the user accepting.
            assertTrue(AppHost.await(receiving, () -> receiving.reconnectDialog != null
                    && AppHost.shown(receiving).contains("[dialog] " + receive), 30000));
            AppHost.click(receiving.reconnectDialog.getButton(DialogInterface.BUTTON_POSITIVE));
            MigrationReportActivity report = AppHost.awaitScreen(receiving, MigrationReportActivity.class, 120000);
            assertNotNull("no report", report);
            assertTrue(AppHost.shown(report).contains(report.getString(R.string.clone_succeeded)));
            StringBuilder restored = new StringBuilder();
            // Joins every column of every row with ';' so that ";Grace;" matches only a cell
            // exactly equal to that name.
            try (Cursor rows = AppHost.application().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, null, null, null)) {
                while (rows.moveToNext()) {
                    for (int c = 0; c < rows.getColumnCount(); c++) {
                        restored.append(rows.getString(c)).append(';');
                    }
                }
            }
            assertTrue(restored.toString(), restored.indexOf(";Grace;") >= 0);

            AppHost.click(report.findViewById(R.id.btn_complete));
            // Completing finishes the report screen; the screens in between are gone too.
            assertTrue(report.isFinishing());
            // The screens above are gone: Android brings the wizard's screen back.
            wizardStarted.restart().resume();
            AppHost.idle();
            assertTrue(select.isFinishing());
            // The wizard-started screen must be finishing with RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
            Intent result = null;
            for (Intent sent : shadowOf(AppHost.application()).getBroadcastIntents()) {
                // Keeps the last MIGRATE_DATA broadcast, so if there are several, the latest one
                // is checked.
                result = "com.huawei.android.intent.action.MIGRATE_DATA".equals(sent.getAction()) ? sent : result;
            }
            assertNotNull("no result broadcast", result);
            // The default -1 tells a missing extra apart from the expected result 0.
            assertEquals(0, result.getIntExtra("resultId", -1));
        } finally {
            new File(dir, "stop").createNewFile();
            // Waits at most 30 s for the peer after the stop marker, then kills it.
            if (!old.waitFor(30, TimeUnit.SECONDS)) {
                old.destroy();
            }
        }
    }
}
