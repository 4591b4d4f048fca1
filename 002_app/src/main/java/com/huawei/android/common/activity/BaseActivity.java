/*
 * Shared base for the app's screens, covering lifecycle setup, dialogs, wake locks and layout
 * sizing. onCreate sets the process-wide config flags once, applies theme and orientation and
 * registers the screen with BackupAppManager. It then calls the subclass hooks initLayout,
 * onInitViews, initData and onPrepareUi in that order, and finally runs the signature and
 * force-kill checks. onResume and onPause swap the wake lock according to shouldKeepWakeLock and
 * getScreenOrientation. Dialogs go through DialogHelper with integer codes that return through
 * onButtonClick. A background student-mode query posts its result to MessageHandler, which
 * combines it with the airplane-mode flag read in onResume and may show a blocking dialog.
 */
package com.huawei.android.common.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.clone.report.BiUtil;
import app.clone.report.BraroDorReporter;
import app.backup2.DialogHelper;
import app.backup2.LocaleUtils;
import config.ConfigPreferences;
import app.crypto.CryptoUtils;
import app.crypto.FileHashUtils;
import app.crypto.HexConvert;
import app.log.ConfigHelper;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.resources.BoolResIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.resources.StyleResources;
import app.system.SystemProperties2;
import app.clone2.DataCache;
import app.clone2.BrarodorStatusThread;
import app.backup.util.PermissionUtil;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.OffScreenTransUtil;
import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;
import app.util2.TabletResolver;
import app.util.UiUtils;
import app.util3.RuntimePermissionUtils;
import app.util3.VersionUtils;

import com.huawei.android.HwBackupApplication;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneQuickTransActivity;
import com.huawei.android.clone.activity.receiver.OobeQuickSettingActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivity extends Activity implements DialogHelper.DialogActionListener {
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates it. checkStudentModeAsync and onResume create it on the calling thread, which
     * is where handleMessage later runs.
     */
    public class MessageHandler extends Handler {
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, which is the code the student-mode thread posts. If obj
            // is not a Boolean, the previous isStudentMode is kept. isAirplaneMode is the value
            // onResume last read. For example, student false and airplane true makes the mode
            // unsupported, sets isModeSupported to false and shows the airplane message.
            if (msg != null && msg.what == 0) {
                if (msg.obj instanceof Boolean) {
                    isStudentMode = ((Boolean) msg.obj).booleanValue();
                }
                isUnsupportedMode = isStudentMode || isAirplaneMode;
                if (isUnsupportedMode) {
                    isModeSupported = false;
                    showUnsupportedModeDialog(isStudentMode);
                } else {
                    isModeSupported = true;
                }
                // Runs after the flags are updated in both branches, so subclasses see the final
                // isModeSupported and isUnsupportedMode.
                onHandlerMessage();
            }
        }
    }

    /**
     * Key code 4 is the Back key. The result is reset to -1 and every registered screen is
     * finished. Returning false leaves the event to the dialog's own handling. No key action is
     * checked, so any event carrying that code triggers this.
     */
    public class DialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == 4) {
                braroDorDialogResult = -1;
                if (dialog != null) {
                    dialog.dismiss();
                }
                BackupAppManager.getInstance().finishAll();
            }
            return false;
        }
    }

    /**
     * Static flags are shared by every screen in the process. sConfigInited makes onCreate compute
     * sConfigEnabled only once, and sLandCapable is rewritten by each updateRequestedOrientation
     * call.
     */
    public static boolean sGlobalSwitch;
    public static boolean sLandCapable;
    public static boolean sConfigEnabled;
    public static boolean sConfigInited;
    private static volatile boolean sStudentModeSet;
    /**
     * Written both by checkStudentModeUri on the worker thread and by MessageHandler on the
     * handler's thread.
     */
    public boolean isStudentMode = false;
    public boolean isAirplaneMode = false;
    public int entryType;
    /**
     * The OOBE entrance level from the start intent (entrance_level), handed back when the clone
     * ends.
     */
    public String pendingText;
    public boolean extraFlag;
    public String extraInfo;
    /**
     * Set from isStudentMode in onResume and recomputed as student-or-airplane in MessageHandler.
     */
    public boolean isUnsupportedMode = false;
    /**
     * Set to true in onResume. processSdCardStateChange refreshes it from the manager's list
     * before deciding whether to show a notice or finish.
     */
    public volatile boolean isActive = false;
    public boolean isLandscape;
    public boolean isEmui30;
    public boolean isEmui40;
    public ActionBar actionBar;
    /**
     * 0 after the open-now button, and -1 after ignore or the Back key.
     */
    public int braroDorDialogResult = -1;
    /**
     * Handed to BrarodorStatusThread by checkBraroDorDialog; it stays null unless a subclass
     * assigns it.
     */
    public Handler handler = null;
    /**
     * With skipIdleLock, blocks the wake lock that onPause and onResume would otherwise take for
     * qualifying screens.
     */
    public boolean isWakeLockDisabled = false;
    /**
     * Lets the execute screens keep their wake lock even when off-screen transfer is enabled (see
     * shouldKeepWakeLock).
     */
    public boolean keepAwakeInBackground = true;
    public boolean isExiting = false;
    public boolean isModeSupported;
    /**
     * Makes getScreenOrientation return level 6 regardless of transfer state.
     */
    public boolean forceDimWakeLock = false;
    public WifiManager.WifiLock wifiLock;
    /**
     * Mirrors the checkbox in the root tip dialog. It starts true and is only changed by that
     * checkbox listener.
     */
    public boolean isRootTipChecked = true;
    public boolean isRootTipSkipped = false;
    public PowerManager.WakeLock wakeLock;
    /**
     * Gates checkRootDevice and is rewritten by checkSupportNetwork.
     */
    public boolean isSupportNetwork = true;
    /**
     * Set to true on the first call and not reset in this class, so the confirmation dialog is
     * built at most once per screen instance.
     */
    public boolean isShowingBraroDorDialog = false;
    public HwDialogInterface unsupportedModeDialog;
    public MessageHandler messageHandler;
    /**
     * Settings.Global keys read by getCacheDpiConfig. isLargerDpi needs all three present before
     * it compares.
     */
    public String[] dpiKeys = new String[]{"dpi_small", "dpi_mid", "dpi_large"};
    public boolean skipIdleLock = false;

    /**
     * Called from onCreate after orientation and title are set and after isLandscape is computed.
     */
    public abstract void initData();

    /**
     * Called from onCreate before setupSystemUiListener and onInitViews, after the theme has been
     * chosen.
     */
    public abstract void initLayout();

    /**
     * Multiplies by display density and truncates. For example, 60 dp at density 2.75 gives 165
     * px, and 0.5 dp at density 1.5 gives 0.
     */
    public static int dipToPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density);
    }

    public static void setGlobalSwitch(boolean value) {
        sGlobalSwitch = value;
    }

    /**
     * Set when the whole app is being closed (user switch, service error), so the screens that
     * finish on the way do not start notifications, services or the next step.
     */
    public static void setStudentModeSet(boolean isSet) {
        sStudentModeSet = isSet;
    }

    public static boolean isStudentModeSet() {
        return sStudentModeSet;
    }

    public static boolean isTablet() {
        return TabletResolver.IS_TABLET;
    }

    /**
     * Called for every registered screen when the user is switched away, before all screens are
     * finished. Screens bound to the backup service stop their work here.
     */
    public void onResumeHook() {
    }

    /**
     * Called for every registered screen when a storage volume is ejected or removed.
     */
    public void onSecondaryTextChanged(String action) {
    }

    /**
     * True for a clone between the spaces of one phone, which uses its own texts and checks.
     */
    public boolean isDpiOverride() {
        return ConfigHelper.isSpaceClone();
    }

    /**
     * Each code is also passed on to DialogHelper, which hands it back through onButtonClick.
     * Codes not listed do nothing, and nothing is shown while the activity is finishing.
     */
    public void showDialogForCode(int code) {
        if (!isFinishing()) {
            String title;
            String msg;
            // 501 and 502 ask for denied permissions, 505 for location, 506 for closing the VPN,
            // 507 for allowing Wi‑Fi, and 542 and 543 show the permission reminder.
            switch (code) {
                case 501:
                case 502:
                    showRequiresPermissionsDialog(code);
                    return;
                case 505:
                    String str;
                    title = getString(StringResources.enable_location_notice_title);
                    // UiUtils.useWlanName chooses between the WLAN and Wi‑Fi wording of the same
                    // notice.
                    if (UiUtils.useWlanName()) {
                        str = getString(StringResources.enable_location_notice_message_new_wlan);
                    } else {
                        str = getString(StringResources.enable_location_notice_message_new_wifi);
                    }
                    DialogHelper.showMessageDialogWithText(this, title, str, getString(StringResources.clone_to_set_up), getString(StringResources.cancel), this, code, false, false);
                    return;
                case 506:
                    title = getString(StringResources.close_vpn);
                    msg = getString(StringResources.clone_need_close_vpn_device);
                    String ok = getString(StringResources.clone_to_set_up);
                    DialogHelper.showMessageDialogWithText(this, title, msg, ok, getString(StringResources.cancel), this, code, false, false);
                    return;
                case 507:
                    showAllowWifiDialog(code);
                    return;
                case 542:
                case 543:
                    showReminderDialog(code);
                    return;
                default:
                    return;
            }
        }
    }

    public void showDialogIfActive(Dialog dialog) {
        // Both finishing and destroyed screens are rejected, because showing a dialog on either
        // would attach a window to a dead activity.
        if (dialog != null && isActivityAlive()) {
            dialog.show();
        }
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * isActive is refreshed from the manager's list, so a screen already dropped from that list
     * finishes instead of showing the notice. Code 512 is the one onButtonClick treats as "close
     * everything".
     */
    public void processSdCardStateChange() {
        this.isActive = BackupAppManager.getInstance().contains(this);
        if (this.isActive) {
            DialogHelper.showMessageDialog(this, "", getString(StringResources.storage_changed), this, 512, 1, false, false);
        } else {
            Logger2.info("BaseActivity", "processSdCardStateChange activity is finish.");
            finish();
        }
    }

    /**
     * With entryType 1, a fixed denial text (tablet or phone variant) is shown and the checkbox is
     * hidden. For other entry types, the message is built from the labels of the permissions still
     * ungranted. Nothing is shown if the layout lacks the message view.
     */
    public void showRequiresPermissionsDialog(int code) {
        int tipID = 0;
        View view = LayoutInflater.from(this).inflate(LayoutIds.clone_permission_dialog, null);
        CheckBox checkBox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.dialog_checkbox_id);
        TextView textView = (TextView) ViewUtils.findChildView(view, ResourceIds.dialog_message);
        if (textView != null) {
            String operMsg = "";
            if (this.entryType == 1) {
                if (TabletResolver.IS_TABLET) {
                    textView.setText(Html.fromHtml(getString(StringResources.clone_deny_permissions_tablet)));
                } else {
                    textView.setText(Html.fromHtml(getString(StringResources.clone_deny_permissions_phone)));
                }
                showPermissionConfirmDialog(code, view, checkBox, "");
                return;
            }
            // Labels of the permissions the last check left ungranted.
            String[] permission = PermissionUtil.getUngrantedPermissionNames(this, RuntimePermissionUtils.getUngrantedPermissions());
            // An empty label list, or labels for which PermissionUtil finds no matching string id,
            // end the call with a log and no dialog.
            if (permission.length <= 0) {
                Logger2.errorArgs("BaseActivity", "showRequiresPermissionsDialog permission is error,", Integer.valueOf(permission.length));
                return;
            }
            tipID = PermissionUtil.getPermissionStringId(this, permission);
            if (tipID == 0) {
                Logger2.errorArgs("BaseActivity", "showRequiresPermissionsDialog permissionStringId is error,", Integer.valueOf(tipID));
                return;
            }
            View messageView = LayoutInflater.from(this).inflate(LayoutIds.clone_permission_dialog, null);
            TextView permissionTips = (TextView) ViewUtils.findChildView(messageView, ResourceIds.tv_permission_tips);
            if (permissionTips != null) {
                // The labels are the format arguments of the chosen string. For example, two
                // labels fill a two-placeholder string in order.
                permissionTips.setText(getString(tipID, (Object[]) permission));
            }
            String toSettings = getString(StringResources.clone_to_set_up);
            String cancel = getString(StringResources.clone_dialog_cancel);
            DialogHelper.showViewDialog(this, operMsg, messageView, this, code, toSettings, cancel, true, false);
        }
    }

    /**
     * The student message is used only when stateStudentMode is true and the device is not in
     * tablet mode. Otherwise airplane mode picks its own message, and with neither no dialog is
     * made. For example, student mode on a tablet with airplane off shows nothing.
     */
    public final void showUnsupportedModeDialog(boolean stateStudentMode) {
        String dialogMessage;
        Logger2.info("BaseActivity", "create unsupported mode dialog");
        if (!stateStudentMode || VersionUtils.isTabletMode(this)) {
            if (this.isAirplaneMode) {
                dialogMessage = getString(StringResources.turn_off_airplane_dialog_application);
            } else {
                Logger2.warn("BaseActivity", "create unsupported mode dialog don't need");
                return;
            }
        } else {
            dialogMessage = getString(TabletResolver.getTabletResId(StringResources.clone_student_dialog_tip_new));
        }
        // Prevents a second dialog when MessageHandler reports again while the first is still
        // visible.
        if (this.unsupportedModeDialog != null && this.unsupportedModeDialog.isShowing()) {
            Logger2.warn("BaseActivity", "unsupportedModeDialog is showing.");
            return;
        }
        this.unsupportedModeDialog = WidgetBuilder.createDialog(this);
        this.unsupportedModeDialog.setMessage(dialogMessage);
        // It cannot be cancelled or touched away, so its single button, which exits the whole app,
        // is the only way out.
        this.unsupportedModeDialog.setCanceledOnTouchOutside(false);
        this.unsupportedModeDialog.setCancelable(false);
        this.unsupportedModeDialog.setNegativeButton(StringResources.know_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (unsupportedModeDialog != null) {
                    unsupportedModeDialog.dismiss();
                }
                BackupAppManager.getInstance().exitApp();
            }
        });
        // The dialog is still built and stored when finishing; only show() is skipped.
        if (!isFinishing()) {
            this.unsupportedModeDialog.show();
        }
    }

    public final void showAllowWifiDialog(int code) {
        if (isActivityAlive()) {
            String wlan;
            String wlanContent;
            if (UiUtils.useWlanName()) {
                wlan = getString(StringResources.allow_wlan);
            } else {
                wlan = getString(StringResources.allow_wifi);
            }
            if (UiUtils.useWlanName()) {
                // Each text id is mapped through TabletResolver.getTabletResId before lookup, as
                // the other tablet-aware texts here are.
                wlanContent = getString(TabletResolver.getTabletResId(StringResources.clone_need_allow_wlan));
            } else {
                wlanContent = getString(TabletResolver.getTabletResId(StringResources.clone_need_allow_wifi));
            }
            DialogHelper.showMessageDialogWithText(this, wlan, wlanContent, getString(StringResources.ios_permissions_allow), getString(StringResources.restrict), this, code, false, false);
        }
    }

    public final void showPermissionConfirmDialog(int code, View view, CheckBox checkBox, String title) {
        if (checkBox != null) {
            // The checkbox from the shared layout is removed for this dialog.
            checkBox.setVisibility(View.GONE);
        }
        DialogHelper.showViewDialog(this, title, view, this, code, getString(StringResources.clone_to_set_up), getString(StringResources.cancel), true, true);
    }

    /**
     * Each permission required for RuntimePermissionUtils.sPermissionType reveals its row in the
     * reminder layout. Rows for permissions not required stay as the layout defines them.
     */
    public final void showReminderDialog(int code) {
        View messageView = LayoutInflater.from(this).inflate(LayoutIds.dialog_kind_reminder, null);
        for (String permisssion : RuntimePermissionUtils.getRequiredPermissions(this, RuntimePermissionUtils.sPermissionType)) {
            showPermissionLayout(permisssion, messageView);
        }
        DialogHelper.showViewDialog(this, "", messageView, this, code, getString(StringResources.clone_to_set_up), getString(StringResources.next_btn), true, false);
        // At a font scale of 1.75 or more, the content is capped at half the screen height so the
        // buttons remain reachable.
        if (UiUtil.getFontScale(this) >= 1.75f) {
            DialogHelper.setHalfScreenHeight(messageView, this);
        }
    }

    public final void showPermissionLayout(String permission, View view) {
        LinearLayout permissionLayout = null;
        // Read and write permissions of the same group map to one row, so duplicates just set it
        // visible again. Unlisted permissions reveal nothing.
        switch (permission) {
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
                permissionLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.clone_contacts_permission_layout);
                break;
            case "android.permission.READ_SMS":
                permissionLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.clone_sms_permission_layout);
                break;
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                permissionLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.clone_calendar_permission_layout);
                break;
            case "com.android.permission.GET_INSTALLED_APPS":
                permissionLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.clone_install_app_permission_layout);
                break;
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
                permissionLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.clone_calllog_permission_layout);
                break;
            default:
                break;
        }
        if (permissionLayout != null) {
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If WidgetBuilder.isEmui50() is true, the status is checked on BrarodorStatusThread, which
     * reports through this.handler. Otherwise the service thread starts at once and every screen
     * is finished.
     */
    public void checkBraroDorDialog() {
        Logger2.info("BaseActivity", "checkShowBraroDorDialog");
        if (WidgetBuilder.isEmui50()) {
            Logger2.info("BaseActivity", "this phone is emui5.0+");
            new BrarodorStatusThread(this, this.handler).start();
            return;
        }
        Logger2.info("BaseActivity", "this phone is emui4.1-");
        UiUtils.startServiceThread();
        BackupAppManager.getInstance().finishAll();
    }

    public void showBraroDorConfirmDialog() {
        Logger2.infoArgs("BaseActivity", "isShowingBraroDorDialog = ", Boolean.valueOf(this.isShowingBraroDorDialog));
        // Guards against building the dialog twice while one is pending.
        if (!this.isShowingBraroDorDialog) {
            this.isShowingBraroDorDialog = true;
            View msgView = LayoutInflater.from(this).inflate(LayoutIds.dialog_brarodor_confirm, null);
            UiUtil.setScrollViewStyle((ScrollView) ViewUtils.findChildView(msgView, ResourceIds.text_scroll_view));
            ImageView imagePromoteView = (ImageView) ViewUtils.findChildView(msgView, ResourceIds.image_brarodor_confirm);
            int imageResId = DrawableIds.clone_image_1;
            // Right-to-left locales use the mirrored image so it faces the reading direction.
            if (LocaleUtils.isRtlLanguage()) {
                imageResId = DrawableIds.clone_image_1_mirror;
            }
            imagePromoteView.setImageResource(imageResId);
            ((TextView) ViewUtils.findChildView(msgView, ResourceIds.text_brarodor_confirm_tip2)).setText(getResources().getString(StringResources.cloud_space_dialog_content_value, ""));
            // On a display density above the cached large setting, the image and text area are
            // shrunk so the dialog fits.
            if (isLargerDpi(this)) {
                adjustmentHeight(msgView);
            }
            final HwDialogInterface dialog = WidgetBuilder.createDialog(this);
            dialog.setCustomContentView(msgView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogKeyListener());
            String openNow = getResources().getString(StringResources.cloud_space_dialog_open_now);
            String ignore = getResources().getString(StringResources.cloud_space_dialog_ignore);
            // Both buttons start the service thread and exit the app. They differ only in the
            // result value and in the open report sent by this button.
            dialog.setPositiveButton(openNow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    BraroDorReporter.reportBraroDorOpen(BaseActivity.this);
                    braroDorDialogResult = 0;
                    dialog.dismiss();
                    UiUtils.startServiceThread();
                    BackupAppManager.getInstance().exitApp();
                }
            });
            dialog.setNegativeButton(ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    braroDorDialogResult = -1;
                    dialog.dismiss();
                    UiUtils.startServiceThread();
                    BackupAppManager.getInstance().exitApp();
                }
            });
            // If the HwDialogInterface implementation is not a Dialog, nothing is shown, but the
            // confirm report below is still sent.
            Dialog braroDorDialog = getDialog(dialog);
            if (braroDorDialog != null) {
                showDialogIfActive(braroDorDialog);
            }
            BraroDorReporter.reportBraroDorConfirm(this);
        }
    }

    /**
     * Shrinks the image to 60×60 dp with a 20 dp top margin and the scroll view to 40 dp high. The
     * image's layout params are assumed to be LinearLayout params.
     */
    public void adjustmentHeight(View msgView) {
        if (msgView != null) {
            ImageView imagePromoteView = (ImageView) ViewUtils.findChildView(msgView, ResourceIds.image_brarodor_confirm);
            ScrollView scrollView = (ScrollView) ViewUtils.findChildView(msgView, ResourceIds.text_scroll_view);
            if (imagePromoteView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(imagePromoteView);
                params.height = dipToPx(this, 60.0f);
                params.width = dipToPx(this, 60.0f);
                params.setMargins(0, dipToPx(this, 20.0f), 0, 0);
                imagePromoteView.setLayoutParams(params);
            }
            if (scrollView != null) {
                ViewGroup.LayoutParams params2 = scrollView.getLayoutParams();
                params2.height = dipToPx(this, 40.0f);
                scrollView.setLayoutParams(params2);
            }
        }
    }

    public Dialog getDialog(HwDialogInterface dialog) {
        if (dialog instanceof Dialog) {
            return (Dialog) dialog;
        }
        return null;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    /**
     * Acts only when network settings are supported and the device is rooted. If the stored
     * "root_device_no_tip" choice is true, the dialog is skipped and the student-mode check
     * starts. Otherwise the tip appears unless it was skipped or ClickUtils refuses it. On a
     * non-rooted device this method starts nothing.
     */
    public void checkRootDevice() {
        if (this.isSupportNetwork) {
            if (VersionUtils.isRooted()) {
                boolean notTip = false;
                try {
                    // A failure to open the preferences leaves notTip false, so the tip path is
                    // taken.
                    notTip = new ConfigPreferences(this, "config_info").getBoolean("root_device_no_tip");
                } catch (IllegalStateException e) {
                    Logger2.error("BaseActivity", "get sp error");
                }
                if (notTip) {
                    Logger2.info("BaseActivity", "click do not root tip button");
                    checkStudentModeAsync();
                } else if (!this.isRootTipSkipped && ClickUtils.canShowRootTip()) {
                    showRootTipDialog();
                }
            }
        }
    }

    /**
     * Uses dialog code 541, which the base onButtonClick ignores, so subclasses decide what
     * continue and cancel do. Both the message and checkbox views must exist in the layout.
     */
    public final void showRootTipDialog() {
        View messageView = LayoutInflater.from(this).inflate(LayoutIds.clone_permission_dialog, null);
        TextView textView = (TextView) ViewUtils.findChildView(messageView, ResourceIds.dialog_message);
        CheckBox checkBox = (CheckBox) ViewUtils.findChildView(messageView, ResourceIds.dialog_checkbox_id);
        textView.setTextSize(16.0f);
        checkBox.setTextSize(14.0f);
        textView.setText(getString(StringResources.clone_root_tip));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRootTipChecked = isChecked;
            }
        });
        String continueUse = getString(StringResources.clone_continue_use);
        String exit = getString(StringResources.cancel);
        DialogHelper.showViewDialog(this, "", messageView, this, 541, continueUse, exit, false, false);
    }

    public void setSkipIdleLock(boolean skipIdleLock) {
        this.skipIdleLock = skipIdleLock;
    }

    public boolean isSkipIdleLock() {
        return this.skipIdleLock;
    }

    public boolean checkSupportNetwork() {
        // The check runs against the manager's top activity, which need not be this screen.
        this.isSupportNetwork = BackupUtils.isSupportEmuiSettings(BackupAppManager.getInstance().getTopActivity());
        return this.isSupportNetwork;
    }

    public String getStringById(int id) {
        return getResources().getString(id);
    }

    public void onHandlerMessage() {
    }

    public void onStatusMessage(String message) {
    }

    public void onStatusRefresh() {
    }

    /**
     * Runs on both resume and stop, so BI is initialised again each time a screen changes
     * visibility.
     */
    public void refreshAppState() {
        BiUtil.initBi(getApplicationContext());
    }

    public boolean isConfigEnabled() {
        return sConfigEnabled;
    }

    /**
     * Returns true if any running task's top activity belongs to this package or is one of the two
     * named screens. Since Android 5.0, getRunningTasks returns only the caller's own tasks, so in
     * practice this checks this app's tasks.
     */
    public boolean isClonePageOnTop() {
        if (getSystemService("activity") instanceof ActivityManager) {
            ActivityManager activityManager = (ActivityManager) getSystemService("activity");
            if (activityManager == null) {
                return false;
            }
            List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(99);
            if (taskInfos != null) {
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                    String clsName = taskInfo.topActivity.getClassName();
                    if (clsName.startsWith(getPackageName())) {
                        return true;
                    }
                    if ("com.huawei.android.clone.activity.sender.ScanQrCodeActivity".equals(clsName) || clsName.equals(MediaSelectDataSecondActivity.class.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean handleForceKilled() {
        boolean isForceKilled = false;
        // -1 means the process was force-killed: ChooseReceiveSendActivity is restarted with the
        // space clone action and the app exits. 2 and any other value leave it running and return
        // false.
        switch (SharedIntState.getInstance().getValue()) {
            case -1:
                Logger2.info("BaseActivity", "STATUS_FORCE_KILLED");
                isForceKilled = true;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), "com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity"));
                intent.setAction("com.huawei.android.clone.action.space_clone");
                SafeActivityUtils.startActivitySafely(this, intent, "BaseActivity");
                BackupAppManager.getInstance().exitApp();
                break;
            case 2:
                Logger2.info("BaseActivity", "STATUS_NORMAL");
                break;
            default:
                break;
        }
        return isForceKilled;
    }

    /**
     * Screens that show codes, select data, scan or run quick transfer always keep a wake lock.
     * The two execute screens keep one only when off-screen transfer is disabled or
     * keepAwakeInBackground is set. For example, NewPhoneExecuteActivity with off-screen transfer
     * on and keepAwakeInBackground false returns false.
     */
    public final boolean shouldKeepWakeLock(Context context) {
        if (context instanceof ShowQRCodeActivity) {
            return true;
        }
        if ("com.huawei.android.clone.activity.sender.OldPhoneGridSelectDataActivity".equals(context.getClass().getName())) {
            return true;
        }
        if (context instanceof NewPhoneExecuteActivity) {
            if (!OffScreenTransUtil.isEnabled() || this.keepAwakeInBackground) {
                return true;
            }
            return false;
        } else if ("com.huawei.android.clone.activity.sender.OldPhoneExecuteActivity".equals(context.getClass().getName())) {
            if (!OffScreenTransUtil.isEnabled() || this.keepAwakeInBackground) {
                return true;
            }
            return false;
        } else if ("com.huawei.android.clone.activity.sender.ScanQrCodeActivity".equals(context.getClass().getName())) {
            return true;
        } else {
            if ("com.huawei.android.common.activity.MediaSelectDataSecondActivity".equals(context.getClass().getName())) {
                return true;
            }
            if ("com.huawei.android.common.activity.MediaSelectDataThirdActivity".equals(context.getClass().getName())) {
                return true;
            }
            if (context instanceof NewPhoneQuickTransActivity) {
                return true;
            }
            if (context instanceof OobeQuickSettingActivity) {
                return true;
            }
            if ("com.huawei.android.clone.activity.sender.OldPhoneQuickTransActivity".equals(context.getClass().getName())) {
                return true;
            }
            return false;
        }
    }

    public static boolean getGlobalSwitch() {
        return sGlobalSwitch;
    }

    public boolean isActivityAlive() {
        if (isFinishing()) {
            return false;
        }
        return !isDestroyed();
    }

    /**
     * Any failure keeps the defaults: empty path and version name, code 0 and size 0. The hash is
     * then taken over the empty path. The size comes from publicSourceDir, while the path comes
     * from sourceDir.
     */
    public CloneProtDataDefine.PhoneCloneAppInfo getPhoneCloneAppInfo() {
        String apkPath = "";
        String apkVersionName = "";
        int apkVersionCode = 0;
        long apkSize = 0;
        Logger2.info("BaseActivity", "Init phone clone app info begin");
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            apkVersionName = packageInfo.versionName;
            apkVersionCode = packageInfo.versionCode;
            apkPath = packageInfo.applicationInfo.sourceDir;
            apkSize = new File(packageInfo.applicationInfo.publicSourceDir).length();
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("BaseActivity", "initPhoneCloneAppInfo NameNotFoundException");
        } catch (Exception e2) {
            Logger2.error("BaseActivity", "initPhoneCloneAppInfo Exception");
        }
        Logger2.info("BaseActivity", "getPackageInfo end");
        String apkHash = FileHashUtils.getFileHash(apkPath);
        Logger2.info("BaseActivity", "getHash end");
        CloneProtDataDefine.PhoneCloneAppInfo appInfo = new CloneProtDataDefine.PhoneCloneAppInfo(apkVersionName, apkVersionCode, apkSize, "phoneclone", apkHash);
        Logger2.info("BaseActivity", "Init phone clone app info end");
        return appInfo;
    }

    public boolean isSplitMode() {
        return false;
    }

    public static boolean isLandCapable() {
        return sLandCapable;
    }

    /**
     * The handler must exist before the thread posts to it, and it is created on the calling
     * thread, so that thread needs a looper. The query runs off the main thread, and its result
     * arrives as a Boolean with what 0.
     */
    public void checkStudentModeAsync() {
        if (this.messageHandler == null) {
            this.messageHandler = new MessageHandler();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger2.info("BaseActivity", "Check IsStudentModel.");
                boolean isStudent = checkStudentModeUri(Uri.parse("content://com.huawei.parentcontrol/childmode_status"));
                Message msg = messageHandler.obtainMessage(0, Boolean.valueOf(isStudent));
                messageHandler.sendMessage(msg);
            }
        }, "CheckIsStudentModeThread").start();
    }

    /**
     * Any row whose "value" column is non-zero makes the result true, and isStudentMode is also
     * set directly here on the worker thread. A missing provider gives a null cursor and false. A
     * missing column makes getInt fail, and that exception is caught, keeping the result reached
     * so far.
     */
    public final boolean checkStudentModeUri(Uri uri) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndex("value")) != 0) {
                        result = true;
                        this.isStudentMode = true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (InvalidParameterException e) {
            Logger2.warn("BaseActivity", "queryStudentMode InvalidParameterException");
        } catch (Exception e2) {
            Logger2.warn("BaseActivity", "queryStudentMode Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public String getCustomTitle() {
        return null;
    }

    /**
     * Only flips the view under a right-to-left locale; it never resets an earlier flip.
     */
    public static void setImageMirroring(View view) {
        if (LocaleUtils.isRtlLanguage() && view != null) {
            view.setScaleX(-1.0f);
        }
    }

    /**
     * Passing false always restores the normal scale, so this method can undo a mirror.
     */
    public static void setViewMirroring(View view, boolean isMadeMirror) {
        if (view == null) {
            return;
        }
        if (isMadeMirror) {
            if (LocaleUtils.isRtlLanguage()) {
                view.setScaleX(-1.0f);
            }
        } else {
            view.setScaleX(1.0f);
        }
    }

    public static Bitmap getMirroredBitmap(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (!LocaleUtils.isRtlLanguage()) {
            return bitmap;
        }
        // Scaling x by -1 and then shifting by the width maps column x to width − x. For example,
        // with width 100, a pixel at x=10 lands at 90. A left-to-right locale returns the decoded
        // bitmap unchanged.
        Bitmap btmps = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(btmps);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        matrix.setScale(-1.0f, 1.0f);
        matrix.postTranslate((float) bitmap.getWidth(), 0.0f);
        canvas.drawBitmap(bitmap, matrix, paint);
        return btmps;
    }

    public static void updateRequestedOrientation(Activity activity) {
        if (activity != null) {
            try {
                // The result is stored in the static sLandCapable, so every screen's isLandCapable
                // reflects the last screen updated. -1 is SCREEN_ORIENTATION_UNSPECIFIED and 1 is
                // portrait.
                Logger2.infoArgs("BaseActivity", "Set Request Orientation ", Boolean.valueOf(sLandCapable = checkLandCapable(activity)));
                if (sLandCapable) {
                    activity.setRequestedOrientation(-1);
                } else {
                    activity.setRequestedOrientation(1);
                }
            } catch (IllegalStateException e) {
                Logger2.warn("BaseActivity", "setRequestedOrientation IllegalStateException");
            } catch (Exception e2) {
                Logger2.warn("BaseActivity", "setRequestedOrientation Exception");
            }
        }
    }

    public static boolean checkLandCapable(Context context) {
        // A non-foldable device, or a foldable on its main screen, uses the resource flag. On the
        // other screen of a foldable, landscape is allowed unless ClickUtils forbids it.
        if (!ClickUtils.isFoldDevice(context) || ClickUtils.isMainScreen(context)) {
            return context.getResources().getBoolean(BoolResIds.phoneclone_config_land_capable);
        }
        return !ClickUtils.isLandForbidden(context);
    }

    public static void setConfigInited(boolean inited) {
        sConfigInited = inited;
    }

    public static void setConfigEnabled(boolean isSet) {
        sConfigEnabled = isSet;
    }

    public void onPrepareUi() {
    }

    public void onInitViews() {
    }

    public void onConfigurationUpdated(Configuration newConfig) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.infoArgs("BaseActivity", "onConfigurationChanged, class is: ", getClass().getSimpleName());
        super.onConfigurationChanged(newConfig);
        // Orientation is re-evaluated because the fold state or screen may have changed, and then
        // the subclass hook runs with the new config.
        updateRequestedOrientation(this);
        onConfigurationUpdated(newConfig);
    }

    /**
     * Needs persist.sys.dpi made of digits and all three cached keys, and returns true only when
     * the current value exceeds dpi_large. For example, dpi_large 480 with current 520 gives true,
     * and 480 with 480 gives false.
     */
    public boolean isLargerDpi(Context context) {
        if (context == null) {
            return false;
        }
        String strCurDpi = SystemProperties2.get("persist.sys.dpi", "");
        if (TextUtils.isEmpty(strCurDpi)) {
            return false;
        }
        HashMap<String, Integer> dpiConfig = getCacheDpiConfig(context);
        if (dpiConfig.size() != this.dpiKeys.length) {
            return false;
        }
        if (TextUtils.isDigitsOnly(strCurDpi)) {
            try {
                if (((Integer) dpiConfig.get("dpi_large")).intValue() < Integer.parseInt(strCurDpi)) {
                    return true;
                }
                return false;
            } catch (NumberFormatException e) {
                Logger2.error("BaseActivity", "isLarger NumberFormatException ");
            }
        }
        return false;
    }

    /**
     * Values that are empty or not all digits are left out. A number too large for int throws
     * outside the loop, so the remaining keys are skipped. The partial map then fails the size
     * check in isLargerDpi.
     */
    public final HashMap<String, Integer> getCacheDpiConfig(Context context) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        try {
            for (String dpiConfig : this.dpiKeys) {
                String dpiValue;
                try {
                    dpiValue = Settings.Global.getString(context.getContentResolver(), dpiConfig);
                } catch (SecurityException e) {
                    Logger2.error("BaseActivity", "secure SecurityException when getString.");
                    dpiValue = "";
                }
                if (!TextUtils.isEmpty(dpiValue) && TextUtils.isDigitsOnly(dpiValue)) {
                    hashMap.put(dpiConfig, Integer.valueOf(Integer.parseInt(dpiValue)));
                }
            }
        } catch (NumberFormatException e2) {
            Logger2.error("BaseActivity", "getCacheDpiConfig NumberFormatException");
        } catch (Exception e3) {
            Logger2.error("BaseActivity", "getCacheDpiConfig:there is other exception");
        }
        return hashMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Debug mode is set first so every later log of this screen follows it.
        Logger2.setDebugMode(UiUtil.isDebugMode(this));
        Logger2.infoArgs("BaseActivity", "onCreate, class is: ", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // Done once per process: the first screen reads the setting and pushes it into
        // ConfigHelper, and later screens reuse sConfigEnabled.
        if (!sConfigInited) {
            setConfigEnabled(ConfigHelper.isEnabled(this));
            if (sConfigEnabled) {
                ConfigHelper.setEnabled(true);
            } else {
                ConfigHelper.setEnabled(false);
            }
            setConfigInited(true);
        }
        this.isEmui30 = WidgetBuilder.isEmui30();
        this.isEmui40 = WidgetBuilder.isEmui40();
        // setTheme must come before initLayout inflates the content for the theme to apply to it.
        if (!(this.isEmui30 || this.isEmui40)) {
            setTheme(StyleResources.cp3_Theme_Emui);
        }
        UiUtil.setStatusBarImmersive(this);
        updateRequestedOrientation(this);
        // Registration happens before the layout hooks, so finishAll and exitApp reach this screen
        // even during setup.
        BackupAppManager.getInstance().addActivity(this);
        setTitle(TabletResolver.getTabletResId(StringResources.phone_clone_app_name));
        initLayout();
        setupSystemUiListener();
        onInitViews();
        // Read after initLayout and onInitViews, and before initData, so data setup can rely on
        // it.
        this.isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        initData();
        logNetworkState();
        onPrepareUi();
        // A failed signature match calls exitApp, but the rest of onCreate still runs.
        if (!checkSignatureMatch()) {
            Logger2.error("BaseActivity", "apk singer is not match so finish");
            BackupAppManager.getInstance().exitApp();
        }
        // A force-killed restart finishes the screen and returns before
        // HwBackupApplication.registerActivity.
        if (handleForceKilled()) {
            finish();
            return;
        }
        HwBackupApplication.registerActivity(this);
    }

    @Override
    public void onDestroy() {
        Logger2.infoArgs("BaseActivity", "life_cycle:onDestroy, class is: ", getClass().getSimpleName());
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        if (this.unsupportedModeDialog != null) {
            this.unsupportedModeDialog.dismiss();
            this.unsupportedModeDialog = null;
        }
        super.onDestroy();
        // The screen is removed from both registries and its wake lock is dropped, if held.
        BackupAppManager.getInstance().removeActivity(this);
        HwBackupApplication.unregisterActivity(this);
        releaseWakeLock();
    }

    // Compares the SHA-256 digests of the clone package signatures with the expected one.
    public final boolean checkSignatureMatch() {
        Signature[] signatures = null;
        try {
            // Flag 64 is GET_SIGNATURES.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.brarodor.android.clone", 64);
            if (packageInfo != null) {
                signatures = packageInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("BaseActivity", "get packageInfo exception");
        }
        if (signatures == null || signatures.length == 0) {
            Logger2.error("BaseActivity", "package info is exception,return true");
            return true;
        }
        List<String> signature = new ArrayList<>();
        // The match succeeds if any one of the package's signature digests equals the fixed value.
        for (Signature signature2 : signatures) {
            signature.add(HexConvert.bytesToHex(CryptoUtils.sha256(signature2.toByteArray())));
        }
        if (!signature.contains("1fd3f683ec86f11e8105005ad357b69ea5337ee80688b06ba3a584d80eaa2b6c")) {
            return false;
        }
        Logger2.info("BaseActivity", "signature match success");
        return true;
    }

    @Override
    public void onPause() {
        Logger2.infoArgs("BaseActivity", "life_cycle:onPause, class is: ", getClass().getSimpleName());
        super.onPause();
        // The current lock is dropped only for qualifying screens. Those then get level 1
        // (partial, CPU only) with a 600000 ms, that is 10 minute, timeout, so background work
        // continues for a bounded time.
        if (shouldKeepWakeLock(this)) {
            releaseWakeLock();
        }
        if (shouldKeepWakeLock(this) && !this.isWakeLockDisabled && !this.skipIdleLock) {
            acquireWakeLock(1, 600000);
        }
    }

    @Override
    public void onResume() {
        Logger2.infoArgs("BaseActivity", "life_cycle:onResume, class is: ", getClass().getSimpleName());
        super.onResume();
        // Any lock from onPause is released first, because acquireWakeLock overwrites the field.
        // The new lock has no timeout and uses the level from getScreenOrientation.
        releaseWakeLock();
        if (shouldKeepWakeLock(this) && !this.isWakeLockDisabled && !this.skipIdleLock) {
            acquireWakeLock(getScreenOrientation(), 0);
        }
        this.isActive = true;
        if (this.isEmui40) {
            Window window = getWindow();
            // Integer.MIN_VALUE is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which setStatusBarColor
            // needs to take effect.
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(ImmersionStyle.getPrimaryColor(this));
        }
        refreshAppState();
        this.isAirplaneMode = queryAirplaneMode();
        // The student check runs only on ChooseReceiveSendActivity, or on the QR screen with
        // entryType 2, and only while the agreement flag is still true. isUnsupportedMode takes
        // the current isStudentMode, since the async result arrives later through MessageHandler.
        if ("com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity".equals(getClass().getName()) || ((this instanceof ShowQRCodeActivity) && this.entryType == 2)) {
            if (new ConfigPreferences(this, "config_info").getBoolean("show_agreement_dialog", true)) {
                if (this.messageHandler == null) {
                    this.messageHandler = new MessageHandler();
                }
                checkStudentModeAsync();
            }
            this.isUnsupportedMode = this.isStudentMode;
        }
    }

    /**
     * A SecurityException leaves the value at 0, so airplane mode is reported off.
     */
    private boolean queryAirplaneMode() {
        int value = 0;
        try {
            value = Settings.Global.getInt(getContentResolver(), "airplane_mode_on", 0);
        } catch (SecurityException e) {
            Logger2.error("BaseActivity", "secure SecurityException when get  AirplaneModel.");
        }
        if (value != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        Logger2.infoArgs("BaseActivity", "life_cycle:onStop, class is: ", getClass().getSimpleName());
        super.onStop();
        refreshAppState();
    }

    @Override
    public void finish() {
        // Set before super.finish so code that checks isExiting during teardown sees it.
        this.isExiting = true;
        super.finish();
    }

    @Override
    public void onDialogDismiss(int code) {
    }

    @Override
    public void onButtonClick(int code, View view, int which) {
        // Only the positive button (-1) of the storage-change dialog (512) is handled here, by
        // finishing every screen. Other codes are left to subclass overrides.
        if (code == 512 && which == -1) {
            this.isExiting = true;
            BackupAppManager.getInstance().finishAll();
        }
    }

    // Wake lock level: 1 keeps only the CPU awake, 6 keeps the screen dimmed on.
    public int getScreenOrientation() {
        if (this.forceDimWakeLock) {
            return 6;
        }
        // Level 6 unless a transfer is running with off-screen transfer enabled. For example,
        // transferring with it enabled gives 1, and transferring with it disabled gives 6.
        if (!DataCache.getInstance().isTransferring()) {
            return 6;
        }
        if (OffScreenTransUtil.isEnabled()) {
            return 1;
        }
        return 6;
    }

    /**
     * A timeout of 0 holds the lock until releaseWakeLock; any other value auto-releases after
     * that many milliseconds. Callers release first because the field is replaced on each call.
     */
    public final void acquireWakeLock(int mode, long timeout) {
        Logger2.infoArgs("BaseActivity", "Open wake lock. mode = ", Integer.valueOf(mode), ", timeout ", Long.valueOf(timeout));
        PowerManager pw = (PowerManager) getSystemService("power");
        if (pw != null) {
            // 536870912 is ACQUIRE_CAUSES_WAKEUP
            this.wakeLock = pw.newWakeLock(mode | 536870912, "DPA");
            if (this.wakeLock == null) {
                return;
            }
            if (timeout != 0) {
                this.wakeLock.acquire(timeout);
            } else {
                this.wakeLock.acquire();
            }
            Logger2.info("BaseActivity", "wakelock acquire.");
        }
    }

    public void releaseWakeLock() {
        // A lock that has already timed out is no longer held, so it is left in the field and the
        // next acquire replaces it.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
            Logger2.info("BaseActivity", "Wakelock release.");
        }
    }

    public void acquireWifiLock() {
        Logger2.info("BaseActivity", "Open wifi lock.");
        WifiManager mWfMgr = (WifiManager) getSystemService("wifi");
        if (mWfMgr != null) {
            // Mode 3 is WIFI_MODE_FULL_HIGH_PERF. The lock is kept until releaseWifiLock is
            // called.
            this.wifiLock = mWfMgr.createWifiLock(3, "Clone");
            if (this.wifiLock != null) {
                this.wifiLock.acquire();
                Logger2.info("BaseActivity", "wifiLock acquire");
            }
        }
    }

    public void releaseWifiLock() {
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
            this.wifiLock = null;
            Logger2.info("BaseActivity", "wifiLock release");
        }
    }

    public String getWifiOrWlanName() {
        if (UiUtils.useWlanName()) {
            return getString(StringResources.clone_wlan);
        }
        return getString(StringResources.clone_wifi);
    }

    public void openNetSettings() {
        String uid = "";
        Intent intent = new Intent();
        try {
            // Flag 1 is GET_ACTIVITIES. Only sharedUserId is used; it is sent as the "uid" extra
            // and stays empty on failure.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 1);
            if (pi != null) {
                uid = pi.sharedUserId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("BaseActivity", "getPackageInfo NameNotFoundException");
        }
        intent.putExtra("uid", uid);
        // checkSupportNetwork is evaluated only above SDK 24, and it also updates
        // isSupportNetwork. Otherwise the general settings screen is opened.
        if (Build.VERSION.SDK_INT > 24 && checkSupportNetwork()) {
            intent.putExtra("use_emui_ui", true);
            intent.setAction("android.settings.WIRELESS_SETTINGS");
        } else {
            intent.setAction("android.settings.SETTINGS");
        }
        Logger2.info("BaseActivity", "Jump to net setting page.");
        // Request code 100 is shared with openWlanSettings, so both return through the same result
        // code.
        SafeActivityUtils.startActivityForResultSafely(this, intent, 100, "BaseActivity");
    }

    public void openWlanSettings() {
        String uid = "";
        Intent intent = new Intent();
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 1);
            if (pi != null) {
                uid = pi.sharedUserId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("BaseActivity", "getPackageInfo NameNotFoundException");
        } catch (RuntimeException e2) {
            Logger2.error("BaseActivity", "getPackageInfo RuntimeException");
        }
        intent.putExtra("uid", uid);
        intent.setAction("android.settings.WIFI_SETTINGS");
        Logger2.info("BaseActivity", "Jump to wlan setting page.");
        SafeActivityUtils.startActivityForResultSafely(this, intent, 100, "BaseActivity");
    }

    public final void setupSystemUiListener() {
        // Only entryType 1 hides the navigation bar, and it hides it again each time system UI
        // visibility changes. entryType must already be set when onCreate reaches this call.
        if (this.entryType == 1) {
            UiUtil.hideNavigationBar(getWindow());
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    UiUtil.hideNavigationBar(BaseActivity.this.getWindow());
                }
            });
        }
    }

    public void adjustButtonWidth(boolean isLand, Button mainButton, DisplayMetrics outMetrics) {
        // Tablet mode is left alone. If landscape is allowed, the width is a third of the longer
        // side in landscape and half of the shorter side in portrait; for 1080×2340 that is 780
        // and 540 px. Otherwise only the minimum width is set, to half the current width.
        if (mainButton != null && !VersionUtils.isTabletMode(this)) {
            if (isLandCapable()) {
                ViewGroup.LayoutParams buttonParams = mainButton.getLayoutParams();
                if (isLand) {
                    buttonParams.width = outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.heightPixels / 3 : outMetrics.widthPixels / 3;
                } else {
                    buttonParams.width = outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.heightPixels / 2 : outMetrics.widthPixels / 2;
                }
                mainButton.setLayoutParams(buttonParams);
            } else {
                mainButton.setMinWidth(outMetrics.widthPixels / 2);
            }
        }
    }

    public void adjustViewMargins(boolean isLand, View view, DisplayMetrics outMetrics) {
        if (view != null) {
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(view);
            if (mParams != null && !VersionUtils.isTabletMode(this)) {
                int margin = 0;
                // The margin is 0 unless landscape is allowed and the screen is landscape. In that
                // case entryType 2 gives 24 dp, and entryType 1 or 3 gives a twelfth of the width,
                // for example 2340/12 = 195 px.
                if (isLandCapable() && isLand) {
                    margin = getMarginHorizontal(outMetrics, 24, 12);
                }
                mParams.setMargins(margin, mParams.topMargin, margin, mParams.bottomMargin);
            }
        }
    }

    public void adjustViewMarginsWithPadding(boolean isLand, View view, DisplayMetrics outMetrics, int padding) {
        if (view != null) {
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(view);
            if (mParams != null) {
                int margin;
                // Unlike adjustViewMargins, tablet mode is not excluded here. If landscape is not
                // allowed, the padding argument in dp is used. Portrait gets 24 dp, and landscape
                // uses getMarginsLeftAndRight.
                if (isLandCapable()) {
                    if (isLand) {
                        margin = getMarginsLeftAndRight(outMetrics, 24, 12);
                    } else {
                        margin = dipToPx(this, 24.0f);
                    }
                } else {
                    margin = dipToPx(this, (float) padding);
                }
                mParams.setMargins(margin, mParams.topMargin, margin, mParams.bottomMargin);
            }
        }
    }

    public final int getMarginHorizontal(DisplayMetrics outMetrics, int marginDps, int divisor) {
        int marginHorizontal = 0;
        // Any entryType other than 1, 2 or 3 gives 0. A null outMetrics for types 1 and 3 also
        // gives 0.
        if (this.entryType == 2) {
            marginHorizontal = dipToPx(this, (float) marginDps);
        } else if (this.entryType == 1 || this.entryType == 3) {
            if (outMetrics != null) {
                marginHorizontal = outMetrics.widthPixels / divisor;
            }
        } else {
            Logger2.debug("BaseActivity", "marginHorizontal not found entryType");
        }
        return marginHorizontal;
    }

    public final int getMarginsLeftAndRight(DisplayMetrics outMetrics, int marginDps, int divisor) {
        int marginHorizontal = 0;
        if (this.entryType == 2) {
            marginHorizontal = dipToPx(this, (float) marginDps);
        } else if (this.entryType == 1 || this.entryType == 3) {
            if (outMetrics != null) {
                // The fraction of the width plus marginDps. For example, 2340/12 = 195 plus 24 dp
                // at density 3 (72 px) gives 267 px.
                marginHorizontal = (outMetrics.widthPixels / divisor) + dipToPx(this, (float) marginDps);
            }
        } else {
            Logger2.debug("BaseActivity", "getMarginsLeftAndRight not found entryType");
        }
        return marginHorizontal;
    }

    public void logNetworkState() {
        Context context = getApplicationContext();
        // File logging is turned on or off to match the storage permission, on each onCreate.
        if (RuntimePermissionUtils.checkStoragePermission(context)) {
            Logger2.setFileLogEnabled(true, context);
        } else {
            Logger2.setFileLogEnabled(false, context);
        }
    }
}
