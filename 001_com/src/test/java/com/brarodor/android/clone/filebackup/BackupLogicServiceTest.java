/*
 * Drives the service the way a bound client would, checking the archives and data folders it
 * leaves and the callback codes it sends. Each test gets a fresh host, a backup root in a
 * temporary folder and the notes app installed at version 3. backUp writes phone/<package>.tar
 * under the root and waits for code 4; restores are waited on with code 5. Callback lines read
 * "what arg1/arg2 obj".
 */
package com.brarodor.android.clone.filebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backup and restore through BackupLogicService as a client binds it, with the stand-in daemon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FileBackupHost.DeviceSocket.class, FileBackupHost.DevicePackageManager.class})
public class BackupLogicServiceTest {
    private static final String APP = "com.example.notes";
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    private FileBackupHost host;
    private File root;
    private File data;

    @Before
    public void setUp() throws Exception {
        host = new FileBackupHost();
        root = temp.newFolder("backup");
        // The lib and dex files are there to show the backup leaves them out; the other files must
        // come back from the archive.
        data = FileBackupHost.installApp(APP, 3, "databases/notes.txt", "Buy milk", "files/a/b.txt", "deep",
                "lib/libnotes.so", "native", "files/code.dex", "dex");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Map<String, String> tarEntries() throws Exception {
        // A TreeMap keeps names sorted, so the key set prints in a fixed order.
        Map<String, String> entries = new TreeMap<>();
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(new File(root, "phone/" + APP + ".tar")))) {
            for (TarArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(data, path).toPath()), StandardCharsets.UTF_8);
    }

    private void backUp() throws Exception {
        assertTrue(host.service.doBackupNew(root.getPath(), "phone", new String[]{APP}));
        // Code 4 marks the end of a backup here; a false after ten seconds fails the test.
        assertTrue(host.waitFor(4));
    }

    @Test
    public void backupWritesAppDataIntoTarWithoutLibAndDex() throws Exception {
        backUp();
        // Folders appear with a trailing slash and the app's versionCode 3 appears as the entry
        // 3#Version#; lib/ and files/code.dex are absent.
        assertEquals("[" + APP + "/, " + APP + "/3#Version#, " + APP + "/databases/, " + APP + "/databases/notes.txt, "
                + APP + "/files/, " + APP + "/files/a/, " + APP + "/files/a/b.txt]", tarEntries().keySet().toString());
        assertEquals("Buy milk", tarEntries().get(APP + "/databases/notes.txt"));
        // The first two callbacks are pinned exactly and in order; code 2 may come anywhere after
        // them.
        assertEquals("[28 0/0 " + APP + ", 0 1/5 " + APP + "]", host.callbacks.subList(0, 2).toString());
        assertTrue(host.callbacks.contains("2 0/0 " + APP));
    }

    @Test
    public void restoreBringsBackTheBackedUpData() throws Exception {
        backUp();
        // The file is changed after the backup, so only a real restore can bring "Buy milk" back.
        Files.write(new File(data, "databases/notes.txt").toPath(), "changed".getBytes());
        assertTrue(host.service.doRestoreNew(root.getPath(), "phone", new String[]{APP}));
        assertTrue(host.waitFor(5));
        assertEquals("Buy milk", read("databases/notes.txt"));
        assertEquals("deep", read("files/a/b.txt"));
        assertTrue(host.callbacks.contains("3 0/0 " + APP));
    }

    @Test
    public void restoreRefusesArchiveOfNewerAppVersion() throws Exception {
        backUp();
        // Reinstalling at version 2 makes the archive's version 3 newer and rewrites notes.txt to
        // "kept", so an unchanged file shows nothing was restored.
        FileBackupHost.installApp(APP, 2, "databases/notes.txt", "kept");
        host.service.doRestoreNew(root.getPath(), "phone", new String[]{APP});
        assertTrue(host.waitFor(5));
        assertTrue(host.callbacks.contains("9 0/0 " + APP));
        assertEquals("kept", read("databases/notes.txt"));
    }

    @Test
    public void restoreSkipsEntriesOutsideThePackage() throws Exception {
        new File(root, "phone").mkdirs();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(new File(root, "phone/" + APP + ".tar")))) {
            for (String name : new String[]{APP + "/", APP + "/1#Version#", APP + "/ok.txt", APP + "/../evil.txt", "other.app/x.txt"}) {
                TarArchiveEntry entry = new TarArchiveEntry(name);
                entry.setMode(0751);
                // Only .txt entries carry the two bytes "hi"; folders and the version entry are
                // empty.
                entry.setSize(name.endsWith(".txt") ? 2 : 0);
                out.putArchiveEntry(entry);
                out.write("hi".getBytes(), 0, (int) entry.getSize());
                out.closeArchiveEntry();
            }
        }
        host.service.doRestoreNew(root.getPath(), "phone", new String[]{APP});
        assertTrue(host.waitFor(5));
        assertEquals("hi", read("ok.txt"));
        // dataRoot is where APP/../evil.txt would land if its path were followed.
        assertFalse(new File(FileBackupHost.dataRoot(), "evil.txt").exists());
        assertFalse(new File(FileBackupHost.dataRoot(), "other.app").exists());
    }

    @Test
    public void restoreOfAnEmptyArchiveEnds() throws Exception {
        new File(root, "phone").mkdirs();
        // A zero-byte archive: the test asserts only that code 5 still arrives.
        new File(root, "phone/" + APP + ".tar").createNewFile();
        host.service.doRestoreNew(root.getPath(), "phone", new String[]{APP});
        assertTrue(host.waitFor(5));
    }

    @Test
    public void backupIgnoresTargetOutsideTheBackupRoot() throws Exception {
        // The call itself is accepted; only the absence of the folder and of a second code 4 show
        // that it did nothing.
        assertTrue(host.service.doBackupNew(root.getPath(), "../outside", new String[]{APP}));
        backUp();
        assertFalse(new File(root.getParentFile(), "outside").exists());
        assertEquals(1, host.callbacks.stream().filter(line -> line.startsWith("4 ")).count());
    }

    @Test
    public void rejectsMissingArguments() throws Exception {
        // A null root, a null subfolder and an empty package list are each refused with false.
        assertFalse(host.service.doBackupNew(null, "phone", new String[]{APP}));
        assertFalse(host.service.doBackupNew(root.getPath(), "phone", new String[0]));
        assertFalse(host.service.doRestoreNew(root.getPath(), null, new String[]{APP}));
        assertFalse(host.service.doRestoreNew(root.getPath(), "phone", new String[0]));
    }

    @Test
    public void abortEndsTheControlThreadAndANewBackupStillRuns() throws Exception {
        backUp();
        host.service.abortDoing();
        // Aborts the service after a finished backup and waits for code 19.
        assertTrue(host.waitFor(19));
        // waitFor scans every recorded line, so the old 4 must go or the next backUp would return
        // at once.
        host.callbacks.clear();
        backUp();
        // A full archive shows the second backup ran to its end despite the earlier abort.
        assertTrue(tarEntries().containsKey(APP + "/databases/notes.txt"));
    }
}
