package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.activity.peripheral.WebViewActivity;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.UserAgreementActivity;
import com.huawei.android.common.activity.UserStatementActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.backup.util.ResourceUtil;
import app.clone2.RingUtil;
import app.log.Logger;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.ProtocolUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;
import app.util2.UrlConstants;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.region.RegionUtils;

import java.util.Locale;

public class AboutActivity extends BaseActivity implements OnClickListener {
    private static final int COPY_RIGHT_START_YEAR = 2010;

    private static final int COPY_RIGHT_END_YEAR = 2025;

    private static final String TAG = "AboutActivity";

    /**
     * Created in initLayout only when both a title and an action bar exist, so it stays null
     * otherwise.
     */
    public ActionBarHelper actionBarHelper;

    /**
     * Looked up in initData; updateVersionName writes the version label into it whenever it is
     * non-null, so earlier calls only return the name.
     */
    public TextView versionView;

    public TextView agreementView;

    /**
     * Holds the ICP link span from the last setupIcpFiling call that ran inside the China region.
     */
    public ClickableLinkSpan clickSpan;

    @Override
    public String getCustomTitle() {
        return getString(StringResources.about);
    }

    /**
     * Shows the phone row and routes its taps to onClick, which opens the dialer; if the current
     * layout has no such row, nothing happens.
     */
    public final void setupPhoneEntry() {
        RelativeLayout phoneLayout = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.radius_layout_phone);
        if (phoneLayout == null) {
            return;
        }

        phoneLayout.setOnClickListener(this);
        phoneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as setupPhoneEntry; onClick starts WebViewActivity from this row only when a
     * WebView is available.
     */
    public final void setupPersonalEntry() {
        RelativeLayout personalLayout = (RelativeLayout) ViewUtils.findActivityView(this,
            ResourceIds.radius_layout_personal);
        if (personalLayout == null) {
            return;
        }

        personalLayout.setVisibility(View.VISIBLE);
        personalLayout.setOnClickListener(this);
    }

    /**
     * Marks the range from showLen to showLen + waitProcessed.length() as a link to
     * UserAgreementActivity. The caller must already have inserted waitProcessed at showLen, or
     * the span covers other text; a range past the end makes setSpan throw
     * IndexOutOfBoundsException, which showAgreementAndStatement catches.
     */
    public final void addUserAgreementSpan(SpannableStringBuilder spannableAgreementTips, String waitProcessed,
        int showLen) {
        ClickableLinkSpan userAgreementSpan = new ClickableLinkSpan(this, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps for which ClickUtils.isFastClick returns true are dropped before any
                // activity starts.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Intent clickIntent = new Intent(AboutActivity.this, UserAgreementActivity.class);
                SafeActivityUtils.startActivitySafely(AboutActivity.this, clickIntent, TAG);
            }
        });
        spannableAgreementTips.setSpan(userAgreementSpan, showLen, showLen + waitProcessed.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void initLayout() {
        Logger.info("AboutActivity", "Init title view.");

        // getActionBar can return null, and then nothing here is configured.
        actionBar = getActionBar();
        String title = getCustomTitle();
        if (title != null && actionBar != null) {
            actionBarHelper = new ActionBarHelper(actionBar, this);

            // isEmui50 uses the standard home-as-up arrow, which onOptionsItemSelected handles;
            // otherwise a custom back drawable becomes the start icon with this activity as its
            // listener, and onClick finishes on the left_icon or system icon1 id.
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

    /**
     * Same range rule as addUserAgreementSpan, but the link opens UserStatementActivity.
     */
    public final void addUserStatementSpan(SpannableStringBuilder spannableAgreementTips, String waitProcessed,
        int showLen) {
        ClickableLinkSpan userAgreementSpan = new ClickableLinkSpan(this, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Intent wisePrivacyIntent = new Intent(AboutActivity.this, UserStatementActivity.class);
                SafeActivityUtils.startActivitySafely(AboutActivity.this, wisePrivacyIntent, TAG);
            }
        });
        spannableAgreementTips.setSpan(userAgreementSpan, showLen, showLen + waitProcessed.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void initData() {
        Logger.info("AboutActivity", "Init view.");

        // setContentView replaces every view, so all lookups below must follow it;
        // onConfigurationChanged relies on this to rebuild the screen.
        setContentView(LayoutIds.about);

        RingUtil.adjustMarginById(this, ResourceIds.about_layout);

        TextView appName = (TextView) ViewUtils.findActivityView(this, ResourceIds.app);
        if (appName != null) {
            appName.setText(TabletResolver.getTabletResId(StringResources.phone_clone_app_name));
        }
        // versionView must be assigned before updateVersionName runs in the content description
        // below, because that call also fills in its text.
        versionView = (TextView) ViewUtils.findActivityView(this, ResourceIds.version_code);
        LinearLayout focusableView = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.iv_focus);
        getWindow().getDecorView().setContentDescription(getCustomTitle());
        // The description reads as "<app name> <version label><version name>", with a space only
        // after the name, so the block is announced as one item.
        focusableView.setContentDescription(new StringBuilder(
            ResourceUtil.getStringById(this, StringResources.phone_clone_app_name))
            .append(getSeparator())
            .append(ResourceUtil.getStringById(this, StringResources.update_version_name))
            .append(updateVersionName())
            .toString());
        // Each setup step looks up and fills its own view; refreshHotlineInfo is left to onResume
        // and onConfigurationChanged.
        setupCopyright();
        setupOpenSourceLicense();
        setupAgreementView();
        setupIcpFiling();
    }

    public final String getSeparator() {
        return " ";
    }

    /**
     * Returns the raw template. In the China region it is kept whole, so both "%1$s" and "%2$s"
     * later become links. Elsewhere it is cut right after the first "%1$s", dropping everything
     * after it: "Read %1$s and %2$s." has keyStartPos 5 and becomes "Read %1$s". If the template
     * has no "%1$s", the full text is returned.
     */
    public final SpannableStringBuilder buildAgreementText() {
        String clone_agreement_and_statement_temp = getString(StringResources.clone_agreement_and_statement);
        SpannableStringBuilder builder1;
        if (RegionUtils.isChinaRegion()) {
            builder1 = new SpannableStringBuilder(clone_agreement_and_statement_temp);
        } else {
            final int roundSpacingYear = 4;
            int keyStartPos = clone_agreement_and_statement_temp.indexOf("%1$s");
            if (keyStartPos == -1) {
                builder1 = new SpannableStringBuilder(clone_agreement_and_statement_temp);
                return builder1;
            }
            if (keyStartPos + roundSpacingYear > clone_agreement_and_statement_temp.length()) {
                builder1 = new SpannableStringBuilder(clone_agreement_and_statement_temp);
                return builder1;
            }
            String subStr = clone_agreement_and_statement_temp.substring(0, keyStartPos + roundSpacingYear);
            builder1 = new SpannableStringBuilder(subStr);
        }
        return builder1;
    }

    /**
     * Edits the passed builder in place and returns it. "%1$s" is replaced by the agreement title
     * and linked; then, only in the China region, "%2$s" is replaced by the statement title and
     * linked. When TabletResolver.IS_TABLET is set, the tablet variants of both titles are used.
     */
    public final SpannableStringBuilder showAgreementAndStatement(SpannableStringBuilder builder) {
        SpannableStringBuilder agreement = builder;
        try {
            // 4 is the length of the placeholders "%1$s" and "%2$s".
            final int roundSpacingYear = 4;
            String clone_agreement;
            if (TabletResolver.IS_TABLET) {
                clone_agreement = ResourceUtil.getStringById(this, StringResources.clone_agreement_tablet);
            } else {
                clone_agreement = ResourceUtil.getStringById(this, StringResources.clone_agreement);
            }
            String clone_agreement_and_statement = agreement.toString();
            int keyStartPos = clone_agreement_and_statement.indexOf("%1$s");
            if (keyStartPos != -1) {
                // Example: for "Read %1$s and %2$s." with agreement "Terms", replace(5, 9,
                // "Terms") gives "Read Terms and %2$s.", and the span covers 5 to 10.
                agreement.replace(keyStartPos, keyStartPos + roundSpacingYear, clone_agreement);
                addUserAgreementSpan(agreement, clone_agreement, keyStartPos);
            }
            if (!RegionUtils.isChinaRegion()) {
                return agreement;
            }
            String clone_statement;
            if (TabletResolver.IS_TABLET) {
                clone_statement = ResourceUtil.getStringById(this, StringResources.clone_statement_tablet_about);
            } else {
                clone_statement = ResourceUtil.getStringById(this, StringResources.clone_statement_phone_about);
            }
            // The text is re-read because the first replacement shifted every later index; in the
            // example, "%2$s" moves from 14 to 15.
            clone_agreement_and_statement = agreement.toString();
            int userStartPos = clone_agreement_and_statement.indexOf("%2$s");
            if (userStartPos != -1) {
                agreement.replace(userStartPos, userStartPos + roundSpacingYear, clone_statement);
                addUserStatementSpan(agreement, clone_statement, userStartPos);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(TAG, "showAgreementAndStatement IndexOutOfBoundException");
        } catch (Exception e) {
            Logger.error(TAG, "showAgreementAndStatement error");
        }
        return agreement;
    }

    public final void setupAgreementView() {
        agreementView = (TextView) ViewUtils.findActivityView(this, ResourceIds.agreement_and_statement_tv);
        if (agreementView == null) {
            return;
        }

        SpannableStringBuilder spannableAggreement = showAgreementAndStatement(buildAgreementText());
        agreementView.setVisibility(View.VISIBLE);
        agreementView.setText(spannableAggreement);
        agreementView.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * Reads versionName for this package from PackageManager; a lookup failure only logs and
     * yields "". If the info exists but has no versionName, null is returned. Besides returning
     * the name, it writes the formatted version label into versionView when that view exists.
     */
    public final String updateVersionName() {
        PackageInfo info = null;
        try {
            PackageManager manager = getPackageManager();
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "getPackageName NameNotFoundException");
        } catch (Exception e) {
            Logger.error(TAG, "getPackageName Exception");
        }
        String versionName = "";
        if (info != null) {
            versionName = info.versionName;
        }
        if (versionView != null) {
            versionView.setText(getString(StringResources.update_version_code, versionName));
        }

        return versionName;
    }

    public final void setupCopyright() {
        TextView copyright = (TextView) ViewUtils.findActivityView(this, ResourceIds.copyright_label);

        String copyrightStartYear = String.format(Locale.getDefault(),
            "%d", COPY_RIGHT_START_YEAR);
        String copyrightEndYear = String.format(Locale.getDefault(),
            "%d", COPY_RIGHT_END_YEAR);
        copyright.setVisibility(View.VISIBLE);
        String copyrightValue = null;
        if (TabletResolver.IS_TABLET) {
            copyrightValue = getString(StringResources.clone_copyright_tablet_soft,
                copyrightStartYear, copyrightEndYear);
        } else {
            copyrightValue = getString(StringResources.clone_copyright_phone_soft,
                copyrightStartYear, copyrightEndYear);
        }
        copyright.setText(copyrightValue);
    }

    /**
     * Shows the hotline card with its phone and personal rows only in the China region and hides
     * it elsewhere. The bottom line is made visible only when ProtocolUtils.isWebViewAvailable is
     * true, the same condition onClick checks before opening the personal entry.
     */
    public final void refreshHotlineInfo() {
        HwAdvancedCardView hotlineInfo = (HwAdvancedCardView) ViewUtils.findActivityView(this,
            ResourceIds.hotline_information);
        if (hotlineInfo == null) {
            return;
        }

        if (RegionUtils.isChinaRegion()) {
            setupPhoneEntry();
            setupPersonalEntry();
            hotlineInfo.setVisibility(View.VISIBLE);
            View bottom = ViewUtils.findActivityView(this, ResourceIds.bottom_line);
            if (bottom != null && ProtocolUtils.isWebViewAvailable(this)) {
                bottom.setVisibility(View.VISIBLE);
            }
        } else {
            hotlineInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Outside the China region the label is hidden. Inside it, a fixed filing string is formatted
     * into clone_ICP_filing_number, and the whole result becomes one link that opens
     * UrlConstants.getIcpFilingUrl through ProtocolUtils.jumpToUrl. The transparent highlight
     * color keeps taps from tinting the text.
     */
    public final void setupIcpFiling() {
        TextView icpFilingView = (TextView) ViewUtils.findActivityView(this, ResourceIds.icp_filing_label);
        if (icpFilingView == null) {
            return;
        }

        if (!RegionUtils.isChinaRegion()) {
            icpFilingView.setVisibility(View.GONE);
            return;
        }

        icpFilingView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        icpFilingView.setVisibility(View.VISIBLE);
        UiUtil.disableDefaultFocusHighlight(icpFilingView);
        String versionHead = "苏ICP备17040376号-229A";
        SpannableString version = new SpannableString(versionHead);
        String agreement = getString(StringResources.clone_ICP_filing_number, version);

        SpannableString spannableIcp = new SpannableString(agreement);
        String temp = spannableIcp.toString();
        // temp equals agreement, so the index is 0 and the span covers the entire text.
        int agreementStartIndex = temp.indexOf(agreement);
        clickSpan = new ClickableLinkSpan(this, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                ProtocolUtils.jumpToUrl(AboutActivity.this, UrlConstants.getIcpFilingUrl());
            }
        });

        if (agreementStartIndex != -1) {
            spannableIcp.setSpan(clickSpan, agreementStartIndex, agreementStartIndex + agreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        icpFilingView.setText(spannableIcp);
        icpFilingView.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * Same pattern as setupIcpFiling but with no region check: the whole open_source_license text
     * becomes one link to OpenSourceLicenseActivity.
     */
    public final void setupOpenSourceLicense() {
        TextView openSourceLicense = (TextView) ViewUtils.findActivityView(this, ResourceIds.open_source_license);
        if (openSourceLicense == null) {
            return;
        }

        openSourceLicense.setHighlightColor(getResources().getColor(android.R.color.transparent));
        openSourceLicense.setVisibility(View.VISIBLE);
        UiUtil.disableDefaultFocusHighlight(openSourceLicense);
        String agreement = getString(StringResources.open_source_license);
        SpannableString openSourceSpan = new SpannableString(agreement);
        String temp = openSourceSpan.toString();
        int agreementStartIndex = temp.indexOf(agreement);

        if (agreementStartIndex >= 0) {
            openSourceSpan.setSpan(
                new ClickableLinkSpan(this, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        Intent openSourceLicenseIntent = new Intent(AboutActivity.this,
                            OpenSourceLicenseActivity.class);
                        SafeActivityUtils.startActivitySafely(AboutActivity.this, openSourceLicenseIntent, TAG);
                    }
                }),
                agreementStartIndex, agreementStartIndex + agreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        openSourceLicense.setText(openSourceSpan);
        openSourceLicense.setHighlightColor(getResources().getColor(android.R.color.transparent));
        openSourceLicense.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * The back icon finishes the activity. The phone row uses ACTION_DIAL, which opens the dialer
     * without placing a call. The personal row starts WebViewActivity only when
     * ProtocolUtils.isWebViewAvailable returns true, and any other id is just logged.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        Intent intentPhone;
        Intent intentPersonal;
        int id = view.getId();
        // The system id is resolved at run time with getIdentifier, which returns 0 when the
        // platform has no such id.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || id == ResourceIds.left_icon) {
            Logger.info("AboutActivity", "AboutActivity is finished.");
            finish();
        } else if (id == ResourceIds.radius_layout_phone) {
            intentPhone = new Intent(Intent.ACTION_DIAL);
            intentPhone.setData(Uri.parse("tel:555010"));
            SafeActivityUtils.startActivitySafely(this, intentPhone, TAG);
        } else if (id == ResourceIds.radius_layout_personal) {
            intentPersonal = new Intent(this, WebViewActivity.class);
            if (ProtocolUtils.isWebViewAvailable(this)) {
                SafeActivityUtils.startActivitySafely(this, intentPersonal, TAG);
            }
        } else {
            Logger.error(TAG, "not care");
        }
    }

    /**
     * Rebuilds the whole layout for the new configuration. It then re-reads the version and
     * re-evaluates the hotline card, since initData does not call refreshHotlineInfo.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info("AboutActivity", "Configuration is changed.");
        super.onConfigurationChanged(newConfig);
        initData();
        updateVersionName();
        refreshHotlineInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles the home-as-up arrow that initLayout enables when isEmui50 is true.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs on every resume, so the hotline card follows the current region and WebView
     * availability whenever the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateVersionName();
        refreshHotlineInfo();
    }
}
