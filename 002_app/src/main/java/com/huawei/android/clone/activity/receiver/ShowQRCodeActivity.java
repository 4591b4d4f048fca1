/*
 * Runs the receiving side of a phone-to-phone transfer: it shows a QR code that carries either a
 * Wi-Fi hotspot SSID and password or a Wi-Fi P2P passphrase, then waits for the other phone to
 * connect. onCreate resets shared process state and works out the entry type (1 and 2 per the log
 * are the OOBE and settings entrances, 4 is the intelligent or welcome entrance, 5 is the setup
 * wizard, 3 is the default). It then runs the permission checks for that entry, and those checks
 * lead to refreshQrCode. The QR credentials are fresh random values, written to the
 * ConnectDataCache and DataCache singletons and to the "deviceInfo" preferences, where other
 * screens read them. A background HandlerThread drives localHandler and the inherited waitHandler
 * carries timeouts, and onDestroy tears both down in a fixed order.
 */
package com.huawei.android.clone.activity.receiver;

import app.ble.BleUtils;
import java.util.HashSet;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Application;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.clone.fragment.WelcomeFragment;
import com.huawei.android.clone.receiver.SimStateReceiver;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.WelcomeActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TimerTask;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.nearby.NearbyNegotiateManager;
import app.backup2.DialogHelper;
import app.backup2.SpaceCache;
import clone.listener.CloneSupportItemListener;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.clone2.DeleteThread;
import app.clone2.RingUtil;
import clone.dialog.ConnectManuallyDialog;
import clone.dialog.InstallCloneDialog;
import clone.dialog.MobileDataTipDialog;
import column.ColumnCalculator;
import app.util3.EmptyChecks;
import app.util3.FileUtils2;
import app.util3.IntentHelper;
import app.util3.RuntimePermissionUtils;
import device.wifi.ConnectDataCache;
import upper.crypto.UpperEncryptManager;
import com.huawei.android.clone.data.CloneDataManager;
import app.util.UiUtils;
import app.dialog.HideNavigationAlertDialog;
import app.backup.util.PermissionUtil;
import app.backup.util.RandomCodeUtil;
import app.backup.util.ResourceUtil;
import app.json2.BundleUtils;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.log.Logger2;
import app.notification.BackupNotifyManager;
import p2p.P2pGroupManager;
import app.belbelor.PairAuthAdapter;
import config.ConfigPreferences;
import app.progress.ConnectOperation;
import app.progress.ConnectRespondHandler;
import app.progress.OobeFastCloneManager;
import app.progress.StartCloneManager;
import qrcode.QrCodeGenerator;
import random.RandomStringUtil;
import app.backup.task.MessageDispatcher;
import remote.ServiceRegisterListener;
import app.clone.report.BiTranUtil;
import app.clone.report.BiUtil;
import app.resources.BackupAppManager;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.resources.StyleResources;
import app.manager.AppManager;
import session.CloneSessionCallback;
import session.CloneSessionManager;
import app.prefs.NamedPrefs;
import app.quavalix.QuavaLixManager;
import app.ui.ActionBarStyler;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;
import app.util2.TabletResolver;
import app.cache.AppVersionCache;
import app.hotspot.MobileDataUtil;
import app.hotspot.WifiHotspotManager;

public class ShowQRCodeActivity extends ShowQrCodeBaseActivity implements View.OnClickListener,
        DialogInterface.OnClickListener, WelcomeFragment.DismissListener {
    /**
     * Tags every log line here and also names the background HandlerThread created in onInitViews.
     */
    private static final String TAG = "ShowQRCodeActivity";

    /**
     * Fade-in time in milliseconds for the QR image, used by both refreshWifiInfo and
     * refreshP2pInfo.
     */
    private static final int QR_ANIMATION_DURATION = 800;

    /**
     * Duration in milliseconds that the brightness animator's update listener applies to its own
     * animator on each frame.
     */
    private static final int QR_ANIMATION_TIMEOUT = 3000;

    /**
     * Request code for the pairing-authorisation screen. onActivityResult destroys the pair group
     * first and then maps the result code to start, cancel or abort.
     */
    private static final int REQUEST_CODE_SHOW_CLIENT_AUTH = 32;

    /**
     * Upper bound for the brightness ramp. The update listener writes window brightness only while
     * the animated fraction is below this value.
     */
    public static final Double BRIGHTNESS_THRESHOLD = 0.6;

    /**
     * Request code for the continue-migration verification screen. A result other than RESULT_OK
     * clears the encrypted flag and shows the verify dialog again.
     */
    private static final int REQUEST_CODE_SHOW_CONTINUE_VERIFY = 33;

    /**
     * Built by showRequirePermissionDialog and shown by showPermissionDialog, which dereferences
     * it, so it must be built first.
     */
    public HideNavigationAlertDialog permissionDialog;

    /**
     * Placeholder shown until a QR code is drawn. Both refresh paths hide it, and initCommonViews
     * hides it in airplane mode.
     */
    public View waitingView;

    public ImageView qrCodeImage;

    public View qrLayout;

    public String waitingText = null;

    /**
     * Despite the name this posts a system notification, not a dialog. It is created lazily by
     * showWaitingDialog or clearNotify2, and both use notification id 2 so one can cancel what the
     * other posted.
     */
    public BackupNotifyManager waitingDialog = null;

    /**
     * Hidden in initData when mobile data is on and made visible again by refreshQrCode.
     */
    public ProgressBar progressBar;

    public View airModelView;

    /**
     * Read once in onInitViews. When true, onInitViews returns before building managers and
     * handlers, refreshOrShowDialog does nothing, and the back key falls through to the default
     * handling.
     */
    public boolean isAirplaneModel;

    /**
     * Inflated once in initData with a tablet, unfolded-foldable or phone layout. Its visibility
     * is then toggled against iosConnStub.
     */
    public ViewStub androidConnStub;

    /**
     * Process-wide count of live instances. onCreate raises it, while finish and onDestroy each
     * lower it, never below zero.
     */
    public static int activityCount = 0;

    /**
     * Its Looper backs localHandler. onDestroy stops it with quitSafely after clearing
     * localHandler's queue.
     */
    public HandlerThread handlerThread;

    public WelcomeFragment welcomeFragment;

    /**
     * Looked up lazily by showIosConnect the first time the iOS instructions are requested.
     */
    public ViewStub iosConnStub;

    public FrameLayout welcomeFragmentLayout;

    public FrameLayout cloneReceiveLayout;

    public TextView wifiNameIosView;

    public TextView passwordIosView;

    /**
     * True while the iOS instructions replace the Android QR view. The back key and the home
     * button check it first so they only close that view.
     */
    public boolean iosViewShown;

    public TextView scanCodeConnectView;

    public LinearLayout oobeAndroidLayout;

    /**
     * Registered for SIM state changes and media mounts in registerSimStateReceiver.
     * releaseDialogs asks it to close its dialog.
     */
    public SimStateReceiver simStateReceiver = new SimStateReceiver();

    /**
     * Set before registration so onDestroy unregisters only a receiver that was registered. On the
     * airplane-mode path registration never happens, so no unregister runs.
     */
    public boolean receiverRegistered;

    /**
     * Mobile-data warning shown instead of the QR code when mobile data is on. Its dismiss
     * listener draws the QR code.
     */
    public MobileDataTipDialog scanDialog;

    public ConnectManuallyDialog manualConnectDialog;

    /**
     * Snapshot of the required permissions taken just before app settings open with request 106.
     * sendPermissionCheckResult reports only denials among these.
     */
    public String[] checkedPermissions;

    public TextView clickInstallView;

    public TextView downloadInstallView;

    public HideNavigationAlertDialog cancelDialog;

    /**
     * Lazily created "config_info" preferences, shared by onHandlerMessage and
     * shouldShowAgreement.
     */
    public ConfigPreferences configStore;

    /**
     * Set by the scan dialog's back key before it dismisses, so the dismiss listener skips
     * redrawing the QR code and starting the service while the screen exits.
     */
    public boolean exitRequested = false;

    public TextView iosConnectView;

    public TextView connectManuallyView;

    /**
     * Set once the intelligent entrance has raised the screen brightness for the QR code.
     */
    public boolean brightnessOverridden;

    /**
     * Set once a permission result has been handled; the state was refreshed then and the
     * intelligent entrance does not refresh it again.
     */
    public boolean permissionStateRefreshed;

    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * Called from onRequestPermissionsResult. onCreate then skips its own checkDefaultPermissions
     * call on the intelligent entrance.
     */
    public final void onPermissionResultHandled() {
        permissionStateRefreshed = true;
    }

    /**
     * For entries 1 and 2 it saves Wi-Fi state and prepares reporting and files. Unless
     * restoreSuccess is set, it starts the permission chain: the full runtime check for entry 1,
     * or only the write-settings check for entry 2. Entries 1 and 4 also start a clone session.
     * Every entry deletes the stale media-info file and fills in this app's version info when none
     * is cached.
     */
    private void initEntranceState() {
        if (entryType == 1 || entryType == 2) {
            Logger2.info(TAG, "OOBE or SET entrance, do some init here");
            WifiHotspotManager.getInstance().saveWifiState();
            BiUtil.initBi(this);
            FileUtils2.prepareFiles(this);
            RuntimePermissionUtils.setDefaultRequestType(2);
            // restoreSuccess is true here only when onCreate has just shown the welcome fragment.
            // The permission chain then waits for dismiss2, which calls checkReceivePermissions
            // after the user closes the fragment.
            if (!DataCache.getInstance().isRestoreSuccess()) {
                if (entryType == 1) {
                    checkReceivePermissions();
                } else {
                    checkOtherPermissions();
                }
            }
        }

        if (entryType == 1 || entryType == 4) {
            AppManager.init(getApplicationContext());
            CloneSessionManager.getInstance().init(getApplicationContext());
            // On success the session unbinds itself and the cached space figures are reset, so
            // later screens read fresh values.
            CloneSessionManager.getInstance().setCallback(new CloneSessionCallback() {
                @Override
                public void onSuccess() {
                    CloneSessionManager.getInstance().unbind();
                    SpaceCache.getInstance().reset();
                }

                @Override
                public void onFailure(String errorMsg) {
                }
            });
        }
        deleteMediaInfoFiles();
        // Filled only when the cached version name is null, so a value cached earlier in the
        // process is kept.
        if (DataCache.getInstance().getNewAppInfo().getVerName() == null) {
            CloneProtDataDefine.PhoneCloneAppInfo appInfo = getPhoneCloneAppInfo();
            DataCache.getInstance().setNewAppInfo(appInfo);
        }
    }

    /**
     * Reads a boolean meta-data flag from another installed package. The result is false when that
     * package is not installed or the flag is absent. onCreate uses it to decide whether the
     * welcome fragment is shown for entry 1.
     */
    private boolean isHiDiskTermsSupported() {
        boolean bResult = false;
        try {
            ApplicationInfo info = this.getPackageManager()
                    .getApplicationInfo("com.huawei.hidisk", PackageManager.GET_META_DATA);
            bResult = BundleUtils.getBoolean(info.metaData,
                    "com.brarodor.android.clone.support.terms", false);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getApplicationInfo fail");
        }
        return bResult;
    }

    /**
     * Both buttons share one weakly-referencing listener: positive cancels the receive session and
     * negative only closes the dialog. It is not cancelable, so only those buttons close it. Entry
     * 1 hides the navigation bar, and nothing is shown once the activity is finishing.
     */
    private void showCancelDialog() {
        cancelDialog = new HideNavigationAlertDialog(this);
        cancelDialog.setMessage(getString(StringResources.cancel_alart_tips));

        CancelDialogClickListener listener = new CancelDialogClickListener(this);
        cancelDialog.setNegativeButton(getResources().getString(StringResources.cancel),
                listener);
        cancelDialog.setPositiveButton(getResources().getString(StringResources.btn_ok), listener);
        cancelDialog.setCancelable(false);
        if (entryType == 1) {
            cancelDialog.setHideNavigation(true);
        }
        if (!isFinishing()) {
            cancelDialog.show();
        }
    }

    /**
     * Places a WelcomeFragment with the "oobe" argument into the welcome container and registers
     * this activity as its DismissListener, so closing it reaches dismiss2.
     * commitAllowingStateLoss lets the commit go through even after instance state has been saved.
     */
    private void showWelcomeFragment() {
        welcomeFragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_welcome", "oobe");
        welcomeFragment.setArguments(bundle);
        welcomeFragment.setListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(ResourceIds.welcome_fragment, welcomeFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void clearRegisterListener() {
        // Init callback.
        registerListener = new ServiceRegisterListener() {
            @Override
            public void onRegistered() {
                if (cloneDataManager != null) {
                    cloneDataManager.register(clientId, service);
                    cloneDataManager.start();
                }
                setActionCallback(ShowQRCodeActivity.this, null);
            }
        };
    }

    /**
     * Cancels notification id 2, the one posted by showWaitingDialog. onResume calls this so the
     * waiting notice disappears once the screen is back, and onDestroy calls it too.
     */
    public void clearNotify2() {
        if (waitingDialog == null) {
            waitingDialog = new BackupNotifyManager(this);
        }
        waitingDialog.cancelNotification(2);
    }

    @Override
    public void setTheme(int resid) {
        // The requested resid is ignored, and the Emui theme is always applied (33947656 is the device
        // framework's copy, package 0x02, absent off the device; cp3_Theme_Emui is the app's own).
        super.setTheme(StyleResources.cp3_Theme_Emui);
    }

    /**
     * Wires the receiver pipeline together. A CloneSupportItemListener that posts to waitHandler
     * becomes clientManager's callback, and cloneDataManager becomes its service. clientManager is
     * whatever getClientManager last created and may be null, hence the check.
     */
    @Override
    public void onServiceBindHook() {
        Logger2.info(TAG, "Set up ui logic.");
        wifiCallbackManager = new CloneSupportItemListener(waitHandler);
        if (clientManager != null) {
            clientManager.setService(cloneDataManager);
            clientManager.setCallback(wifiCallbackManager);
            clientManager.setView(this);
        }
    }

    /**
     * Returns true when it closed the iOS view, so callers treat the key or menu event as handled.
     * It returns false when the Android view was already showing.
     */
    public final boolean dismissIosView() {
        if (iosViewShown) {
            // Return to Android view
            iosConnStub.setVisibility(View.GONE);
            androidConnStub.setVisibility(View.VISIBLE);
            iosViewShown = false;
            return true;
        }
        return false;
    }

    public final void dismissCancelDialog() {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
    }

    public void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new BackupNotifyManager(this);
        }
        waitingText = getStringById(StringResources.clone_wating_receive);
        waitingDialog.sendBackupNotification(2, waitingText);
    }

    /**
     * On tablets and on unfolded foldables the main column is set to six grid columns wide. Folded
     * foldables and phones keep the width from the layout.
     */
    public final void adjustColumnLayout() {
        if (TabletResolver.IS_TABLET || (ClickUtils.isFoldDevice(this) && !ClickUtils.isFoldedState(this))) {
            HwColumnLinearLayout layout = (HwColumnLinearLayout) ViewUtils.findActivityView(this, ResourceIds
                    .main_column_layout);
            layout.getLayoutParams().width = convertDimen(6);
        } else {
            Logger2.info(TAG, "device is phone");
        }
    }

    /**
     * Converts a column count into pixels using the device's column grid and truncates the result
     * to an int.
     */
    public final int convertDimen(int colCount) {
        ColumnCalculator builder = new ColumnCalculator(this);
        return (int) (builder.getColumnWidth(colCount));
    }

    /**
     * Called when storage state changes mid-session. With no agent, or with neither FTP side
     * running, it only shows an error. Otherwise it stops whichever side runs, checking the server
     * before the client, clears that side's state and tells the protocol agent.
     */
    @Override
    public void onSecondaryTextChanged(String secondaryText) {
        Logger2.info(TAG, "Do when sdcard state change.");
        if (cloneProgressUi == null) {
            showErrorDialog("", getResources().getString(StringResources.clone_sdcard_status_changed));
        } else if (cloneProgressUi.isFtpServerRunning()) {
            cloneProgressUi.stopFtpServer();
            cloneProgressUi.clearServerState();
            CloneProtNewPhoneAgent.getInstance().getFtpServerNotice(2);
        } else if (cloneProgressUi.isFtpClientRunning()) {
            cloneProgressUi.stopFtpClient();
            cloneProgressUi.clearClientState();
            CloneProtNewPhoneAgent.getInstance().getFtpClientProgress("usercancel");
        } else {
            showErrorDialog("", getResources().getString(StringResources.clone_sdcard_status_changed));
        }
    }

    /**
     * Does nothing while the mode is unsupported. In split mode the shared config store is created
     * before the inherited handling runs.
     */
    @Override
    public void onHandlerMessage() {
        if (!isModeSupported) {
            return;
        }
        if (isSplitMode()) {
            if (configStore == null) {
                configStore = new ConfigPreferences(this, "config_info");
            }
            configStore.getBoolean("show_agreement_dialog", true);
        }
        super.onHandlerMessage();
    }

    @Override
    public int getScreenOrientation() {
        // FULL_SENSOR lets the screen follow any rotation, and onConfigurationChanged tracks the
        // resulting landscape flag.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    }

    @Override
    public void onButtonClick(int dialogType, View view, int which) {
        super.onButtonClick(dialogType, view, which);
        switch (dialogType) {
            case 502:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Request 105 returns to onActivityResult, which checks default permissions
                    // again and either continues or shows the rationale again.
                    boolean bResult = RuntimePermissionUtils.openAppDetailsSettings(this, 105);
                    if (!bResult) {
                        Logger2.error(TAG, "procRecvReqPosBtn");
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    finish();
                } else {
                    Logger2.info(TAG, "no click dialog button");
                }
                break;
            case 535:
                // The install dialog is marked as closed before the choice is reported, with "1"
                // for positive and "0" for any other button.
                InstallCloneDialog.getInstance(this).setDialogShowing(false);
                Application app = BackupAppManager.getInstance().getApplication();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    BiUtil.reportClickType(app, "1");
                } else {
                    BiUtil.reportClickType(app, "0");
                }
                break;
            case 545:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The required list is captured before settings open, so
                    // sendPermissionCheckResult can later report only denials among the
                    // permissions that were asked about.
                    checkedPermissions = RuntimePermissionUtils.getRequiredPermissions(this, RuntimePermissionUtils.sPermissionType);
                    RuntimePermissionUtils.openAppDetailsSettings(this, 106);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs before super.onCreate so shared singletons start from a known state. It sets the shared
     * int to 2, clears restoreSuccess and drops cached app versions. Market support is marked only
     * when the app-market package reports version code 100500117 or higher.
     */
    public final void initProcessStates() {
        SharedIntState.getInstance().setValue(2);
        DataCache.getInstance().setRestoreSuccess(false);
        boolean isMarketHide = ClickUtils.getVersionCode(this, "com.huawei.appmarket") >= 100500117;
        if (isMarketHide) {
            SpaceCache.getInstance().setMarketSupported(true);
        }
        AppVersionCache.clearCache(this);
    }

    /**
     * Looks up views that exist in both the Android and iOS layouts. showIosConnect calls it again
     * after inflating the iOS stub so the fields point at the new views. In airplane mode the
     * waiting view is replaced by the airplane-mode page.
     */
    public final void initCommonViews() {
        Logger2.info(TAG, "Init common view obj.");
        displayMetrics = UiUtil.getDisplayMetrics2(this);
        waitingView = findViewById(ResourceIds.ll_waiting);
        ScrollView scrollView = (ScrollView) ViewUtils.findActivityView(this, ResourceIds.main_android_qr_view);
        UiUtil.disableDefaultFocusHighlight(scrollView);
        wifiNameIosView = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_generate_wifi_info_ios);
        passwordIosView = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_generate_password_info_ios);
        qrCodeImage = (ImageView) ViewUtils.findActivityView(this, ResourceIds.iv_qrcode);
        airModelView = ViewUtils.findActivityView(this, ResourceIds.air_model_id);
        if (isAirplaneModel) {
            // Display airplane mode page if it opened.
            waitingView.setVisibility(View.GONE);
            airModelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getCustomTitle() {
        return "";
    }

    /**
     * Marks protocol state 1 and cancels the OOBE flow, so the other phone can be connected by
     * hand from the manual settings path.
     */
    public final void onManualConnectClick(View view) {
        BiTranUtil.reportManualConnect(this, false);
        DataCache.getInstance().setProtocolState(1);
        cancelOobe();
    }

    /**
     * Puts the manual-connect link text into a sentence and makes its first occurrence bold and
     * clickable, with the click going to onConnectManually. The formatted string must contain the
     * link text, because its index becomes the start of the span.
     */
    public final void initConnectManuallyText() {
        connectManuallyView = (TextView) ViewUtils.findActivityView(this, ResourceIds.fial_item_to_connectmanually);
        AccessibilityUtils.setDefaultFocus(connectManuallyView);
        String manualText = getString(StringResources.clone_manual_connecting_manually);
        String clickUrl = getString(StringResources.clone_qr_link_fail_new, manualText);
        SpannableString statementSpan = new SpannableString(clickUrl);
        int startIndex = statementSpan.toString().indexOf(manualText);
        statementSpan.setSpan(new ClickableLinkSpan(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectManually();
            }
        }), startIndex, startIndex + manualText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statementSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + manualText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        connectManuallyView.setText(statementSpan);
        // A transparent highlight keeps the text from flashing a selection colour when the link is
        // tapped.
        connectManuallyView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        connectManuallyView.setMovementMethod(new LinkTouchHandler());
    }

    public final void initClickInstallText() {
        clickInstallView = (TextView) ViewUtils.findActivityView(this, ResourceIds.click_install);
        AccessibilityUtils.setDefaultFocus(clickInstallView);
        String noCloneText = getString(StringResources.qr_code_no_clone_link);
        SpannableString clickSpan;
        // Same pattern as the manual link. Tapping the "no clone app" text marks the install
        // dialog as showing before it opens, and onButtonClick case 535 clears that mark.
        clickSpan = new SpannableString(getString(StringResources.qr_code_no_clone_tablet,
                getString(TabletResolver.resolveStringId(StringResources.phone_clone_app_name)), noCloneText));
        int beginIndex = clickSpan.toString().indexOf(noCloneText);
        clickSpan.setSpan(new ClickableLinkSpan(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstallCloneDialog.getInstance(ShowQRCodeActivity.this).setDialogShowing(true);
                InstallCloneDialog.getInstance(ShowQRCodeActivity.this).showDialog(ShowQRCodeActivity.this,
                        hotspotType, ShowQRCodeActivity.this);
            }
        }), beginIndex, beginIndex + noCloneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickSpan.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, beginIndex + noCloneText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickInstallView.setText(clickSpan);
        clickInstallView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        clickInstallView.setMovementMethod(new LinkTouchHandler());
        UiUtil.disableDefaultFocusHighlight(clickInstallView);

        // Hotspot types 2 and 3 also get an iPhone link that switches the screen to the iOS
        // instructions through showIosConnect.
        if (hotspotType == 3 || hotspotType == 2) {
            iosConnectView = (TextView) ViewUtils.findActivityView(this, ResourceIds.ios_connect);
            iosConnectView.setVisibility(View.VISIBLE);
            AccessibilityUtils.setDefaultFocus(iosConnectView);
            String iosConnect = getString(StringResources.qr_code_iphone_link);
            SpannableString statementSpan = new SpannableString(getString(StringResources.qr_code_iphone_device,
                    iosConnect));
            int startIndex = statementSpan.toString().indexOf(iosConnect);
            statementSpan.setSpan(new ClickableLinkSpan(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIosConnect();
                }
            }), startIndex, startIndex + iosConnect.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statementSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + iosConnect.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            iosConnectView.setText(statementSpan);
            iosConnectView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            iosConnectView.setMovementMethod(new LinkTouchHandler());
        }
    }

    @Override
    public void onInitViews() {
        Logger2.info(TAG, "Init data.");
        // Airplane mode ends initialisation here, leaving cloneProgressUi, the managers,
        // handlerThread and localHandler null. Later code checks these before use, and
        // refreshOrShowDialog guards on the same flag.
        isAirplaneModel = queryAirplaneMode();
        Logger2.infoValues(TAG, "isAirplaneModel =", isAirplaneModel);
        if (isAirplaneModel) {
            return;
        }
        registerSimStateReceiver();
        // The agent, the connect operation and the clone manager all share waitHandler, while
        // localHandler runs on the new background thread.
        cloneProgressUi = createNewPhoneAgent(this, waitHandler, false);
        cloneDataManager = new ConnectOperation();
        cloneManager = new StartCloneManager(waitHandler);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        localHandler = new LocalMessageHandler(handlerThread.getLooper());
        // The encryption manager is reset before it is initialised, so no keys from an earlier
        // session carry over. From the setup wizard (entry type 5) this session's Bluetooth bind
        // runs while this screen opens and may already have switched encryption on: it stays.
        if (entryType != 5) {
            UpperEncryptManager.getInstance().reset();
            UpperEncryptManager.getInstance().init();
        }
        // The negotiated protocol version starts at 0 for every new screen.
        DataCache.getInstance().setProtocolVersion(0);
    }

    /**
     * Makes new manual credentials: a random code saved as "device_icon", an SSID built from the
     * account name and that code, and a 12-character password. These go into ConnectDataCache.
     * Pending 1824 messages are dropped and the hotspot is restarted, then the same SSID and
     * password are drawn as a QR code and shown in the manual dialog.
     */
    public final void onConnectManually() {
        Logger2.info(TAG, "click connectmanually");
        ConfigPreferences configPreferences = new NamedPrefs(this,
                "deviceInfo");
        clientPassword = RandomCodeUtil.generateRandomCode();
        configPreferences.putString("device_icon", clientPassword);
        String clientSsid = CloneUiUtil.buildWifiName(clientAccount, clientPassword);
        String password = RandomStringUtil.generate(12);
        ConnectDataCache.getInstance().setPassword(password);
        ConnectDataCache.getInstance().setSsid(clientSsid);
        waitHandler.removeMessages(1824);
        if (cloneManager != null) {
            cloneManager.reset();
            hotspotSwitching = true;
            hotspotSwitch = true;
            // The two flags are set before startHotspot so the restart is seen as a deliberate
            // switch.
            cloneManager.startHotspot(1, 0);
        }
        refreshWifiInfo(clientSsid, password);
        showManualDialog(clientSsid, password);
    }

    /**
     * Entry 1 lets showSelectLayout choose between the OOBE layout and the title. Other entries
     * hide the OOBE layout and show the title, which names the tablet or phone app.
     */
    public final void initConnectTitle() {
        TextView connectTitle = (TextView) ViewUtils.findActivityView(this, ResourceIds.connect_data_title);
        if (entryType == 1) {
            showSelectLayout(oobeAndroidLayout, connectTitle);
        } else {
            oobeAndroidLayout.setVisibility(View.GONE);
            connectTitle.setVisibility(View.VISIBLE);
        }
        String phoneCloneName;
        if (TabletResolver.IS_TABLET) {
            phoneCloneName = getString(StringResources.phone_clone_app_name_tablet);
        } else {
            phoneCloneName = getString(StringResources.phone_clone_app_name);
        }
        String bindText = ResourceUtil.getFormattedStringById(this,
                StringResources.clone_qr_above_oldphone, phoneCloneName);
        scanCodeConnectView.setText(bindText);
    }

    @Override
    public MessageDispatcher getClientManager() {
        // Each call replaces clientManager with a new handler. onServiceBindHook configures
        // whichever one was created last.
        clientManager = new ConnectRespondHandler();
        return clientManager;
    }

    /**
     * Reads hotspotType and entryType from the extras, with 0 mapped to 3. The entry type is
     * recorded in the caches and in "deviceInfo" preferences for other activities. It then sets up
     * the action bar. Finally, the intelligent action or the "WelcomeActivity" key forces hotspot
     * type 1 and entry 4 and saves them again, overriding the extras.
     */
    @Override
    public void initLayout() {
        Logger2.info(TAG, "Start init title view.");
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            hotspotType = BundleUtils.getInt(bundle, "choose_phone_type");
            entryType = BundleUtils.getInt(bundle, "entry_type");
            // Fall back to the default entry type when none is given.
            if (entryType == 0) {
                entryType = 3;
            }
            pendingText = BundleUtils.getString(bundle, "entrance_level");
            ConnectDataCache.getInstance().setPhoneType(hotspotType);
            DataCache.getInstance().setRecordCount(entryType);
            // save entry type to sp file for other activity do something.
            ConfigPreferences configPreferences = new NamedPrefs(this,
                    "deviceInfo");
            configPreferences.putInt("entry_type", entryType);
            Logger2.infoValues(TAG, "entry type is ", entryType);
        }
        actionBar = getActionBar();
        if (actionBar != null) {
            titleBarHelper = new ActionBarHelper(actionBar, this);
            String title = getCustomTitle();
            actionBar.show();
            // The platform home-as-up arrow is used on that widget version. Otherwise a custom
            // back icon goes in the title bar with this activity as its click listener.
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                        ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                Drawable oriDrawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                titleBarHelper.setStartIcon(true, oriDrawable, this);
            }
            titleBarHelper.setTitle(title);
        }
        Logger2.info(TAG, "Init title view finished.");

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        final String key = IntentHelper.getStringExtra(intent, "key_welcome");
        // This check comes after the extras are read, so it overrides whatever entry type they
        // carried.
        if ("com.brarodor.android.clone.action.receive.show.intelligent".equals(action)
                || "WelcomeActivity".equals(key)) {
            hotspotType = 1;
            entryType = 4;
            ConnectDataCache.getInstance().setPhoneType(hotspotType);
            DataCache.getInstance().setRecordCount(entryType);
            // save entry type to sp file for other activity do something.
            NamedPrefs dataCache = new NamedPrefs(this,
                    "deviceInfo");
            dataCache.putInt("entry_type", entryType);
            Logger2.infoValues(TAG, "entry type is ", entryType);
        }
    }

    @Override
    public void initData() {
        Logger2.info(TAG, "Start initView.");
        // Builds the receive screen. The Android stub layout is chosen for tablet, unfolded
        // foldable or phone and inflated, then the link texts are set up and the view fields are
        // found. The ten-minute timeout starts here. Entries 1 and 2 do not refresh the QR code
        // here; their permission chain reaches refreshOrShowDialog through checkOtherPermissions.
        setContentView(LayoutIds.clone_receive_wait_conn_all);
        RingUtil.adjustMarginById(this, ResourceIds.clone_receive_layout);
        cloneReceiveLayout = (FrameLayout) ViewUtils.findActivityView(this, ResourceIds.clone_receive_layout);
        welcomeFragmentLayout = (FrameLayout) ViewUtils.findActivityView(this, ResourceIds.welcome_fragment);
        BiUtil.reportEntryType(this, entryType + "  OldPhone");
        if (entryType == 1 || entryType == 2) {
            BiUtil.reportModelSetup(this);
        }
        ConnectDataCache.getInstance().setPhoneType(hotspotType);
        androidConnStub = (ViewStub) ViewUtils.findActivityView(this, ResourceIds.clone_receive_conn_android);
        if (TabletResolver.IS_TABLET) {
            androidConnStub.setLayoutResource(LayoutIds.clone_receive_wait_conn_android_pad);
        } else if (ClickUtils.isFoldDevice(this) && !ClickUtils.isFoldedState(this)) {
            androidConnStub.setLayoutResource(LayoutIds.clone_receive_wait_conn_android_fold);
        } else {
            androidConnStub.setLayoutResource(LayoutIds.clone_receive_wait_conn_android);
        }
        androidConnStub.inflate();
        initCommonViews();
        initConnectManuallyText();
        initClickInstallText();
        qrCodeImage = (ImageView) ViewUtils.findActivityView(this, ResourceIds.iv_qrcode);
        qrLayout = ViewUtils.findActivityView(this, ResourceIds.qr_layout);
        downloadInstallView = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_download_install);
        scanCodeConnectView = (TextView) ViewUtils.findActivityView(this, ResourceIds.scan_code_connect);
        oobeAndroidLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.oobe_android_layout);
        initConnectTitle();
        startTimeoutTimer();
        progressBar = (ProgressBar) ViewUtils.findActivityView(this, ResourceIds.storage_detail_progress);
        // With mobile data on, the scan dialog appears first, so the spinner stays hidden until
        // refreshQrCode shows it.
        if (MobileDataUtil.isMobileDataEnabled(this)) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        if (entryType != 1 && entryType != 2) {
            refreshOrShowDialog();
        }
        adjustColumnLayout();
        Logger2.info(TAG, "Init view finished.");
    }

    @Override
    public void hideConnectDialog() {
        if (manualConnectDialog != null) {
            manualConnectDialog.dismissDialog();
        }
    }

    /**
     * Shows the manual-connection credentials. The back key closes the dialog, and returning false
     * leaves the key event unconsumed.
     */
    public final void showManualDialog(String clientSsid, String password) {
        manualConnectDialog = new ConnectManuallyDialog(this, clientSsid, password);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (dialog == null) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        };
        manualConnectDialog.setKeyListener(keyListener);
        manualConnectDialog.showDialog();
    }

    /**
     * Warns about mobile data before the QR code appears. Closing the dialog draws the code and
     * starts the boot service. The back key instead sets exitRequested before dismissing, and that
     * order makes the dismiss listener skip the refresh, then the activity finishes.
     */
    public final void showScanDialog() {
        scanDialog = new MobileDataTipDialog(this);
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!exitRequested) {
                    refreshQrCode();
                    startBootLogicService();
                }
            }
        };
        scanDialog.setDismissListener(dismissListener);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (dialog == null) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitRequested = true;
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        };
        scanDialog.setKeyListener(keyListener);
        scanDialog.showTip();
    }

    /**
     * Airplane mode draws nothing. With mobile data on, the warning dialog is shown and its
     * dismissal draws the code; otherwise the code is drawn at once.
     */
    public final void refreshOrShowDialog() {
        if (isAirplaneModel) {
            return;
        }
        if (MobileDataUtil.isMobileDataEnabled(this)) {
            showScanDialog();
        } else {
            refreshQrCode();
        }
    }

    /**
     * The account name comes from "deviceInfo" and falls back to the device model, and a new
     * random code is saved and cached as the version name. Entry 5 uses a P2P group and the
     * fast-clone manager. Other entries build a hotspot SSID and a 16-character password. Either
     * way 1825 is then posted to localHandler, which onInitViews must have created.
     */
    public final void refreshQrCode() {
        Logger2.info(TAG, "refreshQrCode.");
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        ConfigPreferences configPreferences =
                new NamedPrefs(this, "deviceInfo");
        clientAccount = configPreferences.getString("device_name", Build.MODEL);
        clientPassword = RandomCodeUtil.generateRandomCode();
        configPreferences.putString("device_icon", clientPassword);
        DataCache.getInstance().setVersionName(clientPassword);
        if (entryType == 5) {
            DataCache.getInstance().setProtocolState(-1);
            refreshP2pInfo();
            OobeFastCloneManager.getInstance().start(cloneManager);
            BiTranUtil.reportOobeBleEntry(this);
        } else {
            String ssid = CloneUiUtil.buildWifiName(clientAccount, clientPassword);
            String password = RandomStringUtil.generate(16);
            ConnectDataCache.getInstance().setPassword(password);
            ConnectDataCache.getInstance().setSsid(ssid);
            refreshWifiInfo(ssid, password);
        }
        localHandler.sendEmptyMessage(1825);
    }

    /**
     * Sets a new 16-character P2P passphrase and creates the group. It schedules 1828 on
     * localHandler after 120000 ms (two minutes) and draws a QR code from the passphrase. Then it
     * brightens the screen, swaps the waiting view for the QR view with an 800 ms fade-in, and
     * replaces the text below with the scan tip.
     */
    public final void refreshP2pInfo() {
        Logger2.info(TAG, "Start refresh p2p info on new phone.");
        View linearLayout = findViewById(ResourceIds.clone_receive_layout);
        linearLayout.setBackgroundColor(ColorRes.hw_hos_back);
        String p2pPwd = RandomStringUtil.generate(16);
        P2pGroupManager.getInstance().setPassphrase(p2pPwd);
        ConnectDataCache.getInstance().setPassword(p2pPwd);
        P2pGroupManager.getInstance().createGroup();
        localHandler.sendEmptyMessageDelayed(1828, 120000L);

        String ssidQR = CloneUiUtil.buildP2pQrContent(p2pPwd);
        if (qrCodeImage != null) {
            // The code is square, with the image's layout width used for both sides.
            int layoutSize = qrCodeImage.getLayoutParams().width;
            QrCodeGenerator zxi = new QrCodeGenerator();
            zxi.generate(ssidQR, null, layoutSize, layoutSize, qrCodeImage);
        }
        startBrightnessAnim();
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
        if (qrLayout != null) {
            qrLayout.setVisibility(View.VISIBLE);
        }
        if (qrCodeImage != null) {
            qrCodeImage.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(qrCodeImage, "alpha", 0f, 1f);
            animator.setDuration(QR_ANIMATION_DURATION);
            animator.start();
        }
        showQrScanTip();
        Logger2.info(TAG, "Refresh wifi info on new phone done.");
    }

    /**
     * Draws the hotspot QR code and shows the same SSID and password as text for manual or iOS
     * entry. The password is grouped in fours: "abcdefghijklmnop" becomes "abcd efgh ijkl mnop "
     * with a trailing space, and 12 characters give three groups.
     */
    public void refreshWifiInfo(String ssid, String password) {
        Logger2.info(TAG, "Start refresh wifi info on new phone.");
        // buildQrContent chooses the encoding, so the QR format depends on display and UI settings
        // as well as on the credentials.
        String ssidQR = buildQrContent(ssid, password);
        if (qrCodeImage != null) {
            int layoutSize = qrCodeImage.getLayoutParams().width;
            QrCodeGenerator zxi = new QrCodeGenerator();
            zxi.generate(ssidQR, null, layoutSize, layoutSize, qrCodeImage);
        }
        startBrightnessAnim();
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
        if (qrLayout != null) {
            qrLayout.setVisibility(View.VISIBLE);
        }
        if (qrCodeImage != null) {
            qrCodeImage.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(qrCodeImage, "alpha", 0f, 1f);
            animator.setDuration(QR_ANIMATION_DURATION);
            animator.start();
        }
        if (wifiNameIosView != null) {
            wifiNameIosView.setText(ssid);
            wifiNameIosView.setVisibility(View.VISIBLE);
        }
        if (passwordIosView != null) {
            String passwordText = password.replaceAll("(.{4})", "$1 ");
            passwordIosView.setText(passwordText);
            passwordIosView.setVisibility(View.VISIBLE);
        }
        Logger2.info(TAG, "Refresh wifi info on new phone done.");
    }

    /**
     * The system brightness (0–255) is scaled to 0–1, so 102 gives 0.4. The update listener writes
     * the interpolated fraction as window brightness only while it lies strictly between that
     * start value and 0.6. With a start of 0.4 the window rises toward just under 0.6; at 0.6 or
     * above nothing is written. Any failure is logged and the brightness is left as it was.
     */
    public final void startBrightnessAnim() {
        try {
            final float brightness =
                    Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS) / 255f;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getWindow(),
                    "brightness", brightness, 1.0f);
            ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator curAnimator) {
                    if (curAnimator == null) {
                        return;
                    }
                    // The duration is set from inside the listener, so it applies only once
                    // updates arrive.
                    curAnimator.setDuration(QR_ANIMATION_TIMEOUT);
                    float value = (float) curAnimator.getAnimatedFraction();
                    if (value > brightness && value < BRIGHTNESS_THRESHOLD) {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = value;
                        getWindow().setAttributes(lp);
                    }
                }
            };
            objectAnimator.addUpdateListener(listener);
            objectAnimator.start();
        } catch (Settings.SettingNotFoundException e) {
            Logger2.warn(TAG, "startBrightnessAnim SettingNotFoundException");
        } catch (IllegalArgumentException | IllegalStateException e) {
            Logger2.warn(TAG, "startBrightnessAnim IllegalException");
        } catch (Exception e) {
            Logger2.warn(TAG, "startBrightnessAnim Exception");
        }
    }

    /**
     * Hides the credential text and swaps the install link for a "waiting to be scanned" message.
     * It hides the bottom system UI and shows a scan tip whose manual-settings text is a link to
     * onManualConnectClick. clickInstallView is dereferenced without a check, so
     * initClickInstallText must have run.
     */
    public final void showQrScanTip() {
        if (wifiNameIosView != null) {
            wifiNameIosView.setVisibility(View.GONE);
        }
        if (passwordIosView != null) {
            passwordIosView.setVisibility(View.GONE);
        }
        if (downloadInstallView != null) {
            clickInstallView.setVisibility(View.GONE);
            downloadInstallView.setVisibility(View.VISIBLE);
            downloadInstallView.setText(getString(StringResources.wait_be_scanned));
        }
        ViewUtil.hideBottomUiMenu(getWindow());
        TextView qrScanTipView = (TextView) ViewUtils.findActivityView(this, ResourceIds.oobe_qr_tip);
        qrScanTipView.setVisibility(View.VISIBLE);
        String manualConn = getString(StringResources.manual_setting);
        final String content = getString(StringResources.qr_scan_fail, manualConn);
        SpannableString statementSpan = new SpannableString(content);
        // Unlike the other link setups, the span is added only when the link text is found; the
        // last occurrence is used.
        int index = content.lastIndexOf(manualConn);
        if (index >= 0) {
            statementSpan.setSpan(new ClickableLinkSpan(this,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onManualConnectClick(v);
                                }
                            }),
                    index, index + manualConn.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        qrScanTipView.setText(statementSpan);
        qrScanTipView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        qrScanTipView.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * The SIM receiver is asked to close its own dialog, as well as the scan dialog's release.
     */
    private void releaseDialogs() {
        if (scanDialog != null) {
            scanDialog.release();
        }
        if (simStateReceiver != null) {
            simStateReceiver.dismissDialog();
        }
    }

    /**
     * Clamps at zero because a single instance may be counted down by both finish and onDestroy.
     */
    private static void decrementActivityCount() {
        if (activityCount > 0) {
            activityCount--;
        }
    }

    @Override
    public void finish() {
        // BLE advertising is stopped before the inherited finish runs; the action bar style is
        // applied afterwards.
        stopPendingBleAdvertise();
        Logger2.info(TAG, "life_cycle:ShowQRCodeActivity finished.");
        decrementActivityCount();
        super.finish();
        final int mentionStyle = 2;
        ActionBarStyler styler = new ActionBarStyler(this);
        styler.applyStyle(mentionStyle);
    }

    private static void incrementActivityCount() {
        activityCount++;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            skipClientInfo = true;
            ConnectDataCache.getInstance().setWaitingConnect(false);
            hotspotSwitching = false;
            showWaitSelectView();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dismissAlertDialog();
        } else {
            Logger2.info(TAG, "no click dialog button");
        }
    }

    /**
     * Inflates the iOS stub on first use. A second inflate throws, so later calls only make the
     * stub visible again. Common views are looked up again inside it, the phone type is set to 2
     * and the hotspot is restarted. The SSID and password last stored in ConnectDataCache are then
     * shown, with the password grouped in fours.
     */
    public final void showIosConnect() {
        if (iosConnStub == null) {
            iosConnStub = (ViewStub) ViewUtils.findActivityView(this, ResourceIds.clone_receive_conn_ios);
        }
        try {
            iosConnStub.inflate();
        } catch (IllegalArgumentException | IllegalStateException exp) {
            iosConnStub.setVisibility(View.VISIBLE);
        }
        iosViewShown = true;
        if (androidConnStub != null) {
            androidConnStub.setVisibility(View.GONE);
        }
        initCommonViews();
        String tip = getResources().getString(StringResources.qr_code_set_device, getWifiOrWlanName());
        TextView textView = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_generate_code_ios);
        if (textView != null) {
            textView.setText(tip);
            textView.setFocusable(true);
            UiUtil.disableDefaultFocusHighlight(textView);
        }
        ConnectDataCache.getInstance().setPhoneType(2);
        if (cloneManager != null) {
            cloneManager.reset();
            hotspotSwitching = true;
            hotspotSwitch = true;
            cloneManager.startHotspot(1, 0);
        }
        // show ios view
        if (wifiNameIosView != null) {
            wifiNameIosView.setText(ConnectDataCache.getInstance().getSsid());
            wifiNameIosView.setVisibility(View.VISIBLE);
        }
        if (passwordIosView != null) {
            // ConnectDataCache must already hold a password, which an earlier refresh or manual
            // connect stores.
            String pwd = ConnectDataCache.getInstance().getPassword().replaceAll("(.{4})", "$1 ");
            passwordIosView.setText(pwd);
            passwordIosView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is set before registering so onDestroy will unregister. registerReceiver returns
     * the last matching sticky broadcast, so null only means none was pending.
     */
    public final void registerSimStateReceiver() {
        Logger2.info(TAG, "Register SimState receive");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        receiverRegistered = true;
        Intent intent = registerReceiver(this.simStateReceiver, filter);
        if (intent == null) {
            Logger2.error(TAG, "Register SimState receive failed,result is null");
        }
    }

    /**
     * The last permission step: if the app cannot write system settings, that settings screen
     * opens. Otherwise the boot logic service starts and the QR code or the mobile-data warning is
     * shown.
     */
    public final void checkOtherPermissions() {
        Logger2.info(TAG, "Check other permissions of the receiver.");
        if (!RuntimePermissionUtils.WriteSettingsUtils.canWriteSettings(this)) {
            RuntimePermissionUtils.WriteSettingsUtils.openWriteSettingsScreen(this);
        } else {
            startBootLogicService();
            refreshOrShowDialog();
        }
    }

    /**
     * Permission group 2 must be fully granted and no Bluetooth request may be pending. If either
     * fails, everything is requested with code 103, and onRequestPermissionsResult carries the
     * chain on.
     */
    public final void checkReceivePermissions() {
        if (!RuntimePermissionUtils.checkAllPermissions(this, 2)
                || RuntimePermissionUtils.needsBluetoothRequest()) {
            int requestMode = 103;
            RuntimePermissionUtils.requestAllPermissions(this, requestMode);
        } else {
            checkOtherPermissions();
        }
    }

    /**
     * Entry 1 gets a fixed message for the device type. Other entries get a titled rationale that
     * names each ungranted permission, and nothing is shown when that list is empty or no
     * rationale string matches it.
     */
    public final void showRequirePermissionDialog() {
        String permissionStatement;
        Logger2.info(TAG, "showRequirePermissionDialog");
        permissionDialog = new HideNavigationAlertDialog(this);
        if (entryType == 1) {
            permissionDialog.setTitle("");
            if (TabletResolver.IS_TABLET) {
                permissionDialog.setMessage(Html.fromHtml(getString(StringResources
                        .clone_deny_permissions_tablet)));
            } else {
                permissionDialog.setMessage(Html.fromHtml(getString(StringResources
                        .clone_deny_permissions_phone)));
            }
            showPermissionDialog();
        } else {
            // Labels of the permissions still ungranted after the last checkAllPermissions call.
            String[] permissions = PermissionUtil.getUngrantedPermissionNames(this,
                    RuntimePermissionUtils.getUngrantedPermissions());
            if (permissions.length <= 0) {
                Logger2.errorValues(TAG, "showRequirePermissionDialog permission is error,", permissions.length);
                return;
            }
            permissionDialog.setTitle(getString(StringResources.clone_authority_statement));
            int rationalePermission = PermissionUtil.getPermissionStringId(this, permissions);
            if (rationalePermission != 0) {
                // The array is passed as varargs, so each permission label fills one placeholder
                // of the format.
                permissionStatement = getString(rationalePermission, permissions);
                permissionDialog.setMessage(permissionStatement);
                showPermissionDialog();
            } else {
                Logger2.errorValues(TAG, "showRequirePermissionDialog permissionStringId is error,",
                        rationalePermission);
            }
        }
    }

    public final void showPermissionDialog() {
        // Only the OOBE entry (1) hides the navigation bar under the dialog.
        permissionDialog.onFlagChanged(entryType);
        permissionDialog.setCancelable(false);
        // Only a negative "know" button is added, so pressing it finishes the activity through the
        // listener.
        PermissionDialogClickListener listener = new PermissionDialogClickListener(this);
        permissionDialog.setNegativeButton(getString(StringResources.know_btn), listener);
        if (permissionDialog.getWindow() != null) {
            // With bottom gravity, y raises the dialog 200 pixels above the bottom edge.
            permissionDialog.getWindow().setGravity(Gravity.BOTTOM);
            final int size = 200;
            WindowManager.LayoutParams layoutParams = permissionDialog.getWindow().getAttributes();
            layoutParams.y = size;
            permissionDialog.getWindow().setAttributes(layoutParams);
        }

        if (!isFinishing()) {
            permissionDialog.show();
        }
    }

    /**
     * These static helpers expose private state and actions to callers that hold only an instance
     * reference.
     */
    public static int getClientId(ShowQRCodeActivity clientActivity) {
        return clientActivity.clientId;
    }

    public static IRemoteService getRemoteService(ShowQRCodeActivity clientActivity) {
        return clientActivity.service;
    }

    public static void triggerUpdate(ShowQRCodeActivity clientActivity) {
        clientActivity.startBootLogicService();
    }

    /**
     * Replaces the pending register listener and returns the value passed in.
     * clearRegisterListener's callback passes null to drop itself.
     */
    public static ServiceRegisterListener setActionCallback(ShowQRCodeActivity clientActivity,
            ServiceRegisterListener remoteCallback) {
        clientActivity.registerListener = remoteCallback;
        return remoteCallback;
    }

    public static Double getBrightnessThreshold() {
        return BRIGHTNESS_THRESHOLD;
    }

    public static void startManualConnect(ShowQRCodeActivity clientActivity) {
        clientActivity.onConnectManually();
    }

    public static void showIosConnectView(ShowQRCodeActivity clientActivity) {
        clientActivity.showIosConnect();
    }

    public static boolean isExitRequested(ShowQRCodeActivity clientActivity) {
        return clientActivity.exitRequested;
    }

    public static boolean setExitRequested(ShowQRCodeActivity clientActivity, boolean exitRequested) {
        clientActivity.exitRequested = exitRequested;
        return exitRequested;
    }

    public static void refreshQrCodeAction(ShowQRCodeActivity clientActivity) {
        clientActivity.refreshQrCode();
    }

    /**
     * Holds the activity weakly so the dialog does not keep it alive. Nothing happens once the
     * activity has been collected. -2 is the platform value of BUTTON_NEGATIVE, so negative only
     * closes the dialog and positive cancels the session.
     */
    public static class CancelDialogClickListener implements DialogInterface.OnClickListener {
        public WeakReference<ShowQRCodeActivity> activityRef;

        public CancelDialogClickListener(ShowQRCodeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final int numTwo = -2;
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ShowQRCodeActivity activity = activityRef.get();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.cancelNewPhone();
            } else if (which == numTwo) {
                // negative
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else {
                Logger2.info(TAG, "no click on the dialog button");
            }
        }
    }

    /**
     * An inner class: the weak reference serves the settings button, but the negative button
     * finishes the enclosing instance directly.
     */
    public class PermissionDialogClickListener implements DialogInterface.OnClickListener {
        public WeakReference<ShowQRCodeActivity> activityRef;

        public PermissionDialogClickListener(ShowQRCodeActivity showQRCodeActivity) {
            this.activityRef = new WeakReference<>(showQRCodeActivity);
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ShowQRCodeActivity activity = activityRef.get();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Code 105 brings the result back to onActivityResult for another check.
                boolean bResult = RuntimePermissionUtils.openAppDetailsSettings(activity, 105);
                if (!bResult) {
                    Logger2.error(TAG, "procRecvReqPosBtn");
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                ShowQRCodeActivity.this.finish();
            } else {
                Logger2.info(TAG, "no click dialog button");
            }
        }
    }

    /**
     * Checks default permissions again, then keeps the denials that are still required and, when a
     * snapshot exists, among those checked before settings opened. The result is sent to the other
     * phone as labels each followed by "#": {A, B} gives "A#B#" and none gives "". Order follows
     * the HashSet, so it is unspecified.
     */
    private void sendPermissionCheckResult() {
        RuntimePermissionUtils.checkDefaultPermissions(this);
        String[] arrays = RuntimePermissionUtils.getRequiredPermissions(this, RuntimePermissionUtils.sPermissionType);
        // Denied: the permissions checked before settings opened that are still required and ungranted.
        Set<String> deniedPermissions = new HashSet<>(Arrays.asList(RuntimePermissionUtils.getUngrantedPermissions()));
        deniedPermissions.retainAll(Arrays.asList(arrays));
        if (checkedPermissions != null) {
            deniedPermissions.retainAll(Arrays.asList(checkedPermissions));
        }
        StringBuilder permissionBuilder = new StringBuilder();
        if (EmptyChecks.isNotEmpty(deniedPermissions)) {
            for (String permission : deniedPermissions) {
                permissionBuilder.append(permission);
                permissionBuilder.append("#");
            }
        }
        CloneProtNewPhoneAgent.getInstance().sendNewPhoneCheckResult(permissionBuilder.toString());
        RuntimePermissionUtils.setSettingsPending(false);
    }

    /**
     * Any non-zero AIRPLANE_MODE_ON value counts as on, and a read failure counts as off.
     */
    public final boolean queryAirplaneMode() {
        boolean isAirModel = false;
        try {
            int modelValue = Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
            if (modelValue != 0) {
                isAirModel = true;
            }
        } catch (SecurityException exp) {
            Logger2.error(TAG, "secure SecurityException when get isAirplaneModel.");
        } catch (IllegalArgumentException | IllegalStateException exp) {
            Logger2.error(TAG, "Illegal SecurityException when get isAirplaneModel.");
        } catch (Exception exp) {
            Logger2.error(TAG, "Exception when get isAirplaneModel.");
        }
        return isAirModel;
    }

    /**
     * The first matching format wins: the privacy format when the DPI override is on, then the
     * alternate format, then the standard one. Hotspot type 1 and every other type share that last
     * builder.
     */
    public final String buildQrContent(String ssid, String password) {
        if (isDpiOverride()) {
            return CloneUiUtil.buildSsidPwdPrivacyQr(ssid, password);
        } else if (UiUtils.useAlternateQrFormat()) {
            return CloneUiUtil.buildSsidPwdCodeQr(ssid, password);
        } else if (hotspotType == 1) {
            return CloneUiUtil.buildSsidPwdQr(ssid, password);
        } else {
            return CloneUiUtil.buildSsidPwdQr(ssid, password);
        }
    }

    /**
     * Clears the hidden, debug, re-create and scanning flags, and re-enables 160 MHz Wi-Fi without
     * choosing it, so a new receive session starts clean.
     */
    public final void resetNewPhoneStates() {
        DataCache.getInstance().setHidden(false);
        DataCache.getInstance().setDebugMode(false);
        NewPhoneExecuteActivity.setReCreating(false);
        ConnectDataCache.getInstance().setScanning(false);
        ConnectDataCache.getInstance().setWifi160Enabled(true);
        ConnectDataCache.getInstance().setUseWifi160(false);
    }

    public final void handleIntentAction(String action, String key) {
        // On the intelligent entrance 1114 is posted and brightnessOverridden is set, but only
        // when localHandler already exists.
        if ("com.brarodor.android.clone.action.receive.show.intelligent".equals(action)
                || "WelcomeActivity".equals(key)) {
            entryType = 4;
            if (localHandler != null) {
                localHandler.sendEmptyMessage(1114);
                brightnessOverridden = true;
            }
        }
    }

    /**
     * Entry 5 never shows the agreement. Other entries show it on first use, when the flag is
     * unset or still true, or when any group-2 permission, the write-settings right or the
     * mobile-data reminder is outstanding.
     */
    private boolean shouldShowAgreement() {
        if (configStore == null) {
            configStore = new ConfigPreferences(this, "config_info");
        }
        boolean isFirstUse = configStore.getBoolean("show_agreement_dialog", true);
        boolean needsPermission = !RuntimePermissionUtils.checkAllPermissions(this, 2)
                || !RuntimePermissionUtils.WriteSettingsUtils.canWriteSettings(this)
                || MobileDataUtil.shouldRemindMobileData();
        if (entryType == 5) {
            return false;
        }
        return isFirstUse || needsPermission;
    }

    /**
     * Factory for the progress agent, kept as a method so another class can supply its own.
     * onInitViews passes false.
     */
    public QuavaLixManager createNewPhoneAgent(Context context, Handler handler, boolean isSplit) {
        return new QuavaLixManager(context, handler, isSplit);
    }

    /**
     * Called when the welcome fragment closes: hides its container and shows the action bar and
     * the receive layout that onCreate made invisible. It then starts the permission chain that
     * initEntranceState held back.
     */
    @Override
    public void dismiss2() {
        if (welcomeFragmentLayout != null) {
            welcomeFragmentLayout.setVisibility(View.GONE);
        }
        if (actionBar != null) {
            actionBar.show();
        }
        if (cloneReceiveLayout != null) {
            cloneReceiveLayout.setVisibility(View.VISIBLE);
        }
        checkReceivePermissions();
    }

    /**
     * Hands permission group 2 to the welcome screen and finishes this one. finish lowers the
     * instance count, which onCreate has not yet raised on this path.
     */
    public final void startWelcomeActivity() {
        final int permissionGroup = 2;
        Intent permIntent = new Intent(this, WelcomeActivity.class);
        permIntent.putExtra("permissionGroup", permissionGroup);
        SafeActivityUtils.startActivitySafely(this, permIntent, "ShowQRCodeActivity");
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The intelligent entry is set before super.onCreate as well, so anything the base class
        // does during creation already sees entry 4.
        initProcessStates();
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String key = IntentHelper.getStringExtra(intent, "key_welcome");
            if ("com.brarodor.android.clone.action.receive.show.intelligent".equals(action)
                    || "WelcomeActivity".equals(key)) {
                entryType = 4;
            }
        }
        super.onCreate(bundle);
        // Read straight from the intent with a -1 default, so the 0-to-3 fallback and the entry-4
        // override do not affect this check.
        int intentEntryType = IntentHelper.getIntExtra(intent, "entry_type", -1);
        boolean isRepeatFromWelcome = DataCache.getInstance().isFullBackupRequired();
        if (intentEntryType == 1) {
            boolean isSupportHide = isHiDiskTermsSupported();
            Logger2.infoValues(TAG, "isSupportHide : ", isSupportHide, ", isRepeatFromWelcome : ",
                    isRepeatFromWelcome);
            // INVISIBLE keeps the receive layout's space while the fragment covers it. Setting
            // restoreSuccess makes initEntranceState skip its permission check until dismiss2.
            if (!isRepeatFromWelcome && isSupportHide) {
                if (cloneReceiveLayout != null) {
                    cloneReceiveLayout.setVisibility(View.INVISIBLE);
                }
                DataCache.getInstance().setRestoreSuccess(true);
                DataCache.getInstance().setSdcardMounted(true);
                showWelcomeFragment();
            }
        }
        if (intent != null && entryType != 5) {
            String action = intent.getAction();
            // On the intelligent action the default permissions are checked again, unless a
            // permission result was already handled. If the agreement is due, the screen goes to
            // the welcome activity and returns before the count is raised and entry state is
            // built.
            if ("com.brarodor.android.clone.action.receive.show.intelligent".equals(action)) {
                if (!permissionStateRefreshed) {
                    RuntimePermissionUtils.checkDefaultPermissions(this);
                }
                if (shouldShowAgreement()) {
                    startWelcomeActivity();
                    return;
                }
            }
            handleIntentAction(action, IntentHelper.getStringExtra(intent, "key_welcome"));
        }
        // State is reset before the count is raised and entry state is built, so initEntranceState
        // runs on clean flags.
        resetNewPhoneStates();
        incrementActivityCount();
        initEntranceState();
    }

    @Override
    public void onResume() {
        Logger2.info(TAG, "life_cycle:onResume");
        super.onResume();
        clearNotify2();
    }

    @Override
    public void onPause() {
        Logger2.info(TAG, "life_cycle:onPause");
        super.onPause();
        // The clone manager is released as soon as finishing is known. onDestroy releases it
        // again.
        if (isFinishing()) {
            releaseCloneManager();
        }
    }

    @Override
    public void onStop() {
        Logger2.info(TAG, "life_cycle:onStop");
        // The waiting notification is posted only when a reconnect is pending, student mode is
        // off, the screen is not exiting and no clone page is on top.
        boolean showNotify = !BaseActivity.isStudentModeSet() && !isExiting;
        if (reconnectRequested && showNotify && !isClonePageOnTop()) {
            showWaitingDialog();
        }
        ClickUtils.recordStoppedActivity(this, getComponentName().getClassName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        ConnectDataCache.getInstance().setWaitingConnect(false);
        DataCache.getInstance().setSdcardMounted(false);
        dismissProgressDialog();
        dismissAlertDialog();
        dismissCancelDialog();
        DialogHelper.dismissDialog(this);
        if (Logger2.isLoggable()) {
            Logger2.info(TAG, "life_cycle:onDestroy");
        }
        activityFinishing = false;
        releaseCloneManager();
        // The timer is cancelled before waitHandler is cleared, because the timeout task
        // dereferences waitHandler when it fires.
        if (timer != null) {
            timer.cancel();
        }
        releaseDialogs();
        // waitHandler is set to null after its queue is cleared, so later callers must check it for
        // null.
        if (waitHandler != null) {
            waitHandler.removeCallbacksAndMessages(null);
            waitHandler = null;
        }
        if (localHandler != null) {
            localHandler.removeCallbacksAndMessages(null);
        }
        Logger2.error(TAG, "onDestroy clearNotify");
        clearNotify2();
        if (receiverRegistered) {
            // Unregistered only when the flag shows it was registered.
            unregisterReceiver(simStateReceiver);
            receiverRegistered = false;
        }
        decrementActivityCount();
        if (cloneProgressUi != null) {
            cloneProgressUi.destroy();
            cloneProgressUi = null;
        }
        // Scanning is stopped only when BLUETOOTH_SCAN is granted, since the scan calls need it on
        // newer platform versions.
        if (RuntimePermissionUtils.getPermissionStatus(this, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED) {
            NearbyNegotiateManager.getInstance().stopScanning();
        }
        if (handlerThread != null) {
            // quitSafely lets messages already due be handled before the thread ends;
            // localHandler's queue was cleared above.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // -1 is the platform value of PERMISSION_DENIED, so only denials are logged. The
        // platform's permissions and grantResults arrays have the same length.
        final int skipCode = -1;
        Logger2.info(TAG, "onRequestPermissionsResult");
        if (grantResults == null || permissions == null) {
            return;
        }
        int length = grantResults.length;
        for (int index = 0; index < length; index++) {
            if (grantResults[index] == skipCode) {
                Logger2.errorValues(TAG, permissions[index], " was denied!!");
            }
            // As on the choose page, Bluetooth is switched on as soon as a Bluetooth permission
            // is answered.
            if (RuntimePermissionUtils.isBluetoothPermission(permissions[index])) {
                BleUtils.openBluetooth();
            }
        }

        // Set before the 103 branch, so onCreate's intelligent-entrance check sees it on any later
        // run.
        onPermissionResultHandled();

        if (requestCode == 103) {
            // RECORD_AUDIO in the request list marks audio as disabled, whether it was granted or
            // not.
            if (Arrays.asList(permissions).contains(Manifest.permission.RECORD_AUDIO)) {
                RuntimePermissionUtils.setRecordAudioDisabled(true);
            }
            // When the defaults pass, the chain moves to the write-settings step. Otherwise the
            // rationale is shown, unless the welcome fragment flow set restoreSuccess.
            if (RuntimePermissionUtils.checkDefaultPermissions(this)) {
                checkOtherPermissions();
            } else if (!DataCache.getInstance().isRestoreSuccess()) {
                showRequirePermissionDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.infoValues(TAG, "onActivityResult requestCode: ", requestCode, "resultCode: ", resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            // The same decision as after a permission request, made on returning from app
            // settings; the pending-settings flag is cleared either way.
            if (RuntimePermissionUtils.checkDefaultPermissions(this)) {
                checkOtherPermissions();
            } else {
                showRequirePermissionDialog();
            }
            RuntimePermissionUtils.setSettingsPending(false);
        } else if (requestCode == REQUEST_CODE_SHOW_CLIENT_AUTH) {
            PairAuthAdapter.getInstance().destroyPairGroup(this);
            // reset password verify pending flag
            verifyPasswordPending = false;
            Logger2.infoValues(TAG, "get settings Activity result = ", resultCode);
            int authSuccess = 1001;
            int authRejected = 1003;
            // 1001 or RESULT_OK starts the clone after reporting storage. 1003 or RESULT_CANCELED
            // cancels the OOBE flow. Any other code marks the fast clone interrupted and records
            // the failure in "config_info" before cancelling the session.
            if (resultCode == authSuccess || resultCode == RESULT_OK) {
                sendStorageAvailableInfo();
                startNewPhoneClone();
            } else if (resultCode == authRejected || resultCode == RESULT_CANCELED) {
                cancelOobe();
            } else {
                OobeFastCloneManager.getInstance().setInterrupted(true);
                new ConfigPreferences(this, "config_info")
                        .putBoolean("oobe_device_auth_fail", true);
                cancelNewPhone();
            }
        } else if (requestCode == REQUEST_CODE_SHOW_CONTINUE_VERIFY) {
            if (resultCode == RESULT_OK) {
                // Success is reported to the other phone as "1".
                DataCache.getInstance().setEncrypted(true);
                CloneProtNewPhoneAgent.getInstance().sendNewPhoneVerifyResult("1");
            } else {
                DataCache.getInstance().setEncrypted(false);
                Logger2.warn(TAG, "click left arrow when verify new phone in continue migration");
                showVerifyNewPhoneDialog(continueMigration);
            }
        } else if (requestCode == 106) {
            sendPermissionCheckResult();
        } else {
            Logger2.warnValues(TAG, "what request code ? ", requestCode);
        }
    }

    /**
     * Does nothing unless this is a continued migration. Positive runs screen-lock verification
     * and negative cancels the receive session.
     */
    public final void showVerifyNewPhoneDialog(boolean isContinueMigration) {
        if (!isContinueMigration) {
            return;
        }
        final HwDialogInterface hdi = WidgetBuilder.createDialog(this);
        hdi.setTitle(StringResources.clone_new_phone_verify_dialog_title);
        hdi.setMessage(StringResources.clone_new_phone_verify_dialog_content);
        hdi.setNegativeButton(getResources().getString(StringResources.cancel), new CancelVerifyClickListener());
        hdi.setPositiveButton(getResources().getString(StringResources.clone_new_phone_verify_dialog_button),
                new ContinueVerifyClickListener());
        hdi.setCancelable(false);
        showDialogIfActive(getDialog(hdi));
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The platform's "icon1" id is resolved at runtime, and it counts as a back icon along
        // with left_icon. If the platform lacks it, getIdentifier returns 0.
        final int icon1Id = Resources.getSystem().getIdentifier("icon1", "id", "android");
        int id = v.getId();
        if (id == icon1Id || id == ResourceIds.left_icon) {
            // While the wait-select view is up, leaving needs confirmation; otherwise the session
            // is cancelled at once.
            if (waitSelectShown) {
                showCancelDialog();
            } else {
                cancelNewPhone();
            }
        }

        if (id == ResourceIds.btn_connect_cancel) {
            // receive cancel button
            Logger2.info(TAG, "wait select cancel.");
            showCancelDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        int keyType = event.getKeyCode();
        // Only the back key is handled here; every other key is passed to the inherited key
        // handling.
        if (keyType != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        if (isAirplaneModel) {
            Logger2.infoValues(TAG, "onKeyDown isAirplaneModel = ", isAirplaneModel);
            return super.onKeyDown(keyCode, event);
        }
        // Returning false after closing the iOS view keeps the back key from leaving the screen.
        if (dismissIosView()) {
            return false;
        }
        if (waitSelectShown) {
            showCancelDialog();
        } else {
            // Entry 5 cancels the OOBE flow, while other entries cancel the receive session.
            if (entryType == 5) {
                cancelOobe();
            } else {
                cancelNewPhone();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            int orientation = newConfig.orientation;
            // A null configuration leaves isLandscape unchanged, but the connect image is updated
            // in every case.
            isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        updateConnectImage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }
        int menuId = menuItem.getItemId();
        // The home button follows the back-key order, except that it clears the interrupted flag
        // and calls cancelNewPhone for every entry, including 5.
        if (menuId == android.R.id.home) {
            if (dismissIosView()) {
                return false;
            }
            if (waitSelectShown) {
                showCancelDialog();
                return true;
            }
            OobeFastCloneManager.getInstance().setInterrupted(false);
            cancelNewPhone();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The timeout only applies to hotspot types 1 and 4. It fires once after 10 × 60 × 1000 =
     * 600000 ms (ten minutes) and posts 1813 to waitHandler. The inherited timer must already exist.
     */
    public final void startTimeoutTimer() {
        if (hotspotType == 1 || hotspotType == 4) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, so waitHandler must still be set; onDestroy
                    // cancels the timer before clearing it.
                    Message message = waitHandler.obtainMessage(1813);
                    waitHandler.sendMessage(message);
                }
            };
            long timeout = 10 * 60 * 1000;
            timer.schedule(task, timeout);
            Logger2.debug(TAG, "timer start... ");
        }
    }

    /**
     * Deletes files/mediainfo_new under the app's internal storage on a separate DeleteThread, so
     * the file work does not run on the main thread.
     */
    public final void deleteMediaInfoFiles() {
        String backupFilePath = getApplicationContext().getFilesDir()
                + File.separator + "mediainfo_new";
        ArrayList<String> deleteFileList = new ArrayList<>();
        deleteFileList.add(backupFilePath);
        DeleteThread deleteThread = new DeleteThread(this, deleteFileList);
        deleteThread.start();
    }

    /**
     * Starts screen-lock verification from the continue-migration dialog.
     */
    public class ContinueVerifyClickListener implements DialogInterface.OnClickListener {
        public ContinueVerifyClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Logger2.info(TAG, "continue verify new phone when continue migrate");
            startScreenLockVerify();
        }
    }

    /**
     * Declining verification in a continued migration cancels the whole receive session.
     */
    public class CancelVerifyClickListener implements DialogInterface.OnClickListener {
        public CancelVerifyClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Logger2.info(TAG, "cancel verify new phone when continue migrate");
            cancelNewPhone();
        }
    }
}
