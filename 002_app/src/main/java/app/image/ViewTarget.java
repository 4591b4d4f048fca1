/*
 * Holds an image view through weak references so pending image results do not keep the view alive,
 * and applies bitmaps or drawables only on the main thread. A round-rect target keeps the same
 * view in both references: getTag reads through the plain one, while the setters use the
 * round-rect one.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.huawei.android.common.widget.RoundRectImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 封装处理ImageView的代码，增加了对弱引用的引用，减少View被释放后仍被引用导致的内存泄露问题。
 * 
 */
public class ViewTarget
{
    public Reference<ImageView> imageRef;

    public Reference<RoundRectImageView> roundRectRef;

    public boolean animate;

    public boolean roundRect = false;

    public ViewTarget(ImageView imageView)
    {
        this(imageView, true);
    }    
    
    public ViewTarget(RoundRectImageView imageView)
    {
        // The three-argument constructor already stores the plain reference; the round-rect
        // reference is added after it.
        this(imageView, true, true);
        roundRectRef = new WeakReference<RoundRectImageView>(imageView);
    }    
    
    
    public ViewTarget(ImageView imageView, boolean animate)
    {
        imageRef = new WeakReference<ImageView>(imageView);
        this.animate = animate;
    }
    
    public ViewTarget(ImageView imageView, boolean animate, boolean roundRect){
        imageRef = new WeakReference<ImageView>(imageView);
        this.animate = animate;
        this.roundRect = roundRect;
    }

    /**
     * Returns null once the view has been collected, which hasTagMismatch treats as not stale.
     */
    public Object getTag()
    {
        ImageView imageView = imageRef.get();
        if (imageView != null)
        {
            return imageView.getTag();
        }
        return null;
    }

    public boolean setBitmap(Bitmap bitmap)
    {
        // Off the main thread nothing is set and false is returned, so results must be posted to
        // the main thread first.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (roundRect)
            {
                RoundRectImageView imageView = roundRectRef.get();
                if (imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
                return true;
            }
            else
            {
                // Returns true only while the view is still reachable; a collected view gives
                // false.
                ImageView imageView = imageRef.get();
                if (imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean setDrawable(Drawable drawable)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (roundRect)
            {
                RoundRectImageView imageView = roundRectRef.get();
                if (imageView != null)
                {
                    imageView.setImageDrawable(drawable);
                }
                return true;
            }
            else
            {
                ImageView imageView = imageRef.get();
                if (imageView != null)
                {
                    imageView.setImageDrawable(drawable);
                    return true;
                }
            }
        }
        return false;
    }
}
