/*
 * Runs the file-backup service end to end under Robolectric, with the device socket and package
 * manager replaced by FileBackupHost's shadow classes. It backs a three-file app up with
 * doBackupNew into a tar under a temporary root, lists the tar's entries, edits one data file,
 * restores from the same root with doRestoreNew and prints every restored file. Each phase is
 * waited for before its callbacks are printed, and the callback list is cleared between the two
 * phases.
 */
package com.brarodor.android.clone.filebackup;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Starts the file-backup service as its host would: binds BackupLogicService, registers a
 * callback, backs an app's data folder up into a tar with doBackupNew, restores it with
 * doRestoreNew and prints the callbacks, the archive and the restored files.
 * Run: mvn -q -pl 001_com -am test -Dtest=FileBackupStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FileBackupHost.DeviceSocket.class, FileBackupHost.DevicePackageManager.class})
public class FileBackupStart {
    private static final String APP = "com.example.notes";

    @Test
    public void start() throws Exception {
        FileBackupHost host = new FileBackupHost();
        // The package name and a number are followed by pairs of relative path and file content.
        // The returned folder is the app's data folder, which the restore later writes back into.
        File data = FileBackupHost.installApp(APP, 3, "shared_prefs/settings.xml", "<map><int name=\"size\" value=\"14\"/></map>",
                "databases/notes.txt", "Buy milk\nCall Anna\n", "files/photo.txt", "a photo");
        File backupRoot = Files.createTempDirectory("backup").toFile();

        System.out.println("doBackupNew(" + backupRoot + ", \"phone\", [" + APP + "]) = "
                + host.service.doBackupNew(backupRoot.getPath(), "phone", new String[]{APP}));
        System.out.println("backup done: " + host.waitFor(4));
        print("callbacks", host.callbacks.stream());
        // The test reads the backup from <root>/<device name>/<package>.tar, here
        // phone/com.example.notes.tar.
        File tar = new File(backupRoot, "phone/" + APP + ".tar");
        System.out.println("archive " + tar + " (" + tar.length() + " bytes):");
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tar))) {
            for (TarArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // The mode is printed in octal, so permissions read as they do in a shell listing.
                System.out.printf("  %s  mode %o  %d bytes%n", entry.getName(), entry.getMode(), entry.getSize());
            }
        }

        // Editing a backed-up file lets the listing below show whether the restore put the
        // archived text back.
        Files.write(new File(data, "databases/notes.txt").toPath(), "changed after the backup".getBytes());
        // Without this the restore printout would repeat the backup's callbacks.
        host.callbacks.clear();
        System.out.println("doRestoreNew(" + backupRoot + ", \"phone\", [" + APP + "]) = "
                + host.service.doRestoreNew(backupRoot.getPath(), "phone", new String[]{APP}));
        System.out.println("restore done: " + host.waitFor(5));
        print("callbacks", host.callbacks.stream());
        System.out.println("restored " + data + ":");
        try (Stream<Path> files = Files.walk(data.toPath())) {
            files.filter(Files::isRegularFile).sorted().forEach(path -> {
                try {
                    // Newlines are shown as \n so that each file fits on one line.
                    System.out.println("  " + data.toPath().relativize(path) + ": " + new String(Files.readAllBytes(path)).replace("\n", "\\n"));
                } catch (java.io.IOException e) {
                    // The lambda cannot throw the checked IOException, so it is wrapped.
                    throw new IllegalStateException(e);
                }
            });
        }
        host.close();
    }

    private static void print(String title, Stream<String> lines) {
        System.out.println(title + " (what arg1/arg2 module):");
        lines.forEach(line -> System.out.println("  " + line));
    }
}
