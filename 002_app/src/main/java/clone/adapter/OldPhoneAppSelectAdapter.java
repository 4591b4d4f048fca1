/*
 * Backs a selectable list of category and data rows (ContactModuleItem) and app rows (AppInfo2),
 * all kept in the modules list that getCount, getItem and getView read. Selection is a set of row
 * positions stored as Long in checkedIds, so it holds only for the current order of modules.
 * addModules appends rows, clears all checks and reapplies each row's default. getView picks a
 * binding by view type, and the nested ViewHolder fills the row, greys out rows that cannot be
 * cloned and writes enabled and default flags back onto the models, which isEnabled and the
 * selection helpers later read.
 */
package clone.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.widget.DividingLineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.resources.BackupAppManager;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ResourceIds;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.util3.EmptyChecks;
import app.host.CountListener;
import app.log.Logger2;
import app.model.AppInfo2;
import app.model.ContactModuleItem;
import app.model.ModuleItem;
import app.backup2.SpaceCache;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.backup.util.ResourceUtil;
import backup.whatsapp.WhatsAppExternalUtils;
import app.adapter.MapListAdapterBase;
import app.resources.StringResources;

public class OldPhoneAppSelectAdapter extends MapListAdapterBase {

    private static final String TAG = "OldPhoneAppSelectAdapter";

    /**
     * Unchecks the box again whenever a disabled item gets checked.
     */
    public static class ForceUncheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Setting the box back to false calls this listener again with isChecked false, which
            // does nothing, so the reset does not loop.
            if (isChecked && buttonView != null) {
                buttonView.setChecked(false);
            }
        }
    }

    /**
     * Read once in the constructor; setSelectMode can turn select mode on only when this is true.
     */
    public boolean cloneSupported;

    public List<ModuleItem> modules;

    public Activity activity;

    public Resources resources;

    /**
     * Checked row positions boxed as Long; every add, remove or contains must pass a long, since
     * an Integer key would never match.
     */
    public Set<Long> checkedIds;

    public CountListener countListener;

    public boolean selectMode;

    /**
     * Module names whose data rows show the cover text in bindDataState when they have items.
     */
    public Set<String> coverDataPackages;

    public Set<String> systemAppPackages;

    public Set<String> excludedPackages;

    /**
     * The data list and key go to the base class, but the rows shown here come only from modules,
     * which stays empty until addModules fills it. The sets are created before the init calls that
     * add to them.
     */
    public OldPhoneAppSelectAdapter(Activity activity, int resId, List<Map<String, Object>> data, String from) {
        super(activity, resId, ResourceIds.app_module_name, data, from, false);
        excludedPackages = new HashSet<>();
        systemAppPackages = new HashSet<>();
        coverDataPackages = new HashSet<>();
        checkedIds = new HashSet<>();
        modules = new ArrayList<>();
        initExcludedPackages();
        initCoverPackages();
        this.activity = activity;
        this.resources = activity.getResources();
        this.cloneSupported = CloneUiUtil.isSingleModuleSupported();
    }

    /**
     * Adds a fixed list of module names to systemAppPackages.
     */
    public final void initExcludedPackages() {
        systemAppPackages.add("bookmark");
        systemAppPackages.add("weather");
        systemAppPackages.add("HWlanucher");
        systemAppPackages.add("harassment");
        systemAppPackages.add("phoneManager");
        systemAppPackages.add("smartcare");
        systemAppPackages.add("soundrecorder");
        systemAppPackages.add("callRecorder");
        systemAppPackages.add("sns");
        systemAppPackages.add("wallpaper");
        systemAppPackages.add("phoneservice");
        systemAppPackages.add("camera");
    }

    /**
     * Module names added here get the cover text on their data rows; see bindDataState.
     */
    public final void initCoverPackages() {
        coverDataPackages.add("alarm");
        coverDataPackages.add("weather");
        coverDataPackages.add("HWlanucher");
    }

    /**
     * A position counts as checked when its id is in checkedIds; an int argument widens to long
     * and boxes to Long for the lookup.
     */
    public boolean isChecked(long id) {
        return checkedIds.contains(id);
    }

    /**
     * Only positions 0 to getCount()-1 are counted, so ids left past the end of modules do not add
     * to the total. Nothing is reported when no listener is set.
     */
    public void updateCheckedCount() {
        int count = getCount();
        int checkCount = 0;
        for (int i = 0; i < count; i++) {
            if (isChecked(i)) {
                checkCount++;
            }
        }
        if (countListener != null) {
            countListener.onItemSelectedChange(checkCount);
        }
    }

    /**
     * Redraws first, then reports the count for the redrawn rows.
     */
    public void refreshView() {
        notifyDataSetChanged();
        updateCheckedCount();
    }

    /**
     * Unchecks every app row whose AppInfo2 reports isFromAbroad, the same test isLocked uses;
     * other rows keep their state. It neither redraws nor reports a count, so a refreshView call
     * has to follow.
     */
    public void unselectLockedApps() {
        for (int i = 0; i < modules.size(); i++) {
            ModuleItem item = getItem(i);
            if (item != null && item instanceof AppInfo2) {
                AppInfo2 app = (AppInfo2) item;
                if (app.isFromAbroad() && isChecked(i)) {
                    setChecked(i, false);
                }
            }
        }
    }

    /**
     * A row whose view type is not 507, that is enabled and not yet checked, is simply checked.
     * Other rows are judged only when they are AppInfo2, by whether their package appeared
     * earlier: a repeat is checked unless isLocked, and a locked repeat is unchecked. A first
     * entry that is unchecked and enabled is checked; otherwise it keeps its state if
     * isAbroadReady and is unchecked if not. Example: rows A, B, A with the second A not locked
     * leave that second A checked.
     */
    public void selectDefaultApps() {
        int count = getCount();
        Set<String> processedPackages = new HashSet<>();
        for (int i = 0; i < count; i++) {
            ModuleItem module = modules.get(i);
            if (module.getViewType() == 507 || isChecked(i) || !isEnabled(i)) {
                if (module instanceof AppInfo2) {
                    AppInfo2 appInfo = (AppInfo2) module;
                    // Only the first entry of a package is handled like a normal app.
                    boolean newPackage = processedPackages.add(appInfo.getPackageName());
                    if (!newPackage && !isLocked(i)) {
                        checkedIds.add((long) i);
                    } else if (!newPackage && isLocked(i)) {
                        checkedIds.remove((long) i);
                    } else if (newPackage && !isChecked(i) && isEnabled(i)) {
                        checkedIds.add((long) i);
                    } else if (newPackage && appInfo.isAbroadReady()) {
                        Logger2.infoArgs(TAG, "this app is not process packageName is :", appInfo.getPackageName());
                    } else {
                        checkedIds.remove((long) i);
                    }
                }
            } else {
                checkedIds.add((long) i);
            }
        }
        // Redraws and reports once after the whole pass rather than once per row.
        notifyDataSetChanged();
        updateCheckedCount();
    }

    /**
     * Checked app rows.
     *
     * @return count
     */
    public int getCheckedApkCount() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            // Category and data rows are skipped even when checked.
            if (isChecked(i) && modules.get(i) instanceof AppInfo2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checked app rows whose data goes with the app.
     *
     * @return count
     */
    public int getAppDataCheckedCount() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            // A row counts only when it is checked, is an AppInfo2 and has isDataIncluded set.
            if (isChecked(i) && modules.get(i) instanceof AppInfo2 && ((AppInfo2) modules.get(i)).isDataIncluded()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes only positions below getCount(); ids beyond that stay in checkedIds, unlike
     * clearChecked, which empties the whole set.
     */
    public void clearSelection() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (isChecked(i)) {
                // The cast makes the key a Long; removing an int would box to Integer and remove
                // nothing.
                checkedIds.remove((long) i);
            }
        }
        notifyDataSetChanged();
        updateCheckedCount();
    }

    /**
     * An app from abroad takes its model default only when isAbroadReady; otherwise its state is
     * untouched, which after clearChecked in addModules means unchecked. Items that are not
     * AppInfo2 are ignored.
     */
    public final void applyDefaultState(ModuleItem item, int position) {
        if (!(item instanceof AppInfo2)) {
            return;
        }
        AppInfo2 appInfo = (AppInfo2) item;
        if (appInfo.isFromAbroad()) {
            if (appInfo.isAbroadReady()) {
                setChecked(position, item.isDefaultChecked());
            }
        } else {
            setChecked(position, item.isDefaultChecked());
        }
    }

    public final void onBindAppView(View view, ViewHolder holder, int position, AppInfo2 appInfo) {
        if ((position < getCount() - 1) && (modules.get(position + 1) instanceof AppInfo2)) {
            AppInfo2 nextApp = (AppInfo2) modules.get(position + 1);
        }
    }

    /**
     * Appends top categories, then apps, then bottom categories, skipping null lists, so positions
     * follow that order. Existing rows are kept. Because checkedIds keys positions, all checks are
     * cleared and every row's default is reapplied, then the view is redrawn and the count
     * reported.
     */
    public void addModules(List<AppInfo2> apps, List<ContactModuleItem> topCategories,
                           List<ContactModuleItem> bottomCategories) {
        if (topCategories != null) {
            modules.addAll(topCategories);
        }
        if (apps != null) {
            modules.addAll(apps);
        }
        if (bottomCategories != null) {
            modules.addAll(bottomCategories);
        }
        if (EmptyChecks.isNotEmpty(modules)) {
            Logger2.infoArgs(TAG, "totalAppModules size is:", modules.size());
        } else {
            Logger2.info(TAG, "totalAppModules size is null");
        }
        // Clearing first matters because applyDefaultState leaves some rows untouched, and without
        // it they would keep a check left at an old position.
        clearChecked();
        applyDefaultSelection();
        refreshView();
    }

    public void setChecked(long id, boolean checked) {
        if (checked) {
            check(id);
        } else {
            uncheck(id);
        }
    }

    public void setCountListener(CountListener listener) {
        this.countListener = listener;
    }

    public void setSelectMode(boolean enabled) {
        // Select mode stays off when cloneSupported is false, whatever is passed.
        this.selectMode = enabled && cloneSupported;
    }

    public void uncheck(long id) {
        checkedIds.remove(id);
    }

    @Override
    public int getCount() {
        // The row count comes from modules, not from the data list given to the base class.
        if (modules != null) {
            return modules.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, matching the keys kept in checkedIds.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element yields type 0; an index outside modules still throws from getItem.
        ModuleItem item = getItem(position);
        if (item == null) {
            Logger2.warn(TAG, "getItemViewType module is null");
            return 0;
        }
        return item.getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView != null) {
            // The cast expects every recycled view to come from this adapter. All view types share
            // the one layout made by inflateView.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        } else {
            holder = new ViewHolder();
            view = holder.inflateView(activity);
            view.setTag(holder);
        }
        int viewType = getItemViewType(position);
        // Each binding also needs the model class to match; a row whose type and class disagree is
        // only logged and keeps whatever its recycled view last showed.
        if (viewType == 507 && modules.get(position) instanceof AppInfo2) {
            AppInfo2 appInfo = (AppInfo2) modules.get(position);
            ViewHolder.bindApp(holder, appInfo, isChecked(position), resources);
            onBindAppView(view, holder, position, appInfo);
        } else if (viewType == 508 && modules.get(position) instanceof ContactModuleItem) {
            holder.bindDataItem((ContactModuleItem) modules.get(position), isChecked(position), coverDataPackages,
                    resources);
        } else if (viewType == 502 && modules.get(position) instanceof ContactModuleItem) {
            holder.bindCategoryItem((ContactModuleItem) modules.get(position), isChecked(position), resources);
        } else {
            Logger2.infoArgs(TAG, "other type type = ", viewType);
        }
        // Only the last row has no divider.
        if (position == getCount() - 1) {
            ViewHolder.getDivider(holder).setVisibility(View.GONE);
        } else {
            ViewHolder.getDivider(holder).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects getItemViewType to return values from 0 up to, but not including, this
        // count, so it must exceed every type returned, such as 508.
        return 510;
    }

    @Override
    public boolean isEnabled(int position) {
        // Reads the model's enabled flag, which bindAppItem, bindAbroadState and bindDataState
        // rewrite while binding, so the answer can change once a row has been drawn.
        ModuleItem item = getItem(position);
        if (item == null) {
            Logger2.warn(TAG, "isEnabled module is null");
            return false;
        }
        return item.isEnabled();
    }

    public void check(long id) {
        checkedIds.add(id);
    }

    public void clearChecked() {
        checkedIds.clear();
    }

    public int getEnabledCount() {
        // Counts non-null enabled models and logs the total; the flags are as the last bindings
        // left them.
        int enabledCount = 0;
        for (ModuleItem item : modules) {
            if (item != null && item.isEnabled()) {
                enabledCount++;
            }
        }
        Logger2.infoArgs(TAG, "totalAppModules size: ", modules.size(), "  getEnabledCheckCount: ", enabledCount);
        return enabledCount;
    }

    @Override
    public ModuleItem getItem(int position) {
        // An out-of-range position throws from List.get rather than returning null.
        if (modules != null) {
            return modules.get(position);
        }
        return null;
    }

    public final void applyDefaultSelection() {
        // Rows of any type but 507 take isDefaultChecked directly; type-507 rows and null items go
        // through applyDefaultState, which ignores anything that is not an AppInfo2.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ModuleItem item = getItem(i);
            if (item != null && item.getViewType() != 507) {
                setChecked(i, item.isDefaultChecked());
            } else {
                applyDefaultState(item, i);
            }
        }
    }

    public final boolean isLocked(int position) {
        // Locked means an AppInfo2 with isFromAbroad set; other rows are never locked.
        ModuleItem item = modules.get(position);
        if (item != null && (item instanceof AppInfo2)) {
            return ((AppInfo2) item).isFromAbroad();
        }
        return false;
    }

    public final boolean isSamePackageAt(int position, String packageName) {
        // Rows that are not AppInfo2 never match; packageName must not be null, because equals is
        // called on it.
        ModuleItem item = modules.get(position);
        if (item != null && (item instanceof AppInfo2)) {
            return packageName.equals(((AppInfo2) item).getPackageName());
        }
        return false;
    }

    /**
     * Returns another unchecked entry with the same package, or -1.
     */
    public int findDuplicateIndex(int position) {
        // Scans from the top and returns the first match, skipping the row itself and checked
        // rows: with packages A, B, A and nothing checked, position 0 gives 2 and position 2 gives
        // 0.
        ModuleItem module = modules.get(position);
        if (module == null || !(module instanceof AppInfo2)) {
            return -1;
        }
        String packageName = ((AppInfo2) module).getPackageName();
        for (int i = 0; i < modules.size(); i++) {
            if (isSamePackageAt(i, packageName) && !checkedIds.contains((long) i) && i != position) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first unchecked app row whose package equals the fixed name, or -1 when there is
     * none.
     */
    public int findEasyAbroadIndex() {
        for (int i = 0; i < modules.size(); i++) {
            if (isSamePackageAt(i, "com.easy.abroad") && !isChecked(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds one row's views. Rows are recycled across view types, so each bind method sets again
     * the visibility and enabled state it relies on.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView nameText;
        public TextView detailText;
        public LinearLayout nameDetailLayout;
        public TextView stateText;
        public TextView stateTextTwo;
        public DividingLineView divider;
        public CheckBox checkBox;

        public static DividingLineView getDivider(ViewHolder holder) {
            return holder.divider;
        }

        public static void bindApp(ViewHolder holder, AppInfo2 appInfo, boolean checked, Resources resources) {
            holder.bindAppItem(appInfo, checked, resources);
        }

        /**
         * Caches each child view after inflating with a null root; the second state text starts
         * hidden, and the bind methods keep it hidden.
         */
        public View inflateView(Activity activity) {
            View view = activity.getLayoutInflater().inflate(LayoutIds.frag_app_list_item, null);
            this.iconView = (ImageView) ViewUtils.findChildView(view, ResourceIds.module_icon);
            this.checkBox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.left_cbox);
            UiUtil.setCheckBoxStyle(this.checkBox, activity);
            this.divider = (DividingLineView) ViewUtils.findChildView(view, ResourceIds.ll_app_divider);
            this.nameText = (TextView) ViewUtils.findChildView(view, ResourceIds.app_module_name);
            this.detailText = (TextView) ViewUtils.findChildView(view, ResourceIds.module_details);
            this.stateText = (TextView) ViewUtils.findChildView(view, ResourceIds.state_tv);
            this.stateTextTwo = (TextView) ViewUtils.findChildView(view, ResourceIds.state_tv_two);
            this.stateTextTwo.setVisibility(View.GONE);
            this.nameDetailLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.app_name_detail_size);
            return view;
        }

        /**
         * Binds a category row with no icon and a plural count-and-size line. Supported rows hide
         * the state text: the sms module is enabled only with at least one item, and others go
         * through bindCategoryState. Unsupported rows show the reason and are disabled.
         */
        public void bindCategoryItem(ContactModuleItem item, boolean checked, Resources resources) {
            String displayName = SpaceCache.getModuleDisplayName(item.getModuleName(),
                    resources.getString(item.getTitleResId()));
            this.nameText.setText(displayName);
            this.iconView.setVisibility(View.GONE);
            this.detailText.setText(formatSelectedSize(item.getItemCount(), item.getTotalSize(), resources));
            if (item.isSupported()) {
                this.stateText.setVisibility(View.GONE);
                if ("sms".equals(item.getModuleName())) {
                    if (item.getItemCount() > 0) {
                        setItemEnabled(true);
                    } else {
                        setItemEnabled(false);
                    }
                } else {
                    bindCategoryState(item, resources);
                }
            } else {
                this.stateText.setVisibility(View.VISIBLE);
                this.stateTextTwo.setVisibility(View.GONE);
                this.stateText.setText(getUnsupportedText(resources, displayName));
                setItemEnabled(false);
            }
            // The box is set after setItemEnabled, so on a disabled row the ForceUncheckListener
            // already attached turns a true value straight back to false; only the box changes,
            // not checkedIds.
            this.checkBox.setChecked(checked);
        }

        /**
         * Enabling removes the listener and restores full opacity; disabling attaches
         * ForceUncheckListener and dims the name block and icon to 0.6, so the box cannot stay
         * checked by touch.
         */
        public final void setItemEnabled(boolean enabled) {
            this.detailText.setEnabled(enabled);
            this.nameText.setEnabled(enabled);
            this.stateText.setEnabled(enabled);
            this.iconView.setEnabled(enabled);
            this.checkBox.setEnabled(enabled);
            if (enabled) {
                this.checkBox.setOnCheckedChangeListener(null);
                this.nameDetailLayout.setAlpha(1.0f);
                this.iconView.setAlpha(1.0f);
            } else {
                this.checkBox.setOnCheckedChangeListener(new ForceUncheckListener());
                this.nameDetailLayout.setAlpha(0.6f);
                this.iconView.setAlpha(0.6f);
            }
        }

        /**
         * A loaded category with items is enabled; a loaded empty one shows the no-data text and
         * is disabled, and one not yet loaded is disabled with its text unchanged.
         */
        public final void bindCategoryState(ContactModuleItem item, Resources resources) {
            if (item.isLoaded()) {
                if (item.getItemCount() > 0) {
                    setItemEnabled(true);
                } else {
                    this.detailText.setText(resources.getString(StringResources.no_datas));
                    setItemEnabled(false);
                }
            } else {
                setItemEnabled(false);
            }
        }

        /**
         * Only rows from abroad are touched. A row that is not yet isAbroadReady is disabled, and
         * its model's default-checked and enabled flags are set to false, which default selection
         * and isEnabled later read. Every abroad row then shows its name, icon, the given detail
         * and the abroad state text.
         */
        public final void bindAbroadState(Context context, AppInfo2 appInfo, String detail, boolean checked) {
            if (!appInfo.isFromAbroad()) {
                return;
            }
            if (!appInfo.isAbroadReady()) {
                setItemEnabled(appInfo.isAbroadReady());
                appInfo.setDefaultChecked(appInfo.isAbroadReady());
                appInfo.setEnabled(appInfo.isAbroadReady());
            }
            this.nameText.setText(appInfo.getAppName());
            this.iconView.setImageDrawable(appInfo.getIcon());
            this.checkBox.setChecked(checked);
            this.detailText.setVisibility(View.VISIBLE);
            this.detailText.setText(detail);
            String abroadText = ResourceUtil.getStringById(context, StringResources.clone_from_abroad);
            this.stateText.setVisibility(View.VISIBLE);
            this.stateText.setText(abroadText);
        }

        /**
         * The quantity string picks its plural form from count and is given both the count and the
         * formatted size, using the application context from BackupAppManager.
         */
        public final String formatSelectedSize(int count, long size, Resources resources) {
            Application context = BackupAppManager.getInstance().getApplication();
            return resources.getQuantityString(StringIds.clone_selected_num_size, count, Integer.valueOf(count),
                    Formatter.formatFileSize(context, size));
        }

        /**
         * The sns display name gets its own message; any other name gets the generic
         * unsupported-device text.
         */
        public final String getUnsupportedText(Resources resources, String displayName) {
            if (displayName.equals(resources.getString(StringResources.sns))) {
                return resources.getString(StringResources.clone_login_same_account);
            }
            return resources.getString(StringResources.newphone_not_supported_device);
        }

        /**
         * Shows the formatted total size and display name. The icon comes from the app mapped to
         * this module name, unless the module is special or unmapped; then the item's own icon
         * resource is used.
         */
        public void bindDataItem(ContactModuleItem item, boolean checked, Set<String> coverData, Resources resources) {
            Application context = BackupAppManager.getInstance().getApplication();
            this.detailText.setText(Formatter.formatFileSize(context, item.getTotalSize()));
            this.detailText.setVisibility(View.VISIBLE);
            String displayName = SpaceCache.getModuleDisplayName(item.getModuleName(),
                    resources.getString(item.getTitleResId()));
            this.nameText.setText(displayName);
            HashMap<String, String> modules = BackupConstant.getModulePackageMap();
            String packageName = null;
            if (modules != null) {
                packageName = modules.get(item.getModuleName());
            }
            if (packageName != null && !SpaceCache.isSpecialModule(item.getModuleName())) {
                this.iconView.setImageDrawable(UiUtil.getAppIcon(packageName));
            } else {
                this.iconView.setImageResource(item.getIconResId());
            }
            this.stateText.setVisibility(View.GONE);
            bindDataState(item, checked, coverData, resources, displayName);
        }

        /**
         * Clears the need-unlock flag on locked items first. A supported item with items is
         * enabled, with the cover text when its module is in coverData; one with no items is
         * enabled when loaded, and otherwise shows the no-data text and is disabled. An
         * unsupported item shows the lock text if locked, or else the unsupported text, and its
         * model is disabled too.
         */
        public final void bindDataState(ContactModuleItem item, boolean checked, Set<String> coverData,
                                        Resources resources, String displayName) {
            if (item.isAppLocked()) {
                item.setNeedUnlock(false);
            }
            if (item.isSupported()) {
                if (item.getItemCount() > 0) {
                    if (coverData.contains(item.getModuleName())) {
                        this.stateText.setVisibility(View.VISIBLE);
                        this.stateTextTwo.setVisibility(View.GONE);
                        this.stateText.setText(resources.getString(StringResources.cover_data_device));
                    }
                    setItemEnabled(true);
                } else if (item.isLoaded()) {
                    setItemEnabled(true);
                } else {
                    this.detailText.setText(resources.getString(StringResources.no_datas));
                    setItemEnabled(false);
                }
            } else {
                this.stateText.setVisibility(View.VISIBLE);
                this.stateTextTwo.setVisibility(View.GONE);
                if (item.isAppLocked()) {
                    this.stateText.setText(resources.getString(StringResources.clone_app_lock_cannot_clone));
                } else {
                    this.stateText.setText(getUnsupportedText(resources, displayName));
                }
                item.setEnabled(false);
                setItemEnabled(false);
            }
            this.checkBox.setChecked(checked);
        }

        public final boolean canCloneData(Context context, AppInfo2 appInfo) {
            // True when the device supports app data cloning, or when the package passes the
            // external-data package check and DataCache reports that external data is supported.
            if (BackupUtils.isAppDataCloneSupported(context)
                    || (WhatsAppExternalUtils.isSupportedPackage(appInfo.getPackageName())
                    && DataCache.getInstance().isSupportWhatsAppExternalData())) {
                return true;
            }
            return false;
        }

        /**
         * Clone states 7 and 1 disable both row and model and force the box off, each with its own
         * message. Any other state enables row and model and shows the APK size, plus the data
         * size when canCloneData allows, e.g. 20 MB and 5 MB filled into the app-and-data string.
         * bindAbroadState runs last and may disable the row again.
         */
        public final void bindAppItem(AppInfo2 appInfo, boolean checked, Resources resources) {
            this.nameText.setText(appInfo.getAppName());
            this.iconView.setImageDrawable(appInfo.getIcon());
            if (appInfo.getCloneState() == 7) {
                setItemEnabled(false);
                appInfo.setEnabled(false);
                this.checkBox.setChecked(false);
                this.detailText.setVisibility(View.VISIBLE);
                this.detailText.setText(resources.getString(StringResources.clone_app_lock_cannot_clone));
            } else if (appInfo.getCloneState() == 1) {
                setItemEnabled(false);
                appInfo.setEnabled(false);
                this.checkBox.setChecked(false);
                this.detailText.setVisibility(View.VISIBLE);
                this.detailText.setText(resources.getString(StringResources.clone_new_device_app_compatible));
            } else {
                String detailText;
                Application context = BackupAppManager.getInstance().getApplication();
                String appSizeStr = Formatter.formatFileSize(context, appInfo.getApkSize());
                String dataSizeStr = Formatter.formatFileSize(context, appInfo.getDataSize());
                if (canCloneData(context, appInfo)) {
                    detailText = context.getString(StringResources.clone_app_and_data, appSizeStr, dataSizeStr);
                } else {
                    detailText = context.getString(StringResources.clone_phone_app, appSizeStr);
                }
                setItemEnabled(true);
                appInfo.setEnabled(true);
                this.checkBox.setChecked(checked);
                this.detailText.setVisibility(View.VISIBLE);
                this.detailText.setText(detailText);
                this.stateText.setVisibility(View.GONE);
                this.stateTextTwo.setVisibility(View.GONE);
                bindAbroadState(context, appInfo, detailText, checked);
            }
        }
    }
}
