/*
 * Launch screen for receiving data from an iOS device. During creation it records whether app data
 * cloning is allowed, styles the status bar and forwards any memo carried in the launch intent.
 * initData then shows either a welcome/agreement fragment or the transfer info panel. The fragment
 * reports back through dismiss2, which swaps in the panel. The panel's start button checks storage
 * permission and either requests it or opens IOSTransferActivity with the same extras. The cancel
 * button and the back key both show a confirm dialog that finishes the activity only on the
 * positive button.
 */
package com.huawei.android.clone.activity.receiver;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.android.clone.fragment.WelcomeFragment;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.backup2.DialogHelper;
import app.backup2.SpaceCache;

import app.clone2.RingUtil;

import config.ConfigPreferences;

import app.log.Logger2;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;

import app.util3.IntentHelper;
import app.util3.VersionUtils;

import clone.utils.RestoreMemoUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("checkstyle:MissingJavadocType")
public class IOSTransferLauncherActivity extends BaseActivity implements WelcomeFragment.DismissListener {
    private static final String TAG = "IOSTransferLauncherActivity";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores any result
     * carrying a different code.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 257;

    public final String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created lazily in initData on first use, backed by the "config_info" preferences store.
     */
    public ConfigPreferences configPreferences;

    /**
     * Current agreement version from UiUtil, which initData compares against the version cached in
     * preferences.
     */
    public int agreementVersion;

    public WelcomeFragment welcomeFragment;

    /**
     * Puts the welcome fragment, with the "ios" argument, in the welcome container and hides the
     * transfer panel; the fragment holds this activity as its listener and calls dismiss2 to
     * switch back.
     */
    private void showWelcomeFragment() {
        welcomeFragment = new WelcomeFragment();
        Bundle data = new Bundle();
        data.putString("key_welcome", "ios");
        welcomeFragment.setArguments(data);
        welcomeFragment.setListener(this);

        if (getFragmentManager() != null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(ResourceIds.welcome_fragment, welcomeFragment);
            // Allowing state loss lets the replace go through even if it runs after the activity
            // state was saved, at the cost of the transaction not being restored with that state.
            trans.commitAllowingStateLoss();
        }
        LinearLayout transferInfosAll = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.transfer_infos_all);
        transferInfosAll.setVisibility(View.GONE);
    }

    /**
     * Reverse of showWelcomeFragment: reveals the panel, hides the fragment container and wires
     * both buttons; each call replaces the listeners rather than adding more.
     */
    private void showTransferInfo() {
        LinearLayout transferInfosAll = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.transfer_infos_all);
        transferInfosAll.setVisibility(View.VISIBLE);

        FrameLayout welcomeFragmentLayout = (FrameLayout) ViewUtils.findActivityView(this, ResourceIds.welcome_fragment);
        welcomeFragmentLayout.setVisibility(View.GONE);

        HwButton cancelButton = (HwButton) ViewUtils.findActivityView(this,ResourceIds.transfer_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showCancelDialog();
            }
        });
        HwButton startButton = (HwButton) ViewUtils.findActivityView(this,ResourceIds.transfer_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startTransferWithPermission();
            }
        });
    }

    @Override
    public void initLayout() {
    }

    /**
     * Fills the out-list with every permission not yet granted and returns true only when none are
     * missing; the list is cleared first so it reflects this call alone, and an empty permissions
     * array returns true.
     */
    public final boolean checkPermissions(String[] permissions, List<String> permissionsNeededToRequest) {
        boolean hasAllPermissions = true;
        permissionsNeededToRequest.clear();
        for (String perm : permissions) {
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeededToRequest.add(perm);
                hasAllPermissions = false;
            }
        }
        return hasAllPermissions;
    }

    public final void requestTransferPermissions(List<String> permissionsList) {
        String[] newPerms = permissionsList.toArray(new String[0]);
        requestPermissions(newPerms, REQUEST_PERMISSIONS_CODE);
    }

    public void setImmersiveStatusBar() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // OR-ing into the current visibility keeps flags already set; the layout extends behind
        // the status bar and the light flag asks for dark status bar icons.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        systemUiVisibility |= flags;
        decorView.setSystemUiVisibility(systemUiVisibility);

        if (UiUtil.isHwTintEnabled()) {
            Logger2.i(TAG, "New EMUI Immersion Style.");
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Logger2.i(TAG, "Old EMUI Immersion Style.");
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * If storage is not granted, the list holds that one permission and a request is made; the
     * transfer then starts from onRequestPermissionsResult instead of here.
     */
    public final void startTransferWithPermission() {
        List<String> permissionsNeededToRequest = new ArrayList<>();
        if (!checkPermissions(requiredPermissions, permissionsNeededToRequest)) {
            requestTransferPermissions(permissionsNeededToRequest);
        } else {
            startTransfer2();
        }
    }

    @Override
    public void dismiss2() {
        showTransferInfo();
    }

    public final void showCancelDialog() {
        // 526 identifies this dialog in onButtonClick
        DialogHelper.showMessageDialogWithText(this, "",
            this.getResources().getString(StringResources.cancel_alart_tips), getString(StringResources.btn_ok),
            getString(StringResources.cancel), this, 526, false, false);
    }

    @Override
    public void onButtonClick(int id, View v, int state) {
        // Other dialog ids and the negative button fall through with no action, leaving the
        // activity open.
        if (id == 526) {
            if (state == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        }
    }

    /**
     * Forwards a memo only when both the memo text and its SHA-256 signature are non-empty; the
     * MD5 may be empty and is passed as is. VersionUtils.isEmuiAndQ picks the route: an activity
     * start when true, a broadcast otherwise.
     */
    public final void restoreMemo() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String memo = IntentHelper.getSafeString(intent, "MEMO");
        String memoMd5 = IntentHelper.getSafeString(intent, "MEMO_MD5");
        String sha256Sign = IntentHelper.getSafeString(intent, "MEMO_SHA256_SIGN");
        if (!TextUtils.isEmpty(memo) && !TextUtils.isEmpty(sha256Sign)) {
            // 恢复备忘录
            Logger2.i(TAG, "start to restore memo");
            if (VersionUtils.isEmuiAndQ(this)) {
                RestoreMemoUtil.startRestoreMemoActivity(this, memo, memoMd5, sha256Sign);
            } else {
                RestoreMemoUtil.sendRestoreMemoBroadcast(this, memo, memoMd5, sha256Sign);
            }
        }
    }
    
    public final void startTransfer2() {
        Logger2.i(TAG, "startTransfer()");
        // Copies all launch extras into the intent for IOSTransferActivity so it receives the same
        // data; this activity is not finished here.
        Intent totarget = new Intent(this, IOSTransferActivity.class);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                totarget.putExtras(bundle);
            }
        }
        SafeActivityUtils.startActivitySafely(this, totarget, TAG);
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.i(TAG, "life_cycle:onCreate.");
        // Requested before super.onCreate, because window features must be requested before any
        // content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SharedIntState.getInstance().setValue(2);
        // The cloning flag in SpaceCache is set only when the app store package reports at least
        // this version code; otherwise it is left unchanged.
        int cloneMinVersion = 100500117;
        String huaweiMarketPkg = "com.huawei.appmarket";
        if (ClickUtils.getPackageVersionCode(this, huaweiMarketPkg) >= cloneMinVersion) {
            SpaceCache instence = SpaceCache.getInstance();
            instence.setAppDataCloneAllowed(true);
        }
        super.onCreate(savedInstanceState);

        setImmersiveStatusBar();
        restoreMemo();
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.activity_transfer_launcher);
        RingUtil.adjustMarginById(this, ResourceIds.transfer_bottom);
        if (configPreferences == null) {
            configPreferences = new ConfigPreferences(this, "config_info");
        }
        // Three outcomes. The "show_agreement_dialog" flag (default true) shows the welcome
        // fragment. Otherwise the fragment still shows when a nonzero cached version is older than
        // the current one, e.g. cached 3, current 4. A cached 0, or cached 4 with current 4, goes
        // straight to the transfer panel.
        boolean showAgreement = configPreferences.getBoolean("show_agreement_dialog", true);
        agreementVersion = UiUtil.getIosAgreementVersion(this);
        if (showAgreement) {
            showWelcomeFragment();
        } else {
            int agreementVersionCache = configPreferences.getInt("agreementVersion", 0);
            if (agreementVersionCache != 0 && agreementVersion > agreementVersionCache) {
                Logger2.i(TAG, "checkNeedShowAgreement(), AgreementVersion:", agreementVersion,
                    " agreementVersionCache:",agreementVersionCache);
                showWelcomeFragment();
            } else {
                showTransferInfo();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog still shown through DialogHelper, such as the cancel confirmation,
        // before the activity is torn down.
        DialogHelper.dismissDialog(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_PERMISSIONS_CODE != requestCode) {
            return;
        }
        if (grantResults == null) {
            Logger2.e(TAG, " lack related permissions");
            return;
        }
        // Starting from false for an empty array means a result with no entries counts as denied,
        // and any single non-granted entry stops the loop. A denial only logs, leaving the panel
        // so start can be pressed again.
        boolean permissionCheck = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionCheck = false;
                break;
            }
        }
        if (permissionCheck) {
            Logger2.i(TAG, " related permissions are granted");
            startTransfer2();
        } else {
            Logger2.i(TAG, " lack related permissions");
        }
    }
}
