/*
 * Builds the welcome screen that shows the agreement and privacy text, a permission list and, on
 * builds that are not overseas, a permission intro panel, and records whether the user agreed.
 * onCreateView reads the "key_welcome" argument into welcomeFrom and picks the layout from it and
 * the region. It then wires the buttons, fills the text with bold and clickable spans, and fills
 * the list through initPermissionList. Clicks on agree or cancel set agreementResult, run steps
 * for "oobe" or "android" launches, and persist the choice through saveAgreementState. That method
 * needs the configPreferences created by initPermissionList. First-launch and update-time flags
 * live in the "file_mgr_sharedpreferences" file.
 */
package com.huawei.android.clone.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.activity.UserAgreementActivity;
import com.huawei.android.common.activity.UserStatementActivity;
import clone.adapter.PermissionIntroAdapter;
import clone.adapter.PermissionListAdapter2;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.resources.BackupAppManager;
import app.resources.R;

import config.ConfigPreferences;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.backup2.LocaleUtils;

import app.migration.PermissionItem;

import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;

import app.util.UiUtils;

import app.util2.AccessibilityUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;

import app.ble.BleUtils;
import app.log.Logger2;
import app.clone.report.BiUtil;
import app.clone2.DataCache;

import app.update.MarketUpdateHelper;
import app.region.RegionUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Welcome page display of Welcome fragment
 */
public class WelcomeFragment extends Fragment implements View.OnClickListener {
    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000. handleFirstLaunch compares the time
     * since the stored update timestamp against it.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

    private static final String TAG = "WelcomeFragment";
    /**
     * Tag passed to SafeActivityUtils.startActivitySafely when the agreement or statement link
     * opens an activity.
     */
    private static final String WELCOME_FRAGMENT = "WelcomeFragment";

    /**
     * Receives dismiss2 from notifyDismiss. It is assigned through setListener, and while it is
     * null notifyDismiss does nothing.
     */
    public DismissListener listener;
    public TextView useDeclarationTextView;
    public HwButton agreeButton;
    public HwButton cancelButton;
    public RelativeLayout privacyLayout;
    /**
     * Looked up only on builds that are not overseas and stays null otherwise. updateLayoutState
     * therefore touches it only on that branch.
     */
    public RelativeLayout permissionIntroLayout;
    public ImageView privacyImageView;
    /**
     * Like permissionIntroLayout, it is set only on builds that are not overseas and only gets a
     * click listener when the layout contains it.
     */
    public HwButton knownButton;
    /**
     * Becomes true on agree and false on cancel, and is written under "agreementResult" by
     * saveAgreementState.
     */
    public boolean agreementResult;
    public ListView permissionListView;
    /**
     * Created in initPermissionList. saveAgreementState writes nothing while it is still null.
     */
    public ConfigPreferences configPreferences;
    /**
     * Read from UiUtil in initPermissionList and stored under "agreementVersion" when the choice
     * is saved.
     */
    public int agreementVersion;
    /**
     * Defaults to true and is replaced with the stored flag in checkFirstIn before
     * handleFirstLaunch reads it.
     */
    public boolean firstIn = true;
    /**
     * Launch source taken from the "key_welcome" argument. "oobe" and "android" change the layout
     * and the click handling, and without arguments it stays null, which takes the default
     * branches.
     */
    public String welcomeFrom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no inflater it returns an empty view and skips all setup, so the button fields and
        // configPreferences stay null.
        if (inflater == null) {
            return new View(getContext());
        }
        if (getArguments() != null) {
            welcomeFrom = getArguments().getString("key_welcome");
        }

        // Must run after welcomeFrom is read, because inflateLayout chooses the layout from it.
        View messageView = inflateLayout(inflater);

        ImageView logoImg = (ImageView) ViewUtils.findChildView(messageView, R.id.logo_image_view);
        boolean isRtl = LocaleUtils.isRtlLanguage();
        // Mirrors the logo horizontally for right-to-left languages.
        if (isRtl && logoImg != null) {
            logoImg.setScaleX(-1F);
        }
        TextView textView = (TextView) ViewUtils.findChildView(messageView, R.id.app_name_text_view);
        if (textView != null) {
            textView.setText(TabletResolver.getTabletResId(R.string.phone_clone_app_name));
        }
        ScrollView scrollView = ViewUtils.findChildView(messageView, R.id.icon_view);
        UiUtil.disableDefaultFocusHighlight(scrollView);

        useDeclarationTextView = ViewUtils.findChildView(messageView, R.id.use_declaration_text_view);
        agreeButton = ViewUtils.findChildView(messageView, R.id.agree_button);
        cancelButton = ViewUtils.findChildView(messageView, R.id.cancel_button);
        privacyImageView = ViewUtils.findChildView(messageView, R.id.privacy_iv);
        privacyLayout = ViewUtils.findChildView(messageView, R.id.privacy_layout);
        permissionListView = ViewUtils.findChildView(messageView, R.id.list_lv);
        // The intro panel and its known button are looked up only on builds that are not overseas.
        if (!BackupUtils.isOverseasVersion(getContext())) {
            permissionIntroLayout = ViewUtils.findChildView(messageView, R.id.permission_intro_layout);
            knownButton = ViewUtils.findChildView(messageView, R.id.known_button);
            if (knownButton != null) {
                knownButton.setOnClickListener(this);
            }
        }
        // agreeButton and cancelButton are used without null checks, so every layout returned by
        // inflateLayout must contain both ids.
        agreeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        AccessibilityUtils.resetRoles(useDeclarationTextView);
        // Overseas builds outside the domestic region get the agreement-only sentence. All others
        // get the longer privacy text with a highlighted network phrase and links.
        if (BackupUtils.isOverseasVersion(getContext()) && !RegionUtils.isDomesticVersion()) {
            initEuropePrivacyText();
        } else {
            initPrivacyText();
        }

        adjustButtonLayout(messageView);
        // Devices above API 21 (LOLLIPOP) get the vector icon and older ones get the bitmap icon.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            privacyImageView.setImageResource(R.drawable.ic_privacy_svg);
        } else {
            privacyImageView.setImageResource(R.drawable.icon_privacy);
        }

        updateAgreeButtonStyle();

        // Besides filling the list, this creates configPreferences and agreementVersion, which
        // saveAgreementState needs later when a button is clicked.
        initPermissionList();

        return messageView;
    }

    public final void showDialogIfNeeded() {
        // The market update check starts only when ClickUtils allows it for this activity.
        if (ClickUtils.canCheckUpdate(getActivity())) {
            MarketUpdateHelper helper = new MarketUpdateHelper(getActivity());
            helper.checkClientUpdate();
        }
    }

    /**
     * 是否第一次进入界面
     */
    public final void checkFirstIn() {
        // Reads the elapsed time and the stored first-launch flag. handleFirstLaunch then clears
        // the flag and may start the update check.
        long currentTimeOffset = getLastUpdateInterval();
        firstIn = isFirstIn();
        handleFirstLaunch(currentTimeOffset);
    }

    /**
     * 应用隐私和免责界面不展示了 需要通知切换其他界面
     */
    public final void notifyDismiss() {
        if (listener != null) {
            listener.dismiss2();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        int itemId = item.getItemId();
        // The home (up) item finishes the host activity. Other items fall through to the default
        // handling.
        if (itemId == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Agree shows the intro panel or dismisses, runs the steps for the launch source, starts
        // BI reporting, and saves the state with show_agreement_dialog set to false.
        if (view.getId() == R.id.agree_button) {
            agreementResult = true;
            updateLayoutState();
            Logger2.infoArgs(TAG, "click agree and from: ", welcomeFrom);
            // For an "oobe" launch it sets two DataCache flags, turns on Bluetooth and dismisses.
            // On overseas builds updateLayoutState has already called notifyDismiss, so the
            // listener gets dismiss2 twice.
            if ("oobe".equals(welcomeFrom)) {
                DataCache.getInstance().setFullBackupRequired(true);
                DataCache.getInstance().setSdcardMounted(false);
                BleUtils.openBluetooth();
                notifyDismiss();
            }
            // An "android" launch runs the first-launch and update check and turns on Bluetooth
            // without calling notifyDismiss here.
            if ("android".equals(welcomeFrom)) {
                checkFirstIn();
                BleUtils.openBluetooth();
            }
            Logger2.info(TAG, "Set BI reporting parameters in welcome fragment.");
            BiUtil.initBi(getActivity());
            saveAgreementState(false);
        } else if (view.getId() == R.id.cancel_button) {
            agreementResult = false;
            Logger2.infoArgs(TAG, "click cancel and from: ", welcomeFrom);
            // 从其他界面启动时，取消需同时退出所有已启动的界面
            if ("android".equals(welcomeFrom)) {
                BackupAppManager.getInstance().finishAll();
            } else {
                getActivity().finish();
            }
            // Cancel saves show_agreement_dialog as true and agreementResult as false.
            saveAgreementState(true);
        } else if (view.getId() == R.id.known_button) {
            // The known button only dismisses and saves no agreement state.
            Logger2.infoArgs(TAG, "click cancel and from: ", welcomeFrom);
            notifyDismiss();
        } else {
            Logger2.infoArgs(TAG, "click view id is:", view.getId());
        }
    }

    /**
     * 更新布局
     *
     */
    public final void updateLayoutState() {
        // Overseas builds have no intro panel, so agreeing dismisses directly. Otherwise the
        // privacy panel is hidden and the intro panel takes its place.
        if (BackupUtils.isOverseasVersion(getActivity())) {
            notifyDismiss();
        } else {
            permissionIntroLayout.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
        }
    }

    public final int getTextColor() {
        int textColor;
        // On API 23 and later the color is resolved against the activity theme. Older versions use
        // a fixed gray resource.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            textColor = getResources().getColor(R.color.color_text_primary, getActivity().getTheme());
        } else {
            textColor = getResources().getColor(R.color.emui_color_gray_10);
        }
        return textColor;
    }

    /**
     * 是否首次打开
     */
    public final boolean isFirstIn() {
        SharedPreferences preferences = getActivity().getSharedPreferences("file_mgr_sharedpreferences",
            Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as the first entry.
        return preferences.getBoolean("isFristIn", true);
    }

    public final long getLastUpdateInterval() {
        SharedPreferences preferences = getActivity().getSharedPreferences("file_mgr_sharedpreferences", Context.MODE_PRIVATE);
        // A missing timestamp defaults to 0, which makes the offset the full current epoch time
        // and always more than DAY_MILLIS.
        long updateTime = preferences.getLong("update_apk_time", 0L);
        long currentTime = System.currentTimeMillis();
        long currentTimeOffset = currentTime - updateTime;
        return currentTimeOffset;
    }

    public final View inflateLayout(LayoutInflater inflater) {
        View messageView;
        // 判断当前的fragment是从哪个其他的activity跳转过来的
        if ("oobe".equals(welcomeFrom)) {
            // "oobe" launches choose the domestic or overseas oobe layout by region alone. Other
            // launches need both an overseas build and a region that is not domestic to get the
            // overseas layout.
            if (RegionUtils.isDomesticVersion()) {
                messageView = inflater.inflate(R.layout.fragment_welcome_oobe, null);
            } else {
                messageView = inflater.inflate(R.layout.fragment_welcome_oobe_overs, null);
            }
            // The oobe layouts also carry an app name view under the id app_name_textview, which
            // is separate from the app_name_text_view set in onCreateView.
            TextView textView = (TextView) ViewUtils.findChildView(messageView, R.id.app_name_textview);
            if (textView != null) {
                textView.setText(TabletResolver.getTabletResId(R.string.phone_clone_app_name));
            }
        } else {
            if (BackupUtils.isOverseasVersion(getContext()) && !RegionUtils.isDomesticVersion()) {
                messageView = inflater.inflate(R.layout.fragment_welcome_overs, null);
            } else {
                messageView = inflater.inflate(R.layout.fragment_welcome, null);
            }
        }
        return messageView;
    }

    public final void handleFirstLaunch(long currentTimeOffset) {
        // Clears the flag with commit, which writes synchronously, so a later isFirstIn call reads
        // false.
        if (firstIn) {
            getActivity().getSharedPreferences("file_mgr_sharedpreferences", Context.MODE_PRIVATE).edit().putBoolean("isFristIn", Boolean.FALSE).commit();
        }
        // The update check runs on the first launch or when more than a day has passed. For
        // example, an offset of 90,000,000 exceeds 86,400,000 and qualifies, while 3,600,000 does
        // not.
        if (firstIn || currentTimeOffset > DAY_MILLIS) {
            if (UiUtil.isFeatureEnabled(getActivity()) || BackupUtils.shouldCheckUpdate(getActivity())) {
                showDialogIfNeeded();
            }
        }
    }

    public final void initEuropePrivacyText() {
        // The agreement name is inserted into the localized sentence. applyAgreementLink then
        // finds it with indexOf to place the bold and link spans.
        String name = getString(TabletResolver.getTabletResId(R.string.clone_agreement));
        String text = getString(R.string.clone_agreement_europe, name);
        SpannableString spString = new SpannableString(text);
        applyAgreementLink(name, text, spString);
        useDeclarationTextView.setText(spString);
        // The highlight color is transparent, so tapping the link shows no colored background.
        // LinkTouchHandler is installed as the movement method for touches on the text.
        useDeclarationTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        useDeclarationTextView.setMovementMethod(new LinkTouchHandler());
    }

    public final void initPermissionList() {
        configPreferences = new ConfigPreferences(getActivity(), "config_info");
        agreementVersion = UiUtil.getAgreementVersion(getActivity());
        // Uses the same region test as onCreateView, so the list matches the text variant shown.
        if (BackupUtils.isOverseasVersion(getContext()) && !RegionUtils.isDomesticVersion()) {
            PermissionListAdapter2 eulaAdapter = new PermissionListAdapter2(getActivity(), getEuropePermissions());
            permissionListView.setAdapter(eulaAdapter);
        } else {
            PermissionIntroAdapter introAdapter = new PermissionIntroAdapter(getActivity(), getPermissionList());
            permissionListView.setAdapter(introAdapter);
        }
    }

    /**
     * Returns two entries, internet access and device information, in that order.
     */
    public final List<PermissionItem> getEuropePermissions() {
        List<PermissionItem> items = new LinkedList<>();
        PermissionItem internetItem = new PermissionItem(getString(R.string.permission_internet_europe),
            getString(R.string.permission_internet_europe_info));
        PermissionItem deviceInfoItem = new PermissionItem(getString(R.string.permission_device_info_europe),
            getString(R.string.permission_device_info_europe_info));

        items.add(internetItem);
        items.add(deviceInfoItem);

        return items;
    }

    public final void initPrivacyText() {
        // The network phrase is located again later by applyHighlight, so it must appear as-is in
        // the formatted text.
        String hwAccount = getString(R.string.clone_connect_network);
        String name = getString(TabletResolver.getTabletResId(R.string.clone_agreement));
        String statement = getString(TabletResolver.getTabletResId(R.string.clone_statement_phone_update));
        String wlanString;
        String text;
        // Special regions use the WLAN wording and others use the Wi-Fi wording. The chosen word
        // is supplied for two format arguments.
        if (UiUtils.isSpecialRegion()) {
            wlanString = getString(R.string.clone_wlan);
        } else {
            wlanString = getString(R.string.clone_wifi);
        }
        // Only the domestic format gets the statement name. applyStatementLink returns early on
        // the other builds, so the missing statement is never searched for there.
        if (RegionUtils.isDomesticVersion()) {
            text = getString(R.string.clone_main_privacy_short_home, hwAccount, wlanString, wlanString, name,
                statement);
        } else {
            text = getString(R.string.clone_main_privacy_short_ove, hwAccount, wlanString, wlanString, name);
        }

        SpannableString spString = new SpannableString(text);
        int textColor = getTextColor();

        // Each span step finds its phrase by its first occurrence in the text. If a phrase also
        // appears earlier in the sentence, the span lands on that earlier copy.
        applyHighlight(hwAccount, spString, text, textColor);
        applyAgreementLink(name, text, spString);
        applyStatementLink(statement, text, spString);
        useDeclarationTextView.setText(spString);
        useDeclarationTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        useDeclarationTextView.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * Returns nine entries in a fixed order: storage, location, record, contacts, SMS, call log,
     * calendar, camera and app list.
     */
    public final List<PermissionItem> getPermissionList() {
        List<PermissionItem> items = new LinkedList<>();
        PermissionItem storageItem = new PermissionItem(getString(R.string.clone_store_new),
            getString(R.string.clone_permission_intro_storage_device));
        PermissionItem locationItem = new PermissionItem(getString(R.string.clone_mobile_permission_location),
            getString(R.string.clone_permission_intro_location_device));
        PermissionItem record = new PermissionItem(getString(R.string.clone_mobile_permission_record),
            getString(R.string.clone_permission_intro_record));
        PermissionItem contact = new PermissionItem(getString(R.string.clone_contacts_new),
            getString(R.string.clone_mobile_permission_contact,
                getString(R.string.clone_permission_intro_contact)));
        PermissionItem sms = new PermissionItem(getString(R.string.sms),
            getString(R.string.clone_mobile_permission_sms,
                getString(R.string.clone_permission_intro_sms)));
        PermissionItem calllog = new PermissionItem(getString(R.string.calllog),
            getString(R.string.clone_mobile_permission_calllog,
                getString(R.string.clone_permission_intro_calllog)));
        PermissionItem calendar = new PermissionItem(getString(R.string.clone_calendar_new),
            getString(R.string.clone_mobile_permission_calendar,
                getString(R.string.clone_permission_intro_calendar)));
        PermissionItem camera = new PermissionItem(getString(R.string.camera),
            getString(R.string.clone_permission_intro_camera));
        PermissionItem appList = new PermissionItem(getString(R.string.clone_get_app_list),
            getString(R.string.clone_permission_trans_app_data));

        items.add(storageItem);
        items.add(locationItem);
        items.add(record);
        items.add(contact);
        items.add(sms);
        items.add(calllog);
        items.add(calendar);
        items.add(camera);
        items.add(appList);

        return items;
    }

    public final void applyAgreementLink(String agreement, String text, SpannableString spString) {
        // The bold span and the clickable span cover the same range, starting at the first
        // occurrence of the agreement name.
        int agreementIndex = text.indexOf(agreement);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spString.setSpan(boldSpan, agreementIndex, agreementIndex + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableLinkSpan link = new ClickableLinkSpan(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // The click opens UserAgreementActivity through SafeActivityUtils, with
                // WELCOME_FRAGMENT as the tag.
                Intent intent = new Intent(getActivity(), UserAgreementActivity.class);
                SafeActivityUtils.startActivitySafely(getActivity(), intent, WELCOME_FRAGMENT);
            }
        });
        spString.setSpan(link, agreementIndex, agreementIndex + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Gives the network phrase the primary text color and bold style over the same range.
     */
    public final void applyHighlight(String hwAccount, SpannableString spString, String text, int textColor) {
        int start1 = text.indexOf(hwAccount);
        if (start1 < -1) {
            return;
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        spString.setSpan(colorSpan, start1, start1 + hwAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spString.setSpan(boldSpan, start1, start1 + hwAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void applyStatementLink(String statement, String text, SpannableString spannableString) {
        // Only domestic texts contain the statement, so other builds add no statement spans.
        if (!RegionUtils.isDomesticVersion()) {
            return;
        }
        int statementIndex = text.indexOf(statement);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldSpan, statementIndex, statementIndex + statement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableLinkSpan link = new ClickableLinkSpan(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // The click opens UserStatementActivity through SafeActivityUtils, with
                // WELCOME_FRAGMENT as the tag.
                Intent intent = new Intent(getActivity(), UserStatementActivity.class);
                SafeActivityUtils.startActivitySafely(getActivity(), intent, WELCOME_FRAGMENT);
            }
        });
        spannableString.setSpan(link, statementIndex, statementIndex + statement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 保存协议状态
     * @param isShow 是否展示隐私协议
     */
    public final void saveAgreementState(boolean isShow) {
        // Writes nothing when initPermissionList has not run, for example after onCreateView
        // returned early for a null inflater.
        if (configPreferences != null) {
            configPreferences.putBoolean("show_agreement_dialog", isShow);
            configPreferences.putInt("agreementVersion", agreementVersion);
            configPreferences.putBoolean("agreementResult", agreementResult);
            // Stores the current time as formatted by UiUtils, and the app version code further
            // down, along with the choice.
            configPreferences.putString("agreementTime", UiUtils.formatCurrentTime());
            configPreferences.putString("agreementPrivacyVersion", "20240624");
            configPreferences.putInt("agreementAppVersion", UiUtil.getVersionCode());
        }
    }

    /**
     * Listener notified when the welcome page is no longer shown.
     */
    public interface DismissListener {
        /**
         * Called when the welcome page should be dismissed.
         */
        void dismiss2();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public final void adjustButtonLayout(View messageView) {
        // "oobe" layouts keep their own button arrangement.
        if ("oobe".equals(welcomeFrom)) {
            return;
        }
        Context context = getActivity();
        if (context != null) {
            Context appContext = context.getApplicationContext();
            // Passes the application context rather than the activity to UiUtil, together with the
            // layout id and both buttons.
            UiUtil.adjustButtonsLayout(appContext, messageView, R.id.button_layout, cancelButton, agreeButton);
        }
    }

    /**
     * 更新同意按钮样式
     */
    public final void updateAgreeButtonStyle() {
        // "oobe" launches keep the button style defined in their layout.
        if ("oobe".equals(welcomeFrom)) {
            return;
        }
        // Domestic builds get the emphasized text style and background. Other builds get the plain
        // HwButton text style.
        if (RegionUtils.isDomesticVersion()) {
            agreeButton.setTextAppearance(getContext(), R.style.Widget_Emui_HwButton_Emphasize);
            agreeButton.setBackground(getContext().getResources().getDrawable(R.drawable.hwbutton_emphasize_emui));
        } else {
            agreeButton.setTextAppearance(getContext(), R.style.Widget_Emui_HwButton);
        }
    }
}
