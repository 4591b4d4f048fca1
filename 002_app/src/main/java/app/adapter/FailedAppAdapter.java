/*
 * Shows one row per failed app from two parallel lists. packageNames gives the row text and the
 * row count, while appNames, read at the same index, is the key passed to IconLoader for the icon.
 * getView inflates each row once, keeps its icon, name, reason and divider views in a ViewHolder
 * tag, and rebinds them per position. The showCanceledMsg flag, fixed at construction, applies to
 * all rows alike: it either shows the canceled message in the reason view or hides that view.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.clone.IconLoader;
import app.backup.util.ResourceUtil;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.ViewUtils;

import com.huawei.android.common.widget.DividingLineView;

import java.util.List;

/**
 * Adapter that lists failed apps with their name, icon and
 * an optional canceled message.
 */
public class FailedAppAdapter extends BaseAdapter {
    /**
     * Note: the names shown in the list
     */
    public List<String> packageNames;
    /**
     * Note: the names used to load the icons
     */
    public List<String> appNames;
    public Context context;
    /**
     * Set only by the constructor and read on every bind in getView.
     */
    public boolean showCanceledMsg;

    /**
     * FailedAppAdapter constructor
     *
     * @param activity       Context
     * @param packageNameLis List<String>
     * @param appNameLis     List<String>
     * @param isCanceledMsg  boolean
     */
    public FailedAppAdapter(Context activity, List<String> packageNameLis, List<String> appNameLis,
        boolean isCanceledMsg) {
        context = activity;
        packageNames = packageNameLis;
        appNames = appNameLis;
        showCanceledMsg = isCanceledMsg;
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
         * app reason
         */
        public TextView reason;

        /**
         * bottom line for item
         */
        public DividingLineView divider;
    }

    /**
     * Hides the line under the last row only. Example: with 4 package names, rows 0 to 2 show it
     * and row 3 hides it; the else branch restores it on recycled rows.
     */
    public final void updateDividerVisibility(int position, ViewHolder holder) {
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FailedAppAdapter getCount
     *
     */
    @Override
    public int getCount() {
        // The count comes from packageNames alone; appNames may be shorter and is checked per row
        // in getView.
        return packageNames.size();
    }

    /**
     * FailedAppAdapter getItem
     *
     */
    @Override
    public Object getItem(int position) {
        return packageNames.get(position);
    }

    /**
     * FailedAppAdapter getItemId
     *
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * FailedAppAdapter getView
     *
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutIds.adapter_fail_app_list_item, null);
            holder.icon = (ImageView)ViewUtils.findChildView(convertView, ResourceIds.app_logo_pic);
            holder.name = (TextView)ViewUtils.findChildView(convertView, ResourceIds.app_name);
            holder.reason = (TextView)ViewUtils.findChildView(convertView, ResourceIds.app_reason);
            holder.divider = (DividingLineView)ViewUtils.findChildView(convertView, ResourceIds.tv_divider);
            convertView.setTag(holder);
        } else if (convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)convertView.getTag();
        }
        // Returns early for a recycled view without a ViewHolder tag, or for a position outside
        // packageNames, so the get below cannot go out of range.
        if (holder == null || position < 0 || position >= packageNames.size()) {
            return convertView;
        }
        String packageName = packageNames.get(position);
        // Example: with 3 package names and 2 app names, position 2 has no icon key and gets the
        // default drawable.
        if (position >= appNames.size()) {
            holder.icon.setImageResource(DrawableIds.ic_list_app_data);
        } else {
            Drawable appIcon = IconLoader.getAppIcon(context, appNames.get(position));
            // A null result from IconLoader also falls back to the default drawable, which
            // replaces any icon left from the row's previous use.
            if (appIcon == null) {
                holder.icon.setImageResource(DrawableIds.ic_list_app_data);
            } else {
                holder.icon.setImageDrawable(appIcon);
            }
        }
        holder.name.setText(packageName);
        if (showCanceledMsg) {
            holder.reason.setVisibility(View.VISIBLE);
            // The message text is read from the string resources on each bind through
            // ResourceUtil.
            holder.reason.setText(ResourceUtil.getStringById(context, StringResources.canceled_msg));
        } else {
            holder.reason.setVisibility(View.GONE);
        }

        updateDividerVisibility(position, holder);
        return convertView;
    }
}
