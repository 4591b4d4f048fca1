/*
 * Holds one process-wide, in-memory bitmap cache keyed by DiskBitmapCache.hashKey of a file path,
 * with a second slot per path for variant bitmaps. getInstance builds the shared instance on first
 * use, checking the field before and after taking the static lock. Writes take the same lock and
 * keep whichever bitmap was stored first under a key, while reads go straight to the LRU cache
 * without locking.
 */
package app.image;

import android.graphics.Bitmap;

import java.util.concurrent.locks.ReentrantLock;

public final class BitmapCache {
    public static final ReentrantLock lock = new ReentrantLock();
    public static volatile BitmapCache instance = null;
    /**
     * The budget is 8388608 bytes (8 MiB), because BitmapLruCache measures each entry by its byte
     * count.
     */
    public BitmapLruCache cache = new BitmapLruCache(8388608);

    public static BitmapCache getInstance() {
        if (instance == null) {
            lock.lock();
            try {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    public void put(Bitmap data, String path) {
        putVariant(data, path, false);
    }

    public void putVariant(Bitmap data, String path, boolean variant) {
        lock.lock();
        try {
            // A null hash leaves the cache unchanged. Existing entries are never replaced, so a
            // second put for the same path keeps the first bitmap.
            String key = DiskBitmapCache.hashKey(path);
            String mathKey;
            if (key != null) {
                if (variant) {
                    // Variant entries are stored under the hashed key with the flag appended
                    mathKey = key + variant;
                    if (cache.get(mathKey) == null) {
                        cache.put(mathKey, data);
                    }
                } else if (cache.get(key) == null) {
                    cache.put(key, data);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public Bitmap get(String path) {
        return getVariant(path, false);
    }

    public Bitmap getVariant(String path, boolean variant) {
        String key = DiskBitmapCache.hashKey(path);
        if (key == null) {
            return null;
        }
        if (variant) {
            // Concatenating the boolean gives the same "<hash>true" key that putVariant stores
            // under.
            return this.cache.lookup(key + variant);
        }
        return this.cache.lookup(key);
    }
}
