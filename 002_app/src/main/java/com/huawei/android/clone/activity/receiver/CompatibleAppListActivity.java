/*
 * Shows the apps handed over in the "compatible_app_list" intent extra as a checklist and lets the
 * user download and install them through the inherited presenter. The screen has two phases,
 * switched by detailsLoaded. First, the checked apps that are neither installed nor downloading
 * are looked up with AppSearcher. Then the found details replace the placeholder rows, unfound
 * apps are greyed out, and the download button starts presenter.downloadApps, asking first about
 * mobile data. notMigratedModules is shared by the selection, search and wish-list code. The
 * not-migrated lists are written to the migration report database through MigrateReportDbHelper,
 * once when the views are set up and again in onDestroy.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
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
import app.backup.util.AppAliasUtil;
import app.backup.util.ReportCacheState;
import app.backup.util.ResourceUtil;
import app.backup2.DialogHelper;
import app.backup2.ProgressModuleCache;
import app.clone.IconLoader;
import clone.adapter.CompatibleAppAdapter;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.db.DbCommand;
import app.db.MigrateReportDbHelper;
import app.db.VoidDbCommand;
import app.download2.AppDetails;
import app.download2.AppSearcher;
import app.hotspot.MobileDataUtil;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;
import app.util2.ClickUtils;
import app.util3.EmptyChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives several kinds of callback on the same object. MessageListener callbacks (onMessage,
 * onCancel, onFinished) carry download progress, ResultListener's onProgress carries search
 * results, and onButtonClick comes from the mobile-data dialog. It also acts as the click listener
 * for the select-all box, the download button and the back icon.
 */
public class CompatibleAppListActivity extends BaseAppListActivity implements View.OnClickListener,
    BaseAppListActivity.MessageListener, BaseAppListActivity.ResultListener {
    public CheckBox checkBoxAll;

    public TextView selectedSizeText;

    public TextView unmigratedAppTopText;

    public LinearLayout unmigratedAppTopLayout;

    public TextView netDisconnectText;

    public TextView waitingTipText;

    public LinearLayout waitingLayout;

    public LinearLayout selectAllLayout;

    public HwButton downloadInstallButton;

    public RelativeLayout unmigratedAppContent;

    public LinearLayout nonNetworkContent;

    /**
     * Copy of detailsLoaded taken when the download button is pressed. onActivityResult uses it to
     * choose between starting the stored download (true) and running the details search (false).
     */
    public boolean pendingNetworkDownload;

    public TextView notFindAppText;

    /**
     * Assigned on a background thread by saveMigrationRecord, or in onDestroy if still null.
     * saveMigrationHistory reads it and must run after one of those.
     */
    public MigrateReportDbHelper migrationHelper;

    /**
     * Modules from the intent extra. Each becomes one adapter row in buildAdapterItems. Stays
     * empty when the extra is missing or not an ArrayList.
     */
    public List<ProgressModule> compatibleModules = new ArrayList<>();

    /**
     * Modules still counted as not found. Seeded by addInitialSelection and narrowed by
     * applyAppDetails. Its size is the count in the not-found tip, and its contents are what the
     * wish-list link sends.
     */
    public List<ProgressModule> notMigratedModules = new ArrayList<>();

    /**
     * list on download state
     */
    public List<AppDetails> downloadAppInfos = new ArrayList<>();

    /**
     * 0 keeps the screen open after a download starts (onMessage calls notifyAppListReady). 4,
     * chosen with the dialog's non-positive button, makes onMessage finish the activity.
     */
    public int downloadMode = 0;

    /**
     * Selected app count and its formatted total size, cached by updateSelectionSummary for the
     * text of the mobile-data dialog.
     */
    public int appCount;

    public String formattedAppSize;

    /**
     * The same list object is given to the adapter in onInitViews, so changing an item here
     * changes the row shown once notifyDataSetChanged runs.
     */
    public List<CompatibleAppAdapter.CompatibleAppItem> adapterItems = new ArrayList<>();

    /**
     * False during the search phase and true once a search result arrives, or once
     * requestAppDetails finds nothing to search. Row clicks, setModuleSelected and
     * updateSelectionView all branch on it.
     */
    public boolean detailsLoaded;

    public CompatibleAppAdapter adapter;

    /**
     * Created by requestAppDetails. Maps a package name to a display name so that search results
     * and download results can match rows by either name.
     */
    public AppSearcher nameResolver;

    /**
     * Row click handler bound to a fixed position in a given item list. It only toggles a row
     * after details are loaded.
     */
    public class CompatibleAppClickListener implements View.OnClickListener {
        public int position;

        public List<CompatibleAppAdapter.CompatibleAppItem> items;

        public CompatibleAppClickListener(int position, List<CompatibleAppAdapter.CompatibleAppItem> items) {
            this.position = position;
            this.items = items;
        }

        @Override
        public void onClick(View view) {
            // Ignores positions outside the list, for example when it is bound to a shorter list
            // than the current one.
            if (position >= items.size() || position < 0) {
                return;
            }
            if (!detailsLoaded) {
                return;
            }

            // Flips the row's check state. The module list and the summary bar are then brought
            // into line with it, and the list is redrawn.
            CompatibleAppAdapter.CompatibleAppItem item = items.get(position);
            item.setChecked2(!item.isChecked());
            setModuleSelected(item.getAppInfo().getPkgName(), item.isChecked());
            updateSelectionSummary();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps notMigratedModules in step with a checkbox, but only in the search phase and only when
     * there are modules. Only the first module whose logic name matches is affected. Checking
     * appends that module again even if it is already present, and unchecking removes one
     * occurrence.
     */
    public final void setModuleSelected(String logicName, boolean isChecked) {
        if (detailsLoaded || EmptyChecks.isCollectionEmpty(compatibleModules)) {
            return;

        }

        for (ProgressModule progressModule : compatibleModules) {
            if (!logicName.equals(progressModule.getLogicName())) {
                continue;
            }

            if (isChecked) {
                notMigratedModules.add(progressModule);
            } else {
                notMigratedModules.remove(progressModule);
            }
            break;
        }
    }

    /**
     * Walks the enabled rows and works out three values. The all-checked flag is true only if
     * every enabled row is checked, and for a checked parent, every enabled child too. The
     * selected count and total apk size come from checked leaf rows, or from a checked parent's
     * checked children and never the parent itself. Example: enabled leaves of 10 MB checked and 5
     * MB unchecked give all-checked false, count 1 and size 10 MB.
     */
    public final void updateSelectionSummary() {
        long size = 0L;
        boolean isChecked = true;
        int appNum = 0;
        boolean isUnChecked = true;
        for (CompatibleAppAdapter.CompatibleAppItem item : adapterItems) {
            if (!item.isEnabled()) {
                continue;
            }

            // An unchecked parent only clears the all-checked flag; its children are not looked
            // at.
            if (!item.isChecked()) {
                isChecked = false;
            } else if (EmptyChecks.isCollectionEmpty(item.getChildren())) {
                size += item.getAppInfo().getApkSize();
                appNum++;
            } else {
                for (CompatibleAppAdapter.CompatibleAppItem childItem : item.getChildren()) {
                    if (!childItem.isEnabled()) {
                        continue;
                    }

                    if (!childItem.isChecked()) {
                        isChecked = false;
                    } else {
                        size += childItem.getAppInfo().getApkSize();
                        appNum++;
                    }
                }
            }
            // Cleared for every enabled top-level row, checked or not. So isUnChecked stays true
            // only when no row is enabled.
            isUnChecked = false;
        }

        // Cached for showMobileDataDialog, which shows the most recent summary.
        appCount = appNum;
        String appSize = Formatter.formatFileSize(this, size);
        formattedAppSize = appSize;
        updateSelectionView(isChecked, appNum, isUnChecked, size);
        BaseAdapter baseAdapter = adapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Search phase: shows only a tip with the plural row count, and enables the button when any
     * row is enabled. Loaded phase: shows the select-all bar, the check state and either the
     * selected size or the plain select-all label.
     */
    public final void updateSelectionView(boolean isChecked, int appNum, boolean isUnChecked, long size) {
        if (!detailsLoaded) {
            selectAllLayout.setVisibility(View.GONE);
            unmigratedAppTopLayout.setVisibility(View.VISIBLE);
            int appCount = adapterItems.size();
            String str = getResources().getQuantityString(StringIds.clone_compatible_app_tip, appCount, appCount);
            unmigratedAppTopText.setText(str);
            // In this phase the button starts the details search, so it only needs some enabled
            // row, not a checked one.
            downloadInstallButton.setEnabled(!isUnChecked);
            return;
        }

        selectAllLayout.setVisibility(View.VISIBLE);
        if (DataCache.getInstance().getPrimaryInfo().getDeviceType() == 2) {
            unmigratedAppTopText.setText(getString(StringResources.old_phone_apps_tip));
        } else {
            unmigratedAppTopText.setText(getString(StringResources.app_found_tip));
        }
        checkBoxAll.setChecked(isChecked);
        if (appNum == 0) {
            selectedSizeText.setText(getString(StringResources.select_all));
            // Both flags are true together only when no row is enabled, because the all-checked
            // flag is then true vacuously. The select-all box is disabled in that case.
            if (isChecked && isUnChecked) {
                checkBoxAll.setEnabled(false);
            }
            if (detailsLoaded) {
                downloadInstallButton.setEnabled(false);
            }
        } else {
            String appSize = Formatter.formatFileSize(this, size);
            selectedSizeText.setText(getString(StringResources.unmigrated_app_full_select, appSize));
            downloadInstallButton.setEnabled(true);
        }
    }

    /**
     * Serializes the whole history module with Gson and writes it against migrateRecordId on a
     * background command.
     */
    private void saveMigrationHistory(final MigrationHistoryModule migrationHistoryModule) {
        new VoidDbCommand() {
            @Override
            public Void runInBackground() {
                migrationHelper.exportReportJson(CompatibleAppListActivity.this, migrateRecordId,
                    (new Gson()).toJson(migrationHistoryModule));
                return null;
            }
        }.execute();
    }

    /**
     * Merges search results into the rows. Installed or already-downloading modules are dropped
     * from notMigratedModules, and each found app replaces its row's placeholder details and is
     * taken off the list. What is left on the list is greyed out as not found (type 9), and then
     * installed rows are greyed out as type 2. The installed list is read once at the start and
     * used in both checks.
     */
    public final void applyAppDetails(HashMap<String, AppDetails> appDetailsMap) {
        List<String> installedPkg = IconLoader.getInstalledPackages(this);
        List<ProgressModule> uninstalledModules = new ArrayList<>();
        // Collected first and removed afterwards, because removing while iterating the same list
        // would throw ConcurrentModificationException.
        for (ProgressModule module : notMigratedModules) {
            if (AppAliasUtil.isPackageInstalled(installedPkg, module.getLogicName())
                || isModuleDownloading(compatibleModules, module.getLogicName(), nameResolver)) {
                uninstalledModules.add(module);
            }
        }
        notMigratedModules.removeAll(uninstalledModules);

        for (AppDetails details : appDetailsMap.values()) {
            String pkgName = details.getPkgName();
            for (CompatibleAppAdapter.CompatibleAppItem appItem : adapterItems) {
                // A result may carry either the row's package name or its resolved display name,
                // so both are compared. Only the first matching row is updated.
                String displayName = nameResolver.getDisplayName(appItem.getAppInfo().getPkgName());

                if (pkgName.equals(appItem.getAppInfo().getPkgName()) || pkgName.equals(displayName)) {
                    appItem.setAppInfo(details);
                    break;
                }
            }

            // The result is removed from the not-found list whether or not a row matched.
            int pos = findModuleIndex(notMigratedModules, details.getPkgName(), nameResolver);
            if (pos != -1) {
                notMigratedModules.remove(pos);
            }
        }

        // grey out apps whose details were not found
        for (ProgressModule device : notMigratedModules) {
            // Matches by exact logic name only, and stops at the first such row for each module.
            for (CompatibleAppAdapter.CompatibleAppItem appItem : adapterItems) {
                if (device.getLogicName().equals(appItem.getAppInfo().getPkgName())) {
                    appItem.setChecked2(false);
                    appItem.setEnabled2(false);
                    appItem.getAppInfo().setGreyDisplayType(9);
                    break;
                }
            }
        }
        updateNotFoundTip();

        // set installed state
        for (CompatibleAppAdapter.CompatibleAppItem appItem : adapterItems) {
            // Runs after the not-found pass, so an installed app that was also not found ends with
            // type 2 rather than 9.
            if (AppAliasUtil.isPackageInstalled(installedPkg, appItem.getAppInfo().getPkgName())) {
                appItem.setChecked2(false);
                appItem.setEnabled2(false);
                appItem.getAppInfo().setGreyDisplayType(2);
            }
        }
        // Hands the same list back to the adapter before the redraw.
        adapter.setItems(adapterItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the package list sent in a download message. Each checked row named in it, by
     * package or display name, has its cached module marked as started and is disabled with grey
     * type 10, though it stays checked. Children are matched through their parent's package name.
     * The summary is then recomputed. An empty or null list changes nothing.
     */
    public final void onDownloadResult(List<String> notStartDownloadPkg) {
        if (EmptyChecks.isCollectionEmpty(notStartDownloadPkg)) {
            Logger2.warn("CompatibleAppListActivity", "download result is empty.");
            return;
        }

        // The modules are taken from the shared ProgressModuleCache under
        // "not_migrated_app_modules", not from compatibleModules. These are the same entries that
        // onDestroy writes to the report.
        List<ProgressModule> tempAppModules = ProgressModuleCache.getInstance().getNamedModules("not_migrated_app_modules");

        for (CompatibleAppAdapter.CompatibleAppItem parentItem : adapterItems) {
            String packageName = parentItem.getAppInfo().getPkgName();
            if (parentItem.isChecked() && (notStartDownloadPkg.contains(packageName) || notStartDownloadPkg.contains(
                nameResolver.getDisplayName(packageName)))) {
                markModuleDownloaded(tempAppModules, packageName);
                parentItem.setEnabled2(false);
                parentItem.getAppInfo().setGreyDisplayType(10);
            }

            if (EmptyChecks.isCollectionEmpty(parentItem.getChildren())) {
                continue;
            }

            for (CompatibleAppAdapter.CompatibleAppItem childItem : parentItem.getChildren()) {
                String pkgName = parentItem.getAppInfo().getPkgName();
                if (childItem.isChecked() && notStartDownloadPkg.contains(parentItem.getAppInfo().getPkgName())) {
                    markModuleDownloaded(tempAppModules, pkgName);
                    childItem.setEnabled2(false);
                }
            }
        }

        updateSelectionSummary();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the start-download flag on the first module that has not started and that matches by
     * logic name or, when nameResolver exists, by display name. Modules already marked are
     * skipped, so repeated calls for one name mark further duplicates one at a time.
     */
    public final void markModuleDownloaded(List<ProgressModule> moduleList, String pkgName) {
        if (EmptyChecks.isCollectionEmpty(moduleList)) {
            Logger2.error("CompatibleAppListActivity", "appModules is null");
            return;
        }

        for (ProgressModule module : moduleList) {
            String displayName = nameResolver == null ? "" : nameResolver.getDisplayName(module.getLogicName());
            if (module.isStartDownload()) {
                continue;
            }
            if (pkgName.equals(module.getLogicName()) || pkgName.equals(displayName)) {
                module.setStartDownload(true);
                break;
            }
        }
    }

    /**
     * Rebuilds the not-found text, so its count reflects the current list size, and shows it. This
     * only happens when something is unfound and the clone mode is not the special one. Otherwise
     * its visibility is left as it was.
     */
    public final void updateNotFoundTip() {
        if (EmptyChecks.isCollectionNotEmpty(notMigratedModules) && !DataCache.getInstance().isCloneModeSpecial()) {
            showNotFoundTip();
            notFindAppText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exact float comparison, so only the font scales 3.2 and 2.0 trigger the two-line,
     * end-ellipsized layout.
     */
    public final void adjustTextForFontScale() {
        if (UiUtil.getFontScale(this) == 3.2F || UiUtil.getFontScale(this) == 2.0F) {
            UiUtil.setTextsScaleXLarge(this, unmigratedAppTopText);
            unmigratedAppTopText.setMaxLines(2);
            unmigratedAppTopText.setEllipsize(TextUtils.TruncateAt.END);
            notFindAppText.setMaxLines(2);
            notFindAppText.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Builds the mobile-data warning from the cached count and size. The dialog id 538 and this
     * activity as listener route both buttons to onButtonClick.
     */
    public final void showMobileDataDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(LayoutIds.dialog_mobile_data_donwload_tip, null);
        TextView tipView = (TextView) ViewUtils.findChildView(content, ResourceIds.tv_mobile_data_download_tip);
        // A layout without the tip view leaves the user with no dialog and no download.
        if (tipView == null) {
            return;
        }
        Logger2.info("CompatibleAppListActivity", "appNum= " , appCount , "appSize= " , formattedAppSize);

        tipView.setText(getResources().getQuantityString(StringIds.clone_mobile_data_download_tip ,
                appCount, appCount, formattedAppSize));
        DialogHelper.showCustomMessageDialog(this, getString(StringResources.mobile_data_download_remind), content,
            getString(StringResources.install_directly), getString(StringResources.mobile_data_close_dialog_confirm_new),
            CompatibleAppListActivity.this, 538, false, false);
    }

    /**
     * Rebuilds downloadAppInfos from the checked rows that are not already downloading. The list
     * stays in the field so that request code 15 in onActivityResult can send it again. Nothing at
     * all happens without consent.
     */
    public final void startDownloadSelected() {
        downloadAppInfos = new ArrayList<>();
        for (CompatibleAppAdapter.CompatibleAppItem appItem : adapterItems) {
            if (appItem.isChecked() && !isModuleDownloading(compatibleModules, appItem.getAppInfo().getPkgName(), nameResolver)) {
                downloadAppInfos.add(appItem.getAppInfo());
            }
        }
        if (presenter.isConsentAgreed()) {
            if (EmptyChecks.isCollectionEmpty(downloadAppInfos)) {
                notifyAppListReady();
            } else {
                // The waiting tip is cleared so that no search wording from the earlier phase is
                // left showing during the download.
                waitingTipText.setText("");
                waitingLayout.setVisibility(View.VISIBLE);
                presenter.downloadApps(downloadAppInfos, downloadMode);
            }
        }
    }

    /**
     * One button serves both phases. In the search phase it asks for consent and runs the details
     * search; in the loaded phase it starts the download, asking about mobile data first. While
     * offline it turns into a network-settings button.
     */
    public final void onDownloadClicked() {
        if (ClickUtils.isFastClick()) {
            Logger2.warn("CompatibleAppListActivity", "download app fast click");
            return;
        }
        // The button's current label is the only record of the offline state. If it reads
        // check-net-setting, the press opens settings instead.
        if (getString(StringResources.check_net_setting).equals(downloadInstallButton.getText().toString())) {
            openNetSettings();
            return;
        }
        // Saved before the network check so that the result from settings or consent knows which
        // phase the press belonged to.
        pendingNetworkDownload = detailsLoaded;
        networked = UiUtil.isNetworkConnected(this);
        // Offline: the list is swapped for an offline message that depends on the phase and the
        // device type, and the button is relabelled so the next press opens settings.
        if (!networked) {
            unmigratedAppContent.setVisibility(View.GONE);
            if (detailsLoaded) {
                netDisconnectText.setText(getString(StringResources.alert_net_disconnect));
            } else {
                if (DataCache.getInstance().getPrimaryInfo().getDeviceType() == 2) {
                    netDisconnectText.setText(getString(StringResources.non_networked_tip_for_common_app));
                } else {
                    netDisconnectText.setText(getString(StringResources.non_networked_tip));
                }
            }
            nonNetworkContent.setVisibility(View.VISIBLE);
            notFindAppText.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
            downloadInstallButton.setText(getString(StringResources.check_net_setting));
            return;
        }

        // The confirmation dialog is shown when MobileDataUtil.isWifiNetworkActive returns true;
        // otherwise the download starts directly.
        boolean isNetMobileData = MobileDataUtil.isWifiNetworkActive(this);

        Logger2.log("CompatibleAppListActivity", "app download use mobile data: ", isNetMobileData);
        if (!detailsLoaded) { // consent agreement needs
            handleConsentRequired();
        } else {
            if (isNetMobileData) {
                showMobileDataDialog();
            } else {
                startDownloadSelected();
            }
        }
    }

    /**
     * Only with consent does it show the waiting overlay and run the details search. Without
     * consent it only logs, so the press has no visible effect.
     */
    public final void handleConsentRequired() {
        // function enable need consented
        if (presenter.isConsentAgreed()) {
            waitingTipText.setText(getString(StringResources.clone_app_fail_check));
            waitingLayout.setVisibility(View.VISIBLE);
            requestAppDetails();
        } else {
            Logger2.warn("CompatibleAppListActivity", "no consent agreement");
        }
    }

    /**
     * Flag 0 stores the list as the not-migrated compatible apps, and any other flag stores it as
     * the not-migrated apps. A copy is serialized, then written by saveMigrationHistory. A null
     * history or list stops it early.
     */
    public final void recordNotMigrated(MigrationHistoryModule migrationHistoryModule, int flag,
        List<ProgressModule> modules) {
        if (migrationHistoryModule == null || modules == null) {
            return;
        }
        // flag 0 records the not migrated compatible apps
        if (flag == 0) {
            migrationHistoryModule.setNotMigratedCompatibleAppModules((new Gson()).toJson(new ArrayList<>(modules)));
        } else {
            migrationHistoryModule.setNotMigratedAppModules((new Gson()).toJson(new ArrayList<>(modules)));
        }
        saveMigrationHistory(migrationHistoryModule);
    }

    /**
     * Two steps. A background command opens a new database helper and reads the history for
     * migrateRecordId. Its result goes to recordNotMigrated, which queues a second command for the
     * write.
     */
    public final void saveMigrationRecord(final int flag, final List<ProgressModule> modules) {
        new DbCommand<MigrationHistoryModule>() {
            @Override
            public MigrationHistoryModule runInBackground() {
                // Replaces any earlier helper, so later writes use the one created here.
                migrationHelper = new MigrateReportDbHelper(CompatibleAppListActivity.this);
                return migrationHelper.getMigrationHistory(migrateRecordId);
            }

            @Override
            public void onResult(MigrationHistoryModule migrationHistoryModule) {
                recordNotMigrated(migrationHistoryModule, flag, modules);
            }
        }.execute();
    }

    /**
     * Restores the online layout and the normal button label after an offline state.
     */
    public final void showDownloadInstallState() {
        unmigratedAppContent.setVisibility(View.VISIBLE);
        nonNetworkContent.setVisibility(View.GONE);
        downloadInstallButton.setText(getString(StringResources.download_install));
    }

    @Override
    public String getCustomTitle() {
        return ResourceUtil.getStringById(this, StringResources.clone_new_device_app_compatible);
    }

    /**
     * Registers this activity as the message listener before the base setup runs. It then loads
     * the record id and modules from the intent extras, records them as not migrated (flag 0),
     * seeds the selection and creates the adapter. Missing extras or an empty module list return
     * early, so no adapter is created.
     */
    @Override
    public void onInitViews() {
        setListener(this);
        super.onInitViews();
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        migrateRecordId = BundleUtils.getLong(getIntent().getExtras(), "migrate_record_id");
        Object extra = BundleUtils.getSerializable(getIntent().getExtras(), "compatible_app_list");
        if (extra instanceof ArrayList) {
            compatibleModules = (ArrayList<ProgressModule>) extra;
        }
        if (EmptyChecks.isCollectionEmpty(compatibleModules)) {
            return;
        }

        saveMigrationRecord(0, compatibleModules);
        addInitialSelection(compatibleModules);

        List<CompatibleAppAdapter.CompatibleAppItem> items = buildAdapterItems();
        adapter = new CompatibleAppAdapter(this, items);
    }

    /**
     * In the special clone mode every module starts as not found. Otherwise only modules of type
     * 507 or 510 do. In the special mode an empty list falls through to the loop, which adds
     * nothing.
     */
    public final void addInitialSelection(List<ProgressModule> modules) {
        if (DataCache.getInstance().isCloneModeSpecial() && EmptyChecks.isCollectionNotEmpty(modules)) {
            notMigratedModules.addAll(modules);
            return;
        }
        for (ProgressModule module : modules) {
            if (module.getType() != 507 && module.getType() != 510) {
                continue;
            }
            notMigratedModules.add(module);
        }
    }

    /**
     * Turns each module into a placeholder row taken from the module's own name, package and
     * drawable. Installed apps are disabled with grey type 2. Modules whose download has started
     * get type 10 but stay enabled. The rows are appended to adapterItems, and that same list is
     * returned.
     */
    public final List<CompatibleAppAdapter.CompatibleAppItem> buildAdapterItems() {
        List<String> installedApp = IconLoader.getInstalledPackages(this);

        for (ProgressModule module : compatibleModules) {
            AppDetails detail = new AppDetails();
            detail.setGreyDisplayType(module.getGreyDisplayAppType());

            boolean enabled = true;
            if (AppAliasUtil.isPackageInstalled(installedApp, module.getLogicName())) {
                enabled = false;
                detail.setGreyDisplayType(2);
            } else {
                if (module.isStartDownload()) {
                    detail.setGreyDisplayType(10);
                } else {
                    Logger2.debug("CompatibleAppListActivity", "other grey display reason");
                }
            }
            detail.setAppName(module.getAppName());
            detail.setPkgName(module.getLogicName());
            detail.setLogoPath(module.getDrawable());
            CompatibleAppAdapter.CompatibleAppItem appItem = new CompatibleAppAdapter.CompatibleAppItem(detail, enabled);
            adapterItems.add(appItem);
        }

        return adapterItems;
    }

    /**
     * Sets the layout and looks up the views, then hands over to initViews for the select-all box,
     * the list and the not-found tip.
     */
    @Override
    public void initData() {
        super.initData();
        setContentView(LayoutIds.compatible_activity);
        RingUtil.adjustMarginById(this, ResourceIds.compatible_app_main);
        unmigratedAppContent = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.unmigrated_app_content);
        nonNetworkContent = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.non_network_content);
        netDisconnectText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_net_disconnect);
        waitingLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_waiting);
        // Passing null still makes the view clickable in Android. The waiting overlay therefore
        // takes the taps meant for the views under it.
        waitingLayout.setOnClickListener(null);
        waitingTipText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_waiting_tip);
        unmigratedAppTopLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_unmigrated_app_top);
        unmigratedAppTopText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_unmigrated_app_top);
        selectAllLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_select_all_app);
        downloadInstallButton = (HwButton) ViewUtils.findActivityView(this, ResourceIds.download_install_botton);
        downloadInstallButton.setOnClickListener(this);
        initViews();
    }

    /**
     * The list gets whatever adapter exists at this point, which may be null if onInitViews
     * returned early.
     */
    public final void initViews() {
        checkBoxAll = (CheckBox) ViewUtils.findActivityView(this, ResourceIds.check_box_all);
        UiUtil.setCheckBoxStyle(checkBoxAll, this);
        checkBoxAll.setOnClickListener(this);
        selectedSizeText = (TextView) ViewUtils.findActivityView(this, ResourceIds.unmigrated_app_selected_size);
        ListView listView = (ListView) ViewUtils.findActivityView(this, ResourceIds.compatible_app_list_view);
        listView.setAdapter(adapter);

        // Also where notFindAppText is looked up, so updateNotFoundTip, adjustTextForFontScale and
        // onDownloadClicked need this to have run.
        showNotFoundTip();

    }

    /**
     * Builds a plural tip from the size of notMigratedModules and turns the embedded wish-list
     * phrase into a link. The link reads the field when it is clicked, so it sends the list as it
     * is at that moment.
     */
    public final void showNotFoundTip() {
        final String tipTxt = getString(StringResources.add_to_wish_list_tip);
        String ssTip = getResources().getQuantityString(StringIds.not_released_app_tip,
            notMigratedModules.size(), notMigratedModules.size(), tipTxt);
        SpannableString spannableString = new SpannableString(ssTip);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAppWishList(notMigratedModules);
            }
        };
        // The span covers the first place where the phrase appears in the formatted string. The
        // plural resource must therefore contain the phrase, or indexOf returns -1 and the span
        // range is invalid.
        int start = ssTip.indexOf(tipTxt);
        ClickableLinkSpan clickableSpan = new ClickableLinkSpan(this, clickListener);
        spannableString.setSpan(clickableSpan, start, start + tipTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        notFindAppText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_not_find_app);
        notFindAppText.setText(spannableString);
        // A transparent highlight hides the tap highlight. Without the movement method the span
        // would not respond to touches.
        notFindAppText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        notFindAppText.setMovementMethod(new LinkTouchHandler());
        AccessibilityUtils.resetRoles(notFindAppText);
    }

    @Override
    public void onCancel() {
        waitingLayout.setVisibility(View.GONE);
    }

    /**
     * A list in the message is treated as download results. Whatever the message holds, the
     * overlay is then hidden, and downloadMode decides whether to stay on the list (0) or close
     * the screen.
     */
    @Override
    public void onMessage(Message message) {
        if (message == null) {
            return;
        }
        Logger2.log("CompatibleAppListActivity", "has start download : ", message.obj.toString());
        if (message.obj instanceof List) {
            onDownloadResult((List<String>) message.obj);
        }
        waitingLayout.setVisibility(View.GONE);
        if (downloadMode == 0) {
            notifyAppListReady();
        } else {
            finish();
        }
    }

    /**
     * Starts the details search for the checked rows that are neither installed nor downloading.
     * With nothing to search, it goes straight to the loaded phase with the button disabled.
     * Otherwise it registers this activity as the result listener and hands the package list to a
     * new AppSearcher.
     */
    public final void requestAppDetails() {
        // compatible app list is null, not to search
        if (EmptyChecks.isCollectionEmpty(compatibleModules) || EmptyChecks.isCollectionEmpty(adapterItems)) {
            waitingLayout.setVisibility(View.GONE);
            downloadInstallButton.setEnabled(false);
            return;
        }
        // Read fresh, so apps installed while the screen was open are left out of the search.
        List<String> installedAppPkgList = IconLoader.getInstalledPackages(this);
        List<String> unInstalledSelectedPkgList = new ArrayList<>();
        for (CompatibleAppAdapter.CompatibleAppItem appItem : adapterItems) {
            String pkgName = appItem.getAppInfo().getPkgName();
            boolean needSearch = appItem.isChecked() && !AppAliasUtil.isPackageInstalled(installedAppPkgList, pkgName)
                && !isModuleDownloading(compatibleModules, pkgName, nameResolver);
            if (needSearch) {
                unInstalledSelectedPkgList.add(pkgName);
            }
        }

        // Switches to the loaded phase without any search result, hiding the select-all bar and
        // the not-found text.
        if (EmptyChecks.isCollectionEmpty(unInstalledSelectedPkgList)) {
            downloadInstallButton.setEnabled(false);
            adapter.notifyDataSetChanged();
            waitingLayout.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            notFindAppText.setVisibility(View.GONE);
            detailsLoaded = true;
            adapter.setShowIcons(true);
            return;
        }

        setResultListener(this);
        BaseAppListActivity.ResultHandler handler = new BaseAppListActivity.ResultHandler();

        nameResolver = new AppSearcher(this, handler, unInstalledSelectedPkgList, appProcessor);
        nameResolver.search();
    }

    @Override
    public void onProgress(Message message) {
        if (message == null) {
            return;
        }

        handleDetailsMessage(message);
    }

    /**
     * Handles a search result. It sets detailsLoaded and shows icons before reading the message,
     * so the phase changes even when the payload is not a ReportCacheState. An empty map greys out
     * every remaining not-found module and leaves the button disabled. A non-empty one merges the
     * details and refreshes the summary.
     */
    public final void handleDetailsMessage(Message message) {
        // search app details end
        detailsLoaded = true;
        adapter.setShowIcons(true);
        unmigratedAppTopLayout.setVisibility(View.VISIBLE);

        Object msgObj = BundleUtils.getSerializable(message.getData(),
            "appDetailsList");
        if (msgObj instanceof ReportCacheState) {
            HashMap<String, AppDetails> appDetailsMap = ((ReportCacheState) msgObj).getCacheEntries();
            if (EmptyChecks.isMapEmpty(appDetailsMap)) {
                waitingLayout.setVisibility(View.GONE);
                updateNotFoundTip();
                // applyAppDetails calls updateNotFoundTip again after this, with the pruned list,
                // so the count shown is the one after pruning.
                selectAllLayout.setVisibility(View.GONE);

                applyAppDetails(appDetailsMap);
                adapter.notifyDataSetChanged();
                downloadInstallButton.setEnabled(false);
                return;
            } else {
                applyAppDetails(appDetailsMap);
                adapter.notifyDataSetChanged();
                updateSelectionSummary();
                waitingLayout.setVisibility(View.GONE);
                // Set after updateSelectionSummary, so the button and the select-all box end up
                // enabled whatever the summary set.
                downloadInstallButton.setEnabled(true);
                checkBoxAll.setEnabled(true);
            }
        }
    }

    /**
     * Reacts only to the mobile-data dialog (id 538). The positive button sets downloadMode to 0,
     * which keeps the screen open; any other button sets 4, which closes it after the download
     * starts. Either way the download then starts.
     */
    @Override
    public void onButtonClick(int dialogId, View v, int which) {
        if (dialogId != 538) {
            Logger2.log("CompatibleAppListActivity", "wrong id in processDialog ", dialogId);
            return;

        }

        if (which == AlertDialog.BUTTON_POSITIVE) {
            downloadMode = 0;
        } else {
            downloadMode = 4;
        }
        // download selected app
        startDownloadSelected();
    }

    @Override
    public void onFinished() {
        Logger2.warn("CompatibleAppListActivity", "start download time out.");
        waitingLayout.setVisibility(View.GONE);
    }

    /**
     * Request 100 checks the network again. A search-phase press with a connection restarts the
     * search, given consent; any other case only restores the online layout and clears the pending
     * flag. Request 15 with 1001 sends the stored download or runs the search, depending on the
     * phase. With 1002 it closes the screen only in the search phase. Request 12305 always closes
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("CompatibleAppListActivity", "onActivityResult:", requestCode, "-", resultCode);
        if (requestCode == 100) {
            networked = UiUtil.isNetworkConnected(this);
            if (!pendingNetworkDownload && networked) {
                if (presenter.isConsentAgreed()) {
                    showDownloadInstallState();
                    waitingTipText.setText(getString(StringResources.clone_app_fail_check));
                    waitingLayout.setVisibility(View.VISIBLE);
                    requestAppDetails();
                }
            } else {
                pendingNetworkDownload = false;
                unmigratedAppContent.setVisibility(View.VISIBLE);
                nonNetworkContent.setVisibility(View.GONE);
                downloadInstallButton.setText(getString(StringResources.download_install));
            }
        } else if (requestCode == 15) {
            if (resultCode == 1001) {
                if (pendingNetworkDownload) {
                    waitingTipText.setText("");
                    waitingLayout.setVisibility(View.VISIBLE);
                    // Sends the downloadAppInfos and downloadMode kept from the last
                    // startDownloadSelected call.
                    presenter.downloadApps(downloadAppInfos, downloadMode);
                } else {
                    waitingTipText.setText(getString(StringResources.clone_app_fail_check));
                    waitingLayout.setVisibility(View.VISIBLE);
                    showDownloadInstallState();
                    requestAppDetails();
                }
            } else if (resultCode == 1002) {
                if (!pendingNetworkDownload) {
                    finish();
                }
            } else {
                Logger2.debug("CompatibleAppListActivity", "onActivityResult: unKnown");
            }
        } else if (requestCode == 12305) {
            finish();
        } else {
            Logger2.debug("CompatibleAppListActivity", "onActivityResult: unKnown");
        }
    }

    /**
     * On EMUI 5.0 the standard home-as-up arrow is used, and its press reaches
     * onOptionsItemSelected. Otherwise a custom start icon is added with this activity as
     * listener, and its press reaches onClick.
     */
    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable backIconDrawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        ActionBar bar = this.actionBar;
        if (bar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(bar, this);
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                actionBarHelper.setStartIcon(true, backIconDrawable, this);
            }
            actionBarHelper.setTitle(getCustomTitle());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // The CheckBox has already toggled itself when the click arrives, so isChecked is the new
        // state.
        if (id == ResourceIds.check_box_all) {
            setAllSelected(checkBoxAll.isChecked());
        } else if (id == ResourceIds.download_install_botton) {
            onDownloadClicked();
        } else if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || view.getId() == ResourceIds.left_icon) {
            // Covers the platform's icon1 id, looked up by name at runtime, and the layout's
            // left_icon, so either back control closes the screen.
            finish();
        } else {
            Logger2.warn("CompatibleAppListActivity", "unknown view id.");
        }
    }

    /**
     * Sets every enabled row and its enabled children to the given state, then recomputes the
     * summary. setModuleSelected is called only for top-level rows, so children never change
     * notMigratedModules.
     */
    public final void setAllSelected(boolean select) {
        for (CompatibleAppAdapter.CompatibleAppItem item : adapterItems) {
            if (!item.isEnabled()) {
                continue;
            }
            item.setChecked2(select);
            setModuleSelected(item.getAppInfo().getPkgName(), select);
            if (EmptyChecks.isCollectionEmpty(item.getChildren())) {
                continue;
            }
            for (CompatibleAppAdapter.CompatibleAppItem childItem : item.getChildren()) {
                if (!childItem.isEnabled()) {
                    continue;
                }
                childItem.setChecked2(select);
            }
        }
        updateSelectionSummary();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the online layout and the first summary once the base activity has been created.
        // The font-scale change needs notFindAppText to have been looked up already.
        showDownloadInstallState();
        updateSelectionSummary();
        adjustTextForFontScale();
    }

    /**
     * After the base teardown, writes the cached "not_migrated_app_modules" list as flag 1. The
     * write runs on the background database command.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // save migration record to db for report
        List<ProgressModule> modules = ProgressModuleCache.getInstance().getNamedModules("not_migrated_app_modules");

        // A helper is created here if none exists yet, though saveMigrationRecord replaces it with
        // a new one in its background step.
        if (migrationHelper == null) {
            migrationHelper = new MigrateReportDbHelper(this);
        }
        saveMigrationRecord(1, modules);
    }

    /**
     * The home-as-up arrow used on EMUI 5.0 closes the screen; every other item goes to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
