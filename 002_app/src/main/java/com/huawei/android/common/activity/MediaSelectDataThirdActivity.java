/*
 * Shows the leaf-level media selection for one module and directory. onInitViews reads the action,
 * module type and directory path from the intent, plus a document type for module 506. initLayout
 * builds the custom action bar views, and initData adds the MediaLeafSelectFragment from
 * createFragment. onResume applies the same theme-dependent styling of the title and number views
 * as the module-level screen. On finish, putResult returns the directory, the selected count and,
 * for action 115, the item count with result code 31.
 */
package com.huawei.android.common.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.log.Logger2;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.IntentHelper;

import com.huawei.android.common.fragment.MediaLeafSelectFragment;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.WidgetBuilder;

public class MediaSelectDataThirdActivity extends BaseActivity {
    private static final String TAG = "MediaSelectDataThirdActivity";

    public MediaLeafSelectFragment leafFragment;

    public int action;

    public int moduleType;

    /**
     * Read from the intent only when moduleType is 506. Otherwise it stays 0 and is not passed to
     * the fragment.
     */
    public int docType;

    /**
     * Directory path from "key_dir_path", passed to the fragment and echoed back in the result.
     */
    public String dirPath;

    public ActionBarHelper actionBarHelper;

    public TextView titleView;

    public TextView titleSelectView;

    public TextView numberView;

    @Override
    public void onPrepareUi() {
    }

    @Override
    public void onSecondaryTextChanged(String tip) {
        Logger2.info(TAG, "doWithSdCardStateChange");
        // Delegates to the base activity's SD card handling; the tip text is not used.
        processSdCardStateChange();
    }

    /**
     * Unlike the module-level screen, a fragment is built for every action. Module type 506 uses
     * the factory that also takes docType. Requires initLayout to have assigned the action bar
     * views beforehand.
     */
    public final MediaLeafSelectFragment createFragment() {
        if (moduleType == 506) {
            leafFragment = MediaLeafSelectFragment.newInstanceWithDocType(moduleType,
                docType, action, dirPath);
        } else {
            leafFragment = MediaLeafSelectFragment.newInstance(moduleType, action,
                dirPath);
        }
        leafFragment.setTitleViews(actionBarHelper, titleView, titleSelectView,
            numberView);
        return leafFragment;
    }

    public final void putResult() {
        // Null until initData has run createFragment, so finishing earlier sets no result.
        if (leafFragment == null) {
            return;
        }
        leafFragment.isLoadFinished();
        Intent intent = new Intent();
        intent.putExtra("key_module_type", moduleType);
        intent.putExtra("key_dir_path", dirPath);
        intent.putExtra("key_module_checked_num",
            leafFragment.getSelectedCount());
        // The total item count is included only for action 115. For other actions the caller gets
        // the checked count without a total.
        if (action == 115) {
            intent.putExtra("key_module_total_num", leafFragment.getItemCount());
        }
        // Result code 31 carries the extras above. finish calls this before super.finish so the
        // result reaches the caller.
        setResult(31, intent);
    }

    @Override
    public void onInitViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults are action 113, module type 503 and, when the type is 506, doc type 5062. A
            // null intent leaves the ints at 0 and dirPath null.
            action = IntentHelper.getSafeInt(intent, "key_action", 113);
            moduleType = IntentHelper.getSafeInt(intent, "key_module_type", 503);
            if (moduleType == 506) {
                docType = IntentHelper.getSafeInt(intent, "key_doc_type", 5062);
            }
            dirPath = IntentHelper.getSafeString(intent, "key_dir_path");
        }
    }

    @Override
    public void initLayout() {
        ActionBar actionBar = getActionBar();
        // All view fields are assigned only inside this branch. createFragment and onResume use
        // them, so this screen needs an action bar.
        if (actionBar != null) {
            actionBarHelper = new ActionBarHelper(actionBar, this);
            View customView = LayoutInflater.from(this).inflate(
                LayoutIds.clone_actionbar_number_title, null);
            titleView = (TextView) ViewUtils.findChildView(customView, ResourceIds.action_bar_title);
            titleSelectView = (TextView) ViewUtils.findChildView(customView,
                ResourceIds.action_bar_title_select);
            titleSelectView.setVisibility(View.GONE);
            numberView = (TextView) ViewUtils.findChildView(customView,
                ResourceIds.action_bar_number);
            numberView.setVisibility(View.GONE);
            actionBarHelper.setCustomView(customView);
        }
    }

    @Override
    public void finish() {
        putResult();
        super.finish();
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.act_grid_all_select);
        // createFragment is called inline and never returns null, so no null check is made before
        // adding it.
        getFragmentManager()
            .beginTransaction()
            .add(ResourceIds.content,
                    createFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The style checks run in this order and only the first match applies: isEmui50, then the
        // isEmui40 flag, then isEmui30, then a light default.
        if (WidgetBuilder.isEmui50()) {
            numberView.setBackground(getResources().getDrawable(DrawableIds.actionbar_title_shape));
            numberView.setTextColor(getResources()
                .getColor(ColorRes.emui_text_primary_dark));
        } else if (isEmui40) {
            int color = ImmersionStyle
                .getPrimaryColor(this);
            int foregroundStyle =
                ImmersionStyle.getSuggestionForgroundColorStyle(color);
            // Style 0 picks the light number background and 1 the dark one. Other values keep the
            // background, but both text colors are still set from the style.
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
        // Keeps the screen on for this window unless isSkipIdleLock returns true.
        if (!isSkipIdleLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
