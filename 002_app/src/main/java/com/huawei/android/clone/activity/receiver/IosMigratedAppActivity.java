/*
 * Shows the apps recorded for one migration that were never migrated, lets the user pick some,
 * looks up their store details and hands the picks to the presenter for download. onInitViews
 * turns the cached "not_migrated_app_modules" list into adapter rows, and initData wires the
 * views. The first download press starts an AppSearcher whose result comes back through onProgress
 * and applyAppDetails. A later press goes through startDownload to presenter.downloadApps, whose
 * answer arrives in onMessage. The flags detailsLoaded, pendingDownload and downloadMode carry
 * state between those steps, and onDestroy writes the cached module list back to the migration
 * history record.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwbutton.widget.HwButton;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import clone.adapter.IosMigratedAppAdapter;
import app.clone.IconLoader;
import app.backup2.DialogHelper;
import app.backup2.ProgressModuleCache;
import app.json2.BundleUtils;
import app.util3.EmptyChecks;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.db.DbCommand;
import app.db.MigrateReportDbHelper;
import app.db.VoidDbCommand;
import app.download2.AppDetails;
import app.download2.AppSearcher;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.log.Logger2;
import app.hotspot.MobileDataUtil;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.util2.ClickUtils;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.backup.util.AppAliasUtil;
import app.backup.util.ReportCacheState;
import app.backup.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with the base class through setListener and setResultListener, so the base
 * class calls back into onMessage, onProgress, onFinished and onCancel.
 */
public class IosMigratedAppActivity extends BaseAppListActivity implements View.OnClickListener,
        BaseAppListActivity.MessageListener, BaseAppListActivity.ResultListener {
    /**
     * log tag
     */
    private static final String TAG = "IosMigratedAppActivity";

    public RelativeLayout contentLayout;

    /**
     * Shown in place of contentLayout while the device is offline; its message depends on whether
     * details were already loaded.
     */
    public LinearLayout nonNetworkLayout;

    public TextView nonNetworkText;

    /**
     * Progress overlay shown during detail lookup and download start; initData gives it a null
     * click listener.
     */
    public LinearLayout waitingLayout;

    public TextView waitingText;

    public LinearLayout topLayout;

    public TextView topText;

    public LinearLayout selectAllLayout;

    public HwButton downloadButton;

    public CheckBox checkBoxAll;

    public TextView selectedSizeText;

    /**
     * Assigned in showUnreleasedTipView rather than initData, so the tip view must have been built
     * before anything touches this field.
     */
    public TextView notFoundText;

    /**
     * Size of the current selection, formatted by refreshSelection and later shown in the mobile
     * data dialog.
     */
    public String formattedSize;

    /**
     * Last count computed by refreshSelection; showMobileDataDialog uses it both as the plural
     * quantity and as a format argument.
     */
    public int selectedCount = 0;

    public boolean isNetworkConnected;

    /**
     * Modules treated as not available for download. collectUnreleasedModules seeds it,
     * updateSelectedModule and applyAppDetails trim it, and the wish list link passes it on.
     */
    public List<ProgressModule> unreleasedModules = new ArrayList<>();

    /**
     * Rebuilt by each startDownload call and reused as is when request 15 returns with result 1001
     * while a download is pending.
     */
    public List<AppDetails> downloadList = new ArrayList<>();

    // true once the app details have been loaded
    public boolean detailsLoaded;

    // whether the app details were already loaded when the download button was pressed
    public boolean pendingDownload;

    // app should download mode
    public int downloadMode;

    /**
     * Null until loadAppDetails starts a search. Its getDisplayName maps a package to the name the
     * search used, and markStartDownload checks it for null before use.
     */
    public AppSearcher detailTask;
    public IosMigratedAppAdapter adapter;

    /**
     * Module list read from ProgressModuleCache under "not_migrated_app_modules"; it stays null if
     * the intent carried no extras.
     */
    public List<ProgressModule> notMigratedModules;

    /**
     * One row per module in notMigratedModules, in the same order; buildAppItems only appends to
     * it.
     */
    public List<IosMigratedAppAdapter.AppItem> appItems = new ArrayList<>();

    // db
    public MigrateReportDbHelper historyManager;

    /**
     * Registers this activity as message listener before the base initialisation. If the intent
     * has no extras, neither the record id nor the adapter is set here.
     */
    @Override
    public void onInitViews() {
        setListener(this);
        super.onInitViews();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            migrateRecordId = BundleUtils.getLong(bundle, "migrate_record_id");
            notMigratedModules = ProgressModuleCache.getInstance().getNamedModules(
                    "not_migrated_app_modules");
            // With no cached modules the adapter wraps the empty row list, and no unreleased
            // modules are collected.
            if (EmptyChecks.isCollectionEmpty(notMigratedModules)) {
                adapter = new IosMigratedAppAdapter(this, appItems);
            } else {
                collectUnreleasedModules(notMigratedModules);
                buildAppItems();
                adapter = new IosMigratedAppAdapter(this, appItems);
            }
        }
    }

    /**
     * Receives the presenter's answer to downloadApps. A List payload is read as the packages
     * whose download started, and those rows are greyed before the overlay is hidden.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        Logger2.infoArgs(TAG, "has start download : ", msg.obj.toString());
        Object obj = msg.obj;
        if (obj instanceof List) {
            handleDownloadResult((List) obj);
        }
        waitingLayout.setVisibility(View.GONE);
        // Mode 0 keeps the user on the list through notifyAppListReady; any other mode, such as 4
        // from the dialog's second button, closes the activity.
        if (downloadMode == 0) {
            notifyAppListReady();
        } else {
            finish();
        }
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        // The back drawable is loaded even when the WidgetBuilder check leads to the platform
        // home-as-up option, which leaves it unused.
        Drawable drawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);

        if (this.actionBar != null) {
            ActionBarHelper actionBar = new ActionBarHelper(this.actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                        ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                actionBar.setStartIcon(true, drawable, this);
            }
            actionBar.setTitle(getResources().getString(
                    StringResources.old_phone_apps_title_device));
        }
    }

    /**
     * Dialog id 538 is the one showMobileDataDialog passes, so both of its buttons land here. Each
     * button picks a download mode and then starts the download.
     */
    @Override
    public void onButtonClick(int id, View view, int which) {
        switch (id) {
            case 538:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    downloadMode = 0;
                } else {
                    downloadMode = 4;
                }
                startDownload();
                break;
            default:
                Logger2.infoArgs(TAG, "wrong id in processDialog ", id);
                break;
        }
    }

    /**
     * Each branch of this method either finishes the activity, restores the list view, or
     * continues the flow that onDownloadButtonClick began.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debugArgs(TAG, "onActivityResult:", requestCode, "-", resultCode);

        // For request 100, connectivity is re-read. If a download was pending or the device is
        // still offline, only the normal view and button label are restored and the pending flag
        // is cleared, so the user has to press again.
        if (requestCode == 100) {
            isNetworkConnected = UiUtil.isNetworkConnected(this);
            if (pendingDownload || !isNetworkConnected) {
                pendingDownload = false;
                contentLayout.setVisibility(View.VISIBLE);
                nonNetworkLayout.setVisibility(View.GONE);
                downloadButton.setText(getString(StringResources.download_install));
                return;
            }

            // Online without a pending download, details are loaded, but only if the presenter
            // reports consent.
            if (presenter.hasConsentAgreement()) {
                showDownloadingState();
                waitingText.setText(getString(StringResources.clone_app_fail_check));
                waitingLayout.setVisibility(View.VISIBLE);
                loadAppDetails();
            }
        } else if (requestCode == 15) {
            // For request 15, result 1001 continues the interrupted step: a pending download goes
            // straight to the presenter with the saved list and mode, otherwise details are looked
            // up. Result 1002 closes the screen only when nothing was pending.
            if (resultCode == 1001) {
                if (pendingDownload) {
                    waitingText.setText("");
                    waitingLayout.setVisibility(View.VISIBLE);
                    presenter.downloadApps(downloadList, downloadMode);
                } else {
                    waitingText.setText(getString(StringResources.clone_app_fail_check));
                    waitingLayout.setVisibility(View.VISIBLE);
                    showDownloadingState();
                    loadAppDetails();
                }
            } else if (resultCode == 1002) {
                if (!pendingDownload) {
                    finish();
                }
            } else {
                Logger2.debug(TAG, "onActivityResult: unKnown");
            }
        } else if (requestCode == 12305) {
            finish();
        } else {
            Logger2.debug(TAG, "onActivityResult: unKnown");
        }
    }

    /**
     * Routes clicks from the select-all box, the download button and both possible back icons: the
     * system "icon1" id or the custom left icon.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int viewId = v.getId();
        if (viewId == ResourceIds.check_box_all) {
            selectAll(checkBoxAll.isChecked());
        } else if (viewId == ResourceIds.download_install_botton) {
            onDownloadButtonClick();
        } else if (v.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android") ||
                v.getId() == ResourceIds.left_icon) {
            finish();
        } else {
            Logger2.info(TAG, "unknown view id.");
        }
    }

    /**
     * After the base setup, this resets the content view, computes the initial count and size
     * summary, and applies large-font text limits.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDownloadingState();
        refreshSelection();
        adjustTextLayout();
    }

    /**
     * Re-reads the cached module list, which markStartDownload may have flagged, and persists it.
     * historyManager is created here because both background database commands dereference it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        List<ProgressModule> notMigratedAppModules = ProgressModuleCache.getInstance()
                .getNamedModules("not_migrated_app_modules");
        historyManager = new MigrateReportDbHelper(this);
        saveNotMigratedModules(notMigratedAppModules);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called when the download start times out; it only hides the overlay and leaves the selection
     * unchanged.
     */
    @Override
    public void onFinished() {
        Logger2.info(TAG, "start download time out.");
        waitingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {
        waitingLayout.setVisibility(View.GONE);
    }

    /**
     * Entry point for the AppSearcher result started in loadAppDetails.
     */
    @Override
    public void onProgress(Message msg) {
        if (msg == null) {
            return;
        }
        handleAppDetailsMessage(msg);
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.ios_migrated_app_activity);
        RingUtil.adjustMarginById(this, ResourceIds.old_phone_select_fragment);

        contentLayout = ViewUtils.findActivityView(this, ResourceIds.unmigrated_app_content);
        nonNetworkLayout = ViewUtils.findActivityView(this, ResourceIds.non_network_content);
        nonNetworkText = ViewUtils.findActivityView(this, ResourceIds.tv_net_disconnect);
        waitingLayout = ViewUtils.findActivityView(this, ResourceIds.ll_waiting);
        // Setting a listener, even a null one, makes the view clickable, so the overlay takes taps
        // on its own area while it is visible.
        waitingLayout.setOnClickListener(null);
        waitingText = ViewUtils.findActivityView(this, ResourceIds.tv_waiting_tip);
        topLayout = ViewUtils.findActivityView(this, ResourceIds.ll_unmigrated_app_top);

        topText = ViewUtils.findActivityView(this, ResourceIds.tv_unmigrated_app_top);
        selectAllLayout = ViewUtils.findActivityView(this, ResourceIds.ll_select_all_app);

        // Must run after setContentView. It also builds the unreleased tip, which assigns
        // notFoundText.
        initViews();

        downloadButton = ViewUtils.findActivityView(this, ResourceIds.download_install_botton);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Collects the packages that are still worth searching for: checked, not installed, and not
     * reported by isModuleDownloading. Example: rows A unchecked, B installed and C checked but
     * missing give a search list of [C].
     */
    private void loadAppDetails() {
        // Nothing to look up: the overlay is hidden and the button disabled, while detailsLoaded
        // stays false.
        if (EmptyChecks.isCollectionEmpty(notMigratedModules)
                || EmptyChecks.isCollectionEmpty(appItems)) {
            waitingLayout.setVisibility(View.GONE);
            downloadButton.setEnabled(false);
            return;
        }

        List<String> packages = IconLoader.getInstalledPackages(this);
        List<String> lostList = new ArrayList<>();
        for (IosMigratedAppAdapter.AppItem item : appItems) {
            String pkg = item.getAppInfo().getPkgName();
            if (!item.isChecked() || AppAliasUtil.isPackageInstalled(packages, pkg)
                    || isModuleDownloading(notMigratedModules, pkg, detailTask)) {
                continue;
            }
            lostList.add(pkg);
        }

        // Every checked app is already installed or downloading, so the screen switches to the
        // loaded state with all rows greyed and no search is started.
        if (EmptyChecks.isCollectionEmpty(lostList)) {
            downloadButton.setEnabled(false);
            adapter.notifyDataSetChanged();
            waitingLayout.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            notFoundText.setVisibility(View.GONE);
            detailsLoaded = true;
            adapter.setGrayDisplay(true);
            return;
        }
        // The search reports through the base class's ResultHandler, which leads to onProgress and
        // then handleAppDetailsMessage.
        setResultListener(this);
        final ResultHandler handler = new ResultHandler();
        detailTask = new AppSearcher(this, handler, lostList, appProcessor);
        detailTask.search();
    }

    /**
     * update app list after loaddetails
     *
     * @param appDetailsList details that were found, keyed by package
     */
    private void applyAppDetails(HashMap<String, AppDetails> appDetailsList) {
        List<String> packages = IconLoader.getInstalledPackages(this);

        List<ProgressModule> removeList = new ArrayList<>();
        // Installed or already downloading apps are dropped from unreleasedModules first, so they
        // are never counted in the not-found tip.
        for (ProgressModule module : unreleasedModules) {
            String pkg = module.getLogicName();
            if (AppAliasUtil.isPackageInstalled(packages, pkg)
                    || isModuleDownloading(notMigratedModules, pkg, detailTask)) {
                removeList.add(module);
            }
        }
        unreleasedModules.removeAll(removeList);

        for (AppDetails appDetails : appDetailsList.values()) {
            String pkgName = appDetails.getPkgName();
            for (IosMigratedAppAdapter.AppItem item : appItems) {
                // A found package can match a row either by the row's own package or by the
                // display name the search used for it.
                String originPkg = detailTask.getDisplayName(item.getAppInfo().getPkgName());
                if (pkgName.equals(item.getAppInfo().getPkgName())
                        || pkgName.equals(originPkg)) {
                    item.setAppInfo(appDetails);
                    break;
                }
            }

            // A module with found details counts as released. Example: unreleased {A, B} with
            // details only for A leaves {B}, and B's row is then unchecked and disabled.
            int index = findModuleIndex(unreleasedModules, appDetails.getPkgName(),
                    detailTask);
            if (index != -1) {
                unreleasedModules.remove(index);
            }
        }

        for (ProgressModule module : unreleasedModules) {
            for (IosMigratedAppAdapter.AppItem item : appItems) {
                if (module.getLogicName().equals(item.getAppInfo().getPkgName())) {
                    item.setChecked3(false);
                    item.setEnabled3(false);
                    item.getAppInfo().setGreyDisplayType(9);
                    break;
                }
            }
        }

        updateUnreleasedTip();
        // This pass runs after the unreleased pass, so an installed app ends with grey type 2 even
        // if it was also marked 9.
        for (IosMigratedAppAdapter.AppItem item : appItems) {
            if (AppAliasUtil.isPackageInstalled(packages, item.getAppInfo().getPkgName())) {
                item.setChecked3(false);
                item.setEnabled3(false);
                item.getAppInfo().setGreyDisplayType(2);
            }
        }
        adapter.refreshList(appItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * refresh app count and total size
     */
    private void refreshSelection() {
        long totalSize = 0;
        // Local count shadows the field until it is copied at the end.
        int selectedCount = 0;
        boolean isAllChecked = true;
        boolean enabledEmpty = true;
        for (IosMigratedAppAdapter.AppItem item : appItems) {
            if (!item.isEnabled()) {
                continue;
            }
            if (!item.isChecked()) {
                isAllChecked = false;
            } else {
                if (EmptyChecks.isCollectionEmpty(item.getChildren())) {
                    totalSize += item.getAppInfo().getApkSize();
                    selectedCount++;
                } else {
                    for (IosMigratedAppAdapter.AppItem childItem : item.getChildren()) {
                        if (!childItem.isEnabled()) {
                            continue;
                        }
                        if (!childItem.isChecked()) {
                            isAllChecked = false;
                        } else {
                            totalSize += childItem.getAppInfo().getApkSize();
                            selectedCount++;
                        }
                    }
                }
            }
            // Reached only for enabled rows, so enabledEmpty stays true only when every row is
            // disabled.
            enabledEmpty = false;
        }
        this.selectedCount = selectedCount;
        formattedSize = Formatter.formatFileSize(this, totalSize);
        refreshSelectionView(isAllChecked, selectedCount, enabledEmpty, totalSize);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Before details load, it shows only the total row count and enables the button if any row is
     * enabled. After loading, it shows the tip, select-all state and selected size.
     */
    private void refreshSelectionView(boolean isAllChecked, int selectedCount, boolean enabledEmpty,
                                      long totalSize) {
        if (!detailsLoaded) {
            selectAllLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            String text = getResources().getQuantityString(
                    StringIds.ios_app_total_num,
                    appItems.size(), appItems.size());
            topText.setText(text);
            downloadButton.setEnabled(!enabledEmpty);
            return;
        }
        selectAllLayout.setVisibility(View.VISIBLE);
        // Device type 2 picks a different header tip from every other type.
        if (DataCache.getInstance().getPrimaryInfo().getDeviceType() == 2) {
            topText.setText(getString(StringResources.old_phone_apps_tip));
        } else {
            topText.setText(getString(StringResources.app_found_tip));
        }
        checkBoxAll.setChecked(isAllChecked);
        if (selectedCount == 0) {
            selectedSizeText.setText(getString(StringResources.select_all));
            // isAllChecked stays true when no row is enabled, so the select-all box is disabled
            // only when there is nothing left to select.
            if (isAllChecked && enabledEmpty) {
                checkBoxAll.setEnabled(false);
            }
            if (detailsLoaded) {
                downloadButton.setEnabled(false);
            }
        } else {
            String sizeStr = Formatter.formatFileSize(this, totalSize);
            selectedSizeText.setText(getString(StringResources.unmigrated_app_full_select,
                    sizeStr));
            downloadButton.setEnabled(true);
        }
    }

    /**
     * Mirrors a selection change into unreleasedModules, but only before details have loaded, for
     * the first module whose logic name equals pkg.
     */
    private void updateSelectedModule(String pkg, boolean checked) {
        if (detailsLoaded || EmptyChecks.isCollectionEmpty(notMigratedModules)) {
            return;
        }

        for (ProgressModule module : notMigratedModules) {
            if (!pkg.equals(module.getLogicName())) {
                continue;
            }

            if (checked) {
                unreleasedModules.add(module);
            } else {
                unreleasedModules.remove(module);
            }
            break;
        }
    }

    /**
     * Flags the first module not yet started whose logic name or search display name equals
     * downloadApp. Modules that are already started are skipped, so each call flags at most one
     * module.
     */
    private void markStartDownload(List<ProgressModule> appModules, String downloadApp) {
        if (EmptyChecks.isCollectionEmpty(appModules)) {
            Logger2.error(TAG, "appModules is null");
            return;
        }
        for (ProgressModule module : appModules) {
            String moduleAlias = "";
            if (detailTask != null) {
                moduleAlias = detailTask.getDisplayName(module.getLogicName());
            }
            if (module.isStartDownload()) {
                continue;
            }
            if (downloadApp.equals(module.getLogicName()) || downloadApp.equals(moduleAlias)) {
                module.setStartDownload(true);
                break;
            }
        }
    }

    /**
     * For each checked row whose package or display name appears in the result, flags its cached
     * module and disables the row with grey type 10. Checked children are disabled when the parent
     * package appears.
     */
    private void handleDownloadResult(List<String> downloadResult) {
        if (EmptyChecks.isCollectionEmpty(downloadResult)) {
            Logger2.info(TAG, "download result is empty.");
            return;
        }

        List<ProgressModule> appModules = ProgressModuleCache.getInstance().getNamedModules(
                "not_migrated_app_modules");
        for (IosMigratedAppAdapter.AppItem item : appItems) {
            String pkg = item.getAppInfo().getPkgName();
            if (item.isChecked()
                    && (downloadResult.contains(pkg) || downloadResult.contains(detailTask
                    .getDisplayName(pkg)))) {
                markStartDownload(appModules, pkg);
                item.setEnabled3(false);
                item.getAppInfo().setGreyDisplayType(10);
            }
            if (!EmptyChecks.isCollectionEmpty(item.getChildren())) {
                for (IosMigratedAppAdapter.AppItem childItem : item.getChildren()) {
                    String childPkg = item.getAppInfo().getPkgName();
                    if (childItem.isChecked()
                            && downloadResult.contains(item.getAppInfo().getPkgName())) {
                        markStartDownload(appModules, childPkg);
                        childItem.setEnabled3(false);
                    }
                }
            }

        }
        refreshSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * The not-found tip appears only when some modules are unreleased and the special clone mode
     * is off; nothing here hides it again.
     */
    private void updateUnreleasedTip() {
        if (EmptyChecks.isCollectionNotEmpty(unreleasedModules) && !DataCache.getInstance()
                .isCloneModeSpecial()) {
            showUnreleasedTipView();
            notFoundText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the selection count and size from the last refreshSelection. Both buttons report back
     * to onButtonClick with id 538, and no dialog is shown if the tip view cannot be found.
     */
    private void showMobileDataDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(LayoutIds.dialog_mobile_data_donwload_tip, null);
        TextView tv = (TextView) ViewUtils.findChildView(view, ResourceIds.tv_mobile_data_download_tip);
        if (tv == null) {
            return;
        }
        tv.setText(ResourceUtil.getQuantityStringById(this,
                StringIds.clone_mobile_data_download_tip, selectedCount, selectedCount,
                formattedSize));

        DialogHelper.showCustomMessageDialog(
                this,
                getString(StringResources.mobile_data_download_remind),
                view,
                getString(StringResources.install_directly),
                getString(StringResources.mobile_data_close_dialog_confirm_new),
                this,
                538, false, false);
    }

    /**
     * Queues every checked row that isModuleDownloading does not report. Without presenter consent
     * nothing happens, and an empty queue just returns to the ready list.
     */
    private void startDownload() {
        downloadList = new ArrayList<>();
        for (IosMigratedAppAdapter.AppItem item : appItems) {
            if (!item.isChecked()) {
                continue;
            }
            if (!isModuleDownloading(notMigratedModules, item.getAppInfo().getPkgName(),
                    detailTask)) {
                downloadList.add(item.getAppInfo());
            }
        }
        if (presenter.hasConsentAgreement()) {
            if (EmptyChecks.isCollectionEmpty(downloadList)) {
                notifyAppListReady();
            } else {
                waitingText.setText("");
                waitingLayout.setVisibility(View.VISIBLE);
                // The blank text shows the overlay without a tip; the outcome comes back through
                // onMessage.
                presenter.downloadApps(downloadList, downloadMode);
            }
        }
    }

    /**
     * Used on the first press, before details exist: it looks up details instead of downloading.
     * Without consent it only logs.
     */
    private void checkConsentAndDownload() {
        if (!presenter.hasConsentAgreement()) {
            Logger2.info(TAG, "no consent agreement");
            return;
        }
        if (!detailsLoaded) {
            waitingText.setText(getString(StringResources.clone_app_fail_check));
            waitingLayout.setVisibility(View.VISIBLE);
            loadAppDetails();
        } else {
            startDownload();
        }
    }

    /**
     * Runs on a background command and stores the whole record as Gson JSON under migrateRecordId.
     */
    private void saveHistory(final MigrationHistoryModule record) {
        new VoidDbCommand() {
            @Override
            public Void runInBackground() {
                historyManager.exportReportJson(IosMigratedAppActivity.this, migrateRecordId,
                        new Gson().toJson(record));
                return null;
            }
        }.execute();
    }

    /**
     * Loads the history row in the background, then stores the module list as JSON in its
     * not-migrated field and saves it. A missing row or a null list means nothing is written.
     */
    private void saveNotMigratedModules(final List<ProgressModule> modules) {
        new DbCommand<MigrationHistoryModule>() {
            @Override
            public MigrationHistoryModule runInBackground() {
                return historyManager.getMigrationHistory(migrateRecordId);
            }

            @Override
            public void onResult(MigrationHistoryModule history) {
                if (history == null || modules == null) {
                    return;
                }
                Gson gson = new Gson();
                // The copy into a plain ArrayList is what Gson serialises as the JSON array.
                ArrayList modeList = new ArrayList(modules);
                String notMigratedAppModulesJson = gson.toJson(modeList);
                history.setNotMigratedAppModules(notMigratedAppModulesJson);
                saveHistory(history);
            }
        }.execute();
    }

    /**
     * Undoes the offline state. Resetting the label matters because onDownloadButtonClick compares
     * the button text to decide whether to open network settings.
     */
    private void showDownloadingState() {
        contentLayout.setVisibility(View.VISIBLE);
        nonNetworkLayout.setVisibility(View.GONE);
        downloadButton.setText(getString(StringResources.download_install));
    }

    /**
     * Builds one row per cached module with its name, package and icon. An installed app starts
     * disabled with grey type 2; any other module starts enabled, with grey type 10 if its
     * download was already started, otherwise the module's own grey type.
     */
    public final void buildAppItems() {
        List<String> packages = IconLoader.getInstalledPackages(this);
        for (ProgressModule module : notMigratedModules) {
            boolean isEnableForAppItem = false;
            AppDetails appDetails = new AppDetails();
            appDetails.setGreyDisplayType(module.getGreyDisplayAppType());

            if (AppAliasUtil.isPackageInstalled(packages, module.getLogicName())) {
                appDetails.setGreyDisplayType(2);
            } else if (module.isStartDownload()) {
                appDetails.setGreyDisplayType(10);
                isEnableForAppItem = true;
            } else {
                Logger2.debug(TAG, "other grey display reason");
                isEnableForAppItem = true;
            }
            appDetails.setAppName(module.getAppName());
            appDetails.setPkgName(module.getLogicName());
            appDetails.setLogoPath(module.getDrawable());
            IosMigratedAppAdapter.AppItem appItem =
                    new IosMigratedAppAdapter.AppItem(appDetails, isEnableForAppItem);
            appItems.add(appItem);
        }
    }

    /**
     * In the special clone mode every module counts as unreleased; otherwise only modules of type
     * 507 or 510 do. Example: types [507, 300, 510] add the first and third.
     */
    private void collectUnreleasedModules(List<ProgressModule> modules) {
        if (DataCache.getInstance().isCloneModeSpecial()
                && EmptyChecks.isCollectionNotEmpty(modules)) {
            unreleasedModules.addAll(modules);
            return;
        }
        for (ProgressModule module : modules) {
            if (module.getType() != 507
                    && module.getType() != 510) {
                continue;
            }
            unreleasedModules.add(module);
        }
    }

    /**
     * Marks details as loaded before inspecting the payload, so a payload of any other type leaves
     * the overlay as it was but still switches row clicks on.
     */
    private void handleAppDetailsMessage(Message msg) {
        detailsLoaded = true;
        adapter.setGrayDisplay(true);
        topLayout.setVisibility(View.VISIBLE);
        Object appDetailsList = BundleUtils.getObject(msg.getData(), "appDetailsList");
        if (appDetailsList instanceof ReportCacheState) {
            HashMap<String, AppDetails> appDetailsListTmp =
                    ((ReportCacheState) appDetailsList).getCacheEntries();
            // An empty result means no app was found: every remaining unreleased module greys its
            // row and the download button stays off.
            if (EmptyChecks.isMapEmpty(appDetailsListTmp)) {
                waitingLayout.setVisibility(View.GONE);
                updateUnreleasedTip();
                selectAllLayout.setVisibility(View.GONE);
                applyAppDetails(appDetailsListTmp);
                adapter.notifyDataSetChanged();
                downloadButton.setEnabled(false);
            } else {
                applyAppDetails(appDetailsListTmp);
                adapter.notifyDataSetChanged();
                refreshSelection();
                waitingLayout.setVisibility(View.GONE);
                downloadButton.setEnabled(true);
                checkBoxAll.setEnabled(true);
            }
        }
    }

    /**
     * Acts on the button's current label and on detailsLoaded. It opens network settings, shows
     * the offline panel, looks up details, asks about mobile data, or downloads.
     */
    private void onDownloadButtonClick() {
        if (ClickUtils.isFastClick()) {
            Logger2.info(TAG, "download app fast click");
            return;
        }

        // The label doubles as state: it reads check_net_setting only after an offline press has
        // switched it.
        if (getString(StringResources.check_net_setting).equals(downloadButton.getText().toString())) {
            openNetSettings();
            return;
        }

        // Recorded before the network check so onActivityResult knows whether this press was a
        // download or a lookup.
        pendingDownload = detailsLoaded;
        isNetworkConnected = UiUtil.isNetworkConnected(this);
        if (!isNetworkConnected) {
            contentLayout.setVisibility(View.GONE);
            if (detailsLoaded) {
                nonNetworkText.setText(getString(StringResources.alert_net_disconnect));
            } else if (DataCache.getInstance().getPrimaryInfo().getDeviceType() == 2) {
                nonNetworkText.setText(getString(StringResources.non_networked_tip_for_common_app));
            } else {
                nonNetworkText.setText(getString(StringResources.non_networked_tip));
            }
            nonNetworkLayout.setVisibility(View.VISIBLE);
            notFoundText.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
            downloadButton.setText(getString(StringResources.check_net_setting));
        } else {
            // When isWifiNetworkActive returns true and details are loaded, the user is asked
            // first through the dialog; otherwise the download starts directly.
            boolean useMobileData = MobileDataUtil.isWifiNetworkActive(this);
            Logger2.infoArgs(TAG, "app download use mobile data: ", Boolean.valueOf(useMobileData));
            if (!detailsLoaded) {
                checkConsentAndDownload();
            } else if (useMobileData) {
                showMobileDataDialog();
            } else {
                startDownload();
            }
        }
    }

    /**
     * Applies the select-all state to every enabled row and its enabled children. Before details
     * load, it also adds or removes the matching unreleased modules.
     */
    private void selectAll(boolean isChecked) {
        for (IosMigratedAppAdapter.AppItem item : appItems) {
            if (!item.isEnabled()) {
                continue;
            }
            item.setChecked3(isChecked);
            updateSelectedModule(item.getAppInfo().getPkgName(), isChecked);
            if (EmptyChecks.isCollectionEmpty(item.getChildren())) {
                continue;
            }
            for (IosMigratedAppAdapter.AppItem childItem : item.getChildren()) {
                if (!childItem.isEnabled()) {
                    continue;
                }
                childItem.setChecked3(isChecked);
            }
        }
        refreshSelection();
    }

    /**
     * Puts a clickable span over the first occurrence of the wish list text inside the plural tip.
     * The click passes unreleasedModules as it is at that moment, and notFoundText is looked up
     * again on every call.
     */
    private void showUnreleasedTipView() {
        String appNotFoundStr = getString(StringResources.add_to_wish_list_tip);
        String appNotFoundTip = getResources().getQuantityString(
                StringIds.not_released_app_tip, unreleasedModules.size(), unreleasedModules.size(),
                appNotFoundStr);
        SpannableString spannableNotFoundTip = new SpannableString(appNotFoundTip);
        int startLen = appNotFoundTip.indexOf(appNotFoundStr);
        int endLen = startLen + appNotFoundStr.length();
        ClickableLinkSpan appNotFoundSpan =
                new ClickableLinkSpan(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAppWishList(unreleasedModules);
                    }
                });
        spannableNotFoundTip.setSpan(appNotFoundSpan, startLen, endLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notFoundText = ViewUtils.findActivityView(this, ResourceIds.tv_not_find_app);
        notFoundText.setText(spannableNotFoundTip);
        notFoundText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        notFoundText.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * Attaches whatever adapter onInitViews created and builds the tip view, which is what first
     * assigns notFoundText.
     */
    private void initViews() {
        checkBoxAll = ViewUtils.findActivityView(this, ResourceIds.check_box_all);
        UiUtil.setCheckBoxStyle(checkBoxAll, this);
        checkBoxAll.setOnClickListener(this);
        selectedSizeText = ViewUtils.findActivityView(this,
                ResourceIds.unmigrated_app_selected_size);
        ListView listView = ViewUtils.findActivityView(this,
                ResourceIds.ios_migrated_app_list_view);
        listView.setAdapter(adapter);
        showUnreleasedTipView();
    }

    /**
     * Applies only at font scales exactly 3.2 or 2.0, enlarging the header text and capping both
     * texts at two lines with an end ellipsis.
     */
    public final void adjustTextLayout() {
        if (UiUtil.getFontScale(this) == 3.2f || UiUtil.getFontScale(this) == 2.0f) {
            UiUtil.setTextsScaleXLarge(this, topText);
            topText.setMaxLines(2);
            topText.setEllipsize(TextUtils.TruncateAt.END);
            notFoundText.setMaxLines(2);
            notFoundText.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Toggles one row's check state from the list and refreshes the summary; position and list are
     * captured when the listener is made.
     */
    public class AppItemClickListener implements View.OnClickListener {
        public int position;

        public List<IosMigratedAppAdapter.AppItem> items;

        public AppItemClickListener(int position, List<IosMigratedAppAdapter.AppItem> items) {
            this.position = position;
            this.items = items;
        }

        @Override
        public void onClick(View v) {
            // The bound is taken from appItems while the lookup uses items, so the two lists are
            // expected to hold the same rows.
            if (position >= appItems.size() || position < 0) {
                return;
            }

            // Rows cannot be toggled until the detail lookup has delivered a result.
            if (!detailsLoaded) {
                return;
            }
            IosMigratedAppAdapter.AppItem item = items.get(position);
            item.setChecked3(!item.isChecked());
            updateSelectedModule(item.getAppInfo().getPkgName(), item.isChecked());
            refreshSelection();
            adapter.notifyDataSetChanged();
        }
    }

}
