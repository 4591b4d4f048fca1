/*
 * Tests how BackupCacheManager packs a module's small files into tar archives and hands them out
 * one at a time. tarsOf marks both phones as able to take tars, registers two files in the photo
 * module's media cache, queues the module and polls nextFile until EOF, keeping every real entry.
 * The tests then read a tar back, block the tar folder so no tar can be written, and check entry
 * names for three path forms.
 */
package app.backup.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.media2.MediaCacheReader;
import app.mediacache.CacheFileNamer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupCacheManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File write(String name, String text) throws IOException {
        // The files lie under the app's DCIM folder, so their absolute paths are known for the
        // entry name checks.
        File file = new File(context.getFilesDir(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    /** Groups the small files into the photo module's tars and takes its tars until EOF. */
    private List<DftpFileInfo> tarsOf(File a, File b) throws Exception {
        // both phones take tars
        CapacityInfo takesTars = new CapacityInfo();
        // Both phones get the same capacity, parsed from JSON with SupportDataDataTrans set to
        // true, so both take tars.
        takesTars.parseJsonContent("{\"SupportDataDataTrans\":true}");
        DataCache.getInstance().setOldPhoneCapacity(takesTars);
        DataCache.getInstance().setNewPhoneCapacity(takesTars);
        MediaCacheReader cache = new MediaCacheReader(context, "photo", true);
        cache.addFiles(Arrays.asList(a.getPath(), b.getPath()));
        cache.commit();
        assertEquals(2, cache.getSmallFileCount());
        // Both files count as small, and their sizes of 3 and 4 bytes add up to the 7 bytes of the
        // small_file table.
        assertEquals(7L, cache.getSize("small_file"));
        cache.close();

        // The manager comes from getInstance, so each test releases it at the end.
        BackupCacheManager manager = BackupCacheManager.getInstance(context);
        manager.addToTarQueue(context, "photo");
        List<DftpFileInfo> tars = new ArrayList<>();
        // Polling stops after ten seconds at most; if EOF never comes, whatever was gathered is
        // returned and the count assertions catch it.
        long deadline = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < deadline) {
            DftpFileInfo next = manager.nextFile(context, "photo");
            if (DftpFileInfo.EOF.equals(next.getPath())) {
                break;
            }
            // NEED_WAIT means no tar is ready yet, so the entry is skipped and polling resumes
            // after 20 ms.
            if (!DftpFileInfo.NEED_WAIT.equals(next.getPath())) {
                tars.add(next);
            }
            Thread.sleep(20L);
        }
        return tars;
    }

    @Test
    public void smallFilesOfAModuleGoOutPackedInTars() throws Exception {
        File a = write("a.jpg", "aaa");
        File b = write("b.jpg", "bbbb");
        BackupCacheManager manager = BackupCacheManager.getInstance(context);
        List<DftpFileInfo> tars = tarsOf(a, b);
        assertEquals(1, tars.size());
        assertEquals(2, tars.get(0).getCount());
        Set<String> names = new HashSet<>();
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tars.get(0).getPath()))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                names.add(entry.getName());
            }
        }
        // Entry names are the file's absolute path without its leading slash.
        assertTrue(names.toString(), names.contains(a.getPath().substring(1)));
        assertTrue(names.toString(), names.contains(b.getPath().substring(1)));
        manager.release();
    }

    @Test
    public void filesOfATarThatCannotBeWrittenReachTheTransferAsFailed() throws Exception {
        File tarFolder = new File(CacheFileNamer.getCacheDir(context), "tar");
        // The parent folder is made so a plain file can be created where the tar folder belongs,
        // and that file stops the folder from being created.
        tarFolder.getParentFile().mkdirs();
        // a file stands where the tar folder goes
        assertTrue(tarFolder.createNewFile());
        List<DftpFileInfo> tars = tarsOf(write("a.jpg", "aaa"), write("b.jpg", "bbbb"));
        assertEquals(1, tars.size());
        assertEquals(2, tars.get(0).getCount());
        // A tar entry still comes out with both files counted, but its file does not exist, so the
        // transfer sees those files as failed.
        assertFalse(new File(tars.get(0).getPath()).exists());
        BackupCacheManager.getInstance(context).release();
    }

    @Test
    public void tarEntryNamesFollowWhereTheFileLies() {
        // With both flags false the storage prefix is trimmed, leaving DCIM/a.jpg; with the first
        // flag true the whole path stays, minus its leading slash.
        assertEquals("DCIM/a.jpg", BackupCacheManager.entryName("/storage/emulated/0/DCIM/a.jpg", false, false));
        assertEquals("storage/emulated/0/DCIM/a.jpg",
            BackupCacheManager.entryName("/storage/emulated/0/DCIM/a.jpg", true, false));
        // With the last flag true, a file at /sdcard2/Sounds/a.amr is named under "default"
        // instead of its folder.
        assertEquals("default/a.amr", BackupCacheManager.entryName("/sdcard2/Sounds/a.amr", false, true));
    }
}
