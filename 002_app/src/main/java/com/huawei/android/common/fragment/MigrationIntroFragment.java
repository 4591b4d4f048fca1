/*
 * Shows an intro screen with expandable groups of items that will not migrate, an agreement
 * checkbox and a start button. onAttach takes the host as ProgressCallback and gets its
 * OldPhoneGridOperation. onCreateView binds the views, and onActivityCreated attaches the checkbox
 * listener, loads the groups from SpaceCache, puts a compatible-app group first and builds the
 * adapter. The start button is enabled only while the box is checked and agreed is true; agreed is
 * computed by updateStartButton. Pressing start calls listener.onFinished, so setListener must be
 * called beforehand.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.adapter.ExpandableIntroAdapter;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.host.ProgressCallback;
import app.host.SimpleCallback;
import app.log.Logger;
import app.migration.ProgressCounter;
import app.model.ModuleItem;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.transfer.OldPhoneGridOperation;
import app.ui.UiUtil;
import app.ui.ViewUtils;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MigrationIntroFragment extends BackHandledFragment implements View.OnClickListener,
        ExpandableIntroAdapter.OnIntroActionListener {
    private static final String MIGRATION_INTRO_FRAGMENT_TAG = "MigrationIntroFragment";
    public ExpandableListView expandableList;
    public SimpleCallback listener;
    public ProgressCallback host;
    /**
     * Combined with the checkbox state to decide whether the start button is enabled.
     */
    public boolean agreed = false;
    /**
     * Kept parallel with groups: items.get(i) is the header of groups.get(i).
     */
    public List<ProgressCounter> items;
    public List<List<ProgressCounter>> groups;
    public OldPhoneGridOperation moduleManager;
    public CheckBox checkbox;
    public HwButton startButton;
    public LinearLayout agreementLayout;
    public LinearLayout migrationLayout;

    /**
     * Inserts at index 0 in both lists so that they stay aligned and the new group is shown first.
     */
    private void addGroup(ProgressCounter groupItem, ProgressCounter item) {
        items.add(0, groupItem);
        List<ProgressCounter> child = new ArrayList<ProgressCounter>();
        child.add(item);
        groups.add(0, child);
    }

    /**
     * While any checked module is still loading, agreed is set true so that the checkbox alone
     * decides. After loading, agreed is true only if buildProgressModules is non-empty; otherwise
     * the button is disabled as well.
     */
    private void updateStartButton() {
        if (!areCheckedModulesLoaded()) {
            agreed = true;
            return;
        }
        if (moduleManager.buildProgressModules().size() > 0) {
            agreed = true;
        } else {
            agreed = false;
            startButton.setEnabled(false);
        }
    }

    /**
     * Logs the first module that has not finished loading and stops there; an empty checked list
     * counts as loaded.
     */
    private boolean areCheckedModulesLoaded() {
        for (ModuleItem module : moduleManager.getCheckedGridModules()) {
            if (!module.isLoaded()) {
                Logger.infoJoin(MIGRATION_INTRO_FRAGMENT_TAG, "isCheckedModuleLoadFinish ", module.getDisplayName(),
                        ", is not load finish");
                return false;
            }
        }
        Logger.info(MIGRATION_INTRO_FRAGMENT_TAG, "checked modules load finish");
        return true;
    }

    /**
     * agreed is read at each change of the checkbox, so a later change to agreed takes effect only
     * on the next tick.
     */
    private void bindAgreementListener() {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && agreed) {
                    startButton.setEnabled(true);
                } else {
                    startButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Copies the cached lists into new ArrayLists, so the inserts made by addGroup do not change
     * SpaceCache's lists.
     */
    public final void loadData() {
        items = new ArrayList<ProgressCounter>(SpaceCache.getInstance().getPrivacyItems());
        groups = new ArrayList<List<ProgressCounter>>(SpaceCache.getInstance()
                .getGroupedItems());
        addGroup(new ProgressCounter(DrawableIds.not_support_app,
                StringResources.clone_compatible_app_data), new ProgressCounter(
                StringResources.clone_compatible_app_data_intro, StringResources.clone_click_view, true));
        updateStartButton();
    }

    public void setListener(SimpleCallback listener) {
        this.listener = listener;
    }

    /**
     * Reports status -2 to the host without a second flag and clears the title.
     */
    @Override
    public void onActionClick() {
        host.onStatusChanged(-2, false);
        titleView.setText("");
    }

    /**
     * The adapter is built after loadData because it needs the filled items and groups.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindAgreementListener();
        loadData();
        final ExpandableIntroAdapter adapter = new ExpandableIntroAdapter(getActivity(), items, groups, this);
        expandableList.setGroupIndicator(null);
        expandableList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        expandableList.setAdapter(adapter);
        // Keep only one group expanded at a time
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int itemCount = adapter.getGroupCount();
                for (int i = 0; i < itemCount; i++) {
                    if ((groupPosition != i) && expandableList.isGroupExpanded(groupPosition)) {
                        expandableList.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * If the host does not implement ProgressCallback, only an error is logged, and host and
     * moduleManager stay unset.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.info(MIGRATION_INTRO_FRAGMENT_TAG, "life_cycle:onAttach");
        super.onAttach(activity);
        if (activity instanceof ProgressCallback) {
            host = (ProgressCallback) new WeakReference<Activity>(activity).get();
            if (null != host) {
                moduleManager = host.getStatusInfo();
            }
        } else {
            Logger.error(MIGRATION_INTRO_FRAGMENT_TAG, "onAttach error!");
        }
    }

    /**
     * Clears the multi-user flag in DataCache before notifying the listener.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.btn_start_migration) {
            DataCache.getInstance().setMultiUser(false);
            Logger.info(MIGRATION_INTRO_FRAGMENT_TAG, "migration intro fragment start migration");
            listener.onFinished();
        } else if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") 
            || id == ResourceIds.left_icon) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            Logger.debug(MIGRATION_INTRO_FRAGMENT_TAG, "onClick could not find id");
        }
    }

    /**
     * A null inflater yields an empty View. The agreement and start areas are hidden when
     * DataCache reports the new-phone feature as enabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        if (inflater == null) {
            return new View(getContext());
        }
        View view = inflater.inflate(LayoutIds.clone_migration_not_supported_intro, null);
        RingUtil.adjustMarginById(getActivity(), ResourceIds.migration_intro_main);
        startButton = (HwButton) ViewUtils.findChildView(view, ResourceIds.btn_start_migration);
        expandableList = (ExpandableListView) ViewUtils.findChildView(view, ResourceIds.migration_intro_elv);
        checkbox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.agreement_cb);
        agreementLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.agreement_layout);
        migrationLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.start_migration_layout);
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            agreementLayout.setVisibility(View.GONE);
            migrationLayout.setVisibility(View.GONE);
        } else {
            agreementLayout.setVisibility(View.VISIBLE);
            migrationLayout.setVisibility(View.VISIBLE);
        }
        UiUtil.setCheckBoxStyle(checkbox, activity);
        startButton.setOnClickListener(this);
        return view;
    }

    @Override
    public String getTitle() {
        return getString(StringResources.clone_old_phone_not_support);
    }

    /**
     * Hides the subtitle and always reports true.
     */
    @Override
    public boolean isLoadFinished() {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * When headerView is null, only the title bar's title is set; otherwise the action bar handles
     * up navigation, except where WidgetBuilder.isEmui50() is false on versions before P, which
     * use a back drawable as the start icon.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void applyTitle(String title) {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            ActionBar actionBar = activity.getActionBar();
            if (actionBar == null) {
                return;
            }
            if (UiUtil.isAndroidPOrLater()) {
                actionBar.setTitle(title);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                if (WidgetBuilder.isEmui50()) {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
                } else {
                    Drawable leftButtonIcon = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                    titleBar.setStartIcon(true, leftButtonIcon, this);
                }
            }
        } else {
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }
    }
}
