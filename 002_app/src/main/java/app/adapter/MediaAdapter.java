/*
 * Binds a sorted list of MediaItem objects to cells whose layout depends on the int viewMode.
 * Modes 504, 506, 513 and 515 inflate a list row with name and formatted file size, and every
 * other mode inflates a grid cell. Selection is kept by position in SelectableAdapter's id set:
 * setItems sorts the list, clears the set and re-adds each item whose isChecked is true, while
 * toggleSelection flips one id, then redraws and reports the count. getView sizes grid thumbnails,
 * binds the check state, loads the thumbnail through ImageLoader and fills name and size. Touches
 * and clicks on a cell go to the ItemActionListener given at construction.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.backup2.FormatUtils;
import app.image.ImageLoader;
import app.model.MediaItem;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.UiUtil;
import app.util2.AccessibilityUtils;

import com.huawei.android.backup.base.widget.CheckableImageView;
import com.huawei.android.common.widget.DividingLineView;
import com.huawei.cp3.widget.utils.ViewUtil;

import java.util.Collections;
import java.util.List;

/**
 * Selectable adapter that shows media items in a grid or a list,
 * depending on the view mode.
 */
public class MediaAdapter extends SelectableAdapter {

    /**
     * Both sizes are -1 until updateSizes runs in a grid mode; in other modes updateLayoutParams
     * returns before reading them.
     */
    public int portraitSize = -1;
    public int landscapeSize = -1;
    /**
     * Note: media items
     */
    public List<MediaItem> items;
    public Activity activity;
    public Resources resources;
    /**
     * Created by updateSizes the first time a grid mode needs it, then reused for every later
     * bind.
     */
    public UiUtil.DialogSize sizeCalculator;
    /**
     * View mode: 504, 506, 513 and 515 use the list layout, the others the grid layout;
     * 505 and 514 show videos.
     */
    public int viewMode;
    /**
     * Set once by the constructor and read through getListener at event time; each handler checks
     * it for null before calling it.
     */
    public ItemActionListener listener2;

    /**
     * MediaAdapter constructor
     *
     * @param bundle             not used
     * @param activity           activity
     * @param itemActionListener as param
     */
    public MediaAdapter(Bundle bundle, Activity activity, ItemActionListener itemActionListener) {
        super(bundle);
        this.activity = activity;
        this.resources = activity.getResources();
        this.listener2 = itemActionListener;
    }

    /**
     * Static accessor the anonymous listeners in setClickListeners use to reach listener2.
     */
    public static ItemActionListener getListener(MediaAdapter mediaAdapter) {
        ItemActionListener listener = mediaAdapter.listener2;
        return listener;
    }

    /**
     * Adds every position whose item reports isChecked() to the selection; it only adds ids, so
     * the caller clears the set first, as setItems does.
     */
    private void selectPreselected() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (getItem(i) != null && getItem(i).isChecked()) {
                setSelected(i, true);
            }
        }
    }

    @Override
    public int getCount() {
        // Null items, as before setItems is called, count as zero rows.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        MediaViewHolder viewHolder;

        // Runs before binding so updateLayoutParams below has the sizes from the cached
        // calculator.
        updateSizes();

        if (convertView == null) {
            viewHolder = new MediaViewHolder();
            resultView = createItemView(position, viewHolder);
            resultView.setTag(viewHolder);
        } else {
            // A recycled view is expected to carry the MediaViewHolder tag set above; it is cast
            // without a check.
            viewHolder = (MediaViewHolder)convertView.getTag();
            resultView = convertView;
        }

        // the last line
        if (viewHolder.divider != null) {
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
        updateLayoutParams(viewHolder);
        // Listener callbacks receive checkLayout, and this tag carries the current position; it is
        // reset on every bind because the view is recycled.
        viewHolder.checkLayout.setTag(Integer.valueOf(position));
        updateCheckState(position, viewHolder);
        // With no items set, neither the thumbnail nor the name and size are bound.
        if (items != null) {
            MediaItem item = items.get(position);
            // The thumbnail request carries the item's uri, position and thumb type in a Bundle,
            // with both isBig and isCover false.
            Bundle args = new Bundle();
            args.putString("uri", item.getUri());
            args.putInt("position", position);
            args.putInt("thumbType", item.getThumbType());
            args.putBoolean("isBig", false);
            args.putBoolean("isCover", false);
            ImageLoader.getInstance().displayImage(viewHolder.icon, args);
            bindInfo(viewHolder, item);
        }
        if (viewHolder.videoIcon != null) {
            // The video badge shows only in modes 505 and 514; it is set on every bind because
            // cells are recycled between positions.
            if (viewMode == 505 || viewMode == 514) {
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoIcon.setVisibility(View.GONE);
            }
        }
        return resultView;
    }

    /**
     * Every item is enabled.
     *
     * @return true
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Note: Interface functions
     */
    public interface ItemActionListener {
        /**
         * Note: for item selected action
         */
        void onItemCheck(View view);

        /**
         * Note: for item click action
         */
        void onItemClick(View view);
    }

    /**
     * MediaViewHolder for MediaAdapter
     *
     */
    public static class MediaViewHolder {
        /**
         * item icon
         */
        public ImageView icon;

        /**
         * item video icon
         */
        public ImageView videoIcon;

        /**
         * item selected checkbox
         */
        public CheckBox checkBox;

        /**
         * item selected main layout
         */
        public View checkLayout;

        /**
         * item name
         */
        public TextView moduleName;

        /**
         * item file size
         */
        public TextView countText;

        /**
         * item divider line
         */
        public DividingLineView divider;

        /**
         * item video module
         */
        public LinearLayout videoModule;

        /**
         * item video time
         */
        public TextView durationText;

        /**
         * item file name
         */
        public TextView fileName;

        /**
         * item other layout
         */
        public View itemLayout;
    }

    /**
     * Returns the item at the position.
     *
     * @param position int
     * @return the item by position index, or null
     */
    @Override
    public MediaItem getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Reads the thumbnail sizes for the grid modes.
     */
    public final void updateSizes() {
        // Only modes 503, 505, 512 and 514 size their thumbnails; other grid-layout modes and all
        // list modes leave the sizes untouched.
        if (viewMode != 503 && viewMode != 505 && viewMode != 512 && viewMode != 514) {
            return;
        }
        if (sizeCalculator == null) {
            sizeCalculator = UiUtil.getDialogSize(activity);
        }
        // landscapeSize takes the calculator's margin value and portraitSize its height;
        // updateLayoutParams uses one of them for both width and height.
        landscapeSize = sizeCalculator.getMargin();
        portraitSize = sizeCalculator.getHeight();
    }

    /**
     * Inflates the grid or list item view and fills the view holder.
     */
    public final View createItemView(int position, MediaViewHolder viewHolder) {
        View resultView;
        // Any mode outside 504, 506, 513 and 515 takes the grid branch, so an unknown mode also
        // gets a grid cell.
        if (viewMode != 504 && viewMode != 506 && viewMode != 513 && viewMode != 515) {
            resultView = activity.getLayoutInflater().inflate(LayoutIds.frag_leaf_media_grid_item, null);
            viewHolder.icon = (ImageView)ViewUtil.findViewById(resultView, ResourceIds.sys_app_icon);
            viewHolder.checkBox = (CheckBox)ViewUtil.findViewById(resultView, ResourceIds.expend_cb);
            UiUtil.setCheckBoxStyle(viewHolder.checkBox, activity);
            viewHolder.checkLayout = ViewUtil.findViewById(resultView, ResourceIds.cb_layout);
            viewHolder.itemLayout = ViewUtil.findViewById(resultView, ResourceIds.media_item_layout);
            // Must run after checkLayout and itemLayout are found, since it attaches listeners to
            // both.
            setClickListeners(viewHolder);
            viewHolder.videoIcon = (ImageView)ViewUtil.findViewById(resultView, ResourceIds.video_icon);
            // find video module
            viewHolder.videoModule = (LinearLayout)ViewUtil.findViewById(resultView, ResourceIds.ll_video_module);
            viewHolder.fileName = (TextView)ViewUtil.findViewById(resultView, ResourceIds.tv_file_name);
            viewHolder.durationText = (TextView)ViewUtil.findViewById(resultView, ResourceIds.tv_long_time);
            // The video caption is set only here, when a cell is inflated, from the item at this
            // position; getView does not set it again on later binds.
            if (viewMode == 505 || viewMode == 514) {
                if (items != null) {
                    MediaItem item = items.get(position);
                    viewHolder.videoModule.setVisibility(View.VISIBLE);
                    viewHolder.fileName.setText(item.getName());
                    viewHolder.durationText.setText(FormatUtils.formatDuration(item.getDuration()));
                }
            } else {
                viewHolder.videoModule.setVisibility(View.GONE);
            }
        } else {
            resultView = activity.getLayoutInflater().inflate(LayoutIds.frag_leaf_media_list_item, null);
            viewHolder.icon = (ImageView)ViewUtil.findViewById(resultView, ResourceIds.sys_app_icon);
            viewHolder.checkBox = (CheckBox)ViewUtil.findViewById(resultView, ResourceIds.expend_cb);
            UiUtil.setCheckBoxStyle(viewHolder.checkBox, activity);
            viewHolder.checkLayout = ViewUtil.findViewById(resultView, ResourceIds.cb_layout);
            viewHolder.itemLayout = ViewUtil.findViewById(resultView, ResourceIds.media_item_layout);
            setClickListeners(viewHolder);
            viewHolder.moduleName = (TextView)ViewUtil.findViewById(resultView, ResourceIds.module_name);
            viewHolder.countText = (TextView)ViewUtil.findViewById(resultView, ResourceIds.module_num);
            viewHolder.divider = (DividingLineView)ViewUtil.findViewById(resultView, ResourceIds.iv_divider_third);
            // List rows start with the music drawable; getView then asks ImageLoader to display
            // the item's thumbnail into the same view.
            viewHolder.icon.setImageDrawable(resources.getDrawable(DrawableIds.ic_list_music));
        }
        return resultView;
    }

    public final void setClickListeners(final MediaViewHolder viewHolder) {
        // With a screen reader active, onItemCheck fires on a click of checkLayout; otherwise it
        // fires on the touch's ACTION_DOWN.
        if (AccessibilityUtils.isScreenReaderActive(activity)) {
            viewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener(MediaAdapter.this) != null) {
                        getListener(MediaAdapter.this).onItemCheck(viewHolder.checkLayout);
                    }
                }
            });
        } else {
            viewHolder.checkLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getListener(MediaAdapter.this) != null) {
                        getListener(MediaAdapter.this).onItemCheck(viewHolder.checkLayout);
                    }
                    // Returning false leaves the touch unconsumed, so the view's normal handling
                    // still runs after onItemCheck.
                    return false;
                }
            });
        }
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(MediaAdapter.this) != null) {
                    // The item click also passes checkLayout, not itemLayout, so the receiver gets
                    // the view that carries the position tag.
                    getListener(MediaAdapter.this).onItemClick(viewHolder.checkLayout);
                }
            }
        });
    }

    /**
     * Redraws the list and reports the selected count.
     */
    public void refresh() {
        notifyDataSetChanged();
        notifySelectionCount();

    }

    /**
     * Clears the selection.
     */
    public void clearSelection() {
        clear();
    }

    /**
     * Toggles the selection of an item.
     *
     * @param position id
     */
    public void toggleSelection(int position) {
        // Positions at or past the end are ignored; the position itself is the selection id.
        // Example: with 5 items, toggleSelection(2) flips id 2, while toggleSelection(5) does
        // nothing.
        if (position < getCount()) {
            long id = position;
            setSelected(id, !isSelected(id));
            refresh();
        }
    }

    public final void updateCheckState(int position, MediaViewHolder viewHolder) {
        // Reads selection by position id, the same id that toggleSelection and selectPreselected
        // store.
        final boolean mChecked = isSelected(position);
        // In modes 504 and 506 only the check box is updated; other modes also tag the icon with
        // the position and, when it is a CheckableImageView, mirror the checked state on it.
        if (viewMode == 504 || viewMode == 506) {
            viewHolder.checkBox.setChecked(mChecked);
        } else {
            viewHolder.icon.setTag(Integer.valueOf(position));
            viewHolder.checkBox.setChecked(mChecked);
            if (viewHolder.icon instanceof CheckableImageView) {
                ((CheckableImageView)viewHolder.icon).setChecked(mChecked);
            }
        }

    }

    /**
     * Sorts and shows the items and selects the ones that are checked.
     *
     * @param mediaItem List of MediaItem
     */
    public void setItems(List<MediaItem> mediaItem) {
        items = mediaItem;
        // Sorts the caller's list in place by MediaItem's natural order, so positions and
        // selection ids refer to the sorted order.
        Collections.sort(items);
        // The set is emptied before re-selecting because its ids are positions in the previous
        // list.
        clearSelection();
        selectPreselected();
        refresh();
    }

    public final void updateLayoutParams(MediaViewHolder viewHolder) {
        if (viewMode != 503 && viewMode != 505 && viewMode != 512 && viewMode != 514) {
            return;
        }
        if (viewHolder == null || viewHolder.icon == null) {
            return;
        }
        RelativeLayout.LayoutParams params = null;
        // Sizes are written only when the icon sits in a RelativeLayout, and they go into the
        // icon's existing params object in place.
        if (viewHolder.icon.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams)viewHolder.icon.getLayoutParams();
        }
        // Example: in landscape with a margin value of 120, the icon becomes 120 by 120; in
        // portrait the calculator height is used for both sides.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (params != null) {
                params.height = landscapeSize;
                params.width = landscapeSize;
            }
        } else {
            if (params != null) {
                params.height = portraitSize;
                params.width = portraitSize;
            }
        }
    }

    /**
     * Shows the name and the file size of the item.
     *
     * @param viewHolder is viewholder
     * @param mediaItem is mediaItem instance
     */
    public void bindInfo(MediaViewHolder viewHolder, MediaItem mediaItem) {
        if (viewHolder == null || mediaItem == null) {
            return;
        }
        // Only list rows have moduleName and countText; in grid cells both are null and nothing is
        // set.
        if (viewHolder.moduleName != null) {
            viewHolder.moduleName.setText(mediaItem.getName());
        }
        if (viewHolder.countText != null) {
            // set file size info
            String fileSizeText = Formatter.formatFileSize(activity, mediaItem.getSize());
            viewHolder.countText.setText(fileSizeText);
        }
    }

    /**
     * Sets the view mode.
     *
     * @param viewmode as a param
     */
    public void setViewMode(int viewmode) {
        // A new mode affects views inflated afterwards and the per-bind checks in getView;
        // recycled views keep the layout of the mode they were inflated for.
        viewMode = viewmode;
    }

}
