package app.backup.tasks;

import android.content.Context;

import app.log.Logger2;
import app.mediacache.CacheFileNamer;
import app.util3.FileUtils2;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Packs the small files of the modules being sent into tars, ahead of the transfer: for each
 * module a {@link TarTaskProducer} groups the files of its media cache, and the tars are built
 * when the transfer asks for the next one. The transfer gets a tar, or "need_wait" while the
 * producer is still grouping, or "EOF" once every tar was handed out.
 */
public final class BackupCacheManager {
    private static final String TAG = "BackupCacheManager";

    /** the root of the files on the shared storage; paths below it go into a tar relative to it */
    private static final String STORAGE_ROOT = "/storage/emulated/0";

    private static BackupCacheManager instance;

    private static volatile boolean tarMode = true;

    private final Context context;

    private final Map<String, TarTaskProducer> producers = new HashMap<>();

    private volatile int transferStatus;

    private long builtBytes;

    private long buildMillis;

    private BackupCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BackupCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackupCacheManager(context);
        }
        return instance;
    }

    /** Small files go out packed in tars (true) or one by one (false). */
    public static void setCacheMode(boolean isTarMode) {
        tarMode = isTarMode;
    }

    /** Starts grouping the module's small files into tars. */
    public synchronized void addToTarQueue(Context ctx, String moduleName) {
        if (!tarMode || producers.containsKey(moduleName)) {
            return;
        }
        TarTaskProducer producer = new TarTaskProducer(ctx, moduleName, 0);
        producers.put(moduleName, producer);
        producer.start4();
    }

    public void cacheModule(Context ctx, String moduleName) {
        addToTarQueue(ctx, moduleName);
    }

    /** The next tar of the module, built now; or "need_wait" / "EOF". */
    public DftpFileInfo nextFile(Context ctx, String moduleName) {
        TarTaskProducer producer;
        synchronized (this) {
            producer = producers.get(moduleName);
        }
        if (producer == null) {
            return DftpFileInfo.marker(DftpFileInfo.EOF);
        }
        DftpFileInfo task = producer.takeTask();
        if (task == null) {
            return DftpFileInfo.marker(producer.isFinished() ? DftpFileInfo.EOF : DftpFileInfo.NEED_WAIT);
        }
        File tar = new File(getTarDir(moduleName), task.getPath());
        long start = System.currentTimeMillis();
        if (!buildTar(tar, task)) {
            // no tar to send: the transfer counts the task's files as failed
            tar.delete();
            return new DftpFileInfo(tar.getPath(), task.getCount(), task.getSize(), task.getFileList());
        }
        synchronized (this) {
            builtBytes += task.getSize();
            buildMillis += System.currentTimeMillis() - start;
        }
        return new DftpFileInfo(tar.getPath(), task.getCount(), task.getSize(), task.getFileList());
    }

    public DftpFileInfo getNextSmallFile(Context ctx, String moduleName) {
        return nextFile(ctx, moduleName);
    }

    private File getTarDir(String moduleName) {
        return new File(new File(CacheFileNamer.getCacheDir(context), "tar"), moduleName);
    }

    /** Writes the task's files into a tar; a file that vanished is left out. */
    static boolean buildTar(File tar, DftpFileInfo task) {
        File parent = tar.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        boolean packParents = AesCipherHelper.isPackParents(task.getPath());
        boolean defaultPath = AesCipherHelper.isDefaultPath(task.getPath());
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            out.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
            for (String path : task.getFileList()) {
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                TarArchiveEntry entry = new TarArchiveEntry(file, entryName(path, packParents, defaultPath));
                out.putArchiveEntry(entry);
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
                out.closeArchiveEntry();
            }
            out.finish();
            return true;
        } catch (IOException e) {
            Logger2.error(TAG, "tar failed: " + e.getMessage());
            return false;
        }
    }

    /** Name of a file inside its tar. */
    static String entryName(String path, boolean packParents, boolean defaultPath) {
        if (defaultPath) {
            return "default/" + new File(path).getName();
        }
        if (!packParents && path.startsWith(STORAGE_ROOT + "/")) {
            return path.substring(STORAGE_ROOT.length() + 1);
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** Stops the module's grouping and deletes its tars. */
    public synchronized void clearModuleCache(Context ctx, String moduleName) {
        TarTaskProducer producer = producers.remove(moduleName);
        if (producer != null) {
            producer.stop();
        }
        FileUtils2.delete(getTarDir(moduleName));
    }

    /** The transfer channel's state, as the transfer reports it. */
    public void updateStatus(int status) {
        Logger2.info(TAG, "transfer status " + status);
        transferStatus = status;
    }

    /** Keeps how fast tars were built, for the next estimate of the transfer time. */
    public synchronized void saveSpeedCache() {
        if (buildMillis <= 0) {
            return;
        }
        long bytesPerSecond = builtBytes * 1000L / buildMillis;
        context.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit()
            .putLong("tar_build_speed", bytesPerSecond).apply();
    }

    /** Stops every grouping. */
    public synchronized void clear() {
        for (TarTaskProducer producer : producers.values()) {
            producer.stop();
        }
        producers.clear();
    }

    /** Stops every grouping and deletes every tar. */
    public synchronized void clearCache() {
        clear();
        FileUtils2.delete(new File(CacheFileNamer.getCacheDir(context), "tar"));
    }

    public void release() {
        clearCache();
        synchronized (BackupCacheManager.class) {
            instance = null;
        }
    }
}
