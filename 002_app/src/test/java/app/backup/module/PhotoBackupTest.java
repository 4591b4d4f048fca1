/*
 * Checks two halves of a photo clone against a Robolectric application: backup lists one camera
 * photo from the media provider, and restore moves a received copy into the chosen storage. The
 * backup half registers a table-backed content provider for MediaStore, inserts one image row and
 * marks both phones as accepting tars before calling onBackup. The restore half sets up
 * BackupServiceContext and the shared execute parameters, then calls onRestore. tearDown clears
 * those parameters so they cannot reach the next test.
 */
package app.backup.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import app.backup.TableProvider;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.context.BackupServiceContext;
import app.media2.MediaCacheReader;
import app.util3.StorageUtils;

import com.huawei.android.backup.service.logic.BackupObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoBackupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The execute parameters are static state shared by every test in the process, so the
        // restore keys set below would otherwise still be set in later tests.
        BackupObject.getExecuteParameter().clear();
    }

    /**
     * Makes any missing parent folders and writes the four bytes "jpeg", so each file is small and
     * non-empty.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write("jpeg");
        }
        return file;
    }

    @Test
    public void photoIsListedForSendingAndMovedInPlaceOnTheNewPhone() throws IOException {
        File photo = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"));
        // Backup reads images through the content resolver, so without a provider under
        // MediaStore's authority the insert below and the backup's query would find nothing.
        Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        // The size is taken from the file on disk, here 4 bytes, so the row matches what the
        // backup will read.
        row.put("_size", photo.length());
        context.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), row);

        // both phones take tars
        CapacityInfo takesTars = new CapacityInfo();
        takesTars.parseJsonContent("{\"SupportDataDataTrans\":true}");
        DataCache.getInstance().setOldPhoneCapacity(takesTars);
        DataCache.getInstance().setNewPhoneCapacity(takesTars);
        // The expected count of 1 is the single inserted photo.
        assertEquals(1, new PhotoBackup().onBackup(context, null, null, null, "photo"));
        MediaCacheReader cache = new MediaCacheReader(context, "photo", false);
        // a file under the media threshold goes out in a tar of small files
        assertEquals(photo.getPath(), cache.query(0, 10, "small_file").get(0).getFilePath());
        cache.close();

        // the new phone received the photo; its application gives the backup logic its context
        // once a process, and each test runs in a new application
        BackupServiceContext.context = null;
        BackupServiceContext.init(context);
        BackupObject.getExecuteParameter().putString("key_pic_file_name", "task1");
        BackupObject.getExecuteParameter().putInt("key_media_restore_location", 2);
        File received = write(new File(context.getFilesDir(), "clone/task1/photo/DCIM/Camera/IMG_2.jpg"));
        // The expected result of restoring one photo is 4.
        assertEquals(4, new PhotoBackup().onRestore(context, null, null, null, "photo"));

        File target = new File(StorageUtils.getStoragePath(context, 2), "DCIM/Camera/IMG_2.jpg");
        assertTrue(target.isFile());
        // The received copy must be gone, which shows restore moved the file rather than copying
        // it.
        assertFalse(received.exists());
    }
}
