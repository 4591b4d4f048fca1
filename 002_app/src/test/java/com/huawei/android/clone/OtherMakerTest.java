package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import app.backup.TableProvider;
import app.backup.module.MediaModulesTest;
import app.util2.GrsUtil;
import app.util2.OsVersionUtils;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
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
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * A new phone takes data from another maker's Android phone: the old phone's kind Android shows
 * the install dialog, whose QR code (read from the drawn dialog) is the app's download link; OK
 * opens the QR screen for an Android old phone. The old phone (PeerPhone "otherMaker", a phone
 * without the maker's properties) scans, connects, lists its two contacts and picture and sends
 * them; they stand here, and the report names the old phone by its model alone, as another
 * maker's phone has no OS name of the maker's to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class OtherMakerTest {
    @Test
    public void androidOldPhoneOfAnotherMaker() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process old = PeerPhone.fork("otherMaker", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_new_phone));
            assertTrue(AppHost.await(home, () -> AppHost.isSeen(home.findViewById(R.id.android_layout)), 10000));
            AppHost.click(home.findViewById(R.id.android_layout));

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            View window = dialog.getWindow().getDecorView();
            View code = window.findViewById(R.id.iv_code_download);
            String[] link = new String[1];
            Rect shown = new Rect();
            assertTrue("the dialog shows no readable code", AppHost.await(home, () -> code.getGlobalVisibleRect(shown)
                    && (link[0] = AppHost.readQr(Bitmap.createBitmap(draw(window), shown.left, shown.top,
                    shown.width(), shown.height()))) != null, 10000));
            assertEquals(GrsUtil.getWapUrl(AppHost.application()), link[0]);
            AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            ShowQRCodeActivity qr = AppHost.follow(home, ShowQRCodeActivity.class);
            assertNotNull(qr);
            assertEquals(4, qr.getIntent().getIntExtra("choose_phone_type", 0));
            String text = AppHost.awaitQr(qr, qr.findViewById(R.id.iv_qrcode), 10000);
            assertNotNull(text);
            WifiManager wifi = AppHost.application().getSystemService(WifiManager.class);
            AppHost.letTimePass(15000);
            assertTrue(AppHost.await(qr, wifi::isWifiApEnabled, 10000));
            WifiConfiguration hotspot = wifi.getWifiApConfiguration();
            Files.write(new File(dir, "hotspot").toPath(),
                    (hotspot.SSID + "\n" + hotspot.preSharedKey).getBytes(StandardCharsets.UTF_8));
            Files.move(Files.write(new File(dir, "qr.part").toPath(), text.getBytes(StandardCharsets.UTF_8)),
                    new File(dir, "qr").toPath(), StandardCopyOption.ATOMIC_MOVE);

            String selection = PeerPhone.await(dir, "selection", 120000);
            assertNotNull("the old phone showed no selection", selection);
            Resources res = AppHost.application().getResources();
            assertTrue(selection, selection.contains(res.getString(R.string.contact) + "\n  "
                    + res.getQuantityString(R.plurals.clone_selected_num_size, 2, 2, "")));
            assertTrue(selection, selection.contains(res.getString(R.string.item_photo) + "\n  "
                    + res.getQuantityString(R.plurals.clone_selected_num_size_new, 1, 1, 1, "")));
            MigrationReportActivity report = AppHost.awaitScreen(qr, MigrationReportActivity.class, 120000);
            assertNotNull("no report", report);
            assertTrue(AppHost.await(report, () -> AppHost.shown(report).contains(report.getString(R.string.clone_succeeded)),
                    10000));
            assertEquals(Build.MODEL, ((TextView) report.findViewById(R.id.old_phone_model)).getText().toString());
            assertEquals("", ((TextView) report.findViewById(R.id.old_phone_version)).getText().toString());
            assertEquals(OsVersionUtils.getOsShowVersionName(),
                    ((TextView) report.findViewById(R.id.new_phone_version)).getText().toString());

            StringBuilder held = new StringBuilder();
            try (Cursor rows = AppHost.application().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, null, null, null)) {
                while (rows.moveToNext()) {
                    for (int c = 0; c < rows.getColumnCount(); c++) {
                        held.append(rows.getString(c)).append(';');
                    }
                }
            }
            for (String item : new String[] {";Grace;", ";+1 555 0100;", ";Alan;"}) {
                assertTrue(held.toString(), held.indexOf(item) >= 0);
            }
            File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
            assertEquals("DCIM/Camera/IMG_1.jpg", new String(Files.readAllBytes(picture.toPath()), StandardCharsets.UTF_8));
        } finally {
            new File(dir, "stop").createNewFile();
            if (!old.waitFor(30, TimeUnit.SECONDS)) {
                old.destroy();
            }
        }
    }

    private static Bitmap draw(View window) {
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        return picture;
    }
}
