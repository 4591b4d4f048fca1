/*
 * Shows each AppInfo2 in the inherited items list as a row with icon, name, app-and-data size and
 * a checkbox. Selection comes from the inherited isSelected, and the selected count goes out
 * through the inherited listener. getView reuses rows through an AppViewHolder kept in the row
 * tag. refresh redraws the list before recounting, so the listener sees the current selection.
 */
package clone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.common.widget.DividingLineView;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ResourceIds;
import app.clone.IconLoader;
import app.model.AppInfo2;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.backup.util.ResourceUtil;
import app.resources.StringResources;

public class NonHarmonyAppAdapter2 extends SelectableAppAdapter {

    /**
     * 上下文
     */
    public final Context context;

    /**
     * 构造方法
     */
    public NonHarmonyAppAdapter2(Context context, List<AppInfo2> items) {
        super(items);
        this.context = context;
    }

    /**
     * Asks isSelected for every position from 0 to getCount()-1, so each call walks the whole
     * list; nothing is reported when no listener is set.
     */
    @Override
    public void notifySelectionChanged() {
        int size = getCount();
        int checkCount = 0;
        for (int i = 0; i < size; i++) {
            if (isSelected(i)) {
                checkCount++;
            }
        }
        if (listener != null) {
            listener.onPageChanged(checkCount);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder = null;
        View view = convertView;

        if (view == null) {
            viewHolder = new AppViewHolder();
            // With a null root, the item layout's own root layout attributes are not resolved
            // against a parent.
            view = LayoutInflater.from(context).inflate(LayoutIds.item_non_harmony_apps, null);
            viewHolder.icon = (ImageView) ViewUtils.findChildView(view, ResourceIds.app_icon);
            viewHolder.name = (TextView) ViewUtils.findChildView(view, ResourceIds.tv_app_name);
            viewHolder.size = (TextView) ViewUtils.findChildView(view, ResourceIds.tv_app_size);
            viewHolder.divider = (DividingLineView) ViewUtils.findChildView(view, ResourceIds.tv_divider);
            viewHolder.checkBox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.app_check_box);
            UiUtil.setCheckBoxStyle(viewHolder.checkBox, context);
            // With no listener on the box, the setChecked call made while binding fires no
            // callback.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            view.setTag(viewHolder);
        } else {
            Object tag = view.getTag();
            if (tag instanceof AppViewHolder) {
                viewHolder = (AppViewHolder) tag;
            }
        }

        // A recycled view whose tag is not an AppViewHolder, or a position outside items, is
        // returned as it is without binding.
        if (viewHolder == null) {
            return view;
        }
        AppInfo2 app = null;
        if (position >= 0 && position < items.size()) {
            app = items.get(position);
        }
        if (app == null) {
            return view;
        }

        Drawable drawable = IconLoader.loadIcon(context, app.getPackageName());
        if (drawable == null) {
            viewHolder.icon.setImageResource(DrawableIds.ic_app_icon);
        } else {
            viewHolder.icon.setImageDrawable(drawable);
        }
        viewHolder.name.setText(app.getAppName());
        viewHolder.checkBox.setChecked(isSelected(position));
        String appSize = Formatter.formatFileSize(context, app.getApkSize());
        // Data size is the total minus the APK size: a 150 MB total with a 100 MB APK shows 50 MB
        // of data.
        String dataSize = Formatter.formatFileSize(context, app.getTotalSize() - app.getApkSize());
        String size = ResourceUtil.getFormattedStringById(
            context,
            StringResources.clone_app_and_data,
            appSize,
            dataSize);
        viewHolder.size.setText(size);
        adjustTextScale(context, viewHolder);
        updateDivider(position, viewHolder);
        return view;
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Redraws first and then recounts, so the listener gets the count for the current items.
        notifyDataSetChanged();
        notifySelectionChanged();
    }
}
