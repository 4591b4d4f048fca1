/*
 * Shows two checkable app lists, a "used" list built from DataCache's old data items and a "not
 * used" list from its new data items, and writes the user's choices back into each AppInfo2.
 * onAttach takes a DataGridSelectOperation from the host activity, and onCreateView binds the
 * views before setUpAppLists creates one adapter per non-empty list. Each adapter reports its
 * selected count through the SelectionListener callbacks: onPageChanged for the used list and
 * onPageSelected for the not-used list. Those callbacks keep the select-all flags, the checkboxes
 * and the title count in step. The confirm button copies every row's selection and a special-data
 * flag into the app models, then navigates back.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.resources.DrawableIds;
import app.resources.Dimens;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.log.Logger2;
import app.host.ProgressCallback;
import app.host.SelectionListener;
import app.backup2.FormatUtils;
import app.backup.task.DataGridSelectOperation;
import app.backup.util.ResourceUtil;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.model.AppInfo2;
import app.util3.EmptyChecks;
import clone.adapter.NonHarmonyAppAdapter;
import clone.adapter.NonHarmonyAppAdapter2;
import backup.whatsapp.WhatsAppExternalUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class NonHarmonyAppsFragment extends BackHandledFragment implements View.OnClickListener, SelectionListener {
    private static final String TAG = "NonHarmonyAppsFragment";

    /**
     * Name and package used to resolve the platform id android:id/icon1 at click time; a click on
     * a view with that id is handled like the left icon and goes back.
     */
    private static final String TABLE_TAG_ICON1 = "icon1";

    private static final String TABLE_TAG_ANDROID = "android";

    public ListView usedAppList;

    public ListView notUsedAppList;

    public TextView usedCountText;

    public TextView notUsedCountText;

    public CheckBox selectUsedCheckBox;

    public CheckBox selectNotUsedCheckBox;

    public NonHarmonyAppAdapter2 usedAppAdapter;

    public NonHarmonyAppAdapter notUsedAppAdapter;

    public HwButton sureButton;

    /**
     * Select-all state of the used list. The toggle flips it, and onPageChanged recomputes it from
     * the adapter's reported count, so it follows the adapter rather than the checkbox.
     */
    public boolean isUsedAllSelected = false;

    public boolean isNotUsedAllSelected = false;

    /**
     * Both list references are read from the DataCache singleton once, when the fragment object is
     * constructed.
     */
    public final List<AppInfo2> usedAppInfo = DataCache.getInstance().getOldDataItems();

    public final List<AppInfo2> notUsedAppInfo = DataCache.getInstance().getNewDataItems();

    public HwColumnLinearLayout usedLinearLayout;

    public HwColumnLinearLayout notUsedLinearLayout;

    public DataGridSelectOperation hostCallback;

    /**
     * Last counts reported by each adapter; their sum is what the title shows, so each callback
     * must store its own count before summing.
     */
    public int usedSelectedCount;

    public int notUsedSelectedCount;

    private void updateLayoutScaleIfNeeded() {
        // Only a font scale above 1.3 (for example 1.45) switches the count texts and checkboxes
        // to medium-large text and resets the button's text scale; at exactly 1.3 nothing changes.
        // The fields must already be bound, so this runs after the lookups in onCreateView.
        if (UiUtil.getFontScale(getActivity()) > 1.3f) {
            UiUtil.setTextsScaleMediumLarge(getActivity(), usedCountText);
            UiUtil.setTextsScaleMediumLarge(getActivity(), notUsedCountText);
            UiUtil.setTextsScaleMediumLarge(getActivity(), selectUsedCheckBox);
            UiUtil.setTextsScaleMediumLarge(getActivity(), selectNotUsedCheckBox);
            UiUtil.resetButtonsTextScale(getActivity(), sureButton);
        }
    }

    /**
     * An empty list hides its whole column and never gets an adapter, so that adapter field stays
     * null; isAllUsedSelected and isAllNotUsedSelected check for this. The count headings are
     * shown only when the cache says the blacklist is ignored.
     */
    public final void setUpAppLists() {
        if (DataCache.getInstance().isIgnoreBlacklist()) {
            usedCountText.setVisibility(View.VISIBLE);
            notUsedCountText.setVisibility(View.VISIBLE);
            int sysNum = 3;
            usedCountText.setText(
                    ResourceUtil.getFormattedStringById(getActivity(), StringResources.clone_app_used, sysNum));
            notUsedCountText.setText(
                    ResourceUtil.getFormattedStringById(getActivity(), StringResources.clone_app_not_used, sysNum));
        } else {
            usedCountText.setVisibility(View.GONE);
            notUsedCountText.setVisibility(View.GONE);
        }

        if (EmptyChecks.isCollectionEmpty(usedAppInfo)) {
            usedLinearLayout.setVisibility(View.GONE);
        } else {
            usedLinearLayout.setVisibility(View.VISIBLE);
            usedAppAdapter= new NonHarmonyAppAdapter2(getActivity(), usedAppInfo);
            usedAppList.setAdapter(usedAppAdapter);
            usedAppAdapter.setListener(this);
            usedAppAdapter.refresh();
            usedAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A row tap inverts that row's selection, then refreshes the adapter.
                    usedAppAdapter.setSelected(position, !usedAppAdapter.isSelected(position));
                    usedAppAdapter.refresh();
                }
            });
        }

        if (EmptyChecks.isCollectionEmpty(notUsedAppInfo)) {
            notUsedLinearLayout.setVisibility(View.GONE);
        } else {
            notUsedLinearLayout.setVisibility(View.VISIBLE);
            notUsedAppAdapter = new NonHarmonyAppAdapter(getActivity(), notUsedAppInfo);
            notUsedAppList.setAdapter(notUsedAppAdapter);
            notUsedAppAdapter.setListener(this);
            notUsedAppAdapter.refresh();
            notUsedAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    notUsedAppAdapter.setSelected(position, !notUsedAppAdapter.isSelected(position));
                    notUsedAppAdapter.refresh();
                }
            });
        }
    }

    /**
     * True only when the reported count equals the adapter's row count, for example 4 of 4. With
     * no adapter the answer is false. Callers also require a non-zero count, so an empty adapter
     * reporting 0 is not treated as all selected.
     */
    public boolean isAllNotUsedSelected(int count) {
        if (notUsedAppAdapter == null) {
            return false;
        }
        return (count == notUsedAppAdapter.getCount());
    }

    public boolean isAllUsedSelected(int count) {
        if (usedAppAdapter == null) {
            return false;
        }
        return (count == usedAppAdapter.getCount());
    }

    /**
     * Chooses select-all or deselect-all from the stored flag, not from the checkbox, then flips
     * the flag. It dereferences usedAppAdapter, so it relies on setUpAppLists having created it.
     */
    public final void toggleAllUsedSelected() {
        if (!isUsedAllSelected) {
            usedAppAdapter.selectAll();
            isUsedAllSelected = true;
        } else {
            usedAppAdapter.deselectAll();
            isUsedAllSelected = false;
        }
    }

    public final void toggleAllNoSelected() {
        if (!isNotUsedAllSelected) {
            notUsedAppAdapter.selectAll();
            isNotUsedAllSelected = true;
        } else {
            notUsedAppAdapter.deselectAll();
            isNotUsedAllSelected = false;
        }
    }

    /**
     * The parameters shadow the adapter fields. The loop bound is the model list size, but items
     * are read from the adapter, which was built from that same list. For an empty list the
     * adapter is null, but the loop runs zero times. A null or non-AppInfo2 item returns from the
     * whole method at once, so later rows, the other list and the back navigation are not reached.
     */
    public final void closeAndKeepSelected(NonHarmonyAppAdapter2 usedAppAdapter, NonHarmonyAppAdapter notUsedAppAdapter) {
        if (usedAppInfo != null) {
            for (int i = 0; i < usedAppInfo.size(); i++) {
                Object object = usedAppAdapter.getItem(i);
                AppInfo2 appInfo = object instanceof AppInfo2 ? (AppInfo2) object : null;
                if (appInfo == null) {
                    return;
                }
                // The special-data flag is true only when single-module backup is supported and
                // the host reports an app-risk result. For example, supported plus no risk result
                // gives false.
                boolean isBackupSpecialAppData = CloneUiUtil.isSingleModuleSupported();
                isBackupSpecialAppData = hostCallback.isAppRiskResult() && isBackupSpecialAppData;

                // For packages the WhatsApp helper supports, with external data not disabled, the
                // flag is ORed with the cache's WhatsApp external-data support. So false from the
                // line above becomes true when that support is on. Both branches then store the
                // row's selection with the resulting flag.
                if (!BackupUtils.isExternalDataDisabled(activity)
                        && WhatsAppExternalUtils.isSupportedPackage(appInfo.getPackageName())) {
                    isBackupSpecialAppData |= DataCache.getInstance().isSupportWhatsAppExternalData();
                    appInfo.updateSelection(usedAppAdapter.isSelected(i), isBackupSpecialAppData);
                } else {
                    appInfo.updateSelection(usedAppAdapter.isSelected(i), isBackupSpecialAppData);
                }
            }
        }
        // Same write-back for the not-used list, read through its own adapter.
        if (notUsedAppInfo != null) {
            for (int i = 0; i < notUsedAppInfo.size(); i++) {
                Object object = notUsedAppAdapter.getItem(i);
                AppInfo2 appInfo2 = object instanceof AppInfo2 ? (AppInfo2) object : null;
                if (appInfo2 == null) {
                    return;
                }
                boolean isBackupSpecialAppData = CloneUiUtil.isSingleModuleSupported();
                isBackupSpecialAppData = hostCallback.isAppRiskResult() && isBackupSpecialAppData;
                if (!BackupUtils.isExternalDataDisabled(activity)
                        && WhatsAppExternalUtils.isSupportedPackage(appInfo2.getPackageName())) {
                    isBackupSpecialAppData |= DataCache.getInstance().isSupportWhatsAppExternalData();
                    appInfo2.updateSelection(notUsedAppAdapter.isSelected(i), isBackupSpecialAppData);
                } else {
                    appInfo2.updateSelection(notUsedAppAdapter.isSelected(i), isBackupSpecialAppData);
                }
            }
        }
        // Runs after both lists are written, so the previous page sees the updated selections.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * A null argument is ignored, keeping any callback already set.
     */
    public void setHostCallback(DataGridSelectOperation hostCallback) {
        if (hostCallback == null) {
            return;
        }
        this.hostCallback = hostCallback;
    }

    /**
     * On Android P or later the inherited updateSelectedCount handles the title. Otherwise the
     * title reads "has been selected" and the formatted number appears in the subtitle only for a
     * count above zero. For example, 5 shows "5", while 0 hides the subtitle.
     */
    public final void updateSelectedCount2(int count) {
        if (UiUtil.isAndroidPOrLater()) {
            updateSelectedCount(count);
            return;
        }
        if (count > 0) {
            titleView.setText(getResources().getString(StringResources.has_been_selected));
            subtitleView.setText(FormatUtils.formatNumber(count));
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(getResources().getString(StringResources.has_been_selected));
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the not-used list's count. With 3 of 3 rows selected and 2 used rows selected, the
     * not-used checkbox turns checked and the title shows 5.
     */
    @Override
    public void onPageSelected(int count) {
        notUsedSelectedCount = count;
        Logger2.infoArgs(TAG, " onItemSelectedChangeNotUsed count= ", count);
        if (isAllNotUsedSelected(count) && count != 0) {
            isNotUsedAllSelected = true;
        } else {
            isNotUsedAllSelected = false;
        }
        // setChecked does not invoke the click listener, so syncing the box here does not re-enter
        // toggleAllNoSelected.
        selectNotUsedCheckBox.setChecked(isNotUsedAllSelected);
        updateSelectedCount2(notUsedSelectedCount + usedSelectedCount);
    }

    /**
     * The host's status info becomes hostCallback, which closeAndKeepSelected reads. An activity
     * that is not a ProgressCallback is only logged, and hostCallback stays unset.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ProgressCallback) {
            ProgressCallback progressCallback = (ProgressCallback) new WeakReference<>((ProgressCallback) activity).get();
            if (progressCallback != null) {
                setHostCallback(progressCallback.getStatusInfo());
            }
        } else {
            Logger2.error(TAG, "life_cycle:onAttach error!");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // The confirm button commits the selections. The two checkboxes toggle their list's
        // select-all, and the platform icon1 or left icon leaves the page without writing anything
        // back.
        if (id == ResourceIds.btn_sure) {
            closeAndKeepSelected(usedAppAdapter, notUsedAppAdapter);
        } else if (id == ResourceIds.check_box_select_used) {
            toggleAllUsedSelected();
        } else if (id == ResourceIds.check_box_select_not_used) {
            toggleAllNoSelected();
        } else if (id == Resources.getSystem().getIdentifier(TABLE_TAG_ICON1, "id", TABLE_TAG_ANDROID)
                || ResourceIds.left_icon == id) {
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            Logger2.warn(TAG, "onClick could not find id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an inflater, an empty placeholder view is returned and none of the fields are
        // bound.
        if (inflater == null) {
            return new View(getContext());
        }
        View view = inflater.inflate(LayoutIds.clone_non_harmony_apps_fragment, null);
        RingUtil.adjustMarginById(getActivity(), ResourceIds.migration_incompatible_app_main);
        usedCountText = (TextView) ViewUtils.findChildView(view, ResourceIds.use_textview);
        notUsedCountText = (TextView) ViewUtils.findChildView(view, ResourceIds.not_use_textview);

        // Which used-list view is used depends on the other list: when the not-used list is empty,
        // the plain used_app_listview is taken, otherwise the used_app_listview_height variant.
        if (EmptyChecks.isCollectionEmpty(notUsedAppInfo)) {
            usedAppList = (ListView) ViewUtils.findChildView(view, ResourceIds.used_app_listview);
        } else {
            usedAppList = (ListView) ViewUtils.findChildView(view, ResourceIds.used_app_listview_height);
        }
        usedAppList.setVisibility(View.VISIBLE);

        notUsedAppList = (ListView) ViewUtils.findChildView(view, ResourceIds.not_used_app_listview);
        selectUsedCheckBox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.check_box_select_used);
        selectNotUsedCheckBox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.check_box_select_not_used);

        // Both checkboxes get a start padding of padding_l and the shared checkbox style before
        // listeners are attached.
        selectUsedCheckBox.setPadding(
                activity.getResources().getDimensionPixelOffset(Dimens.padding_l), 0, 0, 0);
        UiUtil.setCheckBoxStyle(selectUsedCheckBox, activity);
        selectNotUsedCheckBox.setPadding(
                activity.getResources().getDimensionPixelOffset(Dimens.padding_l), 0, 0, 0);
        UiUtil.setCheckBoxStyle(selectNotUsedCheckBox, activity);
        usedLinearLayout = (HwColumnLinearLayout) ViewUtils.findChildView(view, ResourceIds.used_layout);
        notUsedLinearLayout = (HwColumnLinearLayout) ViewUtils.findChildView(view, ResourceIds.not_used_layout);
        selectUsedCheckBox.setOnClickListener(this);
        selectNotUsedCheckBox.setOnClickListener(this);
        sureButton = (HwButton) ViewUtils.findChildView(view, ResourceIds.btn_sure);
        sureButton.setOnClickListener(this);
        // Scaling and list setup come last because both use the fields bound above.
        updateLayoutScaleIfNeeded();
        setUpAppLists();
        return view;
    }

    /**
     * Counterpart of onPageSelected for the used list. A count of 0 never marks the list as all
     * selected.
     */
    @Override
    public void onPageChanged(int count) {
        usedSelectedCount = count;
        Logger2.infoArgs(TAG, " onItemSelectedChangeUsed count= ", count);
        isUsedAllSelected = isAllUsedSelected(count) && count != 0;
        selectUsedCheckBox.setChecked(isUsedAllSelected);
        updateSelectedCount2(usedSelectedCount + notUsedSelectedCount);
    }

    @Override
    public String getTitle() {
        return getString(StringResources.clone_apps_will_released);
    }

    /**
     * Hides the subtitle and removes both title-bar icons only when a subtitle view exists; the
     * result is true either way.
     */
    @Override
    public boolean isLoadFinished() {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
            titleBar.setStartIcon(false, null, this);
            titleBar.setEndIcon(false, null, this);
        }
        return true;
    }

    /**
     * Three title styles are used. On Android P or later, the action bar's home-as-up bit
     * (ActionBar.DISPLAY_HOME_AS_UP, value 4, with mask 4) is set and both title-bar icons are
     * hidden. On EMUI 5.0, home-as-up is disabled and a default start icon is shown. Otherwise, an
     * explicit cancel drawable is used as the start icon.
     */
    @Override
    public void applyTitle(String title) {
        ActionBar actionBar = activity.getActionBar();
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            titleView.setText(title);
            if (UiUtil.isAndroidPOrLater()) {
                titleBar.setTitle(title);
                if (actionBar != null) {
                    actionBar.setDisplayOptions(4, 4);
                }
                titleBar.setStartIcon(false, null, null);
                titleBar.setEndIcon(false, null, this);
            } else if (WidgetBuilder.isEmui50()) {
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }
                titleBar.setStartIcon(true, null, this);
                titleBar.setEndIcon(false, null, this);
            } else {
                Drawable back = getResources().getDrawable(DrawableIds.ic_sb_cancel_blue_selector);
                titleBar.setStartIcon(true, back, this);
                Drawable def = getResources().getDrawable(DrawableIds.menu_all_finish_selector);
                titleBar.setEndIcon(false, def, this);
            }
        } else if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }
}
