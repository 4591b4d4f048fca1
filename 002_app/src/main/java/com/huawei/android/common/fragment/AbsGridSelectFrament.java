/*
 * Backs a backup data-selection screen that lists modules such as apps, contacts, messages, media
 * and other files, and tracks how far their data has loaded. onAttach takes a DataManager from the
 * host and loads the grid modules. onCreate reads the action and storage arguments and starts a
 * media loader thread. onCreateView builds the list once and reuses it afterwards. Loader results
 * come back as handler messages that mark modules loaded, add to a progress percentage and refresh
 * the adapter. Taps on items toggle a check or open a detail screen, depending on where the touch
 * landed. Subclasses supply the progress display, loader reset, execute action, content loading
 * and extra views. The SD-card mode flag is static, so every instance shares it.
 */
package com.huawei.android.common.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.activity.TipsActivity;
import app.ui.ViewUtils;
import com.huawei.android.backup.core.config.BackupConfig;
import app.util3.StorageUtils;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.MediaSelectDataSecondActivity;
import com.huawei.android.common.activity.OtherFileSelectDataActivity;
import com.huawei.android.common.adapter.SelectAdapter;
import com.huawei.android.common.callback.ActivityCallback;
import com.huawei.android.common.callback.ActivityListener;
import com.huawei.android.common.callback.FragmentHost;
import app.host.CountListener;
import com.huawei.android.common.manager.DataManager;
import com.huawei.cp3.widget.WidgetBuilder;

import app.backup.task.MediaFilesLoadThread;
import app.backup2.DialogHelper;
import app.clone2.DataCache;
import app.model.AppInfo2;
import app.model.ModuleItem;
import app.resources.BackupAppManager;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.ui.UiUtil;

import org.slf4j.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class AbsGridSelectFrament extends AbsNetworkHandledFragment
        implements android.view.View.OnClickListener, android.view.View.OnTouchListener,
        AdapterView.OnItemClickListener, CountListener {
    private static final String TAG = "AbsGridSelectFrament";

    /**
     * Shared by every instance. onAttach sets it from DataCache only while initialized is false,
     * so later attaches keep the first value.
     */
    private static boolean sdMode = false;

    /**
     * Resetting this to false through setInitialized makes the next onAttach read the SD-card mode
     * from DataCache again.
     */
    private static boolean initialized = false;

    /**
     * Progress denominator in internal mode. The app step adds 1, the system step 4 and the media
     * step 4, so 1 + 4 + 4 reaches exactly 9, which is 100%.
     */
    protected static final int TOTAL = 9;

    /**
     * Extra key and value put into the intent of the TipsActivity that the learn-more link opens.
     */
    private static final String EXPAND_SUPPORT_KEY = "expand_support_group";

    private static final int EXPAND_SUPPORT_GROUP = 1;
    /**
     * Set only through setWorker in onAttach. Most methods below call it without a null check.
     */
    protected DataManager worker;

    /**
     * The host activity when it implements ActivityCallback. Item clicks use it to open module
     * detail screens.
     */
    protected ActivityCallback callback;

    /**
     * Modules for the mode chosen in setWorker. These are the SD grid modules when sdMode is on,
     * otherwise the normal grid modules.
     */
    protected List<ModuleItem> items;

    /**
     * Modules shown after switching to the SD card. They are loaded on the first switch only.
     */
    protected List<ModuleItem> sdItems;

    /**
     * True once app info has arrived, or from the start in SD mode. isAppReady needs it.
     */
    protected boolean appDataReady = false;

    /**
     * onResume reads it to refresh the adapter once, then clears it.
     */
    protected boolean needRefresh = false;

    /**
     * Whether the SD-card list is on screen. It decides which button updateButtons manages, the
     * storage_type sent to the other-file screen, and what the back icon does.
     */
    protected boolean sdSelected = false;

    /**
     * Makes switchToSdCard call loadSdGridModules only the first time.
     */
    private boolean sdItemsLoaded = false;

    /**
     * Chooses between the main title view and the subtitle view in applyTitle.
     */
    private boolean titleEnabled = true;

    /**
     * Denominator used by updateProgressFor. It is 9 in internal mode and 7 in SD mode.
     */
    protected int totalCount;

    /**
     * Progress points the app step adds. It is 0 in SD mode, so app loading does not move the bar
     * there.
     */
    protected int moduleWeight;

    /**
     * Running sum of step weights. It only grows, because each loaded step adds to it.
     */
    protected int progress;

    /**
     * Task type handed to the loader thread. It defaults to 113 and can be replaced by the
     * key_action argument.
     */
    protected int actionCode;

    /**
     * The storage the backup goes to, from the key_storage argument: 2 internal, 3 SD card, 4 OTG.
     */
    protected int storageType = 2;

    /**
     * Free bytes on that storage when the screen was created.
     */
    protected long freeSpace;

    /**
     * Checked modules, as last reported by the adapter.
     */
    protected int selectedCount;

    /**
     * Cached so that later onCreateView calls reuse the built list instead of inflating it again.
     */
    protected View rootView;

    protected ListView listView;

    protected SelectAdapter adapter;

    protected Button executeButton;

    protected Button nextButton;

    protected TextView storageText;

    protected TextView infoText;

    protected View lineView;

    /**
     * Holds the info text. onItemClick ignores taps on it.
     */
    private View footerView;

    /**
     * Set in bindListeners if the activity implements ActivityListener. It is told when the SD
     * card is selected.
     */
    private ActivityListener activityListener;

    protected MediaFilesLoadThread loadingThread;

    /**
     * App leaf modules from the worker. filterCheckedApps narrows the list to the checked ones.
     */
    protected List<AppInfo2> dataList;

    /**
     * Package names from the worker. filterCheckedApps narrows the set to packages that are both
     * checked and known.
     */
    protected Set<String> checkedSet;
    /**
     * X position of the last ACTION_DOWN on the list. onTouch records it before onItemClick runs,
     * and checkTouchSide compares against it.
     */
    private float touchX;

    /**
     * Display metrics read in onCreateView. applyLayout sizes views from them.
     */
    private DisplayMetrics dm;

    protected LinearLayout loadingLayout;

    protected LinearLayout infoLayout;

    /**
     * Instance accessor for the static flag, so every instance returns the same value.
     */
    public boolean isSdMode() {
        return sdMode;
    }

    public static void setSdMode(boolean mode) {
        sdMode = mode;
    }

    public static void setInitialized(boolean init) {
        initialized = init;
    }

    /**
     * Internal-mode defaults: a progress denominator of 9, an app weight of 1 and action code 113.
     */
    public AbsGridSelectFrament() {
        this.totalCount = TOTAL;
        this.moduleWeight = 1;
        this.progress = 0;
        this.actionCode = 113;
    }

    /**
     * SD mode does not wait for app data. The app weight becomes 0, totalCount becomes 7 and
     * appDataReady starts true, so isAppReady depends only on media and system data.
     */
    private void setStorageMode(Context c) {
        if (isSdMode()) {
            totalCount = TOTAL - 2;
            moduleWeight = 0;
            appDataReady = true;
        } else {
            totalCount = TOTAL;
            moduleWeight = 1;
            appDataReady = false;
        }
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    /**
     * Dispatches loader messages by code. Code 3 means app info is done, 7 asks for app info, 8
     * reports a loaded module id in msg.obj, and 12 means media loading is done.
     */
    @Override
    public void handleSpecificMessage(Message msg) {
        switch (msg.what) {
            // Stops the worker's load thread and finishes the app step before reading the app
            // lists. The adapter gets the leaf count and the package count only when both are
            // present.
            case 3:
                LogUtil.debug(TAG, "handle msg app:MSG_INFO_DONE!");
                worker.stopLoadThread();
                onAppDataDone();
                dataList = worker.getAllAppLeafModules();
                checkedSet = worker.getAppPackageSet();
                if (dataList != null && checkedSet != null) {
                    adapter.setAppCount(dataList.size(), checkedSet.size());
                }
                worker.updateAppModuleCount();
                break;
            case 7:
                worker.loadAllAppsInfo();
                break;
            case 8:
                // String.valueOf turns a null obj into "null", which passes the empty check but
                // matches none of the ids.
                String vid = String.valueOf(msg.obj);
                // "appmodule" is skipped here because code 3 already handles it through
                // onAppDataDone.
                if (!TextUtils.isEmpty(vid) && !"appmodule".equals(vid)) {
                    if ("systemmodule".equals(vid)) {
                        worker.onModuleLoaded("systemmodule");
                    }
                    // The SD media id does not mark any grid items loaded, but it still refreshes
                    // the totals and the adapter below.
                    if (!"mediasdmodule".equals(vid)) {
                        updateModuleList(vid);
                    }
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            // Module type 508 shows the number of extra modules the worker holds.
                            if (items.get(i).getModuleType() == 508 && worker != null
                                    && worker.getMoreModules() != null) {
                                items.get(i).setTotalNum(worker.getMoreModules().size());
                            }
                        }
                    }
                    // Media counts toward progress only once the worker reports its media modules
                    // as initialised.
                    if ("mediamodule".equals(vid)) {
                        if (worker != null && worker.isMediaModulesInited()) {
                            updateProgressFor(vid);
                        }
                    } else {
                        updateProgressFor(vid);
                    }
                    refreshAdapter();
                }
                break;
            // Media loading has finished. The loader thread is aborted and dropped, so the next
            // startLoader creates a new one.
            case 12:
                onMediaDataDone();
                releaseLoader();
                break;
            default:
                break;
        }
    }

    /**
     * Aborts the thread and clears the reference. Calling it again is harmless, because of the
     * null check.
     */
    private void releaseLoader() {
        if (null != loadingThread) {
            loadingThread.abort();
            loadingThread = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!initialized) {
            setSdMode(DataCache.getInstance().isSdcardBackup());
            setInitialized(true);
        }
        // The selection data comes from a FragmentHost, the callback only from an ActivityCallback.
        if (activity instanceof FragmentHost) {
            setWorker(((FragmentHost) activity).getDataManager());
        }
        if (activity instanceof ActivityCallback) {
            WeakReference<ActivityCallback> callbackRef = new WeakReference<ActivityCallback>((ActivityCallback) activity);
            callback = ((ActivityCallback) callbackRef.get());
            if (callback != null) {
                applyTitle(callback.getSelectTitle());
            }
        } else {
            LogUtil.error(TAG, "onAttach err!");
        }
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Marks app data ready and tells the worker, then marks the app tile loaded, adds the app
     * weight to progress and redraws the list.
     */
    public void onAppDataDone() {
        LogUtil.info(TAG, "AppDataGetDone");
        this.appDataReady = true;
        worker.markLoaded();
        updateModuleList("appmodule");
        updateProgressFor("appmodule");
        refreshAdapter();
        LogUtil.info(TAG, "time test --- AppDataGetDone old phone query data end");
    }

    /**
     * Media progress counts only if the worker's media modules are initialised after
     * setMediaModulesNum.
     */
    private void onMediaDataDone() {
        LogUtil.info(TAG, "setMediaDataGetDone  ");
        worker.setMediaModulesNum();
        updateModuleList("mediamodule");
        if (worker.isMediaModulesInited()) {
            updateProgressFor("mediamodule");
        }
        refreshAdapter();
    }

    /**
     * A null manager is logged and leaves the current worker and items unchanged. Otherwise the
     * fragment's handler is registered, so worker messages reach handleSpecificMessage, and the
     * module list is chosen by sdMode.
     */
    protected void setWorker(DataManager w) {
        if (w == null) {
            LogUtil.error(TAG, "setWorker err! worker is null");
            return;
        }
        this.worker = w;
        worker.setHandler(handler);
        if (sdMode) {
            items = w.loadSdGridModules();
        } else {
            items = w.loadGridModules();
        }
    }

    /**
     * Does nothing if the fragment is not added. A non-null second storage path means a two-step
     * flow. On the internal list, next needs all data loaded, even with nothing checked. On the SD
     * list, execute needs SD media loaded and at least one checked module. With one storage only,
     * execute needs all data loaded and a checked module.
     */
    public void updateButtons() {
        if (isAdded()) {
            String[] clientId = StorageUtils.getStoragePaths(getActivity());
            int moduleCount = worker.getCheckedGridCount();
            if (clientId[1] != null) {
                // a second storage is present
                if (!sdSelected) {
                    // internal storage shown
                    if (isAppReady()) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    // SD card shown
                    if (worker.isSdMediaModulesInited() && moduleCount > 0) {
                        executeButton.setEnabled(true);
                    } else {
                        executeButton.setEnabled(false);
                    }
                }
            } else {
                // internal storage only
                if (isAppReady() && moduleCount > 0) {
                    executeButton.setEnabled(true);
                } else {
                    executeButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * True only when media modules are initialised, system data has loaded and app data is ready.
     */
    protected boolean isAppReady() {
        return worker.isMediaModulesInited() && worker.isSystemDataLoaded() && appDataReady;
    }

    protected void initData() {
        loadContent();
    }

    @Override
    public String getTitle() {
        return getString(R.string.select_data);
    }

    /**
     * titleView, subtitleView, titleBar and activity come from the parent fragment. When
     * WidgetBuilder.isEmui50() holds, the action bar shows home-as-up. Otherwise the title is
     * centred and a back icon is set with this fragment as listener, so onClick receives its taps.
     * If the chosen view is absent, the title goes to titleBar instead.
     */
    @Override
    public void applyTitle(String title) {
        if (this.titleEnabled) {
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.GONE);
                titleView.setText(title);
                if (WidgetBuilder.isEmui50()) {
                    activity.getActionBar().setDisplayOptions(
                            ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
                } else {
                    ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        titleView.setLayoutParams(params);
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
                    titleBar.setStartIcon(true, drawable, this);
                }
            } else if (titleBar != null) {
                titleBar.setTitle(title);
            }
        } else {
            if (subtitleView != null) {
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(title);
                if (WidgetBuilder.isEmui50()) {
                    titleBar.setStartIcon(false, null, this);
                    activity.getActionBar().setDisplayOptions(
                            ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
                    titleBar.setStartIcon(true, drawable, this);
                }
            } else if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }
    }

    /**
     * Closes any open dialog first, and shows nothing if the activity is missing or finishing.
     * This fragment is the listener, and 503 is passed as the dialog's id.
     */
    public void showCancelDialog() {
        DialogHelper.dismissDialog(getActivity());
        View customView;
        if (activity != null && !activity.isFinishing()) {
            customView = UiUtil.createTextDialogView(activity,
                    activity.getResources().getString(R.string.alert_cancle_content));
            DialogHelper.showCustomMessageDialog(activity, "", customView, getString(R.string.btn_ok),
                    getString(R.string.cancel), this, 503, false, false);
        }
    }

    /**
     * Arguments override the action and storage defaults before free space is measured. Storage
     * mode is set before the loader starts so that progress weights are ready for its messages.
     * Subtype 2 loads internal data, and the SD-card flag is cleared for a fresh screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String clsName = "onCreate";
        LogUtil.info(TAG, " " + clsName);
        Bundle args = getArguments();
        if (args != null) {
            actionCode = args.getInt("key_action", actionCode);
            storageType = args.getInt("key_storage", storageType);
        }
        freeSpace = getFreeSpace(getActivity(), storageType);
        setStorageMode(BackupAppManager.getInstance().getApplication());
        resetLoader();
        startLoader(2);
        BackupConfig.setSdcardSelected(false);
        super.onCreate(savedInstanceState);
        getActivity().getWindow().getDecorView().setContentDescription(getTitle());
    }

    /**
     * Each call makes a new thread bound to the handler. A new thread is not alive yet, so start
     * always runs.
     */
    private void startLoader(int type) {
        loadingThread = new MediaFilesLoadThread(handler);
        loadingThread.setTaskType(actionCode);
        loadingThread.setSubType(type);
        if (!loadingThread.isAlive()) {
            loadingThread.start();
        }
    }

    /**
     * The touch listener lets onTouch store the touch X before onItemClick reads it.
     */
    public void bindListeners() {
        executeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        Activity activity = getActivity();
        if (activity instanceof ActivityListener) {
            activityListener = (ActivityListener) activity;
        }
    }

    /**
     * On later calls the cached root is detached from its old parent, because Android throws if a
     * view that already has a parent is added again. Only the first call inflates the views,
     * builds the adapter and loads data. Layout is applied on every call.
     */
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        LogUtil.debug(TAG, " onCreateView rootView=" + rootView);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            footerView = paramLayoutInflater.inflate(R.layout.clone_frag_grid_all_select_footer, null);
            rootView = paramLayoutInflater.inflate(
                    R.layout.clone_frag_grid_all_select, null);
            listView = (ListView) ViewUtils.findChildView(rootView, R.id.lv_select);
            storageText = (TextView) ViewUtils.findChildView(rootView, R.id.tv_storage);
            infoText = (TextView) ViewUtils.findChildView(footerView, R.id.tv_info_tips);
            lineView = ViewUtils.findChildView(rootView, R.id.line);
            adapter = new SelectAdapter(paramBundle, activity);
            adapter.setSdMode(isSdMode());
            adapter.setModules(items);
            adapter.setListeners(this, this);
            // The blank, unselectable header shifts adapter positions by one. That is why
            // onItemClick uses paramInt - 1.
            View headerView = new View(getActivity());
            listView.addHeaderView(headerView, null, false);
            listView.addFooterView(footerView);
            listView.setAdapter(adapter);
            loadingLayout = (LinearLayout) ViewUtils.findChildView(rootView, R.id.ll_tv_loading);
            infoLayout = (LinearLayout) ViewUtils.findChildView(rootView,
                    R.id.ll_tv_info);
            executeButton = (Button) ViewUtils.findChildView(rootView, R.id.btn_execute);
            nextButton = (Button) ViewUtils.findChildView(rootView, R.id.btn_next);
            // With a second storage, the next button leads to the SD step. Without one, execute is
            // shown directly and the storage label is hidden.
            if (StorageUtils.getStoragePaths(getActivity())[1] != null) {
                executeButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
            } else {
                executeButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                storageText.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
            }
            // Execute stays disabled until updateButtons finds data loaded and something checked.
            executeButton.setEnabled(false);
            initViews();
            bindListeners();
            initData();
        }
        boolean isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Activity paramActivity = getActivity();
        dm = UiUtil.getDisplayMetrics2(paramActivity);
        applyLayout(isLandScape, paramActivity);
        return rootView;
    }

    /**
     * Does nothing unless the host is a BaseActivity. The loading and info blocks are made 19/45
     * of the shorter screen side wide, for example 1080 * 19 / 45 = 456 px.
     */
    private void applyLayout(boolean isLandScape, Activity paramActivity) {
        if (!(paramActivity instanceof BaseActivity)) {
            return;
        }
        BaseActivity tmpActivity = (BaseActivity) paramActivity;
        int marginWidth;
        int height;
        int n;
        if (dm.widthPixels > dm.heightPixels) {
            height = dm.heightPixels;
        } else {
            height = dm.widthPixels;
        }
        marginWidth = (int) (height * 19d / 45d);
        resizeView(loadingLayout, marginWidth);
        resizeView(infoLayout, marginWidth);
        tmpActivity.adjustViewMargins(isLandScape, listView, dm);
        tmpActivity.adjustViewMargins(isLandScape, loadingLayout, dm);
        tmpActivity.adjustViewMarginsWithPadding(isLandScape, lineView, dm, 16);
        tmpActivity.adjustViewMargins(isLandScape, storageText, dm);
        tmpActivity.adjustButtonWidth(isLandScape, executeButton, dm);
        tmpActivity.adjustButtonWidth(isLandScape, nextButton, dm);
        // The storage label gets 16dp of side padding on phones and 24dp on tablets.
        if (!BaseActivity.isTablet()) {
            n = BaseActivity.dipToPx(paramActivity, 16.0f);
        } else {
            n = BaseActivity.dipToPx(paramActivity, 24.0f);
        }
        storageText.setPadding(n, 0, n, 0);

        // The tip text is built as the bound text, a space, then the learn-more text. The
        // clickable span covers the learn-more text, found by indexOf.
        String showStr = new StringBuilder(getString(R.string.clone_tips_data_bound)).append(" ")
                .append(getString(R.string.clone_learn_more)).toString();
        SpannableString str = new SpannableString(showStr);
        String learnMore = getString(R.string.clone_learn_more);
        int ix = str.toString().indexOf(learnMore);
        str.setSpan(new ClickableLinkSpan(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity lfmActivity = getActivity();
                if (lfmActivity == null) {
                    return;
                } else {
                    Intent intent = new Intent(lfmActivity, TipsActivity.class);
                    Bundle b = new Bundle();
                    b.putInt(EXPAND_SUPPORT_KEY, EXPAND_SUPPORT_GROUP);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }), ix, ix + learnMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The transparent highlight hides the tap colour. LinkTouchHandler lets the span receive
        // clicks.
        infoText.setText(str);
        infoText.setHighlightColor(
                getResources().getColor(android.R.color.transparent));
        infoText.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * Reapplies the layout for the new orientation, using the display metrics kept from the last
     * onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        Activity paramActivity = getActivity();
        applyLayout(paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE, paramActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(TAG, " onResume");
        // Refreshes at most once per request, because the flag is cleared right after.
        if (needRefresh) {
            refreshAdapter();
            needRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.info(TAG, " onDestroy");
        // Closes any dialog still showing before the fragment is destroyed.
        DialogHelper.dismissDialog(getActivity());
        super.onDestroy();
    }

    public void refreshAdapter() {
        adapter.refresh();
    }

    /**
     * Adds the step's weight and reports progress / totalCount as a whole percent. For example,
     * after app (1) and system (4) in internal mode, 5 / 9 * 100 gives 55. Ids other than the
     * three add nothing but still report. Nothing is reported when the fragment is not added.
     */
    private void updateProgressFor(String moduleVid) {
        int tempProgress;
        if ("appmodule".equals(moduleVid)) {
            progress += moduleWeight;
        } else if ("systemmodule".equals(moduleVid)) {
            progress += 4;
        } else if ("mediamodule".equals(moduleVid)) {
            progress += 4;
        }
        tempProgress = (int) ((double) progress / totalCount * 100.0);
        if (isAdded()) {
            updateProgress(tempProgress);
        }
    }

    protected abstract void updateProgress(int paramInt);

    /**
     * Tells the worker the module has loaded, then maps the loader id to adapter keys. The system
     * step covers four keys and the media step four. Other ids only notify the worker.
     */
    private void updateModuleList(String module) {
        worker.onModuleLoaded(module);
        ArrayList<String> list = new ArrayList<String>();
        if ("appmodule".equals(module)) {
            list.add("app");
        } else if ("systemmodule".equals(module)) {
            list.add("contact");
            list.add("sms");
            list.add("calllog");
            list.add("other");
        } else if ("mediamodule".equals(module)) {
            list.add("photo");
            list.add("video");
            list.add("audio");
            list.add("doc");
        }
        if (!list.isEmpty()) {
            adapter.markModulesLoaded(list, true);
        }
    }

    /**
     * Updates the app tile's size and checked names, then narrows the cached app lists to the
     * checked apps.
     */
    public void updateAppSelection() {
        long isChecked = worker.getAppDataSize();
        ArrayList<String> appNames = worker.getCheckedAppNames();
        worker.updateItemInfo("app", isChecked, appNames);
        filterCheckedApps(appNames);

    }

    /**
     * A null list is logged and changes nothing. Otherwise dataList keeps only checked leaf apps,
     * and checkedSet keeps only given names also in the worker's package set. For example, a
     * worker set {a, b, c} and a list [b, d] give {b}. The adapter then gets both counts.
     */
    public void filterCheckedApps(ArrayList<String> checkedAppsPkg) {
        List<AppInfo2> listItems = null;
        // This local set shadows the field until it is assigned to it at the end.
        Set<String> checkedSet = null;
        if (null == checkedAppsPkg) {
            LogUtil.error(TAG, " removeIsNotCheckApp files is null");
            return;
        }
        listItems = new ArrayList();
        checkedSet = new HashSet();
        dataList = worker.getAllAppLeafModules();
        this.checkedSet = worker.getAppPackageSet();
        if (dataList != null) {
            int nItems = dataList.size();
            AppInfo2 item = null;
            for (int i = 0; i < nItems; i++) {
                item = dataList.get(i);
                if (item != null && item.isChecked()) {
                    listItems.add(item);
                }
            }
        }
        for (int i = 0; i < checkedAppsPkg.size(); i++) {
            if (this.checkedSet.contains(checkedAppsPkg.get(i))) {
                checkedSet.add(checkedAppsPkg.get(i));
            }
        }
        dataList = listItems;
        this.checkedSet = checkedSet;
        adapter.setAppCount(dataList.size(), this.checkedSet.size());
    }

    /**
     * Copies the checked contact size and count from the worker into the "contact" tile.
     */
    public void updateContactSelection() {
        long isChecked = worker.getCheckedContactSize();
        int templetType = worker.getContactCheckedCount();
        worker.setModuleSize("contact", isChecked, templetType);
    }

    public void updateSmsSelection() {
        long isChecked = worker.getCheckedSmsSize();
        ArrayList<String> names = worker.getCheckedSmsNames();
        worker.updateItemInfo("sms", isChecked, names);
    }

    public void updateOtherSelection() {
        long isChecked = worker.getCheckedMoreSize();
        ArrayList<String> names = worker.getCheckedMoreNames();
        worker.updateItemInfo("other", isChecked, names);
    }

    /**
     * storage_type is 3 while the SD list is shown and 2 otherwise. The screen is started with
     * request code 25.
     */
    public void openOtherFileSelect() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OtherFileSelectDataActivity.class);
        if (sdSelected) {
            intent.putExtra("storage_type", 3);
        } else {
            intent.putExtra("storage_type", 2);
        }
        int requestCode = 25;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Footer taps are ignored. The adapter index is the position minus one because of the header.
     * The edge is the image's right side, or its left side when the language is Arabic. A touch
     * before that edge toggles the check, and one past it opens a detail screen. For example, an
     * image at x = 40 with width 100 gives an edge of 140, so a touch at 120 toggles and one at
     * 300 opens detail.
     */
    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        float x = 0.0f;
        float width = 0.0f;
        if (paramView == footerView) {
            return;
        }
        ModuleItem module = this.adapter.getModule(paramInt - 1);
        ImageView imageView = (ImageView) ViewUtils.findChildView(paramView, R.id.image_data_pic);
        x = imageView.getX();
        width = "ar".equals(Locale.getDefault().getLanguage()) ? x : x + imageView.getWidth();
        int moduleType = module.getModuleType();
        String language = Locale.getDefault().getLanguage();
        switch (moduleType) {
            // Contacts always toggle, whatever the touch side, and then the tile's size and count
            // are updated.
            case 500: {
                worker.setContactsChecked(!adapter.isModuleChecked(paramInt - 1));
                worker.setModuleSize(module.getModuleName(), worker.getCheckedContactSize(), worker.getContactCheckedCount());
                adapter.refresh();
                break;
            }
            case 501: {
                worker.setModuleChecked(module, !adapter.isModuleChecked(paramInt - 1));
                adapter.refresh();
                break;
            }
            case 502: {
                // Without message drop-down support, the tile only toggles. With it, the touch
                // side decides between toggling and the detail screen.
                if (DataCache.getInstance().isSmsDropDownSupported()) {
                    if (checkTouchSide(language, width)) {
                        worker.setSmsChecked(!module.isChecked());
                        updateSmsSelection();
                        adapter.refresh();
                    } else {
                        callback.openModuleDetail(moduleType);
                    }
                } else {
                    worker.setModuleChecked(module, !adapter.isModuleChecked(paramInt - 1));
                    adapter.refresh();
                }
                break;
            }
            // Toggles every app, updates the app lists and module, and refreshes the list. A touch
            // past the edge opens the app detail instead.
            case 507: {
                if (checkTouchSide(language, width)) {
                    worker.setAllAppsChecked(!module.isChecked());
                    updateAppSelection();
                    worker.refreshAppModule();
                    adapter.refresh();
                } else {
                    callback.openModuleDetail(moduleType);
                }
                break;
            }
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            // Media types toggle on the check side. Otherwise they open the media selection
            // screen.
            case 515: {
                if (checkTouchSide(language, width)) {
                    worker.setModuleChecked(module, !adapter.isModuleChecked(paramInt - 1));
                    adapter.refresh();
                } else {
                    openMediaSelect(moduleType);
                }
                break;
            }
            case 508: {
                if (checkTouchSide(language, width)) {
                    worker.setMoreChecked(!module.isChecked());
                    updateOtherSelection();
                    adapter.refresh();
                } else {
                    callback.openModuleDetail(moduleType);
                }
                break;
            }
            // These types always open the other-file screen, whatever the touch side.
            case 511:
            case 516: {
                openOtherFileSelect();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Always sends action 113, not actionCode. Storage 3 is sent for SD-card media types and 2 for
     * the rest. The screen is started with request code 22.
     */
    private void openMediaSelect(int moduleType) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MediaSelectDataSecondActivity.class);
        intent.putExtra("key_module_type", moduleType);
        intent.putExtra("key_action", 113);
        if (BackupObject.isSdCardMediaModule(moduleType)) {
            intent.putExtra("key_storage", 3);
        } else {
            intent.putExtra("key_storage", 2);
        }
        int requestCode = 22;
        startActivityForResult(intent, requestCode);
    }

    // true when the touch landed on the check side of the item, mirrored for Arabic layouts
    private boolean checkTouchSide(String language, float width) {
        // With an edge of 140, a non-Arabic touch at 120 counts as the check side. In Arabic, the
        // touch has to be to the right of the edge instead.
        if ("ar".equals(language)) {
            return touchX > width;
        } else {
            return touchX < width;
        }
    }

    /**
     * Records the touch only, and returns false so the list still handles the touch and fires
     * onItemClick.
     */
    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {

        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = paramMotionEvent.getX();
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_execute) {
            onExecute();
        } else if (id == R.id.btn_next) {
            switchToSdCard();
        } else if (id == android.R.id.icon1 || id == R.id.left_icon) {
            if (sdSelected) {
                switchToInternal();
            } else {
                showCancelDialog();
            }
        }
    }

    /**
     * Shows the internal modules and the next button again, without restarting the loader.
     */
    public void switchToInternal() {
        sdSelected = false;
        adapter.switchModules(items, sdSelected);
        executeButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        storageText.setText(getResources().getString(
                R.string.internal_storage));
    }

    /**
     * Restarts the loader with subtype 3 for SD-card data and sets the SD-card flag. It loads the
     * SD modules the first time only, switches the adapter, shows execute instead of next, and
     * notifies the activity listener if one is set.
     */
    private void switchToSdCard() {
        resetLoader();
        startLoader(3);
        BackupConfig.setSdcardSelected(true);
        sdSelected = true;
        if (!sdItemsLoaded) {
            sdItemsLoaded = true;
            sdItems = worker.loadSdGridModules();
        }
        adapter.switchModules(sdItems, sdSelected);
        executeButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        storageText.setText(getResources()
                .getString(R.string.sd_card_item));
        if (activityListener != null)
            activityListener.onStorageSwitched(this);
    }

    public abstract void resetLoader();

    public abstract void onExecute();

    public abstract void loadContent();

    protected abstract void initViews();

    /**
     * Updates button states before the subclass refreshes its list.
     */
    protected void refreshState() {
        updateButtons();
        refreshList();
    }

    public abstract void refreshList();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The adapter calls this when the checked count changes. It stores the count and updates
     * buttons and list.
     */
    @Override
    public void onItemSelectedChange(int parm) {
        LogUtil.debug(TAG, "onItemSelectedChange count=  " + parm);
        selectedCount = parm;
        refreshState();
    }

    /**
     * Without a key_module_type extra, 503 is used. If the worker knows the type, the module is
     * checked exactly when its checked count is non-zero, its totals are updated and it is flagged
     * for refresh. The list is redrawn in either case.
     */
    public void onModuleResult(Intent data) {
        int moduleType = 503;
        ModuleItem module = null;
        long realSize = 0;
        long estimateSize = 0;
        int totalNum = 0;
        int checkedNum = 0;
        moduleType = data.getIntExtra("key_module_type", moduleType);
        module = worker.findModuleByType(moduleType);
        if (module != null) {
            estimateSize = data.getLongExtra("key_module_estimate_size", 0);
            realSize = data.getLongExtra("key_module_real_size", 0);
            totalNum = data.getIntExtra("key_module_total_num", 0);
            checkedNum = data.getIntExtra("key_module_checked_num", 0);
            module.setCheckedNum(checkedNum);
            if (checkedNum == 0) {
                module.setChecked(false);
            } else {
                module.setChecked(true);
            }
            worker.updateModuleInfo(module, totalNum, realSize, estimateSize);
            module.setNeedRefresh(true);
        }
        adapter.refresh();
    }

    /**
     * Turns both buttons off and greys the next button's text.
     */
    public void disableButtons() {
        LogUtil.debug(TAG, "disableBtn");
        executeButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setTextColor(getResources().getColor(R.color.black_50));
    }
    public void onPrepared() {
    }

    /**
     * False until a worker is set and app, system and media data have all loaded.
     */
    @Override
    public boolean isLoadFinished() {
        return worker != null && isAppReady();
    }

    /**
     * Does nothing for a null view or a view without layout params yet. Only the width is changed.
     */
    private static void resizeView(View view, int width) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * Available bytes on the storage of the given type, 0 when it is not there.
     */
    private static long getFreeSpace(Context context, int type) {
        String path = StorageUtils.getStoragePath(context, type);
        if (path == null || !new File(path).exists()) {
            return 0L;
        }
        // StatFs reports the bytes that apps can use on the file system that holds the path.
        return new StatFs(path).getAvailableBytes();
    }

}
