/*
 * An activity where the user picks the type of the old phone, Android or iOS, then goes through
 * runtime-permission and write-settings checks, prepares the hotspot session and opens
 * ShowQRCodeActivity with the chosen type. The entry type comes from the intent extra "entry_type"
 * (default 3). It decides whether the action bar or the OOBE bar with return and install texts is
 * shown, whether finish sets result 2, and how the local result broadcast is handled. The
 * permission flow is a chain: checkPermissionsAndStart, checkStoragePermission, the permission and
 * activity result callbacks, retryAfterPermission, checkAndConnect, prepareConnection, and finally
 * the consent dialog or the QR page. Layout sizes are recomputed from the display metrics and the
 * shared isLandscape field on creation and on each configuration change.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.anim.transition.TransitionData;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import app.ui.ViewUtils;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.clone.data.CloneDataManager;
import com.huawei.android.clone.device.DeviceUtil;
import app.prefs.NamedPrefs;
import com.huawei.android.common.activity.BaseActivity;
import org.slf4j.LogUtil;
import com.huawei.cp3.widget.WidgetBuilder;

import java.lang.ref.WeakReference;

import app.backup2.DialogHelper;
import app.clone.report.BiUtil;
import app.clone.report.ReportDispatcher;
import app.clone2.DataCache;
import app.hotspot.WifiHotspotManager;
import app.transfer.OldDeviceMsgRegistry;
import app.ui.UiUtil;
import app.util2.ClickUtils;
import app.util2.TabletResolver;
import app.util3.RuntimePermissionUtils;
import device.wifi.ConnectDataCache;

public class ChoosePhoneTypeActivity extends InitializeBaseActivity implements View.OnClickListener {

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in initData for the new-phone result action and unregistered in onDestroy.
     */
    private ChoosePhoneTypeActivity.ResultReceiver resultReceiver;
    protected NamedPrefs deviceInfoStore = null;
    protected RelativeLayout transmitReceiveLayout = null;
    protected Button nextButton = null;
    protected ActionBarHelper titleBarHelper = null;
    protected TextView oldPhoneText = null;
    protected TextView phoneText = null;
    /**
     * 1 for Android and 2 for iOS. It starts at 1 in onInitViews, changes with the row clicks and
     * is handed to the QR page as "choose_phone_type".
     */
    protected int selectedPhoneType;
    protected Drawable backDrawable = null;
    private View mainLayout = null;
    private RelativeLayout oobeLayout = null;
    private TextView returnText = null;
    private TextView installText = null;
    private LinearLayout topLayout = null;
    private TextView selectDeviceText = null;
    private FrameLayout emuiFrame = null;
    private RadioGroup phoneTypeGroup = null;
    private RelativeLayout androidPhoneLayout = null;
    private RelativeLayout iosPhoneLayout = null;
    private RadioButton androidPhoneButton = null;
    private RadioButton iosPhoneButton = null;

    /**
     * Holds the activity weakly, so the registered receiver does not keep a destroyed activity
     * reachable. Once the activity has been collected, broadcasts are ignored.
     */
    private static class ResultReceiver extends BroadcastReceiver {
        private WeakReference<ChoosePhoneTypeActivity> activityRef;

        public ResultReceiver(ChoosePhoneTypeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (this.activityRef.get() != null) {
                ChoosePhoneTypeActivity activity = this.activityRef.get();
                int resultId = intent.getIntExtra("resultId", 0);
                int brarodorState = intent.getIntExtra("brarodorState", 0);
                LogUtil.i("NewInitializeBaseActivity", "result = " + resultId + " : brarodorState = " + brarodorState);
                // Only resultId -1 triggers any action. A missing extra reads as 0 and is ignored,
                // as is a missing brarodorState.
                if (resultId == -1) {
                    // Entry 1 forwards the result and closes. Entry 2 always closes and opens
                    // BraroDor only when brarodorState is -1. Other entry types do both only when
                    // brarodorState is -1.
                    if (activity.entryType == 1) {
                        activity.sendResultBroadcast(context, resultId);
                        activity.finish();
                    } else if (activity.entryType == 2) {
                        if (-1 == brarodorState) {
                            activity.startBraroDorActivity();
                        }
                        activity.finish();
                    } else if (-1 == brarodorState) {
                        activity.startBraroDorActivity();
                        activity.finish();
                    }
                }
            }
        }
    }

    @Override
    public void initLayout() {
        // The entry type is read first because the action bar choice below and getCustomTitle both
        // depend on it.
        readEntryType();
        this.actionBar = getActionBar();
        this.backDrawable = getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
        this.titleBarHelper = new ActionBarHelper(this.actionBar, this);
        String title = getCustomTitle();
        // Only entries 2 and 3 show an action bar, with a back icon and the restore title. Every
        // other entry type hides it.
        if (this.entryType != 2 && this.entryType != 3) {
            this.actionBar.hide();
        } else {
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                this.titleBarHelper.setStartIcon(true, this.backDrawable, this);
            }
            this.titleBarHelper.setTitle(title);
        }
    }

    @Override
    public String getCustomTitle() {
        // Empty for entries without an action bar, which matches initLayout hiding the bar for
        // them.
        return this.entryType == 2 || this.entryType == 3 ? getString(R.string.clone_restore_old_phone) : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloneDataManager.getInstance().init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the base class. The matching id finishes the page, which also
        // sets result 2 for entries 1 and 2 through finish().
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A Wi-Fi network bound by an earlier session is released when the page comes back.
        WifiHotspotManager.clearBoundWifiNetwork(this);
    }

    @Override
    public void onInitViews() {
        setContentView(R.layout.clone_receive_choose_phone_type);
        this.mainLayout = findViewById(R.id.ll_main_layout);
        this.transmitReceiveLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ll_transmit_receive);
        this.phoneTypeGroup = (RadioGroup) ViewUtils.findActivityView(this, R.id.phone_type);
        this.androidPhoneLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.rl_android_phone);
        this.iosPhoneLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.rl_ios_phone);
        this.androidPhoneButton = (RadioButton) ViewUtils.findActivityView(this, R.id.android_phone);
        this.iosPhoneButton = (RadioButton) ViewUtils.findActivityView(this, R.id.ios_phone);
        this.oldPhoneText = (TextView) ViewUtils.findActivityView(this, R.id.tv_old_phone);
        this.phoneText = (TextView) ViewUtils.findActivityView(this, R.id.tv_phone);
        // Scrolling lets long hint texts stay inside the fixed layout instead of being cut off.
        this.phoneText.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(this.phoneText);
        // Top margin of the hint text: 4 dp on tablets and 24 dp on other devices.
        if (BaseActivity.isTablet()) {
            params.setMargins(0, dipToPx(this, 4.0f), 0, 0);
        } else {
            params.setMargins(0, dipToPx(this, 24.0f), 0, 0);
        }
        this.nextButton = (Button) ViewUtils.findActivityView(this, R.id.bt_next);
        this.nextButton.setText(getResources().getString(R.string.install_now));
        this.oobeLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ll_transmit_oobe);
        initOobeLayout(this.oobeLayout);
        this.returnText = (TextView) ViewUtils.findActivityView(this, R.id.tv_return);
        this.installText = (TextView) ViewUtils.findActivityView(this, R.id.tv_install);
        this.installText.setOnClickListener(this);
        this.returnText.setOnClickListener(this);
        this.emuiFrame = (FrameLayout) ViewUtils.findActivityView(this, R.id.imageView_emui_frame);
        this.topLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_top);
        this.selectDeviceText = (TextView) ViewUtils.findActivityView(this, R.id.tv_select_device);
        DisplayMetrics dm = UiUtil.getDisplayMetrics2(this);
        // Entry 1 pads the top by the status bar height so
        // content is not drawn under it.
        if (this.entryType == 1) {
            UiUtil.setTextsScaleNormal(this, this.returnText, this.installText);
            this.mainLayout.setPadding(0, UiUtil.getStatusBarHeight(this), 0, 0);
            this.transmitReceiveLayout.setVisibility(View.GONE);
            this.oobeLayout.setVisibility(View.VISIBLE);
            this.oldPhoneText.setVisibility(View.VISIBLE);
            this.phoneText.setTextColor(getResources().getColor(R.color.black_50));
            this.phoneText.setTextSize(2, 13.0f);
            initOobeStyle();
        } else if (this.entryType == 2 || this.entryType == 3) {
            this.transmitReceiveLayout.setVisibility(View.VISIBLE);
            if (this.oobeLayout != null) {
                this.oobeLayout.setVisibility(View.GONE);
            }
            this.nextButton.setVisibility(View.VISIBLE);
            this.oldPhoneText.setVisibility(View.GONE);
        }
        this.nextButton.setOnClickListener(this);
        // Android is preselected so the checked button agrees with selectedPhoneType 1 before any
        // click.
        this.androidPhoneButton.setChecked(true);
        this.androidPhoneLayout.setOnClickListener(this);
        this.iosPhoneLayout.setOnClickListener(this);
        this.selectedPhoneType = 1;
        adjustLayout(dm, this.isLandscape);
    }

    /**
     * Runs on creation and on each orientation change. It sizes the top area, the phone type group
     * (16 dp side margins), the tablet select-device text and the next button.
     */
    private void adjustLayout(DisplayMetrics dm, boolean isLand) {
        adjustTopLayout(this.emuiFrame, this.topLayout, dm);
        adjustContentLayout(isLand, this.phoneTypeGroup, dm, 16, false);
        LinearLayout.LayoutParams selectDeviceParam = (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(this.selectDeviceText);
        if (BaseActivity.isTablet()) {
            // Only tablets in landscape with entry 1 or 3 get side margins. For example, a width
            // of 2560 px gives 2560 / 12 = 213 px on each side. Every other case gives 0.
            int sidePadding = (!isLand || !(this.entryType == 1 || this.entryType == 3)) ? 0 : dm.widthPixels / 12;
            this.selectDeviceText.setPadding(dipToPx(this, 24.0f), 0, 0, 0);
            if (selectDeviceParam != null) {
                selectDeviceParam.setMargins(sidePadding, 0, sidePadding, 0);
            }
        }
        adjustButtonWidth(Boolean.valueOf(isLand), this.nextButton, dm);
    }

    private double getLayoutRatio() {
        // Ratio of the top layout to the width: 0.5 for a phone in portrait, 0.268 in landscape,
        // 0.62 or 0.8 for a tablet, and 2/3 for an unfolded foldable in any orientation.
        return selectRatio(this.isLandscape, 0.5d, 0.268d, 0.62d, 0.8d, 0.6666666666666666d);
    }

    private double getScaleFor(boolean isLand) {
        // adjustTopLayout scales from the top layout on tablets and for entry 1, otherwise from
        // the screen.
        return getFrameScale(isLand, BaseActivity.isTablet() || this.entryType == 1);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        boolean landscape = true;
        super.onConfigurationChanged(configuration);
        // Any orientation other than landscape, including undefined, counts as portrait.
        if (Configuration.ORIENTATION_LANDSCAPE != configuration.orientation) {
            landscape = false;
        }
        // The field is set before adjustLayout because getLayoutRatio and adjustTopLayout read
        // this.isLandscape, not the argument.
        this.isLandscape = landscape;
        adjustLayout(UiUtil.getDisplayMetrics2(this), this.isLandscape);
    }

    @Override
    public void initData() {
        super.initData();
        // Records this device's icon in the "deviceInfo" preferences before the receiver for the
        // new-phone result is registered.
        this.deviceInfoStore = new NamedPrefs(this, "deviceInfo");
        this.deviceInfoStore.putString("device_icon", DeviceUtil.getDeviceIcon());
        this.localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        this.resultReceiver = new ChoosePhoneTypeActivity.ResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brarodor.android.clone.broadcast.newphone.result");
        this.localBroadcastManager.registerReceiver(this.resultReceiver, filter);
    }

    protected void adjustTopLayout(FrameLayout emuiFrame2, LinearLayout topLayout2, DisplayMetrics dm) {
        int screenWidth = getContentWidth(this.isLandscape, dm);
        // Entry 1 scales from the full display width, others from the content width. On a 1080 px
        // portrait phone with entry 3 the content width stays 1080, so the top layout is 0.5 ×
        // 1080 = 540 px.
        int topLayoutWidth = this.entryType == 1 ? (int) (getLayoutRatio() * ((double) dm.widthPixels)) : (int) (((double) screenWidth) * getLayoutRatio());
        setViewWidth(topLayout2, topLayoutWidth);
        // Continuing the example: a phone with entry 3 takes a third of the short side, 1080 / 3 =
        // 360 px. With entry 1 it takes 80% of the top layout, 540 × 0.8 = 432 px.
        float frameWidth = (float) (BaseActivity.isTablet() || this.entryType == 1 ? (int) (((double) topLayoutWidth) * getScaleFor(this.isLandscape)) : (int) (getScreenWidth(dm) * getScaleFor(this.isLandscape)));
        setViewSize(emuiFrame2, (int) frameWidth);
    }

    /**
     * The OOBE bar holds the return and install texts at the bottom, so it is lifted above the
     * navigation bar: the OOBE page draws under it.
     */
    private void initOobeLayout(RelativeLayout layout) {
        if (layout == null) {
            return;
        }
        // Existing padding is kept and only the bottom grows, so paddings set in the layout XML
        // survive.
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(),
            layout.getPaddingBottom() + UiUtil.getNavigationBarHeight(this));
    }

    /**
     * OOBE style: the page is drawn under a transparent status bar. onInitViews pads the main
     * layout by the status bar height, so nothing is covered.
     */
    private void initOobeStyle() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Side margins of the content: marginDps dp, or in landscape on devices that support it the
     * base page's margin for the entry type (a twelfth of the width plus marginDps dp for entries
     * 1 and 3). When resetVertical is set the top and bottom margins are cleared too.
     */
    private void adjustContentLayout(boolean isLand, View content, DisplayMetrics dm, int marginDps,
        boolean resetVertical) {
        // Nothing happens when the view is missing or its parameters carry no margins.
        if (content == null || !(content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        // In portrait, or on devices that cannot use landscape margins, the margin is just
        // marginDps converted to pixels, for example 16 dp on the phone type group.
        int margin = (isLand && isLandCapable()) ? getMarginsLeftAndRight(dm, marginDps, 12) : dipToPx(this, (float) marginDps);
        int top = resetVertical ? 0 : params.topMargin;
        int bottom = resetVertical ? 0 : params.bottomMargin;
        params.setMargins(margin, top, margin, bottom);
        content.setLayoutParams(params);
    }

    /**
     * Picks the ratio for the device form: phone portrait, phone landscape, tablet portrait,
     * tablet landscape, or an unfolded foldable (any orientation).
     */
    private double selectRatio(boolean isLand, double phonePortrait, double phoneLand, double tabletPortrait,
        double tabletLand, double unfolded) {
        if (ClickUtils.isFoldable(this) && !ClickUtils.isFolded(this)) {
            return unfolded;
        }
        if (BaseActivity.isTablet()) {
            return isLand ? tabletLand : tabletPortrait;
        }
        return isLand ? phoneLand : phonePortrait;
    }

    /**
     * Size of the EMUI frame. Relative to the top layout it fills 80% of it (60% in landscape,
     * where the height is short); relative to the screen it is a third of the short side.
     */
    private double getFrameScale(boolean isLand, boolean relativeToTop) {
        if (!relativeToTop) {
            return 1.0d / 3.0d;
        }
        return isLand ? 0.6d : 0.8d;
    }

    /** Width left for the content once the landscape side margins are taken off. */
    private int getContentWidth(boolean isLand, DisplayMetrics dm) {
        int width = dm.widthPixels;
        if (isLand && isLandCapable()) {
            // Both side margins are taken off the width. The result is clamped at 0, so margins
            // wider than the screen cannot give a negative width.
            width -= 2 * getMarginHorizontal(dm, 24, 12);
        }
        return Math.max(width, 0);
    }

    /** The short side of the display, i.e. the width in portrait. */
    private double getScreenWidth(DisplayMetrics dm) {
        return (double) Math.min(dm.widthPixels, dm.heightPixels);
    }

    private String getAppName() {
        // TabletResolver picks the resource variant for the current device form, so dialogs name
        // the app as it is shown there.
        return getString(TabletResolver.getTabletResId(R.string.phone_clone_app_name));
    }

    private static void setViewWidth(View view, int width) {
        // Both helpers do nothing when the view or its layout parameters are null. Setting the
        // parameters back makes the new size take effect in the next layout.
        ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
        if (params != null) {
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    private static void setViewSize(View view, int size) {
        ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
        if (params != null) {
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
    }

    protected void readEntryType() {
        // Defaults to 3 when there is no intent, no extras or no "entry_type" key, so an activity
        // started without extras behaves like entry 3.
        this.entryType = 3;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.entryType = bundle.getInt("entry_type", 3);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialog(this);
        // Ends the remote authorisation that prepareConnection opened for this session.
        DataCache.getInstance().setRemoteAuthorized(false);
        // initData may not have run if creation stopped early, so the manager is checked before
        // unregistering.
        if (this.localBroadcastManager != null) {
            this.localBroadcastManager.unregisterReceiver(this.resultReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.i("NewInitializeBaseActivity", "behavior:click, entry " + this.entryType + "  OldPhone");
        int id = v.getId();
        if (id == R.id.bt_next) {
            LogUtil.i("NewInitializeBaseActivity", "time test --- click receive button");
            checkPermissionsAndStart();
        } else if (id == R.id.tv_return) {
            // Return tells the OOBE page the result is 0 before closing. finish() then also sets
            // result 2 for entries 1 and 2.
            sendResultBroadcast(this, 0);
            finish();
        } else if (id == R.id.tv_install) {
            openQRCodeActivity();
        } else if (id == android.R.id.icon1 || id == R.id.left_icon) {
            finish();
        } else if (id == R.id.rl_android_phone) {
            // Both radio buttons are set explicitly so exactly one stays checked, and the hint
            // text follows the chosen type.
            this.selectedPhoneType = 1;
            this.androidPhoneButton.setChecked(true);
            this.iosPhoneButton.setChecked(false);
            if (this.phoneText != null) {
                this.phoneText.setText(R.string.clone_other_phone);
            }
        } else if (id == R.id.rl_ios_phone) {
            this.selectedPhoneType = 2;
            this.androidPhoneButton.setChecked(false);
            this.iosPhoneButton.setChecked(true);
            if (this.phoneText != null) {
                this.phoneText.setText(R.string.clone_other_ios_new);
            }
        }
    }

    @Override
    public void finish() {
        // Runs on every finish call, including those from ResultReceiver and the up button, so
        // entry types 1 and 2 hand result 2 to the page that started them. The result must be set
        // before super.finish(), which delivers it.
        if (this.entryType == 2 || this.entryType == 1) {
            setResult(2);
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 sends result 0 to the OOBE page first, and the key is still passed on to the
        // default handling.
        if (4 == keyCode) {
            sendResultBroadcast(this, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void checkPermissionsAndStart() {
        // Marks the connection data as initialised and sets the default permission request type to
        // 2 before anything is checked. When both checks pass, the request steps are skipped.
        ConnectDataCache.setInitialized(true);
        RuntimePermissionUtils.setDefaultRequestType(2);
        boolean hasPermissions = RuntimePermissionUtils.checkAllPermissions(this, 2);
        boolean isSpecialGranted = RuntimePermissionUtils.WriteSettingsUtils.canWriteSettings(this);
        if (hasPermissions && isSpecialGranted) {
            prepareConnection();
        } else {
            checkStoragePermission();
        }
    }

    protected void showDialogById(int dialogID) {
        switch (dialogID) {
            case 501:
            case 502:
                // The permission dialog of the base page, which lists the denied permissions.
                showRequiresPermissionsDialog(dialogID);
                return;
            case 505:
                // The app name fills both placeholders of the location notice. Any id other than
                // 501, 502 and 505 shows nothing.
                String content = getString(R.string.enable_location_notice, new Object[]{getAppName(), getAppName()});
                DialogHelper.showMessageDialogWithText(this, getString(R.string.dialog_title), content, getString(R.string.btn_ok), getString(R.string.cancel), this, dialogID, false, false);
                return;
            default:
                return;
        }
    }

    @Override
    public void onButtonClick(int dialogID, View view, int whichButton) {
        // The base class handles the click first, and the ids below are then handled here.
        super.onButtonClick(dialogID, view, whichButton);
        switch (dialogID) {
            case 502:
                // A positive click on dialog 502 opens the app details settings with request code
                // 105. onActivityResult then re-checks the permissions for that code. A failure to
                // open is only logged.
                if (-1 == whichButton && !RuntimePermissionUtils.openAppDetailsSettings(this, 105)) {
                    LogUtil.e("MainClone", "procRecvReqPosBtn");
                    return;
                }
                return;
            case 504:
                onSettingsResult(whichButton);
                return;
            case 505:
                handleLocationSettingsResult(whichButton);
                return;
            default:
                return;
        }
    }

    private void handleLocationSettingsResult(int whichButton) {
        if (-1 == whichButton) {
            openLocationSettings();
        }
    }

    public void openLocationSettings() {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.setFlags(268435456);
        startActivity(intent);
    }

    private void onSettingsResult(int whichButton) {
        if (-1 == whichButton) {
            // Either answer opens the QR page. Only a positive answer first enables connections
            // from all devices.
            WifiHotspotManager.enableAllDevicesConnection(this);
            openQRCodeActivity();
        } else {
            openQRCodeActivity();
        }
    }

    private void checkStoragePermission() {
        if (!RuntimePermissionUtils.checkAllPermissions(this, 2)) {
            // Missing permissions are requested with code 103, and the answer arrives in
            // onRequestPermissionsResult. If they are already granted, only the write-settings
            // check is left.
            RuntimePermissionUtils.requestAllPermissions(this, 103);
        } else {
            checkAndConnect();
        }
    }

    private void checkAndConnect() {
        if (!RuntimePermissionUtils.WriteSettingsUtils.canWriteSettings(this)) {
            // The connection is not prepared on this path. It continues only if a later retry,
            // such as retryAfterPermission from onActivityResult, calls back here.
            RuntimePermissionUtils.WriteSettingsUtils.openWriteSettingsScreen(this);
        } else {
            prepareConnection();
        }
    }

    private void prepareConnection() {
        // The same preparation as ChooseReceiveSendActivity's new-phone flow: the Wi-Fi state
        // is recorded, the old-device messages are dropped, and the session is reported.
        WifiHotspotManager.getInstance().saveWifiState();
        OldDeviceMsgRegistry.getInstance().unregisterMsgs();
        DataCache.getInstance().setRemoteAuthorized(true);
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        // Once all devices may connect, the consent dialog is skipped.
        if (WifiHotspotManager.isAllDevicesAllowed(this)) {
            BiUtil.reportModelStart(this);
            openQRCodeActivity();
            return;
        }
        // Below SDK 23 the dialog gets two buttons, open and cancel. From 23 on, button1Label
        // stays null and the second label is OK.
        String button1Label = null;
        String button2Label = getString(R.string.btn_ok);
        if (Build.VERSION.SDK_INT < 23) {
            button1Label = getString(R.string.open);
            button2Label = getString(R.string.cancel);
        }
        // Dialog id 504 routes the answer through onButtonClick to onSettingsResult.
        DialogHelper.showMessageDialogWithText(this, "", String.format(getString(R.string.ap_config_connect_new_allow_device), getAppName(), getWifiOrWlanName()), button1Label, button2Label, this, 504, false, false);
    }

    public void openQRCodeActivity() {
        Intent intent = new Intent(this, ShowQRCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("choose_phone_type", this.selectedPhoneType);
        bundle.putInt("entry_type", this.entryType);
        intent.putExtras(bundle);
        // The OOBE bar is hidden so the screenshot does not include it. Only entry 1 shows it
        // again, because for entries 2 and 3 it was already hidden.
        this.oobeLayout.setVisibility(View.GONE);
        Bitmap picture = captureScreen();
        if (this.entryType == 1) {
            this.oobeLayout.setVisibility(View.VISIBLE);
            int[] viewLocation = new int[2];
            // Entry 1 passes the on-screen position of the old-phone text and the screenshot
            // through TransitionData. It starts the page for result 11001 with the default window
            // animation turned off.
            this.oldPhoneText.getLocationOnScreen(viewLocation);
            // Hand the anchor position and screenshot to the next page for its transition
            TransitionData.setLocation(viewLocation);
            TransitionData.setBitmap(picture);
            startActivityForResult(intent, 11001);
            overridePendingTransition(0, 0);
            return;
        }
        startActivity(intent);
    }

    // Returns a half-size screenshot of the window, or null if no drawing cache is available
    private Bitmap captureScreen() {
        View screenView = getWindow().getDecorView().getRootView();
        screenView.setDrawingCacheEnabled(true);
        screenView.buildDrawingCache();
        Bitmap screenBitmap = screenView.getDrawingCache();
        Bitmap zoomBitmap = null;
        if (screenBitmap != null) {
            // Halves both sides, for example from 1080×2340 to 540×1170. The scaled bitmap is a
            // separate object, so it stays usable after the drawing cache is disabled below.
            zoomBitmap = Bitmap.createScaledBitmap(screenBitmap, screenBitmap.getWidth() / 2, screenBitmap.getHeight() / 2, false);
        }
        screenView.setDrawingCacheEnabled(false);
        return zoomBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("NewInitializeBaseActivity", "requestCode:" + requestCode + "resultCode:" + resultCode);
        // For codes 100 and 102, result 0 asks for the permissions again, 100 is only logged and
        // 101 retries. The settings-pending flag is cleared in each case.
        if (requestCode == 100 || requestCode == 102) {
            if (resultCode == 0) {
                requestPermissionForResult(requestCode);
            } else if (resultCode == 100) {
                LogUtil.i("NewInitializeBaseActivity", "onActivityResult setting");
            } else if (resultCode == 101) {
                retryAfterPermission(requestCode);
            }
            RuntimePermissionUtils.setSettingsPending(false);
        } else if (requestCode == 104 || requestCode == 105) {
            // Codes 104 and 105 retry only if all permissions are now granted.
            // retryAfterPermission acts on 102, 103 and 105, so for 100 and 104 the retry call has
            // no effect.
            if (RuntimePermissionUtils.checkAllPermissions(this, 2)) {
                retryAfterPermission(requestCode);
            }
            RuntimePermissionUtils.setSettingsPending(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With null arrays nothing happens. Otherwise each denied permission (grant result -1) is
        // logged.
        if (grantResults != null && permissions != null) {
            int length = grantResults.length;
            for (int index = 0; index < length; index++) {
                if (grantResults[index] == -1) {
                    LogUtil.e("NewInitializeBaseActivity", permissions[index] + " was denied!!");
                }
            }
            if (requestCode == 101 || requestCode == 103) {
                // For codes 101 and 103, the dialog opens if any permission is still missing, and
                // the flow retries otherwise.
                if (!RuntimePermissionUtils.checkAllPermissions(this, 2)) {
                    showPermissionDialog(requestCode);
                } else {
                    retryAfterPermission(requestCode);
                }
            }
        }
    }

    public void retryAfterPermission(int requestCode) {
        // Codes 102, 103 and 105 continue into checkAndConnect, which still checks the
        // write-settings permission before connecting. Any other code is ignored.
        if (requestCode == 103 || requestCode == 102 || requestCode == 105) {
            checkAndConnect();
        }
    }

    public void showPermissionDialog(int requestCode) {
        if (requestCode == 101) {
            showDialogById(501);
        } else if (requestCode == 103) {
            showDialogById(502);
        }
    }

    public void requestPermissionForResult(int requestCode) {
        int permissionCode = 0;
        // No new request is made while a settings screen is pending or when all permissions are
        // granted. Code 100 maps to 101 and 102 to 103, so onRequestPermissionsResult receives a
        // code it handles.
        if (!RuntimePermissionUtils.checkAllPermissions(this, 2) && !RuntimePermissionUtils.sIsSettingsPending) {
            if (requestCode == 100) {
                permissionCode = 101;
            } else if (requestCode == 102) {
                permissionCode = 103;
            }
            RuntimePermissionUtils.requestAllPermissions(this, permissionCode);
        }
    }

    private void sendResultBroadcast(Context context, int resultId) {
        LogUtil.i("NewInitializeBaseActivity", "send local broadcast to OOBE page");
        Intent intent = new Intent();
        // This action differs from the one ResultReceiver listens to, so the activity does not
        // receive its own result. The local broadcast stays inside the app process.
        intent.setAction("com.brarodor.android.clone.broadcast.clone.result");
        intent.putExtra("resultId", resultId);
        intent.putExtra("resultSrc", "clone");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void startBraroDorActivity() {
        LogUtil.i("NewInitializeBaseActivity", "startBraroDorActivity");
        Intent intent = new Intent();
        // An implicit intent, resolved by whatever activity on the device handles this action.
        intent.setAction("com.huawei.android.intent.action.settings.BRARODOR_ENTTRANCE");
        // The BraroDor entrance may not exist on the device. The failure is only logged.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.w("NewInitializeBaseActivity", "startBraroDorActivity fail");
        }
    }
}
