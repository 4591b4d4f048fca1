/*
 * Drives a new phone through receiving from an app on another platform. The UI path picks that
 * kind of old phone, confirms the install dialog and reveals the hotspot's name and key, and
 * IphoneApp then runs the old phone's side with those values on its own thread over loopback.
 * Meanwhile the test thread waits for the receiving screen and the report, then reads the contacts
 * provider and storage to check what was restored. Any exception on the app thread is kept in
 * failed and shown in the failure messages. The finally block closes the socket and joins the
 * thread so that it cannot outlive the test.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.TextView;

import app.backup.TableProvider;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job: a new phone takes data from an iPhone. The new phone picks the iPhone as the old phone's
 * kind, OK on the dialog that tells where to get the app; the QR screen's iPhone link shows the
 * name and key of the hotspot it opened. The iPhone's app (IphoneApp, a stand-in on this machine)
 * joins with them, connects, shakes hands and sends two contacts as a vCard file and a picture; the
 * new phone receives them, restores the contacts into its provider and the picture into its
 * storage, and shows its report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class IphoneTest {
    // Two vCard 3.0 entries with CRLF line ends, sent as one file; their names and numbers are the
    // values looked for in the contacts provider after restore.
    private static final String CARDS = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lovelace;Ada;;;\r\nFN:Ada Lovelace\r\n"
            + "TEL;TYPE=CELL:+1 555 0101\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:3.0\r\nN:Hopper;Grace;;;\r\n"
            + "FN:Grace Hopper\r\nTEL;TYPE=CELL:+1 555 0102\r\nEND:VCARD\r\n";

    @Test
    public void iphoneSendsContactsAndPicture() throws Exception {
        AppHost.makerPhone();
        AppHost.connect(BackupLogicService.class);
        // The contacts authority is served before any screen opens, so the vCard entries have a
        // table to land in.
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        AppHost.click(home.findViewById(R.id.agree_button));
        AppHost.click(home.findViewById(R.id.select_new_phone));
        // The platform choice appears some time after select_new_phone, so it is polled for up to
        // 10 seconds before clicking.
        assertTrue(AppHost.await(home, () -> AppHost.isSeen(home.findViewById(R.id.ios_layout)), 10000));
        AppHost.click(home.findViewById(R.id.ios_layout));
        // getLatestDialog returns the last dialog shown, which must be the one ios_layout raised;
        // its positive button leads to the QR screen.
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.shown(home).toString(), install.isShowing());
        AppHost.click(install.getButton(DialogInterface.BUTTON_POSITIVE));
        ShowQRCodeActivity qr = AppHost.follow(home, ShowQRCodeActivity.class);
        assertNotNull(qr);
        assertNotNull(AppHost.awaitQr(qr, qr.findViewById(R.id.iv_qrcode), 10000));
        AppHost.clickLink(qr, qr.getString(R.string.qr_code_iphone_link));
        WifiManager wifi = AppHost.application().getSystemService(WifiManager.class);
        TextView name = qr.findViewById(R.id.tv_generate_wifi_info_ios);
        TextView key = qr.findViewById(R.id.tv_generate_password_info_ios);
        // letTimePass advances the clock on each poll, so the delayed work that turns on the
        // hotspot and shows its name and key can run within the 30-second wait.
        assertTrue(AppHost.await(qr, () -> {
            AppHost.letTimePass(1000);
            return wifi.isWifiApEnabled() && AppHost.isSeen(name) && AppHost.isSeen(key);
        }, 30000));
        WifiConfiguration hotspot = wifi.getWifiApConfiguration();
        // The user types what the screen shows; the hotspot lets in only its own name and key.
        String typedName = name.getText().toString();
        // The key may be shown split by spaces for reading; with them removed it must equal the
        // hotspot's preSharedKey exactly.
        String typedKey = key.getText().toString().replace(" ", "");
        assertEquals(hotspot.SSID, typedName);
        assertEquals(hotspot.preSharedKey, typedKey);

        IphoneApp iphone = new IphoneApp();
        // The arguments are module name, kind, item count, FTP path and bytes; the contact module
        // counts 2 for its two vCards.
        iphone.add("contact", 500, 2, "/contact.vcf", CARDS.getBytes(StandardCharsets.UTF_8));
        byte[] picture = "a picture taken on the iPhone".getBytes(StandardCharsets.UTF_8);
        // The picture is uploaded under the photo folder and expected below at the rest of that
        // path under external storage, without the leading photo part.
        iphone.add("photo", 503, 1, "/photo/DCIM/100APPLE/IMG_0001.JPG", picture);
        // A one-element array lets the thread's lambda record its failure, because a captured
        // local must be effectively final.
        Throwable[] failed = {null};
        // migrate blocks while waiting for packets and answers, so it runs on its own thread while
        // this thread keeps polling the screens.
        Thread app = new Thread(() -> {
            try {
                iphone.migrate(typedName, typedKey);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        app.start();
        try {
            // Each stage waits up to two minutes; on timeout the message carries the app thread's
            // exception, if any, and a description of the screen left behind.
            NewPhoneExecuteActivity receiving = AppHost.awaitScreen(qr, NewPhoneExecuteActivity.class, 120000);
            assertNotNull("no receiving screen; " + failed[0] + AppHost.describe(qr), receiving);
            MigrationReportActivity report = AppHost.awaitScreen(receiving, MigrationReportActivity.class, 120000);
            assertNotNull("no report; " + failed[0] + AppHost.describe(receiving), report);
            String succeeded = report.getString(R.string.clone_succeeded);
            assertTrue(AppHost.describe(report), AppHost.await(report, () -> AppHost.shown(report).contains(succeeded), 10000));
            // Every cell of every contacts data row is joined with ';', so each value below must
            // appear as a whole cell between separators.
            StringBuilder restored = new StringBuilder();
            try (Cursor rows = AppHost.application().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, null, null, null)) {
                while (rows.moveToNext()) {
                    for (int c = 0; c < rows.getColumnCount(); c++) {
                        restored.append(rows.getString(c)).append(';');
                    }
                }
            }
            for (String value : new String[] {";Ada Lovelace;", ";+1 555 0101;", ";Grace Hopper;", ";+1 555 0102;"}) {
                assertTrue(restored.toString(), restored.indexOf(value) >= 0);
            }
            File stored = new File(Environment.getExternalStorageDirectory(), "DCIM/100APPLE/IMG_0001.JPG");
            assertArrayEquals(picture, Files.readAllBytes(stored.toPath()));
            // Checked last, so that an exception the app thread raised after the report, such as a
            // missing 31002 answer, still fails the test.
            assertNull(failed[0]);
        } finally {
            // Closing the socket ends the reader thread's loop, and join then gives migrate up to
            // 10 seconds to finish or fail.
            iphone.close();
            app.join(10000);
        }
    }
}
