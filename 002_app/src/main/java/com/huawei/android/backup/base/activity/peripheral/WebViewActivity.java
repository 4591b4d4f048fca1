/*
 * Displays one of three protocol texts as static HTML in a WebView, chosen by two intent booleans.
 * onCreate inflates the layout and limits the WebView to rendering a string, with file, content,
 * JavaScript and geolocation access off. It then sets the privacy header views through
 * updatePrivacyViews and loads the HTML from loadAgreementText. The action bar gets a blank title
 * and a back control handled by onClick or onOptionsItemSelected.
 */
package com.huawei.android.backup.base.activity.peripheral;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.ProtocolUtils;
import app.util2.TabletResolver;
import app.util3.IntentHelper;

import com.huawei.android.backup.base.widget.ActionBarHelper;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    public ImageView privacyIcon;

    public TextView personalInfoText;

    public ActionBar titleActionBar;

    public ActionBarHelper actionBarHelper;

    @Override
    public String getCustomTitle() {
        // A single space instead of null, so initLayout still builds the action bar while no
        // visible title shows.
        return " ";
    }

    @Override
    public void onSecondaryTextChanged(String text) {
    }

    /**
     * Picks the text by flag, with agreement winning when both flags are set. For the default page
     * it removes the h2-title heading. Example: for "<h2 class=\"h2-title\">Privacy</h2><p>A</p>",
     * titleStart is 0 and titleEnd is 28. substring(0, 33) is the whole heading, since +5 covers
     * "</h2>", which leaves "<p>A</p>".
     */
    public final String loadAgreementText(boolean isAgreement, boolean isPrivacy) {
        String text;
        if (isAgreement) {
            text = ProtocolUtils.getProtocolText(this, 5);
        } else if (isPrivacy) {
            text = ProtocolUtils.getProtocolText(this, 6);
        } else {
            text = ProtocolUtils.getProtocolText(this, 2);
        }
        try {
            if (!TextUtils.isEmpty(text) && !isAgreement && !isPrivacy) {
                // Strip the page's own <h2> title block.
                int titleStart = text.indexOf("<h2 class=\"h2-title\">");
                int titleEnd = text.indexOf("</h2>");
                // If either marker is missing, the full text loads unchanged.
                if (titleStart == -1 || titleEnd == -1) {
                    return text;
                }
                // replace removes every copy of that heading block. If "</h2>" comes before the
                // title tag, substring throws; the exception is logged and the text is returned
                // unedited.
                text = text.replace(text.substring(titleStart, titleEnd + 5), "");
            }
        } catch (StringIndexOutOfBoundsException e) {
            Logger2.error("WebViewActivity", "getAgreementText error");
        } catch (Exception e) {
            Logger2.error("WebViewActivity", "getAgreementText exception");
        }
        return text;
    }

    /**
     * The personal-information label and privacy icon show only on the default page; the agreement
     * and privacy pages hide both. API levels above 21 get the SVG icon and older ones the other
     * drawable.
     */
    public final void updatePrivacyViews(boolean isAgreement, boolean isPrivacy) {
        if (!isAgreement && !isPrivacy) {
            this.personalInfoText.setVisibility(View.VISIBLE);
            this.privacyIcon.setVisibility(View.VISIBLE);
            if (TabletResolver.IS_TABLET) {
                this.personalInfoText.setText(
                        ProtocolUtils.getStringEnglishFallback(this, StringResources.clone_phone_personal_information));
            } else {
                this.personalInfoText.setText(
                        ProtocolUtils.getStringEnglishFallback(this, StringResources.clone_phone_personal_information));
            }
            if (Build.VERSION.SDK_INT > 21) {
                this.privacyIcon.setImageResource(DrawableIds.ic_privacy_svg);
            } else {
                this.privacyIcon.setImageResource(DrawableIds.icon_privacy);
            }
        } else {
            this.personalInfoText.setVisibility(View.GONE);
            this.privacyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Same back-control setup as the other screens, except that on EMUI 5.0 the custom start icon
     * is cleared before display options (4, 4) turn on the home-as-up arrow.
     */
    @Override
    public void initLayout() {
        Logger2.info("WebViewActivity", "Init title view.");
        this.titleActionBar = getActionBar();
        String customTitle = getCustomTitle();
        if (customTitle != null) {
            ActionBar bar = this.titleActionBar;
            if (bar != null) {
                this.actionBarHelper = new ActionBarHelper(bar, this);
                if (WidgetBuilder.isEmui50()) {
                    this.actionBarHelper.setStartIcon(false, null, this);
                    this.titleActionBar.setDisplayOptions(4, 4);
                } else {
                    this.actionBarHelper.setStartIcon(true,
                                    getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue), this);
                }
                this.actionBarHelper.setTitle(customTitle);
            }
        }
    }

    /**
     * Left empty; all content is set up in onCreate.
     */
    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || view.getId() == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger2.infoArgs("WebViewActivity", "locale = ", getResources().getConfiguration().locale);
        setContentView(LayoutIds.activity_web_view);
        WebView webView = (WebView) findViewById(ResourceIds.web_view);
        WebSettings settings = webView.getSettings();
        this.privacyIcon = (ImageView) ViewUtils.findActivityView(this, ResourceIds.clone_privacy_iv);
        this.personalInfoText = (TextView) ViewUtils.findActivityView(this, ResourceIds.clone_personal_information);
        // These settings leave the WebView only rendering the HTML string it is given.
        settings.setAllowFileAccess(false);
        settings.setJavaScriptEnabled(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // Transparent background; in dark theme, setForceDark(2), which is FORCE_DARK_ON,
        // recolours the page.
        webView.setBackgroundColor(0);
        if (UiUtil.isDarkTheme()) {
            settings.setForceDark(2);
        }
        // Removes these named JavaScript bridges from the view.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // When the check says to block, the listener consumes long clicks by returning true, so
        // the WebView's default long-press handling does not run.
        if (ClickUtils.shouldBlockLongClick(this)) {
            webView.setLongClickable(true);
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
        }
        boolean isServiceToolAgreement = IntentHelper.getBooleanExtra(getIntent(), "isServiceToolAgreement", false);
        boolean isServiceToolPrivacy = IntentHelper.getBooleanExtra(getIntent(), "isServiceToolPrivacy", false);
        updatePrivacyViews(isServiceToolAgreement, isServiceToolPrivacy);
        // No base URL and no history URL; the chosen string is rendered as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, loadAgreementText(isServiceToolAgreement, isServiceToolPrivacy),
                "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home closes the screen and consumes the event; other items go to the superclass.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
