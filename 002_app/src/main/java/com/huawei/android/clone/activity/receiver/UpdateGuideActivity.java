/*
 * Shows a dialog asking the user to update the app, inside an otherwise blank activity. onCreate
 * clears a secure-settings flag and then builds the dialog in showUpdateDialog. The dialog's
 * button and key listeners lead to onDialogClick and onDialogKey. Either button finishes the
 * activity and releases the BackupAppManager instance, while the back key only finishes it.
 * onDestroy dismisses the dialog so it does not outlive the activity.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import app.clone.report.BiTranUtil;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.resources.BackupAppManager;
import app.resources.LayoutIds;
import app.resources.StringResources;

import app.log.Logger2;

import app.util2.AppGalleryUtils;
import app.util2.TabletResolver;

public class UpdateGuideActivity extends Activity {
    private static final String TAG = "UpdateGuideActivity";

    /**
     * Set in showUpdateDialog and null until then, which is why onDestroy checks it before
     * dismissing.
     */
    public HwDialogInterface mUpdateGuideDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_activity);
        setTitle(null);

        // Reset the 32-bit app migration flag
        Settings.Secure.putInt(getContentResolver(), "is_32bit_app_migrated", 0);
        showUpdateDialog();
    }

    public final void onDialogClick(DialogInterface dialog, int which) {
        Logger2.info(TAG, "UpdateGuideDialog onClick which = ", which);
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. They
        // match the "go to update" and cancel buttons set in showUpdateDialog.
        if (which == -1) {
            BiTranUtil.reportGoToUpdate(this);

            AppGalleryUtils.openAppMarketUpdate(this, TAG);

            finish();
            BackupAppManager.getInstance().release();
        } else if (which == -2) {
            finish();
            BackupAppManager.getInstance().release();
        } else {
            Logger2.debug(TAG, "UpdateGuideDialog onClick unknown");
        }
    }

    public final boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        Logger2.info(TAG, "UpdateGuideDialog keyCode = ", keyCode);
        if (dialog != null && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning false leaves the key event unconsumed, so the dialog still handles it after
        // the activity is asked to finish.
        return false;
    }

    public final void showUpdateDialog() {
        // One listener serves both buttons, and onDialogClick tells them apart by the which value.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onDialogClick(dialog, which);
        mUpdateGuideDialog = WidgetBuilder.createDialog(this);
        mUpdateGuideDialog.setTitle(getString(StringResources.clone_compatible_update_tip_title));
        mUpdateGuideDialog.setMessage(getString(TabletResolver
                .getTabletResId(StringResources.clone_app_update_phone_tip)));
        mUpdateGuideDialog.setPositiveButton(getString(StringResources.clone_go_to_update),
                dialogClickListener);
        mUpdateGuideDialog.setNegativeButton(getString(StringResources.cancel),
                dialogClickListener);
        // With this and the key listener, a touch outside cannot close the dialog. It closes
        // through a button, the back key or onDestroy.
        mUpdateGuideDialog.setCanceledOnTouchOutside(false);

        mUpdateGuideDialog.setOnKeyListener((dialog, keyCode, keyEvent) ->
            onDialogKey(dialog, keyCode,keyEvent));
        // show update dialog
        mUpdateGuideDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mUpdateGuideDialog != null) {
            mUpdateGuideDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
