/*
 * Lets the user pick apps from a migration report and add them to a wish list through an
 * app-market task. onCreate reads a package-to-JSON map from the intent, and buildAppDetailMap
 * turns each entry into an AppDetails. It takes the icon and add-to-wish flag from the shared
 * "not_migrated_app_modules" cache in ProgressModuleCache and the failure reason from
 * FailListCache. initAppList2 and setupAppListView then fill two parallel lists and build the
 * adapter and controls. The add button runs HwId, network, app-market and login checks before an
 * AppAddToWishTask is submitted to a single-thread executor. Its results reach MyHandler on the
 * main looper and mark successful packages in the cache, and onDestroy writes that cache into the
 * migration history row for migrateRecordId.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwalphaindexerlistview.widget.HwAlphaIndexerListView;
import com.huawei.uikit.hwalphaindexerlistview.widget.a_2;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.log.Logger;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.backup2.FailListCache;
import app.backup2.FailureRecord;
import app.backup2.ProgressModuleCache;
import app.backup.util.ReportCacheState;
import app.db.DbCommand;
import app.db.MigrateReportDbHelper;
import app.db.VoidDbCommand;
import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.DrawUtils;
import app.util3.EmptyChecks;
import app.clone2.RingUtil;
import app.download2.AppAddToWishTask;
import app.download2.AppDetails;
import app.download2.AppMarketTaskManager;
import clone.adapter.IosAppListAdapter2;
import clone.adapter.IosAppListAdapter;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.backup.service.utils.BackupUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * application wishlist activity
 */
public class AppWishListActivity extends BindAppProcessorServiceActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "AppWishListActivity";

    /**
     * Row height in dp; onResume multiplies it by the row count to estimate whether the list
     * overflows its view.
     */
    private static final int LIST_ITEM_HEIGHT = 64;

    /**
     * Shut down and set to null in onDestroy; startAddWishTask creates a new one when it finds it
     * null or shut down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Package name to a JSON string that holds "name" and "is_add_to_wish"; stays null unless the
     * intent carries a ReportCacheState.
     */
    public HashMap<String, String> applicationListMap = null;

    public RelativeLayout mainLayout;

    public LinearLayout nonNetworkLayout;

    public LinearLayout waitingLayout;

    /**
     * Holds the result of the latest connectivity check made in onClick or onActivityResult.
     */
    public boolean networkAvailable;

    public ListView listView;

    public HwAlphaIndexerListView alphaIndexerListView;

    public IosAppListAdapter adapter;

    public CheckBox selectAllCheckBox;

    public TextView tipsText;

    public CheckBox autoInstallCheckBox;

    public TextView selectedCountText;

    public HwButton addWishButton;

    public HwButton checkNetButton;

    public DisplayMetrics displayMetrics;

    /**
     * Keyed by package name; rebuilt from applicationListMap each time buildAppDetailMap runs.
     */
    public HashMap<String, AppDetails> appDetailMap = null;

    /**
     * Rebuilt by collectSelectedApps; these are the checked packages not yet marked as added in
     * the module cache.
     */
    public List<String> needPackageList = new ArrayList<>(16);

    /**
     * Same selection as needPackageList as AppDetails; this list object is handed to
     * AppAddToWishTask.
     */
    public List<AppDetails> needAppList = new ArrayList<>(16);

    /**
     * Parallel to packageNameList: index i of each describes the same app, and the adapter's check
     * states use the same indices.
     */
    public List<AppDetails> appDetailList = new ArrayList<>(16);

    public List<String> packageNameList = new ArrayList<>(16);

    /**
     * One-shot flag: when set, the next select-all change event is consumed and the other items
     * stay as they are.
     */
    public boolean suppressSelectAllEvent = false;

    /**
     * Bound to the main looper, so background task results are handled on the UI thread.
     */
    public Handler handler = new MyHandler(Looper.getMainLooper());

    public AppMarketTaskManager migrationChecker;

    /**
     * Taken from the intent extra "migrate_record_id"; keys the migration history row read and
     * written on destroy.
     */
    public long migrateRecordId;

    /**
     * Assigned only in onDestroy, just before saveNotMigratedApps uses it.
     */
    public MigrateReportDbHelper wishService;

    /**
     * A user tap on select-all checks or unchecks every adapter item and enables the add button
     * only when checking.
     */
    private void setupSelectAllListener() {
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Consumes the flag set by onItemClick, which clears select-all without meaning
                // "deselect everything".
                if (suppressSelectAllEvent) {
                    suppressSelectAllEvent = false;
                    return;
                }
                adapter.setAllChecked(isChecked);
                adapter.notifyDataSetChanged();
                if (!isChecked) {
                    addWishButton.setEnabled(false);
                } else {
                    addWishButton.setEnabled(true);
                }
                selectedCountText.setText(getString(StringResources.select_all));
            }
        });
    }

    /**
     * Wraps each app in an AppEntry with the package at the same index and that index. For
     * example, [A, B] gives (A's name, packageNameList[0], 0) and (B's name, packageNameList[1],
     * 1), each in its own map under "APPNAME". The caller must pass a list parallel to
     * packageNameList.
     */
    private List<Map<String, Object>> buildAppListData(List<AppDetails> appList) {
        Logger.infoArgs(TAG, "getSortMap, list.size:", appList.size());
        List<Map<String, Object>> mList = new ArrayList<>(16);
        int index = 0;
        for (AppDetails appInfo : appList) {
            Map<String, Object> mItem = new HashMap<>(16);
            IosAppListAdapter2.AppEntry appEntry = new IosAppListAdapter2.AppEntry(appInfo.getAppName(),
                    packageNameList.get(index), index);
            mItem.put("APPNAME", appEntry);
            mList.add(mItem);
            index += 1;
        }
        return mList;
    }

    /**
     * Does nothing unless both the indexer view and the list view were found, so a layout without
     * the indexer still works.
     */
    private void setupAlphaIndexer() {
        if (alphaIndexerListView != null && listView != null) {
            alphaIndexerListView.setListViewAttachTo(listView);
            alphaIndexerListView.y(false, false);
            alphaIndexerListView.setShowPopup(true);
            a_2 hwAlphaIndexer = new a_2(listView, alphaIndexerListView);
            hwAlphaIndexer.q();
        }
    }

    /**
     * Flattens the map into the two parallel lists in the map's iteration order. For example, {p1:
     * A, p2: B} may yield [p1, p2] and [A, B]. A null or empty map returns before
     * setupAppListView, so the adapter stays null.
     */
    private void initAppList2(HashMap<String, AppDetails> appMap) {
        if (appMap == null) {
            return;
        }
        Logger.infoArgs(TAG, "initAppList(), appMap.size:", appMap.size());
        // Cleared first so that a second build does not append duplicates.
        packageNameList.clear();
        appDetailList.clear();
        for (Map.Entry<String, AppDetails> appDetails : appMap.entrySet()) {
            packageNameList.add(appDetails.getKey());
            appDetailList.add(appDetails.getValue());
        }

        if (appDetailList.isEmpty()) {
            Logger.warn(TAG, "app list is not initialized or app detail map is empty");
            return;
        }

        setupAppListView();
    }

    /**
     * Compares the checked count with the selectable count. For example, 5 of 5 shows the
     * select-all label and 3 of 5 shows the plural "3 selected" text. 0 of 5 disables the button,
     * and 0 of 0 disables it and relabels it as already added. A selectAllCheckBox change here
     * fires its listener only when the state actually changes.
     */
    public final void updateSelectionState() {
        int selectedCount = adapter.getCheckedCount();
        if (selectedCount == adapter.getSelectableCount()) {
            addWishButton.setEnabled(true);
            selectAllCheckBox.setChecked(true);
            selectedCountText.setText(getString(StringResources.select_all));
            // When nothing is selectable, every app is already added, so the first branch must not
            // leave the button enabled.
            if (selectedCount == 0) {
                addWishButton.setEnabled(false);
                addWishButton.setText(StringResources.has_add_to_wish_list);
            }
        } else if (selectedCount > 0) {
            addWishButton.setEnabled(true);
            selectAllCheckBox.setChecked(false);
            String selectedString = getResources().getQuantityString(StringIds.ios_app_full_selected_text,
                selectedCount, selectedCount);
            selectedCountText.setText(selectedString);
        } else {
            addWishButton.setEnabled(false);
            selectedCountText.setText(getString(StringResources.select_all));
        }
    }

    /**
     * Every module whose logic name equals the package sets the logo, so the last match wins; with
     * no match the logo is left unset.
     */
    public final void applyModuleIcon(AppDetails app, String pkgName) {
        List<ProgressModule> list = ProgressModuleCache.getInstance().getNamedModules(
                "not_migrated_app_modules");
        for (ProgressModule module : list) {
            if (pkgName.equals(module.getLogicName())) {
                app.setLogoPath(module.getDrawable());
            }
        }
    }

    /**
     * Updates the shared cache, which isAddedToWish and the save in onDestroy read. It also greys
     * only the first AppDetails with this package, using type 8 as buildAppDetailMap does for
     * entries already added.
     */
    public final void markAppAddedToWish(String pkgName) {
        List<ProgressModule> list = ProgressModuleCache.getInstance().getNamedModules(
                "not_migrated_app_modules");
        for (ProgressModule module : list) {
            if (pkgName.equals(module.getLogicName())) {
                module.setAddToWish(true);
            }
        }
        for (AppDetails app : appDetailList) {
            if (app.getPkgName().equals(pkgName)) {
                app.setGreyDisplayType(8);
                break;
            }
        }
    }

    /**
     * Serializes the history with Gson and writes it through wishService in the background;
     * wishService must be set before this runs.
     */
    public final void saveMigrationHistoryAsync(final MigrationHistoryModule history) {
        new VoidDbCommand() {
            @Override
            public Void runInBackground() {
                wishService.exportReportJson(AppWishListActivity.this,
                        migrateRecordId, new Gson().toJson(history));
                return null;
            }
        }.execute();
    }

    /**
     * Loads the history row for migrateRecordId in the background, then on the result stores a
     * JSON copy of the modules and saves it. A null history or a null module list saves nothing.
     */
    public final void saveNotMigratedApps(final List<ProgressModule> modules) {
        new DbCommand<MigrationHistoryModule>() {
            @Override
            public MigrationHistoryModule runInBackground() {
                return wishService.getMigrationHistory(migrateRecordId);
            }

            @Override
            public void onResult(MigrationHistoryModule history) {
                if (history == null || modules == null) {
                    return;
                }
                history.setNotMigratedAppModules(new Gson().toJson(new ArrayList<>(modules)));
                saveMigrationHistoryAsync(history);
            }
        }.execute();
    }

    /**
     * migrateRecordId keeps its default 0 when the intent has no extras.
     */
    @Override
    public void initData() {
        Logger.info(TAG, "initData");
        migrationChecker = new AppMarketTaskManager(null, this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            migrateRecordId = BundleUtils.getLong(getIntent().getExtras(), "migrate_record_id");
        }
    }

    /**
     * On EMUI 5.0 the standard home-as-up is used and handled in onOptionsItemSelected. Otherwise
     * the helper's start icon has this activity as listener and is handled in onClick.
     */
    @Override
    public void initLayout() {
        Logger.info(TAG, "initTitleView");
        actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        Drawable upDrawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar, this);
        if (WidgetBuilder.isEmui50()) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            actionBarHelper.setStartIcon(true, upDrawable, this);
        }
        actionBarHelper.setTitle(getResources().getString(StringResources.add_to_wish_list_tip));
    }

    /**
     * Views used by setupAppListView are looked up here, so onCreate builds the list only after
     * super.onCreate has run this.
     */
    @Override
    public void onInitViews() {
        Logger.info(TAG, "initView");
        setContentView(LayoutIds.fragment_wish_app_list);
        RingUtil.adjustMarginById(this, ResourceIds.add_wish_app_fragment);
        mainLayout = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.ll_main_layout);
        nonNetworkLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.non_network_content);
        nonNetworkLayout.setVisibility(View.GONE);
        listView = (ListView) ViewUtils.findActivityView(this, ResourceIds.app_info_list_view);
        waitingLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_waiting);
        // Setting a listener, even null, makes the waiting overlay clickable, so taps on it do not
        // reach the list underneath.
        waitingLayout.setOnClickListener(null);
        tipsText = (TextView) ViewUtils.findActivityView(this, ResourceIds.wish_app_list_tips);
        // At these two font scales the tips text gets large scaling, at most two lines and an end
        // ellipsis.
        if (UiUtil.getFontScale(this) == 3.2F
                || UiUtil.getFontScale(this) == 2.0F) {
            UiUtil.setTextsScaleXLarge(this, tipsText);
            tipsText.setMaxLines(2);
            tipsText.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The tip is formatted with an empty string as its argument.
        String tipsStr = getResources().getString(StringResources.clone_add_wish_list_search, "");
        tipsText.setText(tipsStr);
        AdapterView.OnItemClickListener listener = this;
        listView.setOnItemClickListener(listener);
        alphaIndexerListView = (HwAlphaIndexerListView) ViewUtils.findActivityView(this, ResourceIds.app_info_list_view_alpha);
    }

    /**
     * Request 1002 comes from ClickUtils.startLogin in onClick and continues only if a login now
     * exists. Request 100 rechecks the network and shows the list again if it is connected.
     * Request 15 with result 1001 rechecks the network and either starts the task or shows the
     * no-network layout.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean isLoginFlag = ClickUtils.hasLogin(this);
        Logger.infoArgs(TAG, "hasLogin ", isLoginFlag);
        if (requestCode == 1002) {
            if (!isLoginFlag) {
                return;
            }
            startAddWishTask();
        } else if (requestCode == 100) {
            networkAvailable = UiUtil.isNetworkConnected(this);
            if (networkAvailable) {
                nonNetworkLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 15) {
            if (resultCode == 1001) {
                networkAvailable = UiUtil.isNetworkConnected(this);
                if (networkAvailable) {
                    startAddWishTask();
                } else {
                    mainLayout.setVisibility(View.GONE);
                    nonNetworkLayout.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.GONE);
                }
            } else {
                Logger.debug(TAG, "not agree.");
            }
        } else {
            Logger.info(TAG, "other activity result.");
        }
    }

    /**
     * The add path runs its checks in order: HwId installed, collect selection, network, app
     * market, login. The selection is collected before the network and login checks, so
     * needAppList is ready when the 1002 login result later calls startAddWishTask. Both the
     * system "icon1" id and left_icon act as the back icon.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.check_net_btn) {
            openNetSettings();
        } else if (id == ResourceIds.add_wish_btn) {
            boolean isHwIdInstalled = BackupUtils.isHwIdInstalled(this);
            if (!isHwIdInstalled) {
                Logger.info(TAG, "isHwIdInstalled false");
                return;
            }
            Logger.info(TAG, "isHwIdInstalled true");
            collectSelectedApps();
            networkAvailable = UiUtil.isNetworkConnected(this);
            if (!networkAvailable) {
                mainLayout.setVisibility(View.GONE);
                nonNetworkLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.GONE);
                return;
            }

            if (!migrationChecker.checkAppMarketAvailable()) {
                return;
            }

            if (!ClickUtils.hasLogin(this)) {
                ClickUtils.startLogin(this, 1002);
            } else {
                startAddWishTask();
            }
        } else if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || view.getId() == ResourceIds.left_icon) {
            finish();
        } else {
            Logger.debug(TAG, "onClick could not find id");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "life_cycle:onCreate.");
        // Only reads the intent, so it can run before the views exist.
        readApplicationList();
        super.onCreate(savedInstanceState);
        // setupAppListView, reached from here, dereferences tipsText and listView, which initView
        // assigns, so this runs after super.onCreate. The intent is also read when restoring from
        // saved state, so the list is built again.
        buildAppDetailMap();
    }

    /**
     * Creates wishService and queues an asynchronous save of the cache's module list, including
     * flags set by markAppAddedToWish. shutdown then stops new submissions and does not cancel a
     * task already running.
     */
    @Override
    public void onDestroy() {
        List<ProgressModule> list = ProgressModuleCache.getInstance().getNamedModules(
                "not_migrated_app_modules");
        wishService = new MigrateReportDbHelper(this);
        saveNotMigratedApps(list);
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        super.onDestroy();
    }

    /**
     * Rows whose checkbox is disabled ignore taps. The adapter's toggleCheck result enables the
     * button first, then updateSelectionState recomputes the button and the texts from the counts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == null) {
            return;
        }
        Logger.infoArgs(TAG, "onItemClick, idx:", position);
        CheckBox retCheckBox = view.findViewById(ResourceIds.ios_app_check_box);
        if (!retCheckBox.isEnabled()) {
            return;
        }
        retCheckBox.setChecked(!retCheckBox.isChecked());
        // Unticking one item clears "select all" without deselecting every item
        if (selectAllCheckBox.isChecked() && !retCheckBox.isChecked()) {
            suppressSelectAllEvent = true;
            selectAllCheckBox.setChecked(false);
        }
        boolean ret = adapter.toggleCheck(position);
        addWishButton.setEnabled(ret);
        updateSelectionState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // Reached on EMUI 5.0, where initLayout turns on home-as-up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posting to the list defers the check until after layout, when getHeight is measured. For
     * example, 64 dp at density 3 is about 192 px per row, and 10 rows need 1920 px. If the list
     * is 1500 px tall, the indexer is shown and the list margin becomes 3 × 12 = 36 px.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listView == null) {
            return;
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                int height = listView.getHeight();
                if (UiUtil.dpToPx(AppWishListActivity.this, LIST_ITEM_HEIGHT) * listView.getCount() > height
                        && alphaIndexerListView != null) {
                    alphaIndexerListView.setVisibility(View.VISIBLE);
                    int leftPadding = (int) (AppWishListActivity.this.getResources().getDisplayMetrics().density * 12.0f);
                    UiUtil.setViewMargin(listView, leftPadding, false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the waiting overlay, which the handler hides on message 13 or 14. Passes the current
     * auto-install choice and the inherited appProcessor. The task gets needAppList as it was
     * filled by the last collectSelectedApps.
     */
    public final void startAddWishTask() {
        waitingLayout.setVisibility(View.VISIBLE);
        boolean isInstallFlag = autoInstallCheckBox.isChecked();
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        AppAddToWishTask task = new AppAddToWishTask(needAppList, handler, appProcessor, isInstallFlag);
        executor.submit(task);
    }

    /**
     * Any extra other than a ReportCacheState is ignored; the map then stays null and
     * buildAppDetailMap builds nothing.
     */
    public final void readApplicationList() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Object serializable = BundleUtils.getSerializable(intent.getExtras(),
                    "application_list_name");
            if (serializable instanceof ReportCacheState) {
                applicationListMap = ((ReportCacheState) serializable).getAppMap();
            }
        }
    }

    /**
     * Walks the adapter's check states by index, which matches appDetailList and packageNameList
     * because setupAppListView took both lists from the adapter. For example, checks [true, false,
     * true] with index 2 already added leave only index 0. Returns false only when no adapter
     * exists, with both lists left empty.
     */
    public boolean collectSelectedApps() {
        needPackageList.clear();
        needAppList.clear();
        if (adapter == null) {
            Logger.warn(TAG, "fragment is not init");
            return false;
        }

        List<Boolean> checkList = adapter.getCheckStates();
        int idx = 0;
        for (Boolean elem : checkList) {
            if (elem) {
                if (!isAddedToWish(appDetailList.get(idx))) {
                    needPackageList.add(packageNameList.get(idx));
                    needAppList.add(appDetailList.get(idx));
                }
            }
            idx++;
        }

        Logger.infoArgs(TAG, "getNeedAppMap, mNeedPkgList.size is ",
                needPackageList.size(), ", mNeedAppList.size is ", needAppList.size());
        return true;
    }

    /**
     * For example, {"name":"Notes","is_add_to_wish":true} gives an AppDetails named Notes with
     * grey type 8. A JSON parse failure is logged, and the entry is still added with no name. Size
     * is 0 and type is 3 for every entry. An empty or null map leaves appDetailMap empty and
     * builds no list.
     */
    public final void buildAppDetailMap() {
        appDetailMap = new HashMap<>();
        if (applicationListMap != null && applicationListMap.size() > 0) {
            for (Map.Entry<String, String> applicationName : applicationListMap.entrySet()) {
                AppDetails appDetail = new AppDetails();
                try {
                    JSONObject application = new JSONObject(applicationName.getValue());
                    appDetail.setAppName(JsonUtils.getString(application, "name"));
                    boolean isAddToWish = JsonUtils.getBoolean(application,
                            "is_add_to_wish");
                    if (isAddToWish) {
                        appDetail.setGreyDisplayType(8);
                    }
                } catch (JSONException jsonException) {
                    Logger.error("AppWishListActivity", "parse json error");
                }
                applyModuleIcon(appDetail, applicationName.getKey());
                appDetail.setApkSize(0L);
                appDetail.setPkgName(applicationName.getKey());
                appDetail.setAppType(3);
                FailureRecord failureRecord = FailListCache.getInstance().getRecord(
                        applicationName.getKey());
                if (failureRecord != null) {
                    appDetail.setAppFailReason(failureRecord.getReason());
                }

                // The map is keyed by package name, and initAppList2 copies these keys
                // into packageNameList.
                appDetailMap.put(applicationName.getKey(), appDetail);
            }
            initAppList2(appDetailMap);
        }
    }

    /**
     * Needs the views from onInitViews, since it dereferences listView, tipsText and views found
     * here. After the adapter is built, the activity's lists are replaced by the adapter's own, so
     * later index lookups agree with the check states.
     */
    public final void setupAppListView() {
        List<Map<String, Object>> mList = buildAppListData(appDetailList);
        adapter = new IosAppListAdapter(this, appDetailList, packageNameList, LayoutIds.grid_list_item, mList);

        appDetailList = adapter.getAppItems();
        packageNameList = adapter.getPackageNames();

        if (listView != null) {
            listView.setAdapter(adapter);
        }

        setupAlphaIndexer();

        selectAllCheckBox = (CheckBox) ViewUtils.findActivityView(this, ResourceIds.all_selected);
        UiUtil.setCheckBoxStyle(selectAllCheckBox, this);

        autoInstallCheckBox = (CheckBox) ViewUtils.findActivityView(this, ResourceIds.checkbox_auto_install);
        UiUtil.setCheckBoxStyle(autoInstallCheckBox, this);
        autoInstallCheckBox.setChecked(true);

        // addWishButton is assigned below and the select-all state is set after that, because
        // setChecked(true) fires this listener, which dereferences addWishButton.
        setupSelectAllListener();

        selectedCountText = (TextView) ViewUtils.findActivityView(this, ResourceIds.all_selected_text);
        // The initial count uses adapter.getCount(), which counts every row, including rows
        // already added.
        String selectedString = getResources().getQuantityString(StringIds.ios_app_full_selected_text,
            adapter.getCount(), adapter.getCount());
        selectedCountText.setText(selectedString);
        ViewUtils.findActivityView(this, ResourceIds.add_wish_layout).setVisibility(View.VISIBLE);
        addWishButton = (HwButton) ViewUtils.findActivityView(this, ResourceIds.add_wish_btn);
        checkNetButton = (HwButton) ViewUtils.findActivityView(this, ResourceIds.check_net_btn);

        displayMetrics = UiUtil.getDisplayMetrics2(this);
        DrawUtils.setButtonMinWidth(addWishButton, displayMetrics);
        addWishButton.setOnClickListener(this);
        checkNetButton.setOnClickListener(this);

        // When nothing is selectable, the listener fired by setChecked(true) enables the button
        // first, then the next line disables it again.
        if (adapter.getSelectableCount() == 0) {
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.setEnabled(false);
            addWishButton.setEnabled(false);
            addWishButton.setText(getResources().getString(StringResources.has_add_to_wish_list));
            tipsText.setText(getResources().getString(StringResources.clone_added_wish_list_search));
            ViewUtils.findActivityView(this, ResourceIds.ll_auto_install).setVisibility(View.GONE);
        } else {
            selectAllCheckBox.setChecked(true);
            addWishButton.setText(getResources().getString(StringResources.add_to_wish_list_tip));
        }
    }

    /**
     * Only the first module with a matching logic name decides; a package missing from the cache
     * counts as not added.
     */
    public final boolean isAddedToWish(AppDetails app) {
        List<ProgressModule> list = ProgressModuleCache.getInstance().getNamedModules(
                "not_migrated_app_modules");
        for (ProgressModule module : list) {
            if (app.getPkgName().equals(module.getLogicName())) {
                return module.isAddToWish();
            }
        }
        return false;
    }

    /**
     * Codes 0 and 50101 both mark the package as added, codes 1 to 3 and any other code are only
     * logged, and those apps stay selectable. For example, {p1: 0, p2: 2} greys p1 and leaves p2
     * unchanged. An empty map only hides the overlay.
     */
    public final void handleAddWishResultMap(Map<String, Integer> map) {
        if (EmptyChecks.isEmpty(map)) {
            Logger.error(TAG, "result map is empty");
            waitingLayout.setVisibility(View.GONE);
            return;
        }
        for (Map.Entry<String, Integer> result : map.entrySet()) {
            Object key = result.getKey();
            // The map comes from a raw cast in MyHandler, so at runtime its values need not be
            // Integer and each one is checked before unboxing.
            if (!(result.getValue() instanceof Integer)) {
                Logger.debug(TAG, "value is not Integer.");
                // The waiting layout is hidden after the loop, or above when the map is
                // empty.
                continue;
            }
            switch (result.getValue()) {
                case 0:
                    Logger.info(TAG, "addWish success.");
                    if (key instanceof String) {
                        markAppAddedToWish((String) key);
                    }
                    break;
                case 1:
                    Logger.error(TAG, "not login account.");
                    break;
                case 2:
                    Logger.error(TAG, "network is err.");
                    break;
                case 3:
                    Logger.error(TAG, "authentication failed.");
                    break;
                case 50101:
                    if (key instanceof String) {
                        markAppAddedToWish((String) key);
                    }
                    break;
                default:
                    Logger.error(TAG, "add wish other err.");
                    break;
            }
        }
        refreshAfterAddWish();
        waitingLayout.setVisibility(View.GONE);
    }

    /**
     * The adapter is notified before removeAddedItems runs. When no selectable app remains, the
     * select-all box and add button are disabled, the tip changes and the auto-install row is
     * hidden. updateSelectionState then recomputes the button and texts from the adapter's counts.
     */
    public final void refreshAfterAddWish() {
        adapter.notifyDataSetChanged();
        adapter.removeAddedItems();
        if (adapter.getSelectableCount() == 0) {
            selectAllCheckBox.setEnabled(false);
            addWishButton.setEnabled(false);
            tipsText.setText(getResources().getString(StringResources.clone_added_wish_list_search));
            ViewUtils.findActivityView(this, ResourceIds.ll_auto_install).setVisibility(View.GONE);
        }
        updateSelectionState();
    }

    /**
     * Receives AppAddToWishTask messages on the main looper, because handler was built with
     * Looper.getMainLooper().
     */
    public class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Message 13 carries the result map, and a null obj is ignored, leaving the overlay
            // visible. Message 14 only hides the overlay.
            switch (msg.what) {
                case 13:
                    if (msg.obj == null) {
                        return;
                    }
                    Logger.infoArgs(TAG, "add wish complete. ", msg.obj.toString());
                    if (msg.obj instanceof Map) {
                        handleAddWishResultMap((Map) msg.obj);
                    }
                    return;
                case 14:
                    Logger.info(TAG, "app add wishlist timeout.");
                    waitingLayout.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    }

}
