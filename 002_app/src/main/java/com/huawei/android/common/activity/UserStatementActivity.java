/*
 * Shows the privacy statement screen. onCreate loads two protocol HTML texts, the statement and
 * its date, through ProtocolUtils and strips their head section. When the SD card is mounted or
 * the guide flag is set, anchors are rewritten to spans so no links survive. The parsed statement
 * has its %2$s to %5$s tokens filled by formatStatement, replacePlaceholders and
 * applyClickableAppName in that order. setLinkSpans then swaps the remaining URL spans for
 * ClickableLinkSpan. The oobeGuide flag, read once in onCreate, decides link clickability, whether
 * the see-more entry shows, and whether onResume hides the bottom UI.
 */
package com.huawei.android.common.activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.backup.base.activity.peripheral.WebViewActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.clone2.DataCache;
import app.log.Logger2;
import app.region.RegionUtils;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.text.link.ClickableLinkSpan;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.ProtocolUtils;
import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;
import app.util2.TabletResolver;
import app.util2.UrlConstants;
import app.util3.VersionUtils;

public class UserStatementActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserStatementActivity";

    /**
     * Placeholder tokens are matched literally with indexOf on the parsed text and never passed to
     * String.format; only the first occurrence of each is replaced.
     */
    private static final String PERSONAL_INFO_SHARED = "%3$s";

    private static final String APP_NAME = "%2$s";

    private static final String PERSONAL_INFO_COLLECTED = "%4$s";

    private static final String APPINFO_NAME = "%5$s";

    /**
     * Index passed to ProtocolUtils.getProtocolText for the statement body; getStatementDateHtml
     * uses SELECTION + 1, that is 4, for the date text.
     */
    private static final int SELECTION = 3;

    /**
     * Phone or pad update
     */
    public static final int statementPhoneUpdateResId =
        TabletResolver.getTabletResId(StringResources.clone_statement_phone_update);

    /**
     * The view references are null until onCreate assigns them; nameView and iconView come from
     * ViewUtils.findActivityView, the others from findViewById.
     */
    public TextView nameView;

    public TextView contentView;

    public TextView dateView;

    public TextView moreView;

    public ImageView iconView;

    /**
     * Set from ClickUtils.isOobeGuide in onCreate before any text is built; while true, links are
     * turned into plain or bold text, the see-more entry is hidden and onResume keeps the bottom
     * UI hidden.
     */
    public boolean oobeGuide = false;

    @Override
    public void initData() {

    }

    @Override
    public String getCustomTitle() {
        // A single space rather than null, so the null check in initLayout passes and the action
        // bar helper is still set up, with a blank title.
        return " ";
    }

    /**
     * Set link attributes of a TextView
     *
     * @param textView textView
     * @param str spannableString
     */
    public final void setLinkSpans(TextView textView, SpannableStringBuilder str) {
        // Spans only respond to taps once LinkMovementMethod is installed on the view.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Each URLSpan left by Html.fromHtml is replaced over the same range by a
        // ClickableLinkSpan built from its URL; if getStatementHtml rewrote the anchors, the array
        // is empty and the text is set unchanged.
        URLSpan[] urlspan = str.getSpans(0, str.length(), URLSpan.class);
        for (URLSpan u : urlspan) {
            int spanStart = str.getSpanStart(u);
            int spanEnd = str.getSpanEnd(u);
            // The start and end are read before removeSpan, because a removed span no longer
            // reports its position.
            str.removeSpan(u);
            str.setSpan(new ClickableLinkSpan(u.getURL()), spanStart, spanEnd, 0);
        }

        // A zero mask stops the TextView from linkifying plain URLs by itself, so only the spans
        // set above are clickable.
        textView.setAutoLinkMask(0);
        textView.setText(str);
    }

    /**
     * Replace the placeholders of the formatted statement text
     *
     * @param str spannable
     * @return spannable
     */
    public final SpannableStringBuilder formatStatement(SpannableStringBuilder str) {
        // SpannableStringBuilder.replace edits the builder in place, so if a later step throws,
        // the tokens already filled stay filled, the exception is logged, and str is still
        // returned.
        try {
            boolean isTablet = TabletResolver.IS_TABLET;
            String appName = isTablet ? ProtocolUtils.getStringEnglishFallback(this,
                StringResources.phone_clone_app_name_tablet)
                : ProtocolUtils.getStringEnglishFallback(this, StringResources.phone_clone_app_name);
            // Example: "Use %2$s now" becomes "Use " plus the phone or tablet app name plus "
            // now"; without the token, nothing changes.
            int matcher = str.toString().indexOf(APP_NAME);
            if (matcher != -1) {
                str = str.replace(matcher, matcher + APP_NAME.length(), appName);
            }

            String name = isTablet ? ProtocolUtils.getStringEnglishFallback(this,
                StringResources.phone_clone_app_name_tablet)
                : ProtocolUtils.getStringEnglishFallback(this, StringResources.phone_clone_app_name);

            // Continues with the %3$s, %4$s and %5$s tokens.
            str = replacePlaceholders(str, name);
        } catch (IndexOutOfBoundsException e) {
            Logger2.error(TAG, "showUserStatement IndexOutOfBoundException");
        } catch (Exception e) {
            Logger2.error(TAG, "showUserStatement error");
        }

        return str;
    }

    /**
     * Fills %3$s with name and %4$s with the collected-info string, styles that string bold and
     * clickable, fills %5$s with the app name, then passes the builder to applyClickableAppName.
     */
    public final SpannableStringBuilder replacePlaceholders(SpannableStringBuilder str, String name) {
        SpannableStringBuilder spannableStringBuilder = str;
        String personalInfo = name;
        int matcherShared = spannableStringBuilder.toString().indexOf(PERSONAL_INFO_SHARED);
        if (matcherShared != -1) {
            spannableStringBuilder = spannableStringBuilder
                .replace(matcherShared, matcherShared + PERSONAL_INFO_SHARED.length(),
                    personalInfo);
        }

        personalInfo = ProtocolUtils
            .getStringEnglishFallback(this, StringResources.clone_personal_info_collected);
        int matcherCollect = spannableStringBuilder.toString().indexOf(PERSONAL_INFO_COLLECTED);
        if (matcherCollect != -1) {
            spannableStringBuilder = spannableStringBuilder.replace(matcherCollect,
                matcherCollect + PERSONAL_INFO_COLLECTED.length(), personalInfo);
        }

        // The range is found again by searching for the inserted phrase itself. If it appears
        // earlier in the text, that first occurrence gets the spans. If it is absent, indexOf
        // gives -1 and setSpan throws, which formatStatement catches.
        matcherCollect = spannableStringBuilder.toString().indexOf(personalInfo);
        spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
            matcherCollect, matcherCollect + personalInfo.length(), 33);
        // A tap opens WebViewActivity only when ProtocolUtils.isWebViewAvailable returns true;
        // otherwise the tap does nothing.
        spannableStringBuilder.setSpan(new ClickableLinkSpan(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserStatementActivity.this, WebViewActivity.class);
                if (ProtocolUtils.isWebViewAvailable(UserStatementActivity.this)) {
                    SafeActivityUtils.startActivitySafely(UserStatementActivity.this, intent,
                        TAG);
                }
            }
        }), matcherCollect, matcherCollect + personalInfo.length(), 33);

        String appName = TabletResolver.IS_TABLET ? ProtocolUtils.getStringEnglishFallback(this,
            StringResources.phone_clone_app_name_tablet)
            : ProtocolUtils.getStringEnglishFallback(this, StringResources.phone_clone_app_name);
        int matcherApp = spannableStringBuilder.toString().indexOf(APPINFO_NAME);
        if (matcherApp != -1) {
            spannableStringBuilder = spannableStringBuilder
                .replace(matcherApp, matcherApp + APPINFO_NAME.length(), appName);
        }
        return applyClickableAppName(spannableStringBuilder);
    }

    /**
     * Skipped entirely when RegionUtils.isOverseas is true. Otherwise the first occurrence of the
     * update text named by statementPhoneUpdateResId is replaced with the link URL string itself.
     */
    public final SpannableStringBuilder applyClickableAppName(SpannableStringBuilder str) {
        SpannableStringBuilder spannableStringBuilder = str;
        if (!RegionUtils.isOverseas()) {
            final String url = UrlConstants.getLinkUrl();
            SpannableString spannableString = new SpannableString(url);
            String updateText = ProtocolUtils.getStringEnglishFallback(this, statementPhoneUpdateResId);
            int matcherUpdate =
                spannableStringBuilder.toString().indexOf(updateText);
            if (matcherUpdate != -1) {
                spannableStringBuilder = spannableStringBuilder.replace(matcherUpdate,
                    matcherUpdate + updateText.length(), spannableString);

                // The URL is clickable only when no SD card is mounted and guide mode is off, the
                // same case in which getStatementHtml keeps the anchors; otherwise it is just
                // bold. The span length is url.length() because the inserted text is the URL.
                if (!DataCache.getInstance().isSdcardMounted() && !oobeGuide) {
                    spannableStringBuilder
                        .setSpan(new ClickableLinkSpan(this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProtocolUtils.jumpToUrl(UserStatementActivity.this, url);
                            }
                        }), matcherUpdate, (matcherUpdate + url.length()), 33);
                } else {
                    spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        matcherUpdate, matcherUpdate + url.length(), 33);
                }
            }
        }

        return spannableStringBuilder;
    }

    /**
     * Returns the protocol HTML with the head element removed. It returns a single space when
     * either head tag is missing, and the text as fetched when getProtocolText gives an empty
     * result.
     */
    public final String getStatementHtml() {
        String statement = ProtocolUtils.getProtocolText(this, SELECTION);

        try {
            if (!TextUtils.isEmpty(statement)) {
                int headBeginFontPos1 = statement.indexOf("<head>");
                int headEndFontPos = statement.indexOf("</head>");
                if (headBeginFontPos1 == -1 || headEndFontPos == -1) {
                    return " ";
                }
                // 7 is the length of "</head>". Example: for "<html><head>t</head><body>" the
                // positions 6 and 13 give substring(6, 20) = "<head>t</head>", which
                // String.replace swaps for a space wherever it occurs.
                statement = statement.replace(statement.substring(headBeginFontPos1, headEndFontPos + 7), " ");
                Logger2.info(TAG, DataCache.getInstance().isSdcardMounted(), "is oobe guide: ", oobeGuide);
                if (DataCache.getInstance().isSdcardMounted() || oobeGuide) {
                    // replaceAll takes regexes, but these patterns hold no special characters.
                    // With anchors turned into spans, Html.fromHtml makes no URLSpans, so the
                    // statement shows without links.
                    statement = statement.replaceAll("<a", "<span");
                    statement = statement.replaceAll("</a>", "</span>");
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            Logger2.error(TAG, "getStatementText error");
        } catch (Exception e) {
            Logger2.error(TAG, "getStatementText exception");
        }
        return statement;
    }

    /**
     * Applies the same head stripping to the date text at protocol index 4, but outside a try
     * block. Its closing pattern "</a" leaves the trailing ">" in place, so "</a>" still becomes
     * "</span>".
     */
    public final String getStatementDateHtml() {
        String statementDate = ProtocolUtils.getProtocolText(this, SELECTION + 1);
        if (!TextUtils.isEmpty(statementDate)) {
            int headBeginFontPos1 = statementDate.indexOf("<head>");
            int headEndFontPos = statementDate.indexOf("</head>");
            if (headBeginFontPos1 == -1 || headEndFontPos == -1) {
                return " ";
            }
            statementDate =
                statementDate.replace(statementDate.substring(headBeginFontPos1, headEndFontPos + 7), " ");
            if (DataCache.getInstance().isSdcardMounted() || oobeGuide) {
                statementDate = statementDate.replaceAll("<a", "<span").replaceAll("</a", "</span");
            }
        }
        return statementDate;
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        String title = getCustomTitle();
        if (title != null && actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar, this);
            // When WidgetBuilder.isEmui50 is true, the platform home-as-up arrow is used and
            // onOptionsItemSelected handles it. Otherwise a back drawable becomes the start icon,
            // with this activity as its listener, and onClick finishes the activity.
            if (WidgetBuilder.isEmui50()) {
                actionBarHelper.setStartIcon(false, null, this);
                actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                Drawable back = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                actionBarHelper.setStartIcon(true, back, this);
            }
            actionBarHelper.setTitle(title);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public final void updateMoreVisibility() {
        // The see-more entry needs getEmuiApiLevel above 29, a passing checkSupportNetwork and
        // guide mode off; the text is set whether or not the entry is shown.
        boolean isRelease = VersionUtils.getEmuiApiLevel(this) > 29;
        moreView.setText(ProtocolUtils.getStringEnglishFallback(this, StringResources.clone_see_more));
        if (checkSupportNetwork() && isRelease && !oobeGuide) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Two ids close the screen: the system "icon1" id, looked up at runtime through
        // Resources.getSystem, and left_icon.
        if (id == Resources.getSystem().getIdentifier("icon1", "android", "id") || id == ResourceIds.left_icon) {
            finish();
        } else if (id == ResourceIds.statement_more) {
            Intent intent = new Intent();
            // Opens an activity in another package by explicit component name; startActivitySafely
            // is used to launch it.
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.dataprivacycenter.MainActivity"));
            SafeActivityUtils.startActivitySafely(UserStatementActivity.this, intent, TAG);
        } else {
            Logger2.warn(TAG, "click id is: ", id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedIntState.getInstance().setValue(2);
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "locale = ", getResources().getConfiguration().locale);
        setContentView(LayoutIds.activity_user_statement);
        contentView = (TextView) findViewById(ResourceIds.statement_content);
        dateView = (TextView) findViewById(ResourceIds.statement_date);
        iconView = (ImageView) ViewUtils.findActivityView(this, ResourceIds.iv_statement);
        nameView = (TextView) ViewUtils.findActivityView(this, ResourceIds.statement_name);
        moreView = (TextView) findViewById(ResourceIds.statement_more);
        moreView.setOnClickListener(this);
        // This flag must be read before updateMoreVisibility and getStatementHtml, because both
        // branch on it.
        oobeGuide = ClickUtils.isOobeGuide(this);
        updateMoreVisibility();
        String name = TabletResolver.IS_TABLET ? ProtocolUtils.getStringEnglishFallback(this,
            StringResources.clone_statement_tablet_update) : ProtocolUtils
            .getStringEnglishFallback(this, StringResources.clone_statement_phone_update);
        nameView.setText(name);
        // Above API 21 the vector privacy icon is used, otherwise the bitmap one.
        if (Build.VERSION.SDK_INT > 21) {
            iconView.setImageResource(DrawableIds.ic_privacy_svg);
        } else {
            iconView.setImageResource(DrawableIds.icon_privacy);
        }
        // Runs in order: fetch and strip the HTML, parse it to spans, fill the tokens, then bind
        // the text to the view.
        String result = getStatementHtml();
        Spanned spanned = Html.fromHtml(result);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        spannableStringBuilder = formatStatement(spannableStringBuilder);
        String d = getStatementDateHtml();
        spanned = Html.fromHtml(d);
        SpannableStringBuilder dateBuilder = new SpannableStringBuilder(spanned);
        dateView.setText(dateBuilder);
        if (contentView != null) {
            contentView.setText(spannableStringBuilder);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // setLinkSpans swaps the URL spans and sets the text again.
            setLinkSpans(contentView, spannableStringBuilder);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In guide mode, the bottom navigation UI is hidden on each resume, and the listener hides
        // it again whenever the system UI visibility changes.
        if (oobeGuide) {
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
