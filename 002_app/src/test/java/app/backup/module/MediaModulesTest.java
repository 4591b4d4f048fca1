/*
 * Tests backup and restore of media modules through CloneServiceBinder, collecting its callback
 * messages in a queue. backUpAndSend runs a backup, waits for each module's end message and copies
 * the files it listed from the sent folder into the received folder. newPhone resets the shared
 * backup context before a restore. restore runs one module from the received folder, and the test
 * checks that the file was moved to external storage or an added SD card and handed to the media
 * scanner. Shared static parameters are cleared after every test.
 */
package app.backup.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import app.backup.TableProvider;
import app.backup.tasks.RecordEntry;
import app.context.BackupServiceContext;
import app.media2.MediaCacheReader;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.CloneServiceBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Recordings, videos, documents and other files as the engine backs them up by module name: each
 * module lists the files of its media store table in its media cache, and on the new phone moves
 * the received files to the same place on the storage the screen chose and has the media store
 * scan them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaModulesTest {
    /**
     * MODULES and PATHS line up by index: PATHS[i] is the path, relative to external storage, that
     * module MODULES[i] should list and restore.
     */
    private static final String[] MODULES = {"audio", "video", "doc", "otherFile"};

    private static final String[] PATHS = {"Sounds/rec.m4a", "Movies/clip.mp4", "Documents/cv.pdf",
        "Download/route.gpx"};

    private final Application context = RuntimeEnvironment.getApplication();

    private final File root = Environment.getExternalStorageDirectory();

    /**
     * The engine's callback fills this with the code, module name and bundle of each message, and
     * awaitEnd drains it on the test thread.
     */
    private final BlockingQueue<Object[]> messages = new LinkedBlockingQueue<>();

    private final CloneServiceBinder engine = new CloneServiceBinder(context);

    /** the old phone's backup folder, and the new phone's folder that receives what the engine listed */
    private final File sent = new File(context.getFilesDir(), "backup");

    /**
     * received mirrors sent: each listed file is copied here at the same path relative to the
     * backup folder.
     */
    private final File received = new File(context.getFilesDir(), "received");

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Pointing the media store authority at MediaTables makes every media query the engine
        // makes read the test's tables.
        Robolectric.setupContentProvider(MediaTables.class, MediaStore.AUTHORITY);
        engine.registerCallback(1, 1, new IRemoteServiceCallback.ServiceCallbackStub() {
            @Override
            public void callback(int what, int arg1, int arg2, String obj, Bundle bundle, IRemoteClientCallback cb) {
                messages.add(new Object[] {what, obj, bundle});
            }

            @Override
            public IBinder asBinder() {
                // The stub serves as its own binder, so the engine can call it in the same
                // process.
                return this;
            }
        });
    }

    @After
    public void tearDown() {
        // The execute parameters are static and would otherwise carry one test's options into the
        // next.
        BackupObject.getExecuteParameter().clear();
    }

    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            // Writing the file's own name gives each file a known, nonzero length.
            out.write(file.getName());
        }
        return file;
    }

    /** The media store, whose documents query also reads its audio view. */
    public static class MediaTables extends TableProvider {
        @Override
        public boolean onCreate() {
            super.onCreate();
            // The view must exist even when no recording is added, because the documents query
            // reads it.
            db.execSQL("CREATE TABLE t_external_audio_media (_id INTEGER PRIMARY KEY, _data TEXT)");
            db.execSQL("CREATE VIEW audio AS SELECT _data FROM t_external_audio_media");
            return true;
        }
    }

    /**
     * Writes a real file under external storage and inserts a row with its path, size, mime type
     * and media type, so the module finds both the record and the file.
     */
    private void addFile(Uri table, String path, String mimeType, int mediaType) throws IOException {
        File file = write(new File(root, path));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        row.put(MediaStore.Files.FileColumns.SIZE, file.length());
        row.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        context.getContentResolver().insert(table, row);
    }

    /** Waits for the engine's message that ends a module; a failed module fails the test. */
    private Bundle awaitEnd(int what, String module) throws InterruptedException {
        while (true) {
            // Each poll waits up to ten seconds, and a null result means no message arrived in
            // time.
            Object[] msg = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no end of " + module, msg);
            assertFalse(module + " failed", module.equals(msg[1]) && ((int) msg[0] == 12 || (int) msg[0] == 13));
            // Messages with other codes or for other modules are dropped, so only the awaited end
            // returns its bundle.
            if ((int) msg[0] == what && module.equals(msg[1])) {
                return (Bundle) msg[2];
            }
        }
    }

    /** The old phone backs the modules up with the clone's flags; the files each one lists are sent. */
    private Map<String, List<String>> backUpAndSend(String... modules) throws Exception {
        Map<String, List<String>> lists = new HashMap<>();
        Bundle options = new Bundle();
        options.putInt("ActionFlag", 3);
        options.putInt("key_media_backup_location", 2);
        assertTrue(engine.doBackup(1, sent.getPath(), "20240101", modules, options));
        for (String module : modules) {
            // A module with nothing to send may leave module_file_list null, which the loop below
            // treats as an empty list.
            List<String> list = awaitEnd(2, module).getStringArrayList("module_file_list");
            lists.put(module, list);
            for (String file : list == null ? new ArrayList<String>() : list) {
                // Each listed path starts with the sent folder, so cutting that prefix keeps the
                // layout: sent/x/a.m4a becomes received/x/a.m4a.
                File copy = new File(received, file.substring(sent.getPath().length()));
                copy.getParentFile().mkdirs();
                // Files.copy fails if the copy already exists, so a module must not list the same
                // file twice.
                Files.copy(new File(file).toPath(), copy.toPath());
            }
        }
        return lists;
    }

    /** The new phone: its own process, which gives the backup logic its context; the media files arrived. */
    private void newPhone() {
        BackupObject.getExecuteParameter().clear();
        // The context is cleared before init so the restore side sets it up from nothing, as a
        // fresh process would.
        BackupServiceContext.context = null;
        BackupServiceContext.init(context);
    }

    /** An SD card in the new phone. */
    private File sdCard() {
        File sdcard = new File(context.getCacheDir(), "sdcard");
        StorageManager storage = context.getSystemService(StorageManager.class);
        // The volume is removable, not primary and mounted, so the restore can tell it apart from
        // the primary storage.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", sdcard, "SD card", Process.myUserHandle(),
            Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        return sdcard;
    }

    private void restore(String module, Bundle options) throws Exception {
        assertTrue(engine.doRestoreOneModule(1, received.getPath(), "20240101", module, options));
        // The restore counts as done when code 3 arrives for this module.
        awaitEnd(3, module);
    }

    @Test
    public void recordingVideoDocumentAndOtherFileComeBackOnTheChosenStorage() throws Exception {
        // The media types follow MediaStore: 2 for audio, 3 for video, 1 for image and 0 for none.
        addFile(MediaStore.Audio.Media.getContentUri("external"), PATHS[0], "audio/mp4", 2);
        addFile(MediaStore.Video.Media.getContentUri("external"), PATHS[1], "video/mp4", 3);
        Uri files = MediaStore.Files.getContentUri("external");
        addFile(files, PATHS[2], "application/pdf", 0);
        // a picture in the files table is no document, but one of the other files
        addFile(files, "DCIM/a.jpg", "image/jpeg", 1);
        addFile(files, PATHS[3], "application/gpx+xml", 0);

        backUpAndSend(MODULES);
        for (int i = 0; i < MODULES.length; i++) {
            // Each module's cache is reopened after the backup to read which files it listed, from
            // both its small and normal file tables.
            MediaCacheReader cache = new MediaCacheReader(context, MODULES[i], false);
            List<String> listed = new ArrayList<>();
            for (String table : new String[] {"small_file", "normal_file"}) {
                for (RecordEntry item : cache.query(0, 10, table)) {
                    listed.add(item.getFilePath());
                }
            }
            cache.close();
            assertTrue(MODULES[i], listed.contains(new File(root, PATHS[i]).getPath()));
            // Each of the first three modules lists only its own file, while the other-file module
            // is expected to list three, including the gpx file.
            assertEquals(MODULES[i], i < 3 ? 1 : 3, listed.size());
        }

        // the user chose to restore media onto the SD card
        newPhone();
        File sdcard = sdCard();
        Bundle options = new Bundle();
        options.putInt("key_media_restore_location", 3);
        for (int i = 0; i < MODULES.length; i++) {
            // The file is placed where a received file of this module lies: under the backup name
            // folder, then the module folder, then its old relative path.
            File file = write(new File(received, "20240101/" + MODULES[i] + "/" + PATHS[i]));
            restore(MODULES[i], options);
            File target = new File(sdcard, PATHS[i]);
            // The file must arrive at the same relative path on the SD card, be moved rather than
            // copied, and be handed to the media scanner.
            assertTrue(MODULES[i], target.isFile());
            assertFalse(file.exists());
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(target.getPath()));
        }
    }

    @Test
    public void documentsAreListedAloneWhenNoStorageRootIsFound() throws Exception {
        Uri files = MediaStore.Files.getContentUri("external");
        addFile(files, PATHS[2], "application/pdf", 0);
        addFile(files, PATHS[3], "application/gpx+xml", 0);
        // With external storage unmounted no storage root is found, and the test then expects only
        // the pdf to be listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        backUpAndSend("doc");
        MediaCacheReader cache = new MediaCacheReader(context, "doc", false);
        List<String> listed = new ArrayList<>();
        for (String table : new String[] {"small_file", "normal_file"}) {
            for (RecordEntry item : cache.query(0, 10, table)) {
                listed.add(item.getFilePath());
            }
        }
        cache.close();
        assertEquals(Collections.singletonList(new File(root, PATHS[2]).getPath()), listed);
    }

    @Test
    public void recordingsOfTheSdCardAreListedApartFromTheInternalOnesAndComeBackOnTheSdCard() throws Exception {
        addFile(MediaStore.Audio.Media.getContentUri("external"), PATHS[0], "audio/mp4", 2);
        // backed up together, each module sends only its own files
        Map<String, List<String>> lists = backUpAndSend("audio_sd", "audio");
        assertFalse(lists.get("audio_sd").isEmpty());
        // Although both modules are backed up together, the SD-card module must send something and
        // share no file with the internal audio list.
        assertTrue(lists.get("audio").toString(), Collections.disjoint(lists.get("audio"), lists.get("audio_sd")));

        newPhone();
        File sdcard = sdCard();
        File file = write(new File(received, "20240101/audio_sd/" + PATHS[0]));
        // No restore location is given here, yet the audio_sd module still places the file on the
        // SD card.
        restore("audio_sd", new Bundle());
        assertTrue(new File(sdcard, PATHS[0]).isFile());
        assertFalse(file.exists());
    }

    @Test
    public void photosTheEngineLeavesToTheSelectionAreStillRestored() throws Exception {
        // the selection screen listed the photos; with the clone's flags the engine skips them
        backUpAndSend("photo");

        newPhone();
        File file = write(new File(received, "20240101/photo/DCIM/Camera/IMG_1.jpg"));
        Bundle options = new Bundle();
        options.putInt("key_media_restore_location", 2);
        restore("photo", options);
        // With these options the photo must land under the primary external storage root at its
        // old path, and the received copy must be gone.
        assertTrue(new File(root, "DCIM/Camera/IMG_1.jpg").isFile());
        assertFalse(file.exists());
    }
}
