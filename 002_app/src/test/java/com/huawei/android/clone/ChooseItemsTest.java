/*
 * Plays the sending phone through the selection screens against a receiving peer in a second JVM,
 * then checks what the peer received. The media provider and two apps are set up before the home
 * screen starts. The code the peer shows is drawn into a picture and held to the scan screen's
 * camera to connect. Rows are found by the item their adapter holds and then touched. After each
 * round of unticking, the row on the main selection is compared with the expected count and size
 * text.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import app.backup.module.MediaModulesTest;
import app.model.AppInfo2;
import app.model.MediaItem;
import app.model.ModuleItem;
import app.model.ModuleNode;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.OldMigrationReportActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.android.clone.activity.sender.OldPhoneGridSelectDataActivity;
import com.huawei.android.clone.activity.sender.ScanQrCodeActivity;
import com.huawei.android.common.activity.MediaSelectDataSecondActivity;
import com.huawei.android.common.activity.MediaSelectDataThirdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

/**
 * Job: the old phone sends only the items chosen inside a kind. This JVM is the old phone, holding
 * three pictures (two in DCIM/Camera, one in Pictures/Saved), a PDF in Documents, another and a
 * Word file in Download (the documents' details list them by kind) and the apps Notes and Weather; the
 * new phone is the other JVM (PeerPhone "new"). In the data selection the user opens the pictures'
 * details, then DCIM/Camera, unticks one picture and comes back: the pictures' row shows 2 of 3
 * and their size. In the documents' details the user opens the PDFs' list and unticks one by a
 * touch on its row (the count shows 1), comes back and unticks the Word row by its tick: the
 * documents' row shows 1 of 3 and its size. The user ticks the apps, opens their list, unticks
 * Weather and confirms; Send. The new phone then holds the two chosen pictures, the PDF left
 * ticked and Notes, and not the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class,
    AppHost.DeviceConnectivity.class})
public class ChooseItemsTest {
    // Two pictures share DCIM/Camera and the third sits alone in Pictures/Saved, so the Camera
    // album's grid holds two.
    private static final String[] PICTURES = {"DCIM/Camera/IMG_1.jpg", "DCIM/Camera/IMG_2.jpg",
        "Pictures/Saved/IMG_3.jpg"};

    @Test
    public void onlyTheChosenItemsGoAcross() throws Exception {
        File dir = Files.createTempDirectory("peer").toFile();
        Process peer = PeerPhone.fork("new", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Robolectric.setupContentProvider(MediaModulesTest.MediaTables.class, MediaStore.AUTHORITY);
            // The last argument grows 10, 20, 30 with i; the expected sizes later come from the
            // files' real lengths, not from these counts.
            for (int i = 0; i < PICTURES.length; i++) {
                OldPhoneTest.addFile(MediaStore.Images.Media.getContentUri("external"), PICTURES[i], "image/jpeg", 1,
                        10 * (i + 1));
                OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), PICTURES[i], "image/jpeg", 1,
                        10 * (i + 1));
            }
            OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), "Documents/cv.pdf", "application/pdf", 0, 1);
            OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), "Download/cv_2023.pdf", "application/pdf", 0,
                    2);
            OldPhoneTest.addFile(MediaStore.Files.getContentUri("external"), "Download/plan.docx", "application/msword",
                    0, 1);
            PeerPhone.installApp(dir, "org.example.notes", "Notes", true);
            PeerPhone.installApp(dir, "org.example.weather", "Weather", true);

            Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
            AppHost.click(home.findViewById(R.id.agree_button));
            AppHost.click(home.findViewById(R.id.select_old_phone));
            ScanQrCodeActivity scan = AppHost.awaitScreen(home, ScanQrCodeActivity.class, 10000);
            // Awaited only once this phone is on the scan screen; the hotspot file then gives the
            // name and the second value for hotspotInRange.
            String code = PeerPhone.await(dir, "qr", 120000);
            assertNotNull("the new phone showed no code", code);
            String[] hotspot = PeerPhone.await(dir, "hotspot", 1000).split("\n");
            AppHost.hotspotInRange(hotspot[0], hotspot[1], "192.168.43.1");
            AppHost.peerAddress("127.0.0.1");
            AppHost.showToCamera(scan, AppHost.qrPicture(code, new File(dir, "qr.png")));
            OldPhoneGridSelectDataActivity select = AppHost.awaitScreen(scan, OldPhoneGridSelectDataActivity.class, 60000);
            assertNotNull("no data selection after the scan", select);
            ListView modules = select.findViewById(R.id.lv_select);
            // Rows can only be found once the list has an adapter.
            assertTrue(AppHost.await(select, () -> modules.getAdapter() != null
                    && select.findViewById(R.id.ll_tv_info).isShown(), 60000));

            // the pictures' details, their album DCIM/Camera, its second picture unticked, back twice
            tap(modules, kind(503), false);
            MediaSelectDataSecondActivity albums = AppHost.follow(select, MediaSelectDataSecondActivity.class);
            ListView albumList = albums.findViewById(R.id.list_lv);
            assertTrue(AppHost.await(albums, () -> albumList.getAdapter() != null
                    && AppHost.shown(albums).contains("Saved"), 10000));
            AppHost.touch(row(albumList, item -> ((ModuleNode) item).getModuleName().contains("/DCIM/Camera/"))
                    .findViewById(R.id.frag_media_item_layout));
            MediaSelectDataThirdActivity pictures = AppHost.follow(albums, MediaSelectDataThirdActivity.class);
            AbsListView grid = pictures.findViewById(R.id.grid_gv);
            // A count of two shows the Camera album was opened, not Saved with its one picture.
            assertTrue(AppHost.await(pictures, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000));
            AppHost.touch(row(grid, item -> ((MediaItem) item).getFilePath().endsWith(PICTURES[1]))
                    .findViewById(R.id.media_item_layout));
            AppHost.back(pictures, albums);
            AppHost.back(albums, select);
            // Adds the kept pictures' real lengths, so the check holds whatever bytes were
            // written.
            long chosen = new File(Environment.getExternalStorageDirectory(), PICTURES[0]).length()
                    + new File(Environment.getExternalStorageDirectory(), PICTURES[2]).length();
            // Quantity 3 picks the plural form, and the arguments fill in 2 chosen of 3 and the
            // formatted size.
            String twoOfThree = select.getResources().getQuantityString(R.plurals.clone_selected_num_size_new, 3, 2, 3,
                    Formatter.formatFileSize(select, chosen));
            assertTrue(AppHost.await(select, () -> AppHost.texts(row(modules, kind(503))).contains(twoOfThree), 5000));

            // the documents' details: the PDFs' list, cv_2023.pdf (in Download, the other in Documents) unticked by a
            // touch on its name, back; the Word row unticked by its tick, back: 1 of 3 documents
            tap(modules, kind(506), false);
            MediaSelectDataSecondActivity documents = AppHost.follow(select, MediaSelectDataSecondActivity.class);
            ListView documentList = documents.findViewById(R.id.list_lv);
            assertTrue(AppHost.await(documents, () -> documentList.getAdapter() != null
                    && documentList.getAdapter().getCount() == 2, 10000));
            AppHost.touch(row(documentList, item -> "5064".equals(((ModuleNode) item).getBucketId()))
                    .findViewById(R.id.frag_media_item_layout));
            MediaSelectDataThirdActivity pdfs = AppHost.follow(documents, MediaSelectDataThirdActivity.class);
            ListView pdfList = pdfs.findViewById(R.id.list_lv);
            assertTrue(AppHost.await(pdfs, () -> pdfList.getAdapter() != null
                    && pdfList.getAdapter().getCount() == 2, 10000));
            // The touch lands on the row's name rather than its tick; the count of 1 below shows
            // it still unticked the file.
            AppHost.touch(row(pdfList, item -> ((MediaItem) item).getFilePath().endsWith("Download/cv_2023.pdf"))
                    .findViewById(R.id.module_name));
            String one = pdfs.getResources().getQuantityString(R.plurals.clone_selected_items, 1, "1");
            assertTrue(AppHost.await(pdfs, () -> AppHost.shown(pdfs).contains(one), 5000));
            AppHost.back(pdfs, documents);
            // This row is unticked through its tick area, without its list being opened.
            AppHost.touch(row(documentList, item -> "5062".equals(((ModuleNode) item).getBucketId()))
                    .findViewById(R.id.cb_layout));
            AppHost.back(documents, select);
            long cv = new File(Environment.getExternalStorageDirectory(), "Documents/cv.pdf").length();
            // Only Documents/cv.pdf stays ticked, so the row should read 1 of 3 with that file's
            // size.
            String oneOfThree = select.getResources().getQuantityString(R.plurals.clone_selected_num_size_new, 3, 1, 3,
                    Formatter.formatFileSize(select, cv));
            assertTrue(AppHost.await(select, () -> AppHost.texts(row(modules, kind(506))).contains(oneOfThree), 5000));

            // the apps ticked, their list opened, Weather unticked, OK
            tap(modules, kind(507), true);
            tap(modules, kind(507), false);
            ListView apps = select.findViewById(R.id.list_lv);
            assertTrue(AppHost.await(select, () -> AppHost.shown(select).contains("Weather"), 10000));
            // The instanceof check comes first, so a row holding another item fails the test
            // instead of throwing on the cast.
            AppHost.touch(row(apps, item -> item instanceof AppInfo2
                    && "org.example.weather".equals(((AppInfo2) item).getPackageName())));
            AppHost.click(select.findViewById(R.id.bt_ok));

            AppHost.click(select.findViewById(R.id.btn_execute));
            assertNotNull("the sending ended in no report",
                    AppHost.awaitScreen(select, OldMigrationReportActivity.class, 180000));
            File screens = new File(dir, "screens");
            // The screens file may not exist yet; read then returns empty and the wait goes on.
            assertTrue("the new phone showed no report", AppHost.await(() -> screens.exists()
                    && read(screens).contains("== MigrationReportActivity =="), 120000));
            new File(dir, "stop").createNewFile();
            String received = PeerPhone.await(dir, "received", 60000);
            // Each entry must be followed by a newline, so a line that only begins with it, such
            // as a longer package name, does not count.
            for (String held : new String[] {PICTURES[0], PICTURES[2], "Documents/cv.pdf", "package org.example.notes"}) {
                assertTrue(received, received.contains(held + "\n"));
            }
            for (String left : new String[] {PICTURES[1], "Download/cv_2023.pdf", "Download/plan.docx",
                "package org.example.weather"}) {
                assertFalse(received, received.contains(left + "\n"));
            }
        } finally {
            new File(dir, "stop").createNewFile();
            peer.waitFor();
        }
    }

    // Returns empty on any read failure, so a wait on the screens dump keeps retrying.
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static Predicate<Object> kind(int type) {
        return item -> item instanceof ModuleItem && ((ModuleItem) item).getType() == type;
    }

    /** The list's row of the item that passes the test, scrolled into view. */
    private static View row(AbsListView list, Predicate<Object> test) {
        // Rows are matched by adapter position, and the view is then taken from the list's
        // children, which cover only the visible rows.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (test.test(list.getAdapter().getItem(p))) {
                // Scrolling to the row and letting 100 ms pass gives the list time to lay it out
                // before its child is read.
                list.setSelection(p);
                AppHost.letTimePass(100);
                // The child index is the position minus the first visible one: row 5 with row 3 at
                // the top is child 2.
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        }
        // A missing row fails the test at once rather than handing null to the caller.
        throw new AssertionError("no such row");
    }

    /** Taps a row of the data selection: on its picture (its tick) or beside it (its details). */
    private static void tap(ListView list, Predicate<Object> test, boolean onPicture) {
        View row = row(list, test);
        View picture = row.findViewById(R.id.image_data_pic);
        // x is the picture's centre for a tick, or the row's centre for the details, so x = 200
        // for a 400-pixel row. y is the row's vertical centre in the list's coordinates.
        float x = onPicture ? picture.getX() + picture.getWidth() / 2f : row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then a cancel at that point tell the list where the finger was without
        // clicking; the click comes from performItemClick below.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        AppHost.letTimePass(1000);
        // The position is read back from the view, so the click carries the row's real position
        // and id.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.letTimePass(1000);
    }
}
