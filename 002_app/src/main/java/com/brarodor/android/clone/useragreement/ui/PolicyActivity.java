/*
 * Shows a policy page. On setup it inflates the layout, shows only the loading panel, sets the web
 * view to run no scripts and to load from cache first, wires the retry and OK buttons, and then
 * starts a fetch for the policy type given in the launching intent. The fetcher gets a handler
 * bound to this activity.
 */
package com.brarodor.android.clone.useragreement.ui;

import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.huawei.android.useragreement.PolicyFetcher;

public class PolicyActivity extends BaseActivity{

    LinearLayout loadingLayout = null;
    LinearLayout retryLayout = null;
    LinearLayout webViewLayout = null;
    private Button retryButton = null;
    Button okButton = null;
    WebView webView = null;
    int policyType = 0;
    /**
     * Built when the activity is constructed, holding a reference to this activity, so it already
     * exists when the fetcher receives it.
     */
    Handler handler = new PolicyHandler(this);
    private View customView;

    @Override
    protected void initMenu() {

    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.policy_activity);
        // An intent without the "policytype" extra gives 0, which is the same as the field's
        // initial value.
        policyType = this.getIntent().getIntExtra("policytype", 0);
        customView = findViewById(R.id.custom);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        retryLayout = (LinearLayout) findViewById(R.id.layout_retry);
        webViewLayout = (LinearLayout) findViewById(R.id.layout_webview);
        loadingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        webViewLayout.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        // A cached copy is used whenever one exists; the network is used only when none does.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        retryButton = (Button) findViewById(R.id.retry);
        retryButton.setOnClickListener(new RetryClickListener(this));

        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new OkClickListener(this));

        // Runs last, after every view and listener has been set up.
        new PolicyFetcher(this, handler, "", policyType).fetch();
    }

    @Override
    protected void setTranslucentStatus() {
    }

}
