/*
 * Shows thumbnails in image views from a request bundle: the memory cache is checked first, and on
 * a miss a file-type icon is shown as a placeholder while a background task is started whose
 * result arrives through a Handler. The Handler drops the result when the view's Integer tag no
 * longer matches the requested position, which protects views reused for another item.
 * initResources must run before loadImage, since it fills the cache field that getCache returns.
 * The pause flag stops new background loads, while cached images and placeholders are still shown.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.huawei.android.common.widget.RoundRectImageView;

import app.backup2.FileIconMapper;
import app.clone2.FileHelper;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.resources.BackupAppManager;

import java.security.InvalidParameterException;

/**
 * 管理显示图片的任务
 *
 */
public class ImageLoader
{
    /**
     * 单例模式
     */
    public static volatile ImageLoader instance;

    public static final Object LOCK = new Object();

    public Resources resources;

    public BitmapCache cache;

    public boolean paused = false;

    public static ImageLoader getInstance()
    {
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void displayImage(ImageView imageView, Bundle bundle)
    {
        initResources();
        ViewTarget target = new ViewTarget(imageView);
        loadImage(bundle, target);
    }
	/**
	 * The RoundRectImageView overload selects the ViewTarget constructor that writes through the
	 * round-rect reference.
	 */
	public void displayRoundImage(RoundRectImageView imageView, Bundle bundle)
	{
		initResources();
		ViewTarget target = new ViewTarget(imageView);
		loadImage(bundle, target);
	}
    /**
     * Every bundle key is optional, with these defaults: empty uri, type 0, not big, not cover,
     * position 0.
     */
    public final void loadImage(Bundle bundle, final ViewTarget target)
    {

        String uriStr = "";
        if (bundle.containsKey("uri"))
        {
            uriStr = BundleUtils.getString(bundle, "uri");
        }
        int type = 0;
        if (bundle.containsKey("thumbType"))
        {
            type = BundleUtils.getInt(bundle, "thumbType");
        }
        boolean isBigType = false;
        if (bundle.containsKey("isBig") && BundleUtils.getBoolean(bundle,"isBig"))
        {
            isBigType = true;
        }
		boolean isCover = false;
		if (bundle.containsKey("isBig") && BundleUtils.getBoolean(bundle,"isCover"))
		{
			isCover = true;
		}

        // A hit is applied at once on the calling thread; a recycled bitmap counts as a miss.
        Bitmap bm = getCache().getVariant(uriStr, isBigType);
        if ((null != bm) && !bm.isRecycled())
        {
            target.setBitmap(bm);
        }
        else
        {
            // 替换成文件图标
            int icon = FileIconMapper.getFileIcon(type, uriStr,isCover);
            // An icon of 0 means no placeholder, so the view keeps whatever it showed before.
            if (icon != 0)
            {
                Context context = BackupAppManager.getInstance().getApplication();
                Drawable drawable = context.getResources().getDrawable(icon);
                target.setDrawable(drawable);
            }
            if (!paused)
            {
                int position = 0;
                if (bundle.containsKey("position"))
                {
                    position = BundleUtils.getInt(bundle, "position");
                }

                loadThumbnail(uriStr, position, target, type, isBigType);
            }

        }
    }

    public final synchronized BitmapCache getCache()
    {
        return cache;
    }

    /** 显示缩略图 */
    public final void loadThumbnail(String path, int position, final ViewTarget target, int type, boolean isBig)
    {
        try
        {
            // The Handler is bound to the Looper of the calling thread, so loadImage must run on a
            // Looper thread, normally the main one, which is also the only thread on which
            // ViewTarget.setBitmap applies the result.
            Handler handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (!isStaleTarget(ImageLoader.this, target, position))
                    {
                        if ((msg.obj instanceof Bitmap) && !((Bitmap) msg.obj).isRecycled())
                        {
                            target.setBitmap((Bitmap) msg.obj);
                        }
                    }
                }
            };

            FileHelper.runInBackground(new ThumbnailThread(type, position, path, handler,isBig));
        }
        catch (InvalidParameterException e)
        {
            Logger2.error("ImageLoader", "getThumbnailLocal InvalidParameterException");
        }
        catch (Exception e)
        {
            Logger2.error("ImageLoader", "getThumbnailLocal Exception");
        }
    }

    /**
     * 判断与主线程的ImageView是否一致
     * 
     */
    public static boolean isStaleTarget(ImageLoader loader, ViewTarget target, int position)
    {
        return loader.hasTagMismatch(target, position);
    }

    /**
     * Only an Integer tag that differs from position counts as stale; a null or non-Integer tag,
     * including the null returned once the view is collected, lets the result through. Example:
     * tag 7 with position 3 drops the bitmap, while tag 3 keeps it.
     */
    public final boolean hasTagMismatch(ViewTarget target, int position)
    {
        Object tag = target.getTag();
        if ((tag instanceof Integer) && (((Integer) tag) != position))
        {
            return true;
        }
        return false;
    }

    /**
     * Fills each field once; synchronized like getCache, so other threads see the cache reference
     * fully set.
     */
    public synchronized void initResources()
    {
        if (resources == null)
        {
            Context context = BackupAppManager.getInstance().getApplication();
            resources = context.getResources();
        }
        if (cache == null)
        {
            cache = BitmapCache.getInstance();
        }
    }

    /**
     * The cached thumbnail of the path (the big variant when big is true), or null when it has not
     * been loaded yet.
     */
    public Bitmap getBitmap(String path, boolean big)
    {
        initResources();
        return getCache().getVariant(path, big);
    }

    /**
     * Read only in loadImage before starting a background load; loads already started still
     * deliver their results.
     */
    public void pause()
    {
        paused = true;
    }

    public void resume()
    {
        paused = false;
    }

}
