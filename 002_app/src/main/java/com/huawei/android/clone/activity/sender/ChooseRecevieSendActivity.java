/*
 * Runs the first screen of the phone-to-phone clone flow, where the user picks whether this device
 * sends data as the old phone or receives it as the new phone. In onCreate it sets up logging,
 * storage and services and starts a background free-space check, then onInitViews shows either the
 * welcome fragment or the home layout. A tap on either role resets the shared connection and clone
 * state and walks through location, storage and runtime-permission checks. The permission steps
 * are chained by request codes across onRequestPermissionsResult, onActivityResult and the dialog
 * callback onButtonClick. The sender path ends by starting ScanQrCodeActivity and the receiver
 * path ends by starting SelectOldPhoneActivity or ShowQRCodeActivity. initData first sends the
 * user on to any clone screen that reports a live instance, in which case this screen finishes at
 * once.
 */
package com.huawei.android.clone.activity.sender;

import app.resources.LayoutIds;
import android.view.LayoutInflater;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.base.activity.AboutActivity;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.backup.base.activity.TipsActivity;
import app.ui.ViewUtils;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.backup.filelogic.config.FileLogicConfig;
import com.huawei.android.backup.filelogic.utils.BackupLog;
import com.huawei.android.backup.filelogic.utils.LogConfig;
import com.huawei.android.backup.service.ServiceInitializer;
import com.huawei.android.backup.service.logic.ServiceEnvironment;
import com.huawei.android.backup.service.utils.HashUtils;
import com.huawei.android.clone.activity.receiver.LastMigrationReportActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.clone.activity.receiver.SelectOldPhoneActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.fragment.WelcomeFragment;
import com.huawei.android.clone.network.ap.ApConnectionManager;
import com.huawei.android.clone.network.ap.ApStateRecorder;
import com.huawei.android.clone.network.p2p.ConnectionController;
import com.huawei.android.clone.network.p2p.P2pManager;
import app.prefs.NamedPrefs;
import com.huawei.android.clone.wifi.WifiApManager;
import com.huawei.android.clone.wifi.WifiStateRecorder;
import com.huawei.android.content.IntentExEx;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.backup.util.PermissionUtil;
import app.backup.util.RandomCodeUtil;
import app.backup2.DialogHelper;
import app.clone.report.BiUtil;
import app.clone.report.ReportDispatcher;
import app.clone2.FtpServerUtil;
import app.clone2.RingUtil;
import app.resources.BackupAppManager;
import app.ui.UiUtil;
import app.util2.ClickUtils;
import app.util3.FileUtils2;
import app.util3.RuntimePermissionUtils;
import app.util3.StorageUtils;
import app.util3.VersionUtils;
import backup.CloneStateManager;
import com.huawei.android.backup.service.utils.BackupUtils;
import config.ConfigPreferences;
import update.UpdateChecker;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every role button and the settings icon, and as the welcome
 * fragment's dismiss listener, so both onClick and dismiss2 arrive here.
 */
public class ChooseRecevieSendActivity extends InitializeBaseActivity implements View.OnClickListener,
        WelcomeFragment.DismissListener {
    private static final String TAG = "ChooseRecevieSendActiviy";
    /**
     * Message code that the checkFreeRom worker thread posts to spaceHandler; SpaceWarningHandler
     * ignores any other code.
     */
    private static final int SPACE_WARNING = 1;
    /**
     * That is 180 × 1024 × 1024 bytes; showSpaceNotEnoughDialog formats the same number as a
     * literal, so the check and the message change together only if both places are edited.
     */
    private static final long sDataSize = 188743680; // minimum free space required, 180M
    private ImageView settingsIcon;
    private ImageView newPhoneImage;
    private TextView newPhoneText;
    private TextView newPhoneReceiverText;
    private ImageView oldPhoneImage;
    private TextView oldPhoneText;
    private TextView oldPhoneSentText;
    private PopupMenu popupMenu;
    private UpdateChecker updateChecker;
    /**
     * Created in onCreate on the main thread before checkFreeRom starts, so the worker thread
     * always finds it set and its messages are handled on the main looper.
     */
    private Handler spaceHandler;
    /**
     * Each dialog is kept in a field so that its own button listener can dismiss it. onDestroy
     * dismisses the Google Play and hotspot dialogs, and showSpaceNotEnoughDialog uses its field
     * to avoid showing a second copy.
     */
    private HwDialogInterface spaceNotEnoughDialog;
    private HwDialogInterface googlePlayDialog;
    private HwDialogInterface closeHotspotDialog;
    private HwDialogInterface appDataPermissionDialog;
    private ActionBarHelper actionBarHelper;
    /**
     * Set once the runtime permission answer came back; a retry from the settings page then does
     * not ask again.
     */
    private boolean permissionRequested;

    /**
     * Set to 1 only on the isDpiOverride path before startPairing; it is passed on to
     * ShowQRCodeActivity as "choose_phone_type".
     */
    protected int choosePhoneType;
    /**
     * Created in initData only when no redirect happens; onActivityResult request code 1 reads
     * "wifi_state" from it, so that path needs initData to have run its normal branch.
     */
    protected NamedPrefs deviceInfoCache = null;
    private WelcomeFragment welcomeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logging is prepared before anything else, so the lifecycle log just below and everything
        // in super.onCreate can already write.
        LogConfig.prepare();
        LogConfig.init(getApplicationContext());
        ServiceEnvironment.init(this);
        BackupLog.info(TAG, "life_style:onCreate.");
        if (HashUtils.isImmersiveDevice(this) && VersionUtils.isApiPOrAbove()) {
            IntentExEx.addHwFlags(getIntent(), 8);
        }
        super.onCreate(savedInstanceState);
        if (HashUtils.isImmersiveDevice(this) && VersionUtils.isApiPOrAbove()) {
            // On Lollipop and later, only the status bar color is set to 0. On older releases, a
            // window flag is added and the content view is padded at the top by the status bar
            // height instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0);
            } else {
                getWindow().addFlags(67108864);
                ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
                if (mContentView != null) {
                    mContentView.setPadding(
                            0 /* left */,
                            UiUtil.getStatusBarHeight((Context) this) /* top */,
                            0 /* right */,
                            0 /* bottom */);
                }
            }
        }
        // Storage and file-logic config are set up before checkFreeRom, which reads storage paths
        // on its worker thread.
        FileUtils2.initStorage((Context) this);
        FileLogicConfig.init(getApplicationContext());

        // Must exist before checkFreeRom runs, because the worker posts SPACE_WARNING through it.
        spaceHandler = new SpaceWarningHandler();
        // The base class may already hold configStore. It is created lazily here, in onInitViews
        // and in onResume with the same "config_info" name, and initData always replaces it.
        if (configStore == null) {
            this.configStore = new ConfigPreferences(this, "config_info");
        }
        // "show_agreement_dialog" defaults to true, so on a first launch, before the agreement is
        // accepted, the free-space check is skipped; it is also skipped in unsupported mode.
        if (!this.configStore.getBoolean("show_agreement_dialog", true) && !isUnsupportedMode) {
            checkFreeRom();
        }
        ServiceInitializer.init(getApplicationContext());
    }

    /**
     * Shows at most one copy at a time. If the dialog is already showing, the call only logs a
     * warning, so repeated SPACE_WARNING messages do not stack dialogs.
     */
    private void showSpaceNotEnoughDialog() {
        if (spaceNotEnoughDialog != null && spaceNotEnoughDialog.isShowing()) {
            BackupLog.warn(TAG, "createSpaceNotEnoughDialog is showing.");
        } else {
            spaceNotEnoughDialog = WidgetBuilder.createDialog(this);
            // The size shown comes from Formatter.formatShortFileSize on the same byte count as
            // sDataSize, upper-cased with the default locale.
            spaceNotEnoughDialog.setMessage(getString(R.string.has_less_space_tip,
                    Formatter.formatShortFileSize(this, 188743680)
                            .toUpperCase(Locale.getDefault())));
            // The dialog cannot be closed by Back or by an outside tap. Its only button dismisses
            // it and exits the whole app through BackupAppManager, so a low-space device cannot go
            // on into the flow.
            spaceNotEnoughDialog.setCanceledOnTouchOutside(false);
            spaceNotEnoughDialog.setCancelable(false);
            spaceNotEnoughDialog.setNegativeButton(R.string.know_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    spaceNotEnoughDialog.dismiss();
                    BackupAppManager.getInstance().exitApp();
                }
            });
            // The message can arrive after the activity started finishing; showing a dialog then
            // is skipped.
            if (!isFinishing()) {
                spaceNotEnoughDialog.show();
            }
        }
    }

    /**
     * Runs the storage query on a separate thread named "checkFreeRom" and reports back only
     * through spaceHandler, so the dialog itself is always shown on the main thread.
     */
    private void checkFreeRom() {
        BackupLog.info(TAG, "checkFreeRom start");

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String[] cloneStoragePath = StorageUtils.getStoragePaths(ChooseRecevieSendActivity.this);
                    // Only the first storage path is checked. A null entry is logged and neither
                    // the warning nor the cleanup runs.
                    if (cloneStoragePath[0] == null) {
                        BackupLog.error(TAG, "get storage path fail.");
                    } else if (!FileUtils2.hasEnoughSpace(cloneStoragePath[0], sDataSize)) {
                        long freeStorageSize = StorageUtils.getFreeSize(cloneStoragePath[0]);
                        BackupLog.debug(TAG, "space is not enough , freeSize is ", Long.valueOf(freeStorageSize));
                        if (spaceHandler != null) {
                            spaceHandler.sendEmptyMessage(SPACE_WARNING);
                        }
                    } else {
                        // With enough space, the files left behind by a previous run are deleted;
                        // this cleanup happens on the worker thread, not the UI thread.
                        FtpServerUtil.deleteOldFiles(getApplicationContext(), true);
                    }
                } catch (IllegalArgumentException ex) {
                    BackupLog.error(TAG, "checkFreeRom IllegalArgumentException");
                } catch (Exception ex) {
                    BackupLog.error(TAG, "checkFreeRom Exception");
                }
            }
        }, "checkFreeRom");
        thread.start();
    }

    @Override
    public void onInitViews() {
        BackupLog.info(TAG, "Init the bottom view with two button and a textview ");
        setContentView(R.layout.clone_recevie_send);
        RingUtil.adjustMarginById(this, R.id.ll_top);
        // setupTitleBar reads "entry_type" from the intent extras first. Bundle.getInt returns 0
        // when the key is missing, and the next lines then turn 0 into 3.
        setupTitleBar();
        if (entryType == 0) {
            entryType = 3;
        }
        settingsIcon = (ImageView) ViewUtils.findActivityView(this, R.id.iv_more);
        newPhoneImage = (ImageView) ViewUtils.findActivityView(this, R.id.image_new_phone);
        newPhoneText = (TextView) ViewUtils.findActivityView(this, R.id.tv_new_phone);
        newPhoneReceiverText = (TextView) ViewUtils.findActivityView(this, R.id.tv_new_phone_receiver);
        oldPhoneImage = (ImageView) ViewUtils.findActivityView(this, R.id.image_old_phone);
        oldPhoneText = (TextView) ViewUtils.findActivityView(this, R.id.tv_old_phone);
        oldPhoneSentText = (TextView) ViewUtils.findActivityView(this, R.id.tv_old_phone_sent);

        // Under DPI override the top tip text is replaced with a new-phones migration string.
        if (isDpiOverride()) {
            ((TextView) ViewUtils.findActivityView(this, R.id.top_tips)).setText(
                    String.format(getString(R.string.space_clone_migrate_new_phones)));
        }

        newPhoneImage.setOnClickListener(this);
        newPhoneText.setOnClickListener(this);
        oldPhoneSentText.setOnClickListener(this);
        oldPhoneImage.setOnClickListener(this);
        oldPhoneText.setOnClickListener(this);
        newPhoneReceiverText.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        if (configStore == null) {
            configStore = new ConfigPreferences(this, "config_info");
        }
        // The welcome fragment shows while the agreement flag is still true. Once it is false, a
        // stored "agreementVersion" of 0 or one at least currentAgreementVersion shows home. For
        // example, stored 2 and current 3 brings the welcome fragment back.
        if (!configStore.getBoolean("show_agreement_dialog", true)) {
            int agreementVersionCache = configStore.getInt("agreementVersion", 0);
            if (agreementVersionCache == 0 || currentAgreementVersion <= agreementVersionCache) {
                showHomeLayout();
            } else {
                BackupLog.debug(TAG, "checkNeedShowAgreement(), AgreementVersion:",
                        Integer.valueOf(currentAgreementVersion), " agreementVersionCache:",
                        Integer.valueOf(agreementVersionCache));
                showWelcomeFragment();
            }
        } else {
            showWelcomeFragment();
        }
        // The orientation is read from the current resources, so after a rotation this matches the
        // value onConfigurationChanged just set.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateMirroring(isLandscape);

    }

    private void showWelcomeFragment() {
        // show welcome fragment
        welcomeFragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_welcome", "android");
        welcomeFragment.setArguments(bundle);
        welcomeFragment.setListener(this);
        final FragmentManager fmg = getFragmentManager();
        final FragmentTransaction transaction = fmg.beginTransaction();
        transaction.replace(R.id.welcome_fragment, welcomeFragment);
        // Allows the commit after state has been saved; a loss of the commit on restore is
        // accepted here instead of an IllegalStateException.
        transaction.commitAllowingStateLoss();
        final LinearLayout linearLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_infos_all);
        linearLayout.setVisibility(View.GONE);
        RelativeLayout layout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.titlebar_layout);
        layout.setVisibility(View.GONE);
    }

    /**
     * Home page display control
     */
    public void showHomeLayout() {
        // Reverses showWelcomeFragment by hiding the fragment container and showing the info block
        // and the title bar. It then picks one of two home layouts: a device where
        // BackupUtils.isNativeDevice is false gets layout_third_home and a different top tip, and
        // others get layout_huawei_home.
        FrameLayout frameLayout = (FrameLayout) ViewUtils.findActivityView(this, R.id.welcome_fragment);
        frameLayout.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_infos_all);
        linearLayout.setVisibility(View.VISIBLE);
        RelativeLayout layout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.titlebar_layout);
        layout.setVisibility(View.VISIBLE);
        if (!BackupUtils.isNativeDevice(this)) {
            TextView text = ((TextView) ViewUtils.findActivityView(this, R.id.top_tips));
            text.setText(getString(R.string.clone_home_third_tip));
            LinearLayout hwHomePageLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.layout_huawei_home);
            // Both home layouts are null-checked, because either one may be missing from the
            // inflated layout.
            if (hwHomePageLayout != null) {
                hwHomePageLayout.setVisibility(View.GONE);
            }
            RelativeLayout huaweiHomePageLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.layout_third_home);
            if (huaweiHomePageLayout != null) {
                huaweiHomePageLayout.setVisibility(View.VISIBLE);
            }

        } else {
            LinearLayout hwHomePageLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.layout_huawei_home);
            if (hwHomePageLayout != null) {
                hwHomePageLayout.setVisibility(View.VISIBLE);
            }
            RelativeLayout huaweiHomePageLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.layout_third_home);
            if (huaweiHomePageLayout != null) {
                huaweiHomePageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only entry type 2 gets a title bar with an up button. Any other type leaves titlebar_layout
     * as it is, empty of a toolbar.
     */
    private void setupTitleBar() {
        Intent intent = getIntent();
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }

        if (extras != null) {
            try {
                // Bundle.getInt returns 0 for a missing key, which onInitViews later replaces with
                // 3. Errors while reading the extras are logged and leave entryType unchanged.
                entryType = extras.getInt("entry_type");
            } catch (IllegalArgumentException e) {
                BackupLog.info(TAG, "get intent data IllegalArgumentException.");
            } catch (Exception e) {
                BackupLog.info(TAG, "get intent data exception.");
            }
        }
        RelativeLayout layout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.titlebar_layout);
        if (entryType == 2) {
            // From API 21 a Toolbar is created in code and added to titlebar_layout. Older
            // releases fall back to the window action bar through ActionBarHelper.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                Toolbar toolbar = new Toolbar(this);
                toolbar.setBackgroundColor(getResources().getColor(R.color.emui_color_bg));
                setupToolbar(toolbar);
                layout.addView(toolbar);
            } else {
                setupLegacyActionBar();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupToolbar(Toolbar toolbar) {
        this.setActionBar(toolbar);
        if (getActionBar() != null && toolbar != null) {
            this.setTitle("");
            getActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private void setupLegacyActionBar() {
        // If the window has no action bar, nothing is set up and no up control appears.
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBarHelper = new ActionBarHelper(actionBar, this);
            String title = getCustomTitle();
            actionBar.show();
            // On EMUI 5.0 the display options are set directly. Elsewhere a custom blue back
            // drawable is installed as the start icon.
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(4, 4);
            } else {
                Drawable upDrawable = getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
                actionBarHelper.setStartIcon(true /* homeasUp */, upDrawable, this);
            }
            actionBarHelper.setTitle(title);
        }
    }

    /**
     * Builds a new PopupMenu anchored on the tapped view each time it is called. The reference is
     * kept so onConfigurationChanged can dismiss it.
     */
    private void showPopupMenu(View view) {
        popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.clone_menu_main_clone, menu);

        // Check-update is hidden when both UiUtil.isFeatureEnabled and BackupUtils.isBackupEnabled
        // are false. The click handler tests the same condition again before it runs the check.
        if (!UiUtil.isFeatureEnabled(this) && !BackupUtils.isBackupEnabled(this)) {
            popupMenu.getMenu().findItem(R.id.menu_check_update).setVisible(false);
        }
        // A new UpdateChecker is made for every menu, and the check-update item uses the instance
        // from the menu that was tapped.
        updateChecker = new UpdateChecker(this);

        // The migration report item is only offered when BackupUtils.isNativeDevice is true.
        if (!BackupUtils.isNativeDevice(this)) {
            popupMenu.getMenu().findItem(R.id.migration_report).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_common_issues:
                        BackupLog.info(TAG, "behavior:click the menu_common_issues of PopupMenu.");
                        BiUtil.reportModelSetup(ChooseRecevieSendActivity.this);
                        Intent intent = new Intent(ChooseRecevieSendActivity.this, TipsActivity.class);
                        BackupLog.info(TAG, "Start Activity:ChooseReceiveSendActivity->TipsActivity.");
                        startActivity(intent);
                        break;
                    case R.id.menu_check_update:
                        BackupLog.info(TAG, "behavior:click the menu_check_update of PopupMenu.");
                        // A fast repeat tap, or the feature being off, makes the item do nothing.
                        if (ClickUtils.isFastClick()
                                || !(UiUtil.isFeatureEnabled(ChooseRecevieSendActivity.this)
                                || BackupUtils.isBackupEnabled(ChooseRecevieSendActivity.this))) {
                            break;
                        }
                        updateChecker.check();
                        break;
                    case R.id.migration_report:
                        BackupLog.info(TAG, "behavior:click the menu_migration_report of PopupMenu.");
                        Intent lastMigrationReportIntent = new Intent(
                                ChooseRecevieSendActivity.this, LastMigrationReportActivity.class);
                        BackupLog.info(TAG, "Start Activity:ChooseReceiveSendActivity" +
                                "->LastMigrationReportActivity.");
                        startActivity(lastMigrationReportIntent);
                        break;
                    case R.id.menu_about:
                        BackupLog.info(TAG, "behavior:click the menu_about of PopupMenu.");
                        Intent intent2 = new Intent(ChooseRecevieSendActivity.this, AboutActivity.class);
                        BackupLog.info(TAG, "Start Activity:ChooseReceiveSendActivity->AboutActivity.");
                        startActivity(intent2);
                        break;
                    default:
                        break;
                }

                // Every item returns false, including the items it handled.
                return false;
            }
        });

        popupMenu.show();
        BackupLog.info(TAG, "Show popMenu.");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BackupLog.info(TAG, "Configuration is changed.");
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.clone_recevie_send);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        onInitViews();
        // The old menu is anchored to a view from the replaced layout, so it is closed.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    public void updateMirroring(boolean isMirrorMode) {
        // Mirrors image_third_home_page through setImageMirroring; isMirrorMode is not read in
        // this method.
        BackupLog.info(TAG, "Set view info.");
        setImageMirroring(ViewUtils.findActivityView(this, R.id.image_third_home_page));
    }

    @Override
    public void onResume() {
        BackupLog.info(TAG, "life_cycle:onResume");
        super.onResume();
        if (configStore == null) {
            this.configStore = new ConfigPreferences(this, "config_info");
        }
        // Leftover cache files are removed only once the agreement is accepted and storage
        // permission is held, because deleting them needs storage access.
        if (!configStore.getBoolean("show_agreement_dialog", true)
                && RuntimePermissionUtils.checkStoragePermission(getApplicationContext())) {
            BackupLog.info(TAG, "Delete the last remaining cache file.");
            FtpServerUtil.deleteOldFiles(getApplicationContext(), true);
        }
        BackupLog.info(TAG, "Set BI reporting parameters in mainActivity.");
        BiUtil.initBi(this);
        WifiApManager.init(this);
        CloneStateManager.getInstance().setExecuting(false);
    }

    @Override
    public void onPause() {
        BackupLog.info(TAG, "life_cycle:onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        BackupLog.info(TAG, "life_cycle:onStop");
        super.onStop();
    }

    @Override
    public void initData() {
        BackupLog.info(TAG, "initData");
        configStore = new ConfigPreferences(this, "config_info");
        // Check whether a clone activity is already running.
        if (!redirectIfExecuting()) {
            // Runs only when no clone screen is live. After a redirect, the base init, the device
            // cache and the random code are all skipped.
            super.initData();
            deviceInfoCache = new NamedPrefs(this, "deviceInfo");

            // A new random code is stored under "device_icon" on every normal initData, replacing
            // any earlier value.
            final String fromDevice = RandomCodeUtil.generateRandomCode();
            deviceInfoCache.putString("device_icon", fromDevice);
            // Clears any AP state recorded by an earlier session before a new role is picked.
            ApStateRecorder.reset();
        }
    }

    /**
     * Checks five clone screens in a fixed order: old-phone execute, new-phone execute, scan QR,
     * show QR and grid data selection. The first one whose counter is above 0 is started and this
     * activity finishes. For example, if both execute screens report instances, only
     * OldPhoneExecuteActivity is opened. It returns true when it redirected.
     */
    private boolean redirectIfExecuting() {
        boolean mIsExecuting = true;
        BackupLog.info(TAG, "checkIsExecuting");
        if (OldPhoneExecuteActivity.getInstanceCount() > 0) {
            BackupLog.warn(TAG, "OldPhoneExecuteActivity is running, enter to execute activity");
            Intent intent = new Intent(ChooseRecevieSendActivity.this, OldPhoneExecuteActivity.class);
            startActivity(intent);
            finish();
            BackupLog.info(TAG, "finish ChooseReceiveSendActivity and go to OldPhoneExecuteActivity.");
        } else if (NewPhoneExecuteActivity.getRecreateCount() > 0) {
            BackupLog.warn(TAG, "NewPhoneExecuteActivity is running, enter to execute activity");
            Intent intent = new Intent(ChooseRecevieSendActivity.this, NewPhoneExecuteActivity.class);
            startActivity(intent);
            finish();
            BackupLog.info(TAG, "finish ChooseReceiveSendActivity and go to NewPhoneExecuteActivity.");
        } else if (ScanQrCodeActivity.getCloneCount() > 0) {
            BackupLog.warn(TAG, "ScanQRCodeActivity is running, enter to execute activity");
            Intent intent = new Intent(ChooseRecevieSendActivity.this, ScanQrCodeActivity.class);
            startActivity(intent);
            finish();
            BackupLog.info(TAG, "finish ChooseReceiveSendActivity and go to ScanQRCodeActivity.");
        } else if (ShowQRCodeActivity.getActivityCount() > 0) {
            BackupLog.warn(TAG, "ShowQRCodeActivity is running, enter to execute activity");
            Intent intent = new Intent(ChooseRecevieSendActivity.this, ShowQRCodeActivity.class);
            startActivity(intent);
            finish();
            BackupLog.info(TAG, "finish ChooseReceiveSendActivity and go to ShowQRCodeActivity.");
        } else if (OldPhoneGridSelectDataActivity.getInstanceCount() > 0) {
            BackupLog.warn(TAG, "OldPhoneGridSelectDataActivity is running, enter to execute activity");
            Intent intent = new Intent(ChooseRecevieSendActivity.this, OldPhoneGridSelectDataActivity.class);
            startActivity(intent);
            finish();
            BackupLog.info(TAG, "finish ChooseReceiveSendActivity and go to OldPhoneGridSelectDataActivity.");
        } else {
            BackupLog.info(TAG, "It's not executing.");
            mIsExecuting = false;
        }
        return mIsExecuting;
    }

    /**
     * Taps that ClickUtils counts as too fast are dropped before any button is identified, which
     * keeps a double tap from starting a flow twice.
     */
    @Override
    public void onClick(View selectView) {
        if (ClickUtils.isFastClick()) {
            BackupLog.info(TAG, "isFastClick");
            return;
        }
        // An old-phone tap is ignored while CloneStateManager reports busy, and falls through to
        // the last branch, which only logs.
        if (isOldPhoneButton(selectView)
                && !CloneStateManager.getInstance().isBusy()) {
            BackupLog.info(TAG, "behavior:Click the button that \"this is  the old phone\"");
            // On a device where BackupUtils.isNativeDevice is false and the hotspot is on, the
            // user is asked to turn it off first. The dialog's button then starts the same flow.
            if (!BackupUtils.isNativeDevice(this)
                    && WifiApManager.getInstance().isApEnabled()) {
                showCloseHotspotDialog();
                return;
            }
            startOldPhoneFlow();
        } else if (isNewPhoneButton(selectView)) {
            BackupLog.info(TAG, "behavior:Click the button that \"this is  the new phone\"");
            // The Play dialog appears only outside the China version and only when
            // isVerifyAppsDisabled returns true.
            if (HashUtils.isChinaVersion() || !isVerifyAppsDisabled()) {
                proceedNewPhoneFlow();
            } else {
                showGooglePlayDialog();
            }
        } else if (selectView.getId() == android.R.id.icon2 || selectView.getId() == R.id.iv_more) {
            BackupLog.info(TAG, "behavior:Click the setting icon");
            showPopupMenu(selectView);
        } else {
            BackupLog.warn(TAG, "behavior:choose the old selectId = " + this.choosePhoneType);
        }
    }

    /**
     * An old-phone tap can come from the old-phone text, the old-phone sent text, the old-phone
     * image or old_phone_button.
     */
    private boolean isOldPhoneButton(View selectView) {
        boolean isOldPhone =
                selectView.getId() == R.id.tv_old_phone
                        || selectView.getId() == R.id.tv_old_phone_sent;
        isOldPhone = isOldPhone || selectView.getId() == R.id.image_old_phone;
        isOldPhone = isOldPhone || selectView.getId() == R.id.old_phone_button;
        return isOldPhone;
    }

    /**
     * A new-phone tap can come from the image, the title text or the receiver text.
     */
    private boolean isNewPhoneButton(View selectView) {
        boolean isNewPhone =
                selectView.getId() == R.id.image_new_phone
                        || selectView.getId() == R.id.tv_new_phone;
        isNewPhone = isNewPhone || selectView.getId() == R.id.tv_new_phone_receiver;
        return isNewPhone;
    }

    /**
     * Returns true, which leads to the Play dialog, only when the package-verifier settings
     * activity resolves, the device runs API P or later, and the two global settings are not both
     * 1. Missing activity or an older API returns false.
     */
    private boolean isVerifyAppsDisabled() {
        boolean isGooglePlayOpen = true;
        if (isGooglePlayActivityExist() && VersionUtils.isApiPOrAbove()) {
            try {
                // Settings.Global.getInt without a default throws SettingNotFoundException when a
                // key is absent. Exceptions are caught below and leave the result true, so the
                // dialog is shown.
                int verifierValue = Settings.Global.getInt
                        (getContentResolver(), "package_verifier_user_consent");
                int uploadApp = Settings.Global.getInt(
                        getContentResolver(), "upload_apk_enable");
                BackupLog.info(TAG, "package_verifier_user_consent = "
                        + verifierValue + ";" +
                        "upload_apk_enable =" + uploadApp);
                if (verifierValue == 1 && uploadApp == 1) {
                    isGooglePlayOpen = false;
                }
            } catch (IllegalArgumentException e) {
                BackupLog.error(TAG, "CheckHasOpenGooglePlayTheaderror IllegalArgumentException");
            } catch (Exception e) {
                BackupLog.error(TAG, "CheckHasOpenGooglePlayTheaderror");
            }
        } else {
            isGooglePlayOpen = false;
        }
        return isGooglePlayOpen;
    }

    private boolean isGooglePlayActivityExist() {
        // Resolves the explicit component in com.google.android.gms. A non-empty match list means
        // the settings screen can be opened.
        Intent googltIntent = new Intent();
        googltIntent.setClassName("com.google.android.gms",
                "com.google.android.gms.security.settings.VerifyAppsSettingsActivity");
        PackageManager manager = getApplicationContext().getPackageManager();
        if (manager != null) {
            List<ResolveInfo> gmsResolve =
                    manager.queryIntentActivities(googltIntent, PackageManager.GET_INTENT_FILTERS);
            if (gmsResolve != null && !gmsResolve.isEmpty()) {
                BackupLog.info(TAG, "isGooglePlayActivityExist true");
                return true;
            }
        }
        return false;
    }

    /**
     * Registers BI handlers and reports first. With write-settings access, the QR code is shown at
     * once. Without it, dialog 504 explains the need, and its answer reaches
     * handleDeviceAllowResult through onButtonClick.
     */
    private void startPairing() {
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        if (WifiApManager.canWriteSettings(this)) {
            BiUtil.reportModelStart(this);
            startShowQRCode();
        } else {
            String leftBtnName = null;
            String rightBtnName;
            // Before Android M the dialog offers an "open" and a cancel button. From M on,
            // leftBtnName stays null and only an OK button is given.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                leftBtnName = getString(R.string.open);
                rightBtnName = getString(R.string.cancel);
            } else {
                // for M system,the "open" button will not be shown!
                rightBtnName = getString(R.string.btn_ok);
            }

            DialogHelper.showMessageDialogWithText(this, "",
                    String.format(getString(R.string.ap_config_connect_new_allow_device),
                            getString(R.string.phone_clone_app_name), getWifiOrWlanName()),
                    leftBtnName, rightBtnName, this, 504,
                    false, false);
        }
    }

    /**
     * -1 is DialogInterface.BUTTON_POSITIVE. Positive first asks for write-settings access, and
     * then both answers open the QR screen, so the flow never stops at this dialog.
     */
    private void handleDeviceAllowResult(int result) {
        if (-1 == result) {
            WifiApManager.requestWriteSettings(this);
            startShowQRCode();
        } else {
            startShowQRCode();
        }
    }

    /**
     * Connected to the device, request scan QRCode.
     */
    public void startShowQRCode() {
        // Prepares the connection controller for the receiving side before the QR screen starts,
        // and passes the phone type and entry type on as extras.
        ConnectionController.getInstance().prepareReceiver();
        Intent intent = new Intent(this, ShowQRCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("choose_phone_type",
                choosePhoneType);
        bundle.putInt("entry_type", entryType);
        intent.putExtras(bundle);
        BackupLog.info(TAG,
                "Start Activity:ChooseReceiveSendActivity->ShowQRCodeActivity");
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null results or permissions array means the request was interrupted, and nothing
        // further happens.
        if (grantResults == null) {
            return;
        }
        if (permissions == null) {
            return;
        }

        // Denied permissions are only logged, because granted or not is decided again below
        // through checkDefaultPermissions.
        for (int i2 = 0, length = grantResults.length; i2 < length; i2++) {
            int grantResult = grantResults[i2];
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                BackupLog.error(TAG, permissions[i2] + " was denied!!");
            }
        }
        // The checking flag is cleared for every request code before the switch, including codes
        // this activity does not handle.
        RuntimePermissionUtils.setCheckingPermission(false);
        switch (requestCode) {
            case 101:
            case 103:
                // Marks that the runtime request has been answered, so retryPermissionRequest will
                // not ask again after a cancel from the settings page.
                permissionRequested = true;
                if (RuntimePermissionUtils.checkDefaultPermissions(this)) {
                    continueAfterPermission(requestCode);
                } else {
                    showPermissionDialog(requestCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * show permission check dialog.
     *
     * @param requestCode the permission request code
     */
    public void showPermissionDialog(int requestCode) {
        // 101, the sender request, maps to dialog 501, and 103, the receiver request, maps to 502.
        // Any other code shows nothing.
        if (requestCode == 101) {
            showDialogForCode(501);
        } else if (requestCode == 103) {
            showDialogForCode(502);
        }
    }

    /**
     * Continues the sender or receiver flow once the common permissions are granted.
     *
     * @param requestCode the permission request code
     */
    public void continueAfterPermission(int requestCode) {
        // Codes 102, 103 and 105 belong to the receiver chain. Every other code, such as 100, 101
        // and 104, continues the sender checks.
        if (requestCode == 103 || requestCode == 102 ||
                requestCode == 105) {
            checkReceiverPermissions();
        } else {
            checkSendPermissions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BackupLog.info(TAG, "onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode);
        switch (requestCode) {
            case 100:
            case 102:
                // Result 0, which is RESULT_CANCELED, may ask again through
                // retryPermissionRequest; the custom result 101 continues the flow; result 100
                // only logs. The settings-pending flag is cleared in all cases.
                if (resultCode == 0) {

                    retryPermissionRequest(requestCode);
                } else if (resultCode == 100) {
                    BackupLog.info(TAG, "onActivityResult setting");
                } else if (resultCode == 101) {
                    continueAfterPermission(requestCode);
                }
                RuntimePermissionUtils.setSettingsPending(false);
                break;
            case 104:
            case 105:
                // 104 and 105 come back from the app-details settings page. The flow continues
                // only if the default permissions now hold; otherwise it silently stops until the
                // next tap.
                if (RuntimePermissionUtils.checkDefaultPermissions(this)) {
                    continueAfterPermission(requestCode);
                }
                RuntimePermissionUtils.setSettingsPending(false);
                break;
            case 1:
                // Request code 1 is the ScanQrCodeActivity result. If the cache says Wi-Fi was
                // off, the Wi-Fi state is restored on a new thread so the main thread is not
                // blocked.
                boolean isWifiEnable = deviceInfoCache.getBoolean("wifi_state");
                if (!isWifiEnable) {
                    Thread thread = new Thread(new BackgroundTask());
                    thread.start();
                }
                break;
            default:
                BackupLog.info(TAG, "onActivityResult is not find requestCode: ", Integer.valueOf(requestCode));
                break;
        }
    }

    /**
     * Static, so the thread holds no reference to the activity while the Wi-Fi state is restored.
     */
    private static class BackgroundTask implements Runnable {
        @Override
        public void run() {
            WifiApManager.getInstance().restoreWifiState();
        }
    }

    private void startOldPhoneFlow() {
        // Clears all connection state shared with the clone screens and marks this side as the
        // sender and old phone before any permission check, so even a flow stopped by a dialog
        // leaves sender state set.
        WifiStateRecorder.reset();
        WifiStateRecorder.setSender(true);
        WifiApManager.getInstance().setApOpened(false);
        WifiApManager.getInstance().resetState();
        P2pManager.setEnabled(true);
        ApConnectionManager.getInstance().reset();
        CloneStateManager.getInstance().setOldPhoneMode(true);

        // Type 1 is the sender permission set; proceedNewPhoneFlow uses 2.
        RuntimePermissionUtils.setDefaultRequestType(1);
        boolean commonTestper = RuntimePermissionUtils.checkDefaultPermissions(this);
        boolean localtionPer = RuntimePermissionUtils.isLocationEnabled(this);
        boolean isManageStrage = RuntimePermissionUtils.checkStoragePermission(this);

        if (!localtionPer) {
            // Only the first failing check acts, in this order: location, then manage-storage
            // (only from Android R on), then common permissions. The user taps again
            // after resolving one.
            showDialogForCode(505);
        } else if ((!isManageStrage) && VersionUtils.isApiROrAbove()) {
            RuntimePermissionUtils.openAppDetailsSettings(this, 104);
        } else if (!commonTestper) {
            checkPermissionsForSend();
        } else {
            // With every check passed, a native device below API P whose package query returns
            // exactly three entries gets the app-data notice and does not continue. All others go
            // on to scanning.
            if (BackupUtils.isNativeDevice(this) && !VersionUtils.isApiPOrAbove() && isAbove3Apk()) {
                showAppDataPermissionDialog();
            } else {
                proceedToScan();
            }
        }
    }

    /**
     * Counts packages returned by getInstalledPackages and returns true only when the count is
     * exactly 3, not when it is above. A null PackageManager returns false.
     */
    private boolean isAbove3Apk() {
        boolean isAbove3 = false;
        PackageManager mPackageManager = getApplicationContext().getPackageManager();
        if (mPackageManager == null) {
            BackupLog.error(TAG, "onClickOldPhone end query , packageManager is null");
        } else {
            List<PackageInfo> lsPackage = mPackageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
            BackupLog.debug(TAG, "onClickOldPhone end query , number of apps: ", Integer.valueOf(lsPackage.size()));
            // A count of 4 or 0 gives false, and only 3 gives true.
            if (lsPackage.size() == 3) {
                isAbove3 = true;
            }
        }
        return isAbove3;
    }

    /**
     * Builds one of two dialogs, and the code passed in comes back as the request code in
     * onButtonClick. Codes 501 and 502 list the ungranted permissions, and 505 asks for location;
     * any other code shows nothing.
     */
    public void showDialogForCode(int code) {
        String msg;
        String certain;
        String reject;
        switch (code) {
            case 501:
            case 502:
                certain = getString(R.string.clone_to_set_up);
                reject = getString(R.string.cancel);
                View view = LayoutInflater.from(this).inflate(LayoutIds.clone_permission_dialog, null);
                CheckBox cb = (CheckBox) ViewUtils.findChildView(view,
                        R.id.dialog_checkbox_id);
                TextView tv = (TextView) ViewUtils.findChildView(view,
                        R.id.dialog_message);
                String perGroup[] = PermissionUtil.getUngrantedPermissionNames(this,
                        RuntimePermissionUtils.getUngrantedPermissions());
                String identifyValue;
                // The message resource is picked by name at run time. Three permission names look
                // up "clone_migration_permissions3" and pass the three names as format arguments.
                // One name uses the unsuffixed resource.
                if (perGroup.length >= 2) {
                    identifyValue = "clone_migration_permissions" + perGroup.length;
                } else {
                    identifyValue = "clone_migration_permissions";
                }
                String dialogMsg1 = getString(
                        getResources().getIdentifier(identifyValue, "string", getPackageName()),
                        (Object[]) perGroup);

                msg = getString(R.string.clone_authority_statement);
                tv.setText(dialogMsg1);
                // The shared permission layout has a checkbox, which these dialogs hide.
                if (cb != null) {
                    cb.setVisibility(View.GONE);
                }
                DialogHelper.showViewDialog(this, msg, view, this, code, certain, reject,
                        true, true);
                break;
            // Location dialog: its positive button opens the system location settings through
            // handleLocationResult.
            case 505:
                msg = getString(R.string.enable_location_notice_title);
                reject = getString(R.string.cancel);
                String message =
                        getString(R.string.enable_location_notice_message_new, getWifiOrWlanName());
                certain = getString(R.string.clone_to_set_up);
                DialogHelper.showMessageDialogWithText(this, msg, message, certain,
                        reject, this, code, false, false);
                break;
            default:
                break;
        }
    }

    /**
     * Asks again only when permissions are still missing and no runtime answer has been seen yet.
     * 100 maps to request 101 and 102 maps to request 103.
     */
    public void retryPermissionRequest(int requestCode) {
        if (!RuntimePermissionUtils.checkDefaultPermissions(this)) {
            if (!permissionRequested) {
                int requestNeedAgain = 0;
                if (requestCode == 100) {
                    requestNeedAgain = 101;
                } else if (requestCode == 102) {
                    requestNeedAgain = 103;
                }
                RuntimePermissionUtils.requestAllPermissions(this, requestNeedAgain);
            }
        }
    }

    /**
     * Second stage for the sender, after the common permissions are granted. Location services
     * must be on, and if coarse location permission is missing, no branch runs and the flow stops
     * here.
     */
    private void checkSendPermissions() {
        BackupLog.info(TAG, "Check other permission of the sender.");
        if (!RuntimePermissionUtils.isLocationEnabled(this)) {
            showDialogForCode(505);
        } else if (RuntimePermissionUtils.checkCoarseLocationPermission(this)) {
            BackupLog.info(TAG, "procSendOtherPermissionCheck start query ");
            // Without a PackageManager, the app-data notice cannot be checked and scanning goes
            // ahead.
            if (getApplicationContext().getPackageManager() == null) {
                BackupLog.info(TAG, "procSendOtherPermissionCheck PackageManager is null ");
                proceedToScan();
            } else {
                List<PackageInfo> installedPackages = getApplicationContext().getPackageManager()
                        .getInstalledPackages(PackageManager.GET_SIGNATURES);
                BackupLog.info(TAG, "procSendOtherPermissionCheck end query , number of apps: "
                        + installedPackages.size());
                // This is the same exactly-three-packages test as isAbove3Apk, combined with a
                // native device below API P; a match shows the app-data notice instead of
                // scanning.
                if (installedPackages.size() == 3 && BackupUtils.isNativeDevice(this) && !VersionUtils.isApiPOrAbove()) {
                    showAppDataPermissionDialog();
                } else {
                    proceedToScan();
                }
            }
        }
    }

    /**
     * Routes dialog buttons by the code given when the dialog was shown, then always dismisses the
     * current DialogHelper dialog, whatever button was pressed.
     */
    @Override
    public void onButtonClick(int requestCode, View dialog, int result) {
        super.onButtonClick(requestCode, dialog, result);
        switch (requestCode) {
            case 241:
                if (DialogInterface.BUTTON_POSITIVE == result) {
                    openNetSettings();
                }
                break;
            case 501:
                handleSenderPermissionResult(result);
                break;
            case 502:
                handleReceiverPermissionResult(result);
                break;
            case 504:
                handleDeviceAllowResult(result);
                break;
            case 505:
                handleLocationResult(result);
                break;
            default:
                break;
        }
        DialogHelper.dismissDialog(this);
    }

    /**
     * Only the positive button acts: it opens app details settings with request code 105, whose
     * result comes back to onActivityResult. A false return from openAppDetailsSettings is only
     * logged.
     */
    private void handleReceiverPermissionResult(int result) {
        switch (result) {
            case DialogInterface.BUTTON_POSITIVE:
                if (-1 == result) {
                    if (!RuntimePermissionUtils.openAppDetailsSettings(this, 105)) {
                        BackupLog.error("MainClone", "procRecvReqPosBtn");
                    }
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                break;
        }
    }

    /**
     * Same as the receiver handler, but with request code 104, so onActivityResult continues the
     * sender chain.
     */
    private void handleSenderPermissionResult(int result) {
        switch (result) {
            case DialogInterface.BUTTON_POSITIVE:
                if (-1 == result) {
                    if (!RuntimePermissionUtils.openAppDetailsSettings(this, 104)) {
                        BackupLog.error("MainClone", "procSendReqPosBtn");
                    }
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                break;
        }
    }

    /**
     * Positive opens location settings. The flow does not resume by itself, so the user taps the
     * role again after switching location on.
     */
    private void handleLocationResult(int result) {
        switch (result) {
            case DialogInterface.BUTTON_POSITIVE:
                openLocationSettings();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                break;
        }
    }

    /**
     * start location setting activity.
     */
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started as a new task. If no activity handles the location-settings action, the failure
        // is logged and nothing else happens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException mActivityNotFoundException) {
            BackupLog.error(TAG, "fail to start activity");
        }
    }

    private void proceedToScan() {
        // Prepares the sender side of the connection and reports the start to BI before scanning;
        // the scan screen's result returns as request code 1.
        ConnectionController.getInstance().prepareSender();
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        BiUtil.reportModelResume(this);
        startScanQRCodeActivity();
    }

    protected void proceedNewPhoneFlow() {
        P2pManager.getInstance().resetState();
        P2pManager.setEnabled(true);
        // Type 2 selects the receiver permission set used by the later checks.
        RuntimePermissionUtils.setDefaultRequestType(2);
        boolean mCommonTestPer = RuntimePermissionUtils.checkDefaultPermissions(this);
        boolean isManageStrage = RuntimePermissionUtils.checkStoragePermission(this);
        // Both the common permissions and storage management must hold. Under DPI override the
        // device pairs directly as phone type 1; otherwise the user first picks the old phone.
        if (mCommonTestPer && isManageStrage) {
            if (isDpiOverride()) {
                this.choosePhoneType = 1;
                startPairing();
            } else {
                startSelectOldPhone();
            }
        } else {
            checkPermissionsForReceive();
        }
    }

    private void checkPermissionsForSend() {
        // When type-1 permissions are missing, app details settings are tried first with code 100.
        // Only if that returns false is the runtime dialog used, with code 101, and the answer
        // arrives in onRequestPermissionsResult.
        if (!RuntimePermissionUtils.checkAllPermissions(
                (Context) this, 1)) {
            if (!RuntimePermissionUtils.openAppDetailsSettings(this, 100)) {
                RuntimePermissionUtils.requestAllPermissions(this, 101);
            }
        } else {
            checkSendPermissions();
        }
    }

    private void checkPermissionsForReceive() {
        // Receiver version of the same step: settings with code 102 first, then the runtime
        // request with code 103.
        if (!RuntimePermissionUtils.checkAllPermissions(
                (Context) this, 2)) {
            if (!RuntimePermissionUtils.openAppDetailsSettings(this, 102)) {
                RuntimePermissionUtils.requestAllPermissions(this, 103);
            }
        } else {
            checkReceiverPermissions();
        }
    }

    private void checkReceiverPermissions() {
        BackupLog.info(TAG, "Check other permissions of  the receiver.");
        // Storage management missing sends the user to app details with code 105, whose result
        // re-enters continueAfterPermission.
        boolean isManageStrage = RuntimePermissionUtils.checkStoragePermission(this);
        // Manage-storage is always required here, unlike the sender path, where the platform
        // version decides.
        if (!isManageStrage) {
            RuntimePermissionUtils.openAppDetailsSettings(this, 105);
        } else {
            if (isDpiOverride()) {
                this.choosePhoneType = 1;
                startPairing();
            } else {
                startSelectOldPhone();
            }
        }
    }

    private void showAppDataPermissionDialog() {
        // Informational only: its single button dismisses it, and the sender flow is not continued
        // from here.
        appDataPermissionDialog = WidgetBuilder.createDialog(this);
        appDataPermissionDialog.setTitle(getString(R.string.clone_app_data_permissions_title));
        appDataPermissionDialog.setMessage(getString(R.string.clone_app_data_permissions_message));
        appDataPermissionDialog.setNegativeButton(R.string.know_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appDataPermissionDialog.dismiss();
            }
        });
        appDataPermissionDialog.show();
    }

    /**
     * go to SelectOldPhoneActivity.
     */
    private void startSelectOldPhone() {
        // Starts the old-phone picker without a result code, so nothing returns to
        // onActivityResult from it.
        BackupLog.info(TAG, "Start Activity:ChooseReceiveSendActivity->SelectOldPhoneActivity");
        Intent intent = new Intent(this, SelectOldPhoneActivity.class);
        startActivity(intent);
    }

    private void startScanQRCodeActivity() {
        Intent intent;
        BackupLog.info(TAG, "Start Activity:ChooseReceiveSendActivity->ScanQRCodeActivity");
        intent = new Intent(this, ScanQrCodeActivity.class);
        // Request code 1 ties the result to the Wi-Fi restore branch in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean isSplitMode() {
        return true;
    }

    @Override
    public void onDestroy() {
        BackupLog.info(TAG, "life_cycle:onDestory");
        // Closes any DialogHelper dialog and the two field dialogs before the window goes away, so
        // they do not outlive the activity.
        DialogHelper.dismissDialog(this);
        if (googlePlayDialog != null) {
            googlePlayDialog.dismiss();
        }
        if (closeHotspotDialog != null) {
            closeHotspotDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * showGooglePlayDialog
     */
    private void showGooglePlayDialog() {
        // A fresh dialog is created on each call. Either button leads back into the receiver flow,
        // except when the settings screen opens; then the user returns and taps again.
        BackupLog.info(TAG, "showGooglePlayDialog start");
        googlePlayDialog = WidgetBuilder.createDialog(this);
        googlePlayDialog.setTitle(getString(R.string.clone_google_play_tip));
        googlePlayDialog.setMessage(getString(R.string.clone_google_play_message));
        googlePlayDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackupLog.info(TAG, "showGooglePlayDialog onClick cancel");
                googlePlayDialog.dismiss();
                // Cancel skips the verifier settings and still continues the new-phone flow.
                proceedNewPhoneFlow();
            }
        });
        googlePlayDialog.setPositiveButton(getString(R.string.clone_google_play_open),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BackupLog.info(TAG, "showGooglePlayDialog onClick open");
                        googlePlayDialog.dismiss();
                        // nRet becomes -1 only when the settings activity cannot be found, and
                        // only then does the flow continue; a successful launch leaves the user in
                        // that settings screen.
                        int nRet = 0;
                        Intent googltIntent = new Intent();
                        googltIntent.setClassName("com.google.android.gms",
                                "com.google.android.gms.security.settings.VerifyAppsSettingsActivity");
                        try {
                            startActivity(googltIntent);
                        } catch (ActivityNotFoundException e) {
                            BackupLog.error(TAG,
                                    "showGooglePlayDialog ActivityNotFoundException e = ." + e.getMessage());
                            nRet = -1;
                        }
                        if (nRet == -1) {
                            proceedNewPhoneFlow();
                        }

                    }
                });
        googlePlayDialog.show();
    }

    /**
     * closeHotspotWarningDialog
     */
    private void showCloseHotspotDialog() {
        BackupLog.info(TAG, "closeApDialog start");
        // The only button starts the old-phone flow right away without checking again whether the
        // hotspot was turned off.
        closeHotspotDialog = WidgetBuilder.createDialog(this);
        closeHotspotDialog.setMessage(getString(R.string.clone_turn_off_hotspots));
        closeHotspotDialog.setNegativeButton(R.string.know_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackupLog.info(TAG, "closeApDialog onClick known");
                closeHotspotDialog.dismiss();
                startOldPhoneFlow();
            }
        });
        closeHotspotDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow from setupToolbar or the legacy action bar finishes this screen; other
        // items go to the base class.
        boolean carryOn = false;

        if (item.getItemId() == android.R.id.home) {
            carryOn = true;
            finish();
        } else {
            carryOn = super.onOptionsItemSelected(item);
        }

        return carryOn;
    }

    @Override
    public void dismiss2() {
        showHomeLayout();
    }

    /**
     * Inner, non-static handler bound to the main looper because it is created in onCreate, so the
     * dialog it opens runs on the UI thread.
     */
    private class SpaceWarningHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SPACE_WARNING) {
                showSpaceNotEnoughDialog();
            }
        }
    }

}
