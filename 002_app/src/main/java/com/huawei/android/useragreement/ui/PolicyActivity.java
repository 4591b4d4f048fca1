/*
 * Shows a policy document in a WebView. initLayout reads the policy type and module name from the
 * launching intent, titles the action bar and creates the handler; onInitViews then starts a
 * PolicyFetcher that reports back through that handler. The handler forwards each message to
 * updateViewState, which swaps between a loading panel, a retry panel and the web view panel, and
 * loads the fetched file path on success. The retry button starts the same fetch again.
 */
package com.huawei.android.useragreement.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.backup.base.R;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.useragreement.PolicyFetcher;
import com.huawei.cp3.widget.WidgetBuilder;

import java.lang.ref.WeakReference;

public class PolicyActivity extends BaseActivity implements View.OnClickListener {
    private ActionBarHelper actionBarHelper;

    private String moduleName;

    private LinearLayout loadingLayout = null;

    private LinearLayout retryLayout = null;

    private LinearLayout webViewLayout = null;

    private ImageView errorImage = null;

    private Button retryButton = null;

    private Button okButton = null;

    private WebView webView = null;

    /**
     * Created in initLayout and handed to every PolicyFetcher, so fetch results arrive here and
     * reach updateViewState.
     */
    private MessageHandler messageHandler;

    /**
     * Read from the "policytype" extra, defaulting to 0. It picks the action bar title and is
     * passed to each fetcher.
     */
    private int policyType = 0;

    private void createHandler() {
        messageHandler = new MessageHandler(this);
    }

    /**
     * Uses messageHandler, policyType and moduleName, so it expects initLayout to have run first;
     * otherwise the fetcher would get a null handler and the default type.
     */
    @Override
    public void onInitViews() {
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.clone_policy_activity);
        loadingLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.layout_loading);
        errorImage = (ImageView) ViewUtils.findActivityView(this, R.id.iv_connect_error);
        retryLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.layout_retry);
        webViewLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.layout_webview);
        loadingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        webViewLayout.setVisibility(View.GONE);
        webView = (WebView) ViewUtils.findActivityView(this, R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // Only for this module name is a client installed that cancels every in-page navigation;
        // other modules keep default WebView link handling.
        if ("brarodor".equals(moduleName)) {
            UrlBlockingClient client = new UrlBlockingClient();
            webView.setWebViewClient(client);
        }
        // 提升安全性，禁用JAVASCRIPT
        webSettings.setJavaScriptEnabled(false);
        // do not let file scheme pages access other files
        webSettings.setAllowFileAccessFromFileURLs(false);
        // not save WebPage login account/password
        webSettings.setSavePassword(false);
        // load from cache
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        retryButton = (Button) ViewUtils.findActivityView(this, R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a fresh fetcher with the same handler and type, then returns the screen
                // to the loading panel until the next result message arrives.
                PolicyFetcher fetcher =
                        new PolicyFetcher(getApplicationContext(), messageHandler, "", policyType);
                fetcher.fetch();
                loadingLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
            }
        });
        DisplayMetrics dm = UiUtil.getDisplayMetrics2((Context) this);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(retryButton);
        if (layoutParams != null) {
            if (BaseActivity.isTablet()) {
                // The button width comes from the shorter screen side. For 1200x1920 pixels,
                // shortSize is 1200 and the width is 1200 - (300 + dipToPx(48)).
                int shortSize = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
                layoutParams.width = shortSize - ((shortSize / 4) + dipToPx(this, 48.0f));
                retryButton.setLayoutParams(layoutParams);
                layoutParams.bottomMargin = dipToPx(this, 24.0f);
            } else {
                layoutParams.bottomMargin = dipToPx(this, 16.0f);
                layoutParams.leftMargin = dipToPx(this, 16.0f);
                layoutParams.rightMargin = dipToPx(this, 16.0f);
            }
        }
        // Pushes the error image down by 30% of the screen height; for a 1920-pixel-tall screen
        // that is a top margin of 576.
        setViewMargins(errorImage, 0, (int) (dm.heightPixels * 0.3f), 0, 0);
        okButton = (Button) ViewUtils.findActivityView(this, R.id.ok_btn);
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the first fetch as soon as the views are ready. The loading panel stays visible
        // until the handler reports a result.
        PolicyFetcher fetcher = new PolicyFetcher(getApplicationContext(), messageHandler, "", policyType);
        fetcher.fetch();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initLayout() {
        createHandler();
        // Both extras are optional. A missing type leaves 0, which is the agreement title.
        if (getIntent() != null) {
            policyType = getIntent().getIntExtra("policytype", 0);
            moduleName = getIntent().getStringExtra("module_name");
        }

        Drawable navIcon = getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
        String title = "";
        // Type 0 shows the agreement title and type 3 the privacy title. Any other type keeps an
        // empty title.
        if (0 == policyType) {
            title = getString(R.string.final_agreement);
        } else if (3 == policyType) {
            title = getString(R.string.hw_privacy);
        }

        actionBar = getActionBar();
        if (title == null || actionBar == null) {
            return;
        }

        actionBarHelper = new ActionBarHelper(actionBar, this);
        // On this branch the system home-as-up button arrives in onOptionsItemSelected as
        // android.R.id.home. The other branch uses a custom start icon with this activity as
        // listener, which onClick handles.
        if (WidgetBuilder.isEmui50()) {
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            // 设置默认的图标及点击事件
            actionBarHelper.setStartIcon(true, navIcon, this);
        }
        // 设置标题
        actionBarHelper.setTitle(title);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == android.R.id.icon1 || id == R.id.left_icon) {
            onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the view is null or its layout params carry no margins.
     */
    private static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private static class UrlBlockingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true makes the WebView drop every link navigation, so the loaded file
            // stays on screen.
            return true;

        }
    }

    public void updateViewState(Message msg) {
        switch (msg.what) {
            case 563079:// 获取最终用户协议、个人信息政策成功
                okButton.setText(R.string.know_btn);
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                webViewLayout.setVisibility(View.VISIBLE);
                webView.loadUrl("file:///" + msg.obj.toString());
                break;
            // On this code the loading and web view panels are hidden and the retry panel is
            // shown, so the retry button can start a new fetch.
            case 563081:
                loadingLayout.setVisibility(View.GONE);
                webViewLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                break;
            // Any other message code leaves the panels as they are.
            default:
                break;
        }

    }

    /**
     * Holds the activity only through a WeakReference, so pending messages do not keep a destroyed
     * activity alive.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<PolicyActivity> activityRef;

        public MessageHandler(PolicyActivity activity) {
            activityRef = new WeakReference<PolicyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef != null) {
                final PolicyActivity activity = activityRef.get();
                // Drops the message if the activity has been collected or is finishing, so the
                // views of a closing screen are not updated.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.updateViewState(msg);
            }
        }
    }

}
