/*
 * Shows, in one scrollable list, the related apps and related meta-services reported by the host's
 * OldPhoneGridOperation. The manager is taken from the host in onAttach, and the list is built
 * once in onActivityCreated, after onCreateView has bound the list and scrollbar views. Each
 * non-empty group is preceded by its own intro row.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.huawei.android.backup.common.module.AppMappingModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import app.adapter.RelatedAppAdapter;
import app.host.ProgressCallback;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.log.Logger2;
import app.transfer.OldPhoneGridOperation;
import app.backup.util.ResourceUtil;
import app.clone2.RingUtil;
import app.util3.EmptyChecks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联应用的fragment
 *
 */
public class RelatedAppFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "RelatedAppFragment";

    private static final String TABLE_TAG_ICON1 = "icon1";

    private static final String TABLE_TAG_ANDROID = "android";

    public ListView relatedListView;

    public HwScrollbarView scrollbarView;

    /**
     * Obtained from the host activity in onAttach; loadRelatedApps reads both groups from it.
     */
    public OldPhoneGridOperation relatedAppManager;

    /**
     * 关联应用和关联元服务拼装
     */
    private void loadRelatedApps() {
        // 关联应用和关联元服务拼装
        AppMappingModule relatedIntroModular = new AppMappingModule(
            ResourceUtil.getStringById(getActivity(), StringResources.clone_related_app_intro),
            0
        );
        AppMappingModule relatedMetaIntroModular = new AppMappingModule(
            ResourceUtil.getStringById(getActivity(), StringResources.clone_related_metaservice_intro),
            0
        );
        // Rows come in fixed order: the apps group with its intro, then the meta-service group
        // with its intro. For example, 2 related apps and no meta-services give 3 rows: the app
        // intro and the 2 apps.
        List<AppMappingModule> totalList = new ArrayList<>();
        List<AppMappingModule> relatedAppList = new ArrayList<>();
        ArrayList<AppMappingModule> relatedApps = relatedAppManager.getMetaAppList();
        if (EmptyChecks.isCollectionNotEmpty(relatedApps)) {
            relatedAppList.add(0, relatedIntroModular);
            relatedAppList.addAll(relatedApps);
            totalList.addAll(relatedAppList);
        }
        List<AppMappingModule> relatedMetaAppList = new ArrayList<>();
        ArrayList<AppMappingModule> relateMetaApps = relatedAppManager.getMetaServiceModules();
        if (EmptyChecks.isCollectionNotEmpty(relateMetaApps)) {
            relatedMetaAppList.add(0, relatedMetaIntroModular);
            relatedMetaAppList.addAll(relateMetaApps);
            totalList.addAll(relatedMetaAppList);
        }
        // When both groups are empty, no adapter is set and the list stays blank.
        if (totalList.isEmpty()) {
            return;
        }
        // The adapter needs an activity context, so building stops when the fragment is detached.
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        RelatedAppAdapter adapter = new RelatedAppAdapter(getActivity(), totalList);
        relatedListView.setAdapter(adapter);
        HwScrollbarHelper.bindListView(relatedListView, scrollbarView);
    }

    /**
     * Loading waits until the activity exists, because the adapter uses it as its context and
     * onCreateView has bound the list by then.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadRelatedApps();
    }

    /**
     * A host that is not a ProgressCallback is only logged, leaving relatedAppManager unset for
     * loadRelatedApps.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger2.info(TAG, "life_cycle:onAttach");
        super.onAttach(activity);

        if (activity instanceof ProgressCallback) {
            WeakReference<ProgressCallback> weakReference =
                new WeakReference<>((ProgressCallback) activity);
            ProgressCallback hostActivity = weakReference.get();
            if (hostActivity != null) {
                relatedAppManager = hostActivity.getStatusInfo();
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
        // The platform icon1 id or the app's left icon goes back; other ids are only logged.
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
        if (inflater == null) {
            return new View(getContext());
        }
        // The margin adjustment and focus-highlight change use the not_support_app_layout id,
        // found within this fragment's own layout.
        View view = inflater.inflate(LayoutIds.fragment_related_app, null);
        RingUtil.adjustMarginById(getActivity(), ResourceIds.not_support_app_layout);
        RelativeLayout rl = (RelativeLayout) ViewUtils.findChildView(view, ResourceIds.not_support_app_layout);
        UiUtil.disableDefaultFocusHighlight(rl);
        relatedListView = (ListView) ViewUtils.findChildView(view, ResourceIds.list_related_app);
        scrollbarView = (HwScrollbarView) ViewUtils.findChildView(view, ResourceIds.app_scrollbarview);
        return view;
    }

    @Override
    public String getTitle() {
        return getString(StringResources.clone_related_app);
    }

    /**
     * Hides the subtitle when it exists and always reports loading as finished.
     */
    @Override
    public boolean isLoadFinished() {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Hides the header and subtitle and shows the title text. A missing action bar returns before
     * any icon setup. On Android P or later and on EMUI 5.0, the home-as-up bit (value 4, mask 4)
     * is set; other versions get an explicit blue back icon on the title bar.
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
}
