/*
 * Displays the open source license notice. initData loads an HTML asset through
 * getStringFromOpenSourceHtml, renders it with Html.fromHtml into a text view inside a scroll
 * view, and makes its links tappable with LinkMovementMethod. initLayout sets the title and a back
 * control, and both onOptionsItemSelected and onClick close the screen when that control is used.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import app.clone2.RingUtil;
import app.log.Logger;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.IoUtils;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import org.apache.commons.io.input.BoundedInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenSourceLicenseActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OpenSourceLicenseActivity";

    /**
     * Relative path inside the app's assets, built with the platform file separator.
     */
    public static final String licenseHtmlPath = "html" + File.separatorChar
            + "phoneclone_open_source_license.html";

    /**
     * 512 * 1024 = 524,288 bytes; reading stops at that limit, so a larger asset is cut off
     * without any error.
     */
    private static final int MAX_HTML_SIZE = 512 * 1024;

    /**
     * Returns "" when context is null or when opening or reading fails. The text is assigned only
     * after the whole loop, so a failure never yields partial content. Each line is joined back
     * with System.lineSeparator, which also adds one after the last line.
     */
    public static String getStringFromOpenSourceHtml(Context context) {
        String licenseHtmlText = "";
        if (context == null) {
            return licenseHtmlText;
        }
        InputStream licenseFileInputStream = null;
        BoundedInputStream limitedIs = null;
        InputStreamReader licenseFileInputStreamReader = null;
        BufferedReader licenseFileBuffReader = null;
        try {
            licenseFileInputStream = context.getAssets().open(licenseHtmlPath);
            limitedIs = new BoundedInputStream(licenseFileInputStream, MAX_HTML_SIZE);
            // Decoded as UTF-8 through the size-limited stream, not the raw asset stream.
            licenseFileInputStreamReader = new InputStreamReader(limitedIs, "utf-8");
            licenseFileBuffReader = new BufferedReader(licenseFileInputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String tmpString;
            while ((tmpString = licenseFileBuffReader.readLine()) != null) {
                stringBuilder.append(tmpString).append(System.lineSeparator());
            }
            licenseHtmlText = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "getStringFromOpenSourceHtml fail");
        } catch (IOException e) {
            Logger.error(TAG, "getStringFromOpenSourceHtml Exception");
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "getStringFromOpenSourceHtml IllegalArgumentException");
        } finally {
            // Each layer is closed on its own, outermost first, so streams opened before a failure
            // are still released.
            IoUtils.closeQuietly(licenseFileBuffReader);
            IoUtils.closeQuietly(licenseFileInputStreamReader);
            IoUtils.closeQuietly(limitedIs);
            IoUtils.closeQuietly(licenseFileInputStream);
        }
        return licenseHtmlText;
    }

    public ActionBarHelper actionBarHelper;

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        String title = getString(StringResources.open_source_license);
        // Without an action bar, no title or back control is set.
        if (actionBar != null) {
            actionBarHelper = new ActionBarHelper(actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                Drawable addIcon = getResources().getDrawable(
                    DrawableIds.clone_ic_switcher_back_blue);
                actionBarHelper.setStartIcon(true, addIcon, this);
            }
            actionBarHelper.setTitle(title);
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.activity_open_source_license);
        RingUtil.adjustMarginById(this, ResourceIds.open_source_layout);
        ScrollView scrollView = (ScrollView) ViewUtils.findActivityView(this, ResourceIds.open_source_layout);
        UiUtil.disableDefaultFocusHighlight(scrollView);
        TextView textView = (TextView) ViewUtils.findActivityView(this, ResourceIds.web_text);
        // An empty string from a failed read leaves the view blank instead of failing.
        textView.setText(Html.fromHtml(getStringFromOpenSourceHtml(this)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A null item is reported as not handled.
        if (menuItem == null) {
            return false;
        }

        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        Logger.infoValue(TAG, "behavior:Clicked id is ", id);
        // Same back-icon ids as AboutActivity.onClick; other ids are only logged above.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || id == ResourceIds.left_icon) {
            Logger.info(TAG, "life_cycle:TipsActivity is finished.");
            finish();
        }
    }
}
