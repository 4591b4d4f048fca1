/*
 * Shows a two-column checklist of apps for cloning, where the left box in each row picks the APK
 * and the right box picks the app's data. The app list comes either from a list AppInfoManager
 * already holds (initData) or from a Bundle the backup service delivers through the handler into
 * parseAppBundle. Four structures are kept aligned by list position: appList, appIcons,
 * versionStates and the selectionSet. checkedStates holds the per-package APK/data flags that the
 * row views, the select-all header and the action-bar count all read. The done button copies those
 * flags into the selected AppInfo objects, saves them and sets result 1702.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.backupRemoteService.IRemoteServiceCallback;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.activity.RemoteServiceConnection;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;
import com.brarodor.android.clone.ui.model.AppInfo;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.util.SelectionSet;
import com.brarodor.android.clone.ui.util.SizeFormatter;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.brarodor.android.clone.ui.view.HwMenuLayout;
import com.brarodor.android.clone.ui.view.ListAdapter;
import com.brarodor.android.clone.util.Logger;
import com.brarodor.android.clone.util.CloneStateHelper;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 应用选择界面
 * 
 */
public class AppSelectActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        ListAdapter.AdapterCallback {
    /**
     * 备份和恢复的application list
     */
    ArrayList<AppListItem> appList;

    /**
     * ListView对象
     */
    ListView listView;

    /**
     * ListView适配器
     */
    ListAdapter listAdapter;

    /**
     * 加载中的布局
     */
    LinearLayout loadingLayout;

    /**
     * 加载过程中的错误提示
     */
    TextView errorText;

    /**
     * actionbar使用的帮助类
     */
    private ActionBarHelper actionBarHelper;

    /**
     * 顶部显示已选择个数的TextView
     */
    private TextView selectedNumberActionBarText;

    /**
     * actionbar的View
     */
    private View actionBarView;

    /**
     * 底部菜单布局
     */
    HwMenuLayout menuLayout;

    /**
     * 推荐按钮
     */
    HwCustomMenuItem recommendMenu;

    /**
     * 完成按钮
     */
    private HwCustomMenuItem doneMenu;

    /**
     * Maps each position in appList to the state code markVersionStates derives by comparing
     * version codes with the apps installed on the new phone; getView and the row handlers read it
     * by position.
     */
    private HashMap<Integer, Integer> versionStates;

    /**
     * Maintain single selection set
     */
    private SelectionSet<AppListItem> selectionSet = null;

    /**
     * Header "select all" box for the APK column; its checked state is recomputed by
     * refreshSelectAllState after each change.
     */
    private CheckBox leftSelectAllCheckBox;

    /**
     * Header "select all" box for the data column; it is enabled and given a touch listener only
     * when cloneDataAllowed and hasAppData are both true.
     */
    private CheckBox rightSelectAllCheckBox;

    /**
     * Handler registered with the backup manager
     */
    Handler handler = new AppSelectHandler(this);

    /**
     * 是否允许选择应用数据
     */
    private boolean cloneDataAllowed;

    /**
     * 容量信息中是否标记了应用数据
     */
    private boolean hasAppData;

    /**
     * Icons in the same order as appList, rebuilt by loadAppIcons, so getView can fetch a row's
     * icon by its position.
     */
    private ArrayList<Drawable> appIcons;

    // whether a saved application list was already available
    boolean hasCachedApps = false;

    /**
     * Package name to a two-element array, where index 0 is whether the APK is checked and index 1
     * is whether the data is checked; a row counts as selected when either is true.
     */
    Map<String, Boolean[]> checkedStates = new HashMap<String, Boolean[]>();

    /**
     * 静态ViewHolder存放列表视图的各个组件
     * 
     */
    static class ViewHolder {
        public ImageView appIconView;
        public CheckBox leftCheckBox;
        public CheckBox rightCheckBox;
        public TextView appNameText;
        public TextView appDetailText;
        public TextView stateText;
        public ImageView topDivider;
        public ImageView bottomDivider;
        public LinearLayout leftCheckLayout;
        public LinearLayout rightCheckLayout;
    }

    /**
     * Static package-level entry point that lets helper classes in this package hand a service
     * Bundle to the private parseAppBundle.
     */
    static void access$2900(AppSelectActivity activity, Bundle bundle) {
        activity.parseAppBundle(bundle);
    }

    /**
     * Replaces the inherited callback with a SelectLoadCallback bound to this activity.
     */
    @Override
    protected void clearCallback() {
        callback = new SelectLoadCallback(this);
    }

    /**
     * With a cached list there is no need to bind the service; only the previous selection is
     * restored onto the list already loaded in initData.
     */
    @Override
    protected void startBackupService() {
        if (hasCachedApps) {
            restoreSelection(appList);
        } else {
            startAndBindService();
        }

    }

    /**
     * Service callbacks are forwarded to this activity's handler, so results are processed as
     * handler messages.
     */
    @Override
    protected IRemoteServiceCallback getRemoteCallback() {
        remoteCallback = new ServiceCallbackForwarder(handler);
        return remoteCallback;
    }

    /**
     * 解析从备份恢复服务传回的Bundle
     * 
     * 保存解析完的应用列表信息
     * 
     * @param bundle
     *            从备份恢复服务传回的应用列表数据
     */
    private void parseAppBundle(Bundle bundle) {
        // A null or empty bundle adds nothing, but icons, version states and saving below still
        // run on whatever appList already holds.
        if (null != bundle) {
            if (bundle.size() > 0) {
                Set<String> packageNameSet = bundle.keySet();
                Iterator<String> packageNames = packageNameSet.iterator();

                while (packageNames.hasNext()) {
                    String packageName = packageNames.next();
                    // Each key is a package name whose value is a nested Bundle carrying apkSize,
                    // dataSize, versionCode, versionName and appName.
                    long apkSize = bundle.getBundle(packageName).getLong("apkSize");
                    long dataSize = bundle.getBundle(packageName).getLong("dataSize");

                    int versionCode = bundle.getBundle(packageName).getInt("versionCode");
                    String versionName = bundle.getBundle(packageName).getString("versionName");
                    String appName = bundle.getBundle(packageName).getString("appName");

                    // 构造AppInfo
                    AppInfo info = new AppInfo(appName, 0, packageName, packageName);
                    info.type = 107;
                    info.setApkSelected(false);
                    info.setDataSelected(false);
                    // size holds APK plus data and dataSize holds only data, so the APK part is
                    // size minus dataSize; for example apkSize 4000 and dataSize 1000 give size
                    // 5000.
                    info.size = apkSize + dataSize;
                    info.dataSize = dataSize;
                    info.versionCode = versionCode;
                    info.versionName = versionName;
                    // 加入AppInfo到list
                    appList.add(info);

                }
            }
        }
        // Icons and version states are recomputed over the whole list so both stay aligned with
        // appList positions after the append.
        loadAppIcons(appList);
        markVersionStates(appList);
        // 保存应用列表数据
        AppInfoManager.getInstance().saveAppList(appList);

    }

    /**
     * 初始化顶部actionbar
     */
    @Override
    protected void initMenu() {
        // Builds the action bar with a custom title view; selectedNumberActionBarText is created
        // here and must exist before acquireWakeLock is called.
        actionBarHelper = new ActionBarHelper(actionBarView, this, false);

        // 设计自定义布局的ActionBar
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_number_title, null);
        TextView title = (TextView) v.findViewById(R.id.action_bar_title);
        selectedNumberActionBarText = (TextView) v.findViewById(R.id.action_bar_number);

        title.setTextColor(Color.BLACK);
        selectedNumberActionBarText.setTextColor(Color.BLACK);

        // 加入左边的cancel按钮
        actionBarHelper.setStartIcon(true, getResources().getDrawable(R.drawable.cancel_selector), this);

        // 加入右边的done按钮
        actionBarHelper.setEndIcon(false, getResources().getDrawable(R.drawable.done_selector), this);

        title.setText(R.string.select_app);

        // 加入自定义布局的ActionBar到actionbarhelper
        actionBarHelper.setCustomView(v);
        actionBarHelper.setTitleColor(R.color.title_text_color);

    }

    @Override
    protected void setTranslucentStatus() {

        // do nothing

    }

    /**
     * 更新已选择的应用个数
     */
    private void acquireWakeLock() {
        // Shows the number of selected rows in the action bar, hiding it when none are selected;
        // three selected rows display "3".
        int selectedCount = selectionSet.getSelectedCount();

        if (selectedCount < 1) {
            selectedNumberActionBarText.setVisibility(View.GONE);
        } else {
            selectedNumberActionBarText.setVisibility(View.VISIBLE);
            selectedNumberActionBarText.setText("" + selectedCount);
        }
    }

    @Override
    protected void initData() {
        // runtime acquiring of settings of selected items of application and
        // data
        if (1 == CloneStateHelper.getDataCloneMode(this)) {
            // Data columns are usable only when the clone mode reports 1 and the capacity info
            // below flags app data; both flags must be set before initContentView and
            // initListeners read them.
            cloneDataAllowed = true;
        } else {
            cloneDataAllowed = false;
        }

        CloneProtDataDefine.CapacityInfo capInfo = AppInfoManager.getInstance().getCapacityInfo();
        if (capInfo != null) {
            // hasAppData is only ever set to true here, so it stays false when capacity info is
            // missing or the flag is anything other than 1.
            if (capInfo.appDataFlag == 1) {
                this.hasAppData = true;
            }
        }

        // Fresh selection and version-state containers for this screen; they must exist before
        // loadAppIcons, markVersionStates and restoreSelection run.
        selectionSet = new SelectionSet<AppListItem>();
        versionStates = new HashMap<Integer, Integer>();

        // 获取已保存的应用列表
        appList = AppInfoManager.getInstance().getAppList();
        // An empty or missing cached list means the list must come from the service, so
        // startBackupService will bind it; otherwise icons and version states are prepared now
        // from the cached list.
        if (appList == null || appList.size() == 0) {
            hasCachedApps = false;
            appList = new ArrayList<AppListItem>();
        } else {
            loadAppIcons(appList);
            hasCachedApps = true;
            markVersionStates(appList);
        }

        serviceConnection = new RemoteServiceConnection(this);

    }

    /**
     * 判断应用的版本状态
     * 
     * @param list
     *            应用列表
     */
    private void markVersionStates(ArrayList<AppListItem> list) {
        // Without capacity info the installed list is empty, so every app falls back to the
        // not-installed state.
        CloneProtDataDefine.CapacityInfo capInfo = AppInfoManager.getInstance().getCapacityInfo();
        ArrayList<CloneProtDataDefine.SingleAppInfo> installedInfo = null;
        if (capInfo != null) {
            installedInfo = capInfo.installedApp;
        } else {
            installedInfo = new ArrayList<CloneProtDataDefine.SingleAppInfo>();
        }

        // Each element is cast to AppInfo, so the list may only contain AppInfo items.
        for (int i = 0; i < list.size(); i++) {
            AppInfo info = (AppInfo) list.get(i);
            String packName = info.packageName;

            int versionCode = info.versionCode;

            // not installed on the new phone until a match is found
            versionStates.put(i, 3203);

            // Every installed entry is scanned without breaking out, so if one package name
            // appears more than once, the last match decides the state.
            for (CloneProtDataDefine.SingleAppInfo installedApp : installedInfo) {
                String installedPackName = installedApp.pkgName;
                if (installedPackName.equals(packName)) {
                    // For example, a listed versionCode of 12 against an installed 10 gives 3201,
                    // against an installed 15 gives 3202, and against an installed 12 gives 3204.
                    if (versionCode > installedApp.verCode) {
                        versionStates.put(i, 3201);
                    } else if (versionCode < installedApp.verCode) {
                        versionStates.put(i, 3202);
                    } else {
                        if (versionCode == installedApp.verCode) {
                            versionStates.put(i, 3204);
                        }
                    }
                }
            }

        }
    }

    /**
     * Load icons of the applications in the list
     */
    private void loadAppIcons(ArrayList<AppListItem> list) {
        // appIcons is replaced wholesale on every call, so it always has exactly list.size()
        // entries in list order.
        PackageManager pm = this.getPackageManager();

        appIcons = new ArrayList<Drawable>();
        for (int i = 0; i < list.size(); i++) {
            AppInfo info = (AppInfo) list.get(i);
            try {
                // A package that cannot be found is logged and gets the default icon, so appIcons
                // keeps one entry per list item.
                PackageInfo pkgInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                Drawable ico = pkgInfo.applicationInfo.loadIcon(pm);
                appIcons.add(ico);

            } catch (PackageManager.NameNotFoundException e) {
                // pkg not found
                Logger.error("NewBaseActivity", null, e);
                appIcons.add(getResources().getDrawable(R.drawable.icon_android));

            }
        }
    }

    /**
     * 按照版本状态初始化界面中选中的内容和个数
     */
    final void releaseWakeLock() {
        // Resets every row's checkboxes and selection from its version state, overwriting whatever
        // checkedStates held for those packages, then refreshes the header, count and list.
        for (int index = 0; index < appList.size(); index++) {
            String packageName = ((AppInfo) appList.get(index)).packageName;
            // mark the application selection state per the versionStates
            switch (versionStates.get(index)) {
            case 3201:
                // States 3201 and 3203 select the APK, and select the data only when data cloning
                // is both allowed and present in the capacity info.
                Boolean[] selectNoneDataChecked = { true, cloneDataAllowed && hasAppData ? true : false };
                checkedStates.put(packageName, selectNoneDataChecked);
                selectionSet.setSelected(index, true);
                break;
            case 3202:
                // State 3202 leaves both boxes clear and deselects the row.
                Boolean[] noneSelectChecked = { false, false };
                checkedStates.put(packageName, noneSelectChecked);
                selectionSet.setSelected(index, false);
                break;
            case 3203:
                Boolean[] duelSelectChecked = { true, cloneDataAllowed && hasAppData ? true : false };
                checkedStates.put(packageName, duelSelectChecked);
                selectionSet.setSelected(index, true);
                break;
            case 3204:
                // State 3204 never preselects the APK, so the row counts as selected only when the
                // data box can be checked.
                Boolean[] selectAppChecked = { false, cloneDataAllowed && hasAppData ? true : false };
                checkedStates.put(packageName, selectAppChecked);
                if (cloneDataAllowed && hasAppData) {
                    selectionSet.setSelected(index, true);
                } else {
                    selectionSet.setSelected(index, false);
                }

                break;
            default:
                break;
            }
        }
        // The header boxes, the action-bar count and the visible rows all derive from
        // checkedStates and selectionSet, so all three are refreshed after the bulk change.
        refreshSelectAllState();
        acquireWakeLock();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * restore applications selected previously
     * 
     * @param list
     *            application list
     */
    final void restoreSelection(ArrayList<AppListItem> list) {
        // Seeds checkedStates with the APK/data flags saved by an earlier commitSelection, keyed
        // by package name.
        ArrayList<AppListItem> previouselapsed = AppInfoManager.getInstance().getSelectedApps();
        if (previouselapsed != null && previouselapsed.size() > 0) {
            for (int index = 0; index < previouselapsed.size(); index++) {
                AppInfo appInfo = (AppInfo) previouselapsed.get(index);
                Boolean[] selectedStates = { appInfo.isApkSelected(), appInfo.isDataSelected() };
                checkedStates.put(appInfo.packageName, selectedStates);
            }
        }
        // Items are added to selectionSet in appList order, so setSelected(index, ...) elsewhere
        // in this class addresses the same row as appList.get(index).
        for (int index = 0; index < list.size(); index++) {
            AppInfo appInfo = (AppInfo) list.get(index);
            String pak = appInfo.packageName;
            if (checkedStates.containsKey(pak)) {
                // A package with saved flags is marked selected; every other package gets an entry
                // of both flags false, so every listed package ends with a checkedStates entry.
                selectionSet.addItem(true, appInfo);
            } else {
                selectionSet.addItem(false, appInfo);
                Boolean[] demand = { false, false };
                checkedStates.put(appInfo.packageName, demand);
            }
        }

    }

    @Override
    protected void initContentView() {
        // Reads cloneDataAllowed, hasAppData and hasCachedApps, so initData has to have run first.
        setContentView(R.layout.select_list_activity);
        errorText = (TextView) this.findViewById(R.id.error_text);
        errorText.setVisibility(View.GONE);
        actionBarView = (View) findViewById(R.id.actionbar);
        listView = (ListView) findViewById(R.id.list_view);
        listAdapter = new ListAdapter(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        menuLayout = (HwMenuLayout) findViewById(R.id.menu_layout);

        recommendMenu = (HwCustomMenuItem) findViewById(R.id.backup_menu);
        recommendMenu.setText(this.getString(R.string.recommend_menu));
        recommendMenu.setIconResource(this, R.drawable.recommend_default);
        doneMenu = (HwCustomMenuItem) findViewById(R.id.done_menu);

        // The bottom menu stays hidden while loading and is shown at once only when a cached list
        // is already available.
        menuLayout.setVisibility(View.GONE);
        // The header is added before setAdapter is called on the list view.
        addSelectAllHeader();
        if (hasCachedApps) {
            loadingLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // An empty list gets no adapter here.
        if (appList.size() > 0) {
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * 添加顶部全选的选择框的view
     */
    private void addSelectAllHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.app_select_all_item, null);
        leftSelectAllCheckBox = (CheckBox) headerView.findViewById(R.id.left_select_all_cbox);
        rightSelectAllCheckBox = (CheckBox) headerView.findViewById(R.id.right_select_all_cbox);
        listView.addHeaderView(headerView);
        // When data cannot be cloned, the header's data box and its label are disabled.
        if (cloneDataAllowed && hasAppData) {
            rightSelectAllCheckBox.setEnabled(true);
        } else {
            rightSelectAllCheckBox.setEnabled(false);
            headerView.findViewById(R.id.data_tv).setEnabled(false);
        }

    }

    /**
     * 初始化一些监听器
     */
    @Override
    protected void initListeners() {
        // The APK header box uses a click listener and reads its state after the box has toggled
        // itself, while the data header box is driven by onTouch, which toggles it by hand.
        leftSelectAllCheckBox.setOnClickListener(this);
        if (cloneDataAllowed && hasAppData) {
            rightSelectAllCheckBox.setOnTouchListener(this);
        }
        recommendMenu.setOnClickListener(this);
        doneMenu.setOnClickListener(this);
        refreshSelectAllState();
        acquireWakeLock();
        // After this registration, messages sent by the backup manager reach this activity's
        // handler.
        BackupManager.getInstance().registerHandler(handler, this);

    }

    @Override
    public int getCount() {
        // Row count for the ListAdapter callbacks; it does not include the select-all header view.
        return appList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        final int pos = position;
        AppInfo info = (AppInfo) appList.get(position);
        String packageName = info.packageName;
        // apk and data checked state
        boolean apkChecked = false;
        boolean dataChecked = false;
        // A package with no checkedStates entry shows both boxes unchecked.
        if (checkedStates.containsKey(packageName)) {
            apkChecked = checkedStates.get(packageName)[0];
            dataChecked = checkedStates.get(packageName)[1];
        }
        // Rows are recycled: a new view is inflated only when none is offered, and its looked-up
        // child views are cached in a ViewHolder set as the view's tag.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.list_item_double_cbox, null);
            // 设置视图组件holder对象
            holder = new ViewHolder();
            holder.appIconView = (ImageView) view.findViewById(R.id.module_icon);
            holder.leftCheckBox = (CheckBox) view.findViewById(R.id.left_cbox);
            holder.rightCheckBox = (CheckBox) view.findViewById(R.id.right_cbox);
            holder.appNameText = (TextView) view.findViewById(R.id.module_name);
            holder.appDetailText = (TextView) view.findViewById(R.id.module_details);
            holder.stateText = (TextView) view.findViewById(R.id.state_tv);
            holder.topDivider = (ImageView) view.findViewById(R.id.line1);
            holder.bottomDivider = (ImageView) view.findViewById(R.id.line2);
            holder.leftCheckLayout = (LinearLayout) view.findViewById(R.id.left_cbox_layout);
            holder.rightCheckLayout = (LinearLayout) view.findViewById(R.id.right_cbox_layout);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.appNameText.setText(info.name);
        holder.stateText.setVisibility(View.VISIBLE);
        int state = 0;

        // appIcons is indexed by position, so it has to match appList, as loadAppIcons ensures.
        if (appIcons.size() > 0) {
            holder.appIconView.setImageDrawable(appIcons.get(position));
        } else {
            holder.appIconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_android));
        }
        // Relies on markVersionStates having stored a state for every position in appList.
        state = versionStates.get(position);

        setStateText(holder.stateText, state, apkChecked, dataChecked);
        setDetailText(holder.appDetailText, info, apkChecked, dataChecked);

        holder.leftCheckBox.setChecked(apkChecked);
        // The row position is stored as a tag on each checkbox layout so onClick and onTouch can
        // find the AppInfo and version state for that row.
        holder.leftCheckLayout.setTag(Integer.valueOf(pos));
        holder.leftCheckLayout.setOnClickListener(this);

        // Because the two flags are fixed after initData, every recycled row takes the same
        // branch, and the right box never gets a listener when data cloning is off.
        if (cloneDataAllowed && hasAppData) {
            holder.rightCheckBox.setEnabled(true);
            holder.rightCheckBox.setChecked(dataChecked);
            holder.rightCheckLayout.setTag(Integer.valueOf(pos));
            holder.rightCheckLayout.setOnTouchListener(this);
        } else {
            holder.rightCheckBox.setEnabled(false);
        }

        return view;
    }

    /**
     * 设置状态的显示文本内容以及颜色
     * 
     * @param textView
     *            状态的View
     * @param state
     *            实际的状态结果
     * @param apkChecked
     *            APK是否选中
     * @param dataChecked
     *            数据是否选中
     */
    private void setStateText(TextView textView, int state, boolean apkChecked, boolean dataChecked) {
        // The color is reset on each call because a recycled row may still carry the warning color
        // from an earlier state.
        textView.setTextColor(getResources().getColor(R.color.sub_tx_color));
        String text = "";
        switch (state) {
        case 3201:
            // For 3201 and 3203 the warning appears only when the data is checked without the APK.
            if (!apkChecked && dataChecked) {
                text = getString(R.string.new_phone_version_low_warn);
                textView.setTextColor(getResources().getColor(R.color.time_warning_color));
            } else {
                text = getString(R.string.new_phone_version_low);
            }
            break;
        // For 3202 the warning appears whenever the APK is checked.
        case 3202:
            if (apkChecked) {
                text = getString(R.string.new_phone_version_height_warn);
                textView.setTextColor(getResources().getColor(R.color.time_warning_color));
            } else {
                text = getString(R.string.new_phone_version_height);
            }
            break;
        case 3203:
            if (!apkChecked && dataChecked) {
                text = getString(R.string.new_phone_not_install_warn);
                textView.setTextColor(getResources().getColor(R.color.time_warning_color));
            } else {
                text = getString(R.string.new_phone_not_install);
            }
            break;
        case 3204:
            text = getString(R.string.version_same);
            break;
        // An unknown state leaves the text empty.
        default:
            break;
        }
        textView.setText(text);
    }

    /**
     * 设置详情文本的大小显示
     * 
     * @param textView
     *            对应的View
     * @param info
     *            应用信息
     * @param apkChecked
     *            APK是否选中
     * @param dataChecked
     *            数据是否被选中
     */
    private void setDetailText(TextView textView, AppInfo info, boolean apkChecked, boolean dataChecked) {
        // With size 5000 and data size 1000, both checked shows 5000, APK only shows 4000 and data
        // only shows 1000; when neither is checked the APK size of 4000 is shown.
        if (apkChecked && dataChecked) {
            textView.setText(SizeFormatter.format(info.size));
        } else if (apkChecked) {
            textView.setText(SizeFormatter.format(info.size - info.getDataSize()));
        } else {
            if (dataChecked) {
                textView.setText(SizeFormatter.format(info.getDataSize()));
            } else {
                textView.setText(SizeFormatter.format(info.size - info.getDataSize()));
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // List rows are never enabled, so all interaction goes through the tagged checkbox layouts
        // and their own listeners.
        return false;
    }

    /**
     * 刷新头部全选框的选中状态
     */
    private void refreshSelectAllState() {
        // Counts checked APK and data flags across appList; packages without an entry count as
        // unchecked.
        int apkCount = 0;
        int dataCount = 0;
        for (int index = 0; index < appList.size(); index++) {
            String packageName = ((AppInfo) appList.get(index)).packageName;
            if (checkedStates.containsKey(packageName)) {
                if (checkedStates.get(packageName)[0]) {
                    apkCount++;
                }
                if (checkedStates.get(packageName)[1]) {
                    dataCount++;
                }
            }
        }
        // A header box is checked only when every row has that flag and the list is non-empty, so
        // an empty list leaves both header boxes clear.
        if (apkCount == appList.size() && apkCount > 0) {
            leftSelectAllCheckBox.setChecked(true);
        } else {
            leftSelectAllCheckBox.setChecked(false);
        }
        if (dataCount == appList.size() && dataCount > 0) {
            rightSelectAllCheckBox.setChecked(true);
        } else {
            rightSelectAllCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_select_all_cbox:
            recommendMenu.setIconResource(this, R.drawable.recommend_default);
            // By the time onClick fires, the box has already toggled, so isChecked gives the new
            // state.
            if (leftSelectAllCheckBox.isChecked()) {
                selectAllLeft();
            } else {
                deselectAllLeft();
            }
            listAdapter.notifyDataSetChanged();
            acquireWakeLock();
            break;
        case R.id.done_menu:
            // If any selected row has its data checked, a notice is shown through
            // KnowDialogListener and this branch neither commits nor finishes.
            boolean warning = false;
            for (AppListItem selectItem : selectionSet.getSelectedItems()) {
                if (selectItem instanceof AppInfo) {
                    AppInfo info = (AppInfo) selectItem;
                    if (checkedStates.get(info.packageName)[1]) {
                        warning = true;
                        break;
                    }
                }
            }
            if (warning) {
                HwDialogCustom dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
                dialog.setTitle(R.string.dialog_title);
                dialog.setMessage(R.string.app_selected_done_tips);
                dialog.setPositiveButton(R.string.know, new KnowDialogListener(this));
                dialog.show();
            } else {
                commitSelection();
                finish();
            }
            break;
        // Leaving by this button finishes without calling commitSelection, so nothing is saved.
        case R.id.left_icon:
            finish();
            break;
        case R.id.backup_menu:
            // The OK button hands control to RecommendDialogListener; cancel just closes the
            // dialog.
            HwDialogCustom dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
            dialog.setTitle(R.string.recommend_menu);
            dialog.setMessage(R.string.click_recommend_tips);
            dialog.setPositiveButton(R.string.btn_ok, new RecommendDialogListener(this));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
            break;
        case R.id.left_cbox_layout:
            recommendMenu.setIconResource(this, R.drawable.recommend_default);
            // v is the tapped checkbox layout; its tag gives the row position and its grandparent
            // is the row view that holds the state and detail texts.
            AppInfo info = (AppInfo) appList.get((Integer) v.getTag());
            String packageName = info.packageName;
            View layout = (View) v.getParent().getParent();
            boolean dataChecked = false;

            if (checkedStates.containsKey(packageName)) {
                dataChecked = checkedStates.get(packageName)[1];
            }

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.left_cbox);
            int position = (Integer) v.getTag();
            boolean apkChecked = false;

            // The box is toggled by hand and apkChecked takes the new value, while the data flag
            // is kept from checkedStates.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
                apkChecked = true;
            }

            Boolean[] checkeds = { apkChecked, dataChecked };
            checkedStates.put(packageName, checkeds);

            // The row stays selected while either flag is on and is deselected only when both are
            // off.
            if (!apkChecked && !dataChecked) {
                selectionSet.setSelected(position, false);
            } else {
                selectionSet.setSelected(position, true);
            }
            TextView stateText = (TextView) layout.findViewById(R.id.state_tv);
            TextView detailText = (TextView) layout.findViewById(R.id.module_details);
            // Only this row's texts and the header and count are refreshed, with no full
            // notifyDataSetChanged.
            setStateText(stateText, versionStates.get(v.getTag()), apkChecked, dataChecked);
            setDetailText(detailText, info, apkChecked, dataChecked);
            refreshSelectAllState();
            acquireWakeLock();
            break;
        default:
            break;
        }

    }

    /**
     * 保存当前选中的应用
     */
    final void commitSelection() {
        // Copies each selected row's flags from checkedStates into its AppInfo before saving, and
        // a row without an entry gets both flags false.
        ArrayList<AppListItem> list = selectionSet.getSelectedItems();
        for (Iterator<AppListItem> iterator = list.iterator(); iterator.hasNext();) {
            AppInfo info = (AppInfo) iterator.next();
            String packageName = info.packageName;
            Boolean[] selectedStates = { false, false };
            if (checkedStates.containsKey(packageName)) {
                selectedStates = checkedStates.get(packageName);
            }
            info.setApkSelected(selectedStates[0]);
            info.setDataSelected(selectedStates[1]);
        }
        AppInfoManager.getInstance().saveSelectedApps(list);
        // The launching intent is returned with result code 1702.
        setResult(1702, getIntent());
    }

    /**
     * 全选所有APK
     */
    private void selectAllLeft() {
        // Marks every row selected and checks its APK, keeping its data flag; it assumes each
        // listed package already has a checkedStates entry.
        for (int index = 0; index < appList.size(); index++) {
            selectionSet.setSelected(index, true);
            AppInfo info = (AppInfo) appList.get(index);
            String packageName = info.packageName;
            Boolean[] checkeds = { true, checkedStates.get(packageName)[1] };
            checkedStates.put(info.packageName, checkeds);
        }
    }

    /**
     * 全选所有数据
     */
    private void selectAllRight() {
        // Marks every row selected and checks its data, keeping its APK flag; like selectAllLeft,
        // it needs a checkedStates entry for each package.
        for (int index = 0; index < appList.size(); index++) {
            selectionSet.setSelected(index, true);
            AppInfo info = (AppInfo) appList.get(index);
            String packageName = info.packageName;
            Boolean[] checkeds = { checkedStates.get(packageName)[0], true };
            checkedStates.put(info.packageName, checkeds);
        }
    }

    /**
     * 取消选择所有APK
     */
    private void deselectAllLeft() {
        // Clears every APK flag and deselects only rows whose data flag is also clear, since a
        // data-only row stays selected.
        for (int index = 0; index < appList.size(); index++) {
            AppInfo info = (AppInfo) appList.get(index);
            String packageName = info.packageName;

            Boolean[] selectAllChecked = { false, checkedStates.get(packageName)[1] };
            checkedStates.put(info.packageName, selectAllChecked);
            if (!checkedStates.get(packageName)[1]) {
                selectionSet.setSelected(index, false);
            }
        }
        refreshSelectAllState();
    }

    /**
     * 取消选择所有数据
     */
    private void deselectAllRight() {
        // Clears every data flag and deselects only rows whose APK flag is also clear.
        for (int index = 0; index < appList.size(); index++) {
            AppInfo info = (AppInfo) appList.get(index);
            String packageName = info.packageName;

            Boolean[] deselectAllChecked = { checkedStates.get(packageName)[0], false };
            checkedStates.put(info.packageName, deselectAllChecked);
            if (!checkedStates.get(packageName)[0]) {
                selectionSet.setSelected(index, false);
            }
        }
        refreshSelectAllState();
    }

    @Override
    public boolean onTouch(View view, MotionEvent v) {
        // Only ACTION_DOWN toggles a box, so one tap changes the state once even though several
        // motion events arrive.
        if ((v.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            int id = view.getId();
            if (id == R.id.right_cbox_layout) {
                recommendMenu.setIconResource(this, R.drawable.recommend_default);
                // Same as the left-column click handler with the roles swapped: the data flag
                // toggles and the APK flag is kept from checkedStates.
                AppInfo info = (AppInfo) appList.get((Integer) view.getTag());
                String packageName = info.packageName;
                View layout = (View) view.getParent().getParent();
                boolean apkChecked = false;

                if (checkedStates.containsKey(packageName)) {
                    apkChecked = checkedStates.get(packageName)[0];
                }

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.right_cbox);
                int position = (Integer) view.getTag();
                boolean dataChecked = false;

                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                    dataChecked = true;
                }

                Boolean[] checkeds = { apkChecked, dataChecked };
                checkedStates.put(packageName, checkeds);

                if (!apkChecked && !dataChecked) {
                    selectionSet.setSelected(position, false);
                } else {
                    selectionSet.setSelected(position, true);
                }
                TextView stateText = (TextView) layout.findViewById(R.id.state_tv);
                TextView detailText = (TextView) layout.findViewById(R.id.module_details);
                setStateText(stateText, versionStates.get(view.getTag()), apkChecked, dataChecked);
                setDetailText(detailText, info, apkChecked, dataChecked);
                refreshSelectAllState();
                acquireWakeLock();
            } else if (id == R.id.right_select_all_cbox) {
                recommendMenu.setIconResource(this, R.drawable.recommend_default);
                // Because this listener consumes the touch, the header box does not toggle itself,
                // so it is flipped here before its new state is read.
                rightSelectAllCheckBox.setChecked(!rightSelectAllCheckBox.isChecked());
                if (rightSelectAllCheckBox.isChecked()) {
                    selectAllRight();
                } else {
                    deselectAllRight();
                }
                listAdapter.notifyDataSetChanged();
                acquireWakeLock();
            }
        }
        // Returning true consumes every touch event, so the touched views never run their own
        // click or toggle handling.
        return true;
    }

}
