/*
 * Shows a list of app rows built from progress modules, keeping at construction only the modules
 * whose isNewApp() value matches the requested flag. getView inflates or reuses a row through
 * ViewHolder, fills the icon from loadAppIcon and sets the name. It then writes the size line with
 * bindAppDataSize when displayMode is 1, or with bindPhoneAppSize otherwise. The filtered items
 * list and context are shared by every row, and the extra size is added for only one package name.
 */
package clone.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.AppLoadCache;
import app.util3.EmptyChecks;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.log.Logger2;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;

import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.widget.DividingLineView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for update or newly added app lists.
 */
public class AddAndUpdateAppAdapter extends BaseAdapter {
    /**
     * Holds only the filtered modules; the caller's list is not stored, though the module objects
     * themselves are shared with it.
     */
    public List<ProgressModule> items = new ArrayList<>();
    public int displayMode;
    /**
     * Added only to the size of the module whose logic name matches the one special-cased package
     * name in the bind methods; no other module gets it.
     */
    public long wechatExtraSize;
    public Context context;

    /**
     * Keeps only the modules whose new-app flag equals newAppFlag.
     */
    public AddAndUpdateAppAdapter(Context context,
                                  List<ProgressModule> items,
                                  int newAppFlag,
                                  long wechatExtraSize,
                                  int displayMode) {
        this.context = context;
        this.wechatExtraSize = wechatExtraSize;
        this.displayMode = displayMode;

        // A null or empty input, as judged by EmptyChecks, leaves items empty, so getCount returns
        // 0 and no rows are drawn.
        if (EmptyChecks.isCollectionEmpty(items)) {
            return;
        }

        // Modules with any other flag value are dropped; the kept ones stay in input order.
        for (ProgressModule item : items) {
            if (item.isNewApp() == newAppFlag) {
                this.items.add(item);
            }
        }
    }

    /**
     * Tries the shared icon cache first and falls back to PackageManager. Returns null when
     * context is null or the package is not found, and getView then shows the default list icon.
     * An icon fetched from PackageManager is not put into the cache here.
     */
    public final Drawable loadAppIcon(String packageName) {
        if (context == null) {
            Logger2.e("AddAndUpdateAppAdapter", "getAppIcon context is null");
            return null;
        }

        Drawable cachedDrawable = AppLoadCache.getAppIcon(context, packageName);

        if (cachedDrawable != null) {
            return cachedDrawable;
        }

        PackageManager packageManager = context.getPackageManager();
        Drawable drawable = null;

        try {
            drawable = packageManager.getApplicationIcon(
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException exception) {
            // The missing package is only logged; drawable stays null and is returned as such.
            Logger2.e("AddAndUpdateAppAdapter", "getAppIcon is err NameNotFoundException");
        }

        return drawable;
    }

    public final void bindAppDataSize(ViewHolder viewHolder, ProgressModule item) {
        // Flag 0 shows a single total size; any other value splits the total into an app part and
        // a data part.
        if (item.isNewApp() == 0) {
            // For the special-cased package the extra size is added to getRealSize before
            // formatting.
            String dataSize = "com.tencent.mm".equals(item.getLogicName())
                ? Formatter.formatFileSize(context, item.getRealSize() + wechatExtraSize)
                : Formatter.formatFileSize(context, item.getRealSize());

            viewHolder.getSizeText().setText(
                context.getString(StringResources.clone_phone_data, dataSize));
        } else {
            // Only the data part gets the extra size. For example, a real size of 300 MB and app
            // data of 100 MB give an app part of 200 MB as the first format argument and 100 MB
            // plus the extra as the second.
            String appDataSize = "com.tencent.mm".equals(item.getLogicName())
                ? Formatter.formatFileSize(context, item.getAppDataSize() + wechatExtraSize)
                : Formatter.formatFileSize(context, item.getAppDataSize());
            String dataSize = Formatter.formatFileSize(
                context, item.getRealSize() - item.getAppDataSize());

            viewHolder.getSizeText().setText(
                context.getString(StringResources.clone_app_and_data, dataSize, appDataSize));
        }
    }

    public final void bindPhoneAppSize(ViewHolder viewHolder, ProgressModule item) {
        // Flag 0 hides the size line entirely; other values show the formatted real size.
        if (item.isNewApp() == 0) {
            viewHolder.getSizeText().setVisibility(View.GONE);
        } else {
            String dataSize = Formatter.formatFileSize(context, item.getRealSize());
            viewHolder.getSizeText().setText(
                context.getString(StringResources.clone_phone_app, dataSize));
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

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;

        // A new row is inflated only when there is nothing to recycle; its ViewHolder is stored as
        // the tag so later binds skip the child lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                LayoutIds.item_update_add_app, parent, false);
            viewHolder.setIcon((ImageView) ViewUtils.findChildView(view,
                ResourceIds.iv_icon));
            viewHolder.setName((TextView) ViewUtils.findChildView(view,
                ResourceIds.module_tx));
            viewHolder.setSizeText((TextView) ViewUtils.findChildView(view,
                ResourceIds.module_print));
            viewHolder.setDivider((DividingLineView) ViewUtils.findChildView(view,
                ResourceIds.update_add_app_divider));
            view.setTag(viewHolder);
        } else {
            // Recycled rows come from this adapter, so the tag is taken to be a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        ProgressModule item = items.get(position);
        Drawable appIcon = loadAppIcon(item.getLogicName());

        // Falls back to the generic app-data drawable when no icon could be loaded.
        if (appIcon == null) {
            viewHolder.getIcon().setImageResource(DrawableIds.ic_list_app_data);
        } else {
            viewHolder.getIcon().setImageDrawable(appIcon);
        }

        viewHolder.getName().setText(item.getAppName());

        if (displayMode == 1) {
            bindAppDataSize(viewHolder, item);
        } else {
            bindPhoneAppSize(viewHolder, item);
        }

        // Only the last row hides its divider. Other rows must set it visible again because a
        // recycled row may previously have been the last one.
        if (position == getCount() - 1) {
            viewHolder.getDivider().setVisibility(View.GONE);
        } else {
            viewHolder.getDivider().setVisibility(View.VISIBLE);
        }

        AccessibilityUtils.resetHeading(view);
        return view;
    }

    /**
     * View holder for app list items.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView sizeText;
        public DividingLineView divider;

        public ImageView getIcon() {
            return icon;
        }

        /**
         * Each setter stores the view and also returns it, so a caller can assign and use it in
         * one expression.
         */
        public ImageView setIcon(ImageView icon) {
            this.icon = icon;
            return icon;
        }

        public TextView getName() {
            return name;
        }

        public TextView setName(TextView name) {
            this.name = name;
            return name;
        }

        public TextView getSizeText() {
            return sizeText;
        }

        public TextView setSizeText(TextView sizeText) {
            this.sizeText = sizeText;
            return sizeText;
        }

        public DividingLineView getDivider() {
            return divider;
        }

        public DividingLineView setDivider(DividingLineView divider) {
            this.divider = divider;
            return divider;
        }
    }
}
