/*
 * Turns a list of ModuleItem entries into list rows, each showing an icon, a name, count and size
 * text, tips and a check box. The check box's state depends on load progress, permissions, lock
 * state and per-module rules. setItemList stores the list, clears the selection and starts a
 * RefreshTask on a main-thread Handler, which animates a scanning label every 500 ms while some
 * shown non-storage item is unloaded. getView reuses or inflates a row; storage rows get only a
 * label, and the rest go through bindNormalItem, which in turn drives bindItemContent, the
 * subtitle and status formatters and the check-box rules. Many of these binding steps also write
 * into the ModuleItem (part-selected flag, zeroed sizes, loaded flag), so drawing a row changes
 * model state. Wallet figures and status sit in static fields, shared by every instance, and are
 * read whenever the row with id 528 is bound.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.common.activity.BaseActivity;

import config.R;

import app.log.ConfigHelper;
import app.log.Logger2;

import app.backup2.FormatUtils;
import app.backup2.SpaceCache;

import app.backup.util.CloneUtil;
import app.backup.util.ResourceUtil;

import app.clone2.DataCache;

import app.host.CountListener;

import app.json2.PackageUtil;

import app.manager.AppManager;

import app.model.ModuleItem;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.util2.AccessibilityUtils;
import app.util2.ClickUtils;
import app.util2.PermissionUtils;
import app.util2.SafeActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * GridBaseModuleAdapter
 */
public class GridBaseModuleAdapter extends SelectableAdapter {
    private static final String TAG = "GridBaseModuleAdapter";

    /**
     * Count shown for module 507, set together with totalBytes by setTotals; getItemSubtitle
     * resets it to 0 when totalBytes is 0 and copies it into that item's selected count.
     */
    public int totalCount;

    public long totalBytes;

    /**
     * Read only by the unchecked branch of formatSelectedSizeForCount, so for module 526 an
     * unchecked row shows this adapter-wide figure rather than the item's own size.
     */
    public long selectedBytes;

    /**
     * Count shown by getCloneVersionText for an unchecked module 523 row, in place of the item's
     * own total.
     */
    public int moduleTotal;

    /**
     * Null until setItemList runs. getItem, findItemById and sumSystemSize check for null, but
     * getCount, sumItemCounts and RefreshTask read it directly, so the list must be set before the
     * adapter is shown or a refresh is posted.
     */
    public List<ModuleItem> items;

    /**
     * Only the array's length is used: getCount leaves off that many rows from the end of the list
     * when no show-all condition holds. The entry's text is never compared with any module name.
     */
    public String[] hiddenModules = new String[]{"wechat_record"};

    /**
     * When true, getCount shows every row, whatever the values of showAll and migrating.
     */
    public boolean showAllItems = false;

    public Activity activity;

    public Resources resources;

    public Handler mainHandler;

    /**
     * Label shown in sizeView for items not yet loaded. startRefresh sets it without dots, and
     * each RefreshTask run appends 0 to 3 dots.
     */
    public String scanText;

    /**
     * number of dots appended to the scanning text
     */
    public int dotCount;

    /**
     * Read only by getWechatText: with 0 the not-transferred tip is hidden and empty; any other
     * value shows the count of untransferred entries.
     */
    public int mode;

    /**
     * Set by setItemsWithFlag; when true, getCount stops leaving off the trailing hidden rows.
     */
    public boolean showAll = false;

    /**
     * Makes logCount write its line once per adapter instance.
     */
    public boolean logPrinted = false;

    /**
     * Passed to the arrow binding for migratable ids. setArrowVisibility only checks it for null
     * before tagging the arrow with the module id; the listener itself is not attached.
     */
    public View.OnClickListener clickListener;

    /**
     * While true, check boxes are hidden, arrows are gone, detail pages are disabled and getCount
     * shows every row.
     */
    public boolean migrating;

    /**
     * Read once in the constructor, so a later change to the DataCache flag has no effect on an
     * existing adapter.
     */
    public boolean useNewLayout;
    /**
     * These static values are shared by all adapter instances. setWalletValues writes them, and
     * bindCheckBox, bindItemCheck, isEnabled and bindWalletCard read them. All start at 0.
     */
    public static int walletCount = 0;
    public static int walletSize = 0;
    public static int walletSizeCode = 0;
    public static int walletSupported = 0;
    public static int walletStatus = 0;

    /**
     * @param savedInstanceState savedInstanceState
     * @param activity           activity
     */
    public GridBaseModuleAdapter(Bundle savedInstanceState, Activity activity) {
        // The base class receives the saved state, which its selection handling may restore.
        super(savedInstanceState);
        this.activity = activity;
        resources = activity.getResources();
        // Bound to the activity's main looper so RefreshTask runs on the UI thread and can call
        // notifyDataSetChanged. stopRefresh clears every message on this handler.
        mainHandler = new Handler(activity.getMainLooper());
        useNewLayout = DataCache.getInstance().isNewPhoneFeatureEnabled();
    }

    public static int getWalletCount() {
        return walletCount;
    }

    public static int getWalletSize() {
        return walletSize;
    }

    public static int getWalletSupported() {
        return walletSupported;
    }

    public static int getWalletStatus() {
        return walletStatus;
    }

    /**
     * Clears the base-class selection, redraws the rows and then reports the new selected total,
     * in that order, so the listener sees a count that matches the new list.
     */
    private void refreshAll() {
        clear();
        notifyDataSetChanged();
        notifySelectionCount();
    }

    /**
     * Adds up the selected counts of every item in the list, including trailing rows that getCount
     * hides. Example: selected counts 3, 0 and 5 give 8. The list must be non-null.
     */
    public int sumItemCounts() {
        int total = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ModuleItem item = getItem(i);
            if (item != null) {
                total += item.getSelectedCount();
            }
        }
        return total;
    }

    /**
     * Adds up the total counts of every item whose id is 507; with one such item holding 12
     * entries it returns 12. It returns 0 when the list is null or no item has that id.
     */
    public long sumSystemSize() {
        if (items == null) {
            return 0;
        }
        long total = 0;
        for (ModuleItem item : items) {
            if (item.getModuleId() == 507) {
                total += item.getTotalCount();
            }
        }
        return total;
    }

    @Override
    public ModuleItem getItem(int position) {
        // Positions past the end give null instead of throwing, which lets isEnabled and
        // isSelected treat them as disabled and unselected.
        if (items != null && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Linear scan that returns the first item with a matching id, or null when the list is null or
     * has no match.
     */
    public ModuleItem findItemById(int moduleId) {
        if (items != null) {
            for (ModuleItem item : items) {
                if (item.getModuleId() == moduleId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Binds a row whose permission is missing and returns its size text. When the new phone can
     * set permissions, the box is first bound as enabled (full opacity, no reverting listener),
     * then unchecked and disabled, with an apply-permission message. Otherwise the box is bound as
     * disabled (dimmed, reverting listener), unchecked, and the text comes from PermissionUtils.
     */
    public String bindPermissionState(ViewHolder holder, ModuleItem item, View convertView, String permissionName) {
        String sizeText;
        if (DataCache.getInstance().isNewPhoneSupportSetPermission()) {
            holder.bindCheckBox(true, item, convertView);
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(false);
            sizeText = ResourceUtil.getFormattedStringById(activity, R.string.clone_apply_permission, permissionName);
        } else {
            holder.bindCheckBox(false, item, convertView);
            holder.checkBox.setChecked(false);
            sizeText = PermissionUtils.getUngrantedPermissionTip(activity, item.getModuleId(), false);
        }
        return sizeText;
    }

    /**
     * In the new layout a checked item goes to formatAppSelected, with the passed count as its
     * selected count and the item's own selected count as its total. Example: default-case row
     * with total 10 and 4 selected gives formatAppSelected(item, 10, 4, size), and the counts
     * differ. In the old layout a checked item gets the "new" plural with the item's count, the
     * passed count and the item's selected size. Every unchecked item shows the passed count and
     * size. Every path except formatAppSelected clears the part-selected flag.
     */
    public String formatSelectedSize(ModuleItem item, int selectedCount, long selectedSize) {
        boolean select = item.isChecked();
        int count = item.getSelectedCount();
        long size = item.getSelectedSize();
        if (useNewLayout) {
            if (select) {
                return formatAppSelected(item, selectedCount, count, size);
            }
            item.setPartSelected(false);
            return resources.getQuantityString(R.plurals.clone_selected_num_size, selectedCount, selectedCount, Formatter.formatFileSize(activity, selectedSize));
        }
        item.setPartSelected(false);
        if (select) {
            return resources.getQuantityString(R.plurals.clone_selected_num_size_new, selectedCount, count, selectedCount, Formatter.formatFileSize(activity, size));
        }
        return resources.getQuantityString(R.plurals.clone_selected_num_size, selectedCount, selectedCount, Formatter.formatFileSize(activity, selectedSize));
    }

    /**
     * Used for module 526. When checked, formatAppSelected gets the total as its selected count
     * and the selected count as its total; when unchecked, the plural shows the total count with
     * the adapter-wide selectedBytes.
     */
    public String formatSelectedSizeForCount(ModuleItem item, boolean select, int count, long size, int total) {
        if (select) {
            return formatAppSelected(item, total, count, size);
        } else {
            item.setPartSelected(false);
            return resources.getQuantityString(R.plurals.clone_selected_num_size, total, total, Formatter.formatFileSize(activity, selectedBytes));
        }
    }

    /**
     * Only the first getCount() rows are searched, so a trailing hidden row can never be matched.
     * Storage rows are skipped, and names are compared exactly. Returns -1 on no match.
     */
    public int indexOfItemKey(String key) {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            if (!isStorageItem(items.get(i))) {
                if (items.get(i).getModuleName().equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public String getCloneVersionText(ModuleItem item) {
        // An unsupported version takes precedence: when both checks fail, the low-version message
        // is shown, not the device message.
        if ((!item.isVersionSupported()) || (!item.isDeviceSupported())) {
            if (!item.isVersionSupported()) {
                return resources.getString(R.string.clone_version_low_not_support);
            } else {
                return resources.getString(R.string.newphone_not_supported_device);
            }
        }
        return formatQuantitySize(item.isChecked(), item.getTotalCount(), item.getSelectedSize(), moduleTotal, item.getDataSize());
    }

    /**
     * get counts of specific module.
     *
     * @param moduleId moduleId
     * @return counts of specific module. 0 : selected. 1 : total.
     */
    public int[] getItemCounts(int moduleId) {
        // Returns an empty array when the id is missing, so callers must check the length before
        // reading index 0 or 1.
        ModuleItem currentItem = findItemById(moduleId);
        if (currentItem == null) {
            return new int[0];
        } else {
            int[] result = new int[2];
            int total = currentItem.getTotalCount();
            int selected = currentItem.getSelectedCount();
            result[0] = selected;
            result[1] = total;
            return result;
        }
    }

    public String getAppSizeText(ModuleItem item) {
        // Both branches pass the total count as the count for an unchecked row. With the feature
        // flag on, the checked count is also the total and the unchecked size is the data size;
        // without it, the selected count and total size are used.
        if (CloneUtil.isFeatureEnabled()) {
            return formatQuantitySize(item.isChecked(), item.getTotalCount(), item.getSelectedSize(), item.getTotalCount(), item.getDataSize());
        }
        return formatQuantitySize(item.isChecked(), item.getSelectedCount(), item.getSelectedSize(), item.getTotalCount(), item.getTotalSize());
    }

    public String getSeparator() {
        // Used as the name view's content description, so that view carries a single space rather
        // than its text.
        return " ";
    }

    /**
     * Picks the selected figures for a checked row and the overall ones otherwise. Example:
     * checked, 3 of 10 selected, 2 MB of 20 MB gives the plural for 3 with 2 MB; unchecked gives
     * the plural for 10 with 20 MB. The count both selects the plural form and fills the first
     * placeholder.
     */
    public String formatQuantitySize(boolean selected, int selectedCount, long selectedSize, int allCount, long allSize) {
        int count = selected ? selectedCount : allCount;
        long size = selected ? selectedSize : allSize;
        return resources.getQuantityString(R.plurals.clone_selected_num_size, count, count, Formatter.formatFileSize(activity, size));
    }

    /**
     * @param holder  holder
     * @param numCode numCode
     * @param sizeCode sizeCode
     * @param unSelectData unSelectData
     * @param notSupportMigration notSupportMigration
     */
    public void bindWalletCardText(ViewHolder holder, int numCode, int sizeCode, int
            unSelectData, int notSupportMigration) {
        // The first plural's form is chosen by sizeCode and it is filled with numCode and
        // sizeCode; the two tip plurals are each chosen and filled by their own count.
        String totalTimeText = ResourceUtil.getQuantityStringById(activity,
                R.plurals.clone_wallet_card_content, sizeCode, numCode, sizeCode);
        String unSelectTimeText = ResourceUtil.getQuantityStringById(activity,
                R.plurals.clone_wallet_card_content_tip, unSelectData, unSelectData);
        String notMigrationText = ResourceUtil.getQuantityStringById(activity,
                R.plurals.clone_wallet_card_content_tip_support, notSupportMigration, notSupportMigration);
        String tmp = "";
        // Four layouts. With both counts zero, only the total text is used, without a trailing
        // fullwidth comma (U+FF0C). With no unselected data, the not-supported tip follows the
        // total. With nothing unsupported, the unselected tip follows, also without its trailing
        // fullwidth comma. With both nonzero, all three pieces are joined by another format
        // string.
        if (unSelectData == 0 && notSupportMigration == 0) {
            tmp = totalTimeText.charAt(totalTimeText.length() - 1) == '\uff0c' ?
                    totalTimeText.substring(0, totalTimeText.length() - 1) : totalTimeText;
            tmp = ResourceUtil.getFormattedStringById(activity, R.string.clone_total_time, tmp, "");
        } else if (unSelectData == 0) {
            tmp = ResourceUtil.getFormattedStringById(activity, R.string.clone_total_time, totalTimeText,
                    notMigrationText);
        } else if (notSupportMigration == 0) {
            unSelectTimeText = unSelectTimeText.charAt(unSelectTimeText.length() - 1) == '\uff0c' ?
                    unSelectTimeText.substring(0, unSelectTimeText.length() - 1) : unSelectTimeText;
            tmp = ResourceUtil.getFormattedStringById(activity, R.string.clone_total_time, totalTimeText,
                    unSelectTimeText);
        } else {
            tmp = ResourceUtil.getFormattedStringById(activity, R.string.clone_wallet_card_content_connect_all,
                    totalTimeText, unSelectTimeText, notMigrationText);
        }
        // Each tip is coloured with the warning colour at its first occurrence in the final text,
        // and only if it occurs there; a tip left out by the chosen layout normally gives -1 and
        // stays uncoloured.
        SpannableStringBuilder clickSpan = new SpannableStringBuilder(tmp);
        int unSelectDataIndex = clickSpan.toString().indexOf(unSelectTimeText);
        int notSupportMigrationIndex = clickSpan.toString().indexOf(notMigrationText);
        Logger2.info(TAG, "getWalletCardNumAndSize: unSelectDataIndex is" + unSelectDataIndex);
        Logger2.info(TAG, "getWalletCardNumAndSize: notSupportMigrationIndex is" + notSupportMigrationIndex);
        if (unSelectDataIndex != -1) {
            Logger2.info(TAG, "getWalletCardNumAndSize: unSelectData length is" + unSelectTimeText.length());
            clickSpan.setSpan(new ForegroundColorSpan(ResourceUtil.getColorById(
                    activity, R.color.id_fa_color_warning)),
                    unSelectDataIndex, unSelectDataIndex + unSelectTimeText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (notSupportMigrationIndex != -1) {
            Logger2.info(TAG, "getWalletCardNumAndSize: notSupportMigration length is"
                    + notMigrationText.length());
            clickSpan.setSpan(new ForegroundColorSpan(ResourceUtil.getColorById(
                    activity, R.color.id_fa_color_warning)),
                    notSupportMigrationIndex, notSupportMigrationIndex + notMigrationText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.sizeView.setText(clickSpan);
    }

    /**
     * Maps a nonzero wallet status to a message. For 103 the text depends on the auto-update flag:
     * the default card text when it is on, or the same network-error text as 3 when it is off. Any
     * unlisted code gets the generic query-exception text.
     */
    public void bindWalletError(ViewHolder holder, int walletStatus) {
        String text;
        switch (walletStatus) {
            case 101:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_query_timeout);
                break;
            case 103:
                if (DataCache.getInstance().isAutoUpdate()) {
                    text = ResourceUtil.getStringById(activity, R.string.clone_wallet_card_default);
                } else {
                    text = ResourceUtil.getStringById(activity, R.string.clone_wallet_network_error);
                }
                break;
            case 1:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_query_error);
                break;
            case 2:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_no_card);
                break;
            case 3:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_network_error);
                break;
            case 4:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_update_version);
                break;
            case 5:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_oversea_hwid);
                break;
            case 6:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_version_low);
                break;
            case 7:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_hwid_not_same);
                break;
            default:
                text = ResourceUtil.getStringById(activity, R.string.clone_wallet_query_exception);
                break;
        }
        holder.sizeView.setText(text);
        // The warning colour is set here, and other bindings for this view set their own colour
        // or, on some paths, leave it unchanged, so a recycled row could keep this colour.
        holder.sizeView.setTextColor(resources.getColor(R.color.id_fa_color_warning));
    }

    /**
     * These 14 ids get a detail arrow in bindItemContent and can be marked part-selected in
     * formatAppSelected; every other id returns false.
     */
    public boolean isMigratableId(int moduleId) {
        switch (moduleId) {
            case 526:
            case 528:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 508:
                return true;
            case 511:
            case 512:
            case 513:
            case 514:
            case 515:
            case 516:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return boolean
     */
    public boolean isWalletCardEnabled() {
        // True only when AppManager is enabled, item 507 exists and is loaded, and the 507 items
        // together have a positive total count. Example: loaded item 507 with total 0 gives false.
        if (!AppManager.getInstance().isEnabled()) {
            return false;
        }
        boolean hasCard = false;
        boolean supportNewPhone = false;
        ModuleItem item = findItemById(507);
        if (item != null && item.isLoaded()) {
            hasCard = true;
        }
        long systemTotalSize = sumSystemSize();
        if (systemTotalSize > 0) {
            supportNewPhone = true;
        }
        return hasCard && supportNewPhone;
    }

    /**
     * Storage rows use string resource ids as their module ids, so they are found by comparing
     * with those two resources rather than with numeric module ids.
     */
    public boolean isStorageItem(ModuleItem item) {
        return item.getModuleId() == R.string.clone_sd_card_alias
                || item.getModuleId() == R.string.internal_storage;
    }

    /**
     * @param item item
     * @return boolean
     */
    public boolean isItemReady(ModuleItem item) {
        if (item == null) {
            return false;
        }
        // Needs both a supported version and at least one entry; a supported item with total count
        // 0 is not ready.
        return item.isVersionSupported() && (item.getTotalCount() > 0);
    }

    /**
     * Whether a row's detail page may open: not while migrating, and only for a loaded module that
     * has something to pick (system data and recordings by their data size, the apps to release by
     * their count, the others as isItemReady).
     *
     * @param item item
     * @return boolean
     */
    public boolean isDetailEnabled(ModuleItem item) {
        if (item == null || migrating || !item.isLoaded()) {
            return false;
        }
        switch (item.getModuleId()) {
            case 508:
            case 523:
                return item.getDataSize() > 0;
            case 526:
                return item.getTotalCount() > 0;
            default:
                return isItemReady(item);
        }
    }

    /**
     * Each of these helpers applies isDetailEnabled to one fixed module id; a missing item gives
     * false.
     */
    public boolean isAppDataDetailEnabled() {
        return isDetailEnabled(findItemById(507));
    }

    public boolean isSystemDetailEnabled() {
        return isDetailEnabled(findItemById(508));
    }

    public boolean isChatDetailEnabled() {
        return isDetailEnabled(findItemById(526));
    }

    /**
     * @return boolean
     */
    public boolean hasWalletTip() {
        // Only the data size of module 508 is checked; a missing item gives false.
        ModuleItem item = findItemById(508);
        if (item == null) {
            return false;
        }
        return item.getDataSize() > 0;
    }

    /**
     * @return true if wallet item can be selected
     */
    public boolean hasWalletSelectable() {
        // True only when AppManager is enabled and module 526 exists and is loaded; the item's
        // counts are not checked.
        if (!AppManager.getInstance().isEnabled()) {
            return false;
        }
        ModuleItem item = findItemById(526);
        return item != null && item.isLoaded();
    }

    /**
     * The listener is set again on each bind of the 528 row, and it reads the backup path at click
     * time, so a path set later is still opened. An empty path makes the click do nothing. The
     * activity start goes through SafeActivityUtils.
     */
    public void bindPrivacyLink(ViewHolder holder) {
        if ((holder == null) || (holder.walletTipView == null)) {
            return;
        }
        holder.walletTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = DataCache.getInstance().getBackupPath();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                SafeActivityUtils.startActivitySafely(activity, intent, TAG);
            }
        });
    }

    /**
     * @param position position
     * @return boolean
     */
    @Override
    public boolean isEnabled(int position) {
        ModuleItem item = getItem(position);
        if (item == null) {
            return false;
        }
        boolean isAppPermissionUngranted = PermissionUtils.isPermissionUngranted(item.getModuleId(), true);
        boolean isSystemPermissionUngranted = PermissionUtils.isPermissionUngranted(item.getModuleId(), false);
        // isPermissionUngranted answers whether the phone granted the permission. Per-module rules
        // apply only when both phones granted it; otherwise the row is enabled, so that a tap asks
        // for the permission. An item that is not loaded yet is always enabled.
        if (isAppPermissionUngranted && isSystemPermissionUngranted) {
            if (!item.isLoaded()) {
                return true;
            }
            // Per-module checks for loaded items: 507 uses isWalletCardEnabled, 528 needs the
            // static walletStatus to be 0, and 502's rule depends on the CloneUtil feature flag;
            // unlisted ids need a supported version and a positive total.
            if (item.getModuleId() == 507) {
                return isWalletCardEnabled();
            }
            if (item.getModuleId() == 526) {
                return item.getTotalCount() > 0;
            }
            if (item.getModuleId() == 528) {
                return walletStatus == 0;
            }
            if (item.getModuleId() == 508) {
                return item.getDataSize() > 0;
            }
            if (item.getModuleId() == 502) {
                if (!CloneUtil.isFeatureEnabled()) {
                    return (item.isVersionSupported()) && (item.getTotalCount() > 0);
                }
                return item.getDataSize() > 0;
            }
            if (item.getModuleId() == 523) {
                return item.getDataSize() > 0;
            }
            return (item.isVersionSupported()) && (item.getTotalCount() > 0);
        }
        return true;
    }

    /**
     * Called from getCount only while migrating, and logs the list size on the first such call
     * only.
     */
    public void logCount() {
        if (!this.logPrinted) {
            Logger2.infoWithValue(TAG, "printLog getCount: ", this.items.size());
            this.logPrinted = true;
        }
    }

    /**
     * Caches the row's child views so recycled rows skip the lookups; findViews fills it once,
     * when the row is inflated.
     */
    public static class ViewHolder {
        public TextView sizeView;

        public TextView nameView;

        public CheckBox checkBox;

        public ImageView dividerView;

        public TextView tipsView;

        public TextView notMigrateView;

        public TextView walletTipView;

        public ImageView picView;

        public ImageView arrowView;

        /**
         * Static helper that forwards to setArrowVisibility, used by bindItemContent and
         * bindSelectableItem.
         */
        public static void bindArrow(ViewHolder holder, boolean visible, View.OnClickListener listener, int id,
                boolean migrating) {
            holder.setArrowVisibility(visible, listener, id, migrating);
        }

        public void findViews(Activity activity, View convertView) {
            // With a null activity or view every field stays null, and any later bind on this
            // holder would then fail.
            if ((activity == null) || (convertView == null)) {
                return;
            }
            sizeView = (TextView) ViewUtils.findChildView(convertView, R.id.tv_data_select);
            nameView = (TextView) ViewUtils.findChildView(convertView, R.id.tv_data_name);
            checkBox = (CheckBox) ViewUtils.findChildView(convertView, R.id.check_box);
            UiUtil.setCheckBoxStyle(checkBox, activity);
            dividerView = (ImageView) ViewUtils.findChildView(convertView, R.id.iv_divider);
            tipsView = (TextView) ViewUtils.findChildView(convertView, R.id.tv_tips);
            walletTipView = (TextView) ViewUtils.findChildView(convertView, R.id.tv_tips_wallet);
            notMigrateView = (TextView) ViewUtils.findChildView(convertView, R.id.tv_not_migrate_tips);
            arrowView = (ImageView) ViewUtils.findChildView(convertView, R.id.tv_arrow);
            picView = (ImageView) ViewUtils.findChildView(convertView, R.id.image_data_pic);
            // Only a font scale of exactly 3.2 limits the five text views to two lines with an end
            // ellipsis; any other scale leaves their settings as they are.
            if (UiUtil.getFontScale(activity) == 3.2f) {
                sizeView.setMaxLines(2);
                sizeView.setEllipsize(TextUtils.TruncateAt.END);
                nameView.setMaxLines(2);
                nameView.setEllipsize(TextUtils.TruncateAt.END);
                tipsView.setMaxLines(2);
                tipsView.setEllipsize(TextUtils.TruncateAt.END);
                walletTipView.setMaxLines(2);
                walletTipView.setEllipsize(TextUtils.TruncateAt.END);
                notMigrateView.setMaxLines(2);
                notMigrateView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        public void setArrowVisibility(boolean visible, View.OnClickListener listener, int id,
                boolean migrating) {
            // A hidden arrow has its listener and tag cleared, so a recycled row does not keep the
            // previous module's id.
            if (!visible || migrating) {
                arrowView.setVisibility(View.GONE);
                arrowView.setOnClickListener(null);
                arrowView.setTag(null);
            } else {
                arrowView.setVisibility(View.VISIBLE);
                // The arrow is shown but made non-clickable, and the module id is stored in its
                // tag; with a null listener, the tag and clickability from an earlier bind are
                // left as they were.
                if (listener != null) {
                    arrowView.setOnClickListener(null);
                    arrowView.setClickable(false);
                    arrowView.setTag(Integer.valueOf(id));
                }
            }
        }

        /**
         * Sets the box's enabled state, its reverting listener and the row's opacity together, so
         * a disabled box can't stay checked by a tap. Module 528, once loaded, follows its own
         * rules and ignores the enable argument.
         */
        public void bindCheckBox(boolean enable, ModuleItem item, View convertView) {
            if ((item.getModuleId() == 528) && (item.isLoaded())) {
                // No wallet count and no unselected data, but some unsupported data: the box is
                // disabled yet the row stays fully opaque.
                if ((getWalletCount() == 0) && (getWalletSize() == 0) && (getWalletSupported() != 0)) {
                    checkBox.setEnabled(false);
                    checkBox.setOnCheckedChangeListener(new UncheckOnCheckedListener());
                    UiUtil.setViewAlpha(convertView, 1f);
                    return;
                }
                // These conditions match the ones in bindItemCheck, so an enabled 528 box shows
                // the item's real state and a disabled one is drawn unchecked at 0.6 opacity.
                if ((getWalletStatus() == 0) && (item.getTotalCount() != 0) && (!DataCache.getInstance().isTransferNotice())
                        && (DataCache.getInstance().isBundleSupported())) {
                    checkBox.setEnabled(true);
                    checkBox.setOnCheckedChangeListener(null);
                    UiUtil.setViewAlpha(convertView, 1f);
                } else {
                    checkBox.setEnabled(false);
                    checkBox.setOnCheckedChangeListener(new UncheckOnCheckedListener());
                    UiUtil.setViewAlpha(convertView, 0.6f);
                }
                return;
            }
            checkBox.setEnabled(enable);
            if (!enable) {
                // For a disabled media module, the arrow is also dimmed to 0.38; when enabled, the
                // arrow's opacity goes back to 1.
                if (BackupObject.isMediaModule(item.getModuleName())) {
                    arrowView.setAlpha(0.38f);
                }
                UiUtil.setViewAlpha(convertView, 0.6f);
            } else {
                arrowView.setAlpha(1.0f);
                UiUtil.setViewAlpha(convertView, 1f);
            }
            if (enable) {
                checkBox.setOnCheckedChangeListener(null);
            } else {
                checkBox.setOnCheckedChangeListener(new UncheckOnCheckedListener());
            }
        }

    }

    /**
     * Listener for disabled check boxes that turns any check straight back off.
     */
    public static class UncheckOnCheckedListener implements CompoundButton.OnCheckedChangeListener {

        public UncheckOnCheckedListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView != null) {
                    // Unchecking fires this listener again with false, and that call does nothing,
                    // so the reset doesn't loop.
                    buttonView.setChecked(false);
                }
            }
        }
    }

    /**
     * Refreshes the list and the selection count.
     */
    public void refreshList() {
        // Unlike setItemList, it keeps the list and the selection and does not restart the
        // scanning animation.
        notifyDataSetChanged();
        notifySelectionCount();
    }

    /**
     * @param totalCount totalCount
     * @param totalBytes totalBytes
     */
    public void setTotals(int totalCount, long totalBytes) {
        this.totalCount = totalCount;
        this.totalBytes = totalBytes;
    }

    /**
     * @param showAll1 items
     * @param showAll2 showAll
     */
    public void setItemsWithFlag(List<ModuleItem> showAll1, boolean showAll2) {
        // The flag is stored before setItemList so the refresh it triggers already counts rows
        // with the new value.
        this.showAll = showAll2;
        this.setItemList(showAll1);
    }

    /**
     * setShowAllItems
     *
     * @param showAllItems showAllItems
     */
    public void setShowAllItems(boolean showAllItems) {
        this.showAllItems = showAllItems;
    }

    public void startRefresh() {
        // Stopping first removes any pending RefreshTask, so repeated calls leave a single
        // animation chain. dotCount is not reset, so the dot cycle continues from where it was.
        stopRefresh();
        Logger2.info(TAG, "startRefreshLoadStr");
        scanText = activity.getString(R.string.clone_scan_now);
        // The first tick runs after 500 ms; until then, unloaded rows show the label without dots.
        mainHandler.postDelayed(new RefreshTask(), 500);
    }

    public void stopRefresh() {
        Logger2.info(TAG, "stop refresh loading string");
        // A null token removes every pending callback and message on this handler, not only
        // RefreshTask posts.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public void setListeners(View.OnClickListener clickListener, CountListener countListener) {
        this.clickListener = clickListener;
        // The count listener is stored in the base-class field, which notifySelectionCount reads.
        this.listener = countListener;
    }

    /**
     * setModuleTotal
     *
     * @param moduleTotal moduleTotal
     */
    public void setModuleTotal(int moduleTotal) {
        this.moduleTotal = moduleTotal;
    }

    public void setSelectedBytes(long selectedBytes) {
        this.selectedBytes = selectedBytes;
    }

    /**
     * notifySelectionCount
     */
    @Override
    public void notifySelectionCount() {
        // The total comes from sumItemCounts, so hidden trailing rows count too; with no listener
        // set, nothing is reported.
        int total = sumItemCounts();
        if (listener != null) {
            listener.onItemSelectedChange(total);
        }
    }

    public void setMigrating(boolean migrating) {
        this.migrating = migrating;
    }

    @Override
    public boolean isSelected(long position) {
        // Selection is derived from the item's selected count, not from a stored flag; an
        // out-of-range position gives false.
        ModuleItem item = getItem((int) position);
        return item != null && item.getSelectedCount() > 0;
    }

    /**
     * selectItemsByKeys
     *
     * @param items   items
     * @param setMode setMode
     */
    public void selectItemsByKeys(ArrayList<String> items, boolean setMode) {
        // Keys that match no shown row are skipped. The rows are redrawn and the count reported
        // only once, after all keys are applied.
        if (items == null) {
            return;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            int index = indexOfItemKey(items.get(i));
            if (index > -1) {
                setSelected(index, setMode);
            }
        }
        notifyDataSetChanged();
        notifySelectionCount();
    }

    /**
     * setMode
     *
     * @param mode mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Example: 10 items, both show-all flags false, not migrating and showAll false give 9
        // rows. A list no longer than hiddenModules shows every row.
        if (showAllItems
                || ConfigHelper.isShowAllModules()) {
            return this.items.size();
        } else if (migrating) {
            logCount();
            return this.items.size();
        } else if ((!showAll) && (this.items.size() > hiddenModules.length)) {
            return this.items.size() - hiddenModules.length;
        } else {
            return this.items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ModuleItem moduleItem = null;
        // The bounds check uses the full list size rather than getCount, so a hidden trailing
        // position can still be bound when asked for.
        if (items != null && items.size() > position) {
            moduleItem = items.get(position);
        }
        if (moduleItem == null) {
            return view;
        }
        ViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the layout params come from the list when it attaches
            // the row; the holder is stored as the tag for reuse.
            view = activity.getLayoutInflater().inflate(R.layout.clone_frag_grid_all_item, null);
            holder = new ViewHolder();
            holder.findViews(activity, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        if (migrating) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // Storage rows show only their label in sizeView, with the divider, icon, name, arrow and
        // both tip views hidden.
        if (moduleItem.getModuleId() == R.string.clone_sd_card_alias) {
            holder.sizeView
                    .setText(resources.getString(R.string.clone_sd_card_alias));
            holder.dividerView.setVisibility(View.GONE);
            holder.picView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.tipsView.setVisibility(View.GONE);
            holder.walletTipView.setVisibility(View.GONE);
        } else if (moduleItem.getModuleId() == R.string.internal_storage) {
            holder.sizeView
                    .setText(resources.getString(R.string.internal_storage));
            holder.dividerView.setVisibility(View.GONE);
            holder.picView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.tipsView.setVisibility(View.GONE);
            holder.walletTipView.setVisibility(View.GONE);
        } else {
            bindNormalItem(position, holder, view, moduleItem);
        }
        // Only the 528 row gets the privacy-link click handler.
        if (moduleItem.getModuleId() == 528) {
            bindPrivacyLink(holder);
        }
        return view;
    }

    /**
     * Method setWalletValues
     *
     * @param numCode             numCode
     * @param sizeCode            sizeCode
     * @param unSelectData        unSelectData
     * @param notSupportMigration notSupportMigration
     */
    public void setWalletValues(int numCode, int sizeCode, int unSelectData, int notSupportMigration) {
        // The third and fourth arguments go into walletSize and walletSupported; bindWalletCard
        // passes the four values back to bindWalletCardText in the same order.
        walletCount = numCode;
        walletSizeCode = sizeCode;
        walletSize = unSelectData;
        walletSupported = notSupportMigration;
    }

    /**
     * setWalletStatus
     *
     * @param walletStatus walletStatus
     */
    public void setWalletStatus(int walletStatus) {
        // Writes the shared static field, so the new status affects rows in every adapter
        // instance.
        GridBaseModuleAdapter.walletStatus = walletStatus;
    }

    public String formatAppSelected(ModuleItem item, int selectedCount, int totalCount, long size) {
        // Example: totalCount 4 and selectedCount 10 differ, so the item is marked part-selected
        // (if migratable and loaded) and the text combines the outer plural for 4 and the size
        // with a nested plural for 10. Equal counts clear the flag and use the single "new"
        // plural.
        if (totalCount != selectedCount) {
            if (isMigratableId(item.getModuleId()) && item.isLoaded()) {
                item.setPartSelected(true);
            } else {
                item.setPartSelected(false);
            }
            return ResourceUtil.getQuantityStringById(activity,
                    R.plurals.clone_selected_items_app, totalCount, totalCount,
                    Formatter.formatFileSize(activity, size),
                    ResourceUtil.getQuantityStringById(activity,
                            R.plurals.clone_selected_items_app_count, selectedCount, selectedCount));
        } else {
            item.setPartSelected(false);
            return resources.getQuantityString(
                    R.plurals.clone_selected_num_size_new, selectedCount, totalCount, selectedCount, Formatter.formatFileSize(activity, size));
        }
    }

    public void bindDivider(int position, ViewHolder holder) {
        // The last shown row, by getCount, has no divider below it.
        if (position == getCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public void bindNormalItem(final int position, ViewHolder holder, View convertView,
            final ModuleItem item) {
        bindDivider(position, holder);
        holder.picView.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        // The name comes from the item's name resource, run through SpaceCache with the module
        // name; bindItemContent uses it for every id except 507.
        final String spaceName = resources.getString(item.getNameResId());
        String spaceTitle = SpaceCache.getModuleDisplayName(item.getModuleName(), spaceName);
        bindItemContent(holder, item, spaceTitle);
        holder.nameView.setContentDescription(getSeparator());
        // The check box's description is the name text set just above by bindItemContent, so this
        // call must come after it.
        holder.checkBox.setContentDescription(holder.nameView.getText());
        // A locked app is drawn unchecked and disabled, and its selected size, selected count and
        // total size are set to 0 in the model.
        if (item.isAppLocked()) {
            holder.bindCheckBox(false, item, convertView);
            holder.checkBox.setChecked(false);
            item.setSelectedSize(0);
            item.setSelectedCount(0);
            item.setTotalSize(0);
        } else if (item.isPermissionReady()) {
            // isEnabled is evaluated twice; a disabled and unchecked row is also made
            // non-focusable for accessibility.
            holder.bindCheckBox(isEnabled(position), item, convertView);
            bindItemCheck(holder, item);
            if ((!isEnabled(position)) && (!item.isChecked())) {
                AccessibilityUtils.markNotFocusable(convertView);
            }
        } else {
            bindSelectableItem(holder, item, convertView);
        }
    }

    public String getStatusText(ModuleItem item, ViewHolder holder) {
        String result = "";
        // All three tip views are hidden first, so each case only turns on what it needs, and a
        // recycled row doesn't keep an old tip visible.
        holder.tipsView.setVisibility(View.GONE);
        holder.walletTipView.setVisibility(View.GONE);
        holder.notMigrateView.setVisibility(View.GONE);
        switch (item.getModuleId()) {
            case 507:
                result = getWechatText(item, holder);
                break;
            case 500:
                if (item.isChecked()) {
                    result = resources.getString(R.string.clone_contacts_sim);
                }
                break;
            case 501:
            case 502:
                if (DataCache.getInstance().isNewPhoneSupportFeatureN()) {
                    result = resources.getString(R.string.sub_user_sms_restrict);
                    holder.tipsView.setVisibility(View.VISIBLE);
                } else {
                    result = getNotSupportText(item, holder);
                }
                break;
            case 503:
                if (item.isChecked()) {
                    result = resources.getString(R.string.clone_continuous_shooting_photos);
                }
                break;
            case 522:
                result = getNotSupportText(item, holder);
                break;
            case 508:
                // Entries not selected in module 508 are counted as not transferable. Example:
                // total 20, selected 17 gives 3, shown only when the item is checked.
                int notSupportNum = item.getTotalCount() - item.getSelectedCount();
                if (0 == notSupportNum) {
                    holder.tipsView.setVisibility(View.GONE);
                } else {
                    if (item.isChecked()) {
                        result = resources.getQuantityString(R.plurals.clone_not_transfer_system_app,
                                notSupportNum, FormatUtils.formatNumber(notSupportNum));
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    public void bindItemContent(final ViewHolder holder, ModuleItem item, String spaceTitle) {
        if (item.getModuleId() == 507) {
            holder.nameView.setText(ClickUtils.getModuleTitle(activity));
        } else {
            holder.nameView.setText(spaceTitle);
        }
        holder.picView.setImageResource(item.getIconResId());
        BaseActivity.setViewMirroring(holder.picView,
                ViewUtils.isRecoverableErrorCode(item.getModuleId()));

        // Migratable ids get an arrow (hidden while migrating); all other ids have it hidden and
        // its tag cleared.
        if (isMigratableId(item.getModuleId())) {
            ViewHolder.bindArrow(holder, true, clickListener, item.getModuleId(), migrating);
        } else {
            ViewHolder.bindArrow(holder, false, null, item.getModuleId(), migrating);
        }
        // An unloaded row shows the scanning label and resets the colour, then returns before any
        // status or subtitle is worked out.
        if (!item.isLoaded()) {
            holder.sizeView.setText(scanText);
            holder.tipsView.setVisibility(View.GONE);
            holder.walletTipView.setVisibility(View.GONE);
            holder.sizeView.setTextColor(resources.getColor(R.color.emui_color_text_secondary));
            return;
        } else if (item.isAppLocked()) {
            holder.sizeView.setText(resources
                    .getString(R.string.clone_app_lock_cannot_clone));
            holder.tipsView.setVisibility(View.GONE);
        } else if (item.getModuleId() == 528) {
            // The privacy tip shows only when cloud sync is on and the wallet status is 0;
            // bindPrivacyText may hide it again when no backup path is set.
            if ((DataCache.getInstance().isCloudSync()) && (walletStatus == 0)) {
                holder.walletTipView.setVisibility(View.VISIBLE);
                bindPrivacyText(holder);
            } else {
                holder.walletTipView.setVisibility(View.GONE);
            }
            holder.tipsView.setVisibility(View.GONE);
            bindWalletCard(holder);
        } else {
            holder.walletTipView.setVisibility(View.GONE);
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(getStatusText(item, holder));
            holder.sizeView.setText(getItemSubtitle(item));
            if (item.isWarning()) {
                holder.sizeView.setTextColor(resources.getColor(R.color.emui_color_warning));
            } else {
                holder.sizeView.setTextColor(resources.getColor(R.color.emui_color_text_secondary));
            }
        }
    }

    /**
     * item size
     *
     * @param item item
     * @return String
     */
    public String getItemSubtitle(ModuleItem item) {
        String sizeText = null;
        switch (item.getModuleId()) {
            case 507:
                // A zero byte total forces the count to 0, and this also changes the field. The
                // count is then written into the item as its selected count, so formatSelectedSize
                // finds both counts equal.
                if (totalBytes == 0) {
                    totalCount = 0;
                }
                item.setSelectedCount(totalCount);
                sizeText = formatSelectedSize(item, totalCount, totalBytes);
                break;
            case 508:
                // Module 508's count is its total only when it has data; with data size 0 the row
                // shows a count of 0.
                sizeText = formatSelectedSize(item, item.getDataSize() != 0 ? item.getTotalCount() : 0,
                        item.getDataSize());
                break;
            case 502:
                item.setPartSelected(false);
                sizeText = getAppSizeText(item);
                break;
            case 500:
            case 501:
            case 521:
            case 522:
                item.setPartSelected(false);
                sizeText = formatQuantitySize(item.isChecked(), item.getSelectedCount(), item.getSelectedSize(), item.getTotalCount(), item.getTotalSize());
                break;
            case 524:
            case 525:
                item.setPartSelected(false);
                // Modules 524 and 525 show the total count even when checked, paired with the
                // selected size, or with the data size when unchecked.
                sizeText = formatQuantitySize(item.isChecked(), item.getTotalCount(), item.getSelectedSize(), item.getTotalCount(), item.getDataSize());
                break;
            case 526:
                sizeText = formatSelectedSizeForCount(item, item.isChecked(), item.getSelectedCount(),
                        item.getSelectedSize(), item.getTotalCount());
                break;
            case 523:
                item.setPartSelected(false);
                sizeText = getCloneVersionText(item);
                break;
            default:
                sizeText = formatSelectedSize(item, item.getTotalCount(), item.getTotalSize());
                break;
        }
        return sizeText;
    }

    public String getWechatText(ModuleItem item, ViewHolder holder) {
        if (DataCache.getInstance().isShowNotSupportedTip() && item.isChecked()) {
            // The not-migrate text depends on whether one particular package is installed. Only
            // the text is set here; getStatusText has already hidden that view, and nothing in
            // this method shows it.
            if (PackageUtil.isAppInstalled(activity, "com.tencent.mm")) {
                holder.notMigrateView.setText(resources.getString(R.string.clone_data_not_supported_such_as_wechat));
            } else {
                holder.notMigrateView.setText(resources.getString(R.string.clone_data_not_supported_now));
            }
        }
        String result;
        if (mode == 0) {
            holder.tipsView.setVisibility(View.GONE);
            result = "";
        } else {
            // The number of entries in the module that are not selected, shown as a plural.
            // Example: total 30, selected 25 gives 5.
            int notTransferNum = item.getTotalCount() - item.getSelectedCount();
            result = resources.getQuantityString(R.plurals.clone_not_transfer_app, notTransferNum,
                    FormatUtils.formatNumber(notTransferNum));
        }
        return result;
    }

    public String getNotSupportText(ModuleItem item, ViewHolder holder) {
        String result;
        // Only an unsupported version shows a tip; device support is not checked here.
        if (!item.isVersionSupported()) {
            result = resources.getString(R.string.newphone_not_supported_device);
            holder.tipsView.setVisibility(View.VISIBLE);
        } else {
            result = "";
        }
        return result;
    }

    public void bindSelectableItem(ViewHolder holder, ModuleItem item, View convertView) {
        if (isMigratableId(item.getModuleId())) {
            // A migratable row has its arrow hidden, and the migrating flag is ignored.
            ViewHolder.bindArrow(holder, false, null, item.getModuleId(), false);
        }
        // The item is marked loaded and permission-checked, and its sizes and count are zeroed,
        // before the holder check, so the model changes even when the row's views are missing.
        item.setPermissionChecked(true);
        item.setSelectedSize(0);
        item.setSelectedCount(0);
        item.setTotalSize(0);
        item.setLoaded(true);
        // Without the size view or check box there is nothing left to bind.
        if ((holder.sizeView == null) || (holder.checkBox == null)) {
            return;
        }
        String permissionName = PermissionUtils.getPermissionName(activity, item.getModuleId());
        boolean isAppPermissionUngranted = PermissionUtils.isPermissionUngranted(item.getModuleId(), true);
        boolean isSystemPermissionUngranted = PermissionUtils.isPermissionUngranted(item.getModuleId(), false);
        // isPermissionUngranted answers whether the phone granted the permission. Neither phone:
        // permission state text. Not this (old) phone: apply-permission text with a disabled box.
        // Not the new phone: permission state text. Both: nothing beyond the reset above.
        if ((!isAppPermissionUngranted) && (!isSystemPermissionUngranted)) {
            String sizeText = bindPermissionState(holder, item, convertView, permissionName);
            holder.sizeView.setText(sizeText);
            return;
        }
        if (!isAppPermissionUngranted) {
            String sizeText = ResourceUtil.getFormattedStringById(activity,
                    R.string.clone_apply_permission, permissionName);
            holder.bindCheckBox(true, item, convertView);
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(false);
            holder.sizeView.setText(sizeText);
            return;
        }
        if (!isSystemPermissionUngranted) {
            String sizeText = bindPermissionState(holder, item, convertView, permissionName);
            holder.sizeView.setText(sizeText);
        }
    }

    public void bindItemCheck(ViewHolder holder, ModuleItem item) {
        // Every id except 528 mirrors the item's checked state directly, as does an unloaded 528
        // item.
        if (item.getModuleId() != 528) {
            holder.checkBox.setChecked(item.isChecked());
            return;
        }
        if (!item.isLoaded()) {
            holder.checkBox.setChecked(item.isChecked());
            return;
        }
        // Same conditions as the enabled branch of bindCheckBox; otherwise the box is drawn
        // unchecked, and the item's own checked flag is left unchanged.
        if ((walletStatus == 0) && (item.getTotalCount() != 0) && (!DataCache.getInstance().isTransferNotice())
                && DataCache.getInstance().isBundleSupported()) {
            holder.checkBox.setChecked(item.isChecked());
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    /**
     * setItemList
     *
     * @param items items
     */
    public void setItemList(List<ModuleItem> items) {
        // The list is stored by reference, so later changes to it show up on the next redraw.
        this.items = items;
        // The selection is cleared before the animation restarts, and startRefresh drops any
        // RefreshTask still pending for the old list.
        refreshAll();
        startRefresh();
    }

    public void bindWalletCard(ViewHolder holder) {
        // Status 0 shows the card counts from the static fields; any other status shows a message
        // from bindWalletError.
        if (walletStatus == 0) {
            bindWalletCardText(holder, walletCount, walletSizeCode, walletSize, walletSupported);
        } else {
            bindWalletError(holder, walletStatus);
        }
    }

    public void bindPrivacyText(ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // With no backup path, the tip is hidden, which matches bindPrivacyLink, whose click opens
        // that same path.
        if (TextUtils.isEmpty(DataCache.getInstance().getBackupPath())) {
            holder.walletTipView.setVisibility(View.GONE);
            return;
        }
        String privacy = ResourceUtil.getStringById(activity, R.string.clone_wallet_card_privacy);
        String bindTip = ResourceUtil.getFormattedStringById(activity, R.string.clone_wallet_card_select, privacy);
        SpannableStringBuilder sb = new SpannableStringBuilder(bindTip);
        // Only the first occurrence of the privacy word is coloured blue; if the formatted tip
        // lacks it, the text is shown without colour.
        int privacyIndex = sb.toString().indexOf(privacy);
        if (privacyIndex != -1) {
            sb.setSpan(new ForegroundColorSpan(ResourceUtil.getColorById(activity,
                    R.color.emui_functional_blue)), privacyIndex, privacyIndex + privacy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.walletTipView.setText(sb);
    }

    /**
     * Builds the next label, then asks the list to redraw and posts the next run only while work
     * remains. Every run creates a new instance.
     */
    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder(activity.getString(R.string.clone_scan_now));
            int scanCount = dotCount;
            // The label gets dotCount dots; dotCount goes 0, 1, 2, 3 and back to 0, so successive
            // labels carry 0 to 3 dots.
            while (scanCount > 0) {
                sb.append(".");
                scanCount--;
            }
            scanText = sb.toString();
            dotCount++;
            if (dotCount > 3) {
                dotCount = 0;
            }
            // Only shown rows are checked. The first unloaded non-storage row triggers one redraw
            // and a repost 500 ms later; when all are loaded, no repost happens and the chain
            // ends.
            int size = getCount();
            for (int item = 0; item < size; item++) {
                if ((!isStorageItem(items.get(item))
                        && (!items.get(item).isLoaded()))) {
                    notifyChanged();
                    mainHandler.postDelayed(new RefreshTask(), 500);
                    break;
                }
            }
        }
    }

}
