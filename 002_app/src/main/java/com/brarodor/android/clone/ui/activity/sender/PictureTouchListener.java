/*
 * Turns a press on a folder row's check box into a whole-folder pick. The row's Integer tag gives
 * the folder's position in activity.folders, and the folder's current selected state decides
 * whether every picture in it is marked or unmarked. It then refreshes the shared selection state,
 * the select-all button, the wake lock and the list.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.view.MotionEvent;
import android.view.View;

import com.brarodor.android.clone.ui.model.MediaFileItem;

import java.util.ArrayList;

/**
 * A press on a folder's check box picks all of its pictures, or none when some are picked.
 */
class PictureTouchListener implements View.OnTouchListener {
    private final PictureFolderSelectActivity activity;

    PictureTouchListener(PictureFolderSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the first touch of a press on a view tagged with an Integer acts. Every event
        // returns true, so the view never gets its own click or other touch handling.
        if (event.getAction() != MotionEvent.ACTION_DOWN || !(view.getTag() instanceof Integer)) {
            return true;
        }
        int position = (Integer) view.getTag();
        MediaFileItem folder = (MediaFileItem) activity.folders.get(position);
        // The new state is the opposite of the folder's own. For example, an unselected folder
        // with three pictures gets [true, true, true] and becomes selected.
        boolean select = !activity.selection.isSelected(position);
        ArrayList<Boolean> states = new ArrayList<>();
        for (int i = 0; i < folder.getChildren().size(); i++) {
            states.add(select);
        }
        // This replaces any earlier per-picture states kept under the folder path, so single picks
        // made inside the folder are overwritten.
        activity.selectedMap.put(folder.getPath(), states);
        activity.selection.setSelected(position, select);
        activity.updateSelectAllButton();
        activity.acquireWakeLock();
        activity.adapter.notifyDataSetChanged();
        return true;
    }
}
