/*
 * Turns a list of app records into checkable rows that show the name, formatted size and icon, and
 * tracks which rows are checked along with their count and total byte size. The constructor runs
 * buildList to order the apps into appList and the parallel packageNames list. It then seeds one
 * unchecked state per app and adds every app size into totalSize. getView reuses or inflates a
 * row, hides the divider on the last row and calls bindItemView, which fills the size, icon and
 * checkbox from checkedStates. selectAll and toggleCheck change checkedStates, checkedCount and
 * checkedSize together, keeping all three in step.
 */
package clone.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.common.widget.DividingLineView;

import app.adapter.MapListAdapterBase;
import app.clone.IconLoader;
import app.download2.AppDetails;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.util2.ChineseSpellUtils;
import app.util3.EmptyChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IosAppListAdapter2 extends MapListAdapterBase {
    public Activity activity;

    public Listener callback;

    /**
     * Display order of the apps; getView, getItem and the checked-state methods all index into it
     * by row position, so its order defines what each position means.
     */
    public List<AppDetails> appList = new ArrayList();

    /**
     * Package names in the same order as appList; stays null when buildList returned early because
     * no map list was given.
     */
    public List<String> packageNames;

    /**
     * Number of checked rows; toggleCheck moves it by one and selectAll sets it to all or none.
     */
    public int checkedCount = 0;

    /**
     * Sum of getApkSize over the checked rows, kept in step by selectAll and toggleCheck.
     */
    public long checkedSize = 0;

    public long totalSize = 0;

    /**
     * One flag per appList entry, all false after construction; index i always refers to
     * appList.get(i).
     */
    public List<Boolean> checkedStates;

    /**
     * Apps whose size is nonzero, ordinary ones first and then those of display type 7; getView
     * reports an empty list to the callback whenever this holds nothing.
     */
    public List<AppDetails> sizedList = new ArrayList();

    public IosAppListAdapter2(Activity activity, List<AppDetails> list, List<String> pkgList, List<Map<String, Object>> mData, Listener listener) {
        super(activity, LayoutIds.grid_list_item, ResourceIds.ios_app_name, mData, "APPNAME", false);
        this.activity = activity;
        this.callback = listener;
        buildList(list, pkgList, mData);
        if (this.appList == null) {
            return;
        }
        // Sized to appList so that each checkbox flag lines up with one app.
        this.checkedStates = new ArrayList(this.appList.size());
        for (AppDetails c : this.appList) {
            this.checkedStates.add(Boolean.valueOf(false));
            this.totalSize += c.getApkSize();
        }
    }

    /**
     * Fills the per-app parts of a row. The checkbox state comes from checkedStates rather than
     * from the recycled view, so a reused view never keeps the previous row's tick.
     */
    public final void bindItemView(int idx, ViewHolder holder, AppDetails app) {
        String size = Formatter.formatFileSize(this.activity, app.getApkSize());
        ViewHolder.getSizeView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getSizeView(holder).setText(size);
        loadItemIcon(holder, app);
        ViewHolder.getCheckBox(holder).setEnabled(true);
        if (this.checkedStates.get(idx).booleanValue()) {
            ViewHolder.getCheckBox(holder).setChecked(true);
        } else {
            ViewHolder.getCheckBox(holder).setChecked(false);
        }
    }

    @Override
    public int getCount() {
        return this.appList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int idx, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A view without a tag was not made here, so a fresh row is inflated and its holder is
        // attached for later reuse.
        if (view == null || view.getTag() == null) {
            view = this.activity.getLayoutInflater().inflate(LayoutIds.grid_list_item, null);
            holder = new ViewHolder();
            holder.initViews(this.activity, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Positions outside appList return the view untouched.
        if (idx >= 0) {
            if (idx < this.appList.size()) {
                // Hides the divider under the final row only; with 4 apps, only idx 3 has it gone.
                if (this.appList.size() == idx + 1) {
                    ViewHolder.getDividerView(holder).setVisibility(View.GONE);
                } else {
                    ViewHolder.getDividerView(holder).setVisibility(View.VISIBLE);
                }
                AppDetails app = this.appList.get(idx);
                ViewHolder.getNameView(holder).setText(app.getAppName());
                bindItemView(idx, holder, app);
                ViewHolder.getCheckBox(holder).setVisibility(View.VISIBLE);
                // Runs on every bound row, so the callback can fire many times while no app has a
                // nonzero size.
                if (EmptyChecks.isCollectionEmpty(this.sizedList)) {
                    this.callback.onEmptyList();
                }
            }
        }
        return view;
    }

    /**
     * Each map's "APPNAME" value, if it is an AppEntry, carries in getSize the index of its app in
     * list and pkgList. Apps of display type 7 are held back and appended after all the others,
     * and each group keeps the map order. For example, entries pointing at 0, 1 and 2, where app 1
     * has type 7, give appList 0, 2, 1. Apps with a nonzero size go to sizedList in the same group
     * order.
     */
    public final void buildList(List<AppDetails> list, List<String> pkgList, List<Map<String, Object>> mapList) {
        if (mapList == null) {
            return;
        }
        Logger2.info("IOSAppListAdapter", "mapList size: ", Integer.valueOf(mapList.size()));
        int size = mapList.size();
        this.appList = new ArrayList(size);
        this.packageNames = new ArrayList(size);
        this.sizedList = new ArrayList();
        List<AppDetails> greyList = new ArrayList(size);
        List<String> greyPkgList = new ArrayList(size);
        List<AppDetails> zeroGreyList = new ArrayList();
        for (Map<String, Object> mData : mapList) {
            // Entries whose value is missing or of another type are skipped.
            AppEntry mAppEntry = mData.get("APPNAME") instanceof AppEntry ? (AppEntry) mData.get("APPNAME") : null;
            if (mAppEntry == null) {
                continue;
            }
            int idx = mAppEntry.getSize();
            Logger2.info("IOSAppListAdapter", "index:", Integer.valueOf(idx), " list size:", Integer.valueOf(list.size()), " packageList size:", Integer.valueOf(pkgList.size()));
            // apps of display type 7 are collected separately and appended after the others
            if (list.get(idx).getGreyDisplayType() == 7) {
                greyList.add(list.get(idx));
                greyPkgList.add(pkgList.get(idx));
                if (list.get(idx).getApkSize() != 0) {
                    zeroGreyList.add(list.get(idx));
                }
            } else {
                this.appList.add(list.get(idx));
                this.packageNames.add(pkgList.get(idx));
                if (list.get(idx).getApkSize() != 0) {
                    this.sizedList.add(list.get(idx));
                }
            }
        }
        if (greyList.size() > 0) {
            this.appList.addAll(greyList);
            this.packageNames.addAll(greyPkgList);
        }
        if (zeroGreyList.size() > 0) {
            this.sizedList.addAll(zeroGreyList);
        }
        Logger2.info("IOSAppListAdapter", "convertSortList, mPkgList is ", this.packageNames, " mDataList size is ", Integer.valueOf(this.appList.size()));
    }

    public List<Boolean> getCheckedStates() {
        return this.checkedStates;
    }

    /**
     * Looks up the installed app's icon by package name; logs and returns null when that package
     * is not installed.
     */
    public final Drawable loadAppIcon(String packageName) {
        Drawable icon = null;
        PackageManager pm = this.activity.getPackageManager();
        try {
            icon = pm.getApplicationIcon(pm.getApplicationInfo(packageName, 128));
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("IOSAppListAdapter", "getAppIcon is err:", e.getMessage());
        }
        return icon;
    }

    public List<AppDetails> getAppList() {
        return this.appList;
    }

    public List<String> getPackageNames() {
        return this.packageNames;
    }

    public int getCheckedCount() {
        return this.checkedCount;
    }

    public long getCheckedSize() {
        return this.checkedSize;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    /**
     * Tries the bitmap at the app's logo path first, then the installed app's icon by package
     * name, and finally the default app drawable.
     */
    public final void loadItemIcon(ViewHolder holder, AppDetails app) {
        Bitmap bitmap = IconLoader.loadBitmap(app.getLogoPath(), null);
        if (bitmap == null) {
            Drawable d = loadAppIcon(app.getPkgName());
            if (d == null) {
                ViewHolder.getIconView(holder).setImageResource(DrawableIds.ic_list_app_data);
                return;
            } else {
                ViewHolder.getIconView(holder).setImageDrawable(d);
                return;
            }
        }
        ViewHolder.getIconView(holder).setImageBitmap(bitmap);
    }

    /**
     * Used by selectAll: checked means every app counts, unchecked means none.
     */
    public final void updateCheckedCount(boolean checked) {
        this.checkedCount = checked ? this.appList.size() : 0;
    }

    /**
     * Rewrites every flag and rebuilds checkedSize from zero. For example, sizes 10, 20 and 30
     * selected give checkedSize 60 and checkedCount 3, while deselecting gives 0 and 0. With no
     * flags the loop body never runs, so checkedCount stays as it was.
     */
    public void selectAll(boolean checked) {
        this.checkedSize = 0;
        int size = this.checkedStates.size();
        for (int i = 0; i < size; i++) {
            this.checkedStates.set(i, Boolean.valueOf(checked));
            if (checked) {
                this.checkedSize += this.appList.get(i).getApkSize();
            }
            updateCheckedCount(checked);
        }
    }

    /**
     * Flips one flag and adds or subtracts that app's size and one from the count, then returns
     * false once no row is checked. For example, checking and then unchecking a single row takes
     * the count 0, 1, 0 and returns true and then false.
     */
    public boolean toggleCheck(int idx) {
        Logger2.debug("IOSAppListAdapter", "setCheck, idx:", Integer.valueOf(idx));
        List<Boolean> list = this.checkedStates;
        list.set(idx, Boolean.valueOf(list.get(idx).booleanValue() ^ true));
        if (this.checkedStates.get(idx).booleanValue()) {
            this.checkedSize += this.appList.get(idx).getApkSize();
            this.checkedCount++;
        } else {
            this.checkedSize -= this.appList.get(idx).getApkSize();
            this.checkedCount--;
        }
        if (this.checkedCount == 0) {
            return false;
        }
        return true;
    }

    public interface Listener {
        void onEmptyList();
    }

    /**
     * Value stored under "APPNAME" in each data map; size holds the position of the app in the
     * source lists that buildList reads.
     */
    public static class AppEntry {
        public String label;

        public String packageName;

        public int size;

        public AppEntry(String label, String packageName, int size) {
            this.label = label;
            this.packageName = packageName;
            this.size = size;
        }

        public int getSize() {
            return this.size;
        }

        @Override
        public String toString() {
            return ChineseSpellUtils.toPinyin(this.label);
        }
    }

    public static class ViewHolder {
        public CheckBox checkBox;

        public ImageView logoView;

        public TextView nameView;

        public TextView sizeView;

        public DividingLineView dividerView;

        public static DividingLineView getDividerView(ViewHolder holder) {
            return holder.dividerView;
        }

        public static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        public static CheckBox getCheckBox(ViewHolder holder) {
            return holder.checkBox;
        }

        public static TextView getSizeView(ViewHolder holder) {
            return holder.sizeView;
        }

        public static ImageView getIconView(ViewHolder holder) {
            return holder.logoView;
        }

        /**
         * Leaves every field null when either argument is null.
         */
        public void initViews(Activity activity, View view) {
            if (view != null && activity != null) {
                this.checkBox = (CheckBox) view.findViewById(ResourceIds.ios_app_check_box);
                this.logoView = (ImageView) view.findViewById(ResourceIds.ios_app_logo_pic);
                this.nameView = (TextView) view.findViewById(ResourceIds.ios_app_name);
                this.sizeView = (TextView) view.findViewById(ResourceIds.ios_app_size);
                this.dividerView = (DividingLineView) view.findViewById(ResourceIds.ios_tv_divider);
            }
        }

        public ViewHolder() {
        }
    }
}
