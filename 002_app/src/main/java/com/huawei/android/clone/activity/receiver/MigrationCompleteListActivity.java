/*
 * Shows one group of modules from a migration result as a list, with the group chosen by the name,
 * type and normal flag passed as intent extras. FailListAdapter builds its rows once, when
 * initData creates it. The modules come from ProgressModuleCache for that group type and flag. For
 * a normal group each row shows a count and size summary. For a failure group each row shows a
 * reason text: it comes from the FailureRecord in FailListCache when one exists, and otherwise
 * from the module's success count. Media failures expand into one row per failed file, with a
 * breadcrumb path. The caches are filled elsewhere before this screen opens, such as by the
 * migration report screen.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.widget.DividingLineView;
import com.huawei.cp3.widget.WidgetBuilder;

import app.util2.AccessibilityUtils;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.backup2.FailListCache;
import app.backup2.FailureRecord;
import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import device.wifi.ConnectDataCache;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class MigrationCompleteListActivity extends BaseActivity implements View.OnClickListener {
    public String groupName;
    /**
     * Zero means the extra was missing; initData then finishes the activity without building the
     * list.
     */
    public int groupType;
    /**
     * True shows transferred-data summaries; false shows failure reasons and per-file media
     * failures.
     */
    public boolean isNormalGroup;
    public DisplayMetrics mDisplayMetrics;
    public ListView mListView;
    public ActionBarHelper mTitleViewHelper = null;

    public class FailListAdapter extends BaseAdapter {
        /**
         * Built once in the constructor; later cache changes are not reflected until a new adapter
         * is created.
         */
        public List<FailItem> items;

        public FailListAdapter() {
            loadItems();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused through the ViewHolder in the view's tag, so
            // every field must be reset on each bind. That is why the divider and path visibility
            // are set explicitly in both branches.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = MigrationCompleteListActivity.this.getLayoutInflater().inflate(LayoutIds.clone_act_fail_list_item, null);
                viewHolder.title = (TextView) ViewUtils.findChildView(convertView, ResourceIds.title);
                viewHolder.reason = (TextView) ViewUtils.findChildView(convertView, ResourceIds.reason);
                viewHolder.path = (TextView) ViewUtils.findChildView(convertView, ResourceIds.path);
                viewHolder.divider = (DividingLineView) ViewUtils.findChildView(convertView, ResourceIds.line_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The last row hides its divider so no line is drawn below the final item.
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            if (getItem(position) instanceof FailItem) {
                FailItem item = (FailItem) getItem(position);
                viewHolder.title.setText(item.title);
                viewHolder.reason.setText(item.reason);
                // Items built with the two-argument constructor have a null path, so only media
                // file rows show the path line.
                if (TextUtils.isEmpty(item.path)) {
                    viewHolder.path.setVisibility(View.GONE);
                } else {
                    viewHolder.path.setText(item.path);
                    viewHolder.path.setVisibility(View.VISIBLE);
                }
            }
            AccessibilityUtils.resetHeading(convertView);
            return convertView;
        }

        /**
         * Fills the row list for the current group. Normal rows summarise the size and count of
         * each module. Failure rows use FailListCache: media modules are expanded per file,
         * galleryData is prefixed with its item count and moved to the top, and every other module
         * is appended in cache order.
         */
        public final void loadItems() {
            this.items = new ArrayList();
            List<ProgressModule> moduleList = ProgressModuleCache.getInstance().getModules(MigrationCompleteListActivity.this.groupType, MigrationCompleteListActivity.this.isNormalGroup);
            if (moduleList != null && moduleList.size() > 0) {
                for (ProgressModule module : moduleList) {
                    String moduleName = getModuleName(module);
                    if (MigrationCompleteListActivity.this.isNormalGroup) {
                        int total;
                        // The count is the success count, or 1 when it is zero or negative, and
                        // group type 510 always uses 1. For example, success 0 and size 2 MB gives
                        // a count of 1 in the quantity string.
                        if (module.getSuccess() > 0) {
                            total = module.getSuccess();
                        } else {
                            total = 1;
                        }
                        if (510 == MigrationCompleteListActivity.this.groupType) {
                            total = 1;
                        }
                        this.items.add(new FailItem(moduleName, getSelectedSummary(module.getRealSize(), total)));
                    } else {
                        FailureRecord info = FailListCache.getInstance().getRecord(module.getLogicName());
                        if (BackupObject.isMediaModuleExceptWechatRecord(module.getLogicName())) {
                            addMediaFailItems(info);
                        } else {
                            String reason = getFailureMessage(module, moduleName, info);
                            if ("galleryData".equals(module.getLogicName())) {
                                // Inserted at index 0, so gallery always heads the list whatever
                                // the cache order.
                                reason = MigrationCompleteListActivity.this.getResources().getQuantityString(StringIds.clone_selected_num_size, module.getTotal(), new Object[]{Integer.valueOf(module.getTotal()), reason});
                                this.items.add(0, new FailItem(moduleName, reason));
                            } else {
                                this.items.add(new FailItem(moduleName, reason));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Type 507 modules use their stored app name. All others resolve their display string id,
         * which must already have been set by the report screen, and let SpaceCache adjust it by
         * logic name.
         */
        public final String getModuleName(ProgressModule module) {
            if (module.getType() == 507) {
                return module.getAppName();
            }
            String mainName = MigrationCompleteListActivity.this.getString(module.getDisplayNameStrId());
            return SpaceCache.getModuleDisplayName(module.getLogicName(), mainName);
        }

        /**
         * Precedence: the cancel flag wins unless the module state is 12. Next comes a cached
         * FailureRecord's reason. Otherwise a nonzero success count gives the partial-failure
         * text, except for type 508, which always gets the full-failure text. For example, success
         * 3 on a type-1 module with 5 MB gives the partial text with "5.00 MB".
         */
        public final String getFailureMessage(ProgressModule module, String title, FailureRecord info) {
            if (DataCache.getInstance().isRootAccess() && module.getState() != 12) {
                return MigrationCompleteListActivity.this.getString(StringResources.canceled_msg);
            }
            if (info != null) {
                return getReasonText(title, module.getLogicName(), info.getReason(), module.getRealSize());
            }
            String content;
            if (module.getSuccess() != 0 && module.getType() != 508) {
                content = MigrationCompleteListActivity.this.getResources().getString(StringResources.clone_partial_transfer_failed_new, new Object[]{Formatter.formatFileSize(MigrationCompleteListActivity.this, module.getRealSize())});
            } else {
                content = MigrationCompleteListActivity.this.getResources().getString(StringResources.clone_transfer_failed_new, new Object[]{Formatter.formatFileSize(MigrationCompleteListActivity.this, module.getRealSize())});
            }
            return content;
        }

        /**
         * Adds one row per non-empty path; the reasons list is indexed in parallel with the file
         * names. A null record or null name list adds nothing. The row title is the text after the
         * last "/"; for example, "/DCIM/Camera/a.jpg" gives "a.jpg".
         */
        public final void addMediaFailItems(FailureRecord failItemModule) {
            if (failItemModule == null) {
                Logger2.error("MigrationCompleteListActivity", "failItemModule is null");
            } else if (failItemModule.getFileNames() == null) {
                Logger2.error("MigrationCompleteListActivity", "refreshFailMediaModuleData failItemModule.getFailFileList() is null");
            } else {
                int size = failItemModule.getFileNames().size();
                for (int i = 0; i < size; i++) {
                    String filePath = (String) failItemModule.getFileNames().get(i);
                    if (TextUtils.isEmpty(filePath)) {
                        Logger2.error("MigrationCompleteListActivity", "refreshFailMediaModuleData, file path is empty");
                    } else {
                        String typeTitle;
                        // A logic name ending in "_sd" labels the path with the SD card alias; any
                        // other name uses internal storage.
                        if (failItemModule.getLogicName().endsWith("_sd")) {
                            typeTitle = MigrationCompleteListActivity.this.getString(StringResources.clone_sd_card_alias);
                        } else {
                            typeTitle = MigrationCompleteListActivity.this.getString(StringResources.internal_storage);
                        }
                        this.items.add(new FailItem(filePath.substring(filePath.lastIndexOf("/") + 1), getErrorText(((Integer) failItemModule.getReasons().get(i)).intValue()), formatPath(filePath, typeTitle)));
                    }
                }
            }
        }

        /**
         * Joins the folders of the path under the storage label and drops the file name (the last
         * segment) and empty segments. For example, "/DCIM/Camera/a.jpg" with "Internal storage"
         * gives "Internal storage > DCIM > Camera"; the leading slash yields an empty first
         * segment, which is skipped.
         */
        public final String formatPath(String filePath, String typeTitle) {
            String[] dir = filePath.split("/");
            StringBuilder builder = new StringBuilder(typeTitle);
            for (int index = 0; index < dir.length - 1; index++) {
                if (!TextUtils.isEmpty(dir[index])) {
                    builder.append(" > ").append(dir[index]);
                }
            }
            String pathDir = builder.toString();
            // Right-to-left locales get a right-to-left mark before each separator.
            if (TextUtils.getLayoutDirectionFromLocale(MigrationCompleteListActivity.this.getResources().getConfiguration().locale) == 1) {
                return pathDir.replaceAll(">", "\u200f>");
            }
            return pathDir;
        }

        /**
         * Only -120 maps to the import error; -121 and every other code show the read error.
         */
        public final String getErrorText(int reason) {
            switch (reason) {
                case -121:
                    return MigrationCompleteListActivity.this.getString(StringResources.read_error);
                case -120:
                    return MigrationCompleteListActivity.this.getString(StringResources.import_error);
                default:
                    return MigrationCompleteListActivity.this.getString(StringResources.read_error);
            }
        }

        /**
         * Module-specific texts from getSpecialReason take priority. The other codes fall into
         * groups: version-incompatible codes, storage, import failure, unsupported module (7) and
         * incompatible data (9). Any unlisted code goes to buildFailedSizeText, whose text depends
         * on the group type.
         */
        public final String getReasonText(String title, String logicName, int reason, long failSize) {
            String message = getSpecialReason(logicName, reason, failSize);
            if (message != null) {
                return message;
            }
            String sizeText = Formatter.formatFileSize(MigrationCompleteListActivity.this, failSize);
            switch (reason) {
                case -113:
                case -112:
                case -104:
                case -101:
                case -12:
                case -8:
                    return MigrationCompleteListActivity.this.getString(StringResources.clone_version_not_compatible, new Object[]{sizeText});
                case -4:
                    return MigrationCompleteListActivity.this.getString(StringResources.clone_storage_space_uninstall_device, new Object[]{sizeText});
                case -3:
                case -2:
                case -1:
                    return MigrationCompleteListActivity.this.getString(StringResources.clone_import_failed_feedback_oversea, new Object[]{sizeText});
                case 7:
                    // The SNS module is detected by comparing the localized title with the sns
                    // string, and gets the account message without a size.
                    if (title.equals(MigrationCompleteListActivity.this.getResources().getString(StringResources.sns))) {
                        return MigrationCompleteListActivity.this.getString(StringResources.clone_not_supported_account_device);
                    }
                    return MigrationCompleteListActivity.this.getString(StringResources.clone_not_supported_module_device, new Object[]{sizeText, title});
                case 9:
                    return MigrationCompleteListActivity.this.getString(StringResources.clone_data_not_compatible_transfer, new Object[]{sizeText});
                default:
                    return buildFailedSizeText(failSize);
            }
        }

        /**
         * Returns null when no special case applies. wechat_record gets its own detail for any
         * reason. calllog with -3 gets the incompatible-data text instead of the import-failed
         * text that -3 would otherwise produce.
         */
        public final String getSpecialReason(String logicName, int reason, long failSize) {
            if ("wechat_record".equals(logicName)) {
                return MigrationCompleteListActivity.this.getString(StringResources.clone_micromsg_import_fail_detail);
            }
            if ("calllog".equals(logicName) && reason == -3) {
                return MigrationCompleteListActivity.this.getString(StringResources.clone_data_not_compatible_transfer, new Object[]{Formatter.formatFileSize(MigrationCompleteListActivity.this, failSize)});
            }
            return null;
        }

        /**
         * Group type 510 reports unknown failures as version incompatibility; other groups report
         * them as an import failure.
         */
        public final String buildFailedSizeText(long failSize) {
            if (510 == MigrationCompleteListActivity.this.groupType) {
                return MigrationCompleteListActivity.this.getString(StringResources.clone_version_not_compatible, new Object[]{Formatter.formatFileSize(MigrationCompleteListActivity.this, failSize)});
            }
            return MigrationCompleteListActivity.this.getString(StringResources.clone_import_failed_feedback_oversea, new Object[]{Formatter.formatFileSize(MigrationCompleteListActivity.this, failSize)});
        }

        /**
         * When the Wi-Fi mode check passes, the quantity string uses the count for plural choice
         * and as the first argument; otherwise only the formatted size is shown.
         */
        public final String getSelectedSummary(long totalFailByte, int total) {
            String stringBuilder = Formatter.formatFileSize(MigrationCompleteListActivity.this, totalFailByte);
            if (ConnectDataCache.getInstance().isWifiModeValid()) {
                return MigrationCompleteListActivity.this.getResources().getQuantityString(StringIds.clone_selected_num_size, total, new Object[]{Integer.valueOf(total), stringBuilder});
            } else {
                return MigrationCompleteListActivity.this.getString(StringResources.update_version_code, new Object[]{stringBuilder});
            }
        }
    }

    /**
     * One list row; path is null unless the row is a media file failure.
     */
    public static class FailItem {
        public String path;
        public String reason;
        public String title;

        public FailItem(String title, String reason) {
            this.title = title;
            this.reason = reason;
        }

        public FailItem(String title, String reason, String path) {
            this.title = title;
            this.reason = reason;
            this.path = path;
        }
    }

    public static class ViewHolder {
        public DividingLineView divider;
        public TextView path;
        public TextView reason;
        public TextView title;
    }

    @Override
    public String getCustomTitle() {
        return this.groupName;
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        if (this.actionBar != null) {
            this.mTitleViewHelper = new ActionBarHelper(this.actionBar, this);
            String title = getCustomTitle();
            this.mTitleViewHelper.setTitle(title);
            // On EMUI 5.0 it returns after enabling home-as-up, so the custom back icon is only
            // set on other widget versions.
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(4, 4);
                return;
            }
            this.mTitleViewHelper.setStartIcon(true, getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue), this);
        }
    }

    @Override
    public void initData() {
        // The extra was absent or zero, so there is no group to list.
        if (this.groupType == 0) {
            Logger2.error("MigrationCompleteListActivity", "groupType: 0");
            finish();
            return;
        }
        setContentView(LayoutIds.clone_act_fail_list);
        RingUtil.adjustMarginById(this, ResourceIds.migration_setting_layout);
        LinearLayout parentLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.migration_setting_layout);
        parentLayout.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(parentLayout);
        this.mListView = (ListView) ViewUtils.findActivityView(this, ResourceIds.lv_fail_list);
        FailListAdapter adapter = new FailListAdapter();
        // The empty footer is added before setAdapter, and footer dividers are turned off so no
        // divider is drawn above it.
        this.mListView.addFooterView(new View(this), null, true);
        this.mListView.setFooterDividersEnabled(false);
        this.mListView.setAdapter(adapter);
        this.mDisplayMetrics = UiUtil.getDisplayMetrics2(this);
        applyLayoutMargins(this.isLandscape);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Either the platform's icon1 view or the custom left icon acts as back.
            if (id == Resources.getSystem().getIdentifier("icon1", "id", "android")) {
                finish();
            } else if (id == ResourceIds.left_icon) {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The margins are recomputed for the new orientation, because the layout is not rebuilt on
        // a configuration change.
        this.isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyLayoutMargins(this.isLandscape);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, because getCustomTitle and initData depend on
        // these fields. A missing type stays 0 and closes the screen.
        Intent intent = getIntent();
        if (intent != null) {
            this.groupName = IntentHelper.getSafeString(intent, "clickGroupName");
            this.isNormalGroup = IntentHelper.getSafeBoolean(intent, "clickGroupIsNormal", false);
            this.groupType = IntentHelper.getSafeInt(intent, "clickGroupType", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyLayoutMargins(boolean landscape) {
        // The entry type is set to 3 on every call before the inherited margin adjustment is
        // applied to the list.
        this.entryType = 3;
        adjustViewMargins(landscape, this.mListView, this.mDisplayMetrics);
    }
}
