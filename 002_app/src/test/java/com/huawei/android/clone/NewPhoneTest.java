/*
 * Runs the new phone's side of a migration against a second JVM that plays the old phone. The two
 * sides talk through files in a temporary directory. This side publishes the hotspot's name and
 * key and then the decoded QR text. It then waits through the waiting, receiving and report
 * screens and reads the restored contact rows back from the contacts provider. Last, it restarts
 * the app and follows the migration history down to the per-kind counts of this one record. The
 * peer is always stopped in finally, and destroyed if it does not end within 30 s.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.PopupMenu;

import app.backup.TableProvider;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.LastMigrationReportActivity;
import com.huawei.android.clone.activity.receiver.MigrationHistoryActivity;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.MigrationSuccessActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 2, new phone: the home screen's new-phone choice, the old phone's kind, then the QR code
 * screen, whose code carries the name and key of the hotspot the app opens; the waiting screen,
 * receiving with progress, and the report. Job 4: the old phone (the other JVM, PeerPhone "old",
 * on this machine) scans the code, connects and sends its one contact and two pictures; this
 * phone restores the contact into its contacts provider. The app, closed and started again, opens
 * this migration's report from its migration history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class NewPhoneTest {
    @Test
    public void qrCodeWaitReceiveRestoreReport() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("old", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_new_phone));
            // The old-phone kind rows appear only after the new-phone choice, so the test waits up
            // to 10 s for this row before tapping it.
            assertTrue(AppHost.await(home, () -> AppHost.isSeen(home.findViewById(R.id.huawei_layout)), 10000));
            AppHost.click(home.findViewById(R.id.huawei_layout));
            ShowQRCodeActivity qr = AppHost.follow(home, ShowQRCodeActivity.class);
            assertNotNull(qr);
            // awaitQr decodes the image in the QR view into its text, or returns null after 10 s.
            String code = AppHost.awaitQr(qr, qr.findViewById(R.id.iv_qrcode), 10000);
            assertNotNull(code);

            WifiManager wifi = AppHost.application().getSystemService(WifiManager.class);
            // Time is moved on by 15 s before the hotspot is expected to be enabled.
            AppHost.letTimePass(15000);
            assertTrue(AppHost.await(qr, wifi::isWifiApEnabled, 10000));
            WifiConfiguration hotspot = wifi.getWifiApConfiguration();
            // The code must begin with the hotspot's name and key, each in double quotes. For
            // example, name N and key K give a code starting with SSID,"N",PWD,"K".
            assertTrue(code, code.startsWith("SSID,\"" + hotspot.SSID + "\",PWD,\"" + hotspot.preSharedKey + "\""));

            // hotspot is written before qr. So once the peer sees qr, the hotspot file is already
            // complete, and the peer can read it with a short wait.
            Files.write(new File(dir, "hotspot").toPath(),
                    (hotspot.SSID + "\n" + hotspot.preSharedKey).getBytes(StandardCharsets.UTF_8));
            // qr is written as qr.part and moved atomically, so the peer never reads a
            // half-written code.
            Files.move(Files.write(new File(dir, "qr.part").toPath(), code.getBytes(StandardCharsets.UTF_8)),
                    new File(dir, "qr").toPath(), StandardCopyOption.ATOMIC_MOVE);
            // The waiting screen counts as shown when waitSelectShown is true and the connection
            // layout is no longer seen. The wait is up to 5 min, while the peer scans and
            // connects.
            assertTrue("no waiting screen", AppHost.await(qr, () -> qr.waitSelectShown
                    && !AppHost.isSeen(qr.findViewById(R.id.clone_receive_conn_layout_id)), 300000));
            NewPhoneExecuteActivity receiving = AppHost.awaitScreen(qr, NewPhoneExecuteActivity.class, 120000);
            assertNotNull("no receiving screen", receiving);
            String receivingNow = receiving.getString(R.string.clone_receiving_now_new);
            // Needs the receiving text and any text made of digits followed by a percent sign,
            // such as "42%".
            assertTrue(AppHost.await(receiving, () -> AppHost.shown(receiving).contains(receivingNow)
                    && AppHost.shown(receiving).stream().anyMatch(text -> text.matches("\\d+%")), 60000));
            MigrationReportActivity report = AppHost.awaitScreen(receiving, MigrationReportActivity.class, 60000);
            assertNotNull("no report", report);
            String succeeded = report.getString(R.string.clone_succeeded);
            assertTrue(AppHost.await(report, () -> AppHost.shown(report).contains(succeeded), 10000));

            // Joins every column of every data row with ';', so a stored value can be found as
            // ";value;".
            StringBuilder restored = new StringBuilder();
            try (Cursor rows = AppHost.application().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, null, null, null)) {
                while (rows.moveToNext()) {
                    for (int c = 0; c < rows.getColumnCount(); c++) {
                        restored.append(rows.getString(c)).append(';');
                    }
                }
            }
            // Both the given name and the number of the one contact sent must have been restored.
            assertTrue(restored.toString(), restored.indexOf(";Grace;") >= 0 && restored.indexOf(";+1 555 0100;") >= 0);


            // Complete closes the app; started again, its menu's migration history lists this
            // migration, and the row opens its report as read back from the record: the kinds
            // migrated, their counts in the list the card opens
            AppHost.click(report.findViewById(R.id.btn_complete));
            // Finished activities are destroyed, so the second start runs like a fresh launch of
            // the app.
            AppHost.destroyFinished();
            Activity again = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(again.findViewById(R.id.iv_more));
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // Calls the app's menu listener directly with the history item, as in MenusTest.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.migration_report));
            MigrationHistoryActivity history = AppHost.follow(again, MigrationHistoryActivity.class);
            ListView rows = history.findViewById(R.id.record_history_listview);
            // The history must list exactly one record, that of this migration.
            assertTrue(AppHost.await(history, () -> rows.getChildCount() == 1 && AppHost.isSeen(rows.getChildAt(0)), 10000));
            rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
            LastMigrationReportActivity past = AppHost.follow(history, LastMigrationReportActivity.class);
            // The plural for 2 with "2" as its argument, as the success card shows it.
            String two = past.getResources().getQuantityString(R.plurals.clone_items, 2, "2");
            assertTrue(AppHost.shown(past).toString(), AppHost.await(past, () -> AppHost.isSeen(past.findViewById(
                    R.id.success_card_layout)) && AppHost.shown(past).contains(two), 10000));
            AppHost.click(past.findViewById(R.id.success_card_layout));
            // Each kind's count text directly follows its name in the shown list. So the contacts
            // entry must be followed by text containing " 1 ", and the pictures entry by text
            // containing " 2 ".
            List<String> kinds = AppHost.shown(AppHost.follow(past, MigrationSuccessActivity.class));
            int contacts = kinds.indexOf(past.getString(R.string.contact));
            int pictures = kinds.indexOf(past.getString(R.string.item_photo));
            assertTrue(kinds.toString(), contacts >= 0 && kinds.get(contacts + 1).contains(" 1 ")
                    && pictures >= 0 && kinds.get(pictures + 1).contains(" 2 "));
        } finally {
            // stop asks the peer to end; if it has not ended within 30 s it is destroyed.
            new File(dir, "stop").createNewFile();
            if (!old.waitFor(30, TimeUnit.SECONDS)) {
                old.destroy();
            }
        }
    }
}
