/*
 * Lists APK files found under a backup folder, lets the user install any one of them, and has an
 * edit mode where entries can be selected and deleted after a confirm dialog. initData creates
 * apkList and starts a worker thread with LoadApkRunnable. Any message later sent to uiHandler
 * hides the progress bar and shows either the list or the empty page, depending on apkList.
 * Selection state lives in editMode, selectedCount and allSelected, and each change is followed by
 * initLayout so the action-bar count stays current. The delete menu item enters edit mode on its
 * first tap and opens the confirm dialog on the next.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.model.ApkItem;
import com.huawei.android.backup.base.util.ResourceUtil;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.huawei.android.backup.base.widget.HwMenuLayout;
import com.huawei.android.backup.core.util.PathUtil;
import com.huawei.android.clone.adapter.ApkListAdapter;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.logic.ApkInstaller;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnerectedApkActivity extends BaseActivity implements View.OnClickListener {
    protected ActionBarHelper actionBarHelper;

    /**
     * Filled by collectPackageNames with each APK file's absolute path as key and its package name
     * as value, and replaced by a new empty map on every scanApkPackages call.
     */
    protected Map apkPackageMap;

    /**
     * Must be non-null before scanApkPackages runs, because collectPackageNames calls it for every
     * file in the folder.
     */
    protected PackageManager packageManager;

    private HwMenuLayout menuLayout;

    private HwCustomMenuItem selectAllMenuItem;

    HwCustomMenuItem deleteMenuItem;

    ListView apkListView;

    private TextView emptyTextView;

    ApkListAdapter apkAdapter;

    private TextView storageLocationView;

    private ProgressBar progressBar;

    /**
     * Holds ApkItem objects; toggleSelectAll and onClick cast its entries to ApkItem.
     */
    List apkList;

    /**
     * True only after every item has been selected, either by select-all or by single taps that
     * bring selectedCount up to apkList.size().
     */
    protected boolean allSelected = false;

    /**
     * Counts items whose selected flag is set; onClick raises or lowers it by one per tap, and
     * toggleSelectAll sets it to the list size or to zero.
     */
    protected int selectedCount = 0;

    protected boolean editMode = false;

    /**
     * Holds the activity only weakly, so a message still waiting in the queue does not keep a
     * finished activity in memory.
     */
    public Handler uiHandler = new WeakActivityHandler(this);

    HwDialogInterface deleteDialog;

    private TextView titleTextView;

    private TextView selectedCountView;

    List pendingList;

    private ApkInstaller apkInstaller;

    private LinearLayout noDataLayout;

    private static class WeakActivityHandler extends Handler {
        private WeakReference activityRef;

        public WeakActivityHandler(UnerectedApkActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped and nothing on
            // screen is touched.
            if (!(this.activityRef == null || this.activityRef.get() == null)) {
                UnerectedApkActivity theActivity = (UnerectedApkActivity) this.activityRef.get();
                if (theActivity != null) {
                    theActivity.progressBar.setVisibility(View.GONE);
                    if (theActivity.apkList.isEmpty()) {
                        theActivity.showEmptyView();
                    } else {
                        theActivity.noDataLayout.setVisibility(View.GONE);
                        theActivity.menuLayout.setVisibility(View.VISIBLE);
                        // The adapter is attached here, once loading has finished, so the list
                        // stays empty behind the progress bar until the first message arrives.
                        theActivity.apkListView.setAdapter(theActivity.apkAdapter);
                        theActivity.apkAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Hides the list, the menu and the spinner, and turns the shared message view into a
     * blank-page notice. The size unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 12sp.
     */
    final void showEmptyView() {
        this.apkListView.setVisibility(View.GONE);
        this.menuLayout.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.noDataLayout.setVisibility(View.VISIBLE);
        this.emptyTextView.setTextColor(getResources().getColor(R.color.sub_tx_color));
        this.emptyTextView.setTextSize(2, 12.0f);
        this.emptyTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_blankpage), null, null);
        this.emptyTextView.setText(getString(R.string.no_datas));
    }

    /**
     * Rebuilds the custom action-bar title on every call. The count badge shows only in edit mode
     * with at least one item selected; for example, edit mode with 3 selected shows the title plus
     * "3", while 0 selected hides the badge.
     */
    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        String titlestr = getString(R.string.app_not_installed_tx);
        if (titlestr + "(" + this.selectedCount + ")" != null && this.actionBar != null) {
            this.actionBarHelper = new ActionBarHelper(this.actionBar, this);
            View customTitle = View.inflate(this, R.layout.unerectedapk_delete_title, null);
            View titleView = customTitle.findViewById(R.id.rl);
            this.titleTextView = (TextView) customTitle.findViewById(R.id.unerectedapk_delete_basetitle_tv);
            this.selectedCountView = (TextView) customTitle.findViewById(R.id.action_bar_number);
            RelativeLayout layoutCurrentCount = (RelativeLayout) customTitle.findViewById(R.id.unerectedapk_delete_title_rl);
            if (!this.editMode || this.selectedCount == 0) {
                this.titleTextView.setTextColor(getResources().getColor(R.color.white));
                this.titleTextView.setText(titlestr);
                layoutCurrentCount.setVisibility(View.GONE);
            } else {
                this.titleTextView.setTextColor(getResources().getColor(R.color.white));
                this.selectedCountView.setTextColor(getResources().getColor(R.color.white));
                this.titleTextView.setText(titlestr);
                layoutCurrentCount.setVisibility(View.VISIBLE);
                this.selectedCountView.setText(this.selectedCount + "");
            }
            // Only the rl sub-view of the inflated layout becomes the action bar's custom view.
            this.actionBarHelper.setCustomView(titleView);
        }
    }

    @Override
    public void initData() {
        this.apkList = new ArrayList();
        loadApkInfoAsync();
        initInstaller();
    }

    private void initInstaller() {
        this.apkInstaller = new UnerectedApkInstaller(this, this);
    }

    /**
     * Runs on a separate thread so that reading the files does not block the UI thread.
     */
    private void loadApkInfoAsync() {
        new Thread(new LoadApkRunnable(this)).start();
    }

    /**
     * Returns "0" when the path does not exist; otherwise returns the file length formatted by
     * Formatter as a readable size string.
     */
    final String getFileSizeText(String filePath) {
        File file = new File(filePath);
        String filesize = "0";
        if (file.exists()) {
            filesize = Formatter.formatFileSize(getApplicationContext(), file.length());
        }
        return filesize;
    }

    /**
     * Returns null when the backup folder is missing. Otherwise it returns whatever
     * collectPackageNames returns.
     */
    final Map scanApkPackages() {
        this.apkPackageMap = new HashMap();
        String appPath = PathUtil.getBackupPath(HwBackupBaseApplication.getInstance(), 2);
        File file = new File(appPath);
        if (file.exists()) {
            return collectPackageNames(file);
        }
        return null;
    }

    /**
     * Returns null for an empty or unreadable folder. Files that getPackageArchiveInfo cannot
     * parse are skipped, so the map holds only readable APKs. Two files with the same package name
     * stay as two separate entries, because the keys are paths.
     */
    private Map collectPackageNames(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }
        for (File eachFile : files) {
            // 1 = PackageManager.GET_ACTIVITIES
            PackageInfo packageInfo = this.packageManager.getPackageArchiveInfo(eachFile.getAbsolutePath(), 1);
            if (packageInfo != null) {
                this.apkPackageMap.put(eachFile.getAbsolutePath(), packageInfo.applicationInfo.packageName);
            }
        }
        return this.apkPackageMap;
    }

    @Override
    public void onInitViews() {
        // Looks the layout up by name first, and uses the built-in cp3 layout id when the name
        // does not resolve.
        setContentView(ResourceUtil.getLayoutId(this, "unerectedapkactivity_list", R.layout.cp3_unerectedapkactivity_list));
        this.menuLayout = (HwMenuLayout) findViewById(R.id.menu_layout);
        this.selectAllMenuItem = (HwCustomMenuItem) findViewById(R.id.menu_all);
        this.deleteMenuItem = (HwCustomMenuItem) findViewById(R.id.delete_menu);
        this.storageLocationView = (TextView) findViewById(R.id.uneretedApk_storage_location_tv);
        this.apkListView = (ListView) findViewById(R.id.uneretedApk_list_lv);
        this.apkAdapter = new ApkListAdapter(this.apkList, this);
        this.emptyTextView = (TextView) findViewById(R.id.dialog_msg_tv);
        this.noDataLayout = (LinearLayout) findViewById(R.id.nodata_view);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Select-all is offered only in edit mode.
        if (!this.editMode) {
            this.selectAllMenuItem.setVisibility(View.GONE);
        } else {
            this.selectAllMenuItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepareUi() {
        String internalStorage = getResources().getString(R.string.internal_storage);
        // The path under internal storage is a fixed string and is not taken from the path used by
        // scanApkPackages.
        this.storageLocationView.setText(getResources().getString(R.string.storage_location, new Object[]{internalStorage + "/CloudClone/app"}));
        this.selectAllMenuItem.setOnClickListener(this);
        this.deleteMenuItem.setOnClickListener(this);
    }

    @Override
    public void onSecondaryTextChanged(String string) {
    }

    /**
     * The delete item is disabled exactly when nothing is selected.
     */
    final void updateDeleteMenu() {
        if (this.selectedCount == 0) {
            this.deleteMenuItem.setEnabled(false);
        } else {
            this.deleteMenuItem.setEnabled(true);
        }
    }

    /**
     * The first tap switches to edit mode. If the list turns out to be empty, the count is reset,
     * the title is redrawn and the blank page is shown instead of selection controls. A tap while
     * already in edit mode opens the delete confirmation.
     */
    private void toggleEditMode() {
        if (!this.editMode) {
            this.editMode = true;
            initLayout();
            updateDeleteMenu();
            this.selectAllMenuItem.setVisibility(View.VISIBLE);
            this.storageLocationView.setVisibility(View.GONE);
            if (this.apkList.isEmpty()) {
                this.selectedCount = 0;
                initLayout();
                showEmptyView();
            } else {
                this.apkAdapter.setEditMode(this.editMode);
            }
        } else {
            showDeleteConfirmDialog();
        }
    }

    public void showDeselectAllMenu() {
        ResourceUtil.updateMenuItem(null, this.selectAllMenuItem, R.string.select_null, getResources().getDrawable(R.drawable.menu_disall_selector), true, R.color.menu_text_jalam_color);
    }

    public void showSelectAllMenu() {
        ResourceUtil.updateMenuItem(null, this.selectAllMenuItem, R.string.select_all, getResources().getDrawable(R.drawable.menu_all_selector), false, R.color.menu_text_black_color);
    }

    /**
     * Does nothing when the list is null or empty. Otherwise it flips every item's flag, sets the
     * count to the list size or to 0, and switches the menu between its select-all and
     * deselect-all looks.
     */
    private void toggleSelectAll() {
        if (!this.allSelected) {
            if (this.apkList != null && !this.apkList.isEmpty()) {
                for (ApkItem app : (List<ApkItem>) this.apkList) {
                    app.setSelected(true);
                }
                this.selectedCount = this.apkList.size();
                initLayout();
                this.allSelected = true;
                showDeselectAllMenu();
                this.deleteMenuItem.setEnabled(true);
                this.apkAdapter.notifyDataSetChanged();
            }
        } else if (this.apkList != null && !this.apkList.isEmpty()) {
            for (ApkItem app2 : (List<ApkItem>) this.apkList) {
                app2.setSelected(false);
            }
            this.selectedCount = 0;
            initLayout();
            this.allSelected = false;
            showSelectAllMenu();
            this.deleteMenuItem.setEnabled(false);
            this.apkAdapter.notifyDataSetChanged();
        }
    }

    private DialogInterface.OnClickListener createCancelListener() {
        return new CancelDeleteListener(this);
    }

    private DialogInterface.OnClickListener createDeleteListener() {
        return new ConfirmDeleteListener(this);
    }

    /**
     * The -1 passed to getButton matches DialogInterface.BUTTON_POSITIVE, so the delete button is
     * colored red. This is done after show so that the button already exists.
     */
    private void showDeleteConfirmDialog() {
        this.deleteDialog = WidgetBuilder.createDialog(this);
        StringBuilder deleteMessage = new StringBuilder();
        deleteMessage.append("\r\n").append(getResources().getString(R.string.delete_or_not)).append("\r\n");
        this.deleteDialog.setMessage(deleteMessage.toString());
        this.deleteDialog.setNegativeButton(R.string.cancel, createCancelListener());
        this.deleteDialog.setPositiveButton(R.string.FileManager_delete, createDeleteListener());
        this.deleteDialog.show();
        this.deleteDialog.getButton(-1).setTextColor(getResources().getColor(R.color.red));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the installer created in initInstaller, if initData ever ran.
        if (this.apkInstaller != null) {
            this.apkInstaller.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Outside edit mode, or with nothing listed, back behaves normally. Otherwise the first
        // back press only leaves edit mode and brings back the storage path and the normal menu.
        if (!this.editMode || this.apkList.isEmpty()) {
            super.onBackPressed();
            return;
        }
        this.editMode = false;
        initLayout();
        this.storageLocationView.setVisibility(View.VISIBLE);
        this.selectAllMenuItem.setVisibility(View.GONE);
        this.deleteMenuItem.setVisibility(View.VISIBLE);
        this.deleteMenuItem.setEnabled(true);
        this.apkAdapter.setEditMode(this.editMode);
        this.apkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.delete_menu) {
            toggleEditMode();
        } else if (vId == R.id.menu_all) {
            toggleSelectAll();
        } else if (vId == R.id.uneretedapk_install_btn) {
            // The view's tag holds the row position, which is used as an index into the adapter's
            // items.
            ApkItem app = (ApkItem) this.apkAdapter.items.get(((Integer) view.getTag()).intValue());
            this.apkInstaller.install(app.getFilePath());
        } else if (vId == R.id.uneretedApkDelete_select_iv) {
            ApkItem selectedApp = (ApkItem) this.apkAdapter.items.get(((Integer) view.getTag()).intValue());
            selectedApp.setSelected(!selectedApp.isSelected());
            // Example: with 4 items and 3 already selected, selecting the fourth brings the count
            // to 4, which equals the list size, so the menu switches to deselect-all. Any deselect
            // drops allSelected back to false.
            if (selectedApp.isSelected()) {
                this.selectedCount++;
                if (this.selectedCount == this.apkList.size()) {
                    showDeselectAllMenu();
                    this.allSelected = true;
                }
                initLayout();
            } else {
                this.selectedCount--;
                showSelectAllMenu();
                this.allSelected = false;
                initLayout();
            }
            updateDeleteMenu();
            this.apkAdapter.notifyDataSetChanged();
        }
    }
}
