/*
 * Turns mapping modules into a flat list of rows for a list view, of two kinds: each module of
 * type 0 becomes a header row holding only its app name, and every package name of any other
 * module becomes an app row with a resolved label, an icon, the module's name and its meta-service
 * flag. The rows are built once in the constructor and read by index afterwards. getView inflates
 * the layout for the row's kind and caches its child views in a TitleHolder or AppHolder set as
 * the view's tag. bindItem then fills those views, and updateDivider hides the divider under the
 * last row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.backup.util.ResourceUtil;
import app.clone.IconLoader;
import app.log.Logger2;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util3.EmptyChecks;

import com.huawei.android.backup.common.module.AppMappingModule;

import java.util.ArrayList;
import java.util.List;

public class RelatedAppAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Rows are created only with type 0 (header) or 1 (app), which matches the two view types
     * reported by getViewTypeCount.
     */
    public final List<AppMappingModule> items = new ArrayList<>();

    public RelatedAppAdapter(Context context, List<AppMappingModule> infos) {
        this.context = context;
        // A null or empty input leaves the adapter with zero rows.
        if (EmptyChecks.isCollectionEmpty(infos)) {
            return;
        }
        for (AppMappingModule moduleInfo : infos) {
            // A header row copies only the name, so fields such as the package list are not kept
            // on header rows.
            if (moduleInfo.getType() == 0) {
                items.add(new AppMappingModule(moduleInfo.getAppName(), 0));
                continue;
            }
            List<String> pkgNameList = moduleInfo.getPkgNameList();
            // A non-header module without package names adds no rows at all.
            if (EmptyChecks.isCollectionEmpty(pkgNameList)) {
                continue;
            }
            // Each package becomes a separate row. A module with two package names yields two app
            // rows that share the module's name and meta-service flag but show their own label and
            // icon.
            for (String name : pkgNameList) {
                items.add(new AppMappingModule(ClickUtils.getAppName(context, name),
                    moduleInfo.getAppName(), IconLoader.getIcon(context, name),
                    1, moduleInfo.isMetaService()));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An index outside 0..size-1 returns Boolean.FALSE instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return Boolean.FALSE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list view recycles a convertView only among rows of the same view type, so header
        // and app layouts are kept apart.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row's own type, 0 or 1. A position outside the rows is reported as
        // type 1.
        if (position >= 0 && position < items.size()) {
            AppMappingModule item = items.get(position);
            return item.getType();
        }
        return 1;
    }

    /**
     * 绑定一个条目.
     *
     * @param position 条目位置
     * @param helper 条目视图信息
     * @param item 条目数据
     */
    public final void bindItem(int position, TitleHolder titleHolder, AppHolder helper, AppMappingModule item) {
        // A row is filled only when the holder for its kind is present. A row whose holder is
        // missing, for example a recycled view with the other kind of tag, falls through to the
        // log branch and is left unfilled.
        if (item.getType() == 0 && titleHolder != null) {
            TitleHolder.getTitleText(titleHolder).setText(item.getAppName());
        } else if (item.getType() == 1 && helper != null) {
            // 更新分割线
            updateDivider(position, helper);
            AppHolder.getIcon(helper).setImageDrawable(item.getAppIcon());
            AppHolder.getName(helper).setText(item.getAppName());
            // Meta-service rows put the row's own name into the replacement text. Other rows use
            // the new name instead.
            if (item.isMetaService()) {
                AppHolder.getReplaceName(helper).setText(ResourceUtil.getFormattedStringById(context,
                    StringResources.clone_related_metaservice_replaces, item.getAppName()));
            } else {
                AppHolder.getReplaceName(helper).setText(ResourceUtil.getFormattedStringById(context,
                    StringResources.clone_related_app_replaces, item.getAppNewName()));
            }
        } else {
            Logger2.d("RelatedAppAdapter", "not care item value");
        }
    }

    public final void updateDivider(int position, AppHolder helper) {
        if (helper == null || AppHolder.getDivider(helper) == null) {
            return;
        }
        // The last row hides its divider, so no line shows below the list's end. With five rows,
        // position 4 is hidden and positions 0 to 3 stay visible.
        if (position == getCount() - 1) {
            AppHolder.getDivider(helper).setVisibility(View.GONE);
        } else {
            AppHolder.getDivider(helper).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppMappingModule item = null;
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        // For a position with no row, the given convertView is returned unchanged, which may be
        // null.
        if (item == null) {
            return convertView;
        }
        AppHolder helper = null;
        TitleHolder titleHolder = null;
        if (convertView == null) {
            if (item.getType() == 0) {
                // The layout is inflated without a parent, and the new view's child views are
                // looked up once and stored in the tag.
                convertView = LayoutInflater.from(context).inflate(LayoutIds.item_related_app_title, null);
                titleHolder = new TitleHolder();
                TextView title = ViewUtils.findChildView(convertView, ResourceIds.app_related_tv);
                TitleHolder.setTitleText(titleHolder, title);
                convertView.setTag(titleHolder);
            } else if (item.getType() == 1) {
                convertView = LayoutInflater.from(context).inflate(LayoutIds.item_related_app, null);
                helper = new AppHolder();
                ImageView icon = ViewUtils.findChildView(convertView, ResourceIds.app_logo);
                AppHolder.setIcon(helper, icon);
                TextView name = ViewUtils.findChildView(convertView, ResourceIds.app_name);
                AppHolder.setName(helper, name);
                TextView replaceName = ViewUtils.findChildView(convertView, ResourceIds.app_name_replace);
                AppHolder.setReplaceName(helper, replaceName);
                ImageView divider = ViewUtils.findChildView(convertView, ResourceIds.iv_divider);
                AppHolder.setDivider(helper, divider);
                convertView.setTag(helper);
            } else {
                Logger2.d("RelatedAppAdapter", "not care item type");
            }
        } else {
            // For a recycled view the holder comes from its tag. If the tag is not the holder for
            // this row's kind, the getter returns null and bindItem only logs.
            if (item.getType() == 0) {
                titleHolder = getTitleHolder(convertView);
            } else if (item.getType() == 1) {
                helper = getAppHolder(convertView);
            } else {
                Logger2.d("RelatedAppAdapter", "not care item type");
            }
        }
        bindItem(position, titleHolder, helper, item);
        return convertView;
    }

    public final TitleHolder getTitleHolder(View convertView) {
        // Returns null when the view is null or its tag is not a TitleHolder.
        return convertView == null ? null : convertView.getTag() instanceof TitleHolder
            ? (TitleHolder) convertView.getTag()
            : null;
    }

    public final AppHolder getAppHolder(View convertView) {
        return convertView == null ? null : convertView.getTag() instanceof AppHolder
            ? (AppHolder) convertView.getTag()
            : null;
    }

    /**
     * Caches the title TextView of a header row. The static accessors take the holder as an
     * argument, and passing a null holder throws NullPointerException.
     */
    public static class TitleHolder {

        public TextView titleText;

        public TitleHolder() {
        }

        public static TextView getTitleText(TitleHolder holder) {
            return holder.titleText;
        }

        public static TextView setTitleText(TitleHolder holder, TextView titleText) {
            holder.titleText = titleText;
            return titleText;
        }
    }

    /**
     * Caches the icon, name, replacement text and divider of an app row, so that rebinding a
     * recycled view needs no further child lookups.
     */
    public static class AppHolder {
        public ImageView icon;
        public TextView name;
        public TextView replaceName;
        public ImageView divider;

        public AppHolder() {
        }

        public static ImageView getIcon(AppHolder holder) {
            return holder.icon;
        }

        public static ImageView setIcon(AppHolder holder, ImageView icon) {
            holder.icon = icon;
            return icon;
        }

        public static TextView getName(AppHolder holder) {
            return holder.name;
        }

        public static TextView setName(AppHolder holder, TextView name) {
            holder.name = name;
            return name;
        }

        public static TextView getReplaceName(AppHolder holder) {
            return holder.replaceName;
        }

        public static TextView setReplaceName(AppHolder holder, TextView replaceName) {
            holder.replaceName = replaceName;
            return replaceName;
        }

        public static ImageView getDivider(AppHolder holder) {
            return holder.divider;
        }

        public static ImageView setDivider(AppHolder holder, ImageView divider) {
            holder.divider = divider;
            return divider;
        }
    }
}
