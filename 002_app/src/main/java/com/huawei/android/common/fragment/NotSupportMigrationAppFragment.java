/*
 * Lists apps that cannot be migrated and apps whose data cannot be migrated, both fetched from the
 * host's OldPhoneGridOperation obtained in onAttach. Loading happens in onActivityCreated when the
 * space cache reports its info query complete, or later through onReload. loadData marks each
 * item's position within its group, then refreshAdapter concatenates an app section and a data
 * section, each headed by a title row, into one adapter. When the app section exceeds five items
 * and data items also exist, it is folded to five apps plus a "see more" row. The adapter's action
 * callback, onAppActionRequested, rebuilds the list unfolded.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import app.adapter.NotSupportAppAdapter;
import app.host.ProgressCallback;
import app.host.ReloadListener;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.backup2.SpaceCache;
import app.log.Logger2;
import app.transfer.OldPhoneGridOperation;
import app.model.AppInfo2;
import app.backup.util.ResourceUtil;
import app.clone2.RingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NotSupportMigrationAppFragment extends BackHandledFragment
    implements View.OnClickListener, ReloadListener, NotSupportAppAdapter.AppActionListener {
    private static final String TAG = "NotSupportMigrationAppFragment";

    private static final String TABLE_TAG_ICON1 = "icon1";

    private static final String TABLE_TAG_ANDROID = "android";

    /**
     * Number of apps shown before the "see more" row when the app section is folded.
     */
    private static final int FOLD_APP_COUNT = 5;

    public ProgressCallback hostActivity;

    public ListView appListView;

    public HwScrollbarView scrollbarView;

    public OldPhoneGridOperation dataManager;

    public NotSupportAppAdapter appAdapter;

    public LinearLayout noDataLayout;

    public LinearLayout waitingLayout;

    public LinearLayout notAppLayout;

    public List<AppInfo2> appNoMigrationList;

    public List<AppInfo2> dataNoMigrationList;

    /**
     * A null list from the manager stops loading with no visible change. Two empty lists show the
     * no-data layout. The list is built only while the fragment is added and has an activity, and
     * the scrollbar is bound after the adapter is set.
     */
    public final void loadData() {
        appNoMigrationList = dataManager.getNotSupportApps();
        if (appNoMigrationList == null) {
            return;
        }
        dataNoMigrationList = dataManager.getNotSupportDataApps();
        if (dataNoMigrationList == null) {
            return;
        }
        if (appNoMigrationList.isEmpty() && dataNoMigrationList.isEmpty()) {
            showNoDataLayout();
            return;
        }
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        markListPositions(appNoMigrationList);
        markListPositions(dataNoMigrationList);
        refreshAdapter(false);
        HwScrollbarHelper.bindListView(appListView, scrollbarView);
    }

    /**
     * A single item gets position 2. Larger lists are marked by markItemPositions. An empty list
     * is only logged.
     */
    public final void markListPositions(List<AppInfo2> list) {
        if (list.size() == 1) {
            list.get(0).setItemPosition(2);
        } else if (list.size() > 1) {
            markItemPositions(list);
        } else {
            Logger2.error(TAG,"not support app size is empty");
        }
    }

    /**
     * The first item gets 0, the last 1 and every middle item 3. For example, 4 items become 0, 3,
     * 3, 1, and 2 items become 0, 1.
     */
    public final void markItemPositions(List<AppInfo2> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                list.get(0).setItemPosition(0);
            } else if (i == (size - 1)) {
                list.get(size - 1).setItemPosition(1);
            } else {
                list.get(i).setItemPosition(3);
            }
        }
    }

    /**
     * Builds a fresh list and a new adapter on every call, app section first and data section
     * second; the isAppSeeMore flag decides whether the app section is folded.
     */
    public final void refreshAdapter(boolean isAppSeeMore) {
        List<AppInfo2> appArrayList = new ArrayList<>();
        appArrayList.addAll(buildAppNoMigrationList(isAppSeeMore));
        appArrayList.addAll(buildDataNoMigrationList());

        notAppLayout.setVisibility(View.VISIBLE);
        appAdapter = new NotSupportAppAdapter(getActivity(), appArrayList, this);
        appListView.setAdapter(appAdapter);
    }

    public final void showNoDataLayout() {
        waitingLayout.setVisibility(View.GONE);
        notAppLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The waiting layout is hidden before loading, so it does not stay on screen even when
     * loadData returns early.
     */
    @Override
    public void onReload() {
        waitingLayout.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Rebuilds with isAppSeeMore true, so every non-migratable app is listed and the "see more"
     * row disappears.
     */
    @Override
    public void onAppActionRequested() {
        refreshAdapter(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If apps are already loaded the list is shown at once. Otherwise the waiting layout stays
        // until onReload.
        if (SpaceCache.getInstance().isInfoQueryComplete()) {
            Logger2.error(TAG, "app loaded");
            waitingLayout.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);
            loadData();
        } else {
            waitingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * dataManager is set only when the activity is a ProgressCallback. loadData dereferences it,
     * so a different host is only logged and leaves it null.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger2.info(TAG, "life_cycle:onAttach");
        super.onAttach(activity);

        if (activity instanceof ProgressCallback) {
            WeakReference<ProgressCallback> weakReference =
                new WeakReference<>((ProgressCallback) activity);
            hostActivity = weakReference.get();
            if (hostActivity != null) {
                dataManager = hostActivity.getStatusInfo();
            }
        } else {
            Logger2.error(TAG, "onAttach error!");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Either the platform icon1 id or the app's left icon leads back; any other id is only
        // logged.
        if (id == Resources.getSystem().getIdentifier(TABLE_TAG_ICON1, "id", TABLE_TAG_ANDROID)
                || ResourceIds.left_icon == id) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            Logger2.warn(TAG, "onClick could not find id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views; data is loaded later in onActivityCreated or onReload, once these
        // fields exist.
        if (inflater == null) {
            return new View(getContext());
        }
        View view = inflater.inflate(LayoutIds.fragment_not_support_app, null);
        RingUtil.adjustMarginById(getActivity(), ResourceIds.not_support_app_layout);
        RelativeLayout rl =
            (RelativeLayout) ViewUtils.findChildView(view, ResourceIds.not_support_app_layout);
        UiUtil.disableDefaultFocusHighlight(rl);
        appListView = (ListView) ViewUtils.findChildView(view, ResourceIds.list_not_support_app);
        scrollbarView = (HwScrollbarView) ViewUtils.findChildView(view, ResourceIds.app_scrollbarview);
        noDataLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.no_data_layout);
        waitingLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.ll_waiting);
        notAppLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.not_app_layout);
        return view;
    }

    @Override
    public String getTitle() {
        return getString(StringResources.clone_not_support_app_data);
    }

    /**
     * Hides the subtitle when present and always reports loading as finished.
     */
    @Override
    public boolean isLoadFinished() {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * With a title view, header and subtitle are hidden. A missing action bar returns early, which
     * also skips the custom back icon in the last branch. On Android P or later and on EMUI 5.0,
     * the home-as-up bit (value 4, mask 4) is set.
     */
    @Override
    public void applyTitle(String title) {
        if (titleView != null) {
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
                actionBar.setDisplayOptions(4, 4);
            } else if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(4, 4);
            } else {
                Drawable back = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                titleBar.setStartIcon(true, back, this);
            }
        } else if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Only called when there are more than five apps, so indexes 0 to 4 exist. When the data
     * section is empty the app list is never folded. For example, 8 apps and 2 data items give a
     * header, apps 1 to 5, "see more", then the data header and 2 items.
     */
    public final void addFoldedApps(List<AppInfo2> appArrayList) {
        if (dataNoMigrationList.isEmpty()) {
            appArrayList.addAll(appNoMigrationList);
        } else {
            for (int i = 0; i < FOLD_APP_COUNT; i++) {
                appArrayList.add(appNoMigrationList.get(i));
            }
            appArrayList.add(new AppInfo2(
                    507, "", ResourceUtil.getStringById(getActivity(), StringResources.clone_see_more),
                    2, -1));
        }
    }

    /**
     * An empty data list yields no rows at all, not even its header.
     */
    public final List<AppInfo2> buildDataNoMigrationList() {
        List<AppInfo2> appArrayList = new ArrayList<>();
        if (dataNoMigrationList.isEmpty()) {
            return appArrayList;
        }
        appArrayList.add(new AppInfo2(
                507, "", ResourceUtil.getStringById(getActivity(), StringResources.clone_data_no_migration),
                0, -1));
        appArrayList.addAll(dataNoMigrationList);
        return appArrayList;
    }

    /**
     * The header row is added only for a non-empty app list. Lists of five or fewer, or any list
     * once "see more" was chosen, are added whole.
     */
    public final List<AppInfo2> buildAppNoMigrationList(boolean isAppSeeMore) {
        List<AppInfo2> appArrayList = new ArrayList<>();
        if (!appNoMigrationList.isEmpty()) {
            appArrayList.add(new AppInfo2(
                    507, "",
                    ResourceUtil.getStringById(getActivity(), StringResources.clone_app_no_migration),
                    0, -1));
        }
        if (appNoMigrationList.size() > FOLD_APP_COUNT) {
            if (isAppSeeMore) {
                appArrayList.addAll(appNoMigrationList);
            } else {
                addFoldedApps(appArrayList);
            }
        } else {
            appArrayList.addAll(appNoMigrationList);
        }
        return appArrayList;
    }
}
