/*
 * Lists apps described by AppDetails, each wrapped in an AppItem that carries the row's checked
 * and enabled state. The constructor copies the given items into the adapter's own list, and
 * refreshList refills that list in a fixed group order. Each bind resets the row, then applies the
 * grey style, where the checkbox shows and some status types lock the row, or the normal style,
 * where the checkbox is hidden. Row clicks go to the activity's AppItemClickListener with the
 * position and the adapter's own list. The style methods write enabled back into the AppItem, so
 * the model follows what the row shows.
 */
package clone.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.clone.activity.receiver.IosMigratedAppActivity;
import com.huawei.android.common.widget.DividingLineView;

import app.util3.EmptyChecks;
import app.clone.IconLoader;
import app.download2.AppDetails;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class IosMigratedAppAdapter extends BaseAdapter {
    public IosMigratedAppActivity activity;
    public boolean grayDisplay;
    /**
     * Filled by copying, so later changes to the caller's list do not reach it. refreshList clears
     * and refills this same instance, which is also the one handed to the click listeners.
     */
    public List<AppItem> appItems = new ArrayList();

    public IosMigratedAppAdapter(IosMigratedAppActivity activity, List<AppItem> appItems) {
        this.activity = activity;
        this.appItems.clear();
        this.appItems.addAll(appItems);
    }

    @Override
    public int getCount() {
        return this.appItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.appItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and refreshList reorders items, so the same id can name a different
        // app after a refresh.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(
                    LayoutIds.unmigrated_app_list_item, null);
            
            viewHolder.setItemLayout(convertView.findViewById(
                    ResourceIds.unmigrated_app_item_layout));
            viewHolder.setCheckBox((CheckBox) convertView.findViewById(
                    ResourceIds.unmigrated_app_item_check_box));
            viewHolder.setIconView((ImageView) convertView.findViewById(
                    ResourceIds.unmigrated_app_item_logo));
            viewHolder.setNameView((TextView) convertView.findViewById(
                    ResourceIds.item_app_name));
            viewHolder.setSizeView((TextView) convertView.findViewById(
                    ResourceIds.item_app_size));
            viewHolder.setDividerView((DividingLineView) convertView.findViewById(
                    ResourceIds.unmigrated_app_item_divider));
            viewHolder.setArrowView((ImageView) convertView.findViewById(
                    ResourceIds.arrow_indicator));
            
            convertView.setTag(viewHolder);
        } else {
            // The tag is cast without a type check, so every recycled view has to come from this
            // adapter's layout.
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        bindView(position, viewHolder);
        updateDividerVisibility(viewHolder, position);

        // Only an exact font scale of 3.2 limits name and size to two lines with an end ellipsis;
        // at 3.1 or 2.0 the lines are left unchanged.
        if (UiUtil.getFontScale(this.activity) == 3.2f) {
            viewHolder.getNameView().setMaxLines(2);
            viewHolder.getNameView().setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.getSizeView().setMaxLines(2);
            viewHolder.getSizeView().setEllipsize(TextUtils.TruncateAt.END);
        }

        return convertView;
    }

    /**
     * Rows are reused, so each bind first resets the row to enabled and fully opaque and copies
     * the item's checked and enabled flags. The style step that follows may disable the row again.
     */
    public final void bindView(int position, ItemViewHolder holder) {
        AppItem item = this.appItems.get(position);
        // The arrow is always hidden here.
        holder.getArrowView().setVisibility(View.GONE);
        holder.getNameView().setText(item.appInfo.getAppName());

        String sizeStr = Formatter.formatFileSize(this.activity, item.appInfo.getApkSize());
        // An APK size of 0 hides the size view, though the grey style can still show it again with
        // status text.
        if (item.appInfo.getApkSize() == 0) {
            holder.getSizeView().setVisibility(View.GONE);
        } else {
            holder.getSizeView().setText(sizeStr);
            holder.getSizeView().setVisibility(View.VISIBLE);
        }

        bindIcon(holder, item);
        holder.getCheckBox().setChecked(item.checked);
        holder.getCheckBox().setEnabled(item.enabled);
        UiUtil.setCheckBoxStyle(holder.getCheckBox(), this.activity);
        holder.getItemLayout().setEnabled(item.enabled);
        UiUtil.setViewAlpha(holder.getItemLayout(), 1.0f);
        // Each bind creates a new listener for this position and passes the adapter's own list
        // rather than a copy.
        holder.getItemLayout().setOnClickListener(activity.new AppItemClickListener(position, appItems));

        if (this.grayDisplay) {
            applyGrayStyle(holder, item);
        } else {
            applyNormalStyle(holder, item);
        }
    }

    /**
     * The last row has no divider. Every other row sets it visible again, since a recycled former
     * last row may have hidden it.
     */
    public final void updateDividerVisibility(ItemViewHolder holder, int position) {
        if (position == getCount() - 1) {
            holder.getDividerView().setVisibility(View.GONE);
        } else {
            holder.getDividerView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grey type 9 shows the wish-list string, 2 the installed string and 10 the task-added string.
     * Each of these also disables the checkbox, the row and the AppItem, and dims the row to 0.6
     * alpha. Any other type keeps the enabled row with its checkbox visible.
     */
    public final void applyGrayStyle(ItemViewHolder holder, AppItem item) {
        holder.getCheckBox().setVisibility(View.VISIBLE);
        int greyDisplayType = item.getAppInfo().getGreyDisplayType();

        if (greyDisplayType == 9) {
            String wishListStr = this.activity.getString(
                    StringResources.clone_add_wish_list);
            holder.getSizeView().setText(wishListStr);
            holder.getSizeView().setVisibility(View.VISIBLE);
            holder.getCheckBox().setEnabled(false);
            item.setEnabled3(false);
            holder.getItemLayout().setEnabled(false);
            UiUtil.setViewAlpha(holder.getItemLayout(), 0.6f);
        } else if (greyDisplayType == 2) {
            String installedStr = this.activity.getString(
                    StringResources.clone_app_installed);
            holder.getSizeView().setText(installedStr);
            holder.getSizeView().setVisibility(View.VISIBLE);
            holder.getCheckBox().setEnabled(false);
            item.setEnabled3(false);
            holder.getItemLayout().setEnabled(false);
            UiUtil.setViewAlpha(holder.getItemLayout(), 0.6f);
        } else if (greyDisplayType == 10) {
            // This passes a resource id, so the TextView resolves the string itself.
            holder.getSizeView().setText(StringResources.download_task_added);
            holder.getSizeView().setVisibility(View.VISIBLE);
            holder.getCheckBox().setEnabled(false);
            item.setEnabled3(false);
            holder.getItemLayout().setEnabled(false);
            UiUtil.setViewAlpha(holder.getItemLayout(), 0.6f);
        } else {
            Logger2.info("IosMigrateAppAdapter", "not gray display");
        }
    }

    /**
     * Hides the checkbox. For type 2 the checkbox view is also unchecked and the item disabled,
     * but the AppItem's checked flag is left as it was.
     */
    public final void applyNormalStyle(ItemViewHolder holder, AppItem item) {
        holder.getCheckBox().setVisibility(View.GONE);
        if (item.getAppInfo().getGreyDisplayType() == 2) {
            holder.getCheckBox().setEnabled(false);
            holder.getCheckBox().setChecked(false);
            item.setEnabled3(false);
        }
    }

    /**
     * Tries the bitmap at the item's logo path first, then the icon IconLoader finds for the
     * package name, and finally the default drawable.
     */
    public final void bindIcon(ItemViewHolder holder, AppItem item) {
        Bitmap iconBitmap = IconLoader.loadIconBitmap(item.appInfo.getLogoPath(), null);
        if (iconBitmap != null) {
            holder.getIconView().setImageBitmap(iconBitmap);
        } else {
            Drawable appIcon = IconLoader.loadAppIcon(
                    this.activity, item.appInfo.getPkgName());
            if (appIcon == null) {
                holder.getIconView().setImageResource(DrawableIds.ic_list_app_data);
            } else {
                holder.getIconView().setImageDrawable(appIcon);
            }
        }
    }

    /**
     * Sorts items into three groups by grey type, keeping input order inside each group; for
     * example types [9, 0, 10, 2] become [0, 10, 9, 2]. An empty input returns early and keeps the
     * old items. The list view is not notified here.
     */
    public void refreshList(List<AppItem> newItems) {
        if (EmptyChecks.isCollectionEmpty(newItems)) {
            return;
        }

        this.appItems.clear();
        List normalItems = new ArrayList();
        List grayItems = new ArrayList();
        List downloadingItems = new ArrayList();

        for (AppItem item : newItems) {
            int greyType = item.getAppInfo().getGreyDisplayType();
            if (greyType == 9 || greyType == 2) {
                grayItems.add(item);
            } else if (greyType == 10) {
                downloadingItems.add(item);
            } else {
                normalItems.add(item);
            }
        }

        // Selectable apps first, then added download tasks, then wish-list or installed apps
        this.appItems.addAll(normalItems);
        this.appItems.addAll(downloadingItems);
        this.appItems.addAll(grayItems);
    }

    /**
     * Takes effect on the next bind; rows already shown keep their style until they are bound
     * again.
     */
    public void setGrayDisplay(boolean grayDisplay) {
        this.grayDisplay = grayDisplay;
    }

    /**
     * Each setter returns the view it stores.
     */
    public static class ItemViewHolder {
        public View itemLayout;
        public CheckBox checkBox;
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public DividingLineView dividerView;
        public ImageView arrowView;

        public View getItemLayout() {
            return this.itemLayout;
        }

        public View setItemLayout(View view) {
            this.itemLayout = view;
            return view;
        }

        public CheckBox getCheckBox() {
            return this.checkBox;
        }

        public CheckBox setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
            return checkBox;
        }

        public ImageView getIconView() {
            return this.iconView;
        }

        public ImageView setIconView(ImageView imageView) {
            this.iconView = imageView;
            return imageView;
        }

        public TextView getNameView() {
            return this.nameView;
        }

        public TextView setNameView(TextView textView) {
            this.nameView = textView;
            return textView;
        }

        public TextView getSizeView() {
            return this.sizeView;
        }

        public TextView setSizeView(TextView textView) {
            this.sizeView = textView;
            return textView;
        }

        public DividingLineView getDividerView() {
            return this.dividerView;
        }

        public DividingLineView setDividerView(DividingLineView dividerView) {
            this.dividerView = dividerView;
            return dividerView;
        }

        public ImageView getArrowView() {
            return this.arrowView;
        }

        public ImageView setArrowView(ImageView arrowView) {
            this.arrowView = arrowView;
            return arrowView;
        }
    }

    /**
     * Row state for one app: enabled starts true and is set to false by the grey style and by the
     * normal style for type 2.
     */
    public static class AppItem {
        public AppDetails appInfo;
        public boolean checked;
        public boolean enabled;
        public List<AppItem> children;

        public AppItem(AppDetails appInfo, boolean checked) {
            this.appInfo = appInfo;
            this.checked = checked;
            this.enabled = true;
        }

        public AppDetails getAppInfo() {
            return this.appInfo;
        }

        public List<AppItem> getChildren() {
            return this.children;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isChecked() {
            return this.checked;
        }

        public void setAppInfo(AppDetails appDetails) {
            this.appInfo = appDetails;
        }

        public void setEnabled3(boolean enabled) {
            this.enabled = enabled;
        }

        public void setChecked3(boolean checked) {
            this.checked = checked;
        }
    }
}
