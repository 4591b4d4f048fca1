/*
 * Builds a settings screen by hand: it inflates a container, appends one clickable row per action,
 * and routes taps on those rows to update, feedback, help or about. onAttach keeps the host
 * activity as the callback when it implements ActivityCallback. onCreateView then fills the rows,
 * so the feedback row and the update action depend on the callback set earlier. Each row carries
 * its menu id in its tag, which onClick reads back and hands to onMenuItemSelected. updateLayout
 * re-applies margins for the current orientation at creation and on each configuration change.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.activity.AboutActivity;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.util.ActivityCallback;
import com.huawei.android.backup.service.utils.BackupUtils;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import com.huawei.android.backup.core.util.FeatureUtil;
import app.clone.report.BiUtil;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.util.MenuHelper;
import app.util2.ClickUtils;

public class CustomPrefsFragment extends Fragment implements View.OnClickListener, MenuHelper.MenuListener {
    /**
     * Host activity, set in onAttach only when it implements ActivityCallback; it stays null
     * otherwise, and every use checks for that.
     */
    protected ActivityCallback callback;

    /**
     * Set in onCreateView rather than onAttach, so it stays null until the view exists;
     * updateLayout uses that null as its guard.
     */
    protected Context context;

    private DisplayMetrics displayMetrics;

    private boolean landscape;

    protected LinearLayout prefsLayout;

    public static CustomPrefsFragment newInstance() {
        return new CustomPrefsFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        View rootView = inflater.inflate(UiUtil.getLayoutId(this.context, "cp3_settings_fragment"), null, false);
        this.prefsLayout = (LinearLayout) ViewUtils.findChildView(rootView, R.id.prefs_layout);
        // Rows go into the container inflated just above, so a recreated view starts empty and
        // gets one fresh set of rows.
        addMenuItems();
        return rootView;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface is accepted silently and leaves
            // callback null, which hides the feedback row and turns update and feedback taps into
            // no-ops.
            if (activity instanceof ActivityCallback) {
                this.callback = (ActivityCallback) activity;
                return;
            }
            return;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActivityCallBack");
        }
    }

    protected void addMenuItems() {
        // Row order is help, feedback, check update, about; help and feedback are conditional, so
        // the list holds two to four rows.
        if (!FeatureUtil.isHelpDisabled(this.context)) {
            this.prefsLayout.addView(createItemView(getString(R.string.help), null, 3008));
        }
        // Feedback needs a callback that reports it enabled; the same test runs again at click
        // time in onMenuItemSelected.
        if (this.callback != null && this.callback.isFeedbackEnabled()) {
            this.prefsLayout.addView(createItemView(getString(R.string.online_feedback_title), null, 3004));
        }
        this.prefsLayout.addView(createItemView(getString(R.string.menu_check_update), null, 3003));
        this.prefsLayout.addView(createItemView(getString(R.string.about), null, 3005));
        updateLayout();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Reads the current orientation and display metrics, then lets a BaseActivity host set margins
     * and padding on the row container, passing 8 as the last argument. Does nothing before
     * onCreateView, while context is still null, and skips the margin work for hosts that are not
     * a BaseActivity.
     */
    private void updateLayout() {
        if (this.context != null) {
            this.displayMetrics = UiUtil.getDisplayMetrics2(this.context);
            this.landscape = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).adjustViewMarginsWithPadding(this.landscape, this.prefsLayout, this.displayMetrics, 8);
            }
        }
    }

    /**
     * Inflates one row, sets its title, and hides the summary view when the summary is null or
     * empty; addMenuItems always passes null, so every row it adds shows only a title. The
     * fragment itself is the row's click listener.
     */
    public View createItemView(String title, String summary, int menuId) {
        LayoutInflater childViewInflater = LayoutInflater.from(this.context);
        View childView = childViewInflater.inflate(UiUtil.getLayoutId(this.context, "cp3_fragment_child_view"), null);
        TextView titleTv = (TextView) ViewUtils.findChildView(childView, R.id.pref_title);
        TextView summaryTv = (TextView) ViewUtils.findChildView(childView, R.id.pref_summary);
        titleTv.setText(title);
        if (TextUtils.isEmpty(summary)) {
            summaryTv.setVisibility(View.GONE);
        } else {
            summaryTv.setText(summary);
            summaryTv.setVisibility(View.VISIBLE);
        }
        // The menu id is carried in the tag and read back in onClick
        childView.setTag(Integer.valueOf(menuId));
        childView.setOnClickListener(this);
        return childView;
    }

    /**
     * A tap is acted on only when the view's id is child_view; the tag is then read as the Integer
     * that createItemView stored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.child_view) {
            onMenuItemSelected(((Integer) v.getTag()).intValue());
        }
    }

    /**
     * Unknown ids are ignored, and each action is skipped when its precondition fails. Update
     * needs a callback and no fast repeated click. Feedback is checked again at click time. The
     * items that start activities need the fragment to still be attached.
     */
    protected void onMenuItemSelected(int menuId) {
        Activity activity;
        switch (menuId) {
            case 3003:
                if (this.callback != null && !ClickUtils.isFastClick()) {
                    if (BackupUtils.isUpdateSupported(getActivity())) {
                        this.callback.checkUpdate();
                        return;
                    }
                    this.callback.checkNewVersion();
                    return;
                }
                return;
            case 3004:
                if (this.callback != null && this.callback.isFeedbackEnabled()) {
                    this.callback.gotoFeedback();
                    return;
                }
                return;
            case 3005:
                activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, AboutActivity.class));
                    return;
                }
                return;
            case 3008:
                activity = getActivity();
                if (activity != null) {
                    // The help report is sent before the help screen starts, and only while
                    // attached.
                    BiUtil.reportModelSetup(getActivity());
                    startActivity(new Intent(activity, TipsActivity.class));
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * MenuHelper callbacks are accepted and ignored.
     */
    @Override
    public void onMenuAction(int menuId, View view, int position) {
    }

    @Override
    public void onMenuAction(int menuId) {
    }
}
