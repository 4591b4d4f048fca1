/*
 * Shows the list of apps that were not installed after an iOS transfer, a description line and a
 * download button, inside the IOSTransferActivity. setAppMap fills two parallel lists of package
 * keys and app details, and onCreateView builds the adapter from them on the first inflation only.
 * Pressing download either opens IosMigratedAppActivity or, when online, shows a waiting layout
 * and posts a message to DownloadHandler. The handler shows a tip dialog or starts the install,
 * and the dialog's positive button leads to the same InstallCallback.startInstall. The adapter's
 * Listener callbacks post or clear transfer notifications.
 */
package com.huawei.android.clone.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.log.Logger2;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import clone.adapter.IosAppListAdapter2;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.backup.util.AppAliasUtil;
import app.download2.AppDetails;
import app.hotspot.MobileDataUtil;
import clone.notify.IosTransferNotification;
import app.util2.DrawUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.backup2.SpaceCache;
import app.backup2.LocaleUtils;
import app.backup2.DialogHelper;
import app.backup2.ProgressModuleCache;
import app.text.link.LinkTouchHandler;
import app.text.link.ClickableLinkSpan;
import com.huawei.uikit.hwalphaindexerlistview.widget.a_2;

import com.huawei.android.clone.activity.receiver.IOSTransferActivity;
import com.huawei.android.clone.activity.receiver.IosMigratedAppActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.uikit.hwalphaindexerlistview.widget.HwAlphaIndexerListView;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppFailInfoFragment extends IOSBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        IosAppListAdapter2.Listener, DialogHelper.DialogActionListener {
    private static final String TAG = "AppFailInfoFragment";
    /**
     * Taken from the activity in onAttach and later used to set the download button's minimum
     * width.
     */
    public DisplayMetrics displayMetrics;
    public IOSTransferActivity transferActivity;
    public View rootView;
    public ListView listView;
    public HwAlphaIndexerListView alphaIndexerListView;
    public InstallCallback installCallback;
    public boolean showFailReason;
    public IosAppListAdapter2 adapter;
    public boolean migrationFail;
    public LinearLayout moreInstructionsWaiting;
    public boolean showLearnMore;
    public LinearLayout waitingLayout;
    public TextView describeText;
    /**
     * Set just before startInstall is asked for, from the handler or the dialog, and checked in
     * onActivityResult before the install is started again.
     */
    public boolean installRequested = false;
    /**
     * Kept parallel to appInfos: the key at index i belongs to the details at index i, which
     * getSortMap depends on.
     */
    public List<String> appKeys = new ArrayList<>(16);
    public List<AppDetails> appInfos = new ArrayList<>(16);
    public IosTransferNotification transferManager = null;
    public IOSTransferActivity.AppDetailInfo downloadInfo = new IOSTransferActivity.AppDetailInfo();
    /**
     * Bound to the main looper, so messages sent from handleDownload run on the UI thread after
     * the current click has been handled.
     */
    public Handler handler = new DownloadHandler(Looper.getMainLooper());

    public interface InstallCallback {
        void startInstall();
    }

    /**
     * The two flags are stored under the same keys that onCreateView reads back from the
     * arguments.
     */
    public static AppFailInfoFragment newInstance(boolean showFailReason, boolean migrationFail) {
        AppFailInfoFragment appFailInfoFragment = new AppFailInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("application_fail_reason", showFailReason);
        bundle.putBoolean("application_migration_fail", migrationFail);
        appFailInfoFragment.setArguments(bundle);
        return appFailInfoFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IOSTransferActivity) {
            this.transferActivity = (IOSTransferActivity) activity;
        }
        if (activity instanceof InstallCallback) {
            this.installCallback = (InstallCallback) activity;
        }
        this.displayMetrics = UiUtil.getDisplayMetrics2((Context) this.transferActivity);
        this.transferManager = IosTransferNotification.getInstance(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload casts the context to IOSTransferActivity without a type check. The
        // callback is still taken only when the context implements InstallCallback.
        this.transferActivity = (IOSTransferActivity) context;
        if (context instanceof InstallCallback) {
            this.installCallback = (InstallCallback) context;
        }
        this.displayMetrics = UiUtil.getDisplayMetrics2((Context) this.transferActivity);
        this.transferManager = IosTransferNotification.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The arguments are read on every call, but the content below is built only the first time
        // the view is inflated.
        this.showFailReason = getArguments().getBoolean("application_fail_reason");
        this.migrationFail = getArguments().getBoolean("application_migration_fail");
        View view = this.rootView;
        if (view != null) {
            // A view kept from an earlier creation is detached from its old parent, so the
            // fragment can return it again without inflating it.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            if (layoutInflater != null) {
                this.rootView = layoutInflater.inflate(LayoutIds.fragment_app_info, viewGroup, false);
            }
            RingUtil.adjustMarginById(getActivity(), ResourceIds.feagment_app_main);
            this.listView = (ListView) ViewUtils.findChildView(this.rootView, ResourceIds.ios_appinfo_listview);
            ((LinearLayout) ViewUtils.findChildView(this.rootView, ResourceIds.ll_top_content)).setVisibility(View.GONE);
            ((LinearLayout) ViewUtils.findChildView(this.rootView, ResourceIds.ios_all_selected_layout)).setVisibility(View.GONE);
            this.describeText = (TextView) ViewUtils.findChildView(this.rootView, ResourceIds.grey_display_app_describe);
            initDescribeText();
            this.listView.setOnItemClickListener(this);
            if (LocaleUtils.isEnglishOrChineseCn()) {
                this.alphaIndexerListView = (HwAlphaIndexerListView) ViewUtils.findChildView(this.rootView, ResourceIds.ios_appinfo_listview_alpha);
            }
            this.moreInstructionsWaiting = (LinearLayout) ViewUtils.findChildView(this.rootView, ResourceIds.more_instructions_waiting);
            // The waiting layout is in this fragment's own layout, which the activity does not
            // hold yet while the view is being created.
            this.waitingLayout = (LinearLayout) ViewUtils.findChildView(this.rootView, ResourceIds.ll_waiting);
            // If setAppMap has not supplied apps by the first inflation, setupContent never runs
            // for this fragment. Later calls reuse rootView and take the branch above, so no
            // adapter is created.
            if (this.appInfos.isEmpty()) {
                Logger2.warn(TAG, "app list is not initialized or app detail map is empty");
                return this.rootView;
            }
            setupContent(this.rootView);
        }
        return this.rootView;
    }

    public final void initDescribeText() {
        // showLearnMore has to be set through setShowLearnMore before the first onCreateView,
        // because this method runs only during that first inflation.
        if (this.showLearnMore) {
            String string = getString(StringResources.clone_learn_more_new);
            String string2 = getResources().getString(StringResources.grey_display_app_info_list_device, string);
            SpannableString spannableString = new SpannableString(string2);
            // The learn-more text is located inside the formatted sentence. When it is not found
            // the sentence is shown without a link.
            int indexOf = spannableString.toString().indexOf(string);
            if (indexOf >= 0) {
                spannableString.setSpan(new ClickableLinkSpan(this.transferActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppFailInfoFragment.this.moreInstructionsWaiting.setVisibility(View.VISIBLE);
                        // The Handler is created on the thread of the click, which is the UI
                        // thread. After a 50 ms delay the activity's onWaitFinished runs, then the
                        // list is refreshed and the waiting layout is hidden again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppFailInfoFragment.this.transferActivity.onWaitFinished();
                                AppFailInfoFragment.this.refreshAdapter();
                                AppFailInfoFragment.this.moreInstructionsWaiting.setVisibility(View.GONE);
                            }
                        }, 50L);
                    }
                }), indexOf, string.length() + indexOf, 33);
            }
            this.describeText.setText(spannableString);
            this.describeText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            this.describeText.setMovementMethod(new LinkTouchHandler());
        } else {
            // Without the link, an empty string fills the placeholder in the same format string.
            this.describeText.setText(getResources().getString(StringResources.grey_display_app_info_list_device, ""));
        }
        // A migration failure hides the description whichever branch ran above.
        if (this.migrationFail) {
            this.describeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ListView listView = this.listView;
        if (listView == null) {
            return;
        }
        // Posting the work delays it until after layout, so getHeight returns a measured value
        // instead of zero.
        listView.post(new Runnable() {
            @Override
            public void run() {
                int height = AppFailInfoFragment.this.listView.getHeight();
                // Show the alpha indexer only when the rows (64dp each) do not fit into the list
                if (UiUtil.dpToPx(AppFailInfoFragment.this.transferActivity, 64.0f)
                        * AppFailInfoFragment.this.listView.getCount() > height
                        && AppFailInfoFragment.this.alphaIndexerListView != null) {
                    AppFailInfoFragment.this.alphaIndexerListView.setVisibility(View.VISIBLE);
                    // Twelve dp converted to pixels; for example, a density of 3.0 gives a margin
                    // of 36 px. If 10 rows at 192 px each (64 dp) exceed a 1500 px list height,
                    // the indexer is shown.
                    int padding = (int) (AppFailInfoFragment.this.getResources().getDisplayMetrics().density * 12.0f);
                    UiUtil.setViewMargin(AppFailInfoFragment.this.listView, padding, false);
                    AppFailInfoFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setShowLearnMore() {
        this.showLearnMore = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The install is restarted only for request code 100, after an install was requested,
        // while the network is connected and a callback exists.
        if (requestCode == 100 && this.installRequested && UiUtil.isNetworkConnected(this.transferActivity) && this.installCallback != null) {
            this.installCallback.startInstall();
        }
    }

    /**
     * Handles the two outcomes that handleDownload posts. Both hide the waiting layout first.
     */
    public class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message != null) {
                int what = message.what;
                if (what == 101) {
                    AppFailInfoFragment.this.waitingLayout.setVisibility(View.GONE);
                    // The log label and the variable name do not set the branch: when
                    // isWifiNetworkActive returns true the tip dialog is shown, and otherwise the
                    // install is requested at once.
                    boolean useMobileData = MobileDataUtil.isWifiNetworkActive(AppFailInfoFragment.this.getActivity());
                    Logger2.info(TAG, "app download use mobile data: ", Boolean.valueOf(useMobileData));
                    if (useMobileData) {
                        AppFailInfoFragment.this.showDownloadTipDialog();
                    } else {
                        AppFailInfoFragment.this.installRequested = true;
                        if (AppFailInfoFragment.this.installCallback != null) {
                            AppFailInfoFragment.this.installCallback.startInstall();
                        }
                    }
                } else if (what == 102) {
                    AppFailInfoFragment.this.waitingLayout.setVisibility(View.GONE);
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(AppFailInfoFragment.this.getActivity(), StringResources.alert_net_disconnect, 0).show();
                }
            }
        }
    }

    public final void showDownloadTipDialog() {
        View inflate = LayoutInflater.from(getActivity()).inflate(LayoutIds.clone_show_download_app_tip, (ViewGroup) null);
        // Dialog id 538 is the one onButtonClick checks for. The fragment is passed as the
        // listener for its buttons.
        DialogHelper.showCustomMessageDialog(getActivity(), "", inflate, getString(StringResources.install_now), getString(StringResources.cancel), this, 538, false, false);
    }

    /**
     * Safe to call before setupContent, because the call does nothing while no adapter exists.
     */
    public void refreshAdapter() {
        IosAppListAdapter2 appListAdapter = this.adapter;
        if (appListAdapter != null) {
            appListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces both lists together so they stay the same length and in the same order as the map's
     * iteration. A null map leaves the previous contents unchanged.
     */
    public void setAppMap(HashMap<String, AppDetails> hashMap) {
        if (hashMap != null) {
            Logger2.info(TAG, "initAppList(), appMap.size:", Integer.valueOf(hashMap.size()));
            this.appKeys.clear();
            this.appInfos.clear();
            for (Map.Entry<String, AppDetails> entry : hashMap.entrySet()) {
                this.appKeys.add(entry.getKey());
                this.appInfos.add(entry.getValue());
            }
        }
    }

    @Override
    public void sendAppTransfer() {
        if (UiUtil.isNetworkConnected(this.transferActivity)) {
            this.transferManager.sendAppInfoNotification2(4, this.downloadInfo);
            return;
        }
        this.transferManager.sendNoNetworkNotification2(6);
    }

    @Override
    public void resetTransfer() {
        IosTransferNotification transferManager = this.transferManager;
        if (transferManager != null) {
            transferManager.clearBackupNotification(4);
            this.transferManager.clearBackupNotification(6);
            this.transferManager.clearBackupNotification(5);
        }
    }

    @Override
    public void onClick(View view) {
        // Null views and clicks that ClickUtils reports as too fast are ignored, which stops a
        // double tap from starting two downloads. Only the download button is acted on.
        if (view != null && !ClickUtils.isFastClick()) {
            int id = view.getId();
            Logger2.info(TAG, "onClick, view id:", Integer.valueOf(id));
            if (id == ResourceIds.download_btn) {
                handleDownload();
            }
        }
    }

    public final void handleDownload() {
        // The not-migrated apps page takes over while app download is allowed, the phone was not
        // started from its first-boot setup, and some not-migrated app is still not installed.
        List<ProgressModule> modules = ProgressModuleCache.getInstance().getNamedModules("not_migrated_app_modules");
        if (SpaceCache.getInstance().isAppDataCloneAllowed()
                && DataCache.getInstance().getEntryType() != 1 && !AppAliasUtil.allModulesInstalled(this.transferActivity, modules)) {
            Intent intent = new Intent(getActivity(), IosMigratedAppActivity.class);
            SafeActivityUtils.startActivitySafely(getActivity(), intent, TAG);
            getActivity().finish();
            return;
        }
        // When offline, only a toast is shown and the waiting layout never appears.
        if (!UiUtil.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), StringResources.alert_net_disconnect, 0).show();
            return;
        }
        // Clearing the listener leaves the waiting layout with no click action while it is
        // visible.
        this.waitingLayout.setOnClickListener(null);
        this.waitingLayout.setVisibility(View.VISIBLE);
        // The result arrives in the handler as message 101 (reachable) or 102 (disconnected)
        this.handler.sendEmptyMessage(UiUtil.isNetworkConnected(getActivity()) ? 101 : 102);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Logger2.info(TAG, "onItemClick, idx:", Integer.valueOf(position));
    }

    @Override
    public void onEmptyList() {
    }

    @Override
    public void onDialogDismiss(int dialogId) {
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        // Only the download tip dialog is handled. which == -1 is the positive button; any other
        // button does nothing.
        if (dialogId != 538) {
            Logger2.info(TAG, "wrong id in processDialog ", Integer.valueOf(dialogId));
        } else if (which == -1) {
            this.installRequested = true;
            InstallCallback callback = this.installCallback;
            if (callback != null) {
                callback.startInstall();
            }
        }
    }

    /**
     * Builds the adapter from the parallel lists and sets up the download area and the size data
     * for the transfer notification.
     */
    public final void setupContent(View view) {
        boolean hideDownload;
        List<Map<String, Object>> sortMap = getSortMap(this.appInfos);
        this.adapter = new IosAppListAdapter2(this.transferActivity, this.appInfos, this.appKeys, sortMap, this);
        // From here on both fields point to the lists returned by the adapter, so later reads
        // follow its contents rather than the lists setAppMap filled.
        this.appInfos = this.adapter.getAppList();
        this.appKeys = this.adapter.getPackageNames();
        ListView listView = this.listView;
        if (listView != null) {
            listView.setAdapter(this.adapter);
        }
        initAlphaIndexer();
        LinearLayout linearLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.ll_network);
        linearLayout.setVisibility(View.GONE);
        HwButton hwButton = (HwButton) ViewUtils.findChildView(view, ResourceIds.download_btn);
        // The download area is shown only when the entry type is not 1, the com.huawei.appmarket
        // package is installed and app data cloning is allowed. If any of the three fails, it is
        // hidden.
        if (DataCache.getInstance().getEntryType() != 1 && UiUtil.isPackageInstalled(getActivity(), "com.huawei.appmarket")
                && SpaceCache.getInstance().isAppDataCloneAllowed()) {
            hideDownload = false;
        } else {
            hideDownload = true;
        }
        if (hideDownload) {
            ViewUtils.findChildView(view, ResourceIds.download_layout).setVisibility(View.GONE);
        } else {
            ViewUtils.findChildView(view, ResourceIds.download_layout).setVisibility(View.VISIBLE);
        }
        DrawUtils.setButtonMinWidth(hwButton, this.displayMetrics);
        hwButton.setOnClickListener(this);
        // The count and total size come from the adapter, so they match the list being shown.
        this.downloadInfo.setSizeInfo(this.adapter.getCount(), this.adapter.getTotalSize());
        // When background is set, notification 3 is cleared and the app info or no-network
        // notification is posted instead.
        if (background) {
            this.transferManager.clearBackupNotification(3);
            sendAppTransfer();
        }
    }

    /**
     * Wraps each app in an AppEntry under the key "APPNAME", holding its name, its key from
     * appKeys at the same index and that index. For example, details [A, B] with keys [k1, k2]
     * give AppEntry(A, k1, 0) and AppEntry(B, k2, 1). appKeys must be at least as long as the
     * given list, or get throws.
     */
    public final List<Map<String, Object>> getSortMap(List<AppDetails> list) {
        Logger2.info(TAG, "getSortMap, list.size:", Integer.valueOf(list.size()));
        List<Map<String, Object>> sortList = new ArrayList<>(16);
        int index = 0;
        for (AppDetails appInfo : list) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("APPNAME", new IosAppListAdapter2.AppEntry(appInfo.getAppName(), this.appKeys.get(index), index));
            sortList.add(map);
            index++;
        }
        return sortList;
    }

    public final void initAlphaIndexer() {
        HwAlphaIndexerListView indexerListView = this.alphaIndexerListView;
        // Needs both views. Without the indexer, which is only looked up for English or Chinese
        // locales, the list keeps no indexer.
        if (indexerListView != null) {
            ListView listView = this.listView;
            if (listView != null) {
                indexerListView.setListViewAttachTo(listView);
                this.alphaIndexerListView.y(false, false);
                this.alphaIndexerListView.setShowPopup(true);
                new a_2(this.listView, this.alphaIndexerListView).q();
            }
        }
    }
}
