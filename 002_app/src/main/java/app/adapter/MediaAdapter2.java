package app.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.common.widget.DividingLineView;
import com.huawei.android.common.widget.RoundRectImageView;

import app.image.ImageLoader;
import app.model.ModuleNode;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;
import app.util2.ClickUtils;

import java.util.List;

/**
 * Adapter of media data.
 */
public class MediaAdapter2 extends SelectableAdapter {
    /**
     * Null until setItems runs; every reader here treats null as an empty list.
     */
    public List<ModuleNode> items;

    // ui mode
    public int mode;

    // app context
    public Activity activity;

    // resource object to get string
    public Resources resources;

    /**
     * Receives item and check-area clicks. When it is null, clicks are ignored.
     */
    public OnMediaActionListener actionListener;

    public interface OnMediaActionListener {
        /**
         * item click
         */
        void onItemClicked(View view);

        /**
         * check layout click
         */
        void onCheckLayoutClicked(View view);
    }

    /**
     * constructor
     */
    public MediaAdapter2(Bundle savedInstanceState, Activity activity, OnMediaActionListener listener) {
        super(savedInstanceState);
        this.activity = activity;
        // Read once here; all text binding reads its strings through it.
        resources = this.activity.getResources();
        this.actionListener = listener;
    }

    /**
     * Redraws the rows first, then reports a selection count recomputed over the current items.
     */
    public void refresh() {
        // refresh data
        notifyDataSetChanged();

        // update selection count
        notifySelectionCount();
    }

    /**
     * set data, refresh ui
     *
     * @param moduleList data list
     */
    public void setItems(List<ModuleNode> moduleList) {
        // set data
        this.items = moduleList;

        // Order matters: clear() runs before selectCheckedItems, so whatever clear() resets cannot
        // undo the auto-selection that follows.
        resetState();

        // select those contains content
        selectCheckedItems();

        // refresh ui
        refresh();
    }

    /**
     * set UI mode
     *
     * @param id mode
     */
    public void setMode(int id) {
        // Only stores the value. Layout choice and holder fields are fixed when a row is first
        // inflated, so existing rows keep their old shape until they are recreated.
        mode = id;
    }

    @Override
    public void notifySelectionCount() {
        // Counts by scanning every position. With 4 items and positions 0 and 2 selected, the
        // listener receives 2.
        int count = 0;
        int total = getCount();
        for (int i = 0; i < total; i++) {
            if (isSelected(i)) {
                count++;
            }
        }
        if (listener != null) {
            listener.onItemSelectedChange(count);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MediaViewHolder holder;
        // optimize list
        if (convertView == null) {
            // create item layout
            view = createItemView();

            // bind view and listener
            holder = new MediaViewHolder();
            // What this fills depends on isCoverMode at creation time: icon is set only in cover
            // mode, appIcon only otherwise.
            bindViews(holder, view);
            // set margin of cover
            applyCoverMargins(holder.icon);
            // store holder in tag
            view.setTag(holder);
        } else {
            // reuse view
            view = convertView;

            // use view holder to get child view
            holder = (MediaViewHolder) convertView.getTag();
        }

        // set index tag
        holder.checkLayout.setTag(position);

        // set check status
        holder.checkBox.setChecked(hasContent(position));

        // set data
        if (items != null) {
            // get model object form list
            ModuleNode module = items.get(position);

            // get image display params
            Bundle imageData = new Bundle();
            // The module name goes to the loader under the "uri" key.
            imageData.putString("uri", module.getModuleName());
            imageData.putInt("position", position); // position index

            imageData.putInt("thumbType", module.getModuleType());
            imageData.putBoolean("isBig", false);
            imageData.putBoolean("isCover", true);

            // use image loader to load images
            if (isCoverMode()) {
                // The target must match bindViews. In cover mode only icon is bound, otherwise
                // only appIcon.
                ImageLoader.getInstance().displayRoundImage(holder.icon, imageData);
            } else {
                ImageLoader.getInstance().displayImage(holder.appIcon, imageData);
            }

            // bind display text
            bindItemText(holder, module);
        }

        // ui style adjust
        if (position == getCount() - 1) {
            // Only the last row hides its divider. getCount() is read on every bind, so after the
            // list grows the former last row shows it again once rebound.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Layouts without a video icon stop here.
        if (holder.videoIcon == null) {
            return view;
        }
        // Modes 505 and 514 show the video icon, and both are also cover modes.
        if (mode == 505 || mode == 514) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is enabled only when its module exists and has a non-zero visited count. Positions
        // past the end are disabled.
        ModuleNode item = getItem(position);
        if (item == null) {
            return false;
        }

        int visitedCount = item.getVisitedCount();
        return visitedCount != 0;
    }

    /**
     * Clear.
     */
    public void resetState() {
        clear();
    }

    /**
     * Toggle selection.
     *
     * @param position list position
     */
    public void toggleSelection(int position) {
        // Positions at or beyond the count are ignored.
        if (position >= getCount()) {
            return;
        }
        // Flips one position, then refreshes, which also reports the new count.
        setSelected(position, !isSelected(position));
        refresh();
    }

    /**
     * Child views of one row. Which of appIcon and icon is set depends on the mode when the row
     * was inflated.
     */
    public static class MediaViewHolder {
        public ImageView appIcon; // icon in normal layout
        public RoundRectImageView icon; // icon in cover layout

        public CheckBox checkBox;
        public View checkLayout;
        public TextView nameText; // module name
        public TextView numText; // module item number
        public TextView extraInfoText; // extra info
        public DividingLineView divider; // divider between items
        public View itemLayout; // item layout
        public ImageView videoIcon;
    }

    public View createItemView() {
        // common layout
        View view = activity.getLayoutInflater().inflate(LayoutIds.frag_media_parent_item, null);

        // In cover mode the cover layout replaces the common one.
        if (isCoverMode()) {
            // picture layout
            view = activity.getLayoutInflater().inflate(LayoutIds.frag_media_cover_item, null);
        }
        return view;
    }

    @Override
    public ModuleNode getItem(int position) {
        // Returns null for a missing list or a position past the end.
        if (items == null) {
            return null;
        }

        if (position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * find module by uri
     *
     * @param whereClause module_uri
     * @return module found
     */
    public ModuleNode findItemByUri(String whereClause) {
        // Returns the first module whose name equals the argument, or null when there is none.
        ModuleNode findInfo = null;
        int total = getCount();
        for (int i = 0; i < total; i++) {
            ModuleNode module = getItem(i);
            if (module != null && module.getModuleName().equals(whereClause)) {
                findInfo = module;
                break;
            }
        }
        return findInfo;
    }

    /**
     * set select those items have content
     */
    public void selectCheckedItems() {
        // Only ever selects. Positions without content keep whatever state they already had.
        int total = getCount();
        for (int i = 0; i < total; i++) {
            // check if it is select
            boolean hasContent = hasContent(i);
            if (hasContent) {
                // set as selected
                setSelected(i, true);
            }
        }
    }

    /**
     * bind display views
     */
    public final void bindViews(MediaViewHolder holder, View view) {
        // Both layouts use the same icon id. It is cast to RoundRectImageView only in cover mode.
        if (isCoverMode()) {
            holder.icon = (RoundRectImageView) ViewUtils.findChildView(
                    view, ResourceIds.media_sys_app_icon);
        } else {
            holder.appIcon = (ImageView) ViewUtils.findChildView(view, ResourceIds.media_sys_app_icon);
            // In the normal layout the icon starts hidden.
            holder.appIcon.setVisibility(View.GONE);
        }

        // check box
        holder.checkBox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.expend_cb);
        UiUtil.setCheckBoxStyle(holder.checkBox, activity);

        // check layout for large click area
        holder.checkLayout = ViewUtils.findChildView(view, ResourceIds.cb_layout);

        // if have video icon
        holder.videoIcon = (ImageView) ViewUtils.findChildView(view, ResourceIds.video_icon);

        // item layout
        holder.itemLayout = ViewUtils.findChildView(view, ResourceIds.frag_media_item_layout);

        // bind click event
        bindClickListeners(holder);

        // module name
        holder.nameText = (TextView) ViewUtils.findChildView(view, ResourceIds.module_name);

        // item number
        holder.numText = (TextView) ViewUtils.findChildView(view, ResourceIds.module_num);

        // extra info
        holder.extraInfoText = (TextView) ViewUtils.findChildView(view, ResourceIds.module_extra_info);

        // divider
        holder.divider = (DividingLineView) ViewUtils.findChildView(view, ResourceIds.iv_divider_media);
    }

    /**
     * set image margin if in cover mode
     */
    public final void applyCoverMargins(ImageView imageView) {
        // Adds 9 dp above and below the cover. At density 2.0 that is 18 px on each side. The cast
        // requires the icon's parent to be a RelativeLayout.
        if (isCoverMode()) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) ViewUtils.getLayoutParamsOf(imageView);
            params.setMargins(0, dpToPx(9), 0, dpToPx(9));
            imageView.setLayoutParams(params);
        }
    }

    /**
     * These four modes use the cover layout and the round image loader.
     */
    public final boolean isCoverMode() {
        return mode == 505
                || mode == 503
                || mode == 514
                || mode == 512;
    }

    /**
     * convert dp to pix
     *
     * @param dpValue input dp value
     * @return pix
     */
    public final int dpToPx(float dpValue) {
        // The cast truncates toward zero: 9 dp at density 1.5 is 13.5, giving 13 px.
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * bind click listener
     */
    public final void bindClickListeners(final MediaViewHolder holder) {
        // Accessibility services trigger clicks, which a touch listener would not receive, so a
        // click listener is used while accessibility is on.
        if (AccessibilityUtils.isAccessibilityEnabled(activity)) {
            holder.checkLayout.setOnClickListener(view -> onCheckClick(holder, view));
        } else {
            holder.checkLayout.setOnTouchListener((view, event) -> onCheckTouch(holder, view, event));
        }

        // The listener is handed checkLayout, not the item view, so it can read the position tag
        // set in getView.
        holder.itemLayout.setOnClickListener(view -> onItemLayoutClick(holder, view));
    }

    /**
     * judge if a item checked
     *
     * @param position list position
     * @return true if has content
     */
    public boolean hasContent(int position) {
        ModuleNode item = getItem(position);
        if (item == null) {
            return false;
        }

        // Content means at least one checked entry. A missing module counts as none.
        int itemNum = item.getCheckedNum();
        return itemNum > 0;
    }

    public final void onCheckClick(MediaViewHolder holder, View view) {
        if (actionListener != null) {
            actionListener.onCheckLayoutClicked(holder.checkLayout);
        }
    }

    public final boolean onCheckTouch(MediaViewHolder holder, View view, MotionEvent event) {
        if (actionListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            actionListener.onCheckLayoutClicked(holder.checkLayout);
        }

        // Returns false, so the touch still reaches the view's own handling.
        return false;
    }

    public final void onItemLayoutClick(MediaViewHolder holder, View view) {
        // Rapid repeated clicks are dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // item click
        if (actionListener != null) {
            actionListener.onItemClicked(holder.checkLayout);
        }
    }

    /**
     * bind display text
     *
     * @param holder view holder
     * @param module data model
     */
    public final void bindItemText(MediaViewHolder holder, ModuleNode module) {
        // get view data
        int total = module.getVisitedCount();
        // Shown as checked over total through the checked_total format.
        int checked = module.getCheckedNum();
        int moduleType = module.getModuleType();

        // set display text
        switch (moduleType) {
            // These type codes get fixed names. Any other type shows the module's own display
            // name.
            case 503:
                // screen shot or camera
                holder.nameText.setText(getScreenShotText(module));
                break;
            case 505:
                // camera
                holder.nameText.setText(getCameraText(module));
                break;
            case 5061:
                // excel
                holder.nameText.setText(resources.getString(StringResources.excel_file));
                break;
            case 5062:
                // word
                holder.nameText.setText(resources.getString(StringResources.word_file));
                break;
            case 5063:
                // ppt
                holder.nameText.setText(resources.getString(StringResources.ppt_file));
                break;
            case 5064:
                // pdf
                holder.nameText.setText(resources.getString(StringResources.pdf_file));
                break;
            case 5065:
                // zip
                holder.nameText.setText(resources.getString(StringResources.zip_file));
                break;
            case 5066:
                // others
                holder.nameText.setText(resources.getString(StringResources.settings_others));
                break;
            default:
                holder.nameText.setText(module.getDisplayName());
                break;
        }

        // bind item number
        holder.numText.setText(resources.getString(
                StringResources.checked_total, checked, total));

        // bind extra info
        holder.extraInfoText.setVisibility(View.GONE);
    }

    /**
     * name of a picture module: camera, screen shot or its own name
     */
    public final String getScreenShotText(ModuleNode module) {
        int sourceType = module.getSourceType();
        // Source types 2 and 3 get fixed names; any other uses the module name.
        if (sourceType == 2) {
            return resources.getString(StringResources.camera);
        }
        if (sourceType == 3) {
            return resources.getString(StringResources.screen_shot);
        }
        return module.getDisplayName();
    }

    /**
     * name of a video module: camera or its own name
     */
    public final String getCameraText(ModuleNode module) {
        // Here only source type 2 gets a fixed name.
        return module.getSourceType() == 2 ? resources.getString(StringResources.camera) : module.getDisplayName();
    }
}
