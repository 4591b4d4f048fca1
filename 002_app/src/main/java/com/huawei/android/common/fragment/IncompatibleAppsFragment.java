/*
 * Shows the apps a migration will leave behind in three grids, and lets the user start the
 * migration anyway. onAttach takes the host activity as a ProgressCallback and gets the
 * OldPhoneGridOperation from it. onCreateView binds the grids, their section layouts and the title
 * text. onActivityCreated then calls updateAppLists, so both earlier steps must already have set
 * those fields. updateAppLists fills the grids with checked apps: risk leaf modules are used
 * directly, and two name lists are matched against all app leaf modules by package name; any
 * section that ends up empty is hidden. The start button hands control back through the
 * SimpleCallback set with setListener.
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
import android.widget.TextView;

import com.huawei.android.util.view.NoScrollGridView;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import clone.adapter.IncompatibleAppsAdapter;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.backup.util.ResourceUtil;
import app.host.ProgressCallback;
import app.host.SimpleCallback;
import app.log.Logger2;
import app.model.AppInfo2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.transfer.OldPhoneGridOperation;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.EmptyChecks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing incompatible apps.
 *
 */
public class IncompatibleAppsFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "IncompatibleAppsFragment";

    public NoScrollGridView futureAppGrid;

    public NoScrollGridView toolAppGrid;

    public NoScrollGridView abroadAppGrid;

    public TextView titleContent;

    public HwColumnLinearLayout futureAppLayout;

    public HwColumnLinearLayout toolAppLayout;

    public HwColumnLinearLayout abroadAppLayout;

    /**
     * Source of every app list shown here; set in onAttach from the host's getStatusInfo and read
     * by updateAppLists and the add and get helpers.
     */
    public OldPhoneGridOperation migrationManager;

    /**
     * Called from onClick when the start-migration button is pressed, so it must be set with
     * setListener before that click.
     */
    public SimpleCallback listener;

    public ProgressCallback host;

    /**
     * Appends to apps each checked app among all app leaf modules whose package name equals one of
     * abroadAppsDir's names, in name order. The leaf list is read again for each name, and an
     * empty or null leaf list ends the whole method. A name listed twice adds its app twice, and
     * several leaves with the same package are all added; e.g. names [a, b] with leaves
     * a(checked), a(unchecked), b(checked) add the first a, then b.
     */
    public final void addAbroadApps(ArrayList<String> abroadAppsDir, List<AppInfo2> apps) {
        if (abroadAppsDir.isEmpty()) {
            return;
        }
        for (String name : abroadAppsDir) {
            List<AppInfo2> allApps = migrationManager.getAllAppLeafModules();
            if (EmptyChecks.isCollectionEmpty(allApps)) {
                return;
            }
            for (AppInfo2 app : allApps) {
                if (app == null || !name.equals(app.getPackageName())) {
                    continue;
                }
                if (!app.isChecked()) {
                    continue;
                }
                apps.add(app);
            }
        }
    }

    /**
     * Same matching as addAbroadApps, for the tool names: each checked leaf whose package equals a
     * name is appended, in name order. There is no early test of the name list; an empty list
     * simply runs no loop.
     */
    public final void addToolApps(ArrayList<String> toolAppDir, List<AppInfo2> apps) {
        for (String name : toolAppDir) {
            List<AppInfo2> allApps = migrationManager.getAllAppLeafModules();
            if (EmptyChecks.isCollectionEmpty(allApps)) {
                return;
            }
            for (AppInfo2 app : allApps) {
                if (app == null || !name.equals(app.getPackageName())) {
                    continue;
                }
                if (!app.isChecked()) {
                    continue;
                }
                apps.add(app);
            }
        }
    }

    public void setListener(SimpleCallback listener) {
        this.listener = listener;
    }

    /**
     * onActivityCreated.
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateAppLists();
    }

    @Override
    public void onAttach(Activity activity) {
        Logger2.info(TAG, "life_cycle:onAttach");
        super.onAttach(activity);
        // Only a host implementing ProgressCallback supplies migrationManager; any other activity
        // is logged and leaves host and migrationManager unset.
        if (activity instanceof ProgressCallback) {
            WeakReference<ProgressCallback> callback = new WeakReference<>((ProgressCallback) activity);
            host = callback.get();
            if (host != null) {
                migrationManager = host.getStatusInfo();
            }
        } else {
            Logger2.error(TAG, "onAttach error!");
        }
    }

    /**
     * Implement this method to view element click events.
     * <p>
     * trigger onClick()
     *
     * @param view view
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        // Click on the migrate button
        if (viewId == ResourceIds.btn_start_migration) {
            // Multi-user mode is switched off in the shared DataCache before the listener
            // continues the flow.
            DataCache.getInstance().setMultiUser(false);
            Logger2.info(TAG, "incompatible fragment start migration");
            listener.onFinished();
        } else if (viewId == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || viewId == ResourceIds.left_icon) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            Logger2.debug(TAG, "onClick could not find id");
            return;
        }
    }

    /**
     * onCreateView.
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an inflater, a bare View is returned and none of the view fields are bound.
        if (inflater == null) {
            return new View(getContext());
        }

        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(LayoutIds.clone_incompatible_apps_fragment, null);

        RingUtil.adjustMarginById(getActivity(), ResourceIds.migration_incompatible_app_main);

        futureAppGrid = (NoScrollGridView) ViewUtils.findChildView(view, ResourceIds.future_app_gridview);
        toolAppGrid = (NoScrollGridView) ViewUtils.findChildView(view, ResourceIds.tool_app_gridview);
        abroadAppGrid = (NoScrollGridView) ViewUtils.findChildView(view, ResourceIds.abroad_app_gridview);
        titleContent = (TextView) ViewUtils.findChildView(view, ResourceIds.app_title_content);
        futureAppLayout = (HwColumnLinearLayout) ViewUtils.findChildView(view, ResourceIds.future_app_layout);
        toolAppLayout = (HwColumnLinearLayout) ViewUtils.findChildView(view, ResourceIds.tool_app_layout);
        abroadAppLayout = (HwColumnLinearLayout) ViewUtils.findChildView(view, ResourceIds.abroad_app_layout);

        // Scale the title text for extra-large fonts
        float size = UiUtil.getFontScale(getActivity());
        // The title is scaled only at a font scale of 1.75 or more; e.g. 2.0 scales it, while 1.3
        // leaves it unchanged.
        if (size >= 1.75F) {
            UiUtil.setTextsScaleXLarge(getActivity(), titleContent);
        }
        return view;
    }

    @Override
    public String getTitle() {
        return getString(StringResources.clone_apps_will_released);
    }

    @Override
    public boolean isLoadFinished() {
        // Hides the subtitle and reports true unconditionally; nothing on this page loads
        // asynchronously.
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void applyTitle(String title) {
        // With a header view, the header and subtitle are hidden and the title goes into
        // titleView. The back control then depends on the platform: Android P or later sets the
        // action-bar title and home-as-up, isEmui50 sets only home-as-up, and otherwise a back
        // drawable goes on titleBar with this fragment as its click listener. Without a header
        // view, only titleBar gets the title.
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);

            // A missing action bar stops here, after titleView has already been set.
            ActionBar actionBar = activity.getActionBar();
            if (actionBar == null) {
                return;
            }
            if (UiUtil.isAndroidPOrLater()) {
                actionBar.setTitle(title);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                Drawable backIcon = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                titleBar.setStartIcon(true, backIcon, this);
            }
        } else if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Builds the abroad list from getRecorderNames. The section is made visible whenever names
     * exist, even if none match; updateAppLists hides it again when the returned list is empty.
     */
    public final List<AppInfo2> getAbroadApps() {
        ArrayList<AppInfo2> abroadApps = new ArrayList<AppInfo2>();
        ArrayList<String> abroadAppsDir = migrationManager.getRecorderNames();
        if (EmptyChecks.isCollectionEmpty(abroadAppsDir)) {
            abroadAppLayout.setVisibility(View.GONE);
        } else {
            abroadAppLayout.setVisibility(View.VISIBLE);
            addAbroadApps(abroadAppsDir, abroadApps);
        }
        return abroadApps;
    }

    /**
     * Builds the tool list from getSelectedAppNames, with the same visibility rule as
     * getAbroadApps.
     */
    public final List<AppInfo2> getToolApps() {
        ArrayList<AppInfo2> unFinishApps = new ArrayList<AppInfo2>();
        ArrayList<String> toolAppsDir = migrationManager.getSelectedAppNames();
        if (EmptyChecks.isCollectionEmpty(toolAppsDir)) {
            toolAppLayout.setVisibility(View.GONE);
        } else {
            toolAppLayout.setVisibility(View.VISIBLE);
            addToolApps(toolAppsDir, unFinishApps);
        }
        return unFinishApps;
    }

    /**
     * Rebuilds all three grids from migrationManager and sets the title count. Each section's
     * visibility is decided twice: first by whether its source list is empty, then by whether the
     * filtered list is; e.g. five risk modules with none checked end up hidden. Each grid always
     * receives a new adapter, even when its list is empty.
     */
    public final void updateAppLists() {
        // Keep only the checked future apps
        List<AppInfo2> futureApps = new ArrayList<>();
        List<AppInfo2> allFutureApps = migrationManager.getRiskAppLeafModules();
        if (EmptyChecks.isCollectionEmpty(allFutureApps)) {
            futureAppLayout.setVisibility(View.GONE);
        } else {
            futureAppLayout.setVisibility(View.VISIBLE);
            for (AppInfo2 app : allFutureApps) {
                if (app.isChecked()) {
                    futureApps.add(app);
                }
            }
        }

        if (EmptyChecks.isCollectionEmpty(futureApps)) {
            futureAppLayout.setVisibility(View.GONE);
        }
        IncompatibleAppsAdapter futureAdapter = new IncompatibleAppsAdapter(getActivity(), futureApps);
        futureAppGrid.setAdapter(futureAdapter);

        List<AppInfo2> toolApps = getToolApps();
        if (EmptyChecks.isCollectionEmpty(toolApps)) {
            toolAppLayout.setVisibility(View.GONE);
        }
        IncompatibleAppsAdapter unAdapter = new IncompatibleAppsAdapter(getActivity(), toolApps);
        toolAppGrid.setAdapter(unAdapter);

        List<AppInfo2> abroadApps = getAbroadApps();
        if (EmptyChecks.isCollectionEmpty(abroadApps)) {
            abroadAppLayout.setVisibility(View.GONE);
        }
        IncompatibleAppsAdapter abroadAdapter = new IncompatibleAppsAdapter(getActivity(), abroadApps);
        abroadAppGrid.setAdapter(abroadAdapter);

        // The title count covers future and tool apps but not abroad apps: 2 checked future apps
        // and 3 matched tool apps give 5, whatever the abroad grid holds.
        int size = futureApps.size() + toolApps.size();

        String str = ResourceUtil.getStringById(getActivity(), StringResources.clone_apps_will_released_content);

        // size is passed twice, together with str, to the quantity-aware string lookup.
        titleContent.setText(
                ResourceUtil.getQuantityStringById(getActivity(), StringIds.clone_app_compatible_tip, size, size,
                        str));
    }
}
