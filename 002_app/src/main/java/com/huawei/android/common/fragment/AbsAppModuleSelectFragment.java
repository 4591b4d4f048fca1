/*
 * A base fragment that shows a checkable list, either of apps or of one group of module items,
 * from a DataGridSelectOperation supplied by the host activity. When the user confirms, it writes
 * each row's tick back into the model items and leaves the screen. onAttach takes the data source,
 * onCreate reads the module type and check state from the arguments, and onCreateView builds the
 * views and the adapter and fills the list for that type. The adapter reports the checked count
 * through onItemSelectedChange, which keeps the select-all box and the title in step. For app
 * rows, clicking a row whose duplicate is already checked opens a two-choice dialog that records
 * currentPosition and targetPosition for swapCurrentAndTarget.
 */
package com.huawei.android.common.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwalphaindexerlistview.widget.a_2;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwalphaindexerlistview.widget.HwAlphaIndexerListView;

import app.backup.task.DataGridSelectOperation;
import app.backup.util.ResourceUtil;
import app.backup2.DialogHelper;
import app.backup2.FormatUtils;
import app.backup2.LocaleUtils;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.host.CountListener;
import app.host.ProgressCallback;
import app.log.Logger2;
import app.model.AppInfo2;
import app.model.ContactModuleItem;
import app.model.ModuleItem;
import app.resources.BackupAppManager;
import app.resources.Dimens;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ChineseSpellUtils;
import app.util2.ClickUtils;
import app.util3.EmptyChecks;
import app.util3.StorageUtils;
import backup.whatsapp.WhatsAppExternalUtils;
import clone.adapter.OldPhoneAppSelectAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives checked counts from the adapter as a CountListener, and handles clicks on the back
 * icon, OK button, select-all box and list rows. It is also the action listener given to the
 * compare dialog. Subclasses must supply onSelectAllClick.
 */
public abstract class AbsAppModuleSelectFragment extends AbsNetworkHandledFragment implements CountListener, View.OnClickListener,
        AdapterView.OnItemClickListener, DialogHelper.DialogActionListener {
    private static final String TAG = "AbsAppModuleSelectFragment";
    public ListView listView;
    public CheckBox selectAllBox;
    public HwButton okButton;
    public LinearLayout progressBar;
    public OldPhoneAppSelectAdapter adapter;
    /**
     * Set only through setDataSource, which onAttach calls with the host's status info before the
     * views exist.
     */
    public DataGridSelectOperation dataSource;
    /**
     * Taken from getAllAppLeafModules; the adapter's sort data is built from it, and showListView
     * shows it when moduleType is 507.
     */
    public List<AppInfo2> appDataList;
    /**
     * Taken from getMoreModules and shown when moduleType is 508.
     */
    public List<ContactModuleItem> dataModules;
    /**
     * Taken from getContactModules and shown when moduleType is 500.
     */
    public List<ContactModuleItem> otherModules;
    /**
     * Taken from getSmsModules and shown when moduleType is 502.
     */
    public List<ContactModuleItem> selectableModules;
    /**
     * True only when the checked count equals the adapter's enabled count and is not zero;
     * handleExitMigration also forces it to true.
     */
    public boolean allModulesChecked = false;
    /**
     * Read from the "key_module_type" argument, or 507 when there are no arguments. It picks which
     * list is shown and whether the tips banner, alpha indexer and select-all enabling apply.
     */
    public int moduleType;
    public LinearLayout tipsLayout;
    public ImageView tipsIcon;
    /**
     * The attaching activity, kept only when it implements ProgressCallback.
     */
    public ProgressCallback host;
    /**
     * Read from "key_module_check_state", or true without arguments; when true and no locked app
     * exists, onCreateView runs handleExitMigration.
     */
    public boolean checkState;
    public HwAlphaIndexerListView alphaIndexerListView;
    /**
     * Starts true and is replaced by the data source's isAppRiskResult. It is used as the
     * adapter's select mode and as the second argument to setCheckState.
     */
    public boolean showSize = true;
    /**
     * Stays -1 until a box in the compare dialog is checked; it then holds the position of the row
     * opposite the checked box.
     */
    public int currentPosition = -1;
    /**
     * The unchecked row whose click opened the compare dialog.
     */
    public int targetPosition;

    /**
     * Acts only for BaseActivity hosts: it sets entry type 3 and, when an alpha indexer exists,
     * sets margins. The list's right margin becomes 12dp, so density 3 gives 36px. The indexer is
     * pushed down 44dp unless the multi-device flag is set.
     */
    public final void adjustLayoutMargins(Activity act) {
        if (!(act instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseAct = (BaseActivity) act;
        baseAct.setEntryType(3);
        //左右间距
        int marginHorizontal = (int)(12 * act.getResources().getDisplayMetrics().density);
        //top间距
        int top = (int) (44f * act.getResources().getDisplayMetrics().density);
        // The list margin is also inside this check, so without an indexer neither margin changes.
        // That is the case for non-app lists and for locales other than English or Chinese.
        if (alphaIndexerListView != null) {
            if (UiUtil.isSpecialDevice()) {
                // The cast assumes the indexer sits in a FrameLayout; on special devices its end
                // margin becomes 20dp.
                FrameLayout.LayoutParams epl = (FrameLayout.LayoutParams) ViewUtils.getLayoutParamsOf(alphaIndexerListView);
                epl.setMarginEnd(BaseActivity.dipToPx(act, 20f));
            }
            setViewMargin(listView, marginHorizontal, false);
            // setTopMargin adds to the current top margin instead of replacing it.
            // onConfigurationChanged sets this flag first, so re-running this method does not
            // stack a second 44dp offset.
            if(!DataCache.getInstance().isMultiDevice()){
                setTopMargin(alphaIndexerListView, top);
            }
        }
    }

    /**
     * Replaces only the left or the right margin and keeps the other three. For example, margin 36
     * with isLeftMargin false gives (left, top, 36, bottom). The cast assumes a LinearLayout
     * parent, and a missing view or params means nothing changes.
     */
    public final void setViewMargin(View view, int margin, boolean isLeftMargin) {
        if (null == view) { return; }
        LinearLayout.LayoutParams ipl = (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(view);
        if (null == ipl) { return; }
        if (isLeftMargin) {
            ipl.setMargins(margin, ipl.topMargin, ipl.rightMargin, ipl.bottomMargin);
        } else {
            ipl.setMargins(ipl.leftMargin, ipl.topMargin, margin, ipl.bottomMargin);
        }
    }

    /**
     * Adds margin to the view's existing top margin. When the tips banner is shown, the banner's
     * height is added too, so top 10, banner 120 and margin 132 give 262. tipsLayout must already
     * be found by onCreateView.
     */
    public final void setTopMargin(View view, final int margin) {
        if (null == view) { return; }
        final FrameLayout.LayoutParams ipl = (FrameLayout.LayoutParams) ViewUtils.getLayoutParamsOf(view);
        if (null == ipl) { return; }
        if (tipsLayout.getVisibility() == View.VISIBLE) {
            //如果有顶部提示语布局，则设置view的topMargin
            tipsLayout.post(new Runnable() {
                @Override
                public void run() {
                    ipl.setMargins(ipl.leftMargin, ipl.topMargin + tipsLayout.getHeight() + margin,
                            ipl.rightMargin, ipl.bottomMargin);
                }
            });
        } else {
            ipl.setMargins(ipl.leftMargin, ipl.topMargin + margin, ipl.rightMargin, ipl.bottomMargin);
        }
    }

    /**
     * Re-applies margins after a configuration change. The multi-device flag is set before
     * adjustLayoutMargins runs so that the indexer's top offset is not added again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DataCache.getInstance().setMultiDevice(true);
        adjustLayoutMargins(getActivity());
    }

    /**
     * Binds the side index bar to the list, enables its popup and shows it. It returns early when
     * either view is missing, so non-app lists and unsupported locales skip it.
     */
    public final void setupAlphaIndexer() {
        if (alphaIndexerListView == null || listView == null) {
            return;
        }
        alphaIndexerListView.setListViewAttachTo(listView);
        alphaIndexerListView.y(false, false);
        alphaIndexerListView.setShowPopup(true);
        alphaIndexerListView.setVisibility(View.VISIBLE);
        a_2 sideScrollBarScrollExt = new a_2(listView, alphaIndexerListView);
        sideScrollBarScrollExt.q();
    }

    /**
     * A null source is ignored and the earlier lists stay. Otherwise showSize is refreshed first,
     * then the four list fields are set from the source's getters.
     */
    public void setDataSource(DataGridSelectOperation ds) {
        if (null == ds) { return; }
        dataSource = ds;
        updateShowSizeFlag();
        appDataList = dataSource.getAllAppLeafModules();
        dataModules = dataSource.getMoreModules();
        selectableModules = dataSource.getSmsModules();
        otherModules = dataSource.getContactModules();
    }

    /**
     * Shows the warning banner only for module type 507 when both the storage check with mode 3
     * and the clone condition pass; in every other case the banner is hidden.
     */
    public final void updateTipsVisibility() {
        if (tipsLayout != null) {
            if (moduleType == 507
                && StorageUtils.checkStorageState(getActivity(), 3)
                && BackupUtils.checkCloneCondition(activity)) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsLayout.setBackgroundResource(DrawableIds.warning_background);
                tipsIcon.setImageDrawable(this.getResources().getDrawable(DrawableIds.ic_tip));
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reached from onClick for the bt_ok id. By default it writes the selection back and closes
     * the screen.
     */
    public void onOkClick() {
        applySelection();
    }

    /**
     * Returns null for rows that are not AppInfo2, such as contact module rows. onItemClick calls
     * the helpers that use it only after checking the row is an AppInfo2.
     */
    public final AppInfo2 getAppItem(int position) {
        ModuleItem appInfo = adapter.getItem(position);
        if (appInfo instanceof AppInfo2) {
            return (AppInfo2) appInfo;
        }
        return null;
    }

    /**
     * Makes one map per app, in list order, holding only the app name converted to pinyin under
     * "app_name". The adapter sorts on that key, so Chinese names sort by spelling alongside Latin
     * ones. A null list gives an empty result.
     */
    public final List<Map<String, Object>> buildSortMap(List<AppInfo2> list) {
        List<Map<String, Object>> data = new ArrayList<>();
        if (list != null) {
            Logger2.infoValue(TAG, "getSortMap, list size:", list.size());
            for (AppInfo2 b : list) {
                Map<String, Object> sortkey = new HashMap<>();
                sortkey.put("app_name", ChineseSpellUtils.toPinyin(b.getAppName()));
                data.add(sortkey);
            }
        }
        return data;
    }

    /**
     * Needs appDataList from setDataSource. It registers this fragment as the count listener so
     * onItemSelectedChange receives every checked-count change.
     */
    public final void setupAdapter() {
        List<Map<String, Object>> data = buildSortMap(appDataList);
        adapter = new OldPhoneAppSelectAdapter(activity, LayoutIds.frag_app_list_item, data, "app_name");
        adapter.setCountListener(this);
        adapter.setSelectMode(showSize);
    }

    /**
     * For app lists, the select-all box is enabled only if at least one app has migration enabled;
     * other types leave the box as inflated.
     */
    public final void updateSelectAllState() {
        if (moduleType == 507) {
            selectAllBox.setEnabled(isExitEnableMigrationApp());
        }
    }

    /**
     * For app lists whose migration exit type is not 1 and whose space cache is flagged as
     * notified, it selects the adapter's default apps and marks everything checked. It then clears
     * the flag, so this runs once per notification.
     */
    public void handleExitMigration(){
        int exit = DataCache.getInstance().getMigrationExitType();
        if (moduleType == 507
            && exit != 1
            && SpaceCache.getInstance().isNotified()) {
            adapter.selectDefaultApps();
            allModulesChecked = true;
            SpaceCache.getInstance().setNotified(false);
        }
    }

    /**
     * Compares with the enabled count rather than the full count, so disabled rows do not block
     * the all-checked state. Zero checked with zero enabled returns true, which
     * onItemSelectedChange then filters out.
     */
    public boolean isAllChecked(int count){
        return (count == adapter.getEnabledCount());
    }

    /**
     * Does not flip the clicked row itself. Only when that row is from abroad does it flip the row
     * reported by findEasyAbroadIndex; -1 means there is no such row and nothing changes.
     */
    public final void toggleItem(int position) {
        AppInfo2 item = getAppItem(position);
        if (item.isFromAbroad()) {
            int lockedItemPosition = adapter.findEasyAbroadIndex();
            if (lockedItemPosition != -1) {
                //取反
                adapter.setChecked(lockedItemPosition, !adapter.isChecked(lockedItemPosition));
            }
        }
    }

    /**
     * Stops at the first app with migration enabled; a null or empty list returns false.
     */
    public final boolean isExitEnableMigrationApp() {
        if (EmptyChecks.isCollectionEmpty(appDataList)) {
            Logger2.info(TAG, "isExitEnableMigrationApp appDataList is empty");
            return false;
        }
        boolean exitMigrationApp = false;
        for (AppInfo2 item : appDataList) {
            if (item.isMigrationEnabled()) {
                exitMigrationApp = true;
                break;
            }
        }
        Logger2.infoValue(TAG, "isExitEnableMigrationApp is:", exitMigrationApp);
        return exitMigrationApp;
    }

    /**
     * Called by the adapter with the current checked count, and it does nothing when there is no
     * subtitle view. With 5 enabled rows, a count of 5 checks the select-all box and 4 clears it.
     * On Android P or later the count goes to updateSelectedCount. Older versions show it in the
     * subtitle and hide the subtitle at zero.
     */
    @Override
    public void onItemSelectedChange(final int count) {
        Logger2.infoValue(TAG, " onItemSelectedChange count=", count);
        if (subtitleView == null) {
            return;
        }
        Logger2.infoValue(TAG, "isAllModulesChecked is:", isAllChecked(count));
        allModulesChecked = isAllChecked(count) && count != 0;
        selectAllBox.setChecked(allModulesChecked);
        if (UiUtil.isAndroidPOrLater()) {
            updateSelectedCount(count);
        } else {
            if (count > 0) {
                titleView.setText(getResources().getString(StringResources.has_been_selected));
                subtitleView.setText(FormatUtils.formatNumber(count));
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(getResources().getString(StringResources.has_been_selected));
                subtitleView.setVisibility(View.GONE);
            }
        }
        Logger2.infoValue(TAG, " onItemSelectedChange end, isAllChecked: ", allModulesChecked);
    }

    /**
     * Called from onClick when the select-all box is clicked.
     */
    public abstract void onSelectAllClick();

    /**
     * Acts only for the "com.easy.abroad" package: it unselects the adapter's locked apps and
     * redraws; any other package returns at once.
     */
    public final void handleEasyAbroadApp(int position) {
        AppInfo2 fromInfo = getAppItem(position);
        String developPackage = fromInfo.getPackageName();
        if (!"com.easy.abroad".equals(developPackage)) {
            return;
        }
        adapter.unselectLockedApps();
        adapter.refreshView();
    }

    /**
     * Suppose clicked row 4 is unchecked and its duplicate row 9 is checked, so targetPosition is
     * 4. Checking the dialog's first box sets currentPosition to 9, and rows 9 and 4 both flip,
     * moving the tick to 4. Checking the second box sets currentPosition to 4, the target, so
     * nothing changes.
     */
    public void swapCurrentAndTarget() {
        if (currentPosition == targetPosition) {
            return;
        }
        // Runs before the flips so an app from abroad also flips its easy-abroad partner row.
        toggleItem(targetPosition);
        //取反
        adapter.setChecked(currentPosition, !adapter.isChecked(currentPosition));
        adapter.setChecked(targetPosition, !adapter.isChecked(targetPosition));
        adapter.refreshView();
    }

    /**
     * Copies every row's checked state into its model item. App rows go through applyItemState,
     * contact module rows use setChecked, and any other row is only logged. It then leaves the
     * screen with a back press when an activity is attached.
     */
    public final void applySelection() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i) instanceof AppInfo2) {
                applyItemState(i, (AppInfo2) adapter.getItem(i));
            } else if (adapter.getItem(i) instanceof ContactModuleItem) {
                ((ContactModuleItem) adapter.getItem(i)).setChecked(adapter.isChecked(i));
            } else {
                Logger2.infoValue(TAG, "oldPhoneAppSelectAdapter item module is: ", adapter.getItem(i));
            }
        }
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * For a package WhatsAppExternalUtils supports, when the clone condition fails, the flag
     * passed is showSize OR the cache's WhatsApp external data support. So showSize false with
     * support true passes true. All other apps get showSize alone.
     */
    public final void applyItemState(int position, AppInfo2 appInfo) {
        if (!BackupUtils.checkCloneCondition(activity)
            && WhatsAppExternalUtils.isSupportedPackage(appInfo.getPackageName())) {
            boolean supportWhatsAppExternalData = this.showSize | DataCache.getInstance().isSupportWhatsAppExternalData();
            appInfo.setCheckState(adapter.isChecked(position), supportWhatsAppExternalData);
        } else {
            appInfo.setCheckState(adapter.isChecked(position), this.showSize);
        }
    }

    /**
     * Makes the activity rebuild its options menu.
     */
    public void refreshOptionsMenu() {
        activity.invalidateOptionsMenu();
    }

    /**
     * Without a data source, showSize keeps its current value.
     */
    public void updateShowSizeFlag() {
        if (dataSource == null) { return; }
        showSize = dataSource.isAppRiskResult();
    }

    /**
     * Loads the rows into the list, then refreshes the menu.
     */
    public void refreshView() {
        showListView();
        refreshOptionsMenu();
    }

    /**
     * Only ever disables the positive button. The caller has just been unchecked, so if the other
     * box is unchecked as well, neither choice is selected.
     */
    public final void updateConfirmButton(CheckBox selectedCheckBox, HwDialogInterface alertDialog) {
        if (!selectedCheckBox.isChecked()) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * The positive button stays disabled until either box changes. Checking one box clears the
     * other, whose listener then runs too. Only a box being checked writes the opposite row into
     * currentPosition, so the box checked last decides which row swapCurrentAndTarget flips.
     */
    public final void showCloneConfirmDialog(final int firstPosition, final int secondPosition, final CheckBox firstCheckBox, final CheckBox secondCheckBox, View view) {
        // Shows the dialog with an empty title, the given view and confirm and cancel labels, and
        // this fragment as the action listener. If no dialog is returned, no listeners are
        // attached and the positions stay unchanged.
        final HwDialogInterface dialog = DialogHelper.showCustomMessageDialog(getActivity(), "", view,
                getString(StringResources.clone_confirm_select), getString((StringResources.cancel)),
                this, 554, false, false);

        if (dialog == null) {
            return;
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        UiUtil.setCheckBoxStyle(firstCheckBox, getActivity());
        UiUtil.setCheckBoxStyle(secondCheckBox, getActivity());
        firstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                if (isChecked) {
                    currentPosition = secondPosition;
                    secondCheckBox.setChecked(false);
                } else {
                    updateConfirmButton(secondCheckBox, dialog);
                }
            }
        });
        secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                if (isChecked) {
                    currentPosition = firstPosition;
                    firstCheckBox.setChecked(false);
                } else {
                    updateConfirmButton(firstCheckBox, dialog);
                }
            }
        });
    }

    /**
     * Fills both halves of the comparison layout and then attaches the dialog logic. The first
     * position uses the "not_abroad" views and the second uses the plain ones. Each half gets its
     * app's name, icon and sizes, plus the abroad label only when that app is from abroad. A null
     * app leaves its half as inflated.
     */
    public final void showAbroadCompareDialog(int firstPosition, int secontPosition) {
        View view = LayoutInflater.from(getActivity()).inflate(LayoutIds.frag_abroad_app_list_select, null);
        CheckBox firstCheckBox = ViewUtils.findChildView(view, ResourceIds.app_abroad_not_from);
        ImageView firstIcon = ViewUtils.findChildView(view, ResourceIds.module_icon_not_abroad);
        UiUtil.setCheckBoxStyle(firstCheckBox, getActivity());

        TextView firstName = ViewUtils.findChildView(view, ResourceIds.app_module_name_not_abroad);
        TextView firstDetails = ViewUtils.findChildView(view, ResourceIds.module_details_not_abroad);
        TextView firstState = ViewUtils.findChildView(view, ResourceIds.state_tv_not_abroad);

        CheckBox secondCheckBox = ViewUtils.findChildView(view, ResourceIds.app_abroad_from);
        ImageView secondIcon = ViewUtils.findChildView(view, ResourceIds.module_icon);
        UiUtil.setCheckBoxStyle(secondCheckBox, getActivity());
        TextView secondName = ViewUtils.findChildView(view, ResourceIds.app_module_name);
        TextView secondDetails = ViewUtils.findChildView(view, ResourceIds.module_details);
        TextView secondState = ViewUtils.findChildView(view, ResourceIds.state_tv);

        Application application = BackupAppManager.getInstance().getApplication();
        AppInfo2 firstApp = getAppItem(firstPosition);
        AppInfo2 secondApp = getAppItem(secontPosition);
        if (firstApp != null) {
            // Byte counts become locale-aware size strings, and apk size then data size fill the
            // two format arguments of clone_app_and_data.
            String firstSize = Formatter.formatFileSize(application, firstApp.getApkSize());
            String firstDataSize = Formatter.formatFileSize(application, firstApp.getDataSize());
            String firstApkAndData = application.getString(StringResources.clone_app_and_data, firstSize, firstDataSize);
            firstName.setText(firstApp.getAppName());
            firstIcon.setImageDrawable(firstApp.getIcon());
            firstDetails.setVisibility(View.VISIBLE);
            firstDetails.setText(firstApkAndData);
            String stateInfo = ResourceUtil.getStringById(application, StringResources.clone_from_abroad);
            if (firstApp.isFromAbroad()) {
                firstState.setVisibility(View.VISIBLE);
                firstState.setText(stateInfo);
            }
        }
        if (secondApp != null) {
            String secondSize = Formatter.formatFileSize(application, secondApp.getApkSize());
            String secondDataSize = Formatter.formatFileSize(application, secondApp.getDataSize());
            String secondApkAndData = application.getString(StringResources.clone_app_and_data, secondSize, secondDataSize);

            secondName.setText(secondApp.getAppName());
            secondIcon.setImageDrawable(secondApp.getIcon());
            secondDetails.setVisibility(View.VISIBLE);
            secondDetails.setText(secondApkAndData);

            String stateInfo = ResourceUtil.getStringById(application, StringResources.clone_from_abroad);
            if (secondApp.isFromAbroad()) {
                secondState.setVisibility(View.VISIBLE);
                secondState.setText(stateInfo);
            }
        }
        showCloneConfirmDialog(firstPosition, secontPosition, firstCheckBox, secondCheckBox, view);
    }

    /**
     * Sets the adapter, then loads exactly one list by type. 507 loads apps into the first
     * addModules slot and sets up the indexer, and 508 loads dataModules into the second slot. 502
     * and 500 put selectableModules or otherModules into the third. An unknown type is only
     * logged, but the list is still shown and the progress bar is hidden.
     */
    public void showListView() {
        Logger2.debug(TAG, " showListView");
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
            if (moduleType == 507) {
                adapter.addModules(appDataList, null, null);
                setupAlphaIndexer();  // 对应的HwAlphaIndexerListView初始化
            } else if (moduleType == 508) {
                adapter.addModules(null, dataModules, null);
            } else if (moduleType == 502) {
                adapter.addModules(null, null, selectableModules);
            } else if (moduleType == 500) {
                adapter.addModules(null, null, otherModules);
            } else {
                Logger2.debug(TAG, "moduleType not found");
            }
            listView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * onAttach runs before onCreate and onCreateView, so the data source and lists are in place
     * when the adapter is built. A host that does not implement ProgressCallback leaves host and
     * the lists unset.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ProgressCallback) {
            final WeakReference<ProgressCallback> weakReference = new WeakReference<>((ProgressCallback) activity);
            host = weakReference.get();
            if (host != null) {
                setDataSource(host.getStatusInfo());
            }
        } else {
            Logger2.error(TAG, "life_cycle:onAttach error!");
        }
    }

    /**
     * The back icon may be either the platform's "icon1" id, looked up by name, or left_icon; both
     * call onBackPressed. Unknown ids are only logged.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int appid = view.getId();
        if (appid == Resources.getSystem()
            .getIdentifier("icon1", "id", "android") || appid == ResourceIds.left_icon) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (appid == ResourceIds.bt_ok) {
            onOkClick();
        } else if (appid == ResourceIds.check_box_select) {
            onSelectAllClick();
        } else {
            Logger2.debug(TAG, "onClick could not find id");
        }
    }

    /**
     * Arguments are read before super.onCreate. Without arguments the fragment defaults to the app
     * list with checkState true. setHasOptionsMenu lets onOptionsItemSelected receive the home
     * item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "life_cycle:onCreate.");
        Bundle arg = getArguments();
        if (arg != null) {
            moduleType = arg.getInt("key_module_type");
            checkState = arg.getBoolean("key_module_check_state");
        } else {
            moduleType = 507;
            checkState = true;
        }
        super.onCreate(savedInstanceState);
        Logger2.debugValue(TAG, "onCreate, moduleType: ", moduleType);
        setHasOptionsMenu(true);
    }

    /**
     * A null inflater returns the current view. The order of steps matters: views are found, then
     * the indexer is located before margins use it, and the adapter is built before refreshView
     * sets it on the list. Default migration selection runs only after refreshView has loaded the
     * rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return getView();
        }
        Logger2.info(TAG, "onCreateView");
        View view = inflater.inflate(LayoutIds.frag_app_list_select, container, false);
        progressBar = ViewUtils.findChildView(view, ResourceIds.search_ProgressBar);
        listView = ViewUtils.findChildView(view, ResourceIds.list_lv);
        selectAllBox = ViewUtils.findChildView(view, ResourceIds.check_box_select);
        selectAllBox.setPadding(activity.getResources().getDimensionPixelOffset(Dimens.padding_l), 0, 0, 0);
        UiUtil.setCheckBoxStyle(selectAllBox, activity);
        selectAllBox.setOnClickListener(this);
        okButton = ViewUtils.findChildView(view, ResourceIds.bt_ok);
        okButton.setOnClickListener(this);
        tipsLayout = ViewUtils.findChildView(view, ResourceIds.ll_tips);
        tipsIcon = ViewUtils.findChildView(view, ResourceIds.iv_tips_icon);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        updateTipsVisibility();
        // The indexer is looked up only for app lists in English or Chinese locales; otherwise it
        // stays null, and both adjustLayoutMargins and setupAlphaIndexer skip it.
        if (moduleType == 507) {
            if (LocaleUtils.isEnglishOrChineseCn()) {
                alphaIndexerListView = ViewUtils.findChildView(view, ResourceIds.appinfo_listview_sidebar);
            }
        }
        Activity act = getActivity();
        adjustLayoutMargins(act);
        setupAdapter();
        refreshView();
        updateSelectAllState();
        if (checkState && !dataSource.isExistLockedApp()) {
            handleExitMigration();
        }

        // On EMUI 5.0 widgets a blank footer is added with isSelectable false, so clicking it does
        // not reach onItemClick.
        if (WidgetBuilder.isEmui50()) {
            View appBlankFooterView = View.inflate(this.activity, LayoutIds.clone_blank_footer_view, null);
            listView.addFooterView(appBlankFooterView, null, false);
        }

        // The footer container gets its margin from RingUtil and is made focusable with the
        // default focus highlight turned off.
        View footView = ViewUtils.findChildView(view, ResourceIds.app_second_fragment);
        RingUtil.adjustMargin(act, footView);
        footView.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(footView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");
    }

    /**
     * For app rows of type 507, a click on an app from abroad with migration disabled is ignored.
     * An unchecked row whose duplicate is checked records itself as targetPosition and opens the
     * compare dialog instead of flipping. Other app rows first run the partner and easy-abroad
     * handling; any other row simply flips.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ModuleItem item = adapter.getItem(position);
        if (507 == item.getModuleType() && item instanceof AppInfo2) {
            AppInfo2 obj = (AppInfo2) item;
            if (obj.isFromAbroad() && !obj.isMigrationEnabled()) {
                return;
            }
            int duplicateIndex = adapter.findDuplicateIndex(position);
            if (duplicateIndex != -1 && !adapter.isChecked(position) && adapter.isChecked(duplicateIndex)) {
                targetPosition = position;
                showAbroadCompareDialog(position, duplicateIndex);
                return;
            }
            toggleItem(position);
            handleEasyAbroadApp(position);
        }
        //取反
        adapter.setChecked(position, !adapter.isChecked(position));
        adapter.refreshView();
    }

    /**
     * The home item presses back; every item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            Logger2.infoValue(TAG, "click id: ", id);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info(TAG, "life_cycle:onResume");
    }

    /**
     * App lists take their title from ClickUtils.getSelectTitle; every other type uses the
     * has_been_selected string.
     */
    @Override
    public String getTitle() {
        String title = getString(StringResources.has_been_selected);
        if (moduleType == 507) {
            title = ClickUtils.getSelectTitle(getActivity());
        }
        return title;
    }

    /**
     * When a subtitle view exists, it hides the subtitle and both title bar icons. It always
     * returns false.
     */
    @Override
    public boolean isLoadFinished() {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
            titleBar.setStartIcon(false, null, this);
            titleBar.setEndIcon(false, null, this);
        }
        return false;
    }

    /**
     * Without a titleView only the title bar text is set. On Android P or later the action bar
     * shows home-as-up and the start icon is hidden. On EMUI 5.0 home-as-up is turned off and the
     * start icon is shown without a drawable. Otherwise the cancel drawable is the start icon. In
     * every case the end icon is hidden.
     */
    @Override
    public void applyTitle(String title) {
        ActionBar bar = activity.getActionBar();
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            titleView.setText(title);
            if (UiUtil.isAndroidPOrLater()) {
                titleBar.setTitle(title);
                if (bar != null) {
                    // Passing DISPLAY_HOME_AS_UP as both value and mask turns on only that option
                    // and leaves the other display options as they were.
                    bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
                }
                titleBar.setStartIcon(false, null, null);
                titleBar.setEndIcon(false, null, this);
            } else if (WidgetBuilder.isEmui50()) {
                if (bar != null) {
                    bar.setDisplayHomeAsUpEnabled(false);
                }
                titleBar.setStartIcon(true, null, this);
                titleBar.setEndIcon(false, null, this);
            } else {
                Drawable icon = getResources().getDrawable(DrawableIds.ic_sb_cancel_blue_selector);
                titleBar.setStartIcon(true, icon, this);
                Drawable icon2 = getResources().getDrawable(DrawableIds.menu_all_finish_selector);
                titleBar.setEndIcon(false, icon2, this);
            }
        } else {
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }
    }
}
