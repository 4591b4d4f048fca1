/*
 * Builds one row per ProgressModule for a list widget, reading the caller's modules list directly
 * for the count and items. Each row is inflated once, its icon, name and divider views are cached
 * in a ViewHolder set as the tag, and getView rebinds them for the position. The icon comes from
 * IconLoader by the module's logic name, with a default drawable when that returns null. The
 * divider is hidden only on the last row, and the bound row is passed to
 * AccessibilityUtils.resetHeading before it is returned.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.clone.IconLoader;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;

import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.widget.DividingLineView;

import java.util.List;

/**
 * Adapter that lists progress modules with their app icon and app name.
 */
public class InstallAppAdapter extends BaseAdapter {
    /**
     * Note: context
     */
    public Context context;
    /**
     * Note: list modules
     */
    public List<ProgressModule> modules;
    public Resources resources;


    /**
     * InstallAppAdapter constructor
     *
     * @param activity context
     * @param list     list<ProgressModule>
     */
    public InstallAppAdapter(Context activity, List<ProgressModule> list) {
        context = activity;
        resources = activity.getResources();
        modules = list;
    }

    /**
     * viewholder for item view
     *
     */
    public static class ViewHolder {
        /**
         * app icon
         */
        public ImageView icon;

        /**
         * app name
         */
        public TextView name;

        /**
         * bottom line for item
         */
        public DividingLineView divider;
    }

    /**
     * Example: with 5 modules, position 4 hides its divider and positions 0 to 3 show it; an empty
     * list gives getCount() - 1 of -1, which no position matches.
     */
    public final void updateDividerVisibility(int position, ViewHolder holder) {
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so an id points to a different module once the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgressModule item;
        Drawable drawable;
        View view;
        ViewHolder holder = null;

        // Only a fresh row is inflated and searched for child views; later binds reuse the
        // ViewHolder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutIds.adapter_install_app_item, null);
            holder.icon = (ImageView)ViewUtils.findChildView(convertView, ResourceIds.app_icon);
            holder.name = (TextView)ViewUtils.findChildView(convertView, ResourceIds.module_app_name);
            holder.divider = (DividingLineView)ViewUtils.findChildView(convertView, ResourceIds.ll_item_divider);
            convertView.setTag(holder);
        } else if (convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)convertView.getTag();
        }
        // A recycled view whose tag is not a ViewHolder is handed back unbound.
        if (holder == null) {
            return convertView;
        }
        item = modules.get(position);
        view = convertView;
        drawable = IconLoader.getAppIcon(context, item.getLogicName());
        // The default app-data drawable is set explicitly so a recycled row never keeps the
        // previous module's icon.
        if (drawable == null) {
            holder.icon.setImageResource(DrawableIds.ic_list_app_data);
        } else {
            holder.icon.setImageDrawable(drawable);
        }
        holder.name.setText(item.getAppName());
        updateDividerVisibility(position, holder);
        // Runs after all binding, on the same view that is returned.
        AccessibilityUtils.resetHeading(view);
        return view;
    }
}
