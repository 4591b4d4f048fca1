/*
 * Shows a list of apps, one row each with the app's icon and name; a null list gives no rows.
 * Icons are looked up by package name, with a default drawable when none is found, and names get a
 * larger text style at high font scales.
 */
package clone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.clone.IconLoader;
import app.model.AppInfo2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.UiUtil;
import app.ui.ViewUtils;

import java.util.List;

public class IncompatibleAppsAdapter extends BaseAdapter {
    public final Context context;
    public List<AppInfo2> apps;

    public IncompatibleAppsAdapter(Context context, List<AppInfo2> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position yields Boolean.FALSE instead of an exception, so
        // callers need to check the returned type.
        if (apps != null && position >= 0 && position < apps.size()) {
            return apps.get(position);
        }
        return Boolean.FALSE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;
        if (convertView == null) {
            holder = new AppViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutIds.item_incompatible_apps, null);
            holder.setIconView((ImageView) ViewUtils.findChildView(convertView, ResourceIds.app_icon));
            holder.setNameView((TextView) ViewUtils.findChildView(convertView, ResourceIds.tv_app_name));
            convertView.setTag(holder);
        } else {
            Object tagObj = convertView.getTag();
            if (tagObj instanceof AppViewHolder) {
                holder = (AppViewHolder) tagObj;
            }
        }

        // A recycled view whose tag is not an AppViewHolder is returned without rebinding.
        if (holder == null) {
            return convertView;
        }

        AppInfo2 app = null;
        // An out-of-range position or a null entry leaves the row as it was.
        if (position >= 0 && position < apps.size()) {
            app = apps.get(position);
        }

        if (app == null) {
            return convertView;
        }

        Drawable icon = IconLoader.loadAppIcon(context, app.getPackageName());
        // A null icon falls back to the default app-data drawable.
        if (icon == null) {
            holder.getIconView().setImageResource(DrawableIds.ic_list_app_data);
        } else {
            holder.getIconView().setImageDrawable(icon);
        }
        
        holder.getNameView().setText(app.getAppName());
        
        // At a font scale of 1.45 or more, for example 1.5, the name goes through
        // UiUtil.setTextsScaleLarge; at 1.3 the view is not touched.
        if (UiUtil.getFontScale(context) >= 1.45F) {
            UiUtil.setTextsScaleLarge(context, holder.getNameView());
        }
        
        return convertView;
    }

    /**
     * Caches the icon and name views found once at inflation.
     */
    public static class AppViewHolder {
        public ImageView iconView;
        public TextView nameView;
        
        public ImageView getIconView() {
            return iconView;
        }
        
        public void setIconView(ImageView view) {
            iconView = view;
        }
        
        public TextView getNameView() {
            return nameView;
        }
        
        public void setNameView(TextView view) {
            nameView = view;
        }
    }
}
