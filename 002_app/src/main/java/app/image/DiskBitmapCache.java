/*
 * Stores bitmaps as JPEG files in one fixed directory on shared storage and reads them back,
 * naming each file from the SHA-256 hex of a caller-supplied key, with "128" added after the hash
 * for the thumbnail variant. Writes go through a single-thread executor by way of putBitmap or
 * putBitmapSync: each BitmapWriter builds the file name and calls writeBitmapToFile. Reads go
 * through getBitmap or decodeCachedBitmap on the caller's thread, so both sides must build the
 * name the same way. The reader deletes entries that are empty, over 100 KB, or over 168 pixels on
 * a side. One static lock guards both the shared MessageDigest and creation of the singleton.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.util3.FileUtils2;
import app.util3.IoUtils;
import app.util3.StorageUtils;

public class DiskBitmapCache
{
    private static final String TAG = "DiskBitmapCache";

    /**
     * Set once in the static initializer from the storage path; every cache file path starts with
     * it.
     */
    public static final String cacheDir;

    /**
     * Format used by every write, fixed to JPEG in the static initializer, so alpha is not kept in
     * cached files.
     */
    public static final Bitmap.CompressFormat compressFormat;

    // 是否可以访问文件系统
    public static boolean available;

    // 异步写图片线程池
    public ExecutorService executor;

    /**
     * Shared by hashKey, which must serialize use of the one MessageDigest because it holds state
     * between reset and digest, and by getInstance for lazy creation.
     */
    public final static ReentrantLock lock = new ReentrantLock();

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    public volatile static DiskBitmapCache instance;

    /**
     * Shared by all instances; null when SHA-256 could not be obtained, which makes hashKey return
     * null.
     */
    public static MessageDigest digest = null;

    /** 初始化缓存类 */
    public DiskBitmapCache()
    {
        // Zero core threads, one maximum and an unbounded queue: tasks run one at a time in
        // submission order on a single worker, which ends after 60 seconds idle and is started
        // again by the next task.
        executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Building the singleton touches the file system: the directory is created here, and the
        // result decides whether later writes are attempted.
        setAvailable(ensureDirectory(cacheDir));
        try
        {
            // Because digest is static, each construction replaces the one hashKey uses; on
            // failure it is set to null, so hashKey returns null instead of throwing.
            setDigest(MessageDigest.getInstance("SHA-256"));
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger2.error(TAG, "DiskBitmapCache error NoSuchAlgorithmException");
            setDigest(null);
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "MessageDigest error");
            setDigest(null);
        }
    }

    public static String getCacheDir()
    {
        return cacheDir;
    }

    public static void setDigest(MessageDigest messageDigest)
    {
        digest = messageDigest;
    }

    public static void setAvailable(boolean isAvailable)
    {
        available = isAvailable;
    }

    /** 计算字符串的SHA-256散列
     * @param key key
     * @return 散列后的key */
    public static String hashKey(String key)
    {
        if (key == null)
        {
            return null;
        }
        if (digest == null)
        {
            return null;
        }
        String hash = null;
        lock.lock();
        try
        {
            // Reset clears any partial state so that each key is hashed on its own.
            digest.reset();
            // Bytes come from the platform default charset, so the same key maps to the same file
            // only while that charset stays the same.
            digest.update(key.getBytes(Charset.defaultCharset()));
            // Signum 1 keeps the value non-negative, and toString(16) drops leading zeros, so a
            // digest starting with a zero byte gives fewer than 64 hex digits; the result is still
            // deterministic, so writer and reader agree.
            hash = new BigInteger(1, digest.digest()).toString(16);
        }
        finally
        {
            lock.unlock();
        }
        return hash;
    }

    public static DiskBitmapCache getInstance()
    {
        if (instance == null)
        {
            lock.lock();
            try
            {
                // The second check under the lock makes sure only one thread constructs the
                // instance when several see null at once.
                if (instance == null)
                {
                    instance = new DiskBitmapCache();
                }
            }
            finally
            {
                lock.unlock();
            }
        }
        return instance;
    }

    public static void saveBitmap(Bitmap bm, String fileName)
    {
        writeBitmapToFile(bm, fileName);
    }

    public static void writeBitmapToFile(Bitmap bm, String fileName)
    {
        FileOutputStream fileOutStream = null;
        BufferedOutputStream bos = null;
        try
        {
            // The directory is checked again before each write only while it was last found
            // usable; once available is false, this method does not retry and only logs.
            if (available)
            {
                setAvailable(ensureDirectory(cacheDir));
            }
            if (available)
            {
                File f = new File(fileName);
                // A missing file is created, an existing empty file is reused as it is, and an
                // existing non-empty file is deleted and recreated before writing.
                if (!f.exists())
                {
                    if (!f.createNewFile())
                    {
                        Logger2.error(TAG, "create cache file error!");
                        return;
                    }
                }
                else if (f.length() != 0L)
                {
                    Logger2.warn(TAG, "file exists ,delete and recreate!", cacheDir);
                    if (!f.delete())
                    {
                        return;
                    }
                    if (!f.createNewFile())
                    {
                        Logger2.error(TAG, "create file error!");
                        return;
                    }
                }
                fileOutStream = new FileOutputStream(f);
                bos = new BufferedOutputStream(fileOutStream);
                // A null or recycled bitmap leaves the file created but empty; decodeCachedBitmap
                // later deletes such a zero-length file and returns null.
                if ((null != bm) && !bm.isRecycled())
                {
                    // Quality 100 is the highest JPEG setting; the boolean result of compress is
                    // not checked.
                    bm.compress(compressFormat, 100, bos);
                    bos.flush();
                }
            }
            else
            {
                Logger2.warn(TAG, "create cache file error!", cacheDir);
            }
        }
        catch (FileNotFoundException e)
        {
            Logger2.error(TAG, "writeBitmapToFile error FileNotFoundException");
        }
        catch (IOException e)
        {
            Logger2.error(TAG, "writeBitmapToFile error IOException");
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "writeBitmapToFile close() error Exception");
        }
        finally
        {
            // Both streams are closed even after a logged exception; closing the buffered stream
            // first pushes any bytes it still holds into the file.
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(fileOutStream);
        }
    }

    /**
     * Returns true at once when path is already a directory; otherwise it creates the directory
     * with its parents and, on success, adds an empty .nomedia file, the marker media scanners use
     * to skip a folder. Failure to create the parent or .nomedia is only logged and does not
     * change the result, and a directory that already existed is not checked for .nomedia.
     */
    public static boolean ensureDirectory(String path)
    {
        if (path == null)
        {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.isDirectory())
        {
            return true;
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists() && !parentFile.mkdirs())
        {
            Logger2.error(TAG, "create .parent file error!");
        }
        // Existence is checked again because another thread may have made the directory in
        // between, and mkdirs returns false when it already exists.
        boolean created = (file.exists() && file.isDirectory())
                || file.mkdirs();
        if (created)
        {
            File nomediaFile = new File(path + File.separator + ".nomedia");
            if (!nomediaFile.exists())
            {
                try
                {
                    if (!nomediaFile.createNewFile())
                    {
                        Logger2.error(TAG, "create .nomedia file error!");
                    }
                }
                catch (IOException e)
                {
                    Logger2.error(TAG, "create .nomedia file error!");
                }
            }
        }
        return created;
    }

    /**
     * Queues the write and returns at once; the key is hashed inside the worker, and the full-size
     * name with no suffix is used.
     */
    public void putBitmap(Bitmap bitmap, String path)
    {
        BitmapWriter thread = new BitmapWriter(path, bitmap);
        executor.execute(thread);
    }

    /** 写图片任务，一旦执行不可取消
     */
    public static class BitmapWriter implements Runnable
    {

        public String path;

        public Bitmap bitmap;

        /**
         * When true, "128" follows the hash, so the thumbnail is kept apart from the full-size
         * entry for the same path.
         */
        public boolean thumbnail;

        public BitmapWriter(String path, Bitmap bitmap)
        {
            this.path = path;
            this.bitmap = bitmap;
        }

        public BitmapWriter(String path, Bitmap bitmap, boolean thumbnail)
        {
            this.path = path;
            this.bitmap = bitmap;
            this.thumbnail = thumbnail;
        }

        @Override
        public void run()
        {
            // Example: with hash H and thumbnail set, the name is cacheDir, a separator, then H
            // followed by "128.cache"; decodeCachedBitmap builds the same string to find it.
            StringBuilder fileName = new StringBuilder(DiskBitmapCache.getCacheDir());
            fileName.append(File.separator);
            fileName.append(hashKey(path));
            if (thumbnail)
            {
                fileName.append(128);
            }
            fileName.append(".cache");
            saveBitmap(bitmap, fileName.toString());
            // Drops the reference once written so this task does not keep the bitmap alive.
            bitmap = null;
        }
    }

    public void putBitmapSync(Bitmap bitmap, String path, boolean thumbnail)
    {
        BitmapWriter thread = new BitmapWriter(path, bitmap, thumbnail);
        Future<?> future = executor.submit(thread);
        // The Future is only polled once for this log line, so the call returns without waiting
        // for the write, like putBitmap, but it can select the thumbnail variant.
        Logger2.debug(TAG, "future is done: ", future.isDone());
    }

    public Bitmap getBitmap(String path)
    {
        return decodeCachedBitmap(path, false);
    }

    /**
     * Close failures are logged instead of thrown, so a read that already produced a bitmap still
     * returns it.
     */
    public final void closeStream(FileInputStream in)
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                Logger2.error(TAG, "decodeFile stream close error IOException");
            }
        }
    }

    /** 生成Bitmap */
    public Bitmap decodeCachedBitmap(String path, boolean thumbnail)
    {
        // Same naming scheme as BitmapWriter.run, reading the static cacheDir field directly.
        StringBuilder fileName = new StringBuilder(cacheDir);
        fileName.append(File.separator);
        fileName.append(DiskBitmapCache.hashKey(path));
        if (thumbnail)
        {
            fileName.append(128);
        }
        fileName.append(".cache");
        File f = new File(fileName.toString());
        FileInputStream fileStream = null;
        if (f.exists())
        {
            // 删除大于100k或为空的图片
            if (f.length() > 100 * 1024 || 0 == f.length())
            {
                if (!f.delete())
                {
                    Logger2.warn(TAG, "delete fail!", fileName);
                }
                // A removed entry reads as a miss; the next write for the same key creates the
                // file again.
                return null;
            }
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Header-only pass: decodeFile fills outWidth and outHeight without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getCanonicalPath(), options);
                int w = options.outWidth;
                int h = options.outHeight;
                // Either side over 168 pixels removes the entry; for example 200 by 100 is deleted
                // and null is returned, while 168 by 168 is kept.
                if (w > 168 || h > 168)
                {
                    Logger2.info(TAG, "decodeFile(File f) ", FileUtils2.getLogPath(f));
                    if (!f.delete())
                    {
                        Logger2.warn(TAG, "delete fail!", fileName);
                    }
                    return null;
                }
                // The same Options object is reused for the real decode, so the bounds flag must
                // be cleared here or decodeStream would again return no pixels; sample size 1
                // keeps full resolution.
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                fileStream = new FileInputStream(f);
                return BitmapFactory.decodeStream(fileStream, null, options);
            }
            catch (FileNotFoundException e)
            {
                Logger2.error(TAG, "decodeFile error FileNotFoundException");
            }
            catch (Exception e)
            {
                Logger2.error(TAG, "decodeFile error Exception");
            }
            finally
            {
                // Runs after decodeStream has produced the return value, so the stream is closed
                // only once decoding is finished.
                closeStream(fileStream);
            }
        }
        return null;
    }

    static
    {
        // Runs once at class load, before any instance exists, so the constructor's
        // ensureDirectory and every name builder see this value.
        cacheDir = StorageUtils.getStoragePath() + "/PhoneClone/.temp/";
        compressFormat = Bitmap.CompressFormat.JPEG;
    }
}
