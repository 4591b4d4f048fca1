/*
 * Drives a resumed migration from the receiving side while a second JVM, forked by PeerPhone in
 * "interrupted" mode, plays the sender; the two sides talk only through files in a shared temp
 * folder ("leave", "stop", "screens"). The test follows screens until one source file has arrived
 * whole, tells the peer to drop the link, waits for the reconnect text and then the report, and
 * checks the failure screens. It then shows a second code, follows the resumed run, and checks the
 * module totals and the files on disk against FILES. whole() serves every check, and the finally
 * block always stops the peer, even after a failed assertion.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.ListView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.MigrationCompleteListActivity;
import com.huawei.android.clone.activity.receiver.MigrationFailActivity;
import com.huawei.android.clone.activity.receiver.MigrationReportActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.common.model.ProgressModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Job: an interrupted migration is resumed. This JVM is the new phone; the old phone (PeerPhone
 * "interrupted", a second JVM) joins its hotspot over a slow Wi-Fi link and sends three pictures
 * and a document. Once a first file has arrived whole, the old phone leaves the hotspot
 * (AppHost.leaveHotspot): its connections abort mid-file, and this phone hears nothing more. Each
 * phone shows what its code shows for a broken link: both try to reconnect; the old phone gives up
 * and asks to return and reconnect, this phone gives up, restores what arrived and reports the
 * pictures and the document as not transferred. Both start again: this phone shows a new code,
 * the old phone scans it, is offered to continue what had not arrived (from this phone's list of
 * what its pictures still lack) and continues; only those files are sent, and this phone then
 * holds each file once, where it stood on the old phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, AppHost.DeviceConnectivity.class})
public class ResumeTest {
    /**
     * The old phone's files, each its path written the given times: the second picture, large,
     * is the one the link breaks in.
     */
    static final Map<String, Integer> FILES = Map.of("DCIM/Camera/IMG_1.jpg", 400, "DCIM/Camera/IMG_2.jpg", 3000,
            "DCIM/Camera/IMG_3.jpg", 400, "Documents/cv.pdf", 500);

    // Temp folder shared with the forked peer; it is set at the start of the test, before the peer
    // is forked with it.
    private File dir;

    // Returns the text as UTF-8, or no text when the file cannot be read yet, so a polling caller
    // sees no match instead of an exception.
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Each file in the folder and below that is one of the old phone's files whole. */
    private static List<File> whole(File folder, List<File> found) {
        // listFiles gives null for a non-folder or an I/O error; the loop then runs over an empty
        // array.
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                // Recursion fills the same list, so matches from every depth end up in one result.
                whole(file, found);
            }
            FILES.forEach((path, times) -> {
                // A file counts when its name is the last segment of a FILES key and its length is
                // the key's length times the count, since the peer writes the path that many
                // times: "DCIM/Camera/IMG_1.jpg" has 21 characters, times 400 gives 8400 bytes.
                // Only the name is matched, so a whole copy in any folder counts, which is how the
                // final count catches duplicates.
                if (path.endsWith("/" + file.getName()) && file.length() == path.length() * times) {
                    found.add(file);
                }
            });
        }
        return found;
    }

    /** Each file of this phone's storage and app folders that is one of the old phone's files, whole. */
    private static List<File> whole() {
        // External storage is scanned first, then the app's data folder, into one shared list.
        return whole(AppHost.application().getDataDir(), whole(Environment.getExternalStorageDirectory(),
                new ArrayList<>()));
    }

    @Test
    public void brokenLinkThenContinued() throws Exception {
        dir = Files.createTempDirectory("peer").toFile();
        // The peer gets the same folder and watches it for the marker files this test creates.
        Process old = PeerPhone.fork("interrupted", dir);
        try {
            AppHost.makerPhone();
            AppHost.connect(BackupLogicService.class);
            Resources app = AppHost.application().getResources();
            // The text the reconnect check must match exactly, formatted with the argument 2.
            String reconnecting = app.getString(R.string.clone_try_to_reconnect, 2);
            String pictures = app.getString(R.string.item_gallery);
            String documents = app.getString(R.string.doc);

            // Waits up to 5 minutes until the receiving screen is current and at least one file is
            // complete, so the break comes after a first whole file and while the large second
            // picture is still in transfer.
            Activity receiving = AppHost.followUntil(AppHost.showCode(dir, ""), screen -> screen instanceof NewPhoneExecuteActivity
                    && !whole().isEmpty(), 300000);
            // The "leave" marker makes the peer leave the hotspot, cutting its connections
            // mid-file.
            new File(dir, "leave").createNewFile();
            // The reconnect text must appear within 2 minutes, before the report awaited on the
            // next line.
            AppHost.followUntil(receiving, screen -> AppHost.shown(screen).contains(reconnecting), 120000);
            Activity report = AppHost.followUntil(receiving, screen -> screen instanceof MigrationReportActivity, 180000);
            String notTransferred = app.getString(R.string.clone_not_transfered_two, pictures, documents);
            // endsWith allows other text before the sentence naming pictures and documents;
            // describe() supplies the failure message.
            assertTrue(AppHost.describe(report), AppHost.shown(report).stream().anyMatch(t -> t.endsWith(notTransferred)));
            // the fail card opens the kinds not transferred with their counts, their row the list of
            // the kind; the link to the data that only a migration from another maker's phone leaves
            // out does not show for an old phone of this maker
            assertFalse(AppHost.isSeen(report.findViewById(R.id.tv_unmigration)));
            AppHost.click(report.findViewById(R.id.fail_card_layout));
            MigrationFailActivity failed = AppHost.follow(report, MigrationFailActivity.class);
            List<String> kinds = AppHost.shown(failed);
            String photos = app.getString(R.string.item_photo);
            // Of four files one arrived whole, leaving two pictures and one document: the photo
            // kind must stand at index 2 with " 2 " in the next entry, and the entry after the
            // document kind must hold " 1 ".
            assertTrue(kinds.toString(), kinds.indexOf(photos) == 2 && kinds.get(3).contains(" 2 ")
                    && kinds.get(kinds.indexOf(documents) + 1).contains(" 1 "));
            // Tapping the module view of the list's first row must open the list for the photo
            // kind.
            AppHost.click(((ListView) failed.findViewById(R.id.list_lv)).getChildAt(0).findViewById(R.id.module));
            assertTrue(AppHost.shown(AppHost.follow(failed, MigrationCompleteListActivity.class)).contains(photos));
            List<File> arrived = whole();
            // Exactly one whole file; the picture the link broke in must not pass the length test.
            assertEquals("the file that arrived whole: " + arrived, 1, arrived.size());

            NewPhoneExecuteActivity resumed = (NewPhoneExecuteActivity) AppHost.followUntil(AppHost.showCode(dir, "2"),
                    screen -> screen instanceof NewPhoneExecuteActivity, 300000);
            AppHost.followUntil(resumed, screen -> screen instanceof MigrationReportActivity, 180000);
            int sent = 0;
            // Adds up each module's total on the resumed screen, which is the number of items the
            // resumed run carried.
            for (ProgressModule module : resumed.moduleManager.getModuleMap().values()) {
                sent += module.getTotal();
            }
            // Four files minus the one that had arrived gives 3 items for the second run.
            assertEquals("only what had not arrived", FILES.size() - arrived.size(), sent);
            for (String file : FILES.keySet()) {
                // Each file must be whole at its original relative path under external storage.
                assertTrue(file, whole().contains(new File(Environment.getExternalStorageDirectory(), file)));
            }
            // Because whole() matches by name anywhere, a count of exactly four shows that no file
            // was stored twice.
            assertEquals("each file once: " + whole(), FILES.size(), whole().size());

            // the old phone's screens: trying to reconnect, the notice to return and reconnect, the
            // offer to continue the document and the pictures that had not arrived, the sending,
            // the report
            String[] expected = {"  " + reconnecting, "  [dialog] " + app.getString(R.string.clone_return_reconnection_new),
                "  [dialog] " + app.getString(R.string.continue_task_tip) + "\n  [dialog] [uncomplete_list]\n  [dialog] "
                    + documents + "\n  [dialog] " + app.getQuantityString(R.plurals.clone_one_undone_items_new, 1, 1)
                    + "\n  [dialog] " + pictures + "\n  [dialog] "
                    + app.getQuantityString(R.plurals.clone_one_undone_items_new, 2, 2) + "\n",
                "  " + app.getString(R.string.send_complte)};
            File screens = new File(dir, "screens");
            // Waits up to 60 s until the last expected step, the peer's send-complete screen, has
            // been written.
            assertTrue(AppHost.await(() -> read(screens).contains(expected[3]), 60000));
            String seen = read(screens);
            int at = 0;
            for (String step : expected) {
                // Each search starts where the previous step was found, so the steps must appear
                // in this order.
                at = seen.indexOf(step, at);
                assertTrue(step + " in " + seen, at >= 0);
            }
        } finally {
            // Runs on success and failure alike, so the peer always gets its stop marker before
            // the wait.
            new File(dir, "stop").createNewFile();
            old.waitFor();
        }
    }
}
