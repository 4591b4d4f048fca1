/*
 * Runs a whole migration between two processes: a forked peer acting as the old phone and this
 * Robolectric host acting as the new one, both set up with the same providers by providers().
 * oldPhoneData() fills those providers with one record per kind and the media files. The test
 * readies this phone, shows its QR screen with a shared temp directory and waits for the report.
 * It then reads the providers back through rows(), checks each file in FILES and the app's
 * package, and checks the report's counts. The stop file written in finally ends the peer whether
 * the test passed or not.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.widget.TextView;

import app.backup.TableProvider;
import app.backup.module.MediaModulesTest;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.MigrationSuccessActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job: an old phone (the other JVM, PeerPhone "every") holding messages, a call, a calendar event,
 * pictures, a video, an audio file, a document and the app Notes selects every kind and sends it;
 * each arrives on this new phone in its place: the records in their providers, the files where
 * each module's restore puts them (the same paths on the storage), the app installed. The report
 * counts the eight kinds migrated, the app among them (its data is not packed: the package
 * manager opens no backup session; this phone, without the app market, takes no app data and
 * reports no app as not migrated), and the list of migrated kinds counts each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
        AppHost.DeviceInstaller.class})
public class EveryKindTest {
    // Paths under external storage, in the order the parallel arrays in oldPhoneData follow; after
    // restore the test checks each one at the same path on this phone.
    static final String[] FILES = {"DCIM/Camera/IMG_1.jpg", "DCIM/Camera/IMG_2.jpg", "Movies/clip.mp4",
        "Music/song.mp3", "Documents/cv.pdf"};

    /** The providers of a phone: messages, calls, calendar and the media store. */
    static void providers() {
        // Each package is registered with FLAG_SYSTEM in the shadow package manager, so code that
        // looks these packages up finds them installed as system apps.
        for (String system : new String[] {"com.android.providers.contacts", "com.android.providers.telephony",
            "com.android.providers.calendar"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = system;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = system;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(AppHost.application().getPackageManager()).installPackage(info);
        }
        // TableProvider serves the sms, call log and calendar authorities, while the media store
        // gets MediaModulesTest.MediaTables; this must run before insert or rows touch any of
        // these authorities.
        Robolectric.setupContentProvider(TableProvider.class, "sms");
        Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(TableProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
    }

    /** The old phone's data: a message, a call, an event, and the files in the media store. */
    static void oldPhoneData() throws IOException {
        // Calls providers() itself, so the data can be laid down on a host that has set up nothing
        // yet.
        providers();
        insert(Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS, "+4930123", Telephony.Sms.BODY, "see you at 8",
            Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "+4930456", CallLog.Calls.TYPE,
            CallLog.Calls.MISSED_TYPE, CallLog.Calls.DATE, 1700000000000L);
        insert(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, "Dentist",
            CalendarContract.Events.DTSTART, 1700000000000L, CalendarContract.Events.DTEND, 1700003600000L,
            CalendarContract.Events.DELETED, 0);
        // Index i of tables, types and mediaTypes describes FILES[i]: both camera pictures go into
        // the images table, and the pdf goes into the generic files table.
        Uri[] tables = {MediaStore.Images.Media.getContentUri("external"),
            MediaStore.Images.Media.getContentUri("external"), MediaStore.Video.Media.getContentUri("external"),
            MediaStore.Audio.Media.getContentUri("external"), MediaStore.Files.getContentUri("external")};
        String[] types = {"image/jpeg", "image/jpeg", "video/mp4", "audio/mpeg", "application/pdf"};
        int[] mediaTypes = {1, 1, 3, 2, 0};
        for (int i = 0; i < FILES.length; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), FILES[i]);
            file.getParentFile().mkdirs();
            // Each file holds its own path as UTF-8, so it is non-empty and distinct, and
            // file.length() gives the SIZE column; for example, Music/song.mp3 is 14 bytes.
            Files.write(file.toPath(), FILES[i].getBytes(StandardCharsets.UTF_8));
            // BUCKET_ID is the hash of the parent folder's path, so both pictures in DCIM/Camera
            // share one bucket, and BUCKET_DISPLAY_NAME is that folder's name, Camera.
            insert(tables[i], MediaStore.MediaColumns.DATA, file.getPath(), MediaStore.MediaColumns.SIZE,
                file.length(), MediaStore.MediaColumns.MIME_TYPE, types[i], MediaStore.Files.FileColumns.MEDIA_TYPE,
                mediaTypes[i], MediaStore.MediaColumns.BUCKET_ID, file.getParent().hashCode(),
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName(),
                MediaStore.MediaColumns.DATE_MODIFIED, 1700000000L, MediaStore.MediaColumns.DATE_TAKEN,
                1700000000000L, MediaStore.MediaColumns.DURATION, 1000, "latitude", 0, "longitude", 0);
        }
    }

    // Takes alternating column names and values. A String value is stored as text; any other value
    // must be a Number and is stored as a long, so int constants widen. An odd argument count runs
    // past the array and throws, and a value that is not a Number throws ClassCastException. The
    // Uri the insert returns is ignored.
    private static void insert(Uri table, Object... columns) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            if (columns[i + 1] instanceof String) {
                row.put((String) columns[i], (String) columns[i + 1]);
            } else {
                row.put((String) columns[i], ((Number) columns[i + 1]).longValue());
            }
        }
        AppHost.application().getContentResolver().insert(table, row);
    }

    // Flattens every cell of every row into one string led by ';', with each cell followed by ';',
    // so contains(";x;") matches only a whole cell: cells a and b give ";a;b;". A null cell
    // appears as null, and a null cursor yields just ";".
    private static String rows(Uri table) {
        StringBuilder out = new StringBuilder(";");
        try (Cursor rows = AppHost.application().getContentResolver().query(table, null, null, null, null)) {
            while (rows != null && rows.moveToNext()) {
                for (int c = 0; c < rows.getColumnCount(); c++) {
                    out.append(rows.getString(c)).append(';');
                }
            }
        }
        return out.toString();
    }

    @Test
    public void everyKindArrivesInItsPlace() throws Exception {
        // The directory is handed to the forked peer and to showCode, and the two processes
        // exchange files in it, such as screens, peer.log and stop.
        File dir = Files.createTempDirectory("peer").toFile();
        // Starts the old phone in another JVM running the "every" job; the finally block must stop
        // it, or it would outlive the test.
        Process old = PeerPhone.fork("every", dir);
        try {
            // This phone is set up after the fork, so the peer starts while the receiving side is
            // prepared; providers() comes before the QR screen so that restored records have
            // tables to land in.
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            providers();
            ShowQRCodeActivity qr = AppHost.showCode(dir, "");

            // Waits up to 400 seconds; on timeout report is null, and the message shows which
            // screens the old phone reported and where its log is.
            MigrationReportActivity report = AppHost.awaitScreen(qr, MigrationReportActivity.class, 400000);
            assertNotNull("no report; the old phone saw " + PeerPhone.await(dir, "screens", 1000) + " (its log: "
                    + new File(dir, "peer.log") + ")", report);
            // The delimiters from rows() make each check match a whole cell, so the message body,
            // the number and the event title must each arrive unchanged.
            assertTrue(rows(Telephony.Sms.CONTENT_URI).contains(";see you at 8;"));
            assertTrue(rows(CallLog.Calls.CONTENT_URI).contains(";+4930456;"));
            assertTrue(rows(CalendarContract.Events.CONTENT_URI).contains(";Dentist;"));
            for (String path : FILES) {
                assertTrue(path, new File(Environment.getExternalStorageDirectory(), path).isFile());
            }
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // a missing app fails here with that exception rather than through the assertion.
            assertNotNull(AppHost.application().getPackageManager().getPackageInfo("org.example.notes", 0));

            // eight kinds migrated, Notes among them: its package went across, its data was not packed
            // (the package manager opens no backup session: the old phone logs it and goes on); no app
            // is reported as not migrated, since a phone without the app market takes no app data
            assertTrue(AppHost.shown(report).toString(), AppHost.await(report,
                () -> items(report, 8).equals(text(report, R.id.tv_migration_success_num)), 30000)
                && !AppHost.isSeen(report.findViewById(R.id.not_migrate_app_card_layout)));
            AppHost.click(report.findViewById(R.id.success_card_layout));
            MigrationSuccessActivity migrated = AppHost.follow(report, MigrationSuccessActivity.class);
            List<String> shown = AppHost.shown(migrated);
            // Each pair is a label and the count expected beside it, one row per kind; photos
            // count 2 because both camera pictures arrive.
            int[][] counts = {{R.string.sms, 1}, {R.string.calllog, 1}, {R.string.item_photo, 2},
                {R.string.media_music, 1}, {R.string.item_video, 1}, {R.string.doc, 1},
                {R.string.clone_system_data_group_optimization, 1}, {R.string.application, 1}};
            // The count is read from the string shown right after the label and must stand between
            // spaces, so 2 matches " 2 " but not "12 ". A missing label fails the assertion,
            // because the && stops first; a label shown last makes get(at + 1) throw instead.
            for (int[] kind : counts) {
                int at = shown.indexOf(migrated.getString(kind[0]));
                assertTrue(shown.toString(), at >= 0 && shown.get(at + 1).contains(" " + kind[1] + " "));
            }
        } finally {
            // Writing the stop file tells the peer to finish; it gets 30 seconds to exit before
            // being destroyed, and this runs even when an assertion above failed.
            new File(dir, "stop").createNewFile();
            if (!old.waitFor(30, TimeUnit.SECONDS)) {
                old.destroy();
            }
        }
    }

    // Formats the clone_items plural for n, with n as its argument, so the success count is
    // compared against the app's own wording rather than a literal.
    private static String items(Activity screen, int n) {
        return screen.getResources().getQuantityString(R.plurals.clone_items, n, String.valueOf(n));
    }

    // Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
    // is not on the screen.
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
