/*
 * Runs the old phone's side of a migration against a second JVM that plays the new phone. The
 * contacts and media providers are filled through addContactRow and addFile. A non-clone code is
 * scanned first and the app must recover from it. Then the peer's QR text is read from the shared
 * directory, drawn into a picture and shown to the scan screen. After that come the data
 * selection, sending and report screens. The progress calculator's module sizes are checked. Last,
 * the test waits for the peer's report screen, asks it to stop, and checks that every contact
 * field and file path stands in its received file.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.TableProvider;
import app.backup.module.MediaModulesTest;
import app.model.ModuleItem;
import app.progress.ReceiveProgressCalculator;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.OldMigrationReportActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.android.clone.activity.sender.OldPhoneExecuteActivity;
import com.huawei.android.clone.activity.sender.OldPhoneGridSelectDataActivity;
import com.huawei.android.clone.activity.sender.ScanQrCodeActivity;
import com.huawei.android.clone.activity.sender.ScanQrCodeResultActivity;
import com.huawei.android.common.model.ProgressModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job 3, old phone: a code that is no clone code closes the scan screen and shows its text; back
 * and old phone again, the scan screen reads the new phone's QR code from a picture (shown to the
 * scan stand-in's camera, decoded with zxing), joins the hotspot the code names and connects to the
 * new phone (the other JVM, PeerPhone "new", on this machine); the data selection screen lists the
 * modules with the counts of this device's providers (two contacts, two pictures in DCIM/Camera, a
 * document), every kind selected as it loads; Send, with no kind tapped, sends them over the new
 * phone's FTP server; the sending screen shows its progress (its percentage counts the contacts'
 * planned size and the bytes sent), the report tells that the data was sent, and the contacts
 * stand in the new phone's contacts, the files in the same places of its storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class,
    AppHost.DeviceConnectivity.class})
public class OldPhoneTest {
    // Inserts one Data row for the given raw contact id. Several calls with the same id add rows
    // to one contact, for example a name and a number.
    static void addContactRow(long contact, String mimeType, String key, String value) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(key, value);
        AppHost.application().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /** A file in this phone's storage, its path written the given times, as the media store lists it. */
    static void addFile(Uri table, String path, String mimeType, int mediaType, int times) throws IOException {
        // The file's content is its relative path repeated times times, so its size is the path's
        // UTF-8 length times times. For example, DCIM/Camera/IMG_1.jpg once is 21 bytes.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.repeat(times).getBytes(StandardCharsets.UTF_8));
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        // The bucket id is the hash of the parent path, so files in the same folder share a
        // bucket.
        row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // DATE_TAKEN holds milliseconds, while DATE_MODIFIED is divided by 1000 into seconds.
        row.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Images.ImageColumns.LATITUDE, 0.0);
        row.put(MediaStore.Images.ImageColumns.LONGITUDE, 0.0);
        AppHost.application().getContentResolver().insert(table, row);
    }

    @Test
    public void scanConnectSelectSend() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process peer = PeerPhone.fork("new", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
            // The media tables serve the media authority, so the picture and document rows below
            // are read from them.
            Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
            addContactRow(3L, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Grace");
            addContactRow(3L, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 555 0100");
            addContactRow(4L, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Alan");
            addContactRow(4L, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 555 0199");
            // Each picture goes into both the images table and the files table, with media type 1.
            // The document goes only into the files table, with media type 0.
            for (String picture : new String[] {"DCIM/Camera/IMG_1.jpg", "DCIM/Camera/IMG_2.jpg"}) {
                addFile(MediaStore.Images.Media.getContentUri("external"), picture, "image/jpeg", 1, 1);
                addFile(MediaStore.Files.getContentUri("external"), picture, "image/jpeg", 1, 1);
            }
            addFile(MediaStore.Files.getContentUri("external"), "Documents/cv.pdf", "application/pdf", 0, 1);
            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_old_phone));
            ScanQrCodeActivity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
            assertNotNull(scan);
            // a code that is no clone code: the scan screen closes and shows its text; back, old phone again
            AppHost.showToCamera(scan, AppHost.qrPicture("https://example.org/menu", new File(dir, "menu.png")));
            ScanQrCodeResultActivity result = AppHost.awaitScreen(scan, ScanQrCodeResultActivity.class, 10000);
            assertNotNull("the code's text was not shown", result);
            assertTrue(AppHost.shown(result).contains("https://example.org/menu"));
            // Finished activities are cleared before going back. After back on the result and back
            // to home, old phone is tapped again, so a new scan screen is awaited.
            AppHost.destroyFinished();
            result.onBackPressed();
            AppHost.back(scan, home);
            AppHost.click(home.findViewById(R.id.select_old_phone));
            scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
            assertNotNull(scan);

            // Up to two minutes for the peer to publish its code. Its hotspot file is then read
            // with a one-second wait.
            String code = PeerPhone.await(dir, "qr", 120000);
            assertNotNull("the new phone showed no code", code);
            String[] hotspot = PeerPhone.await(dir, "hotspot", 1000).split("\n");
            // The hotspot and the peer's address are registered before the code is shown, so
            // joining and connecting find them.
            AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
            AppHost.peerAddress("127.0.0.1");
            AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr.png")));

            OldPhoneGridSelectDataActivity select = AppHost.awaitScreen(scan, OldPhoneGridSelectDataActivity.class, 60000);
            assertNotNull("no data selection after the scan", select);
            ListView modules = select.findViewById(R.id.lv_select);
            // A one-element array, so the polling lambda can hand out the module it found.
            ModuleItem[] contact = new ModuleItem[1];
            assertTrue(AppHost.await(select, () -> {
                Adapter list = modules.getAdapter();
                for (int p = 0; list != null && p < list.getCount(); p++) {
                    // Returns on the first module of type 500, whether or not its total is already
                    // 2. A later poll sees the count once loading has finished. A null adapter
                    // ends the loop at once.
                    if (list.getItem(p) instanceof ModuleItem && ((ModuleItem) list.getItem(p)).getType() == 500) {
                        contact[0] = (ModuleItem) list.getItem(p);
                        return contact[0].getTotalNum() == 2;
                    }
                }
                return false;
            }, 30000));
            // every kind starts selected: once all have loaded (the estimate shows), Send without a tap
            assertTrue(AppHost.await(select, () -> select.findViewById(R.id.ll_tv_info).isShown(), 30000));
            assertTrue(contact[0].isSelected());
            // the pictures' row shows their bytes before any details are opened
            long pictures = 2 * new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg").length();
            // The plural for 2, with 2, 2 and the formatted byte total as its arguments, must
            // already be shown on the pictures' row.
            assertTrue(AppHost.shown(select).toString(), AppHost.shown(select).contains(select.getResources()
                    .getQuantityString(R.plurals.clone_selected_num_size_new, 2, 2, 2, Formatter.formatFileSize(select, pictures))));
            AppHost.click(select.findViewById(R.id.btn_execute));

            OldPhoneExecuteActivity sending = AppHost.awaitScreen(select, OldPhoneExecuteActivity.class, 60000);
            assertNotNull("sending did not start", sending);
            TextView percent = sending.findViewById(R.id.percent_number);
            // The percentage must be visible as soon as the sending screen is reached, and must
            // end with a percent sign.
            assertTrue(AppHost.isSeen(percent) && percent.getText().toString().endsWith("%"));
            OldMigrationReportActivity report = AppHost.awaitScreen(sending, OldMigrationReportActivity.class, 120000);
            assertNotNull("the sending ended in no report", report);
            assertTrue(AppHost.shown(report).contains(report.getString(R.string.send_complte)));
            // Module progress is keyed by name. Contacts must have had both a planned size and
            // some transported bytes, or the percentage had nothing to count.
            ProgressModule sent = ((ReceiveProgressCalculator) sending.progressCalculator).getModules().get("contact");
            assertTrue("the sending percentage had no size to count", sent.getRealSize() > 0 && sent.getTransportedSize() > 0);
            // The photo module's planned size must equal the pictures' bytes on disk, 42 in this
            // setup.
            assertEquals(pictures, ((ReceiveProgressCalculator) sending.progressCalculator).getModules().get("photo").getRealSize());

            // The peer's screens file is read directly. Until it exists the read throws, which
            // counts as not yet.
            File screens = new File(dir, "screens");
            assertTrue("the new phone showed no report", AppHost.await(() -> {
                try {
                    return new String(Files.readAllBytes(screens.toPath()), StandardCharsets.UTF_8)
                            .contains("== MigrationReportActivity ==");
                } catch (IOException e) {
                    return false;
                }
            }, 120000));
            new File(dir, "stop").createNewFile();
            String received = PeerPhone.await(dir, "received", 60000);
            // Contact fields are separated by ';' in the received text, and each file path ends
            // its line.
            for (String item : new String[] {";Grace;", ";+1 555 0100;", ";Alan;", ";+1 555 0199;",
                "DCIM/Camera/IMG_1.jpg\n", "DCIM/Camera/IMG_2.jpg\n", "Documents/cv.pdf\n"}) {
                assertTrue(received, received.contains(item));
            }
        } finally {
            new File(dir, "stop").createNewFile();
            peer.waitFor();
        }
    }
}
