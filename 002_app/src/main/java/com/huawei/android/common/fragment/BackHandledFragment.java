/*
 * Base for fragments in the clone screens. onCreate caches the host activity and a widget style
 * flag, lets the subclass build views, then passes getTitle() to applyTitle. The host supplies the
 * title views through setTitleViews, so these views stay null until it does.
 */
package com.huawei.android.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.huawei.cp3.widget.WidgetBuilder;

import app.resources.StringIds;
import app.resources.StringResources;

import app.backup2.FormatUtils;

import com.huawei.android.backup.base.widget.ActionBarHelper;

public abstract class BackHandledFragment extends Fragment {
    public Activity activity;

    public boolean isEmui30;

    public ActionBarHelper titleBar;

    public TextView subtitleView;

    public TextView titleView;

    public TextView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are set first because onInitViews and applyTitle may read activity.
        initFields();
        onInitViews();
        applyTitle(getTitle());
    }

    public void initFields() {
        activity = getActivity();
        isEmui30 = WidgetBuilder.isEmui30();
    }

    public void onInitViews() {
    }

    /**
     * Back pressed while this fragment is shown. Returns true when the fragment handled it; the
     * host activity then does nothing more.
     */
    public boolean onBackPressed() {
        return false;
    }

    public abstract String getTitle();

    public abstract boolean isLoadFinished();

    public abstract void applyTitle(String title);

    /**
     * For example, 3 becomes the plural string with the formatted count "3", and 0 or a negative
     * number shows the not-selected text. Without an activity the title bar is set to null.
     */
    public void updateSelectedCount(int selectedCount) {
        String title = null;
        Context context = getActivity();
        if (context != null) {
            if (selectedCount > 0) {
                String count = FormatUtils.formatNumber(selectedCount);
                title = context.getResources().getQuantityString(
                        StringIds.clone_selected_items, selectedCount, count);
            } else {
                    title = context.getResources().getString(StringResources.clone_not_selected);
            }
        }
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setTitleViews(
            ActionBarHelper titleHelper, TextView top, TextView summary, TextView title) {
        // The parameter order differs from the field names: top goes to titleView, summary to
        // subtitleView and title to headerView.
        this.titleBar = titleHelper;
        this.subtitleView = summary;
        this.titleView = top;
        this.headerView = title;
    }
}
