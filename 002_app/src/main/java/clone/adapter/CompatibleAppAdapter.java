/*
 * Shows the apps the receiving side can migrate in a list, one checkable row per app, with name,
 * size and icon. Callers fill the adapter through the constructor or setItems; setItems sorts the
 * rows into three groups by each app's grey display type. The list view asks getView for a row,
 * which reuses the row's cached holder and calls bindItem. bindItem writes the row's text, check
 * state and click listener, then applies one of two grey-state styles depending on showIcons. The
 * grey pass can clear an item's enabled flag, and that change stays on the shared item for later
 * binds.
 */
package clone.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.clone.activity.receiver.CompatibleAppListActivity;
import com.huawei.android.common.widget.DividingLineView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.util2.AccessibilityUtils;
import app.clone.IconLoader;
import app.util3.EmptyChecks;
import app.download2.AppDetails;
import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CompatibleAppAdapter extends BaseAdapter {
    /**
     * Row data in display order; getView, getCount and the click listeners all index into this
     * list by position.
     */
    public List<CompatibleAppItem> items = new ArrayList<CompatibleAppItem>();
    public CompatibleAppListActivity activity = null;
    /**
     * Chooses between two modes. When true, rows show decoded app icons, a visible checkbox and
     * the grey-state tips. When false, rows show a generic icon and the checkbox is hidden.
     */
    public boolean showIcons = false;

    /**
     * The rows are copied into this adapter's own list, so later changes to the caller's list do
     * not show here; the item objects themselves are shared. itemList must not be null, since
     * addAll would throw.
     */
    public CompatibleAppAdapter(CompatibleAppListActivity activity, List<CompatibleAppItem> itemList) {
        this.activity = activity;
        this.items.clear();
        this.items.addAll(itemList);
    }

    /**
     * Resets every part of a possibly recycled row before the grey pass, so state from an earlier
     * position cannot leak in. The enabled flag and the 1.0 alpha set here are the defaults that
     * setGrayState may then override.
     */
    public final void bindItem(int pos, CompatibleViewHolder viewHolder) {
        CompatibleAppItem item = items.get(pos);
        CompatibleViewHolder.getArrow(viewHolder).setVisibility(View.GONE);
        CompatibleViewHolder.getName(viewHolder).setText(item.appInfo.getAppName());
        // Formatted with the activity's locale. When the size is 0 the size line is hidden rather
        // than showing a zero size, though setGrayState may show it again to hold a tip.
        String sizeString = Formatter.formatFileSize(activity, item.appInfo.getApkSize());
        if (item.appInfo.getApkSize() == 0) {
            CompatibleViewHolder.getSize(viewHolder).setVisibility(View.GONE);
        } else {
            CompatibleViewHolder.getSize(viewHolder).setText(sizeString);
            CompatibleViewHolder.getSize(viewHolder).setVisibility(View.VISIBLE);
        }
        loadIcon(viewHolder, item);
        CompatibleViewHolder.getCheckBox(viewHolder).setChecked(item.checked);
        CompatibleViewHolder.getCheckBox(viewHolder).setEnabled(item.enabled);
        UiUtil.setCheckBoxStyle(CompatibleViewHolder.getCheckBox(viewHolder), activity);
        AccessibilityUtils.resetHeading(CompatibleViewHolder.getLayout(viewHolder));
        CompatibleViewHolder.getLayout(viewHolder).setEnabled(item.enabled);
        UiUtil.setViewAlpha(CompatibleViewHolder.getLayout(viewHolder), 1.0F);
        // A new listener is made on each bind with the current position and the live list, so a
        // click resolves against whatever items holds at click time.
        CompatibleViewHolder.getLayout(viewHolder).setOnClickListener(activity.new CompatibleAppClickListener(pos, items));

        if (showIcons) {
            setGrayState(viewHolder, item);
        } else {
            resetInstalledState(viewHolder, item);
        }
    }

    /**
     * Handles the three grey types in the same way: the size line is reused to show a tip, the
     * checkbox and row are disabled, and the row is dimmed to 0.6 alpha. Type 9 shows the
     * wish-list text, type 2 the installed text, and type 10 the download-added text. The item's
     * enabled flag is also cleared, so the next bindItem disables the checkbox straight away. Any
     * other type leaves the row enabled and marks it as an accessibility heading.
     */
    public final void setGrayState(CompatibleViewHolder viewHolder, CompatibleAppItem item) {
        CompatibleViewHolder.getCheckBox(viewHolder).setVisibility(View.VISIBLE);
        int greyType = item.getAppInfo().getGreyDisplayType();
        if (greyType == 9) {
            String tip = activity.getString(StringResources.clone_add_wish_list);
            CompatibleViewHolder.getSize(viewHolder).setText(tip);
            CompatibleViewHolder.getSize(viewHolder).setVisibility(View.VISIBLE);
            CompatibleViewHolder.getCheckBox(viewHolder).setEnabled(false);
            item.setEnabled2(false);
            CompatibleViewHolder.getLayout(viewHolder).setEnabled(false);
            UiUtil.setViewAlpha(CompatibleViewHolder.getLayout(viewHolder), 0.6F);
        } else if (greyType == 2) {
            String tip = activity.getString(StringResources.clone_app_installed);
            CompatibleViewHolder.getSize(viewHolder).setText(tip);
            CompatibleViewHolder.getSize(viewHolder).setVisibility(View.VISIBLE);
            CompatibleViewHolder.getCheckBox(viewHolder).setEnabled(false);
            item.setEnabled2(false);
            CompatibleViewHolder.getLayout(viewHolder).setEnabled(false);
            UiUtil.setViewAlpha(CompatibleViewHolder.getLayout(viewHolder), 0.6F);
        } else if (greyType == 10) {
            CompatibleViewHolder.getSize(viewHolder).setText(StringResources.download_task_added);
            CompatibleViewHolder.getSize(viewHolder).setVisibility(View.VISIBLE);
            CompatibleViewHolder.getCheckBox(viewHolder).setEnabled(false);
            item.setEnabled2(false);
            CompatibleViewHolder.getLayout(viewHolder).setEnabled(false);
            UiUtil.setViewAlpha(CompatibleViewHolder.getLayout(viewHolder), 0.6F);
        } else {
            AccessibilityUtils.markHeading(CompatibleViewHolder.getLayout(viewHolder));
            Logger2.info("CompatibleAppAdapter", "not gray display");
        }
    }

    /**
     * With icons off, every checkbox is hidden. Only type 2 items are also unchecked and disabled,
     * so they stay out of any selection that counts checked items.
     */
    public final void resetInstalledState(CompatibleViewHolder viewHolder, CompatibleAppItem item) {
        CompatibleViewHolder.getCheckBox(viewHolder).setVisibility(View.GONE);
        if (item.getAppInfo().getGreyDisplayType() == 2) {
            CompatibleViewHolder.getCheckBox(viewHolder).setEnabled(false);
            CompatibleViewHolder.getCheckBox(viewHolder).setChecked(false);
            item.setEnabled2(false);
        }
    }

    /**
     * One list entry: the app's details plus its own check and enabled flags. Items start enabled;
     * children are never set here.
     */
    public static class CompatibleAppItem {
        public AppDetails appInfo;
        public boolean checked;
        public boolean enabled;
        public List<CompatibleAppItem> childrenList;

        public CompatibleAppItem(AppDetails info, boolean ischecked) {
            this.appInfo = info;
            this.checked = ischecked;
            this.enabled = true;
        }

        public AppDetails getAppInfo() {
            return this.appInfo;
        }

        public List<CompatibleAppItem> getChildren() {
            return this.childrenList;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setAppInfo(AppDetails info) {
            this.appInfo = info;
        }

        /**
         * Sets the enabled flag despite the parameter name. setGrayState and resetInstalledState
         * use it to lock grey items.
         */
        public void setEnabled2(boolean ischecked) {
            this.enabled = ischecked;
        }

        public void setChecked2(boolean ischecked) {
            this.checked = ischecked;
        }
    }

    /**
     * Caches the row's child views so a recycled row is bound without calling findViewById again.
     * Static accessors read and write its public fields.
     */
    public static class CompatibleViewHolder {
        public View layout;
        public CheckBox checkBox;
        public ImageView logo;
        public TextView name;
        public TextView size;
        public DividingLineView divider;
        public ImageView arrow;

        public static View getLayout(CompatibleViewHolder holder) {
            return holder.layout;
        }

        public static View setLayout(CompatibleViewHolder holder, View newLayout) {
            holder.layout = newLayout;
            return newLayout;
        }

        public static CheckBox getCheckBox(CompatibleViewHolder holder) {
            return holder.checkBox;
        }

        public static CheckBox setCheckBox(CompatibleViewHolder holder, CheckBox newCheckBox) {
            holder.checkBox = newCheckBox;
            return newCheckBox;
        }

        public static ImageView getLogo(CompatibleViewHolder holder) {
            return holder.logo;
        }

        public static ImageView setLogo(CompatibleViewHolder holder, ImageView newLogo) {
            holder.logo = newLogo;
            return newLogo;
        }

        public static TextView getName(CompatibleViewHolder holder) {
            return holder.name;
        }

        public static TextView setName(CompatibleViewHolder holder, TextView newName) {
            holder.name = newName;
            return newName;
        }

        public static TextView getSize(CompatibleViewHolder holder) {
            return holder.size;
        }

        public static TextView setSize(CompatibleViewHolder holder, TextView newSize) {
            holder.size = newSize;
            return newSize;
        }

        public static DividingLineView getDivider(CompatibleViewHolder holder) {
            return holder.divider;
        }

        public static DividingLineView setDivider(CompatibleViewHolder holder, DividingLineView newDivider) {
            holder.divider = newDivider;
            return newDivider;
        }

        public static ImageView getArrow(CompatibleViewHolder holder) {
            return holder.arrow;
        }

        public static ImageView setArrow(CompatibleViewHolder holder, ImageView newArrow) {
            holder.arrow = newArrow;
            return newArrow;
        }
    }

    /**
     * When EmptyChecks reports the input empty, the current rows stay as they are. Otherwise rows
     * are rebuilt, keeping input order within each group. For example, types [9, 0, 10, 2, 5]
     * become [0, 5, 10, 9, 2]. Nothing here notifies the list view, so a refresh has to follow.
     */
    public void setItems(List<CompatibleAppItem> itemList) {
        if (EmptyChecks.isCollectionEmpty(itemList)) {
            return;
        }
        items.clear();
        List<CompatibleAppItem> enabledItems = new ArrayList<CompatibleAppItem>();
        List<CompatibleAppItem> addWishItems = new ArrayList<CompatibleAppItem>();
        List<CompatibleAppItem> downloadingItems = new ArrayList<CompatibleAppItem>();
        for (CompatibleAppItem item : itemList) {
            int greyType = item.getAppInfo().getGreyDisplayType();
            if (greyType == 9 || greyType == 2) {
                addWishItems.add(item);
                continue;
            }
            if (greyType == 10) {
                downloadingItems.add(item);
                continue;
            }
            enabledItems.add(item);
        }
        // Selectable apps first, then added download tasks, then wish-list and installed apps
        items.addAll(enabledItems);
        items.addAll(downloadingItems);
        items.addAll(addWishItems);
    }

    public void setShowIcons(boolean show) {
        showIcons = show;
    }

    /**
     * RGB_565 decodes without alpha at two bytes per pixel, halving memory against ARGB_8888. A
     * missing or unreadable icon falls back to the generic app drawable, which is also used
     * whenever showIcons is false.
     */
    public final void loadIcon(CompatibleViewHolder viewHolder, CompatibleAppItem item) {
        if (!showIcons) {
            CompatibleViewHolder.getLogo(viewHolder).setImageResource(DrawableIds.ic_list_app_data);
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap icon = IconLoader.loadBitmap(item.appInfo.getLogoPath(), opts);
        if (icon != null) {
            CompatibleViewHolder.getLogo(viewHolder).setImageBitmap(icon);
        } else {
            CompatibleViewHolder.getLogo(viewHolder).setImageResource(DrawableIds.ic_list_app_data);
        }
    }

    /**
     * Only the last row drops its divider. With 5 rows, position 4 hides it and positions 0 to 3
     * show it.
     */
    public final void setDividerVisibility(CompatibleViewHolder holder, int position) {
        if (position == getCount() - 1) {
            CompatibleViewHolder.getDivider(holder).setVisibility(View.GONE);
        } else {
            CompatibleViewHolder.getDivider(holder).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever setItems reorders rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A fresh row is inflated without a parent and its holder is stored as the view tag. A
     * recycled view whose tag is not a holder is returned as it is, without binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View itemView = convertView;
        CompatibleViewHolder holder = null;
        if (itemView == null) {
            holder = new CompatibleViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            itemView = inflater.inflate(LayoutIds.unmigrated_app_list_item, null);
            CompatibleViewHolder.setLayout(holder, itemView.findViewById(ResourceIds.unmigrated_app_item_layout));
            CompatibleViewHolder.setCheckBox(holder, (CheckBox) itemView.findViewById(ResourceIds.unmigrated_app_item_check_box));
            CompatibleViewHolder.setLogo(holder, (ImageView) itemView.findViewById(ResourceIds.unmigrated_app_item_logo));
            CompatibleViewHolder.setName(holder, (TextView) itemView.findViewById(ResourceIds.item_app_name));
            CompatibleViewHolder.setSize(holder, (TextView) itemView.findViewById(ResourceIds.item_app_size));
            CompatibleViewHolder.setDivider(holder, (DividingLineView) itemView.findViewById(ResourceIds.unmigrated_app_item_divider));
            CompatibleViewHolder.setArrow(holder, (ImageView) itemView.findViewById(ResourceIds.arrow_indicator));
            itemView.setTag(holder);
        } else if (itemView.getTag() instanceof CompatibleViewHolder) {
            holder = (CompatibleViewHolder) itemView.getTag();
        }
        if (holder == null) {
            return itemView;
        }
        bindItem(position, holder);
        setDividerVisibility(holder, position);
        // At the largest font scale, let name and size wrap to two lines
        if (UiUtil.getFontScale(activity) == 3.2F) {
            CompatibleViewHolder.getName(holder).setMaxLines(2);
            CompatibleViewHolder.getName(holder).setEllipsize(TextUtils.TruncateAt.END);
            CompatibleViewHolder.getSize(holder).setMaxLines(2);
            CompatibleViewHolder.getSize(holder).setEllipsize(TextUtils.TruncateAt.END);
        }
        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
