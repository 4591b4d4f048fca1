/*
 * Runs the new phone's side of a migration from another maker's Android phone, played by a forked
 * JVM. A system package is installed first, and the Android kind is chosen. The test then reads
 * the download link from the QR code drawn in the install dialog and follows OK to the QR screen.
 * The peer's list of kinds and counts is checked through its selection file. The report, the
 * restored contacts and picture, the app dialog and its details, and the failed kinds and failed
 * apps follow. Last, the screen for data that such a migration does not take is opened. The peer
 * is stopped in finally, and destroyed after 30 s.
 */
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.TableProvider;
import app.backup.module.MediaModulesTest;
import app.util2.GrsUtil;
import app.util2.OsVersionUtils;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job: a new phone takes data from another maker's Android phone. The old phone's kind Android
 * shows the install dialog, whose QR code (read from the drawn dialog) is the app's download link;
 * OK opens the QR screen for an Android old phone. The old phone (PeerPhone "otherMaker", a phone
 * without the maker's properties) scans, connects, lists its two contacts, picture and three apps
 * (Gmail, Notes, Weather) and sends them. This phone, without Google services but with their
 * compatibility package (hsf) and without the app market, cannot install Weather (its package does
 * not parse). The contacts (each once) and picture stand here; the report names the old phone by its model
 * alone (another maker's phone has no OS name of the maker's), offers in a dialog what Gmail needs
 * here, whose link opens the details; its fail card opens the failed kinds with their counts,
 * whose row opens the apps that failed; the link to the data that a migration from another
 * maker's phone does not take shows and opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class,
        AppHost.DeviceInstaller.class})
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
            // Installed as a system package under its package name, so the package manager reports
            // it as present.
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
            // Tapping this kind opens the install dialog rather than a new screen.
            AppHost.click(home.findViewById(R.id.android_layout));

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            View window = dialog.getWindow().getDecorView();
            View code = window.findViewById(R.id.iv_code_download);
            String[] link = new String[1];
            Rect shown = new Rect();
            // Each poll first takes the code view's visible rectangle. Only if it is visible does
            // it draw the whole window, crop to that rectangle and decode it. link[0] is assigned
            // inside the condition, so a failed decode leaves null and the poll repeats.
            assertTrue("the dialog shows no readable code", AppHost.await(home, () -> code.getGlobalVisibleRect(shown)
                    && (link[0] = AppHost.readQr(Bitmap.createBitmap(draw(window), shown.left, shown.top,
                    shown.width(), shown.height()))) != null, 10000));
            // The decoded link must equal the URL that GrsUtil gives for this application.
            assertEquals(GrsUtil.getWapUrl(AppHost.application()), link[0]);
            AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            ShowQRCodeActivity qr = AppHost.handCode(AppHost.follow(home, ShowQRCodeActivity.class), dir, "");
            // The extra defaults to 0 when absent, so a missing extra fails as well as a wrong
            // value.
            assertEquals(4, qr.getIntent().getIntExtra("choose_phone_type", 0));

            String selection = PeerPhone.await(dir, "selection", 120000);
            assertNotNull("the old phone showed no selection", selection);
            Resources res = AppHost.application().getResources();
            // In the peer's selection text, each kind's name is followed by a newline, two spaces
            // and its count line. Here there are 2 contacts, 1 picture and 3 apps, each with an
            // empty size argument.
            assertTrue(selection, selection.contains(res.getString(R.string.contact) + "\n  "
                    + res.getQuantityString(R.plurals.clone_selected_num_size, 2, 2, "")));
            assertTrue(selection, selection.contains(res.getString(R.string.item_photo) + "\n  "
                    + res.getQuantityString(R.plurals.clone_selected_num_size_new, 1, 1, 1, "")));
            assertTrue(selection, selection.contains(res.getString(R.string.application) + "\n  "
                    + res.getQuantityString(R.plurals.clone_selected_num_size_new, 3, 3, 3, "")));
            // Up to 400 s for the whole transfer, including the apps. On failure the message
            // includes the screens the peer saw.
            MigrationReportActivity report = AppHost.awaitScreen(qr, MigrationReportActivity.class, 400000);
            assertNotNull("no report; the old phone saw " + PeerPhone.await(dir, "screens", 1000), report);
            String apps = report.getString(R.string.application);
            // The expected fail text is the one-item plural, a space, and the not-transferred text
            // with the apps kind's name filled in.
            String failed = report.getResources().getQuantityString(R.plurals.clone_items, 1, "1") + " "
                    + report.getString(R.string.clone_not_transfered_one, apps);
            assertTrue(AppHost.shown(report).toString(), AppHost.await(report, () ->
                    AppHost.isSeen(report.findViewById(R.id.fail_card_layout))
                    && failed.equals(((TextView) report.findViewById(R.id.tv_migration_fail_num)).getText().toString())
                    && AppHost.isSeen(report.findViewById(R.id.tv_unmigration))
                    && AppHost.shown(report).contains(report.getString(R.string.clone_succeeded)), 30000));
            // The old phone is shown by its model alone, with an empty version. The new phone
            // shows its own OS version name.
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
            // Rows are joined with ';' as in NewPhoneTest, so each value is matched between
            // separators.
            for (String item : new String[] {";Grace;", ";+1 555 0100;", ";Alan;"}) {
                assertTrue(held.toString(), held.indexOf(item) >= 0);
            }
            try (Cursor raw = AppHost.application().getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)) {
                // Two raw contacts, one per contact sent, so a restore that duplicated a contact
                // would fail here.
                assertEquals("each contact once", 2, raw.getCount());
            }
            File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
            // The restored picture's content must equal its relative path, byte for byte.
            assertEquals("DCIM/Camera/IMG_1.jpg", new String(Files.readAllBytes(picture.toPath()), StandardCharsets.UTF_8));

            // Gmail arrived on this phone without Google services: the dialog offers what it needs,
            // its link opens the details
            String hint = report.getString(R.string.related_app_context);
            TextView message = null;
            // Keeps the last showing dialog that has a message view; message stays null if none is
            // found.
            for (Dialog shownDialog : ShadowDialog.getShownDialogs()) {
                message = shownDialog.isShowing() && shownDialog.findViewById(R.id.dialog_message) != null
                        ? shownDialog.findViewById(R.id.dialog_message) : message;
            }
            assertTrue(AppHost.shown(report).toString(), message != null && AppHost.isSeen(message)
                    && message.getText().toString().contains(hint));
            Spanned text = (Spanned) message.getText();
            // Every clickable span must cover exactly the hint text; clicking it is what opens the
            // details screen.
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                assertEquals(hint, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
                span.onClick(message);
            }
            MicroGInstallDetailActivity details = AppHost.follow(report, MicroGInstallDetailActivity.class);
            assertTrue(AppHost.shown(details).contains(report.getString(R.string.related_app_title)));

            AppHost.click(report.findViewById(R.id.fail_card_layout));
            MigrationFailActivity kinds = AppHost.follow(report, MigrationFailActivity.class);
            List<String> kindsShown = AppHost.shown(kinds);
            // In the failed kinds' list, the apps kind's count text directly follows its name and
            // must contain " 1 ".
            int at = kindsShown.indexOf(apps);
            assertTrue(kindsShown.toString(), at >= 0 && kindsShown.get(at + 1).contains(" 1 "));
            ListView rows = kinds.findViewById(R.id.list_lv);
            // Taps the module view of the first row, which must be the apps row for the failed
            // apps to open.
            AppHost.click(rows.getChildAt(0).findViewById(R.id.module));
            MigrationFailAppActivity failedApps = AppHost.follow(kinds, MigrationFailAppActivity.class);
            // The failed app's name is polled for up to 5 s, as the list may fill after the screen
            // starts.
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

    // Renders the window at its current size into an ARGB bitmap. The window must already be laid
    // out, since a zero width or height makes createBitmap throw.
    private static Bitmap draw(View window) {
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        return picture;
    }
}
