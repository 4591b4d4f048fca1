/*
 * Lists apps with one checkbox per row. The constructor reorders the supplied app and package
 * lists to follow mapList, then sizes checkStates to the reordered appItems and sums totalSize.
 * getView binds each row through bindItemView, which shows items of grey display type 8 as checked
 * but disabled while keeping their stored state false. toggleCheck and setAllChecked keep
 * checkedCount and checkedSize in step with checkStates, which callers read through the getters.
 */
package clone.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.MapListAdapterBase;
import app.download2.AppDetails;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;

import com.huawei.android.common.widget.DividingLineView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用列表适配器
 */
public class IosAppListAdapter extends MapListAdapterBase {
    private static final String TAG = "IOSAppListAdapter";

    public static class IosAppViewHolder {
        public CheckBox checkBox;

        public ImageView iconView;

        public TextView nameView, sizeView;

        public DividingLineView dividerView;

        /**
         * Finds each child view once. At font scale 3.2 or 2.0, the name and size get two lines
         * with an end ellipsis. With a null view or activity nothing is bound, and every field
         * stays null.
         */
        public void bindViews(Activity activity, View convertView) {
            if (convertView == null || activity == null) {
                return;
            }
            checkBox = convertView.findViewById(ResourceIds.ios_app_check_box);
            iconView = convertView.findViewById(ResourceIds.ios_app_logo_pic);
            this.nameView = convertView.findViewById(ResourceIds.ios_app_name);
            sizeView = convertView.findViewById(ResourceIds.ios_app_size);
            dividerView = convertView.findViewById(ResourceIds.ios_tv_divider);

            if (UiUtil.getFontScale(activity) == 3.2F
                || UiUtil.getFontScale(activity) == 2.0F) {
                this.nameView.setLines(2);
                this.nameView.setEllipsize(TextUtils.TruncateAt.END);
                this.sizeView.setLines(2);
                this.sizeView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /** 应用详情列表 */
    public List<AppDetails> appItems = new ArrayList<>();

    /** 已选择的数目 */
    public int checkedCount = 0;

    /** 已选择的应用大小 */
    public long checkedSize = 0L;

    /** 总大小 */
    public long totalSize = 0L;

    /** 勾选的list */
    public List<Boolean> checkStates;

    /** 应用列表 */
    public List<AppDetails> selectableItems = new ArrayList<>();

    /** 包名list */
    public List<String> packageNames;

    public Activity activity;

    public int layoutResId;

    /**
     * fillLists runs before checkStates is built because it replaces appItems. With a null
     * mapList, appItems stays empty, packageNames stays null and checkStates becomes an empty
     * list.
     */
    public IosAppListAdapter(Activity activity, List<AppDetails> list, List<String> pkgList,
        int resId, List<Map<String, Object>> mapList) {
        super(activity, resId, ResourceIds.ios_app_name, mapList,
            "APPNAME", false);
        this.activity = activity;
        fillLists(list, pkgList, mapList);
        this.layoutResId = resId;
        // to init the checkStates
        if (appItems != null) {
            checkStates = new ArrayList<>(appItems.size());
            for (AppDetails appDetail : appItems) {
                checkStates.add(false);
                this.totalSize += appDetail.getApkSize();
            }
        }
    }

    /**
     * 按排序后的mapList重组应用信息列表
     * @param list 应用信息列表
     * @param pkgList 包名列表
     * @param mapList 用于排序的列表
     */
    private void fillLists(List<AppDetails> list, List<String> pkgList,
        List<Map<String, Object>> mapList) {
        if (mapList == null) {
            return;
        }

        Logger2.infoParts(TAG, "mapList size: ", mapList.size());

        int mapListSize = mapList.size();

        appItems = new ArrayList<>(mapListSize);
        packageNames = new ArrayList<>(mapListSize);
        selectableItems = new ArrayList<>();

        for (Map<String, Object> map : mapList) {
            // 先遍历appName，再通过对象获取index
            Object value = map.get("APPNAME");
            // Entries whose APPNAME value is not an AppEntry are skipped, so appItems can be
            // shorter than mapList.
            if (!(value instanceof IosAppListAdapter2.AppEntry)) {
                continue;
            }
            // The entry's getSize() value is the index into both list and pkgList, so those two
            // must be aligned and the value in range. Example: entries holding 2 then 0 give
            // appItems [list[2], list[0]].
            int index = ((IosAppListAdapter2.AppEntry) value).getSize();

            Logger2.infoParts(TAG, "index:", index, " list size:", list.size(), " packageList size:",
                pkgList.size());
            appItems.add(list.get(index));
            // 添加包名
            packageNames.add(pkgList.get(index));
            // 将可选择的项目添加到列表中
            if (list.get(index).getGreyDisplayType() != 8) {
                selectableItems.add(list.get(index));
            }
        }

        Logger2.infoParts(TAG, "convertSortList, mPkgList is ", packageNames, " mDataList size is ",
            appItems.size());
    }

    @Override
    public int getCount() {
        return appItems.size();
    }

    /**
     * Out-of-range positions return Boolean.FALSE instead of throwing, so callers must check the
     * result's type.
     */
    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < appItems.size()) {
            return appItems.get(position);
        }
        return Boolean.FALSE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IosAppViewHolder holder;
        View retView = convertView;

        // A recycled view without a tag is treated like no view at all and inflated fresh.
        if (retView == null || retView.getTag() == null) {
            retView = this.activity.getLayoutInflater().inflate(this.layoutResId, null);
            holder = new IosAppViewHolder();
            holder.bindViews(this.activity, retView);
            retView.setTag(holder);
        }
        else {
            holder = (IosAppViewHolder) retView.getTag();
        }

        if (appItems.size() == position + 1) {
            // 设置listview最后一下item的下划线不显示
            holder.dividerView.setVisibility(View.GONE);
        }
        else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        AppDetails appDet = appItems.get(position);
        holder.nameView.setText(appDet.getAppName());

        this.bindItemView(position, holder, appDet);

        holder.checkBox.setVisibility(View.VISIBLE);
        return retView;
    }

    /**
     * The icon is set before the range check, so an out-of-range position still gets its icon but
     * no checkbox or size text. Type-8 rows have their checkStates entry forced to false, so
     * countChecked leaves them out once they are bound.
     */
    public final void bindItemView(int position, IosAppViewHolder avh, AppDetails appDet) {
        Drawable iconDrawable = loadAppIcon(appDet.getPkgName());
        if (iconDrawable == null) {
            avh.iconView.setImageResource(DrawableIds.ic_list_app_data);
        }
        else {
            avh.iconView.setImageDrawable(iconDrawable);
        }

        if (position < 0 || position >= appItems.size()) {
            return;
        }

        if (appDet.getGreyDisplayType() == 8) {
            // 需要安装的item
            avh.sizeView.setVisibility(View.VISIBLE);
            avh.sizeView.setText(
                this.activity.getResources().getString(StringResources.has_add_to_wish_list));
            // 设置不可勾选
            avh.checkBox.setEnabled(false);
            avh.checkBox.setChecked(true);
            checkStates.set(position, false);
        }
        else {
            // 可以选择的适配
            avh.checkBox.setEnabled(true);
            avh.checkBox.setChecked(checkStates.get(position));
            avh.sizeView.setVisibility(View.GONE);
            avh.sizeView.setText("");
        }

    }

    /**
     * Returns null when the package is not installed; bindItemView then falls back to a default
     * drawable.
     */
    private Drawable loadAppIcon(String pkg) {
        Drawable icon = null;
        PackageManager pm = this.activity.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg,
                PackageManager.GET_META_DATA);
            icon = pm.getApplicationIcon(applicationInfo);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getAppIcon is err.");
        }

        return icon;
    }

    public List<Boolean> getCheckStates() {
        return checkStates;
    }

    public int getSelectableCount() {
        return selectableItems.size();
    }

    public List<AppDetails> getAppItems() {
        return appItems;
    }

    public List<String> getPackageNames() {
        return packageNames;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    /**
     * checkedCount drops once for each type-8 item actually found and removed from
     * selectableItems.
     */
    public void removeAddedItems() {
        for (AppDetails details : appItems) {
            if (details.getGreyDisplayType() == 8) {
                boolean isDelete = selectableItems.remove(details);
                if (isDelete) {
                    checkedCount--;
                }
            }
        }
    }

    /**
     * 全选，全不选
     */
    public void setAllChecked(boolean check) {
        // checkedSize restarts at 0. When checking, the apk size of every checked item is summed.
        this.checkedSize = 0L;
        // Type-8 items always end up false. The count is recomputed from checkStates on each pass,
        // so the last pass leaves the final value; unchecking sets it to 0. Example: sizes 10, 20
        // and 30 with the second item of type 8 give checkedSize 40 and checkedCount 2 when
        // checking all.
        int length = checkStates.size();
        for (int i = 0; i < length; i++) {
            if (appItems.get(i).getGreyDisplayType() != 8) {
                checkStates.set(i, check);
            }
            else {
                checkStates.set(i, false);
            }

            if (checkStates.get(i)) {
                this.checkedSize += appItems.get(i).getApkSize();
            }
            updateCheckedCount(check);
        }
    }

    private void updateCheckedCount(boolean check) {
        checkedCount = check ? countChecked() : 0;
    }

    public final int countChecked() {
        int num = 0;
        for (Boolean checked : checkStates) {
            if (checked) {
                num++;
            }
        }

        return num;
    }

    /**
     * 设定每个item的选择状态
     */
    public boolean toggleCheck(int idx) {
        // Flips one entry and moves size and count by that item's apk size; the result tells
        // whether anything is still checked. An out-of-range index changes nothing and returns
        // false. Example: with checkedCount 1, toggling a second item on gives 2 and true.
        Logger2.debugParts(TAG, "setCheck, idx:", idx);

        if (idx < 0 || idx >= this.checkStates.size()) {
            return false;
        }

        this.checkStates.set(idx, !this.checkStates.get(idx));

        if (this.checkStates.get(idx)) {
            this.checkedSize = this.checkedSize + appItems.get(idx).getApkSize();
            this.checkedCount = this.checkedCount + 1;
        }
        else {
            this.checkedSize = this.checkedSize - appItems.get(idx).getApkSize();
            this.checkedCount = this.checkedCount - 1;
        }
        return this.checkedCount != 0;
    }
}
