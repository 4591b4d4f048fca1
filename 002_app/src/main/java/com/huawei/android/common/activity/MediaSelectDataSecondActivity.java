/*
 * Hosts a module-level media selection screen. onInitViews reads the action, storage and module
 * type from the launching intent. initLayout builds a custom action bar with title, select-title
 * and number views. initData sets the layout and adds the MediaModuleSelectFragment that
 * createFragment builds from those values and views. onResume restyles the number and title views
 * according to the theme checks. On finish, putResult sends the module's size and counts from the
 * shared MediaModuleWorker singleton back to the caller with result code 30.
 */
package com.huawei.android.common.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.backup.task.MediaModuleWorker;
import app.log.Logger2;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.IntentHelper;

import com.huawei.android.common.fragment.MediaModuleSelectFragment;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.WidgetBuilder;

public class MediaSelectDataSecondActivity extends BaseActivity {
    private static final String TAG = "MediaSelectDataSecondActivity";

    /**
     * Shared MediaModuleWorker singleton, fetched in onInitViews and read by putResult for the
     * module's sizes and counts.
     */
    public MediaModuleWorker worker;

    public MediaModuleSelectFragment moduleFragment;

    /**
     * Launch mode read from "key_action"; createFragment uses it to decide whether any fragment is
     * built.
     */
    public int action;

    public int moduleType;

    public int storage;

    public ActionBarHelper actionBarHelper;

    public TextView titleView;

    public TextView titleSelectView;

    public TextView numberView;

    @Override
    public void onSecondaryTextChanged(String tip) {
        Logger2.info(TAG, "doWithSdCardStateChange");
        // Delegates to the base activity's SD card handling; the tip text is not used.
        processSdCardStateChange();
    }

    /**
     * Needs onInitViews and initLayout to have run first, since it passes the intent values and
     * the action bar views to the fragment. Actions 113, 114, 115 and 106 all build the same
     * fragment. Any other action leaves moduleFragment unchanged, including 0 when the activity
     * had no intent. On the first call that returns null, and initData then adds nothing.
     */
    public final Fragment createFragment() {
        switch (action) {
            case 113:
            case 114:
            case 115:
                moduleFragment = MediaModuleSelectFragment.newInstance(moduleType,
                    action, storage);
                moduleFragment.setTitleViews(actionBarHelper, titleView, titleSelectView,
                    numberView);
                break;
            case 106:
                moduleFragment = MediaModuleSelectFragment.newInstance(moduleType,
                    action, storage);
                moduleFragment.setTitleViews(actionBarHelper, titleView, titleSelectView,
                    numberView);
                break;
            default:
                break;
        }
        return moduleFragment;
    }

    public final void putResult() {
        // Without a fragment this method sets no result.
        if (moduleFragment == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_module_type", moduleType);
        intent.putExtra("key_module_estimate_size",
            worker.getModuleSize(moduleType));
        intent.putExtra("key_module_real_size", worker.getModuleSize(moduleType));
        intent.putExtra("key_module_total_num", worker.getTotalNum(moduleType));
        intent.putExtra("key_module_checked_num", worker.getModuleCount(moduleType));
        // Sent with result code 30. It has to be set before super.finish runs, which finish
        // guarantees by calling this first.
        setResult(30, intent);
    }

    @Override
    public void onInitViews() {
        worker = MediaModuleWorker.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to action 113, storage 2 and module type 503. With a null
            // intent all three stay 0.
            action = IntentHelper.getSafeInt(intent, "key_action", 113);
            storage = IntentHelper.getSafeInt(intent, "key_storage", 2);
            moduleType = IntentHelper.getSafeInt(intent, "key_module_type", 503);
        }
    }

    @Override
    public void initLayout() {
        ActionBar actionBar = getActionBar();
        // Every view field below is assigned only inside this branch. createFragment and onResume
        // use them, so this screen needs an action bar.
        if (actionBar != null) {
            actionBarHelper = new ActionBarHelper(actionBar, this);
            View customView = LayoutInflater.from(this).inflate(
                LayoutIds.clone_actionbar_number_title, null);
            titleView = (TextView) ViewUtils.findChildView(customView, ResourceIds.action_bar_title);
            titleSelectView = (TextView) ViewUtils.findChildView(customView,
                ResourceIds.action_bar_title_select);
            numberView = (TextView) ViewUtils.findChildView(customView,
                ResourceIds.action_bar_number);
            // The number and select-title views start hidden; only the title view is visible
            // initially.
            numberView.setVisibility(View.GONE);
            titleSelectView.setVisibility(View.GONE);
            actionBarHelper.setCustomView(customView);
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish so that it is delivered with the finish.
        putResult();
        super.finish();
    }

    /**
     * Empty and without a call to super, so nothing is written to the bundle, including the
     * fragment manager's state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.act_grid_all_select);
        Fragment fragment = createFragment();
        if (fragment != null) {
            // The fragment goes into the ResourceIds.content container of the layout set just
            // above, so setContentView must come first for that container to exist.
            getFragmentManager().beginTransaction().add(ResourceIds.content, fragment).commit();
        }
    }

    /**
     * TargetApi 16 covers View.setBackground, which the branches below call.
     */
    @TargetApi(16)
    @Override
    public void onResume() {
        super.onResume();
        // The style checks run in this order and only the first match applies: isEmui50, then the
        // inherited isEmui40 flag, then isEmui30, then a default light number background.
        if (WidgetBuilder.isEmui50()) {
            numberView.setBackground(getResources().getDrawable(DrawableIds.actionbar_title_shape));
            numberView.setTextColor(getResources()
                .getColor(ColorRes.emui_text_primary_dark));
        } else if (isEmui40) {
            int color = ImmersionStyle
                .getPrimaryColor(this);
            // The suggested foreground style comes from the primary color. Style 0 gets the light
            // number background and 1 the dark one; any other value keeps the current background.
            // Both text colors follow the style in every case.
            int foregroundStyle =
                ImmersionStyle.getSuggestionForgroundColorStyle(color);
            switch (foregroundStyle) {
                case 0:
                    numberView.setBackground(getResources().getDrawable(
                        DrawableIds.pic_ab_number_light));
                    break;

                case 1:
                    numberView.setBackground(getResources().getDrawable(
                        DrawableIds.pic_ab_number));
                    break;

                default:
                    break;
            }
            titleView.setTextColor(UiUtil.getSuggestedTextColor(this,
                foregroundStyle));
            numberView.setTextColor(UiUtil.getSuggestedTextColor(this,
                foregroundStyle));
        } else if (WidgetBuilder.isEmui30()) {
            titleView.setTextColor(Color.WHITE);
            titleSelectView.setTextColor(Color.WHITE);
            numberView.setBackground(getResources().getDrawable(
                DrawableIds.pic_ab_number));
            numberView.setTextColor(Color.WHITE);
        } else {
            numberView.setBackground(getResources().getDrawable(
                DrawableIds.pic_ab_number_light));
        }
        // Keeps the screen on for this window unless the base activity's isSkipIdleLock returns
        // true.
        if (!isSkipIdleLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
