/*
 * Shows the new-phone verification tip with a title, content text and a cancel button. The cancel
 * button, the system icon1 view and the left icon all run the activity's back handling. In
 * multi-user mode they also set a result whose verify_result extra is false. applyTitle sets up
 * the header, action bar or title bar depending on platform version, and applyDensityLayout resets
 * text scaling for a few large font scales.
 */
package com.huawei.android.clone.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.common.fragment.BackHandledFragment;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import app.log.Logger2;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.clone2.DataCache;

import app.backup.util.ResourceUtil;

/**
 * NewPhoneVerifyTipFragment
 *
 */
public class NewPhoneVerifyTipFragment extends BackHandledFragment implements View.OnClickListener {
    public TextView contentText;

    public TextView titleText;

    public HwButton cancelButton;

    @Override
    public void onAttach(Activity activity) {
        Logger2.i("MigrationIntroFragment", "life_cycle:onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // icon1 is resolved from the android package at runtime rather than through a compile-time
        // constant; getIdentifier returns 0 when no such id exists.
        int iconId = Resources.getSystem().getIdentifier("icon1", "id", "android");
        int id = view.getId();
        if (id == iconId || id == R.id.cancel_verify || id == R.id.left_icon) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.onBackPressed();
            // Only multi-user mode sets a result: RESULT_OK with verify_result set to false.
            if (DataCache.getInstance().isMultiUser()) {
                Intent intent = new Intent();
                intent.putExtra("verify_result", false);
                activity.setResult(Activity.RESULT_OK, intent);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.clone_new_phone_verify_bar_title);
    }

    @Override
    public boolean isLoadFinished() {
        // Always false for this screen.
        return false;
    }

    /**
     * onCreateView
     *
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            // Returns an empty View so the framework still gets a non-null view when no inflater
            // is given.
            return new View(getContext());
        }
        // Inflated with no parent, so the layout root's own layout params are not built against a
        // container.
        View rootView = inflater.inflate(R.layout.clone_new_phone_verify_tip, null);
        titleText = (TextView) ViewUtils.findChildView(rootView, R.id.transfer_new_phone_pwd);
        contentText = (TextView) ViewUtils.findChildView(rootView, R.id.transfer_new_phone_pwd_content);
        cancelButton = (HwButton) ViewUtils.findChildView(rootView, R.id.cancel_verify);
        cancelButton.setOnClickListener(this);
        // Runs after the lookups, because it rescales the text views and the button found above.
        applyDensityLayout(getContext());
        return rootView;
    }

    @Override
    public void applyTitle(String title) {
        // Without the inherited header view, only the title bar text is set; titleBar may also be
        // null, in which case nothing happens.
        if (headerView == null) {
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
            return;
        }
        headerView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        titleView.setText(title);
        ActionBar actionBar = activity.getActionBar();
        // On Android P or later the action bar gets the title and up navigation; EMUI 5.0 gets
        // only up navigation. Any other platform centres titleView and installs a back icon whose
        // clicks come to onClick with this as the listener.
        if (UiUtil.isAndroidPOrLater() && actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        } else if (WidgetBuilder.isEmui50() && actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                titleView.setLayoutParams(params);
            }
            Drawable backDraw = ResourceUtil.getDrawableById(getActivity(), R.drawable.clone_ic_switcher_back_blue);
            titleBar.setStartIcon(true, backDraw, this);
        }
    }

    public final void applyDensityLayout(Context context) {
        if (context == null) {
            return;
        }
        // Only font scales exactly 1.75, 2.0 or 3.2 reset the texts and button to normal scale;
        // any other scale leaves them unchanged.
        if (UiUtil.getFontScale(context) == 1.75f || UiUtil.getFontScale(context) == 3.2f
                || UiUtil.getFontScale(context) == 2.0f) {
            UiUtil.setTextsScaleNormal(context, titleText, contentText, titleView);
            UiUtil.resetButtonsTextScale(context, cancelButton);
        }
    }
}
