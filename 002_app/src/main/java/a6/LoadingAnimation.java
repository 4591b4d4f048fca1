/*
 * Cycles the drawables of an array resource through an image view. nextFrame shows the current
 * frame, advances the index and posts itself again after frameMillis, so a single chain of
 * callbacks drives the animation until stop removes it.
 */
package a6;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame animation on an image view: the drawables of an array resource are shown one after
 * another, each for the given time, round and round until stopped.
 */
public class LoadingAnimation {
    private final ImageView view;

    private final List<Drawable> frames = new ArrayList<>();

    private final long frameMillis;

    /**
     * Bound to the main looper, so frames are always set on the UI thread whichever thread calls
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int index;

    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Checked on every run so that a frame already queued when stop ran does nothing; with
            // no frames the chain ends at once.
            if (!running || frames.isEmpty()) {
                return;
            }
            view.setImageDrawable(frames.get(index));
            // Wraps around: with 3 frames the index goes 0, 1, 2, 0.
            index = (index + 1) % frames.size();
            handler.postDelayed(this, frameMillis);
        }
    };

    /**
     * @param context the screen
     * @param view where the frames show
     * @param arrayResId an array resource of drawables
     * @param frameMillis how long each frame shows
     */
    public LoadingAnimation(Context context, ImageView view, int arrayResId, int frameMillis) {
        this.view = view;
        this.frameMillis = frameMillis;
        TypedArray array = context.getResources().obtainTypedArray(arrayResId);
        try {
            for (int i = 0; i < array.length(); i++) {
                Drawable frame = array.getDrawable(i);
                if (frame != null) {
                    frames.add(frame);
                }
            }
        } finally {
            array.recycle();
        }
    }

    public void start() {
        // A second start would otherwise begin a second chain of callbacks and double the frame
        // rate.
        if (running || view == null) {
            return;
        }
        running = true;
        index = 0;
        handler.post(nextFrame);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }
}
