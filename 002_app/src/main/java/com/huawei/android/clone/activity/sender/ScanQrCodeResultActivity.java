/*
 * Shows a read-only page with the text passed in the launching intent's "resultInfo" extra, under
 * an action bar whose back control closes the page. initLayout builds the bar and initData
 * inflates the layout and fills the text. A back press arrives either as the home menu item or as
 * a click on a custom start icon, depending on which bar style initLayout chose.
 */
package com.huawei.android.clone.activity.sender;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import app.clone2.RingUtil;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.ui.ViewUtils;

import com.huawei.android.backup.base.widget.ActionBarHelper;

public class ScanQrCodeResultActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ScanQrCodeResultActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getCustomTitle() {
        return this.getString(R.string.scan_qr_code_result_info);
    }

    /**
     * 初始化标题栏
     */
    @Override
    public void initLayout() {
        this.actionBar = this.getActionBar();
        final Drawable backIcon = getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
        if (actionBar != null) {
            ActionBarHelper helper = new ActionBarHelper(actionBar, this);
            // When WidgetBuilder.isEmui50() is true, the standard home-as-up arrow is used and its
            // press reaches onOptionsItemSelected. Otherwise a custom start icon is set with this
            // activity as its listener, so its press reaches onClick.
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                helper.setStartIcon(true, backIcon, this);
            }
            helper.setTitle(getCustomTitle());
        }
    }

    /**
     * 获取页面实例，并且加载资源
     */
    @Override
    public void initData() {
        Logger2.info(TAG, "jump Scan result page");
        // The content view is set here rather than in onCreate, so the view lookups below work
        // only after this call.
        setContentView(R.layout.activity_scan_code_result);
        RingUtil.adjustMarginById(this, R.id.scan_result);
        TextView textView = (TextView) ViewUtils.findActivityView(this, R.id.scan_Qr_code_result);
        Intent intent = getIntent();
        Bundle bundle = null;
        if(intent != null){
            bundle = intent.getExtras();
        }
        // A missing intent or missing extras shows an empty string instead of failing.
        textView.setText(bundle != null?BundleUtils.getString(bundle, "resultInfo") : "");
    }

    @Override
    public void onClick(View v) {
        ViewUtils.handleLeftIconClick(v, this, TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
