/*
 * Shows ProgressModule entries as rows made of an app icon, an app name and a divider. getView
 * inflates a row on first use and stores its child views in a ViewHolder tag, which it reuses when
 * the row is recycled. Binding then loads the icon by the module's logic name, falling back to a
 * fixed drawable. The list passed to the constructor is held by reference rather than copied, so
 * getCount and getView always read its current contents.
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

import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.widget.DividingLineView;

import java.util.List;

public class VirusAppAdapter extends BaseAdapter {
    public Resources resources;
    public Context context;
    public List<ProgressModule> progressModules;

    public VirusAppAdapter(Context context, List<ProgressModule> progressModules) {
        this.context = context;
        resources = context.getResources();
        this.progressModules = progressModules;
    }

    @Override
    public int getCount() {
        return progressModules.size();
    }

    @Override
    public Object getItem(int i) {
        // The index is not range-checked here, and List.get throws IndexOutOfBoundsException for a
        // position outside 0..size-1.
        return progressModules.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent. The icon, name and divider are found once and kept in the
            // holder for later recycles.
            convertView = LayoutInflater.from(context).inflate(LayoutIds.adapter_virus_app_item, null);
            ImageView icon = ViewUtils.findChildView(convertView, ResourceIds.app_icon);
            ViewHolder.setIcon(holder, icon);
            TextView textView = ViewUtils.findChildView(convertView, ResourceIds.module_app_name);
            ViewHolder.setName(holder, textView);
            DividingLineView divider = ViewUtils.findChildView(convertView, ResourceIds.ll_item_divider);
            ViewHolder.setDivider(holder, divider);
            convertView.setTag(holder);
        } else {
            // A recycled view whose tag is not a ViewHolder leaves holder null, and the view is
            // returned without being bound.
            if (convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = null;
            }
        }

        // Binding happens only with a holder and an in-range position. Otherwise convertView is
        // returned as it came in.
        if (holder != null && position >= 0 && position < progressModules.size()) {
            ProgressModule progressModule = progressModules.get(position);
            Drawable icon = IconLoader.getIcon(context, progressModule.getLogicName());
            // When no icon is found for the module's logic name, the generic app-data drawable is
            // shown instead.
            if (icon == null) {
                ViewHolder.getIcon(holder).setImageResource(DrawableIds.ic_list_app_data);
            } else {
                ViewHolder.getIcon(holder).setImageDrawable(icon);
            }
            ViewHolder.getName(holder).setText(progressModule.getAppName());
            // Runs after the text is set, so a recycled view that was last in the list gets its
            // divider visibility reset for its new position.
            updateDivider(position, holder);
        }
        return convertView;
    }

    public final void updateDivider(int position, ViewHolder helper) {
        // Only the last row hides its divider. With three rows, position 2 is hidden and positions
        // 0 and 1 show it.
        if (position == getCount() - 1) {
            ViewHolder.getDivider(helper).setVisibility(View.GONE);
        } else {
            ViewHolder.getDivider(helper).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the three child views of a row. The static getters read its fields directly, so a null
     * holder throws NullPointerException.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public DividingLineView divider;

        public ViewHolder() {
        }

        public static ImageView getIcon(ViewHolder holder) {
            return holder.icon;
        }

        public static ImageView setIcon(ViewHolder holder, ImageView icon) {
            holder.icon = icon;
            return icon;
        }

        public static TextView getName(ViewHolder holder) {
            return holder.name;
        }

        public static TextView setName(ViewHolder holder, TextView name) {
            holder.name = name;
            return name;
        }

        public static DividingLineView getDivider(ViewHolder holder) {
            return holder.divider;
        }

        public static DividingLineView setDivider(ViewHolder holder, DividingLineView divider) {
            holder.divider = divider;
            return divider;
        }
    }
}
