/*
 * Shows the sending phone's end-of-migration screen and runs its shutdown steps. onInitViews
 * records a final status, reports a clone summary, asks a provider to clean a copied file, and
 * loads the per-phone sets of modules that lacked space. initData binds the views and fills the
 * space-shortage card, and refreshResultView then shows success or cancel visuals on every resume
 * and configuration change. The finish button either finishes everything at once, or shows a wait
 * dialog while a background thread closes Wi-Fi and posts message 2 to RestoreWifiHandler, which
 * dismisses the dialog and then finishes everything.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;

import app.log.Logger2;

import app.transfer.OldDeviceLogic;

import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;

import app.util2.AccessibilityUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;

import app.prefs.NamedPrefs;

import app.util3.IntentHelper;

import app.migration.AppInstallSourceModule;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;

import app.quavalix.NotifyAfterCloneManager;

import app.melretec.UsbUtil;

import app.clone2.RingUtil;

import app.clone.report.BiTranUtil;

import app.hotspot.WifiHotspotManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

public class OldMigrationReportActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OldMigrationReportActivity";

    /**
     * Filled in onInitViews from SpaceCache with argument 1 and merged for gallery modules before
     * counting; refreshSpaceNotEnough iterates it to derive oldPhoneMinNeedSize.
     */
    public Set<ProgressModule> newPhoneModules;

    public Set<ProgressModule> oldPhoneModules;

    /**
     * Running maximum of SpaceCache's old-phone minimum size over the logic names in
     * newPhoneModules; reset to 0 in onInitViews, e.g. sizes 300, 100, 500 leave it at 300, 300,
     * then 500.
     */
    public long oldPhoneMinNeedSize;

    public HwAdvancedCardView spaceNotEnoughLayout;

    public TextView spaceNotEnoughText;

    public HwButton finishButton;

    public TextView finishTxtTip;

    /**
     * Non-null only while the wait dialog is up; dismissWaitDialog nulls it so a second call does
     * nothing.
     */
    public HwProgressDialogInterface progressDialog;

    /**
     * Null until onInitViews runs; onClick reads its "wifi_state" flag to choose the finish path.
     */
    public NamedPrefs deviceInfoStore = null;

    public ImageView iconTip;

    public ImageView imgSuccess;

    public TextView tvReceiveFinish;

    public TextView tvDataNormal;

    public TextView tvCleanTip;

    /**
     * Overwritten in onInitViews from the "old_phone_clone_complete" extra, which also defaults to
     * true when absent.
     */
    public boolean isSuccess = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages from the restore thread are handled there rather than on that thread.
     */
    public Handler restoreHandler = new RestoreWifiHandler(this);



    /**
     * The dismiss listener is cleared before dismissing, because otherwise this dismissal would
     * also stop the old device and finish the activity through the listener set in showWaitDialog.
     */
    private void dismissWaitDialog() {
        Logger2.info(TAG, "Dismiss wait dialog.");
        if (this.progressDialog != null) {
            this.progressDialog.setOnDismissListener(null);
            dismissDialog(getDialog(this.progressDialog));
            this.progressDialog = null;
        }
    }

    private void reportMigrationStatus() {
        // Status 7 is written to a fresh handle on the same "deviceInfo" store before the summary
        // is reported.
        new NamedPrefs(this, "deviceInfo").putInt("final_status", 7);
        BiTranUtil.reportCloneSummary(this);
    }

    private void cleanCopyFile() {
        // Fire-and-forget request carrying the "clean_copy_file" command and no extras to the
        // settings ringtone backup provider.
        NotifyAfterCloneManager.getInstance()
            .sendMessageAsync(this, "content://com.android.settings.backup.BackupRingtoneProvider",
                "clean_copy_file", null);
    }

    private void refreshResultView() {
        // Returns quietly when any result view is still unbound, for example if this runs before
        // initData has found them.
        if (this.imgSuccess == null || this.tvReceiveFinish == null || this.tvDataNormal == null
            || this.tvCleanTip == null) {
            return;
        }
        ViewGroup.LayoutParams param = this.imgSuccess.getLayoutParams();
        // Width and height get the same size, chosen by the current isLandscape value kept up to
        // date in onConfigurationChanged.
        param.height = UiUtil.getImageSize(this, this.isLandscape);
        param.width = UiUtil.getImageSize(this, this.isLandscape);
        this.imgSuccess.setLayoutParams(param);
        if (this.isSuccess) {
            if (TabletResolver.IS_TABLET) {
                this.imgSuccess.setImageResource(DrawableIds.ic_migration_success_pad);
            } else {
                this.imgSuccess.setImageResource(DrawableIds.ic_migration_success_old);
            }
            this.tvReceiveFinish.setText(getString(StringResources.send_complte));

            showSuccessTip();
        } else {
            if (TabletResolver.IS_TABLET) {
                this.imgSuccess.setImageResource(DrawableIds.ic_migration_fail_pad);
            } else {
                this.imgSuccess.setImageResource(DrawableIds.ic_migration_fail_old);
            }
            // On a cancelled migration the do-not-leave row is hidden and the data text is centred
            // only if it fits on one line.
            ViewUtils.findActivityView(this, ResourceIds.do_not_leave_ll).setVisibility(View.GONE);
            this.tvReceiveFinish.setText(getString(StringResources.clone_has_been_cancel));
            this.tvDataNormal.setText(getString(StringResources.clone_next_tip_application));
            centerSingleLineText(this.tvDataNormal);
        }
    }

    /**
     * Any dismissal other than through dismissWaitDialog, which removes the listener first, stops
     * the old device and closes this screen.
     */
    private void showWaitDialog(String text, boolean isCancelable) {
        Logger2.info(TAG, "Show wait dialog ");
        this.progressDialog = WidgetBuilder.createProgressDialog(this);
        this.progressDialog.setMessage(text);
        this.progressDialog.setCancelable(isCancelable);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OldDeviceLogic.getInstance().stopOldDevice();
                OldMigrationReportActivity.this.finish();
            }
        });
        showDialogIfActive(getDialog(this.progressDialog));
    }

    @Override
    public void onInitViews() {
        // Loads the shortage sets, then writes the final status and summary, then requests file
        // cleanup; none of these depend on views, so this can run before initData.
        this.newPhoneModules = SpaceCache.getInstance().getNotEnoughModules(1);
        this.oldPhoneModules = SpaceCache.getInstance().getNotEnoughModules(0);
        this.oldPhoneMinNeedSize = 0;
        this.isSuccess = IntentHelper.getSafeBoolean(getIntent(), "old_phone_clone_complete", true);
        this.deviceInfoStore = new NamedPrefs(this, "deviceInfo");
        reportMigrationStatus();
        cleanCopyFile();
    }

    public final Dialog getDialog(HwProgressDialogInterface progressDialogInterface) {
        Dialog dialog = null;
        // Returns null when the progress dialog implementation is not itself a Dialog.
        if (progressDialogInterface instanceof Dialog) {
            dialog = (Dialog) progressDialogInterface;
        }
        return dialog;
    }

    @Override
    public void initLayout() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    @Override
    public void initData() {
        UiUtil.setStatusBarNavigationBarColor(this, false);
        // Views can only be found after this layout is set, so every lookup below depends on this
        // order.
        setContentView(LayoutIds.old_phone_migration_complete);
        RingUtil.adjustMarginById(this, ResourceIds.old_migration_complete);
        this.spaceNotEnoughLayout = (HwAdvancedCardView) ViewUtils.findActivityView(this, ResourceIds.space_not_enough_layout);
        this.spaceNotEnoughLayout.setOnClickListener(this);
        this.spaceNotEnoughText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_space_not_enough);
        this.finishButton = (HwButton) ViewUtils.findActivityView(this, ResourceIds.btn_complete);
        this.finishButton.setFocusable(false);
        UiUtil.disableDefaultFocusHighlight(this.finishButton);
        this.finishTxtTip = (TextView) ViewUtils.findActivityView(this, ResourceIds.send_finish_tip_text);
        this.imgSuccess = (ImageView) ViewUtils.findActivityView(this, ResourceIds.tip_success_icon);
        this.tvReceiveFinish = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_receive_finish);
        this.tvDataNormal = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_data_normal);
        this.tvCleanTip = (TextView) ViewUtils.findActivityView(this, ResourceIds.send_finish_clean_tip);
        this.finishButton.setOnClickListener(this);
        // Font scales are compared exactly: 1.75, 2.0 and 3.2 get normalised clean-tip and button
        // text, 2.0 also shrinks the finish tip to 13.5 and 3.2 to 9.0, and any other scale keeps
        // layout defaults.
        if (UiUtil.getFontScale(this) == 1.75f || UiUtil.getFontScale(this) == 3.2f || UiUtil.getFontScale(this) == 2.0f) {
            UiUtil.setTextsScaleNormal(this, this.tvCleanTip);
            UiUtil.resetButtonsTextScale(this, this.finishButton);
        }
        if (UiUtil.getFontScale(this) == 2.0f) {
            this.finishTxtTip.setTextSize(13.5f);
        }
        if (UiUtil.getFontScale(this) == 3.2f) {
            this.finishTxtTip.setTextSize(9.0f);
        }
        // Needs spaceNotEnoughLayout and spaceNotEnoughText bound above, so it must stay after the
        // lookups.
        refreshSpaceNotEnough();

        applyCompactTextStyle();

    }

    public final void applyCompactTextStyle() {
        // Only the 3.2 font scale is handled; titles are capped at two lines and the clean tip at
        // six, each ending with an ellipsis.
        if (UiUtil.getFontScale(this) == 3.2f) {
            UiUtil.setTextsScaleHuge(this, this.tvReceiveFinish);
            UiUtil.setTextsScaleHuge(this, this.tvDataNormal);
            UiUtil.setTextsScaleHuge(this, this.tvCleanTip);
            this.tvReceiveFinish.setMaxLines(2);
            this.tvReceiveFinish.setEllipsize(TextUtils.TruncateAt.END);
            this.tvDataNormal.setMaxLines(2);
            this.tvDataNormal.setEllipsize(TextUtils.TruncateAt.END);
            this.tvCleanTip.setMaxLines(6);
            this.tvCleanTip.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public final void showSuccessTip() {
        this.iconTip = (ImageView) ViewUtils.findActivityView(this, ResourceIds.send_finish_tip);
        this.iconTip.setImageDrawable(getResources().getDrawable(DrawableIds.ic_tip));
        // With SNS supported, the tip embeds a device-name phrase that is bolded along with the
        // rest and made clickable to open system Settings; otherwise the finish tip gets plain
        // text and the clean tip is hidden.
        if (ClickUtils.isSnsSupported(this)) {
            String deviceName = getString(StringResources.clone_delete_old_device_tip_sns);
            SpannableString spannableString = new SpannableString(
                getString(StringResources.clone_delete_device_tip_new, deviceName));
            // The formatted tip must contain deviceName, since the span range starts at this index
            // and runs for deviceName's length.
            int index = spannableString.toString().indexOf(deviceName);
            spannableString
                .setSpan(new ClickableLinkSpan(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignores rapid repeat taps so Settings is not launched twice.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        Intent intent = new Intent("android.settings.SETTINGS");
                        SafeActivityUtils.startActivitySafely(OldMigrationReportActivity.this, intent, OldMigrationReportActivity.TAG);
                    }
                }), index, deviceName.length() + index, 33);
            // StyleSpan(1) is Typeface.BOLD, applied over the whole tip.
            spannableString.setSpan(new StyleSpan(1), 0, spannableString.length(), 33);
            this.tvCleanTip.setVisibility(View.VISIBLE);
            this.tvCleanTip.setText(spannableString);
            // A transparent highlight hides the press colour on the link, and the movement method
            // is what lets the span receive taps.
            this.tvCleanTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
            this.tvCleanTip.setMovementMethod(new LinkTouchHandler());
            AccessibilityUtils.resetRoles(this.tvCleanTip);
            return;
        }
        this.finishTxtTip.setText(getString(StringResources.clone_clean_tip_device_new));
        this.tvCleanTip.setVisibility(View.GONE);
    }

    public final void refreshSpaceNotEnough() {
        // Returns without touching the card when either set is missing, leaving its layout
        // visibility as is.
        if (this.newPhoneModules == null || this.oldPhoneModules == null) {
            return;
        }
        // Gallery modules are merged in both sets before counting, so the shown count reflects the
        // merged entries.
        SpaceCache.getInstance().mergeGalleryModules(this.newPhoneModules);
        SpaceCache.getInstance().mergeGalleryModules(this.oldPhoneModules);
        for (ProgressModule module : this.newPhoneModules) {
            long oldPhoneLogicNeedSize = SpaceCache.getInstance().getOldPhoneMinSize(module.getLogicName());
            if (oldPhoneLogicNeedSize <= this.oldPhoneMinNeedSize) {
                oldPhoneLogicNeedSize = this.oldPhoneMinNeedSize;
            }
            this.oldPhoneMinNeedSize = oldPhoneLogicNeedSize;
        }
        if (this.newPhoneModules.isEmpty() && this.oldPhoneModules.isEmpty()) {
            this.spaceNotEnoughLayout.setVisibility(View.GONE);
            return;
        }
        // Total shortage count across both phones picks the plural string, e.g. two new-phone
        // modules and one old-phone module show a count of 3.
        int size = this.newPhoneModules.size() + this.oldPhoneModules.size();
        if (size > 0) {
            this.spaceNotEnoughLayout.setVisibility(View.VISIBLE);
            this.spaceNotEnoughText.setText(getResources().getQuantityString(StringIds.clone_transfer_not_enough, size, new Object[]{Integer.valueOf(size)}));
            return;
        }
        this.spaceNotEnoughLayout.setVisibility(View.GONE);
    }



    public final void centerSingleLineText(final TextView mTextView) {
        // Posting defers the check until after layout, when getLineCount is valid; gravity 17 is
        // Gravity.CENTER and 0 clears gravity for multi-line text.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                if (mTextView.getLineCount() > 1) {
                    mTextView.setGravity(0);
                } else {
                    mTextView.setGravity(17);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == ResourceIds.btn_complete) {
            // When the saved Wi-Fi flag is false, Wi-Fi is closed off the UI thread behind a
            // non-cancelable dialog, and finishing happens later in RestoreWifiHandler; otherwise
            // everything finishes now.
            if (!this.deviceInfoStore.getBoolean("wifi_state")) {
                showWaitDialog(getResources().getString(StringResources.restoreing_net_settings), false);
                Thread thread = new Thread(new RestoreWifiRunnable(), "restoreWifiThread");
                // The handler only logs, so if the thread throws before posting message 2 nothing
                // dismisses the dialog.
                thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread arg0, Throwable arg1) {
                        Logger2.error(OldMigrationReportActivity.TAG, "restoreWifi Thread is error");
                    }
                });
                thread.start();
            } else {
                BackupAppManager.getInstance().finishAll();
            }
            // Runs in both branches right after the click, before the restore thread completes.
            ProgressModuleCache.getInstance().clearAll();
        } else if (v.getId() == ResourceIds.space_not_enough_layout) {
            // 0 is View.VISIBLE; taps on a hidden card are ignored.
            if (this.spaceNotEnoughLayout.getVisibility() == 0) {
                Intent intent = new Intent(this, SpaceNotEnoughMigrationActivity.class);
                // Sets are copied into lists for the cache, which the next screen reads by name
                // together with the minimum size extra.
                ArrayList newm = new ArrayList<>(this.oldPhoneModules);
                ArrayList oldm = new ArrayList<>(this.newPhoneModules);
                ProgressModuleCache.getInstance().putNamedModules("newPhoneLackSpaceApps", newm);
                ProgressModuleCache.getInstance().putNamedModules("oldPhoneLackSpaceApps", oldm);
                intent.putExtra("oldPhoneMinNeedSize", this.oldPhoneMinNeedSize);
                SafeActivityUtils.startActivitySafely(this, intent, TAG);
            }
        } else {
            Logger2.debug(TAG, "no care");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // An orientation change updates isLandscape so refreshResultView resizes the result image.
        if (configuration != null) {
            // A null configuration keeps the previous value.
            this.isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        refreshResultView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disables the install-source module and stops USB tethering as soon as this screen is
        // created.
        AppInstallSourceModule.setEnabled(false);
        UsbUtil.stopTethering();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops Wi-Fi scanning, removes the wait dialog without triggering its finish listener,
        // and resets the clone notifier.
        OldDeviceLogic.getInstance().shutdownScanWifi();
        dismissWaitDialog();
        NotifyAfterCloneManager.getInstance().reset();
        if (this.restoreHandler != null) {
            // Drops any pending message 2 so a late Wi-Fi result cannot finish all activities
            // after this one is gone.
            this.restoreHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }
        // The home item just finishes this activity, without the Wi-Fi restore path.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume, after initData has bound the views.
        refreshResultView();
    }

    /**
     * Runs on restoreWifiThread; posting message 2 is what moves the flow back to the handler's
     * thread once Wi-Fi is closed.
     */
    public class RestoreWifiRunnable implements Runnable {
        public RestoreWifiRunnable() {
        }

        @Override
        public void run() {
            WifiHotspotManager.getInstance().closeWifi();
            if (OldMigrationReportActivity.getRestoreHandler(OldMigrationReportActivity.this) != null) {
                OldMigrationReportActivity.getRestoreHandler(OldMigrationReportActivity.this).sendEmptyMessage(2);
            }
        }
    }

    /**
     * The weak reference lets a destroyed activity be collected even if a message is still queued.
     */
    public static class RestoreWifiHandler extends Handler {
        public WeakReference<OldMigrationReportActivity> mActivity;

        public RestoreWifiHandler(OldMigrationReportActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override 
        public void handleMessage(Message msg) {
            // When the activity is gone the message is only logged and nothing is finished.
            if (this.mActivity == null || this.mActivity.get() == null) {
                Logger2.error(OldMigrationReportActivity.TAG, "RestoreWifiHandler mActivity is null");
                return;
            }
            OldMigrationReportActivity finalizeCloneActivity = this.mActivity.get();
            switch (msg.what) {
                // message 2: wifi restore thread has finished
                case 2:
                    OldMigrationReportActivity.callDismissWaitDialog(finalizeCloneActivity);
                // Case 2 has no break, so after dismissing the dialog it falls into finishAll; any
                // other message code only runs finishAll.
                default:
                    BackupAppManager.getInstance().finishAll();
                    return;
            }
        }
    }

    /**
     * Static bridge so the nested handler can reach the private dismissWaitDialog.
     */
    public static void callDismissWaitDialog(OldMigrationReportActivity finalizeCloneActivity) {
        finalizeCloneActivity.dismissWaitDialog();
    }

    /**
     * Lets the runnable fetch the current handler, which it null-checks before posting.
     */
    public static Handler getRestoreHandler(OldMigrationReportActivity activity) {
        return activity.restoreHandler;
    }
}
