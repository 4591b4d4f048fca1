/*
 * Shows a screen where the user picks one of two kinds of source device for a migration, then
 * forwards that pick to ShowQRCodeActivity. initLayout reads entry_type and entrance_level from
 * the launching intent and sets up the action bar title and back control, and initData inflates
 * the layout and routes both item rows to onClick. A click stores choosePhoneType, and
 * checkLocationPermission either opens the QR screen or shows a dialog. When entryType is 1,
 * onCreate may hide the action bar and both item layouts behind a WelcomeFragment, which dismiss2
 * reverses; the DataCache flag set at that point is cleared in onDestroy.
 */
package com.huawei.android.clone.activity.sender;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.json2.BundleUtils;

import app.clone2.DataCache;
import app.clone2.RingUtil;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.fragment.WelcomeFragment;
import com.huawei.cp3.widget.WidgetBuilder;

import app.util.UiUtils;

import app.backup2.DialogHelper;

import app.hotspot.WifiHotspotManager;

import java.util.Locale;

import app.log.Logger2;

import app.clone.report.BiUtil;
import app.clone.report.ReportDispatcher;

import app.ui.ViewUtils;

import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;
import app.util2.TabletResolver;

public class ChooseIosTypeItemActivity extends InitializeBaseActivity implements View.OnClickListener, WelcomeFragment.DismissListener {
    private static final String TAG = "ChooseIosTypeItemActivity";

    /**
     * Meta-data key that hasAcceptedTerms reads from another installed package's application info.
     */
    private static final String META_DATA_CONTRACTS_ACCEPT = "com.brarodor.android.clone.support.terms";

    private static final String KEY_WELCOME_VALUE = "oobe";

    /**
     * Argument key handed to WelcomeFragment, with KEY_WELCOME_VALUE as its value.
     */
    private static final String KEY_WELCOME = "key_welcome";

    /**
     * Set by onClick to 3 or 2 and sent as choose_phone_type; it stays 0 until a row is clicked.
     */
    public int choosePhoneType;

    public ActionBarHelper actionBarHelper;

    public RelativeLayout ios5AfterLayout;

    public RelativeLayout iosDeviceLayout;

    public WelcomeFragment welcomeFragment;

    public FrameLayout welcomeFragmentContainer;

    @Override
    public String getCustomTitle() {
        return getString(R.string.clone_ios_devices_migration);
    }

    /**
     * Called back by WelcomeFragment through the listener registered in showWelcomeFragment. It
     * undoes the hiding done in onCreate, and each null check skips a view that was never found.
     */
    @Override
    public void dismiss2() {
        if (welcomeFragmentContainer != null) {
            welcomeFragmentContainer.setVisibility(View.GONE);
        }
        if (actionBar != null) {
            actionBar.show();
        }
        if (ios5AfterLayout != null) {
            ios5AfterLayout.setVisibility(View.VISIBLE);
        }
        if (iosDeviceLayout != null) {
            iosDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化ActionBar和参数
     */
    @Override
    public void initLayout() {
        Intent intent = getIntent();
        // With no intent or no extras, entryType and pendingText keep the values they already
        // held.
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            entryType = BundleUtils.getInt(bundle, "entry_type");
            pendingText = BundleUtils.getString(bundle, "entrance_level");
        }
        actionBar = getActionBar();
        // Without an action bar, the title and the back control are not set up.
        if (actionBar == null) {
            return;
        }
        String title = getCustomTitle();
        actionBarHelper = new ActionBarHelper(actionBar, this);
        // EMUI 5.0 styling uses the platform up arrow, which arrives as android.R.id.home in
        // onOptionsItemSelected. Otherwise a custom back drawable is installed with this activity
        // as its click listener.
        if (WidgetBuilder.isEmui50()) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            Drawable backIcon = ChooseIosTypeItemActivity.this.getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
            actionBarHelper.setStartIcon(true, backIcon, this);
        }
        actionBarHelper.setTitle(title);
    }

    /**
     * 初始化界面控件
     */
    @Override
    public void initData() {
        setContentView(R.layout.clone_choose_ios_item_type);
        // The margin is adjusted right after inflation, because the view has to exist first.
        RingUtil.adjustMarginById(this, R.id.ll_main_layout);
        ios5AfterLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ios5_after_layout);
        iosDeviceLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ios_device_layout);
        welcomeFragmentContainer = (FrameLayout) ViewUtils.findActivityView(this, R.id.welcome_fragment);

        int iosHighPosVersion = 5;
        TextView tvIosHighPosVersion = (TextView) ViewUtils.findActivityView(this, R.id.tv_iphone5_after_migration);
        // The integer 5 fills the format argument of this label.
        tvIosHighPosVersion.setText(getString(R.string.clone_iphone5_after_migration_device, iosHighPosVersion));
        TextView tvFasterNetwork = (TextView) ViewUtils.findActivityView(this, R.id.tv_user_network_faster);
        TextView tvSlowerNetwork = (TextView) ViewUtils.findActivityView(this, R.id.tv_user_network);
        // Only the network name changes between the branches: WLAN or Wi-Fi. The faster text
        // always gets "5" and the slower text gets "2.4".
        if (UiUtils.shouldUseWlanName()) {
            tvFasterNetwork.setText(getString(R.string.clone_user_network_faster, getString(R.string.clone_wlan), "5"));
            tvSlowerNetwork.setText(getString(R.string.clone_user_network, getString(R.string.clone_wlan), "2.4"));
        } else {
            tvFasterNetwork.setText(getString(R.string.clone_user_network_faster, getString(R.string.clone_wifi), "5"));
            tvSlowerNetwork.setText(getString(R.string.clone_user_network, getString(R.string.clone_wifi), "2.4"));
        }

        LinearLayout llIosHighPosItem = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_select_ios5_after);
        LinearLayout llIosOtherItem = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_select_ios_other);
        // Both rows send their clicks to onClick, which tells them apart by view id.
        llIosHighPosItem.setOnClickListener(this);
        llIosOtherItem.setOnClickListener(this);
    }

    public final boolean hasAcceptedTerms() {
        boolean hasAccepted = false;
        try {
            PackageManager packageManager = getPackageManager();
            // A missing package falls into the catch below, and a missing key falls back to false.
            // Either way the method returns false.
            Bundle metaData = packageManager.getApplicationInfo("com.huawei.hidisk",
                    PackageManager.GET_META_DATA).metaData;
            hasAccepted = BundleUtils.getBoolean(metaData, META_DATA_CONTRACTS_ACCEPT, false);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getApplicationInfo fail");
        }
        return hasAccepted;
    }

    public final void checkLocationPermission() {
        // These reports and the handler registration run on every call, before the permission
        // branch.
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        // When all devices are already allowed, the QR screen opens directly and no dialog is
        // shown.
        if (WifiHotspotManager.isAllDevicesAllowed(this)) {
            BiUtil.reportModelStart(this);
            startQrCodeActivity();
        } else {
            String leftButton = null;
            String rightButton = null;
            int minApi = 23;
            // Below API 23 the dialog offers open and cancel buttons. From API 23 on it offers
            // only OK, and leftButton stays null.
            if (Build.VERSION.SDK_INT < minApi) {
                leftButton = getString(R.string.open);
                rightButton = getString(R.string.cancel);
            } else {
                rightButton = getString(R.string.btn_ok);
            }
            // The content is formatted with Locale.ENGLISH. It takes the lowercased app name for
            // tablet or phone as its first argument and the Wi-Fi or WLAN name as its second.
            String content = String.format(Locale.ENGLISH, getString(R.string.ap_config_connect_new_allow_device_new),
                    getString(TabletResolver.getTabletResId(R.string.phone_clone_app_name)).toLowerCase(Locale.ENGLISH),
                    getWifiOrWlanName());
            // The dialog has an empty title and id 504, and this activity is its click listener.
            DialogHelper.showMessageDialogWithText(this, "", content,
                    leftButton, rightButton, this, 504, false, false);
        }
    }

    public final void startQrCodeActivity() {
        Bundle bundle = new Bundle();
        // Besides the chosen type, the entry values read in initLayout are passed along, so the QR
        // screen gets the same entry context.
        bundle.putInt("choose_phone_type", choosePhoneType);
        bundle.putInt("entry_type", entryType);
        bundle.putString("entrance_level", pendingText);
        Intent intent = new Intent(ChooseIosTypeItemActivity.this, ShowQRCodeActivity.class);
        intent.putExtras(bundle);
        SafeActivityUtils.startActivitySafely(ChooseIosTypeItemActivity.this, intent, TAG);
    }

    public final void showWelcomeFragment() {
        welcomeFragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_WELCOME, KEY_WELCOME_VALUE);
        welcomeFragment.setArguments(bundle);
        welcomeFragment.setListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.welcome_fragment, welcomeFragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // at the cost of possibly losing this transaction on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // A null view is logged and ignored, so choosePhoneType stays unchanged.
        if (view == null) {
            Logger2.error(TAG, "view is null");
            return;
        }
        int id = view.getId();
        if (id == R.id.ll_select_ios5_after) {
            // For example, tapping the iOS 5-and-later row gives choosePhoneType 3 and the other
            // row gives 2. Both then go through checkLocationPermission.
            int iosPosVersion = 3;
            choosePhoneType = iosPosVersion;
            checkLocationPermission();
        } else if (id == R.id.ll_select_ios_other) {
            choosePhoneType = 2;
            checkLocationPermission();
        } else if ((id == android.R.id.icon1) || (id == R.id.left_icon)) {
            finish();
        } else {
            Logger2.info(TAG, "click id is: ", id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared state is set to 2 before super.onCreate runs.
        SharedIntState.getInstance().setValue(2);
        super.onCreate(savedInstanceState);
        // The welcome overlay is only considered for entryType 1. It appears when the terms flag
        // is true and DataCache does not require a full backup. For example, true and false shows
        // it, while true and true leaves the item list visible.
        if (entryType == 1) {
            boolean isSupportHide = hasAcceptedTerms();
            boolean isRepeatFromWelcome = DataCache.getInstance().isFullBackupRequired();
            Logger2.info(TAG, "isSupportHide : ", isSupportHide, ", isRepeatFromWelcome : ", isRepeatFromWelcome);
            if (!isRepeatFromWelcome && isSupportHide) {
                // 隐藏标题栏
                if (actionBar != null) {
                    actionBar.hide();
                }
                if (ios5AfterLayout != null) {
                    ios5AfterLayout.setVisibility(View.GONE);
                }
                if (iosDeviceLayout != null) {
                    iosDeviceLayout.setVisibility(View.GONE);
                }
                // This flag is set only together with the welcome overlay and is reset in
                // onDestroy.
                DataCache.getInstance().setSdcardMounted(true);
                showWelcomeFragment();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before super.onDestroy, even when onCreate never set it.
        DataCache.getInstance().setSdcardMounted(false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK, so back closes the activity and the event is consumed.
        int keyBack = 4;
        if (keyCode == keyBack) {
            finish();
            return true;
        } else if (event == null) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // The home item comes from the up arrow enabled in initLayout, and it finishes the
        // activity like back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
