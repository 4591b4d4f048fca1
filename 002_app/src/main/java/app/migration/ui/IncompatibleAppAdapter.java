/*
 * Feeds a list view with one row per ProgressModule, showing the module's app icon and app name.
 * getView inflates the gms_app layout only when no recycled view is offered, keeps its icon and
 * name views in a ViewHolder stored as the view tag, and fills them from the module at that
 * position. Icons come from AppLoadCache first and then from PackageManager by the module's logic
 * name, with a default drawable when neither finds one. Every call reads the modules list
 * directly, so it must stay non-null.
 */
package app.migration.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.AppLoadCache;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;

import com.huawei.android.common.model.ProgressModule;

import java.util.ArrayList;

/**
 * 迁移列表适配器
 */
public class IncompatibleAppAdapter extends BaseAdapter {
    private static final String TAG = "IncompatibleAppAdapter";

    public LayoutInflater inflater;

    public Context context;

    /**
     * Held by reference exactly as passed to the constructor; getCount, getItem and getView read
     * it on each call, so later changes to the list show up in rows built after them.
     */
    public ArrayList<ProgressModule> modules;

    /**
     * 构造适配器
     *
     * @param context 上下文
     * @param modules 应用列表
     */
    public IncompatibleAppAdapter(Context context, ArrayList<ProgressModule> modules) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.modules = modules;
    }

    /**
     * The cache is tried first; on a miss the package named by logicName is looked up and its icon
     * returned. A null context or an uninstalled package yields null, which getView turns into the
     * default drawable.
     */
    public final Drawable loadIcon(String logicName) {
        if (context == null) {
            Logger2.error(TAG, "context is null");
            return null;
        }
        Drawable drawable = AppLoadCache.getAppIcon(context, logicName);
        if (drawable != null) {
            Logger2.error(TAG, "drawable not null");
            return drawable;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            // NameNotFoundException leaves info null, and the check below turns that into a null
            // return instead of an exception.
            info = pm.getApplicationInfo(logicName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "NameNotFoundException");
        }
        if (info == null) {
            return null;
        }
        return pm.getApplicationIcon(info);
    }

    /**
     * 获取列表上应用的数量
     *
     * @return AppNum 应用列表上应用的数量
     */
    @Override
    public int getCount() {
        return modules.size();
    }

    /**
     * 获取列表上指定位置的应用
     *
     * @param position 应用在列表中的位置
     * @return Object
     */
    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    /**
     * 获取应用在列表中的Id
     *
     * @param position 应用在列表中的位置
     * @return Id
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the module, when the
        // list order changes.
        return position;
    }

    /**
     * 获取应用在列表中的View
     *
     * @param position    应用在列表中的位置
     * @param convertView 原View用于优化
     * @param parent      Group根节点
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when a recycled view carries a tag of another type; the bounds check below
        // then skips filling and the view is returned as it was.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(LayoutIds.gms_app, parent, false);
            holder.setIcon((ImageView) ViewUtils.findChildView(convertView, ResourceIds.iv_icon));
            holder.setName((TextView) ViewUtils.findChildView(convertView, ResourceIds.module_tx));
            convertView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }
        // Positions outside the modules list are not filled, so such a row keeps whatever the
        // recycled view showed before.
        if (holder != null && position >= 0 && position < modules.size()) {
            ProgressModule progressModule = modules.get(position);
            Drawable icon = loadIcon(progressModule.getLogicName());
            // Setting the fallback drawable explicitly keeps a recycled row from showing the
            // previous module's icon.
            if (icon == null) {
                holder.getIcon().setImageResource(DrawableIds.ic_list_app_data);
            } else {
                holder.getIcon().setImageDrawable(icon);
            }
            holder.getName().setText(progressModule.getAppName());
            AccessibilityUtils.resetHeading(convertView);
        }
        return convertView;
    }

    /**
     * 聚合应用信息组件的ViewHolder
     *
     */
    public static class ViewHolder {
        /**
         * Both views are set once, right after inflation, and reused for every later position
         * bound to the same row view.
         */
        private ImageView icon;

        private TextView moduleName;

        public ImageView getIcon() {
            return icon;
        }

        /**
         * 设置应用图标
         *
         * @param icon 应用图标
         * @return ImageView
         */
        public ImageView setIcon(ImageView icon) {
            // Returns the view passed in, so the call can be used inline.
            this.icon = icon;
            return icon;
        }

        public TextView getName() {
            return moduleName;
        }

        /**
         * 设置应用名称
         *
         * @param moduleName 应用在列表项中的名称
         * @return TextView
         */
        public TextView setName(TextView moduleName) {
            this.moduleName = moduleName;
            return moduleName;
        }
    }
}
