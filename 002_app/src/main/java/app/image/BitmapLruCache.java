package app.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Entries are weighed by byte count, so the constructor's size is a byte budget. A null value
 * weighs zero.
 */
@SuppressLint("NewApi")
public class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int size) {
        super(size);
    }

    @Override
    @SuppressLint("NewApi")
    public int sizeOf(String key, Bitmap value) {
        if (value == null) {
            return 0;
        }
        return value.getByteCount();
    }

    @Override
    public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // The evicted bitmap may still be drawn or awaiting a disk write, so it is left to the
        // garbage collector rather than recycled here.
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    public Bitmap lookup(String key) {
        return get(key);
    }
}
