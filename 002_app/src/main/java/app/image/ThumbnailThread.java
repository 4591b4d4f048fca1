/*
 * Produces a thumbnail bitmap for one image or video path on a worker thread and posts it to a
 * Handler. run tries the in-memory BitmapCache first, then the on-disk DiskBitmapCache, and
 * otherwise builds a new thumbnail: from the file or ThumbnailUtils for image kinds, or from
 * MediaStore or ThumbnailUtils for video kinds. New thumbnails are written to the disk cache while
 * being built, and to the memory cache at the end of run. The micro flag switches every step (size
 * limits, thumbnail kinds, cache keys and recycling) between two sizes. Each instance is
 * single-use, because run clears its path and handler when it finishes.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import app.clone2.FileHelper;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.resources.ColorRes;
import app.util3.FileUtils2;
import app.util3.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ThumbnailThread implements Runnable {
    public static final String[] ID_PROJECTION = new String[]{BaseColumns._ID};
    public Handler handler;
    public int kind;
    public String path;
    /**
     * Copied into Message.arg1 so the receiving handler can tell which request the bitmap answers.
     */
    public int target;
    /**
     * When true, both caches use the variant slot for this path, so the two sizes are cached
     * separately.
     */
    public boolean micro;

    public ThumbnailThread(int kind, int target, String path, Handler handler, boolean micro) {
        this.handler = handler;
        this.path = path;
        this.kind = kind;
        this.target = target;
        this.micro = micro;
    }

    public final void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Logger2.error("CreateThumbnailThread", "closeQuietly fail IOException");
        }
    }

    public final boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * File-size threshold in bytes below which createImageThumb first tries an exact decode:
     * 102400 in micro mode, otherwise 10240.
     */
    public final int getSizeLimit() {
        return this.micro ? 102400 : 10240;
    }

    /**
     * Largest width or height, in pixels, that decodeFile will decode without scaling: 128 in
     * micro mode, otherwise 96.
     */
    public final int getThumbSize() {
        return this.micro ? 128 : 96;
    }

    public final boolean isImageKind() {
        return this.kind == 503 || this.kind == 512;
    }

    public final boolean isVideoKind() {
        return this.kind == 505 || this.kind == 514;
    }

    /**
     * bm2 is recycled only in micro mode, because in non-micro mode getVideoThumbExt returns that
     * bitmap to its caller.
     */
    public final void recycleBoth(Bitmap bm1, Bitmap bm2) {
        if (bm1 != null && !bm1.isRecycled()) {
            bm1.recycle();
        }
        if (this.micro && bm2 != null && !bm2.isRecycled()) {
            bm2.recycle();
        }
    }

    /**
     * Null or recycled bitmaps send nothing, so on failure the handler receives no message at all.
     */
    public final void sendResult(Bitmap bitmap) {
        if (isValid(bitmap)) {
            Message message = Message.obtain();
            message.obj = bitmap;
            message.arg1 = this.target;
            this.handler.sendMessage(message);
        }
    }

    public final void reset() {
        this.path = null;
        this.handler = null;
    }

    /**
     * Runs after a bitmap is found in the disk cache or freshly built. Because BitmapCache never
     * overwrites an entry, a bitmap already cached for this path stays.
     */
    public final void cacheBitmap(Bitmap bitmap) {
        if (isValid(bitmap)) {
            BitmapCache instance = BitmapCache.getInstance();
            if (!this.micro) {
                instance.put(bitmap, this.path);
            } else {
                instance.putVariant(bitmap, this.path, true);
            }
        }
    }

    /**
     * The first pass only reads the dimensions. The bitmap is decoded only if both sides fit
     * within getThumbSize; for example, a 100x80 image in non-micro mode (limit 96) returns null,
     * and the caller falls back to ThumbnailUtils.
     */
    public final Bitmap decodeFile(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        FileInputStream stream = null;
        try {
            BitmapFactory.decodeFile(FileUtils2.getCanonicalPath(file), opts);
            int width_tmp = opts.outWidth;
            int height_tmp = opts.outHeight;
            Logger2.info("CreateThumbnailThread", "Original width=", Integer.valueOf(width_tmp), " Original height=", Integer.valueOf(height_tmp));
            if (width_tmp > getThumbSize() || height_tmp > getThumbSize()) {
                Logger2.info("CreateThumbnailThread", "decodeFile ", FileUtils2.getPrintablePath(file));
            } else {
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 1;
                stream = new FileInputStream(file);
                // Decodes at full resolution (sample size 1), since the image is already no bigger
                // than a thumbnail.
                return BitmapFactory.decodeStream(stream, null, opts);
            }
            return null;
        } catch (FileNotFoundException e2) {
            Logger2.error("CreateThumbnailThread", "decodeFile fail FileNotFoundException");
            return null;
        } catch (Exception e3) {
            Logger2.error("CreateThumbnailThread", "decodeFile Exception");
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * In non-micro mode the bitmap is handed to the disk cache as it is and null is returned. In
     * micro mode a copy scaled to 75% is cached under the variant key and returned.
     */
    public final Bitmap scaleAndCache(Bitmap bm) {
        if (!this.micro) {
            DiskBitmapCache.getInstance().putBitmap(bm, this.path);
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(0.75f, 0.75f);
        Bitmap scaled = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        DiskBitmapCache.getInstance().putBitmapSync(scaled, this.path, true);
        return scaled;
    }

    /**
     * Disk lookup that mirrors loadFromCache: the plain key in non-micro mode, the variant key in
     * micro mode.
     */
    public final Bitmap loadFromStore() {
        if (!this.micro) {
            return DiskBitmapCache.getInstance().getBitmap(this.path);
        }
        return DiskBitmapCache.getInstance().decodeCachedBitmap(this.path, true);
    }

    public final Bitmap loadFromCache() {
        BitmapCache instance = BitmapCache.getInstance();
        if (!this.micro) {
            return instance.get(this.path);
        }
        return instance.getVariant(this.path, true);
    }

    public final Bitmap rotateForJpg(Bitmap bm) {
        try {
            ExifInterface exif = new ExifInterface(this.path);
            // A missing tag reads as 0. Any value other than normal, 90, 180 or 270 falls through
            // with an identity matrix, giving an unrotated bitmap.
            int orientation = exif.getAttributeInt("Orientation", 0);
            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                return bm;
            }
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90 /*6*/:
                    matrix.postRotate(90.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180 /*3*/:
                    matrix.postRotate(180.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270 /*8*/:
                    matrix.postRotate(270.0f);
                    break;
            }
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (IOException e) {
            Logger2.error("CreateThumbnailThread", "rotateBitmapForJpg fail IOException");
            return bm;
        }
    }

    public final Bitmap createImageThumb() {
        Bitmap bitmap = null;
        File file = new File(this.path);
        // Returns null for a missing path or a directory.
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        if (file.length() < ((long) getSizeLimit())) {
            // Small files are decoded directly. A successful decode returns immediately, so that
            // bitmap is neither EXIF-rotated nor written to the disk cache.
            bitmap = decodeFile(file);
            if (bitmap != null) {
                return bitmap;
            }
            if (this.micro) {
                // Micro mode asks for the MINI_KIND thumbnail and center-crops it to 128x128,
                // recycling the intermediate bitmap (option 2). Other modes ask for MICRO_KIND.
                bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createImageThumbnail(this.path, 1), getThumbSize(), getThumbSize(), 2);
            } else {
                bitmap = ThumbnailUtils.createImageThumbnail(this.path, 3);
            }
            if (bitmap != null && (this.path.toLowerCase(Locale.ROOT).endsWith(".jpg") || this.path.toLowerCase(Locale.ROOT).endsWith(".jpeg"))) {
                bitmap = rotateForJpg(bitmap);
            }
            // The bitmap is written to the disk cache before being returned; run then also places
            // it in the memory cache.
            if (this.micro) {
                DiskBitmapCache.getInstance().putBitmapSync(bitmap, this.path, true);
            } else {
                DiskBitmapCache.getInstance().putBitmap(bitmap, this.path);
            }
        } else {
            // Files at or above the size limit skip the exact decode and go straight to
            // ThumbnailUtils, then through the same rotation and disk-cache steps.
            if (this.micro) {
                bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createImageThumbnail(this.path, 1), getThumbSize(), getThumbSize(), 2);
            } else {
                bitmap = ThumbnailUtils.createImageThumbnail(this.path, 3);
            }
            if (bitmap != null && (this.path.toLowerCase(Locale.ROOT).endsWith(".jpg") || this.path.toLowerCase(Locale.ROOT).endsWith(".jpeg"))) {
                bitmap = rotateForJpg(bitmap);
            }
            if (this.micro) {
                DiskBitmapCache.getInstance().putBitmapSync(bitmap, this.path, true);
            } else {
                DiskBitmapCache.getInstance().putBitmap(bitmap, this.path);
            }
        }
        return bitmap;
    }

    public final Bitmap getVideoThumb(Context context) {
        Bitmap bitmap = null;
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        int id = 0;
        try {
            // Looks up the MediaStore row whose _data column equals this path, so the thumbnail
            // can be requested by row id.
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ID_PROJECTION, "_data = ? ", new String[]{this.path}, null);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            // The last matching row wins
            if (cursor.moveToFirst()) {
                // If moveToFirst fails, id stays 0 and the thumbnail is requested for id 0.
                int idColumn = cursor.getColumnIndex(BaseColumns._ID);
                do {
                    id = cursor.getInt(idColumn);
                } while (cursor.moveToNext());
            }
            if (!this.micro) {
                // Non-micro mode uses MICRO_KIND (3). Micro mode uses MINI_KIND (1) and then crops
                // it to 78x50 density-scaled pixels; at scale 2.0 that is 156x100.
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, (long) id, 3, null);
            } else {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, (long) id, 1, null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    float scale = FileHelper.getScale();
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (78.0f * scale), (int) (scale * 50.0f), 2);
                }
            }
        } catch (IllegalStateException e) {
            // On a failure the method logs and returns whatever bitmap was assigned before the
            // exception, often null.
            Logger2.error("CreateThumbnailThread", "getVideoThumbnail fail IllegalStateException");
        } catch (Exception e2) {
            Logger2.error("CreateThumbnailThread", "getVideoThumbnail fail Exception");
        } finally {
            IoUtils.closeCursor(cursor);
        }
        return bitmap;
    }

    public final Bitmap getVideoThumbExt(Context context) {
        Bitmap resultBmp = null;
        if (context == null) {
            return null;
        }
        Bitmap bitmap = null;
        Bitmap oriBitmap = null;
        try {
            bitmap = getVideoThumb(context);
            // Query once more after a short wait before generating the thumbnail directly
            if (bitmap == null)
            {
                // Blocks this worker thread for two seconds; an interrupt is caught below and
                // produces a null result.
                Thread.sleep(2000);
                bitmap = getVideoThumb(context);
            }
            if (bitmap == null) {
                if (this.micro) {
                    // Micro mode uses the display density for the crop size, so at density 3.0 the
                    // result is 234x150. The crop recycles the MINI_KIND input.
                    bitmap = ThumbnailUtils.createVideoThumbnail(this.path, 1);
                    float scale = context.getResources().getDisplayMetrics().density;
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                            (int) (78.0f * scale),
                            (int) (scale * 50.0f),
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } else {
                    bitmap = ThumbnailUtils.createVideoThumbnail(this.path, 3);
                }
            }

            if (bitmap == null) {
                // Both arguments are null here, so this call has no effect and null is returned.
                recycleBoth(bitmap, oriBitmap);
                return null;
            }

            // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable
            // bitmap.
            oriBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(ColorRes.emui_white);
            paint.setAlpha(0);
            paint.setStyle(Paint.Style.STROKE);

            Canvas canvas = new Canvas(oriBitmap);
            canvas.drawRect(0F, 0F, (float) bitmap.getWidth(), (float) bitmap.getHeight(), paint);
            canvas.save();
            canvas.restore();
            if (!oriBitmap.isRecycled()) {
                // Micro mode returns the 75% scaled copy. Non-micro mode stores oriBitmap in the
                // disk cache and gets null back.
                resultBmp = scaleAndCache(oriBitmap);
            }
        } catch (InterruptedException e) {
            Logger2.error("CreateThumbnailThread", "getVideoThumbnailExt fail InterruptedException");
        } catch (Exception e) {
            Logger2.error("CreateThumbnailThread", "getVideoThumbnailExt fail Exception");
        } finally {
            // This always recycles the source bitmap, and in micro mode also oriBitmap, once it
            // has been scaled. In non-micro mode oriBitmap survives as the return value.
            recycleBoth(bitmap, oriBitmap);
        }
        // Micro mode returns the scaled copy; other modes return the full copy, or null if an
        // exception occurred before it was made.
        return this.micro ? resultBmp : oriBitmap;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            bitmap = loadFromCache();
            if (!isValid(bitmap)) {
                Bitmap newbmp = loadFromStore();
                // For video kinds the disk-cache hit is discarded, so every video thumbnail not in
                // memory is rebuilt.
                if (isVideoKind()) {
                    newbmp = null;
                }
                if (isValid(newbmp)) {
                    bitmap = newbmp;
                } else if (isVideoKind()) {
                    bitmap = getVideoThumbExt(BackupAppManager.getInstance().getApplication());
                } else if (isImageKind()) {
                    bitmap = createImageThumb();
                } else {
                    // Kinds that are neither image nor video produce no bitmap and only log an
                    // error.
                    bitmap = null;
                    Logger2.error("CreateThumbnailThread", "localBitmap init fail");
                }
                // Caches only what was just loaded or built; a memory-cache hit skips this step.
                cacheBitmap(bitmap);
            }
            sendResult(bitmap);
        } catch (IllegalArgumentException e) {
            Logger2.error("CreateThumbnailThread", "run fail IllegalArgument");
        } catch (Exception e2) {
            Logger2.error("CreateThumbnailThread", "run fail exception:");
        } finally {
            // Runs even on failure, so the instance holds no handler afterwards and a second run
            // has no path to work on.
            reset();
        }
    }
}
