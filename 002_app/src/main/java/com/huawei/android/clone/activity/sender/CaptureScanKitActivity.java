/*
 * Base activity for the sender's code-scanning screen. It inflates the QR layout, builds an HMS
 * ScanKit RemoteView restricted to QR and DataMatrix codes, places it in the container and hands
 * every decoded array to the abstract handleScanResult. Each lifecycle callback and the camera
 * pause/resume calls are forwarded to that view behind a null check, and failures are only logged.
 * The remaining public helpers fit the toolbar, tips, buttons and scan frame to the device type,
 * font scale, orientation and system bars, drive the scan animation, switch the flashlight and
 * vibrate. needsAgreement combines a stored flag with location, VPN, Wi-Fi and permission checks.
 */
package com.huawei.android.clone.activity.sender;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.brarodor.android.clone.R;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.scankit.drawable.ScanDrawable;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.resources.StyleResources;
import app.clone2.DataCache;
import config.ConfigPreferences;
import app.hotspot.MobileDataUtil;
import app.hotspot.WifiHotspotManager;
import app.log.Logger2;
import permission.PermissionUtils;
import app.util3.VersionUtils;
import app.backup.util.ResourceUtil;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;
import app.util2.TabletResolver;

public abstract class CaptureScanKitActivity extends BindServiceBaseActivity {
    /**
     * Created lazily by needsAgreement, backed by the "config_info" store, when nothing has
     * assigned it before.
     */
    public ConfigPreferences configStore;

    private static final String TAG = "CaptureScanKitActivity";
    /**
     * 二维码扫描canner
     */
    public RemoteView scanView;
    /**
     * Shown or hidden only by the light-visibility callback registered in onCreate, so the flash
     * control appears only when ScanKit reports it is useful.
     */
    public LinearLayout flashLightLayout;

    public Toolbar primaryToolbar;
    public Toolbar secondaryToolbar;
    public Toolbar tertiaryToolbar;
    public ImageView flashLightSwitch;
    public TextView flashLightText;
    public FrameLayout scanViewContainer;
    public ImageView scanAnimView;
    public ImageView scanLineLeft;
    public ImageView scanLineRight;
    public TextView scanQrCodeTitle;
    public TextView scanQrTipsContent;
    public ImageView qrcodeTitleIcon;
    public ImageView connectFailImage;
    public HwButton manualConnectTip;
    public HwButton secondaryButton;
    public RelativeLayout rootLayout;
    public RelativeLayout headerLayout;
    public RelativeLayout footerLayout;
    public TextView titleText;
    public TextView descriptionText;
    public TextView captionText;
    public TextView subtitleText;
    public TextView hintText;
    public ImageView flashIcon;
    /**
     * Filled in onCreate with the same two strings as flashLightLabels, in the same order, so
     * index 0 and 1 match across the three arrays.
     */
    public String[] flashLightDescriptions;
    public LinearLayout scanQrTipsLayout;

    public ScanDrawable scanDrawable;
    public LinearLayout backIconLayout;
    public LinearLayout reconnectLayout;
    public LinearLayout manualConnectLayout;
    public LinearLayout bottomLayout;
    public LinearLayout extraLayout;
    public ImageView scanFrame;
    /**
     * Never changed in this class; needsAgreement reads it to choose permission request type 4
     * instead of 1.
     */
    public boolean isTablet = false;

    /**
     * Parallel to flashLightLabels and flashLightDescriptions: index 0 is the "on" state and index
     * 1 the "off" state, as the click listener uses them.
     */
    public final int[] flashLightIcons = {R.drawable.flashlight_on, R.drawable.flashlight_off};
    public final int[] flashLightLabels = {R.string.flash_light_switch_on,
            R.string.flash_light_switch_off};

    /**
     * Called from the ScanKit result callback with the decoded codes; it is registered only when
     * mirroring is off, so implementations are not called otherwise.
     */
    public abstract void handleScanResult(HmsScan[] hmsScanContext);

    /**
     * 处理扫描结果
     *
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on to the scan view after the base class has handled it; any
        // exception is logged and swallowed so a scan-kit error cannot end the activity.
        try {
            if (scanView != null) {
                scanView.onActivityResult(requestCode, resultCode, data);
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "onActivityResult, RuntimeException");
        } catch (Exception e) {
            Logger2.error(TAG, "onActivityResult, exception");
        }
    }

    /**
     * 是否需要认证条款
     *
     * @return ture or false
     */
    public boolean needsAgreement() {
        // Lazy creation lets this method run before anything else has set up the preferences.
        if (configStore == null) {
            configStore = new ConfigPreferences(this, "config_info");
        }
        // The request type is stored globally in PermissionUtils before the checks below, so it
        // also affects later PermissionUtils calls that rely on it.
        int permissionRequestType = isTablet ? 4 : 1;
        PermissionUtils.setRequestType(permissionRequestType);
        // checkAll is true only when location is on, the special permission is granted or
        // DataCache says no check is needed, no VPN is active, Wi-Fi is not both restricted and
        // enabled, and all permissions of the request type are held.
        boolean checkAll = PermissionUtils.isLocationEnabled(this)
            && !(!PermissionUtils.Special.isGranted(this) && DataCache.getInstance().isPermissionCheckNeeded())
            && !MobileDataUtil.isVpnEnabled(this)
            && !(MobileDataUtil.isWifiRestricted() && WifiHotspotManager.getInstance()
            .isWifiEnabled()) && PermissionUtils.checkAllPermissions(this, permissionRequestType);

        // The agreement is needed when the stored flag is true or any check failed; with no stored
        // value the default true makes this return true even when every check passes.
        return configStore.getBoolean("show_agreement_dialog", true) || !checkAll;
    }

    @Override
    public void setTheme(int resid) {
        // This screen sets its own toolbar as the action bar, which a window that already has one
        // refuses; so every theme it is given is applied as the theme without one.
        super.setTheme(StyleResources.NoActionBarStyle);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Keeps the display awake for as long as this window is shown, so the camera preview does
        // not go dark while the user aims.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.clone_qrcode);
        scanViewContainer = ViewUtils.findActivityView(this, R.id.rim);
        flashLightLayout = ViewUtils.findActivityView(this, R.id.flash_light_ll);
        flashLightSwitch = ViewUtils.findActivityView(this, R.id.flash_light_switch);
        flashLightText = ViewUtils.findActivityView(this, R.id.flash_light_text);
        manualConnectTip = ViewUtils.findActivityView(this, R.id.tv_mannual_connect_tip);
        footerLayout = ViewUtils.findActivityView(this, R.id.ll_conn_wait);
        // The scan overlay: the frame (the same view as the subclasses' scanframe_view), the image
        // that carries the scan animation, and the two lines sized like the frame.
        scanFrame = ViewUtils.findActivityView(this, R.id.scanframe_view);
        scanAnimView = ViewUtils.findActivityView(this, R.id.scan_anim_view);
        scanLineLeft = ViewUtils.findActivityView(this, R.id.scan_line_left);
        scanLineRight = ViewUtils.findActivityView(this, R.id.scan_line_right);
        // Built here because resources need a created context; the order matches flashLightIcons
        // and flashLightLabels.
        flashLightDescriptions = new String[]{
            ResourceUtil.getStringById(this, R.string.flash_light_switch_on),
            ResourceUtil.getStringById(this, R.string.flash_light_switch_off)};

        // Order matters: bindTitleViews uses flashLightText, found above, and
        // adjustFontScaleLayout uses the title views that bindTitleViews finds.
        bindTitleViews(this);
        adjustFontScaleLayout(this);
        Rect rect = new Rect(-1, -1, -1, -1);
        // Single-shot scanning limited to QR and DataMatrix; the view is built even when mirroring
        // is on, so scanView is never null after this line.
        scanView = new RemoteView.Builder().setContext(this).setContinuouslyScan(false)
            .setBoundingBox(rect).setFormat(HmsScanBase.QRCODE_SCAN_TYPE, HmsScanBase.DATAMATRIX_SCAN_TYPE)
            .build();
        // With mirroring on, the view is neither created, attached nor given callbacks, so no
        // results or light events arrive and the container keeps its layout visibility.
        if (DataCache.getInstance().isMirrorEnabled()) {
            return;
        }

        // The RemoteView must receive onCreate with the saved state before it is attached and
        // before the forwarded onStart and onResume.
        scanView.onCreate(saved);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scanViewContainer.addView(scanView, params);
        scanViewContainer.setVisibility(View.VISIBLE);
        // ScanKit reports when the light control should be offered, for example in a dark scene;
        // the layout simply follows that flag.
        scanView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                if (visible) {
                    flashLightLayout.setVisibility(View.VISIBLE);
                } else {
                    flashLightLayout.setVisibility(View.GONE);
                }
            }
        });
        // Each decoded result goes straight to the subclass; nothing here filters, copies or
        // checks the array.
        scanView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                Logger2.info(TAG, "we find something in Qr code");
                handleScanResult(result);
            }
        });
        // Registered only on the non-mirror path, so the switch does nothing when mirroring is on.
        flashLightSwitch.setOnClickListener(new FlashLightClickListener());
        AccessibilityUtils.markHeading(flashLightLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same pattern as the other lifecycle methods: super first, then the scan view, with
        // errors logged and not rethrown.
        try {
            if (scanView != null) {
                scanView.onStart();
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "onStart, RuntimeException");
        } catch (Exception e) {
            Logger2.error(TAG, "onStart, exception");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (scanView != null) {
                scanView.onResume();
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "onResume, RuntimeException");
        } catch (Exception e) {
            Logger2.error(TAG, "onResume, Exception");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (scanView != null) {
                scanView.onPause();
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "onPause, RuntimeException");
        } catch (Exception e) {
            Logger2.error(TAG, "onPause, Exception");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (scanView != null) {
                scanView.onStop();
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "onStop, RuntimeException");
        } catch (Exception e) {
            Logger2.error(TAG, "onStop, exception");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The state logged is whether a scan view exists; the activity is torn down by super
        // first, then the view is released.
        try {
            Logger2.infoWithState(TAG, "onDestroy, ", scanView != null);
            if (scanView != null) {
                scanView.onDestroy();
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "onDestroy, RuntimeException");
        } catch (Exception e) {
            Logger2.error(TAG, "onDestroy, Exception");
        }
    }

    /**
     * The toolbar fields are not assigned in this class; they must point to the intended toolbar
     * before this or setupPrimaryActionBar is called.
     */
    public void setupSecondaryActionBar() {
        // Setting a toolbar as the action bar needs a theme without a built-in one, which setTheme
        // enforces.
        setActionBar(secondaryToolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public void setupPrimaryActionBar() {
        setActionBar(primaryToolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Pauses scanning on the RemoteView; resumeCameraPreview restarts it through
     * resumeContinuouslyScan.
     */
    public void pauseCameraPreview() {
        try {
            Logger2.infoWithState(TAG, "Pause camera preview.", scanView != null);
            if (scanView != null) {
                scanView.pauseContinuouslyScan();
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "pauseCameraPreview, RuntimeException");
        } catch (Exception e) {
            Logger2.error(TAG, "pauseCameraPreview, exception");
        }
    }

    /**
     * Restarts the scanning paused by pauseCameraPreview; safe to call before onCreate because
     * scanView is null then.
     */
    public void resumeCameraPreview() {
        try {
            if (scanView != null) {
                scanView.resumeContinuouslyScan();
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "resumeCameraPreview, RuntimeException");
        } catch (Exception e) {
            Logger2.error(TAG, "resumeCameraPreview, exception");
        }
    }

    public final void bindTitleViews(Activity activity) {
        if (activity == null) {
            return;
        }
        // These views are assumed present in the layout; a missing id would fail on the elevation
        // calls below.
        scanQrCodeTitle = ViewUtils.findActivityView(activity, R.id.scan_qr_code_title_ll);
        scanQrTipsContent = ViewUtils.findActivityView(activity, R.id.ll_scan_qr_tips_content);
        qrcodeTitleIcon = ViewUtils.findActivityView(activity, R.id.tv_qrcode_title);
        // The same 4-unit elevation on the title icon, title, tips text and flash label lifts them
        // above the camera preview drawn in the container.
        qrcodeTitleIcon.setElevation(4.0f);
        scanQrCodeTitle.setElevation(4.0f);
        scanQrTipsContent.setElevation(4.0f);
        flashLightText.setElevation(4.0f);
    }

    /**
     * 字体变化时显示适配
     * @param context Activity
     */
    public final void adjustFontScaleLayout(Context context) {
        if (context == null) {
            return;
        }

        // Only these three exact scale values trigger the reset; a scale of 1.5 or 1.3, for
        // example, leaves the texts at their scaled size.
        if (UiUtil.getFontScale(context) == 1.75F
            || UiUtil.getFontScale(context) == 3.2F
            || UiUtil.getFontScale(context) == 2.0F) {
            UiUtil.setTextsScaleNormal(context, flashLightText, scanQrCodeTitle, scanQrTipsContent);
            UiUtil.resetButtonsTextScale(context, manualConnectTip);

            // At large scales the flash label is forced onto one line so it cannot wrap into the
            // scan area.
            flashLightText.setSingleLine();
        }
    }

    public void adjustTextFontScale(Context context) {
        if (context == null) {
            return;
        }
        // Any scale other than 1.0 resets these three texts to normal size; the fields are not
        // assigned in this class, so they must be set before this is called.
        if (UiUtil.getFontScale(context) != 1.0F) {
            UiUtil.setTextsScaleNormal(context, titleText, subtitleText, hintText);
        }
    }

    public void initScanDrawable() {
        // Below Android N (API 24) a ScanDrawable object is set directly; from N on a drawable
        // resource is used, and startScanAnimation only starts the former kind.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            scanDrawable = new ScanDrawable(getResources());
            scanAnimView.setImageDrawable(scanDrawable);
        } else {
            scanAnimView.setImageResource(R.drawable.scankit_drawable);
        }
    }

    public void adjustAppBarMarginTop() {
        try {
            // Looked up once and cached; later calls reuse the field.
            if (backIconLayout == null) {
                backIconLayout = ViewUtils.findActivityView(this, R.id.action_bar_ic_back);
            }
            ViewGroup.LayoutParams params = backIconLayout.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParam = (RelativeLayout.LayoutParams) params;
                // Pushes the back icon down by the status bar height so it is not hidden under the
                // bar.
                relativeLayoutParam.topMargin = UiUtil.getStatusBarHeight(this);
                backIconLayout.setLayoutParams(relativeLayoutParam);
            }

            // Runs inside the same try, so a failure above skips the tips margin too.
            adjustQrTipsMargin();
        } catch (NoSuchMethodError e) {
            Logger2.error(TAG, "setAppBarAndQrTipsMarginTop NoSuchMethodError");
        } catch (Exception e) {
            Logger2.error(TAG, "setAppBarAndQrTipsMarginTop error");
        }
    }

    public void updateConnectFailImage() {
        if (connectFailImage == null) {
            return;
        }
        // Writes the inherited isLandscape field, so other code reading it sees the orientation at
        // this call.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams layoutParams = connectFailImage.getLayoutParams();
        // Width and height take the same value, so the image is square and sized for the current
        // orientation.
        layoutParams.height = UiUtil.getImageSize(this, isLandscape);
        layoutParams.width = UiUtil.getImageSize(this, isLandscape);
        connectFailImage.setLayoutParams(layoutParams);
        if (TabletResolver.IS_TABLET) {
            connectFailImage.setImageResource(R.drawable.connect_fail_pad);
        } else {
            connectFailImage.setImageResource(R.drawable.connect_fail);
        }
        // Mirrors the chosen image as BaseActivity decides, for example for right-to-left layouts.
        BaseActivity.setImageMirroring(connectFailImage);
    }

    public void adjustQrTipsMargin() {
        // not tablet no need set layout
        if (!TabletResolver.IS_TABLET) {
            return;
        }
        if (scanQrTipsLayout == null) {
            scanQrTipsLayout = ViewUtils.findActivityView(this, R.id.ll_scan_qr_tips);
        }
        ViewGroup.LayoutParams params = scanQrTipsLayout.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParam = (RelativeLayout.LayoutParams) params;
            // Landscape and portrait read two different dimension resources as the top margin;
            // only RelativeLayout parents are adjusted.
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                relativeLayoutParam.topMargin = getResources()
                        .getDimensionPixelOffset(R.dimen.emui_dimens_default_end);
            } else {
                relativeLayoutParam.topMargin = getResources()
                        .getDimensionPixelOffset(R.dimen.emui_text_size_headline7);
            }
            scanQrTipsLayout.setLayoutParams(relativeLayoutParam);
        }
    }

    public void adjustButtonMarginBottom() {
        try {
            // Only EMUI on Android Q or later is adjusted; on any other system the margins stay as
            // inflated.
            if (!VersionUtils.isEmuiAndQ(this)) {
                return;
            }

            // The bottom margin is 24 dp, plus the navigation bar height when the bar is shown, so
            // the buttons sit above it.
            boolean isVisibleNavigationBar = WindowManagerEx.isNavigationBarVisible();

            if (reconnectLayout == null) {
                reconnectLayout = ViewUtils.findActivityView(this, R.id.layout_reconnect);
            }
            ViewGroup.LayoutParams params = reconnectLayout.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParam = (RelativeLayout.LayoutParams) params;
                if (isVisibleNavigationBar) {
                    relativeLayoutParam.setMargins(relativeLayoutParam.leftMargin, relativeLayoutParam.topMargin,
                        relativeLayoutParam.rightMargin, BaseActivity.dipToPx(this, 24.0F)
                            + UiUtil.getNavigationBarHeight(this));
                } else {
                    relativeLayoutParam.setMargins(relativeLayoutParam.leftMargin, relativeLayoutParam.topMargin,
                        relativeLayoutParam.rightMargin, BaseActivity.dipToPx(this, 24.0F));
                }

                reconnectLayout.setLayoutParams(relativeLayoutParam);

                if (manualConnectLayout == null) {
                    manualConnectLayout = ViewUtils.findActivityView(this, R.id.layout_manual_connect);
                }
                // The same LayoutParams object is given to both layouts, so they end up with
                // identical margins and share later changes to it.
                manualConnectLayout.setLayoutParams(relativeLayoutParam);
            }

        } catch (NoSuchMethodError e) {
            Logger2.error(TAG, "setButtonMarginBottom NoSuchMethodError");
        } catch (Exception e) {
            Logger2.error(TAG, "setButtonMarginBottom error");
        }
    }

    public void syncScanFrameHeight() {
        // Posted so it runs after layout, when getHeight returns the measured height instead of 0.
        scanFrame.post(new Runnable() {
            @Override
            public void run() {
                int scanFrameHeight = scanFrame.getHeight();
                ViewGroup.LayoutParams params = scanFrame.getLayoutParams();
                // This edits the frame's own params object in place and hands that same object to
                // both lines, so the frame and both lines share its width and the fixed height.
                params.height = scanFrameHeight;
                scanLineLeft.setLayoutParams(params);
                scanLineRight.setLayoutParams(params);
            }
        });
    }

    public void adjustScanFrame(ImageView scanFrame) {
        if (scanFrame == null) {
            return;
        }
        // The frame gets 3/8 of the screen height and, on wide screens, side margins of 4/16 of
        // the screen width.
        final int imageHeightRate = 3;
        final int imageWidthRate = 4;
        final int maxScreenWidth = 520;
        int screenHeight = UiUtil.getScreenHeight(this);
        int screenWidth = UiUtil.getScreenWidth(this);

        if (scanFrame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)
                    scanFrame.getLayoutParams();
            // Example: on a 1080 x 2340 pixel screen the height is 2340 * 3 / 8 = 877 after
            // truncation and each side margin is 1080 * 4 / 16 = 270.
            marginLayoutParams.height = (int) (screenHeight * imageHeightRate / 8.0);
            int marginWidth = (int) (screenWidth * imageWidthRate / 16.0);
            // Margins apply only when the screen is at least 520 dp wide; narrower screens clear
            // them so the frame uses the full width.
            if (UiUtil.getScreenWidthByDp(this) >= maxScreenWidth) {
                marginLayoutParams.setMargins(marginWidth, 0, marginWidth, 0);
            } else {
                marginLayoutParams.setMargins(0, 0, 0, 0);
            }

            scanFrame.setLayoutParams(marginLayoutParams);
        }
    }

    public void mirrorTitleImage() {
        Logger2.info(TAG, "Set view info.");
        // Looks up the same title icon view as qrcodeTitleIcon and mirrors it through
        // BaseActivity.
        BaseActivity.setImageMirroring(ViewUtils.findActivityView(this, R.id.tv_qrcode_title));
    }

    public void startScanAnimation() {
        if (scanAnimView == null) {
            return;
        }
        Drawable drawable = scanAnimView.getDrawable();
        // Only a ScanDrawable is started, and it is cached in scanDrawable so stopScanAnimation
        // can stop it later.
        if (drawable instanceof ScanDrawable) {
            scanDrawable = (ScanDrawable) scanAnimView.getDrawable();
            if (scanDrawable != null) {
                scanDrawable.start();
            }
        }
    }

    public void stopScanAnimation() {
        // Does nothing if no animation was started or it already stopped.
        if (scanDrawable != null && scanDrawable.isRunning()) {
            scanDrawable.stop();
        }
    }

    public void vibrateDevice() {
        // The instanceof test also rules out a null service; the vibration lasts 200 ms.
        if (getSystemService(Context.VIBRATOR_SERVICE) instanceof Vibrator) {
            final int millisecond = 200;
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(millisecond);
            }
        }
    }

    /**
     * Keeps the icon, label and accessibility description in step with the index-0 or index-1
     * state of the parallel arrays.
     */
    public class FlashLightClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger2.info(TAG, "onClick flashLight");
            // When getLightStatus returns true, the light is switched and the index-0 set is
            // shown; otherwise the index-1 set is shown.
            if (scanView != null && scanView.getLightStatus()) {
                scanView.switchLight();
                flashLightSwitch.setImageResource(flashLightIcons[0]);
                flashLightText.setText(flashLightLabels[0]);
                flashLightLayout.setContentDescription(flashLightDescriptions[0]);
                Logger2.info(TAG, "open flashLight");
            } else {
                // With no scan view the light is not touched, but the index-1 icon, label and
                // description are still applied.
                if (scanView != null) {
                    scanView.switchLight();
                }
                flashLightSwitch.setImageResource(flashLightIcons[1]);
                flashLightText.setText(flashLightLabels[1]);
                flashLightLayout.setContentDescription(flashLightDescriptions[1]);
                Logger2.info(TAG, "close flashLight");
            }
        }
    }
}
