/*
 * Presents a checkable list of apps with their sizes, compares the checked total against free
 * external storage, and hands the checked apps to the host activity's AppSelectListener.
 * initAppList4 must fill the parallel pkgList and appList before onCreateView, because
 * setupContent builds IosAppListAdapter2 from them and then preselects every app through the
 * select-all box. Item clicks and the select-all box change the adapter's checked states, refresh
 * the size label and call checkSizeOverflow, which shows or hides the space warning and enables
 * the download button. A download click copies the checked entries into needPkgList and
 * needAppList, then either delivers them or first shows a permission dialog when any checked app
 * has tag data. When the background flag is set, state is also pushed as notifications through
 * IosTransferNotification.
 */
package com.huawei.android.clone.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.clone.activity.receiver.IOSTransferActivity;
import com.huawei.uikit.hwalphaindexerlistview.widget.HwAlphaIndexerListView;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;

import app.log.Logger2;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.backup2.DialogHelper;
import app.backup2.LocaleUtils;

import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;

import clone.notify.IosTransferNotification;

import app.util2.DrawUtils;

import app.util3.IntentHelper;

import app.clone2.RingUtil;

import clone.adapter.IosAppListAdapter2;
import clone.adapter.PermissionListAdapter;

import app.download2.AppDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IOSAppInfoFragment extends IOSBaseFragment implements AdapterView.OnItemClickListener,
    View.OnClickListener, DialogHelper.DialogActionListener, IosAppListAdapter2.Listener {
    public TextView allSelectedText;

    public TextView appsSizeUnitView;

    public TextView appsSizeView;

    public LinearLayout networkLayout;

    public HwButton downloadButton;

    public TextView remainingSpaceView;

    /**
     * Set from the PARAM_MIGRATION_FAIL argument in onCreateView; when true, setupDescribeText
     * hides the description.
     */
    public boolean migrationFailed;

    public HwAlphaIndexerListView alphaIndexerListView;

    public boolean showLearnMore;

    public LinearLayout waitingLayout;

    public ListView appListView;

    public CheckBox allSelectedBox;

    public TextView spaceNotEnoughView;

    public IosAppListAdapter2 appInfoAdapter;

    public IOSTransferActivity transferActivity;

    /**
     * Parallel to appList: the package at index i belongs to the app at index i, and
     * collectSelectedApps relies on that pairing.
     */
    public List<String> pkgList;

    public List<AppDetails> appList;

    public View rootView;

    public DisplayMetrics displayMetrics;

    /**
     * Holds the checked packages after collectSelectedApps; it is cleared and refilled on every
     * call.
     */
    public List<String> needPkgList = new ArrayList<>(16);

    /**
     * Checked apps, in the same order as needPkgList; read by the permission dialog and
     * countAppsWithData.
     */
    public List<AppDetails> needAppList = new ArrayList<>(16);

    /**
     * Set by a download click so that onActivityResult can deliver the selection later.
     */
    public boolean downloadClicked;

    /**
     * Set when the permission dialog's positive button is pressed; later download clicks then skip
     * the dialog.
     */
    public boolean permissionGranted;

    /**
     * Name of the last app counted by countAppsWithData; it is only shown in the dialog title when
     * that count is 1.
     */
    public String singleAppName;

    public AppSelectListener listener4;

    public IosTransferNotification transferStateManager;

    /**
     * Carries the app count and total size plus a checked flag that checkSizeOverflow sets when
     * the selection does not fit. It is passed along with notifications.
     */
    public IOSTransferActivity.AppDetailInfo sizeOverflowState;

    public TextView describeView;

    /**
     * One-shot flag: the select-all listener clears it and returns without selecting or clearing
     * items.
     */
    public boolean ignoreCheckChange;

    public LinearLayout topContentLayout;

    /**
     * Free external storage in bytes, read once in setupContent; it stays 0 until then.
     */
    public long remainingSpace;

    private static final String TAG = "AppInfoFragment";
    private static final String PARAM_MIGRATION_FAIL = "application_migration_fail";

    public IOSAppInfoFragment() {
        pkgList = new ArrayList<String>(16);
        appList = new ArrayList<AppDetails>(16);
        downloadClicked = false;
        permissionGranted = false;
        singleAppName = null;
        listener4 = null;
        transferStateManager = null;
        // Created here so that sendAppTransfer and checkSizeOverflow always have a state object.
        sizeOverflowState = new IOSTransferActivity.AppDetailInfo();
        ignoreCheckChange = false;
        remainingSpace = 0;
    }

    /**
     * The flag is stored under the key that onCreateView reads with getArguments(). Fragments must
     * be created this way, or that read has no Bundle.
     */
    public static IOSAppInfoFragment newInstance(boolean bundle) {
        IOSAppInfoFragment fragment = new IOSAppInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_MIGRATION_FAIL, bundle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps each app in a single-entry map keyed "APPNAME" that holds an AppEntry of name, package
     * and index. For example, apps [A, B] with packages [p1, p2] give [{APPNAME: (A, p1, 0)},
     * {APPNAME: (B, p2, 1)}]. listOfStr must be at least as long as list, or get throws
     * IndexOutOfBoundsException.
     */
    private static List<Map<String, Object>> getSortMap(List<AppDetails> list, List<String> listOfStr) {
        Object[] logArgs = new Object[2];
        String logPrefix = "getSortMap, list.size:";
        logArgs[0] = logPrefix;
        logArgs[1] = list.size();
        Logger2.infoJoined("AppInfoFragment", logArgs);
        List<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>(16);
        int index = 0;
        for (AppDetails appDetails : list) {
            Map<String, Object> map = new HashMap<String, Object>(16);
            String appName = appDetails.getAppName();
            String pkgName = listOfStr.get(index);
            int nextIndex = index + 1;
            IosAppListAdapter2.AppEntry appEntry = new IosAppListAdapter2.AppEntry(appName, pkgName, index);
            map.put("APPNAME", appEntry);
            arrayList.add(map);
            index = nextIndex;
        }
        return arrayList;
    }

    /**
     * These static accessors let the anonymous listeners and runnables below reach the fragment's
     * fields and methods.
     */
    public static IOSAppInfoFragment.AppSelectListener getListener(IOSAppInfoFragment fragment) {
        AppSelectListener listener = fragment.listener4;
        return listener;
    }

    public static LinearLayout getWaitingLayout(IOSAppInfoFragment fragment) {
        LinearLayout layout = fragment.waitingLayout;
        return layout;
    }

    public static IOSTransferActivity getTransferActivity(IOSAppInfoFragment fragment) {
        IOSTransferActivity activity = fragment.transferActivity;
        return activity;
    }

    public static HwAlphaIndexerListView getAlphaIndexer(IOSAppInfoFragment fragment) {
        HwAlphaIndexerListView indexer = fragment.alphaIndexerListView;
        return indexer;
    }

    public static boolean isIgnoreCheckChange(IOSAppInfoFragment fragment) {
        boolean ignore = fragment.ignoreCheckChange;
        return ignore;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setIgnoreCheckChange(IOSAppInfoFragment fragment, boolean ignore) {
        fragment.ignoreCheckChange = ignore;
        return ignore;
    }

    public static TextView getAppsSizeView(IOSAppInfoFragment fragment) {
        TextView view = fragment.appsSizeView;
        return view;
    }

    public static TextView getAppsSizeUnitView(IOSAppInfoFragment fragment) {
        TextView view = fragment.appsSizeUnitView;
        return view;
    }

    public static void runSizeCheck(IOSAppInfoFragment fragment) {
        fragment.checkSizeOverflow();
    }

    public static long getRemainingSpace(IOSAppInfoFragment fragment) {
        long space = fragment.remainingSpace;
        return space;
    }

    public static HwButton getDownloadButton(IOSAppInfoFragment fragment) {
        HwButton button = fragment.downloadButton;
        return button;
    }

    public static TextView getAllSelectedText(IOSAppInfoFragment fragment) {
        TextView view = fragment.allSelectedText;
        return view;
    }

    public static ListView getAppListView(IOSAppInfoFragment fragment) {
        ListView listView = fragment.appListView;
        return listView;
    }

    /**
     * Requires a non-empty appList, so onCreateView calls it only in that case.
     */
    private void setupContent(final View view) {
        List<Map<String, Object>> sortMap = getSortMap(appList, this.pkgList);
        appInfoAdapter = new IosAppListAdapter2(transferActivity, appList, this.pkgList, sortMap, this);
        // Takes back the adapter's lists so that the positions in getCheckedStates line up with
        // pkgList and appList in collectSelectedApps.
        this.appList = appInfoAdapter.getAppList();
        this.pkgList = appInfoAdapter.getPackageNames();
        if (appListView != null) {
            appListView.setAdapter(appInfoAdapter);
        }
        setupIndexer();
        allSelectedBox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.ios_all_selected);
        UiUtil.setCheckBoxStyle(allSelectedBox, transferActivity);
        this.networkLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.ll_network);
        if (this.networkLayout != null) {
            this.networkLayout.setOnClickListener(this);
        }
        setupAllSelectListener();
        allSelectedText = (TextView) ViewUtils.findChildView(view, ResourceIds.ios_all_selected_text);
        // Before the select-all box is checked at the end of this method, the label shows the full
        // app count.
        String ss = getResources().getQuantityString(StringIds.ios_app_full_selected_text,
            appInfoAdapter.getCount(), appInfoAdapter.getCount());
        allSelectedText.setText(ss);
        setupDownloadButton(view);
        // Free space is sampled only here; both the overflow check and the button rules compare
        // against this snapshot.
        remainingSpace = DrawUtils.getAvailableExternalSize();
        remainingSpaceView = (TextView) ViewUtils.findChildView(view, ResourceIds.ios_remaining_space_size_view);
        String sizeInfo = Formatter.formatFileSize(transferActivity, remainingSpace);
        remainingSpaceView.setText(this.getString(StringResources.ios_app_remaining_space_size_device, sizeInfo));
        spaceNotEnoughView = (TextView) ViewUtils.findChildView(view, ResourceIds.ios_space_notenough_view);
        appsSizeView = (TextView) ViewUtils.findChildView(view, ResourceIds.ios_apps_size);
        appsSizeUnitView = (TextView) ViewUtils.findChildView(view, ResourceIds.ios_apps_size_unit);
        String[] sizeInfoArr = DrawUtils.formatSpaceSize(appInfoAdapter.getCheckedSize());
        appsSizeView.setText(sizeInfoArr[0]);
        appsSizeUnitView.setText(sizeInfoArr[1]);
        // The count and total size cover every app in the adapter, not just the checked ones.
        sizeOverflowState.setSizeInfo(appInfoAdapter.getCount(), appInfoAdapter.getTotalSize());
        if (background) {
            transferStateManager.clearBackupNotification(3);
            sendAppTransfer();
        }
        // The box starts unchecked, so this change fires the select-all listener. That listener
        // checks every app, updates the size label and runs the overflow check.
        allSelectedBox.setChecked(true);
    }

    public final void setupIndexer() {
        // The indexer is looked up only for some locales, so it may be null and is skipped then.
        if (alphaIndexerListView != null && appListView != null) {
            alphaIndexerListView.setListViewAttachTo(appListView);
            alphaIndexerListView.y(false, false);
            alphaIndexerListView.setShowPopup(true);
            com.huawei.uikit.hwalphaindexerlistview.widget.a_2 alphaIndexerListViewHelper = new com.huawei
                .uikit.hwalphaindexerlistview.widget.a_2(appListView, alphaIndexerListView);
            alphaIndexerListViewHelper.q();
        }
    }

    /**
     * Fills the two lists in the HashMap's iteration order, keeping each key beside its value. A
     * null map leaves the lists as they were.
     */
    public void initAppList4(HashMap<String, AppDetails> hashMap) {
        if (hashMap == null) {
            return;
        }
        Logger2.infoJoined(TAG, "initAppList(), appMap.size:", hashMap.size());
        pkgList.clear();
        appList.clear();
        Iterator<Map.Entry<String, AppDetails>> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AppDetails> entry = iterator.next();
            pkgList.add(entry.getKey());
            appList.add(entry.getValue());
        }

    }

    public final void setupDownloadButton(View view) {
        View downloadButtonLayout = ViewUtils.findChildView(view, ResourceIds.ios_download_layout);
        downloadButtonLayout.setVisibility(View.VISIBLE);
        this.downloadButton = (HwButton) ViewUtils.findChildView(view, ResourceIds.ios_download_btn);
        this.downloadButton.setText(getResources().getString(StringResources.ios_app_start_install_btn));
        DrawUtils.setButtonMinWidth(downloadButton, displayMetrics);
        // Starts disabled; checkSizeOverflow and the selection handlers enable it once the checked
        // apps fit.
        this.downloadButton.setEnabled(false);
        this.downloadButton.setOnClickListener(this);
    }

    /**
     * Returns true when the total size (or the checked size) is at or above the free space, that
     * is, when the apps do not fit.
     */
    public boolean hasEnoughSpace(boolean useTotalSize) {
        if (useTotalSize) {
            return appInfoAdapter.getTotalSize() >= remainingSpace;
        }
        return appInfoAdapter.getCheckedSize() >= remainingSpace;
    }

    public final void setupDescribeText() {
        if (this.showLearnMore) {
            String text = this.getString(StringResources.clone_learn_more_new);
            String info = this.getResources().getString(StringResources.grey_display_app_info_list_device, text);
            SpannableString clickableContent = new SpannableString(info);
            // When the link text is not found in the formatted string, no span is added, but the
            // plain text is still shown.
            int learnMoreIndex = clickableContent.toString().indexOf(text);
            if (learnMoreIndex >= 0) {
                clickableContent.setSpan(new ClickableLinkSpan(this.transferActivity,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getListener(IOSAppInfoFragment.this) != null) {
                                    getWaitingLayout(IOSAppInfoFragment.this).setVisibility(View.VISIBLE);
                                    // Shows the waiting layout, then after 50 ms calls
                                    // onWaitFinished and hides it again.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getListener(IOSAppInfoFragment.this).onWaitFinished();
                                            getWaitingLayout(IOSAppInfoFragment.this).setVisibility(View.GONE);
                                        }
                                    }, 50);
                                }
                            }
                        }), learnMoreIndex, learnMoreIndex + text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            describeView.setText(clickableContent);
            describeView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            describeView.setMovementMethod(new LinkTouchHandler());
        } else {
            String info = this.getResources()
                    .getString(StringResources.grey_display_app_info_list_device, "");
            describeView.setText(info);
        }

        if (this.migrationFailed) {
            describeView.setVisibility(View.GONE);
        }
    }

    public void onNetworkChange(Intent intent) {
        if (intent == null) {
            return;
        }
        NetworkInfo networkInfo = IntentHelper.getSafeParcelable(intent, "networkInfo", null);
        // Notifications are cleared and, when the background flag is set, sent again on every
        // network change. This happens before the connectivity check, so it occurs whether or not
        // the network came up.
        resetTransfer();
        if (background) {
            sendAppTransfer();
        }
        // Only a connected and available network hides the banner; this method never shows it.
        if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED
                || !networkInfo.isAvailable()) {
            return;
        }
        if (networkLayout != null) {
            this.networkLayout.setVisibility(View.GONE);
        }
    }

    public void notifySizeOverflow() {
        if (this.sizeOverflowState != null) {
            // The checked flag is raised only while this notification is sent, then lowered again.
            this.sizeOverflowState.setChecked(true);
            Logger2.warn(TAG, "sendSizeOverflowNotification()");
            transferStateManager.sendAppInfoNotification2(4, sizeOverflowState);
            this.sizeOverflowState.setChecked(false);
        }
        // Fires the select-all listener only if the box was unchecked, because CompoundButton
        // calls its listener only when the state actually changes.
        allSelectedBox.setChecked(true);
    }

    public final void setupAllSelectListener() {
        this.allSelectedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is set by onItemClick just before it unchecks this box, so that
                // unchecking one item does not clear every other item.
                if (isIgnoreCheckChange(IOSAppInfoFragment.this)) {
                    setIgnoreCheckChange(IOSAppInfoFragment.this, false);
                    return;
                }
                appInfoAdapter.selectAll(isChecked);
                appInfoAdapter.notifyDataSetInvalidated();
                String[] sizeTexts = DrawUtils.formatSpaceSize(appInfoAdapter.getCheckedSize());
                getAppsSizeView(IOSAppInfoFragment.this).setText(sizeTexts[0]);
                getAppsSizeUnitView(IOSAppInfoFragment.this).setText(sizeTexts[1]);

                // runSizeCheck may enable the button, but the branch below decides the final
                // state. For example, unchecking the box gives a size of 0, which passes the
                // overflow check, yet the button ends up disabled.
                runSizeCheck(IOSAppInfoFragment.this);
                if (isChecked && appInfoAdapter.getCheckedSize()
                        < getRemainingSpace(IOSAppInfoFragment.this)) {
                    getDownloadButton(IOSAppInfoFragment.this).setEnabled(true);
                } else {
                    getDownloadButton(IOSAppInfoFragment.this).setEnabled(false);
                }
                getAllSelectedText(IOSAppInfoFragment.this).setText(getString(StringResources.select_all));
            }
        });
    }

    /**
     * Shows needAppList, so collectSelectedApps must have filled it first. Request code 528 ties
     * the result to onButtonClick.
     */
    public void showPermissionDialog() {
        LayoutInflater inflater = LayoutInflater.from(transferActivity);
        View view = inflater.inflate(LayoutIds.ios_permission_list, null);
        final ExpandableListView listView = (ExpandableListView) ViewUtils.findChildView(view,
                ResourceIds.list_expandable);
        final PermissionListAdapter permissionListAdapter = new PermissionListAdapter(transferActivity);
        listView.setAdapter(permissionListAdapter);
        listView.setCacheColorHint(0);
        permissionListAdapter.addApps(needAppList);
        // Each countAppsWithData call scans needAppList again and rewrites singleAppName.
        String permTitle = getResources().getQuantityString(StringIds.ios_permissions_title,
                countAppsWithData(), countAppsWithData());
        // With exactly one app that has tag data, the first group is expanded and the title names
        // that app.
        if (countAppsWithData() == 1) {
            listView.expandGroup(0);
            permTitle = this.getResources().getString(StringResources.ios_one_permissions_title,
                singleAppName);
        }
        DialogHelper.showCustomMessageDialog(transferActivity, permTitle, view,
            this.getString(StringResources.ios_permissions_allow),
            this.getString(StringResources.cancel), this,
                528, false, false);
    }

    @Override
    public void onEmptyList() {
        allSelectedBox.setChecked(false);
        allSelectedBox.setEnabled(false);
    }

    @Override
    public void resetTransfer() {
        if (transferStateManager != null) {
            transferStateManager.clearBackupNotification(4);
            transferStateManager.clearBackupNotification(6);
            transferStateManager.clearBackupNotification(5);
        }
    }

    @Override
    public void sendAppTransfer() {
        // Sends the app info notification when online, or the no-network notification when
        // offline.
        if (UiUtil.isNetworkConnected(transferActivity)) {
            transferStateManager.sendAppInfoNotification2(4, sizeOverflowState);
        } else {
            transferStateManager.sendNoNetworkNotification2(6);
        }
    }

    @Override
    public void onButtonClick(int requestCode, View view, int buttonId) {
        // Ignores results from dialogs opened with any other request code.
        if (requestCode != 528) {
            return;
        }
        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
            // Set before delivery so that later download clicks bypass the dialog.
            permissionGranted = true;
            if (this.networkLayout != null) {
                if (UiUtil.isNetworkConnected(transferActivity)) {
                    networkLayout.setVisibility(View.GONE);
                } else {
                    networkLayout.setVisibility(View.VISIBLE);
                }
            }
            if (this.listener4 != null) {
                // The selection is collected again here in case it changed while the dialog was
                // open.
                collectSelectedApps();
                this.listener4.onAppsSelected(needPkgList, needAppList);
            }
        }
    }

    @Override
    public void onDialogDismiss(int requestCode) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 100, the network banner is refreshed. The selection is delivered only if
        // a download was already clicked, permission was granted and the device is now online.
        if (requestCode == 100) {
            if (this.networkLayout != null) {
                if (UiUtil.isNetworkConnected(transferActivity)) {
                    networkLayout.setVisibility(View.GONE);
                } else {
                    networkLayout.setVisibility(View.VISIBLE);
                }
            }
            if (this.downloadClicked && this.permissionGranted
                && UiUtil.isNetworkConnected(transferActivity) && this.listener4 != null) {
                collectSelectedApps();
                this.listener4.onAppsSelected(needPkgList, needAppList);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unconditional, so the host must be an IOSTransferActivity or a
        // ClassCastException is thrown.
        this.transferActivity = (IOSTransferActivity) context;
        if (context instanceof AppSelectListener) {
            this.listener4 = (AppSelectListener) context;
        }
        displayMetrics = UiUtil.getDisplayMetrics2(transferActivity);
        // Also sets the notification manager that resetTransfer and sendAppTransfer use.
        this.transferStateManager = IosTransferNotification.getInstance(context);
    }

    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        Logger2.infoJoined(TAG, "onClick, view id:", id);
        // The network banner opens the system network settings through the host activity.
        if (id == ResourceIds.ll_network) {
            if (this.transferActivity != null) {
                transferActivity.openNetSettings();
            }
            return;
        }

        // Both download button ids lead to the same flow; any other id is ignored.
        if (id != ResourceIds.ios_download_btn && id != ResourceIds.download_btn) {
            return;
        }
        downloadClicked = true;
        if (this.networkLayout != null) {
            if (UiUtil.isNetworkConnected(transferActivity)) {
                networkLayout.setVisibility(View.GONE);
            } else {
                networkLayout.setVisibility(View.VISIBLE);
            }
        }
        collectSelectedApps();
        // The selection is delivered at once when no checked app has tag data or permission was
        // already granted; otherwise the dialog asks first.
        if (countAppsWithData() == 0 || permissionGranted) {
            if (this.listener4 != null) {
                this.listener4.onAppsSelected(needPkgList, needAppList);
            }
        } else {
            showPermissionDialog();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Logger2.info(TAG, "life_cycle:onCreateView.");
        // Read on every call, before the cached-view check, so the flag follows the current
        // arguments.
        this.migrationFailed = getArguments().getBoolean(PARAM_MIGRATION_FAIL);
        // Reuses the view built earlier and detaches it from its old parent, because a view can
        // have only one parent when the framework adds it again.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
            return rootView;
        }
        if (layoutInflater != null) {
            this.rootView = layoutInflater.inflate(LayoutIds.fragment_app_info, viewGroup, false);
        }
        RingUtil.adjustMarginById(getActivity(), ResourceIds.feagment_app_main);
        this.appListView = (ListView) ViewUtils.findChildView(rootView, ResourceIds.ios_appinfo_listview);
        topContentLayout = (LinearLayout) ViewUtils.findChildView(rootView, ResourceIds.ll_top_content);
        describeView = (TextView) ViewUtils.findChildView(rootView, ResourceIds.grey_display_app_describe);
        setupDescribeText();
        topContentLayout.setVisibility(View.VISIBLE);
        int topHeight = 0;
        if (displayMetrics != null) {
            // Takes the shorter screen side. For example, 1080 x 2340 gives 1080, and 1080 * 3 / 7
            // = 462.86, which truncates to 462 px.
            topHeight = (displayMetrics.widthPixels > displayMetrics.heightPixels) ?
                    displayMetrics.heightPixels : displayMetrics.widthPixels;
        }
        // The top area takes 3/7 of the shorter screen side
        topHeight = (int)(topHeight * 0.42857142857142855);
        UiUtil.setViewHeight(topContentLayout, topHeight);
        this.appListView.setOnItemClickListener(this);
        // Outside these locales alphaIndexerListView stays null, and setupIndexer and onResume
        // skip it.
        if (LocaleUtils.isEnglishOrChineseCn()) {
            alphaIndexerListView = (HwAlphaIndexerListView) ViewUtils.findChildView(rootView,
                ResourceIds.ios_appinfo_listview_alpha);
        }
        this.waitingLayout = (LinearLayout) ViewUtils.findChildView(rootView, ResourceIds.more_instructions_waiting);
        // With no apps the adapter, select-all box and download button are never created.
        if (appList.isEmpty()) {
            Logger2.warn(TAG, "app list is not initialized or app detail map is empty");
            return rootView;
        }
        setupContent(rootView);
        return rootView;
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view == null) {
            return;
        }
        Logger2.infoJoined(TAG, "onItemClick, idx:", position);
        // The row's visible checkbox is flipped first; the adapter's state is toggled separately
        // below.
        CheckBox appCheckBox = (CheckBox) view.findViewById(ResourceIds.ios_app_check_box);
        UiUtil.setCheckBoxStyle(appCheckBox, transferActivity);
        appCheckBox.setChecked(!appCheckBox.isChecked());
        if (allSelectedBox.isChecked() && !appCheckBox.isChecked()) {
            // Keeps the select-all listener from clearing every item
            ignoreCheckChange = true;
            allSelectedBox.setChecked(false);
        }
        // The value from toggleCheck is provisional; checkSizeOverflow and the count branches
        // below overwrite the button state.
        boolean canDownload = appInfoAdapter.toggleCheck(position);
        downloadButton.setEnabled(canDownload);
        String[] sizeTexts = DrawUtils.formatSpaceSize(appInfoAdapter.getCheckedSize());
        appsSizeView.setText(sizeTexts[0]);
        appsSizeUnitView.setText(sizeTexts[1]);

        checkSizeOverflow();
        int selected = appInfoAdapter.getCheckedCount();
        // For example, with 5 apps all checked, unchecking one sets the ignore flag and unchecks
        // the box without clearing the rest. Then selected is 4, the label shows the count 4, and
        // the button is enabled only if the checked size is below the free space.
        if (selected == appInfoAdapter.getCount()) {
            downloadButton.setEnabled(true);
            this.allSelectedBox.setChecked(true);
            this.allSelectedText.setText(this.getString(StringResources.select_all));
        } else if (selected > 0) {
            // Uses the same strict comparison as checkSizeOverflow.
            downloadButton.setEnabled(appInfoAdapter.getCheckedSize() < remainingSpace);
            this.allSelectedBox.setChecked(false);
            String fullText = getResources().getQuantityString(StringIds.ios_app_full_selected_text,
                selected, selected);
            allSelectedText.setText(fullText);
        } else {
            downloadButton.setEnabled(false);
            this.allSelectedText.setText(this.getString(StringResources.select_all));
        }
    }

    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        boolean showPermissionDialog = args.getBoolean("isShowPermissionDialog", false);
        // Clears the flag in the arguments so that the dialog is not shown again on a later
        // resume.
        args.putBoolean("isShowPermissionDialog", false);
        if (showPermissionDialog && !this.permissionGranted) {
            showPermissionDialog();
        }
        if (this.networkLayout != null) {
            if (UiUtil.isNetworkConnected(transferActivity)) {
                networkLayout.setVisibility(View.GONE);
            } else {
                networkLayout.setVisibility(View.VISIBLE);
            }
        }
        if (appListView == null) {
            return;
        }
        // Posted so that it runs after layout, when getHeight returns the measured list height.
        appListView.post(new Runnable() {
            @Override
            public void run() {
                int fromTop = getAppListView(IOSAppInfoFragment.this).getHeight();
                int a170Height = UiUtil.dpToPx(getTransferActivity(IOSAppInfoFragment.this),
                    64.0F);
                // Treats each row as 64 dp. For example, at density 3 rows are 192 px, so 6 rows
                // (1152 px) in a 1000 px list overflow. The indexer is then shown and the list
                // gets a 12 dp (36 px) end margin.
                if ((a170Height * getAppListView(IOSAppInfoFragment.this).getCount()) > fromTop
                    && getAlphaIndexer(IOSAppInfoFragment.this) != null) {
                    getAlphaIndexer(IOSAppInfoFragment.this).setVisibility(View.VISIBLE);
                    int marginEnd = (int)(12.0F * getResources().getDisplayMetrics().density);
                    UiUtil.setViewMargin(getAppListView(IOSAppInfoFragment.this), marginEnd, false);
                    appInfoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void checkSizeOverflow() {
        if (transferActivity == null) {
            Logger2.error(TAG, "checkSizeOverflow, the context is null");
            return;
        }
        // The comparison is strict, so a selection exactly equal to the free space counts as
        // overflow. For example, 2 GB checked against 2 GB free shows the warning.
        boolean isNotOverflow = appInfoAdapter.getCheckedSize() < remainingSpace;
        Logger2.infoJoined(TAG, "checkSizeOverflow, isNotOverflow:", isNotOverflow);
        if (isNotOverflow) {
            this.spaceNotEnoughView.setVisibility(View.INVISIBLE);
            this.sizeOverflowState.setChecked(false);
            this.downloadButton.setEnabled(true);
            this.remainingSpaceView.setTextColor(transferActivity.getResources()
                .getColor(ColorRes.emui_color_gray_7));
        } else {
            this.spaceNotEnoughView.setVisibility(View.VISIBLE);
            this.sizeOverflowState.setChecked(true);
            this.downloadButton.setEnabled(false);
            this.remainingSpaceView.setTextColor(transferActivity.getResources()
                .getColor(ColorRes.emui_color_10));
        }
    }

    public List<AppDetails> getAppList() {
        return appList;
    }

    /**
     * Counts checked apps whose tag map is non-null and non-empty, so collectSelectedApps must run
     * first. As a side effect it records the last counted app's name in singleAppName.
     */
    public int countAppsWithData() {
        int count = 0;
        if (!this.needAppList.isEmpty()) {
            for (AppDetails appDetail : needAppList) {
                HashMap<String, ArrayList<String>> tagsByType = appDetail.getTagsByType();
                if (tagsByType != null && !tagsByType.isEmpty() && tagsByType.size() > 0) {
                    count++;
                    singleAppName = appDetail.getAppName();
                }
            }
        }
        return count;
    }

    public List<AppDetails> getNeedAppList() {
        return needAppList;
    }

    public boolean collectSelectedApps() {
        // The lists are cleared before the adapter check, so an uninitialised fragment leaves them
        // empty and returns false.
        needPkgList.clear();
        needAppList.clear();
        if (appInfoAdapter == null) {
            Logger2.warn(TAG, "fragment is not init");
            return false;
        }
        int i = 0;
        // Relies on getCheckedStates matching pkgList and appList in order and length. For
        // example, states [true, false, true] pick indices 0 and 2.
        for (Boolean isChecked : appInfoAdapter.getCheckedStates()) {
            if (isChecked) {
                needPkgList.add(pkgList.get(i));
                needAppList.add(appList.get(i));
            }
            i++;
        }
        Logger2.infoJoined(TAG, "getNeedAppMap, mNeedPkgList.size is ", needPkgList.size(),
            ", mNeedAppList.size is ", needAppList.size());
        return true;
    }

    public List<String> getNeedPkgList() {
        return needPkgList;
    }

    public List<String> getPkgList() {
        return pkgList;
    }

    /**
     * Unlike the Context overload, this one checks the type before casting. If the host is not an
     * IOSTransferActivity, transferActivity keeps its old value, which may be null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IOSTransferActivity) {
            this.transferActivity = (IOSTransferActivity) activity;
        }
        if (activity instanceof AppSelectListener) {
            this.listener4 = (AppSelectListener) activity;
        }
        this.displayMetrics = UiUtil.getDisplayMetrics2(transferActivity);
        this.transferStateManager = IosTransferNotification.getInstance(activity);
    }

    /**
     * Implemented by the host activity, which onAttach detects with an instanceof check.
     */
    public interface AppSelectListener {
        /**
         * Receives parallel lists: the package at index i belongs to the app at index i.
         */
        void onAppsSelected(List<String> list, List<AppDetails> appDetailsList);

        void onWaitFinished();
    }
}
