/*
 * Lets the user pick which kind of old device they are cloning from, then leads into the QR-code
 * pairing screen. Tapping the first device kind goes through checkAndConnect, which opens
 * ShowQRCodeActivity directly or first shows dialog 504; that dialog's result returns through
 * onButtonClick to onConnectDialogResult. The other two kinds show an install dialog instead.
 * initData picks the layout from entryType and may show a WelcomeFragment over the choices. The
 * DataCache singleton carries shared state: initData writes the record count, and onResume reads
 * it with the clone result to decide whether to close every activity.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.Activity;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.clone.report.BiUtil;
import app.clone.report.ReportDispatcher;
import app.backup2.DialogHelper;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.download2.AppAvailableRequestTask;
import app.hotspot.WifiHotspotManager;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.transfer.OldDeviceMsgRegistry;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;
import app.util2.TabletResolver;
import app.util3.RuntimePermissionUtils;
import clone.dialog.InstallCloneDialog;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.fragment.WelcomeFragment;
import com.huawei.cp3.widget.WidgetBuilder;

import java.util.Locale;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.task.TaskExecutor;

/**
 * Handles its own view clicks and the WelcomeFragment's dismiss callback, so the fragment can give
 * the device choices back to the user.
 */
public class SelectOldPhoneActivity extends BindAppProcessorServiceActivity implements View.OnClickListener,
        WelcomeFragment.DismissListener {
    /**
     * Request codes passed to openAppDetailsSettings; the send and receive permission handlers
     * each use their own.
     */
    private static final int PERMISSION_FOR_SEND = 104;
    private static final int PERMISSION_FOR_RECEIVER = 105;
    public LinearLayout phoneTypeLayout;
    public FrameLayout welcomeContainer;
    public ImageView huaweiIcon;
    public TextView huaweiText;
    public ImageView androidIcon;
    public TextView androidText;
    public ImageView iosIcon;
    public TextView iosText;
    public ActionBarHelper actionBarHelper;
    public WelcomeFragment welcomeFragment;
    /**
     * Set by onClick to 1, 4 or 3 for the three device rows, then sent to ShowQRCodeActivity under
     * "choose_phone_type".
     */
    public int choosePhoneType;
    /**
     * Created in the constructor and created again in registerGmsService if it has been shut down,
     * so a task is never given to a stopped executor.
     */
    public TaskExecutor deviceConnector;

    public SelectOldPhoneActivity() {
        deviceConnector = TaskExecutor.getInstance();
    }

    /**
     * Reads a boolean meta-data flag from another installed package's application info. It returns
     * false if that package is not found or the flag is missing, and the not-found case is only
     * logged.
     */
    private boolean isSupportHide() {
        boolean isSupportTerms = false;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo("com.huawei.hidisk", PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            isSupportTerms = BundleUtils.getBoolean(bundle, "com.brarodor.android.clone.support.terms", false);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("SelectOldPhoneActivity", "Failed to getApplicationInfo");
        }
        return isSupportTerms;
    }

    /**
     * Sends the report events first, so they go out whichever branch is taken below.
     */
    private void checkAndConnect() {
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        // If all devices may already connect, the QR screen opens at once; otherwise the dialog
        // below asks first.
        if (WifiHotspotManager.isAllDevicesAllowed(this)) {
            BiUtil.reportModelStart(this);
            openQrCodeActivity();
        } else {
            String leftButtonStr;
            String rightButtonStr;
            // Below API 23 the dialog has two buttons (open and cancel); from API 23 on it has a
            // single OK button and the left text is null. In both cases the dialog id is 504, and
            // onConnectDialogResult opens the QR screen whatever button was pressed.
            if (Build.VERSION.SDK_INT < 23) {
                leftButtonStr = getString(StringResources.open);
                rightButtonStr = getString(StringResources.cancel);
            } else {
                leftButtonStr = null;
                rightButtonStr = getString(StringResources.btn_ok);
            }
            // The message is formatted with Locale.ROOT, filling in the app name (tablet variant
            // when it applies) and the Wi-Fi or WLAN wording.
            DialogHelper.showMessageDialogWithText(this, "", String.format(
                    Locale.ROOT, getString(StringResources.ap_config_connect_new_allow_device_new),
                    getString(TabletResolver.getTabletResId(StringResources.phone_clone_app_name)),
                    getWifiOrWlanName()), leftButtonStr,
                    rightButtonStr, this, 504, false, false);
        }
    }

    /**
     * Saves the Wi-Fi state and unregisters old-device messages before leaving, then passes the
     * chosen device kind and entry type on to the QR screen.
     */
    private void openQrCodeActivity() {
        WifiHotspotManager.getInstance().saveWifiState();
        OldDeviceMsgRegistry.getInstance().unregisterMsgs();
        Intent intent = new Intent(this, ShowQRCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("choose_phone_type", choosePhoneType);
        bundle.putInt("entry_type", entryType);
        intent.putExtras(bundle);
        Logger2.info("SelectOldPhoneActivity", "Start Activity:SelectOldPhoneActivity->ShowQRCodeActivity");
        SafeActivityUtils.startActivitySafely(this, intent, "SelectOldPhoneActivity");
    }

    /**
     * Alpha 0.3 dims the window and 1.0 restores it; FLAG_DIM_BEHIND is added in both cases and is
     * never cleared here.
     */
    private void setWindowDimmed(boolean isDimmed) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (isDimmed) {
            lp.alpha = 0.3f;
        } else {
            lp.alpha = 1.0f;
        }
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Marks the sdcard as mounted in DataCache (onDestroy sets it back to false), hides the device
     * choices, and puts the fragment into the welcome container. Because the listener is this
     * activity, the fragment's dismiss reaches dismiss2.
     */
    private void showWelcomeFragment() {
        DataCache.getInstance().setSdcardMounted(true);
        setWelcomeVisible(true);
        welcomeFragment = new WelcomeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("key_welcome", "oobe");
        welcomeFragment.setArguments(arguments);
        welcomeFragment.setListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(ResourceIds.welcome_fragment, welcomeFragment);
        // commitAllowingStateLoss lets the transaction commit even after the activity state has
        // been saved, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public String getCustomTitle() {
        return getString(StringResources.clone_select_type_device);
    }

    @Override
    public void clearBindCallback() {
        // The new callback calls registerGmsService, which clears bindCallback only after it gets
        // past its appProcessor null check; if appProcessor is null, the callback stays set.
        bindCallback = () -> SelectOldPhoneActivity.this.registerGmsService();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();

        Intent intent = getIntent();
        // A null intent is passed on as a null bundle, so BundleUtils decides the default entry
        // type.
        entryType = BundleUtils.getInt(intent == null ? null : intent.getExtras(), "entry_type");
    }

    @Override
    public void dismiss2() {
        setWelcomeVisible(false);
    }

    /**
     * Needs the action bar: with no action bar, actionBarHelper stays null, and initData later
     * calls setTitle on it for entry type 1.
     */
    @Override
    public void initLayout() {
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBarHelper = new ActionBarHelper(actionBar, this);
            String title = getCustomTitle();
            actionBar.show();
            // On EMUI 5.0 the standard home-as-up arrow is used, which onOptionsItemSelected
            // handles as android.R.id.home. Otherwise a custom start icon is set with this
            // activity as listener, which onClick handles through left_icon.
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                Drawable drawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                actionBarHelper.setStartIcon(true, drawable, this);
            }
            actionBarHelper.setTitle(title);
        }
    }

    /**
     * After the base class handles the click, the dialog id picks the handler, and the dialog is
     * then dismissed for every id, unknown ones included.
     */
    @Override
    public void onButtonClick(int clickId, View view, int resultId) {
        super.onButtonClick(clickId, view, resultId);
        switch (clickId) {
            case 501:
                onSendRequestResult(resultId);
                break;
            case 502:
                onReceiverRequestResult(resultId);
                break;
            // Restores the window alpha first, so a cancel also ends the dimming, and continues to
            // checkAndConnect only on the positive button.
            case 535:
                setWindowDimmed(false);
                if (resultId == DialogInterface.BUTTON_POSITIVE) {
                    checkAndConnect();
                }
                break;
            case 504:
                onConnectDialogResult(resultId);
                break;
            default:
                break;
        }
        DialogHelper.dismissDialog(this);
    }

    @Override
    public void initData() {
        // The sp layout is checked first, so it wins even when entryType is 1. The OOBE layout is
        // used only when both hold: entryType is 1 and the sp layout is not in use.
        if (ClickUtils.useSpLayout()) {
            setContentView(LayoutIds.activity_select_old_phone_sp);
        } else if (entryType == 1) {
            setContentView(LayoutIds.activity_select_old_phone_oobe);
            actionBarHelper.setTitle("");
            TextView tv = (TextView) ViewUtils.findActivityView(this,
                    ResourceIds.app_name_textview);
            if (tv != null) {
                int tabletId = TabletResolver.getTabletResId(StringResources.phone_clone_app_name);
                tv.setText(tabletId);
            }
        } else {
            setContentView(LayoutIds.activity_select_old_phone);
        }

        // Every lookup below expects the chosen layout to contain these ids; phoneTypeLayout and
        // welcomeContainer are null-checked later in setWelcomeVisible, but the icons and texts
        // are used without a check.
        RingUtil.adjustMarginById(this, ResourceIds.select_old_phone_layout);
        phoneTypeLayout = (LinearLayout) ViewUtils.findActivityView(this,
                ResourceIds.select_phone_type);
        welcomeContainer = (FrameLayout) ViewUtils.findActivityView(this,
                ResourceIds.welcome_fragment);

        huaweiIcon = (ImageView) ViewUtils.findActivityView(this,
                ResourceIds.image_huawei_icon);
        UiUtil.disableDefaultFocusHighlight(huaweiIcon);
        huaweiIcon.setOnClickListener(this);
        huaweiText = (TextView) ViewUtils.findActivityView(this,
                ResourceIds.textview_huawei);
        huaweiText.setOnClickListener(this);

        androidIcon = (ImageView) ViewUtils.findActivityView(this,
                ResourceIds.image_android_icon);
        UiUtil.disableDefaultFocusHighlight(androidIcon);
        androidIcon.setOnClickListener(this);
        androidText = (TextView) ViewUtils.findActivityView(this,
                ResourceIds.textview_android);
        androidText.setOnClickListener(this);

        iosIcon = (ImageView) ViewUtils.findActivityView(this,
                ResourceIds.image_ios_icon);
        iosIcon.setOnClickListener(this);
        iosText = (TextView) ViewUtils.findActivityView(this,
                ResourceIds.textview_ios);
        iosText.setOnClickListener(this);

        // Saves 1 as the DataCache record count, which onResume reads back as its entry type. If a
        // full backup is required, it returns before the welcome fragment; otherwise the fragment
        // shows only when the meta-data flag is true.
        if (entryType == 1) {
            DataCache.getInstance().setRecordCount(entryType);
            boolean bSupportTerms = isSupportHide();
            boolean bRepeatFromWelcome = DataCache.getInstance().isFullBackupRequired();
            Logger2.infoArgs("SelectOldPhoneActivity", "isSupportHide : ", bSupportTerms,
                    ", isRepeatFromWelcome : ", bRepeatFromWelcome);
            if (bRepeatFromWelcome) {
                return;
            }
            if (bSupportTerms) {
                showWelcomeFragment();
            }
        }
    }

    /**
     * Nothing runs without appProcessor. The availability task is queued only when the GMS check
     * is enabled and the app market version code is at least 140202300; for example, a code of
     * 140202299 skips it, but bindCallback is still cleared.
     */
    public final void registerGmsService() {
        if (appProcessor == null) {
            Logger2.error("SelectOldPhoneActivity", "appProcessorService is null.");
            return;
        }
        if (BackupUtils.isGmsCheckEnabled()
                && ClickUtils.getAppVersionCode(SelectOldPhoneActivity.this.getApplicationContext(),
                "com.huawei.appmarket") >= 140202300) {
            AppAvailableRequestTask appRequestTask = new AppAvailableRequestTask(
                    "com.google.android.gms", appProcessor);
            if (deviceConnector == null || deviceConnector.isShutdown()) {
                deviceConnector = TaskExecutor.getInstance();
            }
            deviceConnector.execute(appRequestTask);
        }
        bindCallback = null;
    }

    /**
     * Only a positive answer turns on connections from all devices, but the QR screen opens in
     * both cases.
     */
    public final void onConnectDialogResult(int resultId) {
        if (resultId == DialogInterface.BUTTON_POSITIVE) {
            WifiHotspotManager.enableAllDevicesConnection(this);
        }
        openQrCodeActivity();
    }

    /**
     * A negative answer does nothing; a positive one opens this app's details settings with the
     * receiver request code and logs when that cannot be opened.
     */
    public final void onReceiverRequestResult(int resppermission) {
        if (resppermission != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        if (!RuntimePermissionUtils.openAppDetailsSettings(this, PERMISSION_FOR_RECEIVER)) {
            Logger2.error("MainClone", "procReceiverReqPosBtn");
        }
    }

    /**
     * Same flow as onReceiverRequestResult, but with the send request code.
     */
    public final void onSendRequestResult(int respPermission) {
        if (respPermission != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        if (!RuntimePermissionUtils.openAppDetailsSettings(this, PERMISSION_FOR_SEND)) {
            Logger2.error("MainClone", "procSendReqPosBtn");
        }
    }

    /**
     * Keeps the device choices and the welcome container mutually exclusive: true shows the
     * welcome and hides the choices, false does the reverse. The action bar is shown in both
     * cases.
     */
    public final void setWelcomeVisible(boolean visible) {
        if (actionBar != null) {
            actionBar.show();
        }
        if (phoneTypeLayout != null) {
            phoneTypeLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (welcomeContainer != null) {
            welcomeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The icon and the text of each device row share one branch, so a tap on either has the same
     * effect.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.image_huawei_icon
                || id == ResourceIds.textview_huawei) {
            Logger2.info("SelectOldPhoneActivity",
                    "behavior:choose the old phone type huawei");
            choosePhoneType = 1;
            checkAndConnect();
        } else if (id == ResourceIds.image_android_icon
                || id == ResourceIds.textview_android) {
            Logger2.info("SelectOldPhoneActivity",
                    "behavior:choose the old phone type android");
            choosePhoneType = 4;
            // Android and iOS do not go through checkAndConnect; the install dialog gets this
            // activity as its listener.
            InstallCloneDialog.getInstance(this).showInstallDialog(this, choosePhoneType, this);
        } else if (id == ResourceIds.image_ios_icon
                || id == ResourceIds.textview_ios) {
            Logger2.info("SelectOldPhoneActivity",
                    "behavior:choose the old phone_type_other ios");
            choosePhoneType = 3;
            InstallCloneDialog.getInstance(this).showInstallDialog(this, choosePhoneType, this);
        } else if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || view.getId() == ResourceIds.left_icon) {
            finish();
        } else {
            Logger2.debug("SelectOldPhoneActivity", "onClick could not find id");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the shared value before super.onCreate runs, so it is already in place during the
        // base class's creation.
        SharedIntState.getInstance().setValue(2);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger2.info("SelectOldPhoneActivity", "onDestroy()");
        // Undoes the mounted flag set by showWelcomeFragment and dismisses any open dialog before
        // the activity goes away.
        DataCache.getInstance().setSdcardMounted(false);
        DialogHelper.dismissDialog(this);
        super.onDestroy();
    }

    /**
     * A null item is not handled here and returns false; the home item closes the screen;
     * everything else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the OOBE record count is stored, the bottom navigation is hidden, and the listener
        // hides it again whenever the system UI becomes visible.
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

        // The clone result is read and then reset to -1, so one clone result triggers at most
        // one finish. This local entryType is the record count stored in DataCache, not the field;
        // initData stores 1 there on the OOBE entry.
        int cloneResult = DataCache.getInstance().getCloneResult();
        int entryType = DataCache.getInstance().getRecordCount();
        DataCache.getInstance().setMigrateResult(-1);
        Logger2.infoArgs("SelectOldPhoneActivity", "clone result: ", cloneResult, " entry type: ", entryType);

        // For example, a clone result of 0 with a record count of 1 sets RESULT_OK, finishes every
        // tracked activity and then this one. Any other pair leaves the screen open.
        if (cloneResult == 0 && entryType == 1) {
            Logger2.info("SelectOldPhoneActivity", "ENTRANCE_OOBE and RESULT_OK");
            setResult(Activity.RESULT_OK);
            // 结束所有Activity
            BackupAppManager.getInstance().finishAll();
            finish();
        }
    }
}
