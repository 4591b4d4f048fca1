/*
 * Shows the user agreement. onCreate loads the protocol text and getAgreementText either removes
 * its agreement-name block or fills the placeholder. The text is then parsed as HTML, and
 * applyAgreementLinks fills the about, service and URL placeholders. The result goes on the
 * content view with link movement enabled. initData sets the layout, the agreement name, a
 * formatted fixed date and the protocol image. The start icon, the platform icon or the home
 * button finishes the screen. onResume keeps the bottom system UI hidden when DataCache reports
 * exactly one record.
 */
package com.huawei.android.common.activity;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.log.Logger2;
import app.region.RegionUtils;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.text.link.ClickableLinkSpan;
import app.ui.UiUtil;
import app.util2.ProtocolUtils;
import app.util2.TabletResolver;
import app.util2.UrlConstants;

import com.huawei.cp3.widget.WidgetBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserAgreementActivity";

    public TextView contentView;

    public TextView dateView;

    public TextView nameView;

    public ImageView protocolView;

    @Override
    public String getCustomTitle() {
        return " ";
    }

    public final String getAgreementText() {
        // The text comes from ProtocolUtils with argument 1. A null or empty result is returned
        // unchanged.
        String agreementText = ProtocolUtils.getProtocolText(this, 1);
        try {
            if (!TextUtils.isEmpty(agreementText)) {
                // The block runs from the first "<b>" to the end of the first "<br /><br />". For
                // "<b>%2$s</b><br /><br />Body" that whole leading block contains %2$s, so the
                // result is "Body". If the block lacks %2$s, the placeholder elsewhere is filled
                // with the agreement name instead.
                String agreementStartTag = "<b>";
                String agreementEndTag = "<br /><br />";
                int agreementRemoveStart = agreementText.indexOf(agreementStartTag);
                int agreementRemoveEnd = agreementText.indexOf(agreementEndTag);
                // If the end tag comes before the start tag, substring throws
                // StringIndexOutOfBoundsException, and the catch below falls back to the name
                // replacement.
                if (-1 != agreementRemoveStart && -1 != agreementRemoveEnd) {
                    String removeText = agreementText.substring(agreementRemoveStart,
                        agreementRemoveEnd + agreementEndTag.length());
                    if (removeText.contains("%2$s")) {
                        agreementText = agreementText.replace(removeText, "");
                    } else {
                        agreementText = replaceAgreementName(agreementText);
                    }
                } else {
                    agreementText = replaceAgreementName(agreementText);
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            // Any failure falls back to filling %2$s with the agreement name, using the text as it
            // was before the failing step.
            Logger2.error(TAG, "getAgreementText error");
            agreementText = replaceAgreementName(agreementText);
        } catch (Exception e) {
            Logger2.error(TAG, "getAgreementText exception");
            agreementText = replaceAgreementName(agreementText);
        }
        return agreementText;
    }

    public final String getAgreementDate() {
        // A fixed date string is parsed as MM/dd/yyyy in Locale.ROOT, so parsing does not depend
        // on the device locale. It is then reformatted for the device locale with an abbreviated
        // month and the year. A parse failure returns an empty string.
        String agreementDateIntro = "06/08/2020";
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ROOT);
        Date date;
        try {
            date = format.parse(agreementDateIntro);
        } catch (ParseException e) {
            Logger2.error(TAG, "data parse error");
            return "";
        }
        agreementDateIntro = DateUtils.formatDateTime(this, date.getTime(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        return agreementDateIntro;
    }

    /**
     * Each placeholder is four characters long, hence the +4 ends, and only its first occurrence
     * is replaced. Tablet or phone wording is chosen by TabletResolver.IS_TABLET. replace edits
     * the builder in place, so a failure partway keeps the replacements made so far. The builder
     * is returned either way.
     */
    public final SpannableStringBuilder applyAgreementLinks(SpannableStringBuilder builder) {
        try {
            String replace = null;
            if (TabletResolver.IS_TABLET) {
                replace = ProtocolUtils.getLocalizedProtocolString(this, StringResources.clone_agreement_about_tablet);
            } else {
                replace = ProtocolUtils.getLocalizedProtocolString(this, StringResources.clone_agreement_about_phone);
            }
            // Example: in "See %3$s." pos3 is 4, so characters 4 to 8 become the localized about
            // string.
            int pos3 = builder.toString().indexOf("%3$s");
            if (pos3 != -1) {
                builder = builder.replace(pos3, pos3 + 4, replace);
            }

            String serv = null;
            if (TabletResolver.IS_TABLET) {
                serv = ProtocolUtils
                    .getLocalizedProtocolString(this, StringResources.clone_agreement_service_tablet);
            } else {
                serv = ProtocolUtils.getLocalizedProtocolString(this, StringResources.clone_agreement_service_phone);
            }
            int pos4 = builder.toString().indexOf("%4$s");
            if (pos4 != -1) {
                builder = builder.replace(pos4, pos4 + 4, serv);
            }

            // The URL placeholder %1$s is filled only when RegionUtils.isOversea is false.
            // Otherwise it stays in the text as is.
            if (!RegionUtils.isOversea()) {
                String convertToKr = UrlConstants.getAgreementUrl();
                SpannableString convert = new SpannableString(convertToKr);
                int pos5 = builder.toString().indexOf("%1$s");
                if (pos5 != -1) {
                    builder = builder.replace(pos5, pos5 + 4, convert);
                    // The span covers exactly the inserted URL, from pos5 to pos5 plus its length.
                    // With the SD card mounted it is only bold. Otherwise it is a clickable span
                    // that opens the URL through ProtocolUtils.jumpToUrl.
                    if (DataCache.getInstance().isSdcardMounted()) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), pos5, convertToKr.length() + pos5,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new ClickableLinkSpan(this, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                ProtocolUtils.jumpToUrl(UserAgreementActivity.this, convertToKr);
                            }
                        }), pos5, convertToKr.length() + pos5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger2.error(TAG, "showUserAgreement IndexOutOfBoundsException");
        } catch (Exception e) {
            Logger2.error(TAG, "showUserAgreement error");
        }
        return builder;
    }

    /**
     * Replaces the first %2$s with the agreement name string chosen by
     * TabletResolver.getTabletResId. Text without the placeholder comes back unchanged.
     */
    public final String replaceAgreementName(String agreementText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(agreementText);
        int pos2 = builder.toString().indexOf("%2$s");
        if (pos2 != -1) {
            builder = builder.replace(pos2, pos2 + 4, getString(TabletResolver
                .getTabletResId(StringResources.clone_agreement)));
        }
        return builder.toString();
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        String title = getCustomTitle();
        if (title != null && actionBar != null) {
            final ActionBarHelper actionbarHelper = new ActionBarHelper(actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                actionbarHelper.setStartIcon(false, null, this);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                actionbarHelper.setStartIcon(true,
                    getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue), this);
            }
            actionbarHelper.setTitle(title);
            // The title is set on the helper, but the action bar's own title display is disabled.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.activity_user_agreement);
        int layoutId = ResourceIds.user_agreement_layout;
        RingUtil.adjustMarginById(this, layoutId);
        UiUtil.disableDefaultFocusHighlight((ScrollView) findViewById(layoutId));
        contentView = (TextView) findViewById(ResourceIds.agreement_content);
        dateView = (TextView) findViewById(ResourceIds.agreement_date);
        // The formatted date is the argument of the statement string. An unparseable date gives an
        // empty argument.
        dateView.setText(getString(StringResources.statement_five_content_three_oobe,
            getAgreementDate()));
        nameView = (TextView) findViewById(ResourceIds.agreement_name);
        String agreementName = getString(TabletResolver.getTabletResId(StringResources.clone_agreement));
        nameView.setText(agreementName);
        protocolView = (ImageView) findViewById(ResourceIds.iv_protocol);
        // API levels above 21 get the vector drawable and earlier ones the bitmap drawable. The
        // image is then passed to setImageMirroring.
        if (Build.VERSION.SDK_INT > 21) {
            protocolView.setImageResource(DrawableIds.ic_protocol_svg);
        } else {
            protocolView.setImageResource(DrawableIds.protocol);
        }
        BaseActivity.setImageMirroring(protocolView);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // The same runtime "icon1" lookup applies here: either that platform view or left_icon
        // finishes the screen.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || id == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so contentView is set only if initData has already run by
        // then. The null check skips the text setup otherwise.
        String agreementText = getAgreementText();
        SpannableStringBuilder builder = applyAgreementLinks(new SpannableStringBuilder(
            Html.fromHtml(agreementText)));
        if (contentView != null) {
            contentView.setText(builder);
            // LinkMovementMethod lets the ClickableLinkSpan added in applyAgreementLinks respond
            // to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            // Returns true to mark the home item as handled, so it is not passed to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With exactly one record in DataCache the bottom UI is hidden. The listener hides it
        // again on every system UI visibility change, so it does not stay visible after the system
        // shows it.
        if (DataCache.getInstance().getRecordCount() == 1) {
            UiUtil.hideBottomUiMenu(getWindow());
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        UiUtil.hideBottomUiMenu(getWindow());
                    }
                });
        }
    }
}
