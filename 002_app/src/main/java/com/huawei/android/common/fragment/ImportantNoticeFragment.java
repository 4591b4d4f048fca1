/*
 * Notice screen shown before migration starts: it lists notices and enables the start button only
 * once the agreement box is checked. The host activity must implement ProgressCallback, and
 * onAttach takes its OldPhoneGridOperation, which answers every module query here. onCreateView
 * finds the views. onActivityCreated then builds the notice list, stores in DataCache whether only
 * a type 528 module is selected, and resets the checkbox and button. A start tap calls
 * migrationListener, and adapter callbacks report status codes to the host.
 */
package com.huawei.android.common.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.huawei.android.backup.common.module.AppMappingModule;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.DrawableIds;
import app.resources.StringResources;

import app.host.ProgressCallback;
import app.host.SimpleCallback;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.log.Logger2;

import app.transfer.OldPhoneGridOperation;

import app.model.ModuleItem;
import app.model.AppInfo2;

import app.util3.EmptyChecks;

import app.clone2.DataCache;
import app.clone2.RingUtil;

import app.backup2.SpaceCache;

import clone.adapter.ImportNoticeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImportantNoticeFragment
        extends BackHandledFragment
        implements View.OnClickListener, ImportNoticeAdapter.ImportNoticeListener {

    private static final String TAG = "ImportantNoticeFragment";

    public HwButton startButton;

    public CheckBox agreementCheckBox;

    public ListView noticeListView;

    /**
     * Stays null if the host does not implement ProgressCallback, and moduleProvider is then never
     * set.
     */
    public ProgressCallback activityCallback;

    public OldPhoneGridOperation moduleProvider;

    /**
     * Also left true while checked modules are still loading, so the checkbox can enable start
     * before loading ends.
     */
    public boolean hasSelectedModules = false;

    public SimpleCallback migrationListener;

    public void setMigrationListener(SimpleCallback migrationListener) {
        this.migrationListener = migrationListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupNoticeList();
        isOnlyWalletCardModule();
        setupAgreementListener();
    }

    @Override
    public void onAttach(Activity activity) {
        Logger2.i(TAG, "life_cycle:onAttach");
        super.onAttach(activity);
        if (activity instanceof ProgressCallback) {
            WeakReference<ProgressCallback> mHostRef = new WeakReference<ProgressCallback>(
                    (ProgressCallback) activity);
            // The weak reference is read at once, so the field holds a strong reference to the
            // host.
            activityCallback = mHostRef.get();
            if (activityCallback != null) {
                moduleProvider = activityCallback.getStatusInfo();
            }
        } else {
            Logger2.e(TAG, "onAttach error!");
        }
    }

    @Override
    public void onCloneStart() {
        // Each adapter callback sends its own negative status code to the host and clears the
        // title text.
        activityCallback.onStatusChanged(-5, false);
        titleView.setText("");
    }

    @Override
    public void onOldPhoneHelp() {
        activityCallback.onStatusChanged(-1, false);
        titleView.setText("");
    }

    @Override
    public void onServiceListOpen() {
        activityCallback.onStatusChanged(-6, false);
        titleView.setText("");
    }

    /**
     * True only if every checked grid module is loaded; an empty selection also gives true.
     */
    private boolean isCheckedModulesLoaded() {
        for (ModuleItem module : moduleProvider.getCheckedGridModules()) {
            if (!module.isLoaded()) {
                Logger2.d(TAG, "isCheckedModuleLoadFinish ", module.getName(),
                        ", is not load finish.");
                return false;
            }
        }
        Logger2.i(TAG, "checked modules load finish");
        return true;
    }

    public final void updateStartButtonState() {
        // For example, one unloaded module sets the flag and leaves the button unchanged; once all
        // are loaded, a non-empty progress list enables it and an empty one disables it.
        if (!isCheckedModulesLoaded()) {
            hasSelectedModules = true;
            return;
        }
        if (!moduleProvider.buildProgressModules().isEmpty()) {
            hasSelectedModules = true;
            startButton.setEnabled(true);
        } else {
            hasSelectedModules = false;
            startButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.btn_start_migration ) {
            DataCache.getInstance().setMultiUser(false);
            Logger2.i(TAG, "import fragment start migration");
            migrationListener.onFinished();
        } else if (id == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || id == ResourceIds.left_icon) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            Logger2.w(TAG, "onClick could not find id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            // A null inflater yields an empty placeholder View, and no view fields are set.
            return new View(getContext());
        }
        View rootView = inflater.inflate(LayoutIds.clone_migration_import_notice, null);
        RingUtil.adjustMarginById(getActivity(), ResourceIds.migration_intro_main);
        startButton = (HwButton) ViewUtils.findChildView(rootView, ResourceIds.btn_start_migration);
        agreementCheckBox = (CheckBox) ViewUtils.findChildView(
                rootView, ResourceIds.agreement_cb);
        noticeListView = (ListView) ViewUtils.findChildView(rootView,
                ResourceIds.notice_listview);
        UiUtil.setCheckBoxStyle(agreementCheckBox, activity);
        startButton.setOnClickListener(this);
        return rootView;
    }

    private void setupAgreementListener() {
        // Each creation starts unchecked and disabled. With a type 526 module the checkbox alone
        // decides; otherwise hasSelectedModules must also be true.
        agreementCheckBox.setChecked(false);
        startButton.setEnabled(false);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (hasNoticeModule()) {
                    startButton.setEnabled(isChecked);
                } else {
                    startButton.setEnabled(isChecked && hasSelectedModules);
                }
            }
        });
    }

    public final void setupNoticeList() {
        View header = LayoutInflater.from(getActivity()).inflate(
                LayoutIds.clone_migration_import_notice_head, null);
        // A header added with false for isSelectable cannot be clicked.
        noticeListView.addHeaderView(header, null, false);
        boolean hasNoticeModule = hasNoticeModule();
        // The adapter flag and the inserts below also count installed related apps or services,
        // while the check at the end of this method uses only the type 526 test.
        hasNoticeModule = hasNoticeModule || hasRelatedServiceInstalled()
                || hasRelatedAppInstalled();
        // The cached ids are copied, so the inserts below leave SpaceCache's list unchanged.
        List<Integer> notices = new ArrayList<Integer>(
                SpaceCache.getInstance().getImportNoticeIds());
        ImportNoticeAdapter importNoticeAdapter = new ImportNoticeAdapter(
                getActivity(), notices,
                this, hasNoticeModule);
        ArrayList<AppMappingModule> appNotice = moduleProvider.getMetaAppList();
        ArrayList<AppMappingModule> serviceNotice = moduleProvider.getMetaServiceModules();
        ArrayList<String> needDownLoadKeywords = collectPkgNames(moduleProvider.getMetaAppList());
        int noticeId = getNoticeStringId(appNotice, serviceNotice);

        // The cached list needs at least 2 entries. For [a,b,c] with no notice module, the result
        // is [a,b,N,c]. With one, inserting X at 1 gives [a,X,b,c], and N then goes at 3:
        // [a,X,b,N,c].
        int appAndServiceNoticePosition = 2;

        if (hasNoticeModule) {
            // The app adaptation notice is used only when the new phone supports downloads, has
            // not signed the privacy terms and a related app or service is installed.
            if (DataCache.getInstance().isNewPhoneSupportDhDownload()
                    && !DataCache.getInstance().isNewPhoneSignedDhPrivacy()
                    && (hasRelatedServiceInstalled() || hasRelatedAppInstalled())) {
                notices.add(1, StringResources.clone_import_notice_app_adaptation);
            } else {
                notices.add(1, StringResources.clone_import_notice_four);
            }
            appAndServiceNoticePosition = 3;
        }
        notices.add(appAndServiceNoticePosition, noticeId);
        importNoticeAdapter.setLists(appNotice, serviceNotice, needDownLoadKeywords);
        noticeListView.setAdapter(importNoticeAdapter);
        // The button state is computed here only without a type 526 module; with one, only the
        // checkbox governs it.
        if (!hasNoticeModule()) {
            updateStartButtonState();
        }
    }

    /**
     * The packages that the given mappings name, in order. A mapping without a list adds none.
     */
    private static ArrayList<String> collectPkgNames(List<AppMappingModule> mappings) {
        ArrayList<String> names = new ArrayList<String>();
        if (mappings != null) {
            for (AppMappingModule mapping : mappings) {
                if (mapping != null && mapping.getPkgNameList() != null) {
                    names.addAll(mapping.getPkgNameList());
                }
            }
        }
        return names;
    }

    public final boolean hasRelatedAppInstalled() {
        // Returns true on the first package that matches an installed app leaf. An empty package
        // list or leaf list gives false.
        ArrayList<String> list = collectPkgNames(moduleProvider.getMetaAppList());
        if (EmptyChecks.isCollectionEmpty(list)) {
            return false;
        }
        for (String installedApp : list) {
            List<AppInfo2> appList = moduleProvider.getAllAppLeafModules();
            if (EmptyChecks.isCollectionEmpty(appList)) {
                return false;
            }
            for (AppInfo2 app : appList) {
                if (installedApp.equals(app.getPackageName()) && app.isInstalled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasRelatedServiceInstalled() {
        // Same matching as hasRelatedAppInstalled, but over packages from the service mappings.
        ArrayList<String> list = collectPkgNames(moduleProvider.getMetaServiceModules());
        if (EmptyChecks.isCollectionEmpty(list)) {
            return false;
        }

        for (String installedService : list) {
            List<AppInfo2> appList = moduleProvider.getAllAppLeafModules();
            if (EmptyChecks.isCollectionEmpty(appList)) {
                return false;
            }
            for (AppInfo2 app : appList) {
                if (installedService.equals(app.getPackageName()) && app.isInstalled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasNoticeModule() {
        for (ProgressModule module : moduleProvider.buildProgressModules()) {
            if (module.getType() == 526) {
                return true;
            }
        }
        return false;
    }

    public final boolean isOnlyWalletCardModule() {
        List<ProgressModule> selectedmodules = moduleProvider.buildProgressModules();
        EmptyChecks.isCollectionEmpty(selectedmodules);
        boolean isCard;

        // True only for a selection of exactly one module of type 528; the result is stored in the
        // DataCache secure-transfer flag.
        isCard = selectedmodules.size() == 1
                && selectedmodules.get(0).getType() == 528;
        Logger2.v(TAG,"isOnlyWalletCardModule: ", isCard);
        DataCache.getInstance().setSecureTransfer(isCard);
        return isCard;
    }

    public final int getNoticeStringId(ArrayList<AppMappingModule> appNotice, ArrayList<AppMappingModule> serviceNotice) {
        AppMappingModule appMappingModule;
        List<String> installedApp = null;

        if (EmptyChecks.isCollectionEmpty(appNotice)
                && EmptyChecks.isCollectionEmpty(serviceNotice)) {
            Logger2.i(TAG, "app and metaService both not exist");
            return StringResources.clone_none_service_and_app;
        }

        // With services present and no apps, the service-only text is returned before any app
        // mapping is read.
        if (EmptyChecks.isCollectionEmpty(appNotice)
                && EmptyChecks.isCollectionNotEmpty(serviceNotice)) {
            Logger2.i(TAG, "only metaService exist");
            return StringResources.clone_only_service;
        }

        if (EmptyChecks.isCollectionNotEmpty(appNotice)) {
            // Only the first app mapping's package list is counted; later mappings do not change
            // the text.
            appMappingModule = appNotice.get(0);
            if (appMappingModule != null) {
                installedApp = appMappingModule.getPkgNameList();
            }
        }

        // For example, services present and a first app mapping with 3 packages give
        // clone_both_service_and_app_three. A null first mapping or an empty package list falls
        // through to the none text.
        if (EmptyChecks.isCollectionEmpty(serviceNotice)) {
            if (EmptyChecks.isCollectionNotEmpty(installedApp)) {
                Logger2.d(TAG, "only app exist, num: ", installedApp.size());
                return getAppNoticeStringId(installedApp);
            }
        } else {
            if (EmptyChecks.isCollectionNotEmpty(installedApp)) {
                Logger2.d(TAG, "app and metaService both not exist, num: ", installedApp.size());
                return getServiceAndAppStringId(installedApp);
            }
        }
        return StringResources.clone_none_service_and_app;
    }

    public final int getAppNoticeStringId(List<String> list) {
        // Maps 1 to clone_only_app, 2 to clone_related_app_more, and every other size to
        // clone_related_app_one.
        if (list.size() == 1) {
            return StringResources.clone_only_app;
        }
        if (list.size() == 2) {
            return StringResources.clone_related_app_more;
        }
        return StringResources.clone_related_app_one;
    }

    public final int getServiceAndAppStringId(List<String> list) {
        // Maps 1, 2, and any other size to the one, two and three variants of the
        // both-service-and-app text.
        if (list.size() == 1) {
            return StringResources.clone_both_service_and_app;
        }
        if (list.size() == 2) {
            return StringResources.clone_both_service_and_app_two;
        }
        return StringResources.clone_both_service_and_app_three;
    }

    @Override
    public String getTitle() {
        return getString(StringResources.clone_import_notice_title);
    }

    @Override
    public boolean isLoadFinished() {
        // Loading has no wait here: it hides the header and always reports finished.
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void applyTitle(String title) {
        // Runs from the base onCreate. The views are changed only if the host has already supplied
        // the subtitle view through setTitleViews.
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            ActionBar actionBar = activity.getActionBar();
            if (actionBar == null) {
                return;
            }
            // Android P or later sets the action bar title with home-as-up. A second WidgetBuilder
            // check sets only home-as-up. Otherwise a back icon is added whose clicks reach
            // onClick as left_icon.
            if (UiUtil.isAndroidPOrLater()) {
                actionBar.setTitle(title);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                        ActionBar.DISPLAY_HOME_AS_UP);
            } else if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                        ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                Drawable drawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                titleBar.setStartIcon(true, drawable, this);
            }
        } else if(titleBar != null) {
            // With no subtitle view, only the title bar receives the text.
            titleBar.setTitle(title);
        }
    }
}
