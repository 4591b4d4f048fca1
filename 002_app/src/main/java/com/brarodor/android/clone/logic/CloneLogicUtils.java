/*
 * loadThumbnail builds a Bundle that describes one thumbnail request and passes it, with the view,
 * to the shared ImageLoader, after tagging the view with its list position. Both lifecycle hooks
 * only resume that loader.
 */
package com.brarodor.android.clone.logic;

import android.os.Bundle;
import android.widget.ImageView;

import app.image.ImageLoader;

import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.MediaFileItem;

/**
 * Thumbnails of the older selection screens, loaded in the background through the app's image
 * loader. A thumbnail is put into the view only if the view still shows the same list position.
 */
public final class CloneLogicUtils {
    /**
     * Thumbnail kinds of the image loader: picture and video.
     */
    private static final int KIND_PICTURE = 503;

    private static final int KIND_VIDEO = 505;

    private CloneLogicUtils() {
    }

    public static void loadThumbnail(ImageView view, AppListItem item, int position) {
        // Only MediaFileItem entries get thumbnails; other items and a null view leave the view as
        // it is.
        if (view == null || !(item instanceof MediaFileItem)) {
            return;
        }
        MediaFileItem file = (MediaFileItem) item;
        Bundle bundle = new Bundle();
        // Type 4 takes getFilePath and every other type takes getPath; a folder with a media first
        // child then overrides either one.
        String uri = file.type == 4 ? file.getFilePath() : file.getPath();
        // A folder shows its first picture.
        if (!file.getChildren().isEmpty() && file.getChildren().get(0) instanceof MediaFileItem) {
            uri = ((MediaFileItem) file.getChildren().get(0)).getPath();
        }
        bundle.putString("uri", uri);
        // Type 110 asks for the video kind (505); every other type, folders included, asks for the
        // picture kind (503).
        bundle.putInt("thumbType", file.type == 110 ? KIND_VIDEO : KIND_PICTURE);
        bundle.putBoolean("isBig", true);
        bundle.putInt("position", position);
        // The tag is set before the request, so a recycled view already carries its new position
        // when an older request for it finishes.
        view.setTag(position);
        ImageLoader.getInstance().displayImage(view, bundle);
    }

    /**
     * A new screen starts: thumbnails load again.
     */
    public static void onActivityStarted() {
        ImageLoader.getInstance().resume();
    }

    /**
     * A screen closed: thumbnail loading, which the screen may have paused, goes on for the
     * screen below it.
     */
    public static void onActivityDestroy() {
        ImageLoader.getInstance().resume();
    }
}
